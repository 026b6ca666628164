/*
 * Checks when a crystal use fires, as decided by cooldown, hand, click type and tag. It also
 * checks what the lightning, ice and lava crystals do to the blocks and mobs around the caster.
 * Effects that run on ticks are stepped with tick(), and a final test checks that quitting drops
 * cooldowns and a catalyst trap.
 */
package com.example.customcrystals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class CrystalUseTest extends ServerTest {
    @Test
    void aCrystalFiresOnceThenRefusesWithTheSecondsLeft() throws Exception {
        run("join Alice", "op Alice", "Alice: /crystalgive lightning", "summon ZOMBIE 3 64 0", "use Alice 1", "use Alice 1");
        String text = said();
        assertTrue(text.contains("That crystal is on cooldown for 50 more seconds."));
        // Both uses cancel their interact event, yet the zombie lost only one strike's 8 health,
        // from 20 to 12.
        assertEquals(2, text.split("PlayerInteractEvent cancelled", -1).length - 1);
        assertEquals(12.0D, entity(1).getHealth());
    }

    @Test
    void offHandLeftClicksAndUntaggedItemsDoNothingWhileABlockClickFires() throws Exception {
        run("join Alice", "op Alice", "Alice: /crystalgive lightning", "give Alice COPPER_INGOT", "summon ZOMBIE 3 64 0");
        ItemStack crystal = slot("Alice", 1);
        // A true result comes with no strike, and the false one at the block click comes with the
        // strike, so only the use that fires is cancelled.
        assertTrue(server.fire(new PlayerInteractEvent(server.player("Alice"), Action.RIGHT_CLICK_AIR, crystal, EquipmentSlot.OFF_HAND)));
        assertTrue(server.fire(new PlayerInteractEvent(server.player("Alice"), Action.LEFT_CLICK_AIR, crystal, EquipmentSlot.HAND)));
        run("use Alice 2");
        assertTrue(said().endsWith("PlayerInteractEvent went through\n"));
        assertEquals(20.0D, entity(1).getHealth());
        assertFalse(server.fire(new PlayerInteractEvent(server.player("Alice"), Action.RIGHT_CLICK_BLOCK, crystal, EquipmentSlot.HAND)));
        assertEquals(12.0D, entity(1).getHealth());
    }

    @Test
    void lightningHitsLivingEntitiesWithinFifteenBlocksButTheCaster() throws Exception {
        // The second zombie is about 19.8 blocks away (the root of 14 squared plus 14 squared),
        // beyond fifteen, so only the first is struck.
        run("join Alice", "op Alice", "Alice: /crystalgive lightning", "summon ZOMBIE 3 64 0", "summon ZOMBIE 14 64 14", "use Alice 1");
        assertEquals(12.0D, entity(1).getHealth());
        assertEquals(20.0D, entity(2).getHealth());
        assertEquals(20.0D, server.player("Alice").getHealth());
        String text = said();
        assertTrue(text.contains("Lightning strikes at 3.0 64.0 0.0"));
        assertTrue(text.contains("ZOMBIE 1 takes 8.0 damage from Alice"));
    }

    @Test
    void iceBuildsAnUnbreakableShellInAirAndFreezesTargetsForTwentySeconds() throws Exception {
        run("join Alice", "op Alice", "Alice: /crystalgive ice", "summon ZOMBIE 3 64 0", "use Alice 1");
        assertEquals(2494L, server.getWorld().count(Material.ICE));
        // The stone below stays, so the shell takes only air blocks.
        assertEquals(Material.STONE, server.getWorld().getBlockAt(0, 44, 0).getType());
        PotionEffect slowness = entity(1).getPotionEffect(PotionEffectType.SLOWNESS);
        assertEquals(254, slowness.getAmplifier());
        // Amplifier 254 for 400 ticks, which is twenty seconds at 20 ticks a second, with freeze
        // ticks set to match.
        assertEquals(400, slowness.getDuration());
        assertEquals(400, entity(1).getFreezeTicks());
        run("break Alice 20 64 0");
        assertEquals(Material.ICE, server.getWorld().getBlockAt(20, 64, 0).getType());
        tick(399);
        // All the ice stays through tick 399 and is gone on the 400th.
        assertEquals(2494L, server.getWorld().count(Material.ICE));
        tick(1);
        assertEquals(0L, server.getWorld().count(Material.ICE));
    }

    @Test
    void lavaFillsTheAirAroundEachTargetAndOnlyThatLavaIsKeptFromFlowing() throws Exception {
        run("join Alice", "op Alice", "Alice: /crystalgive lava", "summon ZOMBIE 3 64 0", "use Alice 1");
        assertEquals(18L, server.getWorld().count(Material.LAVA));
        server.getWorld().getBlockAt(30, 64, 0).setType(Material.LAVA, false);
        // Flow out of the plug-in's lava is stopped, while the lava placed by hand at 30 64 0
        // spreads.
        run("flow 4 64 1 5 64 1", "flow 30 64 0 31 64 0");
        assertEquals(Material.AIR, server.getWorld().getBlockAt(5, 64, 1).getType());
        assertEquals(Material.LAVA, server.getWorld().getBlockAt(31, 64, 0).getType());
        tick(200);
        // The two blocks left are the hand-placed lava and its spread at 31 64 0; the plug-in's
        // lava is gone after 200 ticks.
        assertEquals(2L, server.getWorld().count(Material.LAVA));
    }

    @Test
    void quittingClearsCooldownsAndTheTrap() throws Exception {
        // Catalyst in slot 2 traps Bob, and lightning in slot 1 strikes him; after Alice rejoins
        // it strikes again, so the cooldown was dropped: 20 less 16 is 4.
        run("join Alice", "join Bob", "op Alice", "Alice: /crystalgive lightning", "Alice: /crystalgive catalyst",
                "move Bob 3 64 0", "use Alice 2", "use Alice 1", "quit Alice", "join Alice", "use Alice 1");
        assertEquals(4.0D, server.player("Bob").getHealth());
        // The trap's ten seconds have not passed, so only Bob's rejoin lets him move.
        run("quit Bob", "join Bob", "move Bob 9 64 0");
        assertEquals(9.0D, server.player("Bob").getLocation().getX());
    }
}
