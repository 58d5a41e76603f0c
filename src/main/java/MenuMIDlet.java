/*
 * Sets fixed GameCanvas settings, creates the game canvas by class name on the first startApp, and
 * on later startApp calls pauses or resumes it depending on the time since GameCanvas.lastTime.
 * pauseApp marks the canvas paused and destroyApp stops it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MenuMIDlet extends MIDlet {

    private GameCanvas canvas;

    public void startApp() {
        GameCanvas.resourcePrefix = "/";
        
        GameCanvas.debug = false;
    
        GameCanvas.defaultHeight = 160;
        GameCanvas.defaultWidth = 128;
    
        GameCanvas.softLeftKey = -6;
        GameCanvas.softRightKey = -7;
        GameCanvas.menuKey = -8;
        
        // The first call creates and starts the canvas; each later call returns from the paused
        // state.
        if (canvas == null) {
            GameCanvas.setMIDlet(this);

            try {
                // The game class is loaded by name at run time; a failure is only printed.
                canvas = (GameCanvas)Class.forName("TriviaGame2").newInstance();
            } 
            catch (Exception ex) {
                ex.printStackTrace();
            }
            Display.getDisplay(this).setCurrent(canvas);

            canvas.start();

            return;
        }

        canvas.title += "startApp() ";

        long now = System.currentTimeMillis();
        long prev = GameCanvas.lastTime;

        /**
         * If the canvas is not paused and more than 5 seconds have passed
         * since the last recorded time, pause it instead of resuming.
         */

        if (!canvas.paused && (now - prev > 5000)) {
            // Example: lastTime 10000 ms and now 16000 ms gives 6000 > 5000, so pause() is called
            // and lastTime becomes 16000; a start while already paused, or within 5000 ms, resumes
            // instead.
            GameCanvas.lastTime = now;
            canvas.pause();
        } else {
            /**
             * Otherwise clear the keys and resume.
             */

            canvas.clearKeys();
            // Keys are cleared so presses made while paused do not reach the game.
            canvas.paused = false;
            canvas.resume();

        }
    }


    public void pauseApp() {
        canvas.title += "pauseApp() ";

        // Does nothing if the canvas is already paused, so pause() runs once per pause.
        if ((canvas != null) && !canvas.paused) {
            canvas.clearKeys();
            canvas.paused = true;
            canvas.pause();
        }
    }


    public void destroyApp(boolean unconditional) {
        canvas.stop();
    }
}
