/*
 * Uses the catalyst, earth and void crystals and checks which actions and targets are cancelled
 * while each effect lasts. It then waits past the effect's end and checks that blocks, mobs and
 * status effects are back. Before counting cancellations, each test discards earlier output with
 * said().
 */
package com.example.customcrystals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Mob;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/**
 * The plug-in ends these effects by the wall clock, so each test waits out the real seconds.
 */
class CrystalDomainTest extends ServerTest {
    /**
     * Counts how often part occurs in text, read as a regular expression; limit -1 keeps trailing
     * empty pieces, so an occurrence at the very end still counts.
     */
    private int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    void catalystTrapsPlayersAndStopsMobsForTenSeconds() throws Exception {
        run("join Alice", "join Bob", "op Alice", "Alice: /crystalgive catalyst", "give Bob BREAD 1", "move Bob 5 64 0",
                "summon ZOMBIE -5 64 0", "summon ZOMBIE 0 66 5", "use Alice 1");
        // The only amethyst block sits one block under the zombie summoned at 0 66 5.
        assertEquals(Material.AMETHYST_BLOCK, server.getWorld().getBlockAt(0, 65, 5).getType());
        assertEquals(1L, server.getWorld().count(Material.AMETHYST_BLOCK));
        said();
        run("move Bob 9 64 0", "break Bob 5 63 0", "open Bob", "click Bob", "drag Bob", "interact Bob 1", "use Bob 1");
        assertEquals(5.0D, server.player("Bob").getLocation().getX());
        assertEquals(Material.STONE, server.getWorld().getBlockAt(5, 63, 0).getType());
        String text = said();
        // Five of Bob's seven actions are cancelled while eating the bread goes through; the
        // unchanged X and the stone block show that the move and the break were among the
        // cancelled ones.
        assertEquals(5, count(text, "cancelled"));
        assertTrue(text.contains("Bob eats BREAD"));
        assertFalse(entity(1).hasAI());
        server.waitSeconds(1.1D);
        assertTrue(said().contains("Particle DUST"));
        // 1.1 plus 9.5 is 10.6 seconds, just past the ten-second trap, so AI, the missing
        // slowness, the removed amethyst and Bob's movement must all be back.
        server.waitSeconds(9.5D);
        assertTrue(entity(1).hasAI());
        assertNull(entity(1).getPotionEffect(PotionEffectType.SLOWNESS));
        assertEquals(0L, server.getWorld().count(Material.AMETHYST_BLOCK));
        run("move Bob 9 64 0");
        assertEquals(9.0D, server.player("Bob").getLocation().getX());
    }

    @Test
    void earthGolemsGoOnlyForTheFrozenTargetsForThirtySeconds() throws Exception {
        run("join Alice", "join Carol", "op Alice", "Alice: /crystalgive earth", "move Carol 40 64 0", "summon ZOMBIE -5 64 0",
                "use Alice 1");
        // Golems 2 to 6 all target the zombie, and entity 7 does not exist, so exactly five are
        // spawned.
        for (int id = 2; id <= 6; id++) {
            assertEquals(entity(1), ((Mob) entity(id)).getTarget());
        }
        assertNull(entity(7));
        assertEquals(600, entity(1).getFreezeTicks());
        said();
        run("target 2 1", "target 2 Carol", "attack 2 Carol");
        String text = said();
        assertTrue(text.contains("EntityTargetLivingEntityEvent went through"));
        // Retargeting the zombie goes through, while targeting and attacking Carol are the two
        // cancelled events.
        assertEquals(2, count(text, "cancelled"));
        assertNull(((Mob) entity(2)).getTarget());
        assertEquals(20.0D, server.player("Carol").getHealth());
        server.waitSeconds(30.5D);
        assertNull(entity(2));
        assertEquals(0, entity(1).getFreezeTicks());
        assertNull(entity(1).getPotionEffect(PotionEffectType.SLOWNESS));
    }

    @Test
    void voidWardensHurtOnlyWhatIsInsideTheDomeUntilEverythingIsRestored() throws Exception {
        run("join Alice", "join Bob", "op Alice", "Alice: /crystalgive void", "move Bob 9 64 0", "summon ZOMBIE 0 64 90",
                "set 10 63 0 CHEST", "put 10 63 0 DIAMOND 5", "use Alice 1");
        assertEquals(226208L, server.getWorld().count(Material.SCULK));
        assertEquals(39685L, server.getWorld().count(Material.OBSIDIAN));
        // Entities 2 to 11 are the spawned wardens; each has 100 health and three air blocks from
        // its feet up.
        for (int id = 2; id <= 11; id++) {
            assertEquals(100.0D, entity(id).getHealth());
            for (int height = 0; height < 3; height++) {
                assertEquals(Material.AIR, entity(id).getLocation().clone().add(0.0D, height, 0.0D).getBlock().getType());
            }
        }
        said();
        // Bob is inside the dome and takes the hit, while the three events aimed at Alice and at
        // the zombie 90 blocks away are cancelled.
        run("attack 2 Bob", "target 2 Alice", "target 2 1", "attack 2 1");
        assertEquals(5.0D, server.player("Bob").getHealth());
        assertEquals(3, count(said(), "cancelled"));
        assertEquals(20.0D, entity(1).getHealth());
        server.waitSeconds(35.5D);
        assertNull(entity(2));
        assertNotNull(entity(1));
        assertEquals(0L, server.getWorld().count(Material.SCULK) + server.getWorld().count(Material.OBSIDIAN));
        assertEquals(Material.STONE, server.getWorld().getBlockAt(0, 63, 0).getType());
        said();
        run("block 10 63 0");
        // The chest inside the dome comes back with its five diamonds.
        assertTrue(said().contains("CHEST holding [5 x DIAMOND]"));
    }
}
