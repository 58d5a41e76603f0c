import javax.microedition.lcdui.Graphics;

/** Something a SpriteAnimation frame can draw: an image, a shape, a text. */
public interface Drawable {

    /** Draws at (x, y), the frame's origin; false ends the sprite. */
    boolean draw(Graphics g, int x, int y);

    /** The frame's box {x, y, width, height} around its origin. */
    int[] getCoords();
}
