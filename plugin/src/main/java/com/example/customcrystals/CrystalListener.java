/*
 * Turns a held crystal item into one of six area effects when its holder right-clicks, and
 * enforces each effect's timed rules. onPlayerInteract resolves the crystal type, checks the
 * cooldown and dispatches to one activate method. Each activate method changes blocks or entities
 * at once and schedules a Bukkit task to undo them later. The undo tasks and the event handlers
 * share the expiry maps, keyed by entity UUID or block Location, which hold wall-clock millisecond
 * expiries. A task only undoes an entry whose stamp still equals its own expiry, so a later
 * overlapping cast takes over blocks and entities from an earlier one.
 */
package com.example.customcrystals;

import com.example.customcrystals.libs.com.cryptomorin.xseries.XAttribute;
import com.example.customcrystals.libs.com.cryptomorin.xseries.XPotion;
import com.example.customcrystals.libs.com.cryptomorin.xseries.particles.XParticle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Warden;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Registered as a Bukkit listener; all state lives in instance maps touched only from event
 * handlers and scheduler tasks on the main server thread.
 */
public final class CrystalListener implements Listener {
    /**
     * Durations are in server ticks at 20 per second, and are turned into milliseconds by
     * multiplying by 50. For example ICE_DURATION_TICKS is 400 ticks, which is 20000 ms.
     */
    private static final int ICE_RADIUS = 20;
    private static final long ICE_DURATION_TICKS = 20L * 20L;
    private static final long CATALYST_DURATION_TICKS = 20L * 10L;
    private static final long LAVA_DURATION_TICKS = 20L * 10L;
    private static final long EARTH_DURATION_TICKS = 20L * 30L;
    private static final double EARTH_RADIUS = 12.0D;
    private static final int EARTH_GOLEM_COUNT = 5;
    private static final int VOID_RADIUS = 80;
    private static final int VOID_LAYERS = 4;
    private static final int VOID_WARDEN_COUNT = 10;
    private static final double VOID_WARDEN_HEALTH = 100.0D;
    private static final double VOID_WARDEN_DAMAGE = 15.0D;
    private static final long VOID_DURATION_TICKS = 20L * 35L;

    /**
     * Supplies crystal lookup, cooldowns and Material resolution by name.
     */
    private final CustomCrystalsPlugin plugin;
    /**
     * Built together with the listener, so the team plugin is looked up once, when the listener is
     * constructed.
     */
    private final BetterTeamsHook betterTeamsHook = new BetterTeamsHook();
    /**
     * Player UUID to the millisecond time the catalyst trap ends; isTrapped removes entries lazily
     * once they have passed.
     */
    private final Map<UUID, Long> trappedPlayers = new HashMap<>();
    /**
     * Entity UUID to the latest catalyst expiry affecting it; merge with Math::max keeps the
     * longest overlapping cast.
     */
    private final Map<UUID, Long> catalystAffectedEntities = new HashMap<>();
    /**
     * A mob's AI flag from before its first catalyst; putIfAbsent stops a second cast from
     * recording the already disabled value.
     */
    private final Map<UUID, Boolean> catalystMobAiStates = new HashMap<>();
    /**
     * Block location to the expiry of the cast that last claimed it; the lava, ice and void maps
     * use the same stamping rule.
     */
    private final Map<Location, Long> catalystBlockExpiries = new HashMap<>();
    private final Map<Location, Long> lavaBlockExpiries = new HashMap<>();
    private final Map<Location, Long> iceBlockExpiries = new HashMap<>();
    private final Map<Location, Long> voidBlockExpiries = new HashMap<>();
    /**
     * State of each void block before any domain replaced it; only the first capture is kept, so
     * overlapping domains restore what was there before the earliest one.
     */
    private final Map<Location, BlockState> voidOriginalBlocks = new HashMap<>();
    /**
     * Warden or golem UUID to its domain, letting the target and damage handlers restrict whom it
     * may attack.
     */
    private final Map<UUID, VoidDomain> voidWardenDomains = new HashMap<>();
    private final Map<UUID, EarthDomain> earthGolemDomains = new HashMap<>();

