// Stand-in Minecraft server behind the Bukkit API stand-in: the console start, which runs one line of input at a time on the main thread.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class Console implements CommandSender {
    public final StandinServer server = new StandinServer();

    /**
     * java -jar bukkit-standin.jar PLUGIN.jar...: loads and enables the plug-ins, then runs each
     * line of standard input, ticking 20 times a second in between, until "stop" or its end.
     */
    public static void main(String[] args) throws Exception {
        Console console = new Console();
        for (String jar : args) {
            console.server.load(new File(jar));
        }
        console.server.enablePlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                in.lines().forEach(lines::add);
            } catch (Exception ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (String line = ""; !line.trim().equals("stop"); ) {
            // A real server ticks 20 times a second regardless; here a tick runs only after 50 ms
            // pass with no line waiting, so lines that arrive together run with no tick between
            // them.
            line = lines.poll(50L, TimeUnit.MILLISECONDS);
            if (line == null) {
                console.server.tick();
                line = "";
            } else if (!line.isBlank() && !line.trim().equals("stop")) {
                StandinServer.print("> " + line);
                try {
                    console.run(line);
                } catch (Exception e) {
                    StandinServer.print("Error: " + e);
                }
            }
        }
        console.server.disablePlugins();
        System.exit(0);
    }

    @Override
    public void sendMessage(String message) {
        StandinServer.print("[console] " + message);
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    /**
     * Runs one console line; the README lists them.
     */
    public void run(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        if (words[0].startsWith("/")) {
            server.dispatch(this, line.trim().substring(1));
            return;
        }
        if (words[0].endsWith(":")) {
            server.dispatch(player(words[0].substring(0, words[0].length() - 1)), line.substring(line.indexOf('/') + 1));
            return;
        }
        switch (words[0]) {
            case "join" -> server.join(words[1]);
            case "quit" -> server.quit(words[1]);
            case "op" -> server.player(words[1]).op = true;
            case "give" -> player(words[1]).inventory.addItem(new ItemStack(Material.valueOf(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "use" -> use(player(words[1]), Integer.parseInt(words[2]));
            case "craft" -> server.craft(player(words[1]), Arrays.stream(words, 2, 11).map(Material::valueOf).toArray(Material[]::new));
            case "summon" -> server.world.spawnEntity(location(words, 2), EntityType.valueOf(words[1]));
            case "move" -> {
                StandinPlayer player = player(words[1]);
                PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), location(words, 2));
                if (server.fire(event)) {
                    player.location = event.getTo().clone();
                }
                StandinServer.print(player.name + " is at " + player.location);
            }
            case "break" -> {
                Block block = location(words, 2).getBlock();
                if (server.fire(new BlockBreakEvent(block, player(words[1])))) {
                    // The block just becomes AIR and nothing drops, where a real server drops the
                    // block's items after an uncancelled survival break.
                    block.setType(Material.AIR, true);
                }
            }
            case "open" -> server.fire(new InventoryOpenEvent(player(words[1])));
            case "click" -> server.fire(new InventoryClickEvent(player(words[1])));
            case "drag" -> server.fire(new InventoryDragEvent(player(words[1])));
            case "interact" -> server.fire(new PlayerInteractEntityEvent(player(words[1]), entity(words[2])));
            case "flow" -> {
                Block from = location(words, 1).getBlock();
                Block to = location(words, 4).getBlock();
                if (server.fire(new BlockFromToEvent(from, to))) {
                    to.setType(from.getType(), true);
                }
            }
            case "target" -> {
                Mob mob = (Mob) entity(words[1]);
                LivingEntity target = entity(words[2]);
                if (server.fire(new EntityTargetLivingEntityEvent(mob, target))) {
                    mob.setTarget(target);
                }
            }
            case "attack" -> {
                LivingEntity attacker = entity(words[1]);
                entity(words[2]).damage(attacker.getAttribute(Attribute.ATTACK_DAMAGE).getValue(), attacker);
            }
            case "inv" -> {
                ItemStack[] contents = player(words[1]).inventory.getContents();
                for (int slot = 0; slot < contents.length; slot++) {
                    if (contents[slot] != null) {
                        StandinServer.print(words[1] + " slot " + slot + ": " + contents[slot]);
                    }
                }
            }
            case "set" -> location(words, 1).getBlock().setType(Material.valueOf(words[4]), true);
            case "put" -> {
                Block block = location(words, 1).getBlock();
                if (block.getType() == Material.CHEST) {
                    server.world.contents.computeIfAbsent((StandinBlock) block, ignored -> new ArrayList<>())
                            .add(new ItemStack(Material.valueOf(words[4]), words.length > 5 ? Integer.parseInt(words[5]) : 1));
                } else {
                    StandinServer.print("Block " + words[1] + " " + words[2] + " " + words[3] + " is no chest");
                }
            }
            case "split" -> player(words[1]).inventory.split(Integer.parseInt(words[2]), Integer.parseInt(words[3]));
            case "block" -> {
                Block block = location(words, 1).getBlock();
                StandinServer.print("Block " + words[1] + " " + words[2] + " " + words[3] + ": " + block.getType()
                        + (server.world.contents.containsKey(block) ? " holding " + server.world.contents.get(block) : ""));
            }
            case "count" -> StandinServer.print(words[1] + ": " + server.world.count(Material.valueOf(words[1])));
            case "entities" -> server.world.entities.forEach(entity -> StandinServer.print(entity.toString()));
            case "wait" -> server.waitSeconds(Double.parseDouble(words[1]));
            default -> StandinServer.print("Unknown line: " + line);
        }
    }

    /**
     * The player holds hotbar slot SLOT and right-clicks the air; unless that is cancelled, food
     * is eaten.
     */
    private void use(StandinPlayer player, int slot) {
        ItemStack item = player.inventory.getContents()[slot];
        if (server.fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, item, EquipmentSlot.HAND))
                && item != null && item.getType().isEdible()) {
            // Eating happens at once on one click, with none of Minecraft's eating time or hunger
            // check.
            item.setAmount(item.getAmount() - 1);
            if (item.getAmount() == 0) {
                player.inventory.remove(item);
            }
            StandinServer.print(player.name + " eats " + item.getType());
        }
    }

    private StandinPlayer player(String name) {
        StandinPlayer player = (StandinPlayer) server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /**
     * A number that summon printed, or an online player's name.
     */
    private LivingEntity entity(String id) {
        return id.chars().allMatch(Character::isDigit) ? server.world.entity(Integer.parseInt(id)) : player(id);
    }

    private Location location(String[] words, int from) {
        return new Location(server.world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }
}
