/*
 * Checks text layout with one BitmapFont, loaded once after the emulator starts. As the assertions
 * use it, an Alignment takes glyph spacing, line gap, anchor flags and wrap width. getCoords gives
 * x, y, width and height relative to the anchor point. For the flags, 0 is left, 1 right and 2
 * centred; 32 is top, 16 bottom, and no vertical flag means the baseline. With 32, a wrapped block
 * sits above the point under 4 and is centred on it under 8. The last test types on TextInput with
 * phone keys.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the text: BitmapFont measuring and wrapping, the parts of an Alignment, TextInput's multi-tap. */
public class TextTest {

    /**
     * No line can be wider than Integer.MAX_VALUE, so text never wraps.
     */
    static final int NO_WRAP = Integer.MAX_VALUE;
    static BitmapFont font;

    @BeforeClass
    public static void loadFont() {
        Phone.start();                                      // MicroEmulator's images need its device
        font = new BitmapFont("/04b038px.gfnt");
    }

    @Test
    public void measuring() {
        Alignment tight = new Alignment(0, 0, 0, NO_WRAP);
        Alignment spaced = new Alignment(2, 0, 0, NO_WRAP);
        int m = font.measureWidth("m", tight);
        assertEquals("glyphs add up", 2 * m, font.measureWidth("mm", tight));
        // Spacing comes once between two glyphs and not after the last: 2m + 2.
        assertEquals("spacing goes between glyphs", 2 * m + 2, font.measureWidth("mm", spaced));
        assertEquals("a character the font lacks is drawn as '?'", font.measureWidth("?", tight),
            font.measureWidth("\u20ac", tight));
        assertEquals(font.ascent + font.descent, font.measureHeight("mm", tight));
        // Measuring a wider text before the draw checks that its width does not carry over into
        // the later measure.
        font.measureWidth("mmmm", tight);
        font.drawText(Image.createImage(8, 8).getGraphics(), "m", 0, 0, tight);
        assertEquals("a width measured after a drawing is the drawn text's", m, font.measureWidth("m", tight));
    }

    @Test
    public void wrapping() {
        // One line is ascent + descent pixels tall.
        int line = font.ascent + font.descent;
        int words = font.measureWidth("one two", new Alignment(0, 0, 0, NO_WRAP));
        // A wrap width of words + 1 fits "one two" but not "one two three". That gives two lines
        // and one gap of 3.
        Alignment wrap = new Alignment(0, 3, 0, words + 1);
        assertEquals("two lines and the gap between", 2 * line + 3, font.measureHeight("one two three", wrap));
        assertEquals("the widest line", words, font.measureWidth("one two three", wrap));
        // Each 4-letter word is wider than 5, and with a gap of 0 the three lines take exactly 3
        // line heights.
        Alignment narrow = new Alignment(0, 0, 0, 5);
        assertEquals("a word wider than the wrap width has a line of its own", 3 * line,
            font.measureHeight("aaaa bbbb cccc", narrow));
    }

    @Test
    public void alignmentPartsPlaceTheText() {
        TextLabel2 left = new TextLabel2(font, new Alignment(0, 0, 32, NO_WRAP), "mm", null);
        int width = left.getCoords()[2];
        assertEquals("left, top", 0, left.getCoords()[0]);
        assertEquals(0, left.getCoords()[1]);
        TextLabel2 right = new TextLabel2(font, new Alignment(0, 0, 1 | 16, NO_WRAP), "mm", null);
        // Right-anchored text ends at the point, so x is minus its width.
        assertEquals("right", -width, right.getCoords()[0]);
        assertEquals("bottom", -(font.ascent + font.descent), right.getCoords()[1]);
        TextLabel2 centred = new TextLabel2(font, new Alignment(0, 0, 2, NO_WRAP), "mm", null);
        assertEquals("centred", -width / 2, centred.getCoords()[0]);
        assertEquals("baseline", -font.ascent, centred.getCoords()[1]);
        TextLabel2 above = new TextLabel2(font, new Alignment(0, 0, 4 | 32, 20), "mmmm mmmm", null);
        assertEquals("a block of lines above the point", -above.getCoords()[3], above.getCoords()[1]);
        TextLabel2 middle = new TextLabel2(font, new Alignment(0, 0, 8 | 32, 20), "mmmm mmmm", null);
        assertEquals("a block of lines centred on the point", -middle.getCoords()[3] / 2, middle.getCoords()[1]);
        // The label is built with no icon (null), the case the assertion below names.
        TextLabel box = new TextLabel(font, new Alignment(0, 0, 0, NO_WRAP), "one", null, null, 0, 0);
        int top = box.getCoords()[1];
        box.setText("two");
        assertEquals("a label without an icon keeps its place when its text changes", top, box.getCoords()[1]);
    }

    @Test
    public void multiTapEntry() {
        // The label holds at most 9 letters. Key '2' cycles from 'a', '6' from 'm', '9' from 'w',
        // and '1' gives '@'.
        TextInput input = new TextInput(null, font, new Alignment(-1, 1, 34, 100), GameCanvas.RED, 9, null);
        input.onEvent('2');
        assertEquals("a", input.getText());
        input.onEvent('2');
        assertEquals("the same key again: the next letter", "b", input.getText());
        input.onEvent('6');
        input.onEvent('6');
        input.onEvent('6');
        assertEquals("another key moves on", "bo", input.getText());
        input.onEvent('1');
        assertEquals("bo@", input.getText());
        // Only the letter still being typed is dropped; "bo" was already committed.
        input.onEvent(Phone.STAR);
        assertEquals("'*' clears the letter being typed", "bo", input.getText());
        input.onEvent('9');
        // '#' commits the first 'w', so the second '9' starts a new 'w' instead of moving on to
        // 'x'.
        input.onEvent(Phone.POUND);
        input.onEvent('9');
        assertEquals("'#' moves on, so the same key starts a new letter", "boww", input.getText());
        // The text is already at its 9-letter limit, so the next key types over the last letter.
        input.setText("abcdefghi");
        input.onEvent('2');
        assertEquals("nine letters at most: the last one is typed over", "abcdefgha", input.getText());
        TextInput shorter = new TextInput(null, font, new Alignment(-1, 1, 34, 100), GameCanvas.RED, 4, null);
        shorter.setText("abcdefgh");
        assertEquals("a longer text is cut to the length asked for", "abcd", shorter.getText());
    }
}
