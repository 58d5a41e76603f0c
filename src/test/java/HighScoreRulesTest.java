/*
 * Checks the table of a fresh store, then inserts by reflection, saves, and reloads into a second
 * HighScoreScreen to compare, along with the player name.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules of the high-score table: which scores qualify, where they go, and that the table is kept. */
public class HighScoreRulesTest {

    @Test
    public void qualifyInsertSaveAndLoad() throws Exception {
        Phone.start();
        Phone.awaitMenu();
        HighScoreScreen table = (HighScoreScreen) Phone.canvas().highScores;
        int[] scores = ((int[][]) Phone.field(table, "scores"))[0];
        assertArrayEquals("a new table", new int[] {2000, 1800, 1600, 1400, 1200, 1000, 800, 600, 400, 200}, scores);
        // 201 beats the lowest entry, 200; 199 does not, even with duplicates allowed.
        assertTrue(table.qualifiesForScore(0, 201, false));
        assertFalse("below the table", table.qualifiesForScore(0, 199, true));
        assertFalse("a score the table has, where duplicates are not wanted", table.qualifiesForScore(0, 1000, false));
        assertTrue("the same score, where they are", table.qualifiesForScore(0, 1000, true));

        // insertScore answers the new row: 1500 goes after 2000, 1800 and 1600 to row 3; a tie
        // goes above the entry it matches; 100 is below the table, so -1.
        assertEquals(3, Phone.call(table, "insertScore", 0, 1500, "ann"));
        assertEquals("an equal score goes above the one there", 2, Phone.call(table, "insertScore", 0, 1600, "bob"));
        assertEquals(-1, Phone.call(table, "insertScore", 0, 100, "cid"));
        String[] names = ((String[][]) Phone.field(table, "names"))[0];
        // Each insert pushes the last row out, so 400 and 200 are gone.
        assertArrayEquals(new int[] {2000, 1800, 1600, 1600, 1500, 1400, 1200, 1000, 800, 600}, scores);
        assertEquals("bob", names[2]);
        assertEquals("ann", names[4]);

        HighScoreScreen.setPlayerName("ann the great");
        Phone.call(table, "saveScores");
        // Built anew, this screen must hold the saved scores and names.
        HighScoreScreen loaded = new HighScoreScreen(Phone.canvas(), 1, 10);
        assertArrayEquals(scores, ((int[][]) Phone.field(loaded, "scores"))[0]);
        assertArrayEquals(names, ((String[][]) Phone.field(loaded, "names"))[0]);
        assertEquals("a name has nine letters at most", "ann the g", HighScoreScreen.getPlayerName());
    }
}
