// Stand-in of the Bukkit API: what CustomCrystals, XSeries and the stand-in server call.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
