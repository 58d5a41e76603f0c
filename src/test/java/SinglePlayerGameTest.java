/*
 * Plays a new single-player game at the easy level. It checks that each answer box is drawn by
 * comparing one screen pixel per box with the bubble colour taken from trivia.png. A right answer
 * must add 10, 20 or 30 points by difficulty, and a wrong one must take one life and add nothing.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job: a new single-player game, a question answered right scores its points, a wrong one costs a life. */
public class SinglePlayerGameTest {

    @Test
    public void rightAnswersScoreAndWrongOnesCostALife() throws Exception {
        Phone.start();
        Phone.newGame(1);
        Phone.press('1');                                   // "How hard do you want to play?": easy
        Phone.awaitQuestion(1);
        assertEquals(1, Phone.get("playerCount"));
        Image screen = (Image) Phone.field(Phone.game(), "screenBuffer");
        int[] bubble = new int[1];
        // The pixel at (1, 1) of the sprite sheet is taken as the bubble's colour.
        Image.createImage("/trivia.png").getRGB(bubble, 0, 1, 1, 1, 1, 1);
        for (Sprite box : (Sprite[]) Phone.field(Phone.game(), "answerSprites")) {
            int[] pixel = new int[1];
            // Samples the pixel 2 px left of the box's right edge and 1 px below its top
            // (getBounds()[1]), inside the bubble.
            screen.getRGB(pixel, 0, 1, box.getRight() - 2, box.getBounds()[1] + 1, 1, 1);
            assertEquals("the answer boxes show", Integer.toHexString(bubble[0]), Integer.toHexString(pixel[0]));
        }
        int points = new int[] {10, 20, 30}[Phone.get("difficulty")];
        Phone.answer(true);
        // The score starts at 0, so this holds once the first question's points are added.
        Phone.waitFor("the points added", 30, () -> Phone.get("totalScore") == points);
        Phone.awaitQuestion(1);
        assertEquals(3, Phone.get("lives"));
        Phone.answer(false);
        Phone.awaitMessage("Wrong! Life lost.");
        assertEquals(2, Phone.get("lives"));
        Phone.awaitQuestion(1);
        assertEquals("a wrong answer scores nothing", points, Phone.get("totalScore"));
    }
}
