import java.util.TimerTask;

/** The frame clock: wakes the game loop, which waits on its canvas after each repaint. */
final class FrameTask extends TimerTask {

    private final GameCanvas canvas;

    FrameTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        // notifyAll needs the canvas's monitor, or it throws IllegalMonitorStateException.
        synchronized (canvas) {
            canvas.notifyAll();
        }
    }
}
