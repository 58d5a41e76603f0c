import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job: the MIDlet starts, shows its two splash screens and then the main menu. */
public class StartTest {

    @Test
    public void splashScreensTimeOutIntoTheMainMenu() throws Exception {
        Phone.start();
        assertEquals("first splash", 101, Phone.mode());
        Phone.waitFor("the second splash", 10, () -> Phone.mode() == 102);
        Phone.awaitMenu();
        assertEquals(Arrays.asList("new game", "instructions", "volume: 10", "highscores", "about game", "exit game"),
            Phone.field(Phone.menu(), "titles"));
        int frames = (Integer) Phone.field(GameCanvas.instance, "frames");
        Phone.sleep(500);
        int later = (Integer) Phone.field(GameCanvas.instance, "frames");
        assertTrue("the game loop runs a frame every 45 ms: " + frames + " then " + later, later - frames >= 8);
    }
}
