// Stand-in Minecraft server behind the Bukkit API stand-in: plug-in loading, players, events, commands, the scheduler and recipes.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads plug-ins from plugin.yml, passes events to listener methods by reflection, runs
 * BukkitRunnables against a tick counter and crafts shaped recipes.
 */
public class StandinServer implements Server, PluginManager {
    final StandinWorld world = new StandinWorld(this);
    private final Location spawn = new Location(world, 0.5D, 64.0D, 0.5D);
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<JavaPlugin, List<String>> softDepends = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final Map<BukkitRunnable, long[]> tasks = new LinkedHashMap<>();
    private final List<ShapedRecipe> recipes = new ArrayList<>();
    private long currentTick;

    public StandinServer() {
        Bukkit.setServer(this);
    }

    static void print(String line) {
        System.out.println(line.replaceAll("§.", ""));
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.21.4)";
    }

    public StandinWorld getWorld() {
        return world;
    }

    /**
     * Reads plugin.yml from a jar or a classes folder, creates the main class and hands it its
     * name and commands. Enabling waits for {@link #enablePlugins()}.
     */
    public JavaPlugin load(File file) throws Exception {
        Map<String, Object> description;
        try (JarFile jar = file.isDirectory() ? null : new JarFile(file);
                InputStream in = jar == null ? new FileInputStream(new File(file, "plugin.yml")) : jar.getInputStream(jar.getEntry("plugin.yml"))) {
            description = new Yaml().load(in);
        }
        ClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<String, String> usages = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((name, command) ->
                usages.put(name, command == null ? "/" + name : String.valueOf(command.getOrDefault("usage", "/" + name))));
        plugin.init(this, (String) description.get("name"), usages);
        plugins.put(plugin.getName(), plugin);
        softDepends.put(plugin, (List<String>) description.getOrDefault("softdepend", List.of()));
        return plugin;
    }

    /**
     * Enables each plug-in after those of its soft dependencies that are loaded.
     */
    public void enablePlugins() {
        List<JavaPlugin> pending = new ArrayList<>(plugins.values());
        while (!pending.isEmpty()) {
            JavaPlugin next = pending.stream()
                    .filter(plugin -> softDepends.get(plugin).stream().noneMatch(name -> pending.contains(plugins.get(name))))
                    .findFirst().orElse(pending.get(0));
            pending.remove(next);
            next.setEnabled(true);
            print("Enabled " + next.getName());
        }
    }

    public void disablePlugins() {
        plugins.values().forEach(plugin -> plugin.setEnabled(false));
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found, and EventPriority and ignoreCancelled are not read, so
        // handlers run in registration order and also see cancelled events, unlike Bukkit.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + handler.getValue(), e);
                }
            }
        }
    }

    /**
     * Calls the event, says whether it went through, and returns true when it did.
     */
    public boolean fire(Event event) {
        callEvent(event);
        print(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " went through"));
        return !event.isCancelled();
    }

    /**
     * Runs "NAME ARGS" as the sender would type it; unknown commands are answered as such.
     */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = plugins.values().stream().map(plugin -> plugin.getCommand(words[0]))
                .filter(found -> found != null).findFirst().orElse(null);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * A player joins at spawn the first time, and where they left later on, with their data.
     */
    public StandinPlayer join(String name) {
        StandinPlayer player = players.computeIfAbsent(name, ignored -> new StandinPlayer(this, name, spawn));
        player.online = true;
        player.dead = false;
        world.entities.add(player);
        fire(new PlayerJoinEvent(player));
        player.playedBefore = true;
        return player;
    }

    public void quit(String name) {
        StandinPlayer player = (StandinPlayer) getPlayerExact(name);
        fire(new PlayerQuitEvent(player));
        player.online = false;
        world.entities.remove(player);
    }

    /**
     * A player known to the server, online or not, or null.
     */
    public StandinPlayer player(String name) {
        return players.get(name);
    }

    @Override
    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Collection<StandinPlayer> getOnlinePlayers() {
        return players.values().stream().filter(player -> player.online).toList();
    }

    @Override
    public Entity getEntity(UUID id) {
        return world.entities.stream().filter(entity -> entity.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public void schedule(BukkitRunnable task, long delay, long period) {
        tasks.put(task, new long[] {currentTick + Math.max(1L, delay), period});
    }

    /**
     * One tick: each task that is due runs, in the order it was scheduled, then every entity ticks.
     */
    public void tick() {
        currentTick++;
        for (Map.Entry<BukkitRunnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
            long[] timing = task.getValue();
            if (!task.getKey().isCancelled() && timing[0] <= currentTick) {
                task.getKey().run();
                timing[0] += timing[1];
                if (timing[1] <= 0L) {
                    task.getKey().cancel();
                }
            }
            if (task.getKey().isCancelled()) {
                tasks.remove(task.getKey());
            }
        }
        new ArrayList<>(world.entities).forEach(StandinEntity::tick);
    }

    /**
     * Ticks 20 times a second of wall-clock time, as the plug-in times its effects by the clock.
     */
    public void waitSeconds(double seconds) throws InterruptedException {
        long start = System.currentTimeMillis();
        for (long ticks = 1L; ticks * 50L <= seconds * 1000.0D; ticks++) {
            Thread.sleep(Math.max(0L, start + ticks * 50L - System.currentTimeMillis()));
            tick();
        }
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        // Only shaped recipes are kept and any other kind returns false, though the real server
        // accepts shapeless and furnace recipes too.
        return recipe instanceof ShapedRecipe shaped && recipes.add(shaped);
    }

    /**
     * Crafts a 3x3 grid, row by row: the first recipe whose shape and ingredients match takes one
     * item of each ingredient from the player and gives a copy of its result.
     */
    public void craft(StandinPlayer player, Material[] grid) {
        for (ShapedRecipe recipe : recipes) {
            String[] shape = recipe.getShape();
            Map<Character, Material> ingredients = recipe.getIngredientMap();
            boolean matches = true;
            for (int i = 0; i < 9; i++) {
                String row = i / 3 < shape.length ? shape[i / 3] : "";
                // The shape must sit at the grid's top-left corner and face as written, while
                // vanilla also matches it shifted or mirrored.
                matches &= ingredients.getOrDefault(i % 3 < row.length() ? row.charAt(i % 3) : ' ', Material.AIR) == grid[i];
            }
            if (!matches) {
                continue;
            }
            if (!player.inventory.take(Arrays.stream(grid).filter(material -> material != Material.AIR).toList())) {
                print(player.getName() + " lacks the ingredients");
                return;
            }
            player.inventory.addItem(recipe.getResult()).values().forEach(rest -> world.dropItemNaturally(player.getLocation(), rest));
            print(player.getName() + " crafted " + recipe.getResult());
            return;
        }
        print("No recipe matches");
    }
}
