/**
 * A text style: spacing between characters and lines, the wrap width (Integer.MAX_VALUE: no wrap)
 * and the anchor, which packs the horizontal, vertical and baseline alignment.
 */
public final class Alignment {

    public final int charSpacing;
    public final int lineSpacing;
    public final int width;
    /**
     * Bits 0-1 hold the horizontal, 2-3 the vertical and 4-5 the baseline alignment. For example,
     * anchor 58 = 2 | 8 | 48 centres the block both ways, with each line's middle on y.
     */
    private final int anchor;

    public Alignment(int charSpacing, int lineSpacing, int anchor, int width) {
        this.charSpacing = charSpacing;
        this.lineSpacing = lineSpacing;
        this.anchor = anchor;
        this.width = width;
    }

    /** 0 left, 1 right, 2 centred on x. */
    public final int getHorizontalAlign() {
        return anchor & 3;
    }

    /** Of the whole block of lines: 0 below y, 4 above y, 8 centred on y. */
    public final int getVerticalAlign() {
        return anchor & 12;
    }

    /** Of a line: 0 baseline on y, 16 bottom on y, 32 top on y, 48 middle on y. */
    public final int getBaseline() {
        return anchor & 48;
    }
}
