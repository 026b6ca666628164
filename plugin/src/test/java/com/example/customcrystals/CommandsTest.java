/*
 * Checks the plug-in's five commands and its first-join gift by running console lines, then
 * reading inventory slots, crystal types and printed text. A "Name:" prefix runs a line as that
 * player. A line without one runs from the console, which is how each command's sender check is
 * reached. Slot 0 holds the first-join key, so given crystals and tokens land in slot 1.
 */
package com.example.customcrystals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import com.example.customcrystals.CustomCrystalsPlugin.CrystalType;

class CommandsTest extends ServerTest {
    @Test
    void enablingBindsTheFiveCommands() {
        for (String name : List.of("crystalrandomize", "crystalgive", "crystalcooldownreset", "spin", "keygive")) {
            assertNotNull(plugin.getCommand(name), name);
        }
    }

    @Test
    void crystalGiveHandsTheNamedCrystalInAnyCaseOrARandomOne() throws Exception {
        // The type is given in upper case while the usage text lists lower-case names, so the
        // lookup must ignore case.
        run("join Alice", "op Alice", "Alice: /crystalgive ICE");
        ItemStack ice = slot("Alice", 1);
        assertEquals(CrystalType.ICE, plugin.getCrystalType(ice));
        assertEquals(Material.DIAMOND, ice.getType());
        assertEquals("§9§lIce Crystal", ice.getItemMeta().getDisplayName());
        assertEquals("§8Cooldown: 120 seconds", ice.getItemMeta().getLore().get(2));
        // With no argument the type is random, so only the count is checked: the earlier crystal
        // plus this one.
        run("Alice: /crystalgive");
        assertEquals(2, crystals("Alice").size());
    }

    @Test
    void crystalGiveRefusesNonOperatorsExtraArgumentsUnknownTypesAndTheConsole() throws Exception {
        run("join Alice", "Alice: /crystalgive ice");
        assertTrue(said().contains("You must be an operator to use this command."));
        run("op Alice", "Alice: /crystalgive ice lava");
        assertTrue(said().contains("Usage: /crystalgive [lightning|ice|catalyst|earth|lava|void]"));
        run("Alice: /crystalgive fire");
        assertTrue(said().contains("Unknown crystal."));
        // There is no player prefix, so this runs from the console, which has no inventory to take
        // a crystal.
        run("/crystalgive ice");
        assertTrue(said().contains("Only a player can receive a crystal."));
        assertEquals(List.of(), crystals("Alice"));
    }

    @Test
    void crystalRandomizeGivesEveryOnlinePlayerOneCrystal() throws Exception {
        run("join Alice", "join Bob", "join Carol", "quit Carol", "/crystalrandomize");
        assertEquals(1, crystals("Alice").size());
        assertEquals(1, crystals("Bob").size());
        assertEquals(0, crystals("Carol").size());
        assertTrue(said().contains("Everyone online received a random crystal."));
    }

    @Test
    void cooldownResetLetsTheSenderUseACrystalAgainButRefusesTheConsole() throws Exception {
        run("join Alice", "op Alice", "Alice: /crystalgive lightning", "summon ZOMBIE 3 64 0", "use Alice 1",
                "Alice: /crystalcooldownreset", "use Alice 1");
        // Two lightning strikes of 8 damage take the zombie from 20 to 4; without the reset the
        // second use would be refused on cooldown and leave it at 12.
        assertEquals(4.0D, entity(1).getHealth());
        run("/crystalcooldownreset");
        assertTrue(said().contains("Only a player can reset their crystal cooldowns."));
    }

    @Test
    void keyGiveHandsAnOnlinePlayerOneSpinToken() throws Exception {
        run("join Alice", "/keygive Alice");
        assertTrue(plugin.isSpinToken(slot("Alice", 1)));
        assertEquals(1, slot("Alice", 1).getAmount());
        run("/keygive Bob");
        assertTrue(said().contains("That player is not online."));
        run("/keygive", "/keygive Alice Bob");
        // Both the bare command and the two-name form must print the usage once each; split with
        // limit -1 counts every occurrence.
        assertEquals(2, said().split("Usage: /keygive <player>", -1).length - 1);
    }

    @Test
    void firstJoinGivesOneUntaggedTokenKeyOnlyOnce() throws Exception {
        run("join Alice", "quit Alice", "join Alice");
        ItemStack key = slot("Alice", 0);
        assertEquals(Material.OMINOUS_TRIAL_KEY, key.getType());
        assertEquals(1, key.getAmount());
        assertEquals("§6§lToken Key", key.getItemMeta().getDisplayName());
        // The key is not a spin token itself; the recipe in SpinTest takes it as an ingredient.
        assertFalse(plugin.isSpinToken(key));
        assertNull(slot("Alice", 1));
    }
}
