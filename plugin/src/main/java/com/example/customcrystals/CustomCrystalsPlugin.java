/*
 * Creates crystal items and Spin Tokens that are identified by persistent-data tags rather than by
 * their name or lore, and handles the operator and player commands that hand them out. onEnable
 * creates the three tag keys before registering the recipe, because building the recipe's result
 * already writes the spin tag. Cooldowns and the set of players mid-spin live only in fields of
 * this instance and are read and written from command handlers, the join event and a scheduled
 * task. Only /spin is open to every player; each other command needs operator status.
 */
package com.example.customcrystals;

import com.example.customcrystals.libs.com.cryptomorin.xseries.XMaterial;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class CustomCrystalsPlugin extends JavaPlugin implements CommandExecutor, Listener {
    /**
     * Maps a player's UUID to a map from crystal key to the expiry time in epoch millis. Expired
     * entries are not pruned; they are simply treated as inactive, and only clearCooldowns drops a
     * player's whole map.
     */
    private final HashMap<UUID, Map<String, Long>> cooldowns = new HashMap<>();
    /**
     * Holds the players whose spin animation is running; every exit path of the spin task must
     * remove the player again, or /spin stays blocked for them.
     */
    private final Set<UUID> spinningPlayers = new HashSet<>();
    private NamespacedKey crystalTypeKey;
    private NamespacedKey spinTokenKey;
    private NamespacedKey firstJoinKey;

    @Override
    public void onEnable() {
        // These keys must exist before registerRecipes runs, since createSpinToken writes
        // spinTokenKey into the recipe's result item.
        this.crystalTypeKey = new NamespacedKey(this, "crystal_type");
        this.spinTokenKey = new NamespacedKey(this, "spin_token");
        this.firstJoinKey = new NamespacedKey(this, "first_join_reward");
        this.getServer().getPluginManager().registerEvents(new CrystalListener(this), this);
        this.getServer().getPluginManager().registerEvents(this, this);
        registerRecipes();
        // Each name must be declared in the plugin's command descriptor, because getCommand
        // returns null otherwise and this call would throw during enable.
        this.getCommand("crystalrandomize").setExecutor(this);
        this.getCommand("crystalgive").setExecutor(this);
        this.getCommand("crystalcooldownreset").setExecutor(this);
        this.getCommand("spin").setExecutor(this);
        this.getCommand("keygive").setExecutor(this);
    }

    public NamespacedKey getCrystalTypeKey() {
        return crystalTypeKey;
    }

    /**
     * Resolves the name through XMaterial so it works across server versions, and throws
     * IllegalStateException on an unknown name, which makes a bad recipe ingredient fail enable.
     */
    public Material material(String name) {
        return XMaterial.matchXMaterial(name)
                .map(XMaterial::parseMaterial)
                .orElseThrow(() -> new IllegalStateException("Missing material: " + name));
    }

    /**
     * Only the persistent tag holds the crystal's identity, so getCrystalType keeps working if
     * name or lore change. For LAVA this gives a REDSTONE item named in bold red "Lava Crystal",
     * lore "Cooldown: 30 seconds", and the tag "lava".
     */
    public ItemStack createCrystal(CrystalType type) {
        ItemStack item = XMaterial.matchXMaterial(type.materialName())
                .map(XMaterial::parseItem)
                .orElseThrow(() -> new IllegalStateException("Missing material: " + type.materialName()));
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(type.color() + "" + ChatColor.BOLD + type.displayName());
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + type.description(),
                ChatColor.DARK_GRAY + "Right-click to activate",
                ChatColor.DARK_GRAY + "Cooldown: " + type.cooldownSeconds() + " seconds"
        ));
        meta.getPersistentDataContainer().set(crystalTypeKey, PersistentDataType.STRING, type.key());
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The tag's byte value is never read back; isSpinToken checks only that the tag is present.
     */
    public ItemStack createSpinToken() {
        ItemStack item = XMaterial.matchXMaterial("OMINOUS_TRIAL_KEY")
                .map(XMaterial::parseItem)
                .orElseThrow(() -> new IllegalStateException("Missing material: OMINOUS_TRIAL_KEY"));
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "Spin Token");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Use /spin to receive a crystal",
                ChatColor.DARK_GRAY + "Consumed on use"
        ));
        meta.getPersistentDataContainer().set(spinTokenKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    public boolean isSpinToken(ItemStack item) {
        return item != null
                && item.hasItemMeta()
                && item.getItemMeta().getPersistentDataContainer().has(spinTokenKey, PersistentDataType.BYTE);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Two guards: the server's own played-before record and this plugin's flag on the player,
        // so the reward is given at most once even if one record is missing.
        if (player.hasPlayedBefore() || player.getPersistentDataContainer().has(firstJoinKey, PersistentDataType.BYTE)) {
            return;
        }

        // The flag is written before the item is given, so the reward cannot be handed out twice
        // for the same player.
        player.getPersistentDataContainer().set(firstJoinKey, PersistentDataType.BYTE, (byte) 1);
        giveItem(player, createTokenKey());
        player.sendMessage(ChatColor.GOLD + "You received 1 Token Key for joining for the first time.");
    }

    /**
     * Returns null for items with no meta, no tag, or a tag that matches no constant.
     */
    public CrystalType getCrystalType(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        return CrystalType.fromKey(item.getItemMeta().getPersistentDataContainer().get(crystalTypeKey, PersistentDataType.STRING));
    }

    /**
     * Checks and starts a cooldown in one step: while one is active it returns false and leaves
     * the expiry alone, otherwise it stores a new expiry and returns true. Example: LAVA used at
     * now=1000 stores 31000; a call at 30999 fails, one at 31000 succeeds because the test is
     * strictly greater.
     */
    public boolean tryUseCooldown(UUID playerId, CrystalType type) {
        Map<String, Long> playerCooldowns = cooldowns.computeIfAbsent(playerId, ignored -> new HashMap<>());
        long now = System.currentTimeMillis();
        Long expiresAt = playerCooldowns.get(type.key());
        if (expiresAt != null && expiresAt > now) {
            return false;
        }
        playerCooldowns.put(type.key(), now + type.cooldownSeconds() * 1000L);
        return true;
    }

    /**
     * Rounds the remaining millis up to whole seconds: 1500 ms left gives (1500+999)/1000 = 2. An
     * expiry 2000 ms past gives -1001/1000 = -1, which Math.max turns into 0.
     */
    public long remainingCooldown(UUID playerId, CrystalType type) {
        Map<String, Long> playerCooldowns = cooldowns.get(playerId);
        if (playerCooldowns == null) {
            return 0L;
        }
        Long expiresAt = playerCooldowns.get(type.key());
        if (expiresAt == null) {
            return 0L;
        }
        return Math.max(0L, (expiresAt - System.currentTimeMillis() + 999L) / 1000L);
    }

    public void clearCooldowns(UUID playerId) {
        cooldowns.remove(playerId);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // /spin is handled before the operator check, so it is the one command any player may use.
        if (command.getName().equalsIgnoreCase("spin")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + "Only a player can spin for a crystal.");
                return true;
            }

            spin(player);
            return true;
        }

        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You must be an operator to use this command.");
            return true;
        }

        if (command.getName().equalsIgnoreCase("keygive")) {
            if (args.length != 1) {
                sender.sendMessage(ChatColor.RED + "Usage: /keygive <player>");
                return true;
            }

            // Needs the exact name of an online player.
            Player target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "That player is not online.");
                return true;
            }

            giveItem(target, createSpinToken());
            sender.sendMessage(ChatColor.GREEN + "Gave 1 Spin Token to " + target.getName() + ".");
            target.sendMessage(ChatColor.GOLD + "You received 1 Spin Token.");
            return true;
        }

        if (command.getName().equalsIgnoreCase("crystalrandomize")) {
            // Ignores any arguments and rolls each online player's crystal uniformly, not with the
            // spin weights.
            for (Player player : Bukkit.getOnlinePlayers()) {
                giveCrystal(player, randomCrystal());
            }
            sender.sendMessage(ChatColor.GREEN + "Everyone online received a random crystal.");
            return true;
        }

        if (command.getName().equalsIgnoreCase("crystalcooldownreset")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + "Only a player can reset their crystal cooldowns.");
                return true;
            }

            clearCooldowns(player.getUniqueId());
            sender.sendMessage(ChatColor.GREEN + "Your crystal cooldowns have been reset.");
            return true;
        }

        if (command.getName().equalsIgnoreCase("crystalgive")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + "Only a player can receive a crystal.");
                return true;
            }

            // No argument picks a uniform random crystal, and one argument names a specific
            // crystal.
            if (args.length > 1) {
                sender.sendMessage(ChatColor.RED + "Usage: /crystalgive [lightning|ice|catalyst|earth|lava|void]");
                return true;
            }

            // fromKey ignores case, so "LAVA" and "lava" both resolve.
            CrystalType type = args.length == 0 ? randomCrystal() : CrystalType.fromKey(args[0]);
            if (type == null) {
                sender.sendMessage(ChatColor.RED + "Unknown crystal. Use lightning, ice, catalyst, earth, lava, or void.");
                return true;
            }

            giveCrystal(player, type);
            sender.sendMessage(ChatColor.GREEN + "You received a " + type.displayName() + ChatColor.GREEN + ".");
            return true;
        }

        // Returning false makes Bukkit send the command's usage message.
        return false;
    }

    private CrystalType randomCrystal() {
        CrystalType[] values = CrystalType.values();
        // Every constant has the same chance here, unlike weightedCrystal.
        return values[ThreadLocalRandom.current().nextInt(values.length)];
    }

    // Weights out of 271: earth 100, lava 80, lightning 50, catalyst 30, ice 10, void 1.
    private CrystalType weightedCrystal() {
        // The thresholds are running totals of the weights. Example: roll 179 falls below 180 and
        // gives LAVA, and only roll 270 gives VOID, a 1 in 271 chance.
        int roll = ThreadLocalRandom.current().nextInt(271);
        if (roll < 100) {
            return CrystalType.EARTH;
        }
        if (roll < 180) {
            return CrystalType.LAVA;
        }
        if (roll < 230) {
            return CrystalType.LIGHTNING;
        }
        if (roll < 260) {
            return CrystalType.CATALYST;
        }
        if (roll < 270) {
            return CrystalType.ICE;
        }
        return CrystalType.VOID;
    }

    private void spin(Player player) {
        UUID playerId = player.getUniqueId();
        // Set.add returns false when the player is already present, so checking for a running spin
        // and claiming the slot happen in one call.
        if (!spinningPlayers.add(playerId)) {
            player.sendMessage(ChatColor.RED + "You are already spinning.");
            return;
        }

        // The token is consumed before the animation starts, so a player who leaves mid-spin loses
        // it and gets no crystal.
        if (!removeSpinToken(player)) {
            spinningPlayers.remove(playerId);
            player.sendMessage(ChatColor.RED + "You need a Spin Token to use /spin.");
            return;
        }

        player.sendMessage(ChatColor.GOLD + "The crystal wheel is spinning...");
        // Starts at once and repeats every 4 ticks: runs 0 to 19 show previews and the 21st call
        // gives the reward, roughly 80 ticks after the start.
        new BukkitRunnable() {
            private int runs = 0;

            @Override
            public void run() {
                // Checked first so that an offline player receives no item and the spinning flag
                // is still cleared.
                if (!player.isOnline()) {
                    spinningPlayers.remove(playerId);
                    cancel();
                    return;
                }

                // The post-increment allows 20 previews in total. The 5-tick title stay spans the
                // 4-tick interval, so each preview lasts until the next one replaces it.
                if (runs++ < 20) {
                    CrystalType preview = weightedCrystal();
                    player.sendTitle(preview.color() + "" + ChatColor.BOLD + preview.displayName(), ChatColor.GRAY + "Spinning...", 0, 5, 0);
                    return;
                }

                // A fresh roll, not tied to the last preview that was shown.
                CrystalType reward = weightedCrystal();
                giveCrystal(player, reward);
                player.sendTitle(reward.color() + "" + ChatColor.BOLD + reward.displayName(), ChatColor.GREEN + "You won a crystal!", 5, 40, 10);
                player.sendMessage(ChatColor.GREEN + "You received a " + reward.displayName() + ChatColor.GREEN + ".");
                spinningPlayers.remove(playerId);
                cancel();
            }
        }.runTaskTimer(this, 0L, 4L);
    }

    private boolean removeSpinToken(Player player) {
        // Empty slots come back as null, which isSpinToken rejects. Slots are scanned in order and
        // only the first token stack found is used.
        for (ItemStack item : player.getInventory().getContents()) {
            if (!isSpinToken(item)) {
                continue;
            }

            if (item.getAmount() <= 1) {
                player.getInventory().removeItem(item);
            } else {
                item.setAmount(item.getAmount() - 1);
            }
            // At most one token is taken per call.
            return true;
        }
        return false;
    }

    private void giveCrystal(Player player, CrystalType type) {
        giveItem(player, createCrystal(type));
    }

    /**
     * Carries no spin tag, so isSpinToken rejects it and /spin will not consume it; its material
     * matches the recipe's 'O' ingredient.
     */
    private ItemStack createTokenKey() {
        ItemStack item = XMaterial.matchXMaterial("OMINOUS_TRIAL_KEY")
                .map(XMaterial::parseItem)
                .orElseThrow(() -> new IllegalStateException("Missing material: OMINOUS_TRIAL_KEY"));
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "Token Key");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Used to craft Spin Tokens",
                ChatColor.DARK_GRAY + "Unlocks the crystal spin system"
        ));
        item.setItemMeta(meta);
        return item;
    }

    private void giveItem(Player player, ItemStack item) {
        // addItem returns the part that did not fit, which is dropped at the player's feet so a
        // full inventory loses nothing.
        for (ItemStack leftover : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
    }

    private void registerRecipes() {
        // The result is a tagged Spin Token, so crafted tokens pass isSpinToken.
        ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(this, "spin_token_recipe"), createSpinToken());
        recipe.shape("GWD", "NOD", "GWD");
        recipe.setIngredient('G', material("GOLD_BLOCK"));
        recipe.setIngredient('W', material("WITHER_SKELETON_SKULL"));
        recipe.setIngredient('D', material("DIAMOND_BLOCK"));
        recipe.setIngredient('N', material("NETHER_STAR"));
        recipe.setIngredient('O', material("OMINOUS_TRIAL_KEY"));
        getServer().addRecipe(recipe);
    }

    /**
     * The key is both the persistent tag value and the argument for /crystalgive, the material
     * name is resolved through XMaterial, and the cooldown is in seconds.
     */
    public enum CrystalType {
        LIGHTNING("lightning", "Lightning Crystal", "Strikes nearby living entities with lightning", ChatColor.AQUA, "COPPER_INGOT", 50),
        ICE("ice", "Ice Crystal", "Creates an ice dome and freezes nearby enemies", ChatColor.BLUE, "DIAMOND", 120),
        CATALYST("catalyst", "Catalyst Crystal", "Traps nearby enemy players in sculk", ChatColor.DARK_PURPLE, "AMETHYST_SHARD", 170),
        EARTH("earth", "Earth Crystal", "Freezes nearby enemies and summons iron golems", ChatColor.GREEN, "COAL", 60),
        LAVA("lava", "Lava Crystal", "Surrounds nearby enemies with lava", ChatColor.RED, "REDSTONE", 30),
        VOID("void", "Void Crystal", "Creates a sculk domain and summons five wardens", ChatColor.BLACK, "ECHO_SHARD", 120);

        private final String key;
        private final String displayName;
        private final String description;
        private final ChatColor color;
        private final String materialName;
        private final int cooldownSeconds;

        CrystalType(String key, String displayName, String description, ChatColor color, String materialName, int cooldownSeconds) {
            this.key = key;
            this.displayName = displayName;
            this.description = description;
            this.color = color;
            this.materialName = materialName;
            this.cooldownSeconds = cooldownSeconds;
        }

        public String key() {
            return key;
        }

        public String displayName() {
            return displayName;
        }

        public String description() {
            return description;
        }

        public ChatColor color() {
            return color;
        }

        public String materialName() {
            return materialName;
        }

        public int cooldownSeconds() {
            return cooldownSeconds;
        }

        /**
         * A linear, case-insensitive search that returns null for a null or unknown key, which
         * callers treat as "not a crystal".
         */
        public static CrystalType fromKey(String key) {
            if (key == null) {
                return null;
            }
            for (CrystalType type : values()) {
                if (type.key.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return null;
        }
    }
}
