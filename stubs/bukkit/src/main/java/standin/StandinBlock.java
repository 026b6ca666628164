// Stand-in Minecraft server behind the Bukkit API stand-in: a block of the flat world, read from and written to its map.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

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

    @Override
    public BlockData getBlockData() {
        return new Data(getType());
    }

    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) {
        setType(data.getMaterial(), applyPhysics);
    }

    private record Data(Material material) implements BlockData {
        @Override
        public Material getMaterial() {
            return material;
        }

        @Override
        public BlockData clone() {
            return this;
        }
    }
}
