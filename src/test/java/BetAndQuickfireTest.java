import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job: the quickfire round adds a bonus per right answer until one is wrong, and a continued game keeps the
 * bonus so far; the bet round pays double.
 */
public class BetAndQuickfireTest {

    @Test
    public void quickfireThenBet() throws Exception {
        Phone.start();
        Phone.saveGame(3, 100, 1, 250, 1000, 500);          // a saved game at the quickfire round
        Phone.continueGame();
        Phone.awaitMessage("Quickfire round.");
        Phone.proceed("the quickfire round");
        Phone.awaitQuestion(2);
        Phone.answer(true);
        // Each right quickfire answer adds 10 to the bonus.
        Phone.awaitMessage("Correct! Total bonus 10 points.");
        Phone.awaitQuestion(2);
        Phone.press(Phone.STAR);                            // a 50/50 saves the game with its bonus so far
        Phone.waitFor("the 50/50", 20, () -> Phone.get("fiftyFifties") == 2 && Phone.get("state") == 7);
        Phone.quitGame();
        // The continued game starts the quickfire round again with the saved bonus of 10, so the
        // next right answer makes 20.
        Phone.continueGame();
        Phone.awaitMessage("Quickfire round.");
        Phone.proceed("the quickfire round");
        Phone.awaitQuestion(2);
        Phone.answer(true);
        Phone.awaitMessage("Correct! Total bonus 20 points.");
        Phone.awaitQuestion(2);
        Phone.answer(false);
        Phone.awaitMessage("Wrong! Quickfire round over.");
        Phone.waitFor("the bonus added and the next round", 40, () -> Phone.message().startsWith("Round"));
        // 100 saved points plus the 20-point bonus.
        assertEquals(120, Phone.get("totalScore"));
        assertEquals("a wrong quickfire answer costs no life", 3, Phone.get("lives"));

        Phone.quitGame();                                   // leave this game for one saved at the bet round
        // Round index 3 is the bet round, with 110 points.
        Phone.saveGame(3, 110, 3, 250, 1000, 500);
        Phone.continueGame();
        Phone.awaitMessage("Set the amount you want to bet.");
        Phone.waitFor("the bet", 20, () -> Phone.get("state") == 9);
        // Two presses of up must come to a bet of 10.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(10, Phone.get("betAmount"));
        Phone.press(Phone.FIRE);
        Phone.awaitMessage("You've bet 10 points.");
        Phone.awaitQuestion(3);
        Phone.answer(true);
        Phone.awaitMessage("Correct! You won 20 points.");
        // 110 plus the 20 won: a right answer pays twice the bet of 10.
        Phone.waitFor("the winnings added", 30, () -> Phone.get("totalScore") == 130);
    }
}
