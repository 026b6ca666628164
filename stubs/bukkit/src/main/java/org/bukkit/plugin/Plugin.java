// Stand-in of the Bukkit API: what CustomCrystals, XSeries and the stand-in server call.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();
}
