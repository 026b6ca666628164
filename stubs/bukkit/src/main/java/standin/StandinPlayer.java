// Stand-in Minecraft server behind the Bukkit API stand-in: a player, whose data is kept by name across quit and join.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Every player has entity id 0, unlike the server's unique ids; the UUID follows the offline-mode
 * rule from the name.
 */
public class StandinPlayer extends StandinEntity implements Player {
    final StandinInventory inventory = new StandinInventory();
    final String name;
    boolean op;
    boolean online;
    boolean playedBefore;

    StandinPlayer(StandinServer server, String name, Location spawn) {
        super(server, EntityType.PLAYER, 0, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), spawn);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public StandinInventory getInventory() {
        return inventory;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        StandinServer.print("[" + name + " title] " + title + " | " + subtitle + " (" + stay + " ticks)");
    }
}
