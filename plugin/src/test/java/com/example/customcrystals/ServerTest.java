/*
 * Each test gets a fresh server. start swaps System.out for a buffer and stop restores it, and
 * said() drains that buffer. Subclasses add plug-in jars through otherPlugins, and the helpers
 * read inventories and entities by player name and numeric id.
 */
package com.example.customcrystals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Console;
import standin.StandinServer;

/**
 * Starts the stand-in server with CustomCrystals loaded from its plugin.yml, as the console start
 * does, and drives it with console lines. What the server prints is kept for the assertions.
 */
abstract class ServerTest {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final PrintStream systemOut = System.out;
    protected StandinServer server;
    protected CustomCrystalsPlugin plugin;
    private Console console;

    @BeforeEach
    void start() throws Exception {
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(output, true));
        console = new Console();
        server = console.server;
        server.load(new File("target/classes"));
        for (String jar : otherPlugins()) {
            server.load(new File(jar));
        }
        server.enablePlugins();
        plugin = (CustomCrystalsPlugin) server.getPlugin("CustomCrystals");
    }

    @AfterEach
    void stop() {
        server.disablePlugins();
        // Restores the real stream so that output after the test is not kept.
        System.setOut(systemOut);
    }

    protected List<String> otherPlugins() {
        return List.of();
    }

    protected void run(String... lines) throws InterruptedException {
        for (String line : lines) {
            console.run(line);
        }
    }

    protected void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    /**
     * What the server printed since the last call.
     */
    protected String said() {
        String text = output.toString();
        // The reset makes each call return only new text, so a bare said() clears earlier output.
        output.reset();
        return text;
    }

    protected ItemStack slot(String player, int slot) {
        return server.player(player).getInventory().getContents()[slot];
    }

    protected List<CustomCrystalsPlugin.CrystalType> crystals(String player) {
        List<CustomCrystalsPlugin.CrystalType> types = new ArrayList<>();
        for (ItemStack item : server.player(player).getInventory().getContents()) {
            // Adds the item's type once per unit of its amount; the type check comes first, so
            // empty slots and other items add nothing and getAmount is never reached for them.
            for (int i = 0; plugin.getCrystalType(item) != null && i < item.getAmount(); i++) {
                types.add(plugin.getCrystalType(item));
            }
        }
        return types;
    }

    protected LivingEntity entity(int id) {
        // In the tests, id 1 is the first summoned or spawned entity and later ones follow; an
        // entity that is gone gives null.
        return server.getWorld().entity(id);
    }
}
