import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.microemu.app.Headless;

/**
 * Test helper: the MIDlet running headless in MicroEmulator, in this JVM (one start per JVM), played
 * by its keys as a phone plays it; results are read from the game's own fields.
 */
final class Phone {
    /**
     * Keypad key codes are the characters' codes: '2' 50, '8' 56, '4' 52, '6' 54, '5' 53, '*' 42,
     * '#' 35, '0' 48. The canvas maps the digits to game actions.
     */
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, STAR = 42, POUND = 35, PAUSE = 48;

    /** Starts the MIDlet, its record stores in memory unless the MicroEmulator options say otherwise. */
    static void start(String... options) {
        // With the system class loader, the classes the tests reach, such as GameCanvas, are the
        // ones the MIDlet runs.
        java.util.List<String> args = new java.util.ArrayList<>(Arrays.asList("--usesystemclassloader"));
        // A caller's own --rms wins. Otherwise the record stores live in memory and go with the
        // JVM.
        if (!Arrays.asList(options).contains("--rms")) {
            args.addAll(Arrays.asList("--rms", "memory"));
        }
        args.addAll(Arrays.asList(options));
        args.add("MenuMIDlet");
        Headless.main(args.toArray(new String[0]));
    }

    static GameMenuScreen canvas() {
        return (GameMenuScreen) GameCanvas.instance;
    }

    static int mode() {
        return canvas().mode;
    }

    /** A key pressed and released, a few frames apart. */
    static void press(int key) {
        GameCanvas.instance.keyPressed(key);
        // 150 ms each way lets the game loop see the key down and the key up on separate frames.
        sleep(150);
        GameCanvas.instance.keyReleased(key);
        sleep(150);
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Polls until the condition holds; fails when the time is up or the game loop has died. */
    static void waitFor(String what, int seconds, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            // Fails at once when the loop thread has ended, rather than waiting out the time.
            assertTrue("the game loop died waiting for " + what, gameLoop().isAlive());
            if (System.currentTimeMillis() > end) {
                // The failure names the mode and, when there is a game, its state, round type and
                // message.
                fail("timed out waiting for " + what + "; mode " + mode() + describe());
            }
            sleep(50);
        }
    }

    static Thread gameLoop() throws Exception {
        return (Thread) field(GameCanvas.instance, "thread");
    }

