// Stand-in of the Bukkit API: what CustomCrystals, XSeries and the stand-in server call.
package org.bukkit.potion;

public enum PotionType {
    SLOWNESS;

    public static PotionType getByEffect(PotionEffectType effect) {
        return effect == PotionEffectType.SLOWNESS ? SLOWNESS : null;
    }
}
