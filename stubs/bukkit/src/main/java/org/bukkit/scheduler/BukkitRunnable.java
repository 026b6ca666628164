// Stand-in of the Bukkit API: what CustomCrystals, XSeries and the stand-in server call.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import standin.StandinServer;

public abstract class BukkitRunnable implements Runnable {
    private boolean cancelled;

    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        return runTaskTimer(plugin, delay, 0L);
    }

    /**
     * A period of 0 runs the task once. Either way the first run is on a later tick, never this one.
     */
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        ((StandinServer) Bukkit.getServer()).schedule(this, delay, period);
        return this::cancel;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
