/*
 * Opens the instructions by menu command 2 and flips the page board: right to column 1, left to 0,
 * left again round to column 3, the last of four pages; fire then returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Job: the instructions show their pages from properties.txt; left and right flip them, fire goes back. */
public class InstructionsTest {

    @Test
    public void pagesFlipAndTheMenuReturns() throws Exception {
        Phone.start();
        Phone.choose(2);
        Phone.waitFor("the instructions", 10, () -> Phone.mode() == 104 && Phone.field(Phone.canvas(), "scroller") != null);
        Vector pages = (Vector) Phone.field(Phone.canvas(), "pageTexts");
        assertEquals(4, pages.size());
        assertTrue(pages.elementAt(1).toString().startsWith("Lifelines:"));
        Object board = Phone.field(Phone.canvas(), "scroller");
        Phone.press(Phone.RIGHT);
        // The column changes before the page settles; the board's mode 2 is awaited before each
        // next key.
        Phone.waitFor("page 2", 10, () -> (Integer) Phone.field(board, "column") == 1);
        Phone.waitFor("the page to settle", 10, () -> ((Board) board).getMode() == 2);
        Phone.press(Phone.LEFT);
        Phone.waitFor("page 1", 10, () -> (Integer) Phone.field(board, "column") == 0);
        Phone.waitFor("the page to settle", 10, () -> ((Board) board).getMode() == 2);
        Phone.press(Phone.LEFT);
        Phone.waitFor("the last page, around the end", 10, () -> (Integer) Phone.field(board, "column") == 3);
        // Flag 64 on the arrow layer stays set after the wrap.
        assertTrue("the page arrows stay", ((Sprite) Phone.field(board, "arrowLayer")).hasFlag(64));
        Phone.press(Phone.FIRE);
        Phone.awaitMenu();
    }
}
