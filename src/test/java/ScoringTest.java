/*
 * Uses saved games to check scoring. The first game starts 5 points under all three reward
 * thresholds, so one right answer must add its points and raise every threshold. The second game
 * starts at the bet round with 30 points: the bet is capped at the score, and a wrong answer loses
 * the whole bet but no life.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rules of the score: points by difficulty, the rewards past each threshold, the bet's limits and its loss. */
public class ScoringTest {

    @Test
    public void pointsRewardsAndBets() throws Exception {
        Phone.start();
        Phone.saveGame(3, 995, 0, 1000, 1000, 1000);        // 5 points short of all three thresholds
        Phone.continueGame();
        Phone.awaitQuestion(1);
        // Difficulty 0, 1 or 2 picks 10, 20 or 30 points. Even the smallest gives 995 + 10 = 1005,
        // which is past every threshold of 1000.
        int points = new int[] {10, 20, 30}[Phone.get("difficulty")];
        Phone.answer(true);
        // Either state ends the wait: 7 when the next question comes and 21 otherwise, and
        // awaitQuestion then waits for the question.
        Phone.waitFor("the points and the rewards", 40, () -> Phone.get("state") == 7 || Phone.get("state") == 21);
        Phone.awaitQuestion(1);
        assertEquals(995 + points, Phone.get("totalScore"));
        assertEquals("one more 50/50", 4, Phone.get("fiftyFifties"));
        assertEquals("one more pass", 4, Phone.get("passes"));
        assertEquals("one more life", 4, Phone.get("lives"));
        assertEquals("the next 50/50 at 250 more", 1250, Phone.get("fiftyFiftyThreshold"));
        assertEquals("the next pass at 500 more", 1500, Phone.get("passThreshold"));
        assertEquals("the next life at 1000 more", 2000, Phone.get("lifeThreshold"));

        Phone.quitGame();                                   // leave for a game saved at the bet round
        // Every threshold lies above 30, so no reward can come into this part.
        Phone.saveGame(3, 30, 3, 250, 1000, 500);
        Phone.continueGame();
        Phone.waitFor("the bet", 40, () -> Phone.game() != null && Phone.get("state") == 9);
        // Eight presses are more than enough to reach the cap.
        for (int i = 0; i < 8; i++) {
            Phone.press(Phone.UP);
        }
        assertEquals("no more than the score", 30, Phone.get("betAmount"));
        Phone.press(Phone.FIRE);
        Phone.awaitQuestion(3);
        Phone.answer(false);
        Phone.awaitMessage("Wrong! You lost 30 points.");
        // The bet was the whole score, so losing it leaves 30 - 30 = 0.
        Phone.waitFor("the bet taken away", 30, () -> Phone.get("totalScore") == 0);
        assertEquals("a lost bet costs no life", 3, Phone.get("lives"));
    }
}
