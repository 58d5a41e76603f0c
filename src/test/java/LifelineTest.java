/*
 * Starts a one-player game, uses the 50/50 and then the pass on two questions, and checks the
 * counters, the remaining answers, the score and the lives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: the 50/50 ('*') takes two wrong answers away, the pass ('#') skips a question; each is counted. */
public class LifelineTest {

    @Test
    public void fiftyFiftyAndPass() throws Exception {
        Phone.start();
        Phone.newGame(1);
        Phone.press('1');
        Phone.awaitQuestion(1);
        Phone.press(Phone.STAR);
        // One 50/50 used takes the count to 2; state 7 is the question waiting again.
        Phone.waitFor("the 50/50", 20, () -> Phone.get("fiftyFifties") == 2 && Phone.get("state") == 7);
        boolean[] valid = (boolean[]) Phone.field(Phone.game(), "answerValid");
        int correct = Phone.get("correctIndex");
        int left = 0;
        for (boolean v : valid) {
            left += v ? 1 : 0;
        }
        assertEquals("two answers stay", 2, left);
        assertTrue("the right one among them", valid[correct]);
        // The points for a right answer by difficulty index: 0 gives 10, 1 gives 20, 2 gives 30.
        int score = new int[] {10, 20, 30}[Phone.get("difficulty")];
        Phone.answer(true);
        Phone.waitFor("the points", 30, () -> Phone.get("totalScore") == score);

        Phone.awaitQuestion(1);
        // Kept to tell the following question from this one.
        String question = (String) Phone.field(Phone.game(), "questionText");
        Phone.press(Phone.POUND);
        Phone.awaitMessage("pass");
        // The pass count drops to 2, as the 50/50 count did.
        assertEquals(2, Phone.get("passes"));
        Phone.waitFor("the next question", 30,
            () -> Phone.get("state") == 7 && !question.equals(Phone.field(Phone.game(), "questionText")));
        assertEquals("a pass scores nothing", score, Phone.get("totalScore"));
        assertEquals("and costs no life", 3, Phone.get("lives"));
        assertNotEquals(question, Phone.field(Phone.game(), "questionText"));
    }
}