    /** A field of the object's class or of a superclass, private or not (of the class, for a Class). */
    static Object field(Object o, String name) throws Exception {
        Field f = find(o, name);
        // A static field is read with a null target.
        return f.get(o instanceof Class ? null : o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        find(o, name).set(o instanceof Class ? null : o, value);
    }

    private static Field find(Object o, String name) throws NoSuchFieldException {
        // Walks up the superclasses, so a field declared in GameCanvas is found from a
        // GameMenuScreen.
        for (Class c = o instanceof Class ? (Class) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A method of the object's class (of the class, for a Class), private or not, by name. */
    static Object call(Object o, String name, Object... args) throws Exception {
        // Only the class's own methods are searched, matched by name and argument count, not by
        // types. invoke unboxes an Integer for an int parameter.
        for (Method m : (o instanceof Class ? (Class) o : o.getClass()).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(o instanceof Class ? null : o, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    // ---- the main menu

    static ScrollMenu menu() throws Exception {
        return (ScrollMenu) field(canvas(), "optionsMenu");
    }

    /** The main menu is up and still. */
    static void awaitMenu() throws Exception {
        // Mode 111 is the main menu; the menu's own mode 0 means it has stopped moving.
        waitFor("the main menu", 30, () -> mode() == 111 && menu() != null && (Integer) field(menu(), "mode") == 0);
    }

    /** Moves down the menu to the item with this command. */
    static void select(int command) throws Exception {
        awaitMenu();
        // At most ten steps, and only downwards, so the command must lie below the selection.
        for (int i = 0; menu().getSelectedCommand() != command; i++) {
            assertTrue("menu item " + command + " not found", i < 10);
            press(DOWN);
            // Each step waits for the scroll to finish before the selection is read again.
            awaitMenu();
        }
    }

    /** Moves down the menu to the item with this command and chooses it. */
    static void choose(int command) throws Exception {
        select(command);
        press(FIRE);
    }

    /** One of the menu's items shows this text. */
    static boolean menuHas(String text) throws Exception {
        for (Object label : (java.util.Vector) field(menu(), "renderers")) {
            if (text.equals(field(label, "text"))) {
                return true;
            }
        }
        return false;
    }

    // ---- the game

    static TriviaGame game() throws Exception {
        Object screen = canvas().currentScreen;
        if (!(screen instanceof TriviaGame)) {
            // While paused, the game is kept as suspendedScreen and is still found there.
            screen = field(canvas(), "suspendedScreen");
        }
        return (TriviaGame) screen;
    }

    static int get(String name) throws Exception {
        return (Integer) field(game(), name);
    }

    static String message() throws Exception {
        String[] lines = (String[]) field(game(), "messageLines");
        // Lines joined by spaces, so a message wrapped over several lines still matches by its
        // start.
        return lines == null ? "" : String.join(" ", lines);
    }

    static String describe() {
        try {
            // Only for a failure message: any reflection error gives nothing.
            return game() == null ? "" : "; game state " + get("state") + ", round type " + get("roundType")
                + ", message '" + message() + "'";
        } catch (Exception e) {
            return "";
        }
    }

    /** The game waits for an answer to a question of this round type (1 normal, 2 quickfire, 3 bet, 7, 9). */
    static void awaitQuestion(int roundType) throws Exception {
        waitFor("a question of round type " + roundType, 40,
            () -> game() != null && get("state") == 7 && get("roundType") == roundType);
    }

    static void answer(boolean right) throws Exception {
        int correct = get("correctIndex");
        // Keys '1' to '4' answer. A wrong answer is the one after the right one, wrapping round:
        // with correctIndex 3, right presses '4' and wrong presses '1'.
        press('1' + (right ? correct : (correct + 1) % 4));
    }

    /** The game shows this message and waits for a key. */
    static void awaitMessage(String text) throws Exception {
        waitFor("the message '" + text + "'", 40, () -> game() != null && message().startsWith(text));
    }

    /** The game shows a message and waits for a key (state 4): the key is pressed. */
    static void proceed(String what) throws Exception {
        // State 4 is a message waiting for a key.
        waitFor(what + " to wait for a key", 20, () -> get("state") == 4);
        press(FIRE);
    }

    /** Leaves the game as a player does: pause, exit game, '#' to the "are you sure"; back to the main menu. */
    static void quitGame() throws Exception {
        press(PAUSE);
        choose(5);
        waitFor("the quit dialog", 20, () -> get("state") == 23010805);
        press(POUND);
        awaitMenu();
    }

    /** A new game from the main menu for this many players; the first question asks how hard to play. */
    static void newGame(int players) throws Exception {
        // Command 0 is new game; state 29 asks for the player count.
        choose(0);
        waitFor("the player count", 20, () -> game() != null && get("state") == 29);
        for (int i = 1; i < players; i++) {
            // Each up adds one player to the count, which starts at one.
            press(UP);
        }
        press(FIRE);
        awaitQuestion(7);
    }

    /**
     * A saved single-player game with three 50/50s and passes, in the order TriviaGame.saveGameState
     * writes it; roundIndex picks the round of the pattern normal, quickfire, normal, bet.
     */
    static void saveGame(int lives, int score, int roundIndex, int fiftyFiftyThreshold, int lifeThreshold,
            int passThreshold) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // False for a single player; one block of sixteen ints follows.
        out.writeBoolean(false);
        // The ints start with the 50/50s and passes (3 each), the lives, the score, then 0 and the
        // round index, followed by the three thresholds.
        for (int v : new int[] {3, 3, lives, score, 0, roundIndex, fiftyFiftyThreshold, lifeThreshold, passThreshold,
                0, 0, 90, 90, 0, 0, 0}) {
            out.writeInt(v);
        }
        // The record that continue game reads.
        GameMenuScreen.writeRecord("Trivia", bytes.toByteArray());
    }

    /** Continues the saved game from the main menu. */
    static void continueGame() throws Exception {
        awaitMenu();
        assertTrue("the menu offers to continue", menuHas("continue game"));
        // Command 1 is continue game.
        choose(1);
    }
}
