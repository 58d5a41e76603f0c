import javax.microedition.lcdui.Canvas;

/** The phone's services the canvas uses: sound and the full-screen switch. */
public interface Platform {

    /**
     * The canvas the full-screen switch applies to.
     */
    void setCanvas(Canvas canvas);

    /** Makes a player of a clip; answers its id, negative when it could not be made. */
    int loadSound(byte[] clipData, int type);

    /** Plays a clip loopcount times, for ever when 0. */
    void play(int id, int loopcount);

    void stopSound(int id);

    /**
     * Stops every clip, whatever its id.
     */
    void stopAll();

    /** Volume 0..100. */
    void setVolume(int level);
}
