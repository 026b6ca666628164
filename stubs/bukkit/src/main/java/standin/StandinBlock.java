// Stand-in Minecraft server behind the Bukkit API stand-in: a block of the flat world, read from and written to its map.
package standin;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.inventory.ItemStack;

public record StandinBlock(StandinWorld world, int x, int y, int z) implements Block {
    @Override
    public Material getType() {
        return world.blocks.getOrDefault(this, natural());
    }

    /**
     * Stone below y 64 and air above. Only blocks that differ from it are kept in the map.
     */
    private Material natural() {
        return y < 64 ? Material.STONE : Material.AIR;
    }

    @Override
    public void setType(Material type, boolean applyPhysics) {
        // A chest's contents go with it when another block takes its place.
        if (type != getType()) {
            world.contents.remove(this);
        }
        if (type == natural()) {
            world.blocks.remove(this);
        } else {
            world.blocks.put(this, type);
        }
    }

    @Override
    public boolean isEmpty() {
        return getType() == Material.AIR;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return new StandinBlock(world, x + modX, y + modY, z + modZ);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    /**
     * A snapshot of the block: its type and what it holds.
     */
    @Override
    public BlockState getState() {
        return new State(this, getType(), List.copyOf(world.contents.getOrDefault(this, List.of())));
    }

    private record State(StandinBlock block, Material material, List<ItemStack> items) implements BlockState {
        @Override
        public boolean update(boolean force, boolean applyPhysics) {
            block.setType(material, applyPhysics);
            if (!items.isEmpty()) {
                block.world.contents.put(block, new ArrayList<>(items));
            }
            return true;
        }
    }
}
