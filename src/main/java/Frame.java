import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image, or a region of one, drawn centred on its origin unless setOrigin moves the anchor. */
public final class Frame implements Drawable {

    /** True where Graphics.drawRegion can be used; else the region is clipped out of drawImage. */
    public static boolean supportsDrawRegion = false;

    private Image image;
    private int[] region;
    private int x, y;
    private int[] coords = new int[4];

    public Frame(Image image) {
        this(0, 0, image, new int[] {0, 0, image.getWidth(), image.getHeight()}, null);
    }

    public Frame(int x, int y, Image image, int[] region, Object unused) {
        this.x = x;
        this.y = y;
        this.image = image;
        this.region = region;
        // Centres the frame by default: a 30 by 20 region gets origin (15, 10), so it is drawn
        // from (x - 15, y - 10).
        setOrigin(region[2] / 2, region[3] / 2);
    }

    /** The anchor inside the frame that is drawn at the origin. */
    public final void setOrigin(int originX, int originY) {
        coords[0] = x - originX;
        coords[1] = y - originY;
        coords[2] = region[2];
        coords[3] = region[3];
    }

    public final boolean draw(Graphics g, int x, int y) {
        int left = x + coords[0];
        int top = y + coords[1];
        if (supportsDrawRegion) {
            g.drawRegion(image, region[0], region[1], region[2], region[3], 0, left, top, Graphics.TOP | Graphics.LEFT);
        } else {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            // clipRect intersects with the current clip, so only the region's part of the image
            // shows, and never outside the old clip.
            g.clipRect(left, top, region[2], region[3]);
            // Shifting by the region's offset puts the region's top-left corner at (left, top).
            g.drawImage(image, left - region[0], top - region[1], Graphics.TOP | Graphics.LEFT);
            // The saved clip is restored so later drawing is not confined to this frame.
            g.setClip(clipX, clipY, clipW, clipH);
        }
        return true;
    }

    public final int[] getCoords() {
        return coords;
    }
}
