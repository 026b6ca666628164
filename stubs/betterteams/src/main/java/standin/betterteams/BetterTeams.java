// Stand-in of the BetterTeams plug-in for CustomCrystals: a team per player, set with /team NAME.
package standin.betterteams;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class BetterTeams extends JavaPlugin implements CommandExecutor {
    private final Map<UUID, String> teams = new HashMap<>();

    @Override
    public void onEnable() {
        getCommand("team").setExecutor(this);
    }

    /**
     * The player's team name, or null when they have none.
     */
    public String getTeam(Player player) {
        return teams.get(player.getUniqueId());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player) || args.length != 1) {
            return false;
        }
        teams.put(player.getUniqueId(), args[0]);
        sender.sendMessage("You joined team " + args[0] + ".");
        return true;
    }
}
