/*
 * Runs engine classes outside any game: BounceMover over a bare Sprite whose manager, a Recorder,
 * logs each binding event and can refuse it, then GameCanvas's fixed-point helpers and its key
 * mapping on the live instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the engine: BounceMover's bounds and events, GameCanvas's fixed point and key mapping. */
public class EngineTest {

    /**
     * keysMapToGameActions needs the started MIDlet's GameCanvas.instance.
     */
    @BeforeClass
    public static void startTheCanvas() {
        Phone.start();
    }

    /** A sprite's manager that records the events of its bindings and answers them with 'handled'. */
    static final class Recorder implements Listener2 {
        /**
         * Each event is kept as "kind:event", so a whole sequence is checked by one string
         * compare.
         */
        final List<String> events = new ArrayList<String>();
        /**
         * What canHandleKey answers; false makes the mover keep the sprite where it was.
         */
        boolean handled = true;

        public void onTimer(Sprite sprite, int event) {
        }

        public boolean onUpdate(Sprite sprite) {
            return true;
        }

        public void onRelease(Sprite sprite) {
        }

        public boolean canHandleKey(Sprite sprite, int kind, int event) {
            events.add(kind + ":" + event);
            return handled;
        }
    }

    /**
     * Going by the assertions below, property 1 is the lower bound 0, property 0 the upper bound
     * 5, property 3 the step 2 and property 4 the mode at a bound; property 10220222 takes the
     * bounces argument.
     */
    private static BounceMover mover(Sprite sprite, Recorder recorder, int mode, int bounces) {
        sprite.manager = recorder;
        BounceMover mover = new BounceMover(sprite, 15);
        mover.setProperty(1, 0);
        mover.setProperty(0, 5);
        mover.setProperty(4, mode);
        mover.setProperty(10220222, bounces);
        mover.setProperty(3, 2);
        return mover;
    }

    @Test
    public void aMoverBouncesBetweenItsBounds() {
        Sprite sprite = new Sprite(0, 0);
        Recorder recorder = new Recorder();
        BounceMover mover = mover(sprite, recorder, 10, 127);
        // 0 goes to 2, then 4; the next step would reach 6, so it stops at 5, flips to -2 and logs
        // 15:0; then come 3, 1, and -1 held at 0, with step 2 and 15:1 logged.
        mover.apply();
        mover.apply();
        assertEquals(4, sprite.position[0]);
        mover.apply();
        assertEquals("stopped at the upper bound", 5, sprite.position[0]);
        assertEquals("and turned", -2, mover.getProperty(3));
        mover.apply();
        mover.apply();
        mover.apply();
        assertEquals("turned again at the lower bound", 0, sprite.position[0]);
        assertEquals(2, mover.getProperty(3));
        assertEquals("[15:0, 15:1]", recorder.events.toString());
    }

    @Test
    public void aMoverStopsOrWrapsAtItsBound() {
        Sprite stopping = new Sprite(0, 0);
        Recorder recorder = new Recorder();
        BounceMover stop = mover(stopping, recorder, 9, 0);
        // Five steps: 2, 4, then 5 at the bound, where mode 9 sets the step to 0, so the last two
        // do nothing and only one event is logged.
        for (int i = 0; i < 5; i++) {
            stop.apply();
        }
        assertEquals(5, stopping.position[0]);
        assertEquals("mode 9 stops the mover", 0, stop.getProperty(3));
        assertEquals("[15:9]", recorder.events.toString());

        Sprite wrapping = new Sprite(0, 0);
        BounceMover wrap = mover(wrapping, new Recorder(), 7, 0);
        // Mode 7: 2, 4, then 6 wraps by its overshoot of 1 past 5 to 0 + 1 = 1, keeping the step.
        wrap.apply();
        wrap.apply();
        wrap.apply();
        assertEquals("mode 7 wraps round to the lower bound", 1, wrapping.position[0]);
        assertEquals(2, wrap.getProperty(3));

        Sprite held = new Sprite(0, 0);
        Recorder refusing = new Recorder();
        refusing.handled = false;
        BounceMover hold = mover(held, refusing, 9, 0);
        // The third step, refused by the listener, leaves the sprite at 4 and the step unchanged.
        hold.apply();
        hold.apply();
        hold.apply();
        assertEquals("a listener that refuses the event keeps the sprite where it was", 4, held.position[0]);
        assertEquals(2, hold.getProperty(3));
    }

    @Test
    public void fixedPoint() {
        // One unit is 4096, twelve fraction bits; -2.5 less 1/4096 rounds to -3, and 3 / 2 gives
        // exactly 1.5.
        assertEquals(3 * 4096, GameCanvas.toFixed(3));
        assertEquals(3, GameCanvas.fromFixed(GameCanvas.toFixed(3)));
        assertEquals(-3, GameCanvas.fromFixed(GameCanvas.toFixed(-3)));
        assertEquals("rounds to the nearest", -3, GameCanvas.fromFixed(-GameCanvas.toFixed(2) - GameCanvas.FIXED_HALF - 1));
        assertEquals("3 / 2", GameCanvas.FIXED_ONE + GameCanvas.FIXED_HALF,
            GameCanvas.fixedDivide(GameCanvas.toFixed(3), GameCanvas.toFixed(2)));
    }

    @Test
    public void keysMapToGameActions() {
        GameCanvas canvas = GameCanvas.instance;
        assertEquals(Canvas.UP, canvas.getGameAction('2'));
        assertEquals(Canvas.LEFT, canvas.getGameAction('4'));
        assertEquals(Canvas.FIRE, canvas.getGameAction('5'));
        assertEquals(Canvas.RIGHT, canvas.getGameAction('6'));
        assertEquals(Canvas.DOWN, canvas.getGameAction('8'));
        assertEquals("left soft key", 15, canvas.getGameAction(-6));
        assertEquals("right soft key", 17, canvas.getGameAction(-7));
        // A key with no game action maps to itself.
        assertEquals('#', canvas.getGameAction('#'));
        canvas.keyPressed('2');
        // Waits a few frames, as Phone.press does, before reading the key state.
        Phone.sleep(150);
        assertTrue("a key held down is down, with its game action", canvas.isKeyDown('2') && canvas.isKeyDown(Canvas.UP));
        canvas.keyReleased('2');
        Phone.sleep(150);
        assertFalse(canvas.isKeyDown('2') || canvas.isKeyDown(Canvas.UP));
    }
}
