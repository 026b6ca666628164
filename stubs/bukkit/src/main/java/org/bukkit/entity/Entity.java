// Stand-in of the Bukkit API: what CustomCrystals, XSeries and the stand-in server call.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;

public interface Entity extends CommandSender {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    boolean isDead();

    void remove();

    List<Entity> getNearbyEntities(double x, double y, double z);

    int getFreezeTicks();

    void setFreezeTicks(int ticks);

    PersistentDataContainer getPersistentDataContainer();
}
