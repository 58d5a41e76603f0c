/*
 * Draws text from a bitmap font with an optional rounded background and an icon, keeping all
 * bounds relative to the text's anchor point. measure takes the text size from the font.
 * computeLayout then shifts that box by horizontal, baseline and vertical alignment, adds padding,
 * and derives the outer layoutBounds and the icon position. draw paints everything at an offset
 * from the anchor.
 */
import javax.microedition.lcdui.Graphics;

public final class TextLabel
implements Drawable {
    private String text;
    private BitmapFont font;
    private Alignment alignment;
    private int[] padding;
    public int[] bounds;
    private int[] layoutBounds;
    public boolean fixedBounds = false;
    private boolean drawBackground = true;
    public int arcWidth = 8;
    public int arcHeight = 8;
    public int border = 0;
    private int reserved = 0;
    public int[] textColor = GameCanvas.WHITE;
    public int[] backColor = GameCanvas.BLACK;
    private SpriteAnimation icon;
    private int offsetX;
    private int iconX;
    private int iconY;
    private int layoutMode;

    public TextLabel(BitmapFont font, Alignment alignment, String text, int[] padding, SpriteAnimation icon, int clearColor, int offsetX) {
        this.text = text;
        this.alignment = alignment;
        this.font = font;
        this.padding = padding;
        this.icon = icon;
        this.offsetX = offsetX;
        this.layoutMode = 1;
        this.bounds = new int[4];
        this.layoutBounds = new int[4];
        // The font's flags force the case: without upperAccents the text is lowercased, otherwise
        // without lowerAccents it is uppercased.
        if (!font.upperAccents) {
            this.text = text.toLowerCase();
        } else if (!font.lowerAccents) {
            this.text = text.toUpperCase();
        }
        this.measure();
    }

    private void measure() {
        this.bounds[2] = this.font.measureWidth(this.text, this.alignment);
        this.bounds[3] = this.font.measureHeight(this.text, this.alignment);
        // computeLayout only subtracts from y and adds padding to the size, so y is zeroed and the
        // size remeasured before each call.
        this.bounds[1] = 0;
        this.computeLayout();
    }

    public final void computeLayout() {
        int ascent = this.font.ascent;
        int descent = this.font.descent;
        switch (this.alignment.getHorizontalAlign()) {
            case 0: {
                this.bounds[0] = 0;
                break;
            }
            case 1: {
                // Right alignment puts the box left of the anchor, so a 40-wide text gets x = -40;
                // centred alignment gives -20.
                this.bounds[0] = 0 - this.bounds[2];
                break;
            }
            case 2: {
                this.bounds[0] = 0 - this.bounds[2] / 2;
                break;
            }
        }
        switch (this.alignment.getBaseline()) {
            case 0: {
                this.bounds[1] -= ascent;
                break;
            }
            case 16: {
                this.bounds[1] -= ascent + descent;
                break;
            }
            case 48: {
                this.bounds[1] -= (ascent + descent) / 2;
                break;
            }
        }
        switch (this.alignment.getVerticalAlign()) {
            case 4: {
                this.bounds[1] -= this.bounds[3];
                break;
            }
            case 8: {
                this.bounds[1] -= this.bounds[3] / 2;
                break;
            }
        }
        // Padding is left, top, right, bottom: with {2, 1, 2, 1}, a centred 40-wide text becomes x
        // -22 and width 44.
        if (this.padding != null) {
            this.bounds[0] -= this.padding[0];
            this.bounds[2] += this.padding[2] + this.padding[0];
            this.bounds[1] -= this.padding[1];
            this.bounds[3] += this.padding[3] + this.padding[1];
        }
        if (this.icon != null) {
            // Places the icon's visible top at the bottom edge of the padded text box.
            this.iconY = 0 - this.icon.getBaseBounds()[1] + this.bounds[1] + this.bounds[3];
        }
        this.layoutBounds[0] = this.bounds[0] - this.border;
        this.layoutBounds[1] = this.bounds[1] - this.border;
        // The outer box adds border on the left, top and right plus one pixel of width, but only
        // one border and the icon's height at the bottom.
        this.layoutBounds[2] = this.bounds[2] + (this.border << 1) + 1;
        this.layoutBounds[3] = this.bounds[3] + this.border + (this.icon == null ? 0 : this.icon.getBaseBounds()[3]);
        switch (this.layoutMode) {
            case 1: {
                // layoutMode is 1 as constructed, so the icon sits offsetX past the right edge of
                // the outer box.
                this.iconX = this.layoutBounds[0] + this.layoutBounds[2] + this.offsetX;
                break;
            }
            case 0: {
                this.iconX = this.layoutBounds[0] + this.offsetX;
                break;
            }
            case 2: {
                this.iconX = this.offsetX;
                break;
            }
        }
    }

    public final void setFixedSize(int width, int height) {
        // The fixed size survives setText, which then skips remeasuring, and padding is still
        // added on top of the given size.
        this.fixedBounds = true;
        this.bounds[0] = 0;
        this.bounds[1] = 0;
        this.bounds[2] = width;
        this.bounds[3] = height;
        this.computeLayout();
    }

    public final void setText(String newText) {
        this.text = newText;
        if (!this.font.upperAccents) {
            this.text = newText.toLowerCase();
        } else if (!this.font.lowerAccents) {
            this.text = newText.toUpperCase();
        }
        if (!this.fixedBounds) {
            this.measure();
        }
    }

    public final boolean draw(Graphics graphics, int offsetX, int offsetY) {
        if (this.drawBackground) {
            graphics.setColor(this.backColor[0], this.backColor[1], this.backColor[2]);
            // The outer rectangle in backColor, enlarged by border on each side, is painted first,
            // and the inner box in textColor then covers all but a border-wide ring.
            graphics.fillRoundRect(this.bounds[0] - this.border + offsetX, this.bounds[1] - this.border + offsetY, this.bounds[2] + (this.border << 1), this.bounds[3] + (this.border << 1), this.arcWidth, this.arcHeight);
            graphics.setColor(this.textColor[0], this.textColor[1], this.textColor[2]);
            graphics.fillRoundRect(this.bounds[0] + offsetX, this.bounds[1] + offsetY, this.bounds[2], this.bounds[3], this.arcWidth, this.arcHeight);
        }
        if (this.icon != null) {
            this.icon.draw(graphics, offsetX + this.iconX, offsetY + this.iconY);
        }
        this.font.drawText(graphics, this.text, offsetX, offsetY, this.alignment);
        return true;
    }

    public final int[] getCoords() {
        return this.layoutBounds;
    }

    public final void setBorder(int inBorder) {
        // Only stores the value: layoutBounds keeps the old border until computeLayout runs again,
        // while draw uses the new one at once.
        this.border = inBorder;
    }
}
