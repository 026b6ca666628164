// Stand-in of the Bukkit API: what CustomCrystals, XSeries and the stand-in server call.
package org.bukkit.potion;

public abstract class PotionEffectType {
    public static final PotionEffectType SLOWNESS = new PotionEffectType(2, "SLOWNESS") {
    };

    private final int id;
    private final String name;

    private PotionEffectType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static PotionEffectType getByName(String name) {
        return SLOWNESS.name.equalsIgnoreCase(name) ? SLOWNESS : null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
