/*
 * Draws an integer as a row of digit frames from one sprite animation, with optional leading-zero
 * trimming and left, centred or right anchoring. setValue wraps the number into the column count
 * and drops the cached bounds. getBounds rebuilds the width from the digit count and re-anchors x
 * on each call. paintSelf walks the place values from the highest column down, drawing each kept
 * digit and stepping right by the frame width plus spacing.
 */
import javax.microedition.lcdui.Graphics;

public final class ScoreDisplay extends Sprite {
    private int columnCount;
    private int maxValue;
    private int value;
    private int digitWidth;
    private int digitSpacing;
    private int[] bounds;
    private int alignment = 0;
    private SpriteAnimation unitImage;
    private Sprite unitLabel;
    private int fitToDigits = 0;
    private int wrapMode = 2;

    public ScoreDisplay(int x, int y, int columns, SpriteAnimation animation) {
        super(x, y);
        this.setHost(animation);
        // The animation is paused, and paintSelf picks each digit's frame itself with setFrame.
        this.host.pause();
        // The column count sets the range: 3 columns give maxValue 1000, so values 0 to 999 fit.
        this.maxValue = GameCanvas.pow(10, columns);
        this.columnCount = columns;
        this.value = 0;
        this.host.updateBounds();
        this.digitWidth = this.host.getBaseBounds()[2];
        // setHost ends in setSpacing, which nulls bounds, so a fresh array is made here; getBounds
        // fills x and y when it is next called.
        if (this.bounds == null) {
            this.bounds = new int[4];
        }
        this.bounds[2] = this.digitWidth * this.columnCount;
        this.bounds[3] = this.host.getBaseBounds()[3];
        this.setFlag(1024, false);
    }

    public final void setHost(SpriteAnimation host) {
        super.setHost(host);
        host.updateBounds();
        this.digitWidth = host.getBaseBounds()[2];
        this.getBounds();
        this.bounds[2] = this.digitWidth * this.columnCount;
        this.bounds[3] = host.getBaseBounds()[3];
        this.setSpacing(this.digitSpacing);
    }

    public final void setValue(int inValue) {
        if (this.wrapMode == 2) {
            // Wraps rather than clamps: with maxValue 1000, 1234 shows 234. A negative input stays
            // negative after % and is raised to 0 below.
            this.value = inValue % this.maxValue;
        } else {
            this.value = inValue;
            if (this.value >= this.maxValue) {
                this.value = this.maxValue - 1;
            }
        }
        if (this.value < 0) {
            this.value = 0;
        }
        // Nulling bounds makes getBounds recount the width, which depends on the value when digits
        // are fitted.
        this.bounds = null;
    }

    public final void setSpacing(int inSpacing) {
        this.bounds = null;
        this.digitSpacing = inSpacing;
        this.digitWidth = this.host.getBaseBounds()[2];
        // Each step right is the frame width plus the spacing: an 8-pixel frame with spacing 2
        // advances 10.
        this.digitWidth += inSpacing;
        SpriteAnimation unitImg = this.unitImage;
        if (unitImg != null) {
            this.unitImage = unitImg;
            this.unitLabel = new Sprite(this.unitImage);
            this.unitLabel.alignTop(this.getBounds()[1]);
            this.bounds[2] = this.digitWidth * this.columnCount + unitImg.getBaseBounds()[2];
        }
    }

    public final void setFitToDigits(int inFit) {
        // Turns on leading-zero trimming and forces the width to be recounted.
        this.fitToDigits = 1;
        this.bounds = null;
    }

    public final boolean paintSelf(int posX, int posY, Graphics graphics) {
        int divisor = this.maxValue / 10;
        int inValue = this.value;
        int cx = posX;
        int val = 0;
        SpriteAnimation digits = this.host;
        if (this.alignment == 2) {
            cx -= this.getBounds()[2] / 2;
            if (this.unitImage == null) {
                cx += this.host.getBaseBounds()[2] / 2;
            }
        } else if (this.alignment == 1) {
            cx -= this.getBounds()[2];
            if (this.unitImage == null) {
                cx += this.host.getBaseBounds()[2] / 2;
            }
        }
        while (divisor >= 1) {
            val = inValue / divisor;
            inValue -= val * divisor;
            // A digit is skipped only when fitting is on, it is a leading zero, and it is not the
            // units digit. Value 42 in three columns draws 42 instead of 042, while 402 keeps its
            // inner 0 because 402 >= 10 * 10.
            if (this.fitToDigits == 0 || divisor == 1 || this.value >= divisor * 10 || val > 0) {
                digits.setFrame(val);
                digits.draw(graphics, cx, posY);
                cx += this.digitWidth;
            }
            divisor /= 10;
        }
        if (this.unitImage != null) {
            this.unitLabel.alignTop(this.getBounds()[1]);
            // the unit frame depends on the last digit drawn
            switch (val) {
                case 1: {
                    this.unitImage.setFrame(0);
                    break;
                }
                case 2: {
                    this.unitImage.setFrame(1);
                    break;
                }
                case 3: {
                    this.unitImage.setFrame(2);
                    break;
                }
                default: {
                    this.unitImage.setFrame(3);
                }
            }
            this.unitImage.draw(graphics, cx, posY - (digits.getBaseBounds()[3] - this.unitImage.getBaseBounds()[3]) / 2);
        }
        return true;
    }

    public final void setCentered(int inCentered) {
        this.alignment = 2;
        this.bounds = null;
    }

    public final int[] getBounds() {
        // With cached bounds only x and y are refreshed from position, so moving the sprite needs
        // no rebuild.
        if (this.bounds != null) {
            switch (this.alignment) {
                case 2: {
                    this.bounds[0] = this.position[0] - this.bounds[2] / 2;
                    break;
                }
                case 1: {
                    this.bounds[0] = this.position[0] - this.bounds[2];
                    break;
                }
                default: {
                    this.bounds[0] = this.position[0] + this.host.getBaseBounds()[0];
                }
            }
            this.bounds[1] = this.position[1] + this.host.getBaseBounds()[1];
            return this.bounds;
        }
        this.bounds = new int[4];
        this.bounds[0] = this.position[0] + this.host.getBaseBounds()[0];
        this.bounds[1] = this.position[1] + this.host.getBaseBounds()[1];
        int digits = this.columnCount;
        // Counts the value's digits, 1 for 0 and 3 for 402, so the fitted width matches what
        // paintSelf draws.
        if (this.fitToDigits == 1) {
            digits = 1;
            int val = this.value;
            while (val >= 10) {
                val /= 10;
                ++digits;
            }
        }
        // Spacing counts only between digits: three 10-wide steps with spacing 2 give 30 - 2 = 28.
        this.bounds[2] = digits * this.digitWidth - this.digitSpacing;
        this.bounds[3] = this.host.getBaseBounds()[3];
        if (this.alignment == 2) {
            this.bounds[0] = this.position[0] - this.bounds[2] / 2;
        } else if (this.alignment == 1) {
            this.bounds[0] = this.position[0] - this.bounds[2];
        }
        return this.bounds;
    }
}
