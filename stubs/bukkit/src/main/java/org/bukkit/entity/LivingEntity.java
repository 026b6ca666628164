// Stand-in of the Bukkit API: what CustomCrystals, XSeries and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Declares health, damage and attributes itself, which Bukkit inherits from Damageable and
 * Attributable.
 */
public interface LivingEntity extends Entity {
    void damage(double amount, Entity source);

    double getHealth();

    void setHealth(double health);

    AttributeInstance getAttribute(Attribute attribute);

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    PotionEffect getPotionEffect(PotionEffectType type);

    boolean hasAI();

    void setAI(boolean ai);

    void setRemoveWhenFarAway(boolean remove);
}
