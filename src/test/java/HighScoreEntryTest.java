import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job: game over with a score for the table asks for a name, then shows the table with it. */
public class HighScoreEntryTest {

    @Test
    public void gameOverNameEntryAndTable() throws Exception {
        Phone.start();
        Phone.saveGame(0, 300, 0, 500, 1000, 500);          // a saved game on its last life, 300 points
        Phone.continueGame();
        Phone.awaitQuestion(1);
        // A wrong answer on the last life ends the game with 300 points, enough for the table.
        Phone.answer(false);
        Phone.awaitMessage("Wrong! It's game over for you!");
        Phone.awaitMessage("New high score...");
        Phone.proceed("the new high score");
        Phone.awaitMessage("A solid pub quiz player.");      // the rank for 250 to 399 points
        // Mode 114 is the name entry.
        Phone.waitFor("the name entry", 30, () -> Phone.mode() == 114);
        for (int key : new int[] {'2', '2', '6', '6', '6', '2', '2'}) {   // b o b, by multi-tap
            Phone.press(key);
        }
        // '#' confirms the name.
        Phone.press(Phone.POUND);
        Phone.waitFor("the table", 10, () -> Phone.mode() == 113);
        HighScoreScreen table = (HighScoreScreen) Phone.canvas().highScores;
        // 300 lies below 400 and above 200, so it takes the last row of table 0.
        assertEquals("bob", ((String[][]) Phone.field(table, "names"))[0][9]);
        assertEquals(300, ((int[][]) Phone.field(table, "scores"))[0][9]);
        assertEquals("the lowest score drops out", 400, ((int[][]) Phone.field(table, "scores"))[0][8]);
        Phone.awaitMenu();                                  // the table goes by itself
    }
}
