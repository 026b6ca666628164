// Stand-in Minecraft server behind the Bukkit API stand-in: one flat world of blocks and entities.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.inventory.ItemStack;

/**
 * Blocks, chest contents and entities live in plain collections; every spawned entity is a mob,
 * and lightning and dropped items only print and return null where Bukkit returns the new entity.
 */
public class StandinWorld implements World {
    final Map<StandinBlock, Material> blocks = new HashMap<>();
    /**
     * What each chest holds; a chest that holds nothing has no entry.
     */
    final Map<StandinBlock, List<ItemStack>> contents = new HashMap<>();
    final List<StandinEntity> entities = new ArrayList<>();
    private final StandinServer server;
    private int lastEntityId;

    StandinWorld(StandinServer server) {
        this.server = server;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandinBlock(this, x, y, z);
    }

    public long count(Material type) {
        return blocks.values().stream().filter(type::equals).count();
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> found = new ArrayList<>();
        for (StandinEntity entity : entities) {
            Location at = entity.getLocation();
            if (Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                found.add(entity);
            }
        }
        return found;
    }

    public StandinEntity entity(int id) {
        return entities.stream().filter(entity -> entity.id == id).findFirst().orElse(null);
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        StandinEntity entity = type == EntityType.WARDEN ? new StandinEntity.WardenEntity(server, ++lastEntityId, location)
                : new StandinEntity.MobEntity(server, type, ++lastEntityId, location);
        entities.add(entity);
        StandinServer.print(entity.getName() + " spawned at " + location);
        return entity;
    }

    @Override
    public LightningStrike strikeLightningEffect(Location location) {
        StandinServer.print("Lightning strikes at " + location);
        return null;
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        StandinServer.print("Particle " + particle + " x" + count + " at " + location + (data == null ? "" : " " + data));
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        StandinServer.print("Dropped " + item + " at " + location);
        return null;
    }
}
