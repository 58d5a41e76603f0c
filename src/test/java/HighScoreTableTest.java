import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job: the highscores item shows the table (a headline and ten rows); a key goes back to the menu. */
public class HighScoreTableTest {

    @Test
    public void tableShowsAndCloses() throws Exception {
        Phone.start();
        Phone.choose(9);
        Phone.waitFor("the table", 10, () -> Phone.mode() == 113 && Phone.field(Phone.canvas(), "highScoreView") != null);
        LayerGroup table = (LayerGroup) Phone.field(Phone.canvas(), "highScoreView");
        int rows = 0;
        // The group's children follow the nextSibling chain: a headline and ten rows make 11.
        for (Sprite row = (Sprite) Phone.field(table, "firstChild"); row != null; row = row.nextSibling) {
            rows++;
        }
        assertEquals(11, rows);
        HighScoreScreen scores = (HighScoreScreen) Phone.canvas().highScores;
        // The top entry of a new table, as the in-memory record store starts empty.
        assertEquals("acmeplay", ((String[][]) Phone.field(scores, "names"))[0][0]);
        assertEquals(2000, ((int[][]) Phone.field(scores, "scores"))[0][0]);
        Phone.press(Phone.FIRE);
        Phone.awaitMenu();
    }
}
