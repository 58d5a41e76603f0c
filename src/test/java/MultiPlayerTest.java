/*
 * Writes a two-player saved game and continues it; each player in turn is handed the phone,
 * answers wrongly on their last life and is shown a final score, then Bob, with more points, is
 * named winner, and declining another game returns to the main menu.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Job: several players pass the handset by name, each loses on their own, and the final scores are shown. */
public class MultiPlayerTest {

    @Test
    public void playersTakeTurnsUntilTheFinalScores() throws Exception {
        Phone.start();
        saveTwoPlayers();                                   // Ann (20 points) and Bob (50), each on the last life
        Phone.continueGame();
        passHandsetAndLose("Ann", 20);
        passHandsetAndLose("Bob", 50);
        Phone.awaitMessage("Bob wins! The final scores on the doors are...");
        Phone.proceed("the final scores");
        // Round type 9 asks the another-game question; key '2' picks its second answer.
        Phone.awaitQuestion(9);
        assertEquals("How about another game?", Phone.field(Phone.game(), "questionText"));
        Phone.press('2');                                   // "No Thanks!"
        Phone.awaitMessage("No problem - see you again soon...");
        Phone.awaitMenu();
    }

    private static void passHandsetAndLose(String name, int score) throws Exception {
        Phone.awaitMessage("Pass the handset to " + name + "...");
        Phone.proceed("the handset to pass");
        Phone.awaitQuestion(1);
        // The stats of the player whose turn it is, by index currentPlayer.
        PlayerStats player = ((PlayerStats[]) Phone.field(Phone.game(), "players"))[Phone.get("currentPlayer")];
        assertEquals(name, player.playerName);
        assertEquals(score, Phone.get("totalScore"));
        // Each player holds 3 50/50s of their own, as saved.
        assertEquals(3, Phone.get("fiftyFifties"));
        Phone.answer(false);
        Phone.awaitMessage("Wrong! It's game over for " + name + "!");
        Phone.awaitMessage("Final score...");
        Phone.proceed("the final score");
    }

    /** A saved two-player game, in the order TriviaGame.saveGameState and writePlayers write it. */
    private static void saveTwoPlayers() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // True, where Phone.saveGame writes false for its single-player record; then the count of
        // players, 2.
        out.writeBoolean(true);
        out.writeInt(2);
        out.writeInt(0);
        String[] names = {"Ann", "Bob"};
        int[] scores = {20, 50};
        for (int p = 0; p < 2; p++) {
            out.writeBoolean(true);
            // The sixteen ints in Phone.saveGame's layout: lives 0, the player's score, round 0,
            // thresholds 250, 1000 and 500.
            for (int v : new int[] {3, 3, 0, scores[p], 0, 0, 250, 1000, 500, 0, 0, 90, 90, 0, 0, 0}) {
                out.writeInt(v);
            }
            out.writeBoolean(false);
            out.writeUTF(names[p]);
        }
        GameMenuScreen.writeRecord("Trivia", bytes.toByteArray());
    }
}
