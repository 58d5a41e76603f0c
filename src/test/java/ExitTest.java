/*
 * Opens exit by menu command 5: '*' returns to the menu with the MIDlet still current; the second
 * time '#' ends it, checked by the game loop thread ending.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job: exit asks "are you sure"; '*' keeps the game, '#' ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitAsksFirst() throws Exception {
        Phone.start();
        Phone.choose(5);
        Phone.waitFor("the confirmation", 10, () -> Phone.mode() == 112);
        Phone.press(Phone.STAR);
        Phone.awaitMenu();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof MenuMIDlet);
        Phone.choose(5);
        Phone.waitFor("the confirmation", 10, () -> Phone.mode() == 112);
        // Taken before '#', so the thread can be joined once it ends.
        Thread loop = Phone.gameLoop();
        GameCanvas.instance.keyPressed(Phone.POUND);
        loop.join(5000);
        assertFalse("the game loop ended", loop.isAlive());
        assertFalse("the MIDlet ended", MIDletBridge.getCurrentMIDlet() instanceof MenuMIDlet);
        // The mode is still the confirmation's 112 after the end.
        assertEquals(112, Phone.mode());
    }
}