    public CrystalListener(CustomCrystalsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * A trapped player can only eat: every other interaction is cancelled. Off-hand events are
     * dropped, so one right-click activates a crystal only once.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (isTrapped(player)) {
            if (isEating(event)) {
                return;
            }
            event.setCancelled(true);
            return;
        }

        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        CustomCrystalsPlugin.CrystalType type = plugin.getCrystalType(event.getItem());
        if (type == null) {
            return;
        }

        // Cancelled before the cooldown check, so the crystal item's own vanilla use never
        // happens, even while it is on cooldown.
        event.setCancelled(true);

        // When plugin.tryUseCooldown returns false, the player is told the remaining seconds and
        // nothing is activated.
        if (!plugin.tryUseCooldown(player.getUniqueId(), type)) {
            player.sendMessage("§cThat crystal is on cooldown for " + plugin.remainingCooldown(player.getUniqueId(), type) + " more seconds.");
            return;
        }

        switch (type) {
            case LIGHTNING -> activateLightning(player);
            case ICE -> activateIce(player);
            case CATALYST -> activateCatalyst(player);
            case EARTH -> activateEarth(player);
            case LAVA -> activateLava(player);
            case VOID -> activateVoid(player);
            default -> {
            }
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (isTrapped(event.getPlayer())) {
            event.setCancelled(true);
            return;
        }
        Long expiry = iceBlockExpiries.get(event.getBlock().getLocation());
        if (expiry == null) {
            return;
        }
        if (expiry > System.currentTimeMillis()) {
            event.setCancelled(true);
        } else {
            iceBlockExpiries.remove(event.getBlock().getLocation());
        }
    }

    @EventHandler
    public void onVoidWardenTarget(EntityTargetLivingEntityEvent event) {
        VoidDomain domain = voidWardenDomains.get(event.getEntity().getUniqueId());
        if (domain == null) {
            return;
        }

        LivingEntity target = event.getTarget();
        if (target == null || !domain.canTarget(target)) {
            event.setCancelled(true);
            if (event.getEntity() instanceof Mob mob) {
                mob.setTarget(null);
            }
        }
    }

    @EventHandler
    public void onVoidWardenDamage(EntityDamageByEntityEvent event) {
        VoidDomain domain = voidWardenDomains.get(event.getDamager().getUniqueId());
        if (domain == null) {
            return;
        }

        if (!(event.getEntity() instanceof LivingEntity target) || !domain.canTarget(target)) {
            event.setCancelled(true);
            return;
        }

        event.setDamage(VOID_WARDEN_DAMAGE);
    }

    @EventHandler
    public void onEarthGolemTarget(EntityTargetLivingEntityEvent event) {
        EarthDomain domain = earthGolemDomains.get(event.getEntity().getUniqueId());
        if (domain == null) {
            return;
        }

        LivingEntity target = event.getTarget();
        if (target == null || !domain.canTarget(target)) {
            event.setCancelled(true);
            if (event.getEntity() instanceof Mob mob) {
                mob.setTarget(null);
            }
        }
    }

    @EventHandler
    public void onEarthGolemDamage(EntityDamageByEntityEvent event) {
        EarthDomain domain = earthGolemDomains.get(event.getDamager().getUniqueId());
        if (domain == null) {
            return;
        }

        if (!(event.getEntity() instanceof LivingEntity target) || !domain.canTarget(target)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (event.getPlayer() instanceof Player player && isTrapped(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player && isTrapped(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getWhoClicked() instanceof Player player && isTrapped(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        if (isTrapped(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!isTrapped(player) || event.getTo() == null) {
            return;
        }

        if (event.getFrom().getBlockX() != event.getTo().getBlockX()
                || event.getFrom().getBlockY() != event.getTo().getBlockY()
                || event.getFrom().getBlockZ() != event.getTo().getBlockZ()) {
            event.setTo(event.getFrom());
        }
    }

    @EventHandler
    public void onLavaFlow(BlockFromToEvent event) {
        if (!lavaBlockExpiries.containsKey(event.getBlock().getLocation())) {
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        trappedPlayers.remove(playerId);
        catalystAffectedEntities.remove(playerId);
        catalystMobAiStates.remove(playerId);
        plugin.clearCooldowns(playerId);
    }

    /**
     * strikeLightningEffect is only visual, so the damage comes from the 8.0 dealt in the caster's
     * name to each target within 15 blocks.
     */
    private void activateLightning(Player player) {
        List<LivingEntity> targets = nearbyLivingEntities(player, 15.0D);
        for (LivingEntity target : targets) {
            target.getWorld().strikeLightningEffect(target.getLocation());
            target.damage(8.0D, player);
        }
    }

    /**
     * Builds a hollow ice sphere about one block thick around the caster and freezes everyone
     * inside for 20 seconds.
     */
    private void activateIce(Player player) {
        World world = player.getWorld();
        int centerX = player.getLocation().getBlockX();
        int centerY = player.getLocation().getBlockY();
        int centerZ = player.getLocation().getBlockZ();
        // With radius 20 the kept squared distances are 361 to 400. (20,0,0) gives 400 and
        // (19,0,0) gives 361, so both are kept; (18,5,0) gives 349 and is skipped.
        double innerRadiusSquared = (ICE_RADIUS - 1) * (ICE_RADIUS - 1);
        double outerRadiusSquared = ICE_RADIUS * ICE_RADIUS;
        Material iceMaterial = plugin.material("ICE");
        List<Block> createdBlocks = new ArrayList<>();
        long iceExpiry = System.currentTimeMillis() + (ICE_DURATION_TICKS * 50L);

        for (int dy = -ICE_RADIUS; dy <= ICE_RADIUS; dy++) {
            for (int dx = -ICE_RADIUS; dx <= ICE_RADIUS; dx++) {
                for (int dz = -ICE_RADIUS; dz <= ICE_RADIUS; dz++) {
                    double distanceSquared = dx * dx + dy * dy + dz * dz;
                    if (distanceSquared < innerRadiusSquared || distanceSquared > outerRadiusSquared) {
                        continue;
                    }

                    Block block = world.getBlockAt(centerX + dx, centerY + dy, centerZ + dz);
                    // Only empty blocks become ice, placed without physics, so terrain is never
                    // overwritten and ice already standing from an earlier cast keeps its own
                    // stamp.
                    if (block.isEmpty()) {
                        block.setType(iceMaterial, false);
                        iceBlockExpiries.put(block.getLocation(), iceExpiry);
                        createdBlocks.add(block);
                    }
                }
            }
        }

        List<LivingEntity> frozenTargets = nearbyLivingEntities(player, ICE_RADIUS);
        for (LivingEntity target : frozenTargets) {
            freeze(target, (int) ICE_DURATION_TICKS);
        }

        new BukkitRunnable() {
            @Override
            public void run() {
                // A block is cleared only if it still carries this cast's stamp and is still ice,
                // so a block changed in the meantime is left alone.
                for (Block block : createdBlocks) {
                    Long expiry = iceBlockExpiries.get(block.getLocation());
                    if (expiry != null && expiry == iceExpiry && block.getType() == iceMaterial) {
                        block.setType(plugin.material("AIR"), false);
                        iceBlockExpiries.remove(block.getLocation());
                    }
                }
            }
        }.runTaskLater(plugin, ICE_DURATION_TICKS);
    }

    /**
     * Traps every valid target within 12 blocks for 10 seconds. Players are held through
     * trappedPlayers and the event handlers, mobs by turning off their AI, and everyone gets max
     * slowness plus an amethyst block under their feet.
     */
    private void activateCatalyst(Player player) {
        long durationMillis = CATALYST_DURATION_TICKS * 50L;
        long expiry = System.currentTimeMillis() + durationMillis;
        Material amethyst = plugin.material("AMETHYST_BLOCK");
        List<Location> createdBlocks = new ArrayList<>();
        List<LivingEntity> trappedTargets = new ArrayList<>();

        List<LivingEntity> targets = nearbyLivingEntities(player, 12.0D);
        for (LivingEntity target : targets) {
            catalystAffectedEntities.merge(target.getUniqueId(), expiry, Math::max);
            if (target instanceof Player targetPlayer) {
                trappedPlayers.merge(targetPlayer.getUniqueId(), expiry, Math::max);
            } else if (target instanceof Mob mob) {
                catalystMobAiStates.putIfAbsent(target.getUniqueId(), mob.hasAI());
                mob.setAI(false);
            }
            Block occupiedBlock = target.getLocation().getBlock();
            freezeWithoutDamage(target);
            // The block below the target's feet gets amethyst if it is air, or is claimed if it is
            // amethyst still held by an earlier catalyst.
            placeCatalyst(occupiedBlock.getRelative(BlockFace.DOWN), amethyst, expiry, createdBlocks);
            trappedTargets.add(target);
        }

        // Runs at once and then every 20 ticks. Until expiry it renews slowness and particles; on
        // the first run after expiry it undoes its blocks and entities, then cancels itself.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() < expiry) {
                    for (LivingEntity target : trappedTargets) {
                        Long entryExpiry = catalystAffectedEntities.get(target.getUniqueId());
                        // A differing stamp means a later catalyst has taken this target over, so
                        // this task neither refreshes nor releases it.
                        if (target.isDead() || entryExpiry == null || entryExpiry != expiry) {
                            continue;
                        }
                        freezeWithoutDamage(target);
                        spawnCatalystParticles(target);
                    }
                    return;
                }

                for (Location location : createdBlocks) {
                    Long blockExpiry = catalystBlockExpiries.get(location);
                    if (blockExpiry == null || blockExpiry != expiry) {
                        continue;
                    }
                    Block block = location.getBlock();
                    if (block.getType() == amethyst) {
                        block.setType(plugin.material("AIR"), false);
                    }
                    catalystBlockExpiries.remove(location);
                }

                for (LivingEntity target : trappedTargets) {
                    UUID targetId = target.getUniqueId();
                    Long entryExpiry = catalystAffectedEntities.get(targetId);
                    if (entryExpiry == null || entryExpiry != expiry) {
                        continue;
                    }
                    catalystAffectedEntities.remove(targetId);
                    if (target instanceof Player) {
                        trappedPlayers.remove(targetId);
                    } else if (target instanceof Mob mob) {
                        // The saved AI flag is removed even for a dead mob, so the map keeps no
                        // entry for it.
                        Boolean originalAi = catalystMobAiStates.remove(targetId);
                        if (originalAi != null && !target.isDead()) {
                            mob.setAI(originalAi);
                        }
                    }
                    removeFreeze(target);
                }
                cancel();
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Draws 16 purple dust points, 22.5 degrees apart, on a ring of radius 1.25 one block above
     * the target's feet. Nothing is drawn if XParticle cannot resolve DUST on this server.
     */
    private void spawnCatalystParticles(LivingEntity target) {
        XParticle.of("DUST").ifPresent(particle -> {
            Particle.DustOptions options = new Particle.DustOptions(Color.PURPLE, 1.0F);
            Location center = target.getLocation().add(0.0D, 1.0D, 0.0D);
            for (int i = 0; i < 16; i++) {
                double angle = (Math.PI * 2.0D * i) / 16.0D;
                Location point = center.clone().add(Math.cos(angle) * 1.25D, 0.0D, Math.sin(angle) * 1.25D);
                target.getWorld().spawnParticle(particle.get(), point, 1, 0.0D, 0.0D, 0.0D, 0.0D, options);
            }
        });
    }

    /**
     * Freezes every valid target within 12 blocks for 30 seconds and summons five iron golems that
     * may attack only those targets. The target set is fixed at cast time; entities that walk in
     * later are ignored.
     */
    private void activateEarth(Player player) {
        long durationMillis = EARTH_DURATION_TICKS * 50L;
        long expiry = System.currentTimeMillis() + durationMillis;
        EarthDomain domain = new EarthDomain(player.getUniqueId(), player.getLocation().clone(), expiry);

        List<LivingEntity> frozenTargets = nearbyLivingEntities(player, EARTH_RADIUS);
        for (LivingEntity target : frozenTargets) {
            domain.targets.add(target.getUniqueId());
            freeze(target, (int) EARTH_DURATION_TICKS);
        }

        for (int i = 0; i < EARTH_GOLEM_COUNT; i++) {
            // Five golems are placed 72 degrees apart on a ring of radius 4 around the caster, at
            // the caster's height.
            double angle = (Math.PI * 2.0D * i) / EARTH_GOLEM_COUNT;
            Location spawnLocation = player.getLocation().clone().add(Math.cos(angle) * 4.0D, 0.0D, Math.sin(angle) * 4.0D);
            Entity spawned = player.getWorld().spawnEntity(spawnLocation, EntityType.IRON_GOLEM);
            if (spawned instanceof Mob golem) {
                // Keeps the server from despawning golems before the task removes them.
                golem.setRemoveWhenFarAway(false);
                domain.golems.add(golem.getUniqueId());
                earthGolemDomains.put(golem.getUniqueId(), domain);
                golem.setTarget(findEarthTarget(domain, golem));
            }
        }

        // Every 20 ticks until expiry it renews the freeze, drops golems that are gone and points
        // each remaining golem at its nearest allowed target. After expiry it unfreezes the
        // targets, removes the golems and cancels itself.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() < expiry) {
                    for (UUID targetId : domain.targets) {
                        Entity entity = Bukkit.getEntity(targetId);
                        if (entity instanceof LivingEntity target && !entity.isDead()) {
                            freeze(target, (int) EARTH_DURATION_TICKS);
                        }
                    }

                    // Loops over a copy, because golems are removed from domain.golems inside the
                    // loop.
                    for (UUID golemId : new ArrayList<>(domain.golems)) {
                        Entity entity = Bukkit.getEntity(golemId);
                        if (!(entity instanceof Mob golem) || entity.isDead()) {
                            domain.golems.remove(golemId);
                            earthGolemDomains.remove(golemId);
                            continue;
                        }
                        golem.setTarget(findEarthTarget(domain, golem));
                    }
                    return;
                }

                for (UUID targetId : domain.targets) {
                    Entity entity = Bukkit.getEntity(targetId);
                    if (entity instanceof LivingEntity target && !entity.isDead()) {
                        removeFreeze(target);
                    }
                }

                for (UUID golemId : domain.golems) {
                    earthGolemDomains.remove(golemId);
                    Entity entity = Bukkit.getEntity(golemId);
                    if (entity != null && !entity.isDead()) {
                        entity.remove();
                    }
                }
                cancel();
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Resolves each recorded target by UUID and returns the nearest one the domain allows, by
     * squared distance. It returns null when none is left, which clears the golem's target.
     */
    private LivingEntity findEarthTarget(EarthDomain domain, LivingEntity golem) {
        LivingEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (UUID targetId : domain.targets) {
            Entity entity = Bukkit.getEntity(targetId);
            if (!(entity instanceof LivingEntity target) || !domain.canTarget(target)) {
                continue;
            }
            double distance = target.getLocation().distanceSquared(golem.getLocation());
            if (distance < closestDistance) {
                closest = target;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * Surrounds each valid target within 12 blocks with a 3×3×3 lava cube centred on its block,
     * for 10 seconds. Only air is turned into lava.
     */
    private void activateLava(Player player) {
        long durationMillis = LAVA_DURATION_TICKS * 50L;
        long expiry = System.currentTimeMillis() + durationMillis;
        Material lavaMaterial = plugin.material("LAVA");
        List<Location> createdBlocks = new ArrayList<>();

        List<LivingEntity> targets = nearbyLivingEntities(player, 12.0D);
        for (LivingEntity target : targets) {
            Block center = target.getLocation().getBlock();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        Block block = center.getRelative(dx, dy, dz);
                        Location location = block.getLocation();
                        if (block.isEmpty()) {
                            block.setType(lavaMaterial, false);
                            lavaBlockExpiries.put(location, expiry);
                            createdBlocks.add(location);
                        } else if (block.getType() == lavaMaterial && lavaBlockExpiries.containsKey(location)) {
                            lavaBlockExpiries.put(location, expiry);
                            createdBlocks.add(location);
                        }
                    }
                }
            }
        }

        new BukkitRunnable() {
            @Override
            public void run() {
                for (Location location : createdBlocks) {
                    Long blockExpiry = lavaBlockExpiries.get(location);
                    if (blockExpiry == null || blockExpiry != expiry) {
                        continue;
                    }
                    Block block = location.getBlock();
                    if (block.getType() == lavaMaterial) {
                        block.setType(plugin.material("AIR"), false);
                    }
                    lavaBlockExpiries.remove(location);
                }
            }
        }.runTaskLater(plugin, LAVA_DURATION_TICKS);
    }

    /**
     * Builds a sculk and obsidian arena around the caster, spawns ten wardens in it and restores
     * the terrain after 35 seconds.
     */
    private void activateVoid(Player player) {
        long expiry = System.currentTimeMillis() + (VOID_DURATION_TICKS * 50L);
        VoidDomain domain = new VoidDomain(player.getUniqueId(), player.getLocation().clone(), expiry);
        placeVoidDomain(domain);
        spawnVoidWardens(domain);

        // Runs every 2 ticks, ten times a second, to retarget wardens. After expiry it removes the
        // wardens before restoring the blocks.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() < expiry) {
                    for (UUID wardenId : new ArrayList<>(domain.wardens)) {
                        Entity entity = Bukkit.getEntity(wardenId);
                        if (!(entity instanceof Warden warden) || entity.isDead()) {
                            domain.wardens.remove(wardenId);
                            voidWardenDomains.remove(wardenId);
                            continue;
                        }
                        warden.setTarget(findVoidTarget(domain, warden));
                    }
                    return;
                }

                for (UUID wardenId : domain.wardens) {
                    voidWardenDomains.remove(wardenId);
                    Entity entity = Bukkit.getEntity(wardenId);
                    if (entity != null && !entity.isDead()) {
                        entity.remove();
                    }
                }

                restoreVoidDomain(domain);
                cancel();
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Replaces blocks of every type, not only air, and saves each original state first. The floor
     * is a disc of radius 80 whose top layer is at baseY, one block below the caster's feet.
     */
    private void placeVoidDomain(VoidDomain domain) {
        World world = domain.center.getWorld();
        int centerX = domain.center.getBlockX();
        int baseY = domain.baseY;
        int centerZ = domain.center.getBlockZ();
        int radiusSquared = VOID_RADIUS * VOID_RADIUS;
        // 79² is 6241 and 80² is 6400. Columns with a squared horizontal distance in 6242..6400
        // form the outer rim, which gets obsidian in the top layer only; inner columns get sculk
        // four layers deep, from baseY down to baseY-3.
        int wallInnerRadiusSquared = (VOID_RADIUS - 1) * (VOID_RADIUS - 1);
        int canopyInnerRadiusSquared = (VOID_RADIUS - 5) * (VOID_RADIUS - 5);
        Material sculkMaterial = plugin.material("SCULK");
        Material obsidianMaterial = plugin.material("OBSIDIAN");

        for (int dx = -VOID_RADIUS; dx <= VOID_RADIUS; dx++) {
            for (int dz = -VOID_RADIUS; dz <= VOID_RADIUS; dz++) {
                int horizontalDistanceSq = dx * dx + dz * dz;
                if (horizontalDistanceSq > radiusSquared) {
                    continue;
                }

                for (int layer = 0; layer < VOID_LAYERS; layer++) {
                    if (horizontalDistanceSq > wallInnerRadiusSquared && layer > 0) {
                        continue;
                    }
                    Material materialToPlace = horizontalDistanceSq > wallInnerRadiusSquared ? obsidianMaterial : sculkMaterial;
                    Block block = world.getBlockAt(centerX + dx, baseY - layer, centerZ + dz);
                    Location location = block.getLocation();
                    if (!voidOriginalBlocks.containsKey(location)) {
                        voidOriginalBlocks.put(location, block.getState());
                    }
                    block.setType(materialToPlace, false);
                    voidBlockExpiries.put(location, domain.expiry);
                    domain.blocks.add(new VoidBlock(location, materialToPlace));
                }
            }
        }

        // The dome is the shell with squared distance in 5626..6400, since 75² is 5625, at heights
        // 1 to 80 above the floor. That is about five blocks thick, with obsidian beyond 6241 and
        // sculk within. The apex at height 80 directly above the centre gives 6400, so it is
        // obsidian.
        for (int height = 1; height <= VOID_RADIUS; height++) {
            for (int dx = -VOID_RADIUS; dx <= VOID_RADIUS; dx++) {
                for (int dz = -VOID_RADIUS; dz <= VOID_RADIUS; dz++) {
                    int sphereDistanceSq = dx * dx + dz * dz + height * height;
                    if (sphereDistanceSq > radiusSquared || sphereDistanceSq <= canopyInnerRadiusSquared) {
                        continue;
                    }
                    Material materialToPlace = sphereDistanceSq > wallInnerRadiusSquared ? obsidianMaterial : sculkMaterial;
                    Block block = world.getBlockAt(centerX + dx, baseY + height, centerZ + dz);
                    Location location = block.getLocation();
                    if (!voidOriginalBlocks.containsKey(location)) {
                        voidOriginalBlocks.put(location, block.getState());
                    }
                    block.setType(materialToPlace, false);
                    voidBlockExpiries.put(location, domain.expiry);
                    domain.blocks.add(new VoidBlock(location, materialToPlace));
                }
            }
        }
    }

    /**
     * Ten wardens are spawned, kept from despawning, and given a base max health and attack damage
     * of 100 and 15 through XAttribute, where that attribute resolves.
     */
    private void spawnVoidWardens(VoidDomain domain) {
        World world = domain.center.getWorld();
        for (int i = 0; i < VOID_WARDEN_COUNT; i++) {
            double angle = (Math.PI * 2.0D * i) / VOID_WARDEN_COUNT;
            // Wardens spawn at radius 73, the farthest ring where a warden's body stays clear of
            // the canopy's inner edge at 75, standing one block above the floor. Ten of them are
            // spaced 36 degrees apart.
            Location spawnLocation = domain.center.clone().add(
                    Math.cos(angle) * (VOID_RADIUS - 7.0D),
                    (domain.baseY + 1.0D) - domain.center.getY(),
                    Math.sin(angle) * (VOID_RADIUS - 7.0D));
            Entity spawned = world.spawnEntity(spawnLocation, EntityType.WARDEN);
            if (spawned instanceof Warden warden) {
                warden.setRemoveWhenFarAway(false);
                XAttribute.of("max_health").ifPresent(attribute -> {
                    AttributeInstance instance = warden.getAttribute(attribute.get());
                    if (instance != null) {
                        instance.setBaseValue(VOID_WARDEN_HEALTH);
                    }
                });
                XAttribute.of("attack_damage").ifPresent(attribute -> {
                    AttributeInstance instance = warden.getAttribute(attribute.get());
                    if (instance != null) {
                        instance.setBaseValue(VOID_WARDEN_DAMAGE);
                    }
                });
                // Runs after the max_health change so the warden's current health is set to the
                // new base value.
                warden.setHealth(VOID_WARDEN_HEALTH);

                domain.wardens.add(warden.getUniqueId());
                voidWardenDomains.put(warden.getUniqueId(), domain);
            }
        }
    }

    /**
     * Scans the box of half-size 80 around the centre and picks the nearest entity, by squared
     * distance to this warden, that the domain's hemisphere rules allow. It returns null when none
     * qualifies.
     */
    private LivingEntity findVoidTarget(VoidDomain domain, Warden warden) {
        LivingEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (Entity entity : domain.center.getWorld().getNearbyEntities(domain.center, VOID_RADIUS, VOID_RADIUS, VOID_RADIUS)) {
            if (!(entity instanceof LivingEntity target) || !domain.canTarget(target)) {
                continue;
            }
            double distance = target.getLocation().distanceSquared(warden.getLocation());
            if (distance < closestDistance) {
                closest = target;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * Undoes placeVoidDomain for one domain.
     */
    private void restoreVoidDomain(VoidDomain domain) {
        for (VoidBlock voidBlock : domain.blocks) {
            Long blockExpiry = voidBlockExpiries.get(voidBlock.location);
            // Only blocks still stamped with this domain's expiry are restored. The original state,
            // with what a container held, is applied only if the block still holds what this
            // domain placed, but both map entries are dropped either way.
            if (blockExpiry == null || blockExpiry != domain.expiry) {
                continue;
            }
            Block block = voidBlock.location.getBlock();
            if (block.getType() == voidBlock.material) {
                BlockState originalState = voidOriginalBlocks.get(voidBlock.location);
                if (originalState != null) {
                    // force=true puts the original type back even though the block now holds sculk
                    // or obsidian; applyPhysics=false matches the physics-free placement.
                    originalState.update(true, false);
                }
            }
            voidBlockExpiries.remove(voidBlock.location);
            voidOriginalBlocks.remove(voidBlock.location);
        }
    }

    /**
     * Places a catalyst block if the spot is air, or claims it if it is already amethyst owned by
     * a catalyst. Any other block is left untouched and never listed.
     */
    private void placeCatalyst(Block block, Material material, long expiry, List<Location> createdBlocks) {
        Location location = block.getLocation();
        if (block.isEmpty()) {
            block.setType(material, false);
            catalystBlockExpiries.put(location, expiry);
            createdBlocks.add(location);
            return;
        }
        if (block.getType() == material && catalystBlockExpiries.containsKey(location)) {
            catalystBlockExpiries.put(location, expiry);
            createdBlocks.add(location);
        }
    }

    /**
     * getNearbyEntities returns a box, so a squared-distance check cuts it down to a sphere. With
     * radius 12, an entity at offset (10,0,10) is inside the box but has 200 > 144, so it is
     * dropped. The caster, dead entities and the caster's teammates are excluded too.
     */
    private List<LivingEntity> nearbyLivingEntities(Player player, double radius) {
        List<LivingEntity> targets = new ArrayList<>();
        double radiusSquared = radius * radius;
        for (Entity entity : player.getNearbyEntities(radius, radius, radius)) {
            if (!(entity instanceof LivingEntity target) || entity == player || entity.isDead()) {
                continue;
            }
            if (entity.getLocation().distanceSquared(player.getLocation()) > radiusSquared) {
                continue;
            }
            if (!canTarget(player, target)) {
                continue;
            }
            targets.add(target);
        }
        return targets;
    }

    private List<Player> nearbyPlayers(Player player, double radius) {
        List<Player> targets = new ArrayList<>();
        double radiusSquared = radius * radius;
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (target == player || !target.getWorld().equals(player.getWorld()) || target.isDead()) {
                continue;
            }
            if (target.getLocation().distanceSquared(player.getLocation()) > radiusSquared) {
                continue;
            }
            if (!betterTeamsHook.canTarget(player, target)) {
                continue;
            }
            targets.add(target);
        }
        return targets;
    }

    /**
     * Non-player entities are always valid targets; players are checked against the caster's team.
     */
    private boolean canTarget(Player caster, LivingEntity entity) {
        if (!(entity instanceof Player target)) {
            return true;
        }
        return betterTeamsHook.canTarget(caster, target);
    }

    /**
     * Amplifier 255 slowness for the given ticks. Freeze ticks are only ever raised, so a longer
     * freeze already on the entity is kept.
     */
    private void freeze(LivingEntity entity, int ticks) {
        XPotion.matchXPotion("SLOWNESS")
                .map(potion -> potion.buildPotionEffect(ticks, 255))
                .ifPresent(entity::addPotionEffect);
        entity.setFreezeTicks(Math.max(entity.getFreezeTicks(), ticks));
    }

    /**
     * Applies only the slowness, for the catalyst's 200 ticks, and leaves freeze ticks as they
     * are.
     */
    private void freezeWithoutDamage(LivingEntity entity) {
        XPotion.matchXPotion("SLOWNESS")
                .map(potion -> potion.buildPotionEffect((int) CATALYST_DURATION_TICKS, 255))
                .ifPresent(entity::addPotionEffect);
    }

    /**
     * Removes every slowness effect, whatever applied it, and resets freeze ticks to zero.
     */
    private void removeFreeze(LivingEntity entity) {
        XPotion.matchXPotion("SLOWNESS").ifPresent(potion -> entity.removePotionEffect(potion.getPotionEffectType()));
        entity.setFreezeTicks(0);
    }

    /**
     * Removes the entry on the first check at or after its expiry; a trap ending exactly now
     * counts as released.
     */
    private boolean isTrapped(Player player) {
        Long expiry = trappedPlayers.get(player.getUniqueId());
        if (expiry == null) {
            return false;
        }
        if (expiry <= System.currentTimeMillis()) {
            trappedPlayers.remove(player.getUniqueId());
            return false;
        }
        return true;
    }

    /**
     * Counts a right-click with an edible item in the event's hand as eating, whichever hand that
     * is.
     */
    private boolean isEating(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return false;
        }
        ItemStack item = event.getItem();
        return item != null && item.getType().isEdible();
    }

    /**
     * An inner class, not static, because canTarget calls the listener's team check.
     */
    private final class VoidDomain {
        private final UUID casterId;
        private final Location center;
        private final int baseY;
        private final long expiry;
        private final List<VoidBlock> blocks = new ArrayList<>();
        private final Set<UUID> wardens = new HashSet<>();

        private VoidDomain(UUID casterId, Location center, long expiry) {
            this.casterId = casterId;
            this.center = center;
            // baseY is the floor's top layer, one block below the caster's block, and the origin
            // for the hemisphere test.
            this.baseY = center.getBlockY() - 1;
            this.expiry = expiry;
        }

        /**
         * Allows living entities in the same world, above the floor, within radius 80 of (centre
         * x, baseY, centre z). It excludes the caster, the caster's teammates and this domain's
         * wardens. For example, 50 blocks across and 60 up gives 2500+3600=6100 ≤ 6400, which is
         * allowed; 60 across and 60 up gives 7200, which is not.
         */
        private boolean canTarget(LivingEntity entity) {
            double localY = entity.getLocation().getY() - baseY;
            double localX = entity.getLocation().getX() - center.getX();
            double localZ = entity.getLocation().getZ() - center.getZ();
            return !entity.isDead()
                    && !entity.getUniqueId().equals(casterId)
                    && CrystalListener.this.canTarget(Bukkit.getPlayer(casterId), entity)
                    && !wardens.contains(entity.getUniqueId())
                    && entity.getWorld().equals(center.getWorld())
                    && localY >= 0.0D
                    && localY <= VOID_RADIUS
                    && (localX * localX) + (localZ * localZ) + (localY * localY) <= VOID_RADIUS * VOID_RADIUS;
        }
    }

    /**
     * Unlike VoidDomain, target rights come only from membership in the set fixed at cast time;
     * center is used only for the world check.
     */
    private static final class EarthDomain {
        private final UUID casterId;
        private final Location center;
        private final long expiry;
        private final Set<UUID> targets = new HashSet<>();
        private final Set<UUID> golems = new HashSet<>();

        private EarthDomain(UUID casterId, Location center, long expiry) {
            this.casterId = casterId;
            this.center = center;
            this.expiry = expiry;
        }

        private boolean canTarget(LivingEntity entity) {
            return !entity.isDead()
                    && !entity.getUniqueId().equals(casterId)
                    && targets.contains(entity.getUniqueId())
                    && entity.getWorld().equals(center.getWorld());
        }
    }

    /**
     * Records the material placed at a spot, so restore can tell whether the block still holds it.
     */
    private static final class VoidBlock {
        private final Location location;
        private final Material material;

        private VoidBlock(Location location, Material material) {
            this.location = location;
            this.material = material;
        }
    }

    /**
     * Finds the team plugin by name through reflection, with no compile-time dependency. When it
     * is absent or reflection fails, canTarget treats everyone as a valid target.
     */
    private static final class BetterTeamsHook {
        private final Object teamManager;
        private final Method getTeamMethod;
        // 1 = getTeam(Player), 2 = getTeam(String name), 3 = getTeam(UUID)
        private final int argumentType;

        private BetterTeamsHook() {
            Object manager = null;
            Method method = null;
            int type = 0;
            try {
                Plugin plugin = Bukkit.getPluginManager().getPlugin("BetterTeams");
                if (plugin != null && plugin.isEnabled()) {
                    manager = plugin;
                    try {
                        // getTeamManager is called when the plugin has it; otherwise the plugin
                        // object itself is searched for getTeam.
                        manager = plugin.getClass().getMethod("getTeamManager").invoke(plugin);
                    } catch (NoSuchMethodException ignored) {
                    }
                    for (Method candidate : manager.getClass().getMethods()) {
                        if (!candidate.getName().equals("getTeam") || candidate.getParameterCount() != 1) {
                            continue;
                        }
                        Class<?> parameter = candidate.getParameterTypes()[0];
                        // A getTeam accepting a Player wins and ends the search. String and UUID
                        // overloads do not stop the loop, so the last one of those found is kept
                        // unless a Player overload follows.
                        if (parameter.isAssignableFrom(Player.class)) {
                            method = candidate;
                            type = 1;
                            break;
                        }
                        if (parameter == String.class) {
                            method = candidate;
                            type = 2;
                        }
                        if (parameter == UUID.class) {
                            method = candidate;
                            type = 3;
                        }
                    }
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                manager = null;
                method = null;
            }

            this.teamManager = manager;
            this.getTeamMethod = method;
            this.argumentType = type;
        }

        /**
         * Blocks only when both teams are found and equal; a missing team for either side, or any
         * reflection error, allows the target.
         */
        private boolean canTarget(Player caster, Player target) {
            if (teamManager == null || getTeamMethod == null) {
                return true;
            }
            try {
                Object casterKey = argumentType == 1 ? caster : argumentType == 2 ? caster.getName() : caster.getUniqueId();
                Object targetKey = argumentType == 1 ? target : argumentType == 2 ? target.getName() : target.getUniqueId();
                Object casterTeam = getTeamMethod.invoke(teamManager, casterKey);
                Object targetTeam = getTeamMethod.invoke(teamManager, targetKey);
                return casterTeam == null || targetTeam == null || !Objects.equals(casterTeam, targetTeam);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return true;
            }
        }
    }
}
