/** The manager of a Sprite: told of its timer events, updates, release and its bindings' events. */
public interface Listener2 {

    /** The sprite's interval timer ran out; event is the code given to setInterval. */
    void onTimer(Sprite sprite, int event);

    /** Once per frame while the sprite is alive. */
    boolean onUpdate(Sprite sprite);

    /** The sprite was released (it ended or was deactivated). */
    void onRelease(Sprite sprite);

    /** A ControlBinding of the sprite (kind 15 horizontal, 16 vertical) fired an event; false stops it. */
    boolean canHandleKey(Sprite sprite, int kind, int event);
}
