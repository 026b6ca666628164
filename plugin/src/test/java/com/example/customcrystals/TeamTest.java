/*
 * Loads the team plug-in jar beside CustomCrystals and checks that the lightning and void crystals
 * spare only the caster's team.
 */
package com.example.customcrystals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Mob;
import org.junit.jupiter.api.Test;

class TeamTest extends ServerTest {
    @Override
    protected List<String> otherPlugins() {
        // The path is relative to the plugin module, so the team jar must be built before these
        // tests.
        return List.of("../stubs/betterteams/target/BetterTeams.jar");
    }

    @Test
    void teammatesAreSparedWhileOtherTeamsAndTheTeamlessAreHit() throws Exception {
        run("join Alice", "join Bob", "join Carol", "join Dave", "op Alice", "Alice: /team red", "Bob: /team red",
                "Carol: /team blue", "move Bob 3 64 0", "move Carol -3 64 0", "move Dave 0 64 3",
                "Alice: /crystalgive lightning", "use Alice 1");
        // Bob shares red with Alice and is spared; Carol on blue and teamless Dave each take 8,
        // from 20 to 12.
        assertEquals(20.0D, server.player("Bob").getHealth());
        assertEquals(12.0D, server.player("Carol").getHealth());
        assertEquals(12.0D, server.player("Dave").getHealth());
        run("Alice: /crystalgive void", "use Alice 2", "attack 1 Bob", "target 1 Bob", "attack 1 Carol");
        assertEquals(20.0D, server.player("Bob").getHealth());
        // Entity 1 is the first void warden; attacking and targeting Bob fail, which leaves it
        // with no target.
        assertNull(((Mob) server.getWorld().entity(1)).getTarget());
        assertTrue(server.player("Carol").isDead());
    }
}
