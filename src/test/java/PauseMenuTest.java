import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: '0' pauses the game; the pause menu continues it, or ends it after the in-game "are you sure". */
public class PauseMenuTest {

    @Test
    public void pauseContinueAndQuit() throws Exception {
        Phone.start();
        Phone.newGame(1);
        Phone.press('1');
        Phone.awaitQuestion(1);
        // Kept to show that the continued game resumes the same question.
        String question = (String) Phone.field(Phone.game(), "questionText");
        Phone.press(Phone.PAUSE);
        Phone.awaitMenu();
        assertNotNull("the game is kept while paused", Phone.field(Phone.canvas(), "suspendedScreen"));
        Phone.choose(1);                                    // continue game
        // Mode 107 with state 7: the paused question waits again.
        Phone.waitFor("the game again", 20, () -> Phone.mode() == 107 && Phone.get("state") == 7);
        assertEquals(question, Phone.field(Phone.game(), "questionText"));

        Phone.press(Phone.PAUSE);
        Phone.choose(5);                                    // exit game
        Phone.waitFor("the quit dialog", 20, () -> Phone.get("state") == 23010805);
        // The in-game dialog's no leaves the game paused, not ended.
        Phone.press(Phone.STAR);                            // no: back to the pause menu
        Phone.awaitMenu();
        assertNotNull(Phone.field(Phone.canvas(), "suspendedScreen"));
        Phone.choose(5);
        Phone.waitFor("the quit dialog", 20, () -> Phone.get("state") == 23010805);
        Phone.press(Phone.POUND);                           // yes: the game ends
        Phone.awaitMenu();
        // Ending the game drops the paused screen.
        assertNull(Phone.field(Phone.canvas(), "suspendedScreen"));
        assertTrue("the main menu again", Phone.menuHas("new game"));
    }
}
