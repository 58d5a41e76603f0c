/*
 * Checks the question data format and the game's queues of questions. file(level) reads a whole
 * questions_<level>.dat, an int count followed by that many records, each decoded by
 * TriviaQuestion.read. The first test reads records, skips one, and round-trips a record written
 * with writeString. The second drives a running game through the Phone helper: it rewinds queue 0
 * near the end of its file and checks the wrap-around, then answers three questions and checks
 * that the shuffled answers still hold the right one at correctIndex.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/** Rules of the questions: reading and skipping them, the queue's wrap-around, shuffled answers. */
public class QuestionTest {

    /**
     * Loads every record of one level's file so the tests can compare what the game queues or
     * shows against it.
     */
    static List<TriviaQuestion> file(int level) throws Exception {
        DataInputStream in = new DataInputStream(ResourceLoader.getResourceAsStream("/questions_" + level + ".dat"));
        List<TriviaQuestion> questions = new ArrayList<TriviaQuestion>();
        // The loop trusts the header count: it reads exactly that many records.
        for (int n = in.readInt(); n > 0; n--) {
            questions.add(TriviaQuestion.read(in));
        }
        return questions;
    }

    @Test
    public void questionsAreReadAndSkipped() throws Exception {
        DataInputStream in = new DataInputStream(ResourceLoader.getResourceAsStream("/questions_1.dat"));
        assertEquals(30, in.readInt());
        TriviaQuestion first = TriviaQuestion.read(in);
        assertEquals("What is the chemical symbol for gold?", first.question);
        assertEquals("Au", first.answer);
        assertEquals(Arrays.asList("Ag", "Gd", "Go"), Arrays.asList(first.incorrect));
        assertEquals(1, first.difficulty);
        // A record is five strings (question, answer, three wrong answers) and one difficulty
        // byte, so this skips the whole second record and leaves the stream at the third.
        for (int i = 0; i < 5; i++) {
            TriviaQuestion.skipString(in);
        }
        in.readByte();
        assertEquals("Skipping moves on by one question", "In which year did the Titanic sink?",
            TriviaQuestion.read(in).question);

        // Builds one record in memory: a question of 300 'x' characters, then "a" as the answer,
        // "b", "c" and "d" as the wrong answers, and difficulty 2.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String text : new String[] {new String(new char[300]).replace('\0', 'x'), "a", "b", "c", "d"}) {
            TriviaQuestion.writeString(out, text);
        }
        out.writeByte(2);
        TriviaQuestion written = TriviaQuestion.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // 255 is the most one length byte can count. Because "b", "c" and "d" still read back as
        // the wrong answers, writeString must write just the 255 kept characters after that byte.
        assertEquals("a text too long for its length byte is cut", 255, written.question.length());
        assertEquals("and the fields after it stay", Arrays.asList("b", "c", "d"), Arrays.asList(written.incorrect));
        assertEquals(2, written.difficulty);
    }

    @Test
    public void theQueueWrapsAroundTheFileAndAnswersKeepTheRightOne() throws Exception {
        Phone.start();
        Phone.choose(0);
        // The game under test is reached only through reflection, so the test waits until it
        // exists and shows state 29 before touching its fields.
        Phone.waitFor("the player count", 20, () -> Phone.game() != null && Phone.get("state") == 29);
        TriviaGame game = Phone.game();
        // The level-0 file is the reference for queue 0.
        List<TriviaQuestion> easy = file(0);
        ((int[]) Phone.field(game, "questionIndex"))[0] = 28;
        // With questionIndex[0] set to 28 above and the queue emptied here, the queue's size
        // afterwards is exactly what this load added.
        Vector queue = ((Vector[]) Phone.field(game, "questionQueues"))[0];
        queue.removeAllElements();
        // Starting at 28 in a 30-question file, places 0 and 1 hold questions 28 and 29, then the
        // index wraps to 0. The last place, 69, holds question (28 + 69) % 30 = 7.
        Phone.call(game, "loadQuestionFile", (short) 70, 0);     // past the end of the file twice
        assertEquals(70, queue.size());
        for (int i = 0; i < 70; i++) {
            // Each queue entry is a byte[] holding one record in the file's own format.
            TriviaQuestion queued = TriviaQuestion.read(new DataInputStream(new ByteArrayInputStream((byte[]) queue.elementAt(i))));
            assertEquals("queue place " + i, easy.get((28 + i) % 30).question, queued.question);
        }

        // The difficulty picked in play decides which file is used, so every level is indexed by
        // question text.
        Map<String, TriviaQuestion> all = new HashMap<String, TriviaQuestion>();
        for (int level = 0; level < 3; level++) {
            for (TriviaQuestion q : file(level)) {
                all.put(q.question, q);
            }
        }
        Phone.press(Phone.FIRE);
        Phone.awaitQuestion(7);
        Phone.press('1');
        // Each round waits until state 7 is left, so the next round reads a fresh question.
        for (int i = 0; i < 3; i++) {
            Phone.awaitQuestion(1);
            TriviaQuestion asked = all.get(Phone.field(game, "questionText"));
            String[] answers = (String[]) Phone.field(game, "answers");
            assertEquals(asked.answer, answers[Phone.get("correctIndex")]);
            List<String> given = new ArrayList<String>(Arrays.asList(asked.incorrect));
            given.add(asked.answer);
            assertTrue("all four answers are offered", given.containsAll(Arrays.asList(answers)));
            Phone.answer(true);
            Phone.waitFor("the answer taken", 10, () -> Phone.get("state") != 7);
        }
    }
}
