// Stand-in Minecraft server behind the Bukkit API stand-in: a living entity with health, attributes, potion effects and freeze ticks; mobs add AI and a target.
package standin;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Warden;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Health, two attributes, potion effects and freeze ticks are plain fields that tick() counts
 * down; damage skips armour and invulnerability time, unlike a real server.
 */
public class StandinEntity implements LivingEntity {
    final StandinServer server;
    final int id;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final EntityType type;
    private final UUID uniqueId;
    private final Map<Attribute, Value> attributes = new EnumMap<>(Attribute.class);
    private final Pdc data = new Pdc();
    Location location;
    boolean dead;
    private double health;
    private int freezeTicks;
    private boolean ai = true;

    StandinEntity(StandinServer server, EntityType type, int id, UUID uniqueId, Location location) {
        this.server = server;
        this.type = type;
        this.id = id;
        this.uniqueId = uniqueId;
        this.location = location.clone();
        // Vanilla max health and attack damage of each type.
        double[] stats = switch (type) {
            case ZOMBIE -> new double[] {20.0D, 3.0D};
            case IRON_GOLEM -> new double[] {100.0D, 15.0D};
            case WARDEN -> new double[] {500.0D, 30.0D};
            default -> new double[] {20.0D, 1.0D};
        };
        attributes.put(Attribute.MAX_HEALTH, new Value(stats[0]));
        attributes.put(Attribute.ATTACK_DAMAGE, new Value(stats[1]));
        this.health = stats[0];
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public void remove() {
        dead = true;
        server.world.entities.remove(this);
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = (List<Entity>) server.world.getNearbyEntities(location, x, y, z);
        nearby.remove(this);
        return nearby;
    }

    @Override
    public int getFreezeTicks() {
        return freezeTicks;
    }

    @Override
    public void setFreezeTicks(int ticks) {
        this.freezeTicks = ticks;
    }

    @Override
    public Pdc getPersistentDataContainer() {
        return data;
    }

    @Override
    public void sendMessage(String message) {
        StandinServer.print("[" + getName() + "] " + message);
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public String getName() {
        return type + " " + id;
    }

    /**
     * A hit with a source goes through EntityDamageByEntityEvent first; its damage, possibly
     * changed by a listener, is what is taken. At 0 health the entity dies and leaves the world.
     */
    @Override
    public void damage(double amount, Entity source) {
        if (dead) {
            return;
        }
        // A hit without a source fires no event here, while a real server still fires
        // EntityDamageEvent.
        if (source != null) {
            EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, amount);
            if (!server.fire(event)) {
                return;
            }
            amount = event.getDamage();
        }
        health = Math.max(0.0D, health - amount);
        StandinServer.print(getName() + " takes " + amount + " damage" + (source == null ? "" : " from " + source.getName()) + ", health " + health);
        // Death removes the entity at once, with no EntityDeathEvent or drops as on a real server.
        if (health == 0.0D) {
            StandinServer.print(getName() + " dies");
            remove();
        }
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        double max = getAttribute(Attribute.MAX_HEALTH).getValue();
        // Setting 0 here leaves the entity alive, where the real server kills it.
        if (health < 0.0D || health > max) {
            throw new IllegalArgumentException("Health must be between 0 and " + max + ", not " + health);
        }
        this.health = health;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Only MAX_HEALTH and ATTACK_DAMAGE are registered, so any other attribute gives null even
        // where a real mob has it.
        return attributes.get(attribute);
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public boolean hasAI() {
        return ai;
    }

    @Override
    public void setAI(boolean ai) {
        this.ai = ai;
    }

    /**
     * Nothing despawns on the stand-in server, so there is nothing to change.
     */
    @Override
    public void setRemoveWhenFarAway(boolean remove) {
    }

    /**
     * One server tick: freeze ticks and each potion effect's duration count down by one.
     */
    void tick() {
        // Out of powder snow, vanilla thaws two freeze ticks per tick; this counts down one.
        freezeTicks = Math.max(0, freezeTicks - 1);
        // An infinite effect, duration -1, falls to -2 and is dropped here, whereas the server
        // keeps it.
        effects.replaceAll((type, effect) -> new PotionEffect(type, effect.getDuration() - 1, effect.getAmplifier()));
        effects.values().removeIf(effect -> effect.getDuration() <= 0);
    }

    @Override
    public String toString() {
        String text = getName() + " at " + location + " health " + health + "/" + getAttribute(Attribute.MAX_HEALTH).getValue()
                + " effects " + effects.values().stream().map(effect -> effect.getType().getName() + " "
                + effect.getAmplifier() + " " + effect.getDuration() + "t").toList()
                + " freeze " + freezeTicks + " AI " + (ai ? "on" : "off");
        if (this instanceof Mob mob) {
            text += " target " + (mob.getTarget() == null ? "none" : mob.getTarget().getName());
        }
        return text;
    }

    private static final class Value implements AttributeInstance {
        private double base;

        private Value(double base) {
            this.base = base;
        }

        @Override
        public void setBaseValue(double value) {
            this.base = value;
        }

        @Override
        public double getValue() {
            // Only the base is returned; a real attribute adds its modifiers on top.
            return base;
        }
    }

    public static class MobEntity extends StandinEntity implements Mob {
        private LivingEntity target;

        MobEntity(StandinServer server, EntityType type, int id, Location location) {
            super(server, type, id, UUID.randomUUID(), location);
        }

        @Override
        public void setTarget(LivingEntity target) {
            this.target = target;
        }

        @Override
        public LivingEntity getTarget() {
            return target;
        }
    }

    public static final class WardenEntity extends MobEntity implements Warden {
        WardenEntity(StandinServer server, int id, Location location) {
            super(server, EntityType.WARDEN, id, location);
        }
    }
}
