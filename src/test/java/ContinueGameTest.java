import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job: a game left from the pause menu is saved and continues from the main menu where it stood. */
public class ContinueGameTest {

    @Test
    public void aQuitGameContinues() throws Exception {
        Phone.start();
        Phone.awaitMenu();
        assertFalse("nothing to continue yet", Phone.menuHas("continue game"));
        Phone.newGame(1);
        // The first question asks how hard to play; '1' picks its first answer.
        Phone.press('1');
        Phone.awaitQuestion(1);
        Phone.answer(false);                                // a life lost saves the game
        Phone.awaitMessage("Wrong! Life lost.");
        Phone.awaitQuestion(1);
        Phone.quitGame();
        Phone.continueGame();
        // Mode 109 with a game present: the continued game is on screen.
        Phone.waitFor("the continued game", 20, () -> Phone.mode() == 109 && Phone.game() != null);
        Phone.awaitQuestion(1);
        assertEquals("the lost life stays lost", 2, Phone.get("lives"));
        assertEquals(1, Phone.get("playerCount"));
    }
}
