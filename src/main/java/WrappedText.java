/*
 * Draws a string either as one line or, once wrap() is given a positive finite width, as child
 * WrappedText objects, one per line, stacked so the block is vertically centred on the draw point.
 * layout() measures the text with the current font, sets the horizontal offset from the alignment
 * and computes bounds, then re-runs wrap with the stored width. Drawing and colour changes on a
 * wrapped text are passed down to its children.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WrappedText implements Drawable {

    /** The text. */
    private  String text;
    
    /** The wrap width. */
    private int wrapWidth = Integer.MAX_VALUE;
    
    /** The text width. */
    private int textWidth = 0;
    
    /** The offset x. */
    private int offsetX = 0;
    
    /** The position. */
    private int[] position = { 0, 0 };
    
    /** The ascent. */
    private int ascent = 0;
    
    /** The descent. */
    private int descent = 0, mWidth;
    
    /** The bounds. */
    private int[] bounds = new int[4];

    /** The lines. */
    private Vector lines;

    /** The Constant defaultFont. */
    private static final Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL,
	    Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    
    /** The Constant whiteColor. */
    private static final int[] whiteColor = GameCanvas.WHITE;
    
    /** The Constant defaultPadding. */
    private static final int[] defaultPadding = new int[] { 0, 0, 0, 0 };
    
    /** The Constant defaultAlignment (centered). */
    private static final int defaultAlignment = 2;
    
    /** The Constant defaultMargin. */
    private static final int defaultMargin = 0;

    // Style
    /** The offset y. */
    private int offsetY = 0;
    
    /** The color. */
    private int[] color;
    
    /** The alignment: 1 = right, 2 = centered, otherwise left. */
    private int alignment;
    
    /** The line gap. */
    private int lineGap;
    
    /** The padding. */
    private int[] padding;
    
    /** The clip bounds. */
    private int[] clipBounds = null;
    
    /** The font. */
    private Font font;

    /**
     * wrapWidth is still Integer.MAX_VALUE here, so layout's wrap call returns at once and the
     * text stays single-line.
     */
    public WrappedText(String text) {

	padding = defaultPadding;
	color = whiteColor;
	font = defaultFont;
	alignment = defaultAlignment;
	lineGap = 0;

	this.text = text;
	layout();
    }

    /**
     * Re-lays out immediately; a previously wrapped text is rewrapped with the new font metrics.
     */
    public final void setFont(Font font) {
	this.font = font;
	layout();
    }

    /**
     * The colour array is stored by reference and pushed to every line.
     */
    public final void setColor(int[] color) {
	this.color = color;
	// propagate down
	if (lines != null) {
	    Enumeration e = lines.elements();
	    while (e.hasMoreElements()) {
		WrappedText w = (WrappedText) e.nextElement();
		w.setColor(color);
	    }
	}
    }

    public final boolean draw(Graphics g, int x, int y) {

	if (lines == null) {
	    // single-line
	    g.setFont(font);
	    g.setColor(color[0], color[1], color[2]);
	    // TOP|LEFT anchoring with ascent subtracted makes y the baseline.
	    g.drawString(text, x + offsetX + position[0], y + offsetY
		    + position[1] - ascent, Graphics.TOP | Graphics.LEFT);
	    return true;

	} else {

	    // wrapped
	    Enumeration e = lines.elements();
	    while (e.hasMoreElements()) {
		WrappedText w = (WrappedText) e.nextElement();
		w.draw(g, x, y);
	    }
	    return true;
	}
    }

    public final int[] getCoords() {
	return bounds;
    }

    /**
     * bounds is {x, y, w, h} relative to the baseline origin. padding[0] extends above, [1] left,
     * [2] below and [3] right.
     */
    private void layout() {

	textWidth = font.stringWidth(text);
	mWidth = font.stringWidth("M");
	int fontHeight = font.getHeight();
	ascent = font.getBaselinePosition();
	descent = fontHeight - ascent;

	// x
	switch (alignment) {
	case 1: // right
	    offsetX = -textWidth;
	    break;
	case 2: // centered
	    offsetX = -textWidth / 2;
	    // Centring rounds the width down to an even value: 101 gives offsetX -50 and textWidth
	    // 100.
	    textWidth = -(offsetX << 1);
	    break;
	default:
	    offsetX = 0;
	    break;
	}

	// bounds
	bounds[0] = offsetX - padding[1];
	bounds[1] = -ascent - padding[0];
	bounds[2] = textWidth + padding[1] + padding[3];
	bounds[3] = ascent + descent + padding[0] + padding[2];

	wrap(wrapWidth);
    }

    public final void wrap(int w) {

	// A width of zero or less, Integer.MAX_VALUE, or empty text leaves lines as it was.
	if ((w <= 0) || (w == Integer.MAX_VALUE) || text.equals("")) {
	    return;
	}
	wrapWidth = w;

	lines = new Vector();

	// split words
	StringBuffer currLine = new StringBuffer();
	Vector unwrapped = new Vector();
	// Words are split on single spaces, so two spaces produce an empty word. "\n" acts as a break
	// only when it stands alone between spaces.
	for (int i = 0; i < text.length(); i++) {
	    StringBuffer sb = new StringBuffer();
	    while ((i < text.length()) && (text.charAt(i) != ' ')) {
		sb.append(text.charAt(i));
		i++;
	    }
	    unwrapped.addElement(sb.toString());
	}
	Enumeration words = unwrapped.elements();
	String word = ((String) words.nextElement());

	// new line
	while (true) {

	    // Each appended word is preceded by a space, so every line starts with one. An empty line
	    // accepts a word whatever its width, so an overlong word sits alone on its line.
	    if ((font.stringWidth(currLine + " " + word) < wrapWidth)
		    || (currLine.length() == 0)) {
		// word fits on current line
		currLine.append(' ');
		currLine.append(word);

		if (words.hasMoreElements()) {
		    // next word
		    word = ((String) words.nextElement());

		    // new line ?
		    while (word.equals("\n")) {
			// Each newline word closes the current line; consecutive ones add empty lines.
			lines.addElement(new WrappedText(currLine.toString()));
			currLine = new StringBuffer();
			if (words.hasMoreElements()) {
			    word = ((String) words.nextElement());
			} else {
			    break;
			}
		    }

		    if (word != null)
			continue;
		} else {
		    word = null;
		}
	    }

	    // finish line

	    lines.addElement(new WrappedText(currLine.toString()));

	    // check for end of input
	    if (word == null)
		break;

	    currLine = new StringBuffer();
	}

	// position within parent
	int lineHeight = ascent + descent + lineGap;
	// Centring example: with lineHeight 20 and 3 lines, the offsets are -30, -10 and 10.
	int y = -(lineHeight * lines.size()) / 2;
	Enumeration e = lines.elements();
	while (e.hasMoreElements()) {
	    WrappedText wrappedText = (WrappedText) e.nextElement();
	    wrappedText.offsetY = y;
	    // set style
	    wrappedText.setFont(font);
	    wrappedText.alignment = alignment;
	    wrappedText.layout();
	    wrappedText.setColor(color);
	    y += lineHeight;
	}

	// calculate bounds
	switch (alignment) {
	case 1: // right
	    bounds[0] = -wrapWidth;
	    break;
	case 2: // centered
	    bounds[0] = -wrapWidth / 2;
	    break;
	default:
	    bounds[0] = 0;
	    break;
	}
	bounds[0] -= padding[1];
	bounds[1] = -((lineHeight * lines.size()) / 2 + ascent) - padding[0];
	bounds[2] = wrapWidth + padding[1] + padding[3];
	bounds[3] = lineHeight * lines.size() + padding[0] + padding[2];

	propagateOffset();
    }

    /**
     * Copies this text's position into each line so the children draw at the same origin.
     */
    private void propagateOffset() {

	// single-line
	if (lines == null) {
	    return;
	}

	Enumeration e = lines.elements();
	while (e.hasMoreElements()) {
	    WrappedText w = (WrappedText) e.nextElement();
	    w.position[0] = position[0];
	    w.position[1] = position[1];
	}
    }
}
