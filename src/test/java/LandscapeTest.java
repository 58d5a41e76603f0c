import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job: turned to landscape the game shows a warning and waits; turned back it goes on where it was. */
public class LandscapeTest {

    @Test
    public void landscapeWarningComesAndGoes() throws Exception {
        Phone.start();
        Phone.awaitMenu();
        // 220 by 176 is wider than tall: landscape.
        Phone.canvas().sizeChanged(220, 176);
        Phone.waitFor("the warning", 10, () -> Phone.mode() == 115);
        Phone.press(Phone.FIRE);                            // keys do nothing meanwhile
        assertEquals(115, Phone.mode());
        // Back to portrait; the menu returns where it was.
        Phone.canvas().sizeChanged(176, 220);
        Phone.awaitMenu();
    }
}
