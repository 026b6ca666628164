package com.example.customcrystals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class TeamTest extends ServerTest {
    @Override
    protected List<String> otherPlugins() {
        return List.of("../stubs/betterteams/target/BetterTeams.jar");
    }

    @Test
    void teammatesAreSparedWhileOtherTeamsAndTheTeamlessAreHit() throws Exception {
        run("join Alice", "join Bob", "join Carol", "join Dave", "op Alice", "Alice: /team red", "Bob: /team red",
                "Carol: /team blue", "move Bob 3 64 0", "move Carol -3 64 0", "move Dave 0 64 3",
                "Alice: /crystalgive lightning", "use Alice 1");
        assertEquals(20.0D, server.player("Bob").getHealth());
        assertEquals(12.0D, server.player("Carol").getHealth());
        assertEquals(12.0D, server.player("Dave").getHealth());
    }
}
