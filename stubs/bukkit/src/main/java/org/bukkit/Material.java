// Stand-in of the Bukkit API: what CustomCrystals, XSeries and the stand-in server call.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only these constants; other names give null from getMaterial.
 */
public enum Material {
    AIR, STONE, ICE, LAVA, SCULK, OBSIDIAN, AMETHYST_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, WITHER_SKELETON_SKULL, NETHER_STAR,
    OMINOUS_TRIAL_KEY, COPPER_INGOT, DIAMOND, AMETHYST_SHARD, COAL, REDSTONE, ECHO_SHARD, BREAD, CHEST;

    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material material : values()) {
            BY_NAME.put(material.name(), material);
        }
    }

    public static Material getMaterial(String name) {
        return BY_NAME.get(name);
    }

    public boolean isEdible() {
        return this == BREAD;
    }
}
