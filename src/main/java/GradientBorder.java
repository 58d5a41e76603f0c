/*
 * Paints a full-screen backdrop with a framed, bevelled rectangle on top. Each draw lays down a
 * solid fill, a darker frame around the rectangle, horizontal gradient lines and then a two-ring
 * outline. Colours live in static palettes: the static block sets one set, and since the constant
 * string test always passes, every constructor call replaces all four. The gradient steps from
 * start to end colour in fixed point, one step per drawn line. getCoords reports the whole canvas
 * as this drawable's bounds.
 */
import javax.microedition.lcdui.Graphics;

public final class GradientBorder implements Drawable
{
    static int[] startColor;
    static int[] endColor;
    private static int[] fillColor;
    private static int[] frameColor;
    private static final long MAX_CHANNEL;
    /**
     * Running colour of the current gradient line, one fixed-point value per RGB channel, reset to
     * the start colour at the top of each draw.
     */
    private long[] current;
    /**
     * Fixed-point amount added to each channel after every drawn line.
     */
    private long[] step;
    private int[] bounds;
    private int[] rect;
    private int left;
    private int top;
    private int right;
    private int bottom;
    
    public GradientBorder(final int x, final int y, final int width, final int height) {
        this.current = new long[3];
        this.step = new long[3];
        this.bounds = new int[] { 0, 0, GameCanvas.width, GameCanvas.height };
        System.out.println(new StringBuffer().append("Adding Border ").append(x).append(",").append(y).append(",").append(width).append(",").append(height).toString());
        this.rect = new int[] { x, y, width, height };
        this.left = x;
        this.top = y;
        this.right = x + width;
        this.bottom = y + height;
        if ("TV".equals("TV")) {
            GradientBorder.startColor = new int[] { 82, 200, 178 };
            GradientBorder.endColor = new int[] { 0, 171, 248 };
            GradientBorder.fillColor = new int[] { 35, 120, 225 };
            GradientBorder.frameColor = new int[] { 0, 83, 162 };
        }
        // Per-line colour step so the gradient spans half the game height
        for (int i = 0; i < 3; ++i) {
            final long delta = FixedPoint.intToFixed(GradientBorder.endColor[i] - GradientBorder.startColor[i]);
            // Example: red goes from 82 to 0, so with a game height of 320 the span is 160 lines
            // and red drops by about 0.51 per line.
            final long span = FixedPoint.intToFixed(GameMenuScreen.gameHeight / 2);
            this.step[i] = FixedPoint.fixedDivide(delta, span);
        }
    }
    
    public final boolean draw(final Graphics g, final int translateX, final int translateY) {
        g.setColor(GradientBorder.fillColor[0], GradientBorder.fillColor[1], GradientBorder.fillColor[2]);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(GradientBorder.frameColor[0], GradientBorder.frameColor[1], GradientBorder.frameColor[2]);
        // The frame reaches 4 pixels past the left, top and right edges but 12 below the bottom.
        g.fillRect(this.left - 4, this.top - 4, this.rect[2] + 8, this.rect[3] + 16);
        this.current[0] = FixedPoint.intToFixed(GradientBorder.startColor[0]);
        this.current[1] = FixedPoint.intToFixed(GradientBorder.startColor[1]);
        this.current[2] = FixedPoint.intToFixed(GradientBorder.startColor[2]);
        // Lines fall only on even rows, so the fill and frame colours stay visible on the odd rows
        // in between.
        for (int i = 0; i < GameCanvas.height; i += 2) {
            g.setColor((int)FixedPoint.fixedToInt(this.current[0]), (int)FixedPoint.fixedToInt(this.current[1]), (int)FixedPoint.fixedToInt(this.current[2]));
            g.drawLine(0, i, GameCanvas.width, i);
            for (int j = 0; j < 3; ++j) {
                final int n = j;
                this.current[n] += this.step[j];
                // Clamping keeps each channel within 0 to 255 even when the steps run past the end
                // colour.
                if (this.current[j] < 0L) {
                    this.current[j] = 0L;
                }
                else if (this.current[j] > GradientBorder.MAX_CHANNEL) {
                    this.current[j] = GradientBorder.MAX_CHANNEL;
                }
            }
        }
        // Two nested one-pixel rings hug the rectangle, lighter along the top, darker along the
        // bottom and mid-tone on the sides.
        g.setColor(238, 197, 0);
        g.drawLine(this.left - 2, this.top - 2, this.right + 1, this.top - 2);
        g.setColor(199, 153, 0);
        g.drawLine(this.left - 1, this.top - 1, this.right, this.top - 1);
        g.setColor(101, 59, 0);
        g.drawLine(this.left - 2, this.bottom + 1, this.right + 1, this.bottom + 1);
        g.setColor(127, 81, 0);
        g.drawLine(this.left - 1, this.bottom, this.right, this.bottom);
        g.setColor(176, 128, 0);
        g.drawLine(this.left - 2, this.top - 2, this.left - 2, this.bottom + 1);
        g.setColor(113, 78, 0);
        g.drawLine(this.left - 1, this.top - 1, this.left - 1, this.bottom);
        g.setColor(176, 128, 0);
        g.drawLine(this.right + 1, this.top - 2, this.right + 1, this.bottom + 1);
        g.setColor(113, 78, 0);
        g.drawLine(this.right, this.top - 1, this.right, this.bottom);
        return true;
    }
    
    public final int[] getCoords() {
        return this.bounds;
    }
    
    static {
        GradientBorder.startColor = new int[] { 49, 49, 33 };
        GradientBorder.endColor = new int[] { 85, 20, 20 };
        GradientBorder.fillColor = new int[] { 41, 24, 17 };
        GradientBorder.frameColor = new int[] { 66, 8, 16 };
        // Fixed-point 255, the upper clamp for every channel.
        MAX_CHANNEL = FixedPoint.intToFixed(255L);
    }
}
