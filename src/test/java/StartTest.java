/*
 * Starts the MIDlet and follows it from splash mode 101 through mode 102 to the main menu,
 * checking the menu's titles. It then samples the game loop's frame counter over half a second.
 * Finally it changes item 0 by its command and checks the new text and icon, and that startScroll
 * places the menu on the side asked for.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** Job: the MIDlet starts, shows its two splash screens and then the main menu, which finds its items by their command. */
public class StartTest {

    @Test
    public void splashScreensTimeOutIntoTheMainMenu() throws Exception {
        Phone.start();
        assertEquals("first splash", 101, Phone.mode());
        Phone.waitFor("the second splash", 10, () -> Phone.mode() == 102);
        Phone.awaitMenu();
        assertEquals(Arrays.asList("new game", "instructions", "volume: 10", "highscores", "about game", "exit game"),
            Phone.field(Phone.menu(), "titles"));
        // At one frame every 45 ms, 500 ms gives about 11 frames. The check asks for only 8 to
        // leave room for scheduling delays.
        int frames = (Integer) Phone.field(GameCanvas.instance, "frames");
        Phone.sleep(500);
        int later = (Integer) Phone.field(GameCanvas.instance, "frames");
        assertTrue("the game loop runs a frame every 45 ms: " + frames + " then " + later, later - frames >= 8);

        ScrollMenu menu = Phone.menu();
        RectangleShape icon = new RectangleShape();
        // Here 0 is the item's command, not its position.
        menu.setItemText(0, icon, "start");
        assertEquals("an item is found by its command", "start",
            Phone.field(((Vector) Phone.field(menu, "renderers")).elementAt(0), "text"));
        assertSame("and takes its new icon", icon, ((Sprite) ((Vector) Phone.field(menu, "titleItems")).elementAt(0)).host.getFrames()[0]);
        // getBounds()[1] is the menu's top y, and it must lie in the upper half of the screen.
        menu.startScroll(0, 20);
        assertTrue("the menu comes in from the side asked for", menu.getBounds()[1] < GameCanvas.height / 2);
    }
}
