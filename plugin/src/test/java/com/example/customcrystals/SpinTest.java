/*
 * Covers /spin from token to prize: the cost of one token, the timed wheel of previews, the
 * crafted token, the refusals and leaving mid-spin. Time is stepped in server ticks.
 */
package com.example.customcrystals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SpinTest extends ServerTest {
    /**
     * Counts the slots that hold a spin token, not the tokens in them.
     */
    private long spinTokens(String player) {
        return Arrays.stream(server.player(player).getInventory().getContents()).filter(plugin::isSpinToken).count();
    }

    @Test
    void spinTakesATokenShowsTwentyPreviewsEveryFourTicksThenGivesACrystal() throws Exception {
        run("join Alice", "/keygive Alice", "/keygive Alice", "split Alice 1 2", "Alice: /spin");
        assertEquals(1, spinTokens("Alice"));
        said();
        tick(77);
        // The 77 ticks must hold all twenty previews; since no prize has come at 80 ticks, it
        // arrives on the 81st.
        assertEquals(20, said().split("Spinning\\.\\.\\.", -1).length - 1);
        tick(3);
        assertEquals(List.of(), crystals("Alice"));
        tick(1);
        assertEquals(1, crystals("Alice").size());
        assertTrue(said().contains("You won a crystal!"));
    }

    @Test
    void theRecipeCraftsASpinTokenThatSpinAccepts() throws Exception {
        // The nine names fill the crafting grid, with the first-join key as the fifth ingredient.
        run("join Alice", "give Alice GOLD_BLOCK 2", "give Alice WITHER_SKELETON_SKULL 2", "give Alice DIAMOND_BLOCK 3",
                "give Alice NETHER_STAR 1", "craft Alice GOLD_BLOCK WITHER_SKELETON_SKULL DIAMOND_BLOCK NETHER_STAR "
                        + "OMINOUS_TRIAL_KEY DIAMOND_BLOCK GOLD_BLOCK WITHER_SKELETON_SKULL DIAMOND_BLOCK");
        assertTrue(plugin.isSpinToken(slot("Alice", 0)));
        run("Alice: /spin");
        assertTrue(said().contains("The crystal wheel is spinning..."));
        assertEquals(0, spinTokens("Alice"));
    }

    @Test
    void spinRefusesWithoutATokenWhileSpinningAndFromTheConsole() throws Exception {
        run("join Alice", "Alice: /spin");
        assertTrue(said().contains("You need a Spin Token to use /spin."));
        run("/keygive Alice", "/keygive Alice", "Alice: /spin", "Alice: /spin");
        assertTrue(said().contains("You are already spinning."));
        // The second /spin is refused and takes no token, leaving one of the two.
        assertEquals(1, spinTokens("Alice"));
        run("/spin");
        assertTrue(said().contains("Only a player can spin for a crystal."));
    }

    @Test
    void leavingMidSpinGivesNothingAndFreesThePlayer() throws Exception {
        run("join Alice", "/keygive Alice", "/keygive Alice", "Alice: /spin");
        tick(10);
        run("quit Alice");
        tick(100);
        run("join Alice");
        // Alice leaves ten ticks into the spin, and no crystal reaches her in the 100 ticks that
        // follow.
        assertEquals(List.of(), crystals("Alice"));
        said();
        run("Alice: /spin");
        // Quitting cleared the spinning state, so this spin starts and uses the last token.
        assertFalse(said().contains("You are already spinning."));
        assertEquals(0, spinTokens("Alice"));
    }
}
