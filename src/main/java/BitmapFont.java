import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    public Image image;
    private byte[][] charLayout;
    public byte[] charCodes;
    public int[] charAdvances;
    public int[] lineWidths;
    public int[] lineCounts;
    public int[][] glyphRects;
    private int maxWidth;
    public int accentOffset;
    public boolean dotlessI;
    public boolean hasAccents;
    public boolean upperAccents;
    public boolean lowerAccents;
    public int ascent;
    public int descent;
    private int height;
    private int imageWidth;
    public int extraSpacing;
    private Alignment lastStyle;
    private Vector lines;
    private String lastText;
    private int[] scratch;
    
    public BitmapFont(final String filePath) {
        this.extraSpacing = -1;
        this.upperAccents = true;
        this.lowerAccents = true;
        this.scratch = new int[2];
        try {
            final InputStream stream = ResourceLoader.getResourceAsStream(filePath);
            final DataInputStream data = new DataInputStream(stream);
            final int charMapCount = data.readInt();
            final int[] charMap = new int[charMapCount];
            for (int i = 0; i < charMapCount; ++i) {
                charMap[i] = data.readByte();
            }
            final int ascentCached = data.readByte();
            final int descentCached = data.readByte();
            this.lastText = "";
            final int charCount = data.readInt();
            final byte[] charList = new byte[charCount];
            for (int j = 0; j < charCount; ++j) {
                charList[j] = data.readByte();
            }
            final int imageSize = data.readInt();
            final byte[] imageData = new byte[imageSize];
            readFully(stream, imageData, 0, imageSize);
            final Image img = Image.createImage(imageData, 0, imageSize);
            this.hasAccents = false;
            this.upperAccents = true;
            this.lowerAccents = true;
            this.dotlessI = false;
            // Older font files end before these optional fields
            try {
                this.hasAccents = data.readBoolean();
                this.accentOffset = data.readInt();
                this.upperAccents = data.readBoolean();
                this.lowerAccents = data.readBoolean();
                this.dotlessI = data.readBoolean();
                this.extraSpacing = data.readInt();
            }
            catch (Exception ex) {}
            stream.close();
            this.image = img;
            this.imageWidth = img.getWidth();
            this.ascent = ascentCached;
            this.descent = descentCached;
            this.height = ascentCached + descentCached;
            this.charAdvances = charMap;
            this.charCodes = charList;
            this.splitRows();
            for (int k = 1; k < charMap.length; ++k) {
                final int[] charAdvances = charMap;
                final int n = k;
                charAdvances[n] += charMap[k - 1];
            }
            this.computeGlyphRects();
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    // Reads until len bytes are in the buffer or the stream ends
    private static void readFully(final InputStream is, final byte[] b, final int off, final int len) {
        try {
            int totalRead = len;
            for (int read = 0, tot = 0; tot != totalRead && read != -1; tot += (read = is.read(b, tot, totalRead - tot))) {}
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    public BitmapFont(final Image img, final int ascent, final int descent, final int[] charAdvances, final byte[] charCodes, final boolean hasAccents, final int accentOffset, final int[] maxWidths, final int[] widthsPerLine, final int[][] glyphRects, final boolean upperAccents, final boolean lowerAccents, final boolean dotlessI) {
        this.extraSpacing = -1;
        this.upperAccents = true;
        this.lowerAccents = true;
        this.scratch = new int[2];
        this.image = img;
        this.imageWidth = img.getWidth();
        this.ascent = ascent;
        this.descent = descent;
        this.height = ascent + descent;
        this.charAdvances = charAdvances;
        this.charCodes = charCodes;
        this.lineWidths = maxWidths;
        this.lineCounts = widthsPerLine;
        this.lastText = "";
        this.dotlessI = dotlessI;
        this.hasAccents = hasAccents;
        this.accentOffset = accentOffset;
        this.glyphRects = glyphRects;
        this.upperAccents = upperAccents;
        this.lowerAccents = lowerAccents;
    }
    
    // Splits the glyph strip into rows that fit the image width
    private void splitRows() {
        final Vector w = new Vector();
        final Vector wpl = new Vector();
        int sx = 0;
        int wplx = 0;
        int i = 0;
        while (true) {
            if (i < this.charAdvances.length && sx + this.charAdvances[i] <= this.imageWidth) {
                sx += this.charAdvances[i];
                ++wplx;
                ++i;
                continue;
            }
            w.addElement(new Integer(sx));
            wpl.addElement(new Integer(wplx));
            sx = 0;
            wplx = 0;
            if (i >= this.charAdvances.length) {
                break;
            }
        }
        this.lineWidths = new int[w.size()];
        for (int j = 0; j < this.lineWidths.length; ++j) {
            this.lineWidths[j] = ((Integer)w.elementAt(j)).intValue();
        }
        this.lineCounts = new int[wpl.size()];
        for (int j = 0; j < this.lineCounts.length; ++j) {
            this.lineCounts[j] = ((Integer)wpl.elementAt(j)).intValue();
        }
    }
    
    // Maps each glyph's cumulative end offset to its x, y and width inside the image
    private void computeGlyphRects() {
        this.glyphRects = new int[this.charCodes.length][3];
        for (byte c = 0; c < this.glyphRects.length; ++c) {
            if (c > 0) {
                this.glyphRects[c][2] = this.charAdvances[c] - this.charAdvances[c - 1];
            }
            else {
                this.glyphRects[c][2] = this.charAdvances[0];
            }
            this.scratch[0] = 0;
            this.scratch[1] = 0;
            int sx = this.charAdvances[c];
            int row = 0;
            while (sx > this.imageWidth) {
                sx -= this.imageWidth;
                sx += this.imageWidth - this.lineWidths[row];
                ++row;
            }
            this.scratch[0] = sx - this.glyphRects[c][2];
            this.scratch[1] = row * (this.ascent + this.descent);
            this.glyphRects[c][0] = this.scratch[0];
            this.glyphRects[c][1] = this.scratch[1];
        }
    }
    
    private void drawGlyph(final Graphics g, final byte chr, final int x, final int y) {
        if (Frame.supportsDrawRegion) {
            g.drawRegion(this.image, this.glyphRects[chr][0], this.glyphRects[chr][1], this.glyphRects[chr][2], this.height, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
        else {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            g.clipRect(x, y, this.glyphRects[chr][2], this.ascent + this.descent);
            g.drawImage(this.image, x - this.glyphRects[chr][0], y - this.glyphRects[chr][1], Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }
    
    public final void drawText(final Graphics g, final String text, int x, int y, final Alignment s) {
        final int w = s.width;
        final int hAlign = s.getHorizontalAlign();
        final int vAlign = s.getVerticalAlign();
        final int baselineOffset = s.getBaseline();
        final int linegap = s.lineSpacing;
        switch (baselineOffset) {
            case 0: {
                y -= this.ascent;
                break;
            }
            case 48: {
                y -= (this.ascent + this.descent) / 2;
                break;
            }
            case 16: {
                y -= this.ascent + this.descent;
                break;
            }
        }
        if (w < Integer.MAX_VALUE) {
            this.layoutText(text, s);
            final int height = this.ascent + this.descent + (this.lines.size() - 1) * (s.lineSpacing + this.ascent + this.descent);
            switch (vAlign) {
                case 4: {
                    y -= height;
                    break;
                }
                case 8: {
                    y -= height / 2;
                    break;
                }
            }
            int charIndex = 0;
            Enumeration en = this.lines.elements();
            while (en.hasMoreElements()) {
                final String line = en.nextElement().toString();
                int drawX = x;
                switch (hAlign) {
                    case 1: {
                        drawX = x - this.measureTextWidth(line, s);
                        break;
                    }
                    case 2: {
                        drawX = x - this.measureTextWidth(line, s) / 2;
                        break;
                    }
                }
                this.drawChars(g, line, drawX, y, s, charIndex);
                charIndex += line.length();
                y += linegap + this.ascent + this.descent;
            }
        }
        else {
            int drawX = x;
            if (this.lastStyle != s || this.lastText != text) {
                this.buildCharLayout(text);
            }
            switch (hAlign) {
                case 1: {
                    drawX = x - this.measureTextWidth(text, s);
                    break;
                }
                case 2: {
                    drawX = x - this.measureTextWidth(text, s) / 2;
                    break;
                }
            }
            switch (vAlign) {
                case 4: {
                    y -= this.ascent + this.descent;
                    break;
                }
                case 8: {
                    y -= (this.ascent + this.descent) / 2;
                    break;
                }
            }
            this.drawChars(g, text, drawX, y, s, 0);
        }
        this.lastStyle = s;
        this.lastText = text;
    }
    
    public final int measureWidth(final String text, final Alignment s) {
        this.layoutText(text, s);
        return this.maxWidth;
    }
    
    public final int measureHeight(final String text, final Alignment s) {
        this.layoutText(text, s);
        if (s.width >= Integer.MAX_VALUE || this.lines.size() <= 1) {
            return this.ascent + this.descent;
        }
        return Math.max(0, this.lines.size() - 1) * (s.lineSpacing + this.ascent + this.descent) + this.ascent + this.descent;
    }
    
    private final void joinAndLoad(final Vector lines) {
        final StringBuffer sb = new StringBuffer();
        for (Enumeration en = lines.elements(); en.hasMoreElements(); sb.append((String)en.nextElement())) {}
        this.buildCharLayout(sb.toString());
    }
    
    // Per character: glyph index, accent glyph index (-1 for none) and accent y offset
    private final void buildCharLayout(final String s) {
        final int len = s.length();
        if (this.charLayout == null || len > this.charLayout.length) {
            this.charLayout = new byte[len][3];
        }
        for (int i = 0; i < len; ++i) {
            this.charLayout[i][0] = this.charToIndex(s.charAt(i));
            if (!this.hasAccents) {
                this.charLayout[i][1] = -1;
            }
            else {
                if (accentType(s.charAt(i)) >= 0) {
                    this.charLayout[i][1] = this.charToIndex((char)accentType(s.charAt(i)));
                }
                else {
                    this.charLayout[i][1] = -1;
                }
                final char stripped = this.stripAccent(s.charAt(i));
                if ((stripped < 'A' || stripped > 'Z') && (stripped != 'i' || this.dotlessI) && (stripped < 'a' || stripped > 'z' || accentType(s.charAt(i)) != 5)) {
                    this.charLayout[i][2] = 0;
                }
                else {
                    switch (accentType(s.charAt(i))) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4: {
                            this.charLayout[i][2] = (byte)(0 - this.descent);
                            break;
                        }
                        case 5: {
                            this.charLayout[i][2] = (byte)(0 - this.accentOffset);
                            break;
                        }
                        default: {
                            this.charLayout[i][2] = 0;
                            break;
                        }
                    }
                }
            }
        }
    }
    
    private void layoutText(final String s, final Alignment style) {
        if (this.lastText.equals(s) && this.lastStyle == style && style.width != Integer.MAX_VALUE) {
            return;
        }
        // Without a wrap width only the single-line width is measured
        if (style.width == Integer.MAX_VALUE) {
            this.maxWidth = 0;
            this.updateMaxWidth(s, style);
            return;
        }
        final int w = style.width;
        this.maxWidth = 0;
        final Vector words = splitWords(s);
        final Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        String nextWord = null;
        if (words.size() > 0) {
            final Enumeration wordsEnum = words.elements();
            nextWord = wordsEnum.nextElement().toString();
            do {
                if (this.measureTextWidth(new StringBuffer().append(line).append(" ").append(nextWord).toString(), style) < w || line.length() == 0) {
                    if (line.length() > 0) {
                        line.append(' ');
                    }
                    line.append(nextWord);
                    if (wordsEnum.hasMoreElements()) {
                        for (nextWord = wordsEnum.nextElement().toString(); nextWord.equals("\\n") || (nextWord.length() > 0 && nextWord.charAt(0) == '\n'); nextWord = wordsEnum.nextElement().toString()) {
                            final String lineString = line.toString();
                            lines.addElement(lineString);
                            this.updateMaxWidth(lineString, style);
                            line = new StringBuffer();
                            if (!wordsEnum.hasMoreElements()) {
                                break;
                            }
                        }
                        if (nextWord != null) {
                            continue;
                        }
                    }
                    else {
                        nextWord = null;
                    }
                }
                final String lineString = line.toString();
                lines.addElement(lineString);
                this.updateMaxWidth(lineString, style);
                line = new StringBuffer();
            } while (nextWord != null);
        }
        this.lines = lines;
        this.lastStyle = style;
        this.lastText = s;
        this.joinAndLoad(lines);
    }
    
    public static final Vector splitWords(final String input) {
        final Vector words = new Vector();
        for (int i = 0; i < input.length(); ++i) {
            final StringBuffer sb = new StringBuffer();
            while (i < input.length() && input.charAt(i) != ' ') {
                sb.append(input.charAt(i++));
            }
            words.addElement(sb.toString());
        }
        return words;
    }
    
    private void updateMaxWidth(final String text, final Alignment style) {
        final int w = this.measureTextWidth(text, style);
        if (w > this.maxWidth) {
            this.maxWidth = w;
        }
    }
    
    private void drawChars(final Graphics g, final String text, int x, final int y, final Alignment style, final int firstChar) {
        final int kerning = style.charSpacing;
        for (int i = 0; i < text.length(); ++i) {
            final byte idx = this.charLayout[firstChar + i][0];
            this.drawGlyph(g, idx, x, y);
            if (this.charLayout[firstChar + i][1] >= 0) {
                final byte accent = this.charLayout[firstChar + i][1];
                this.drawGlyph(g, accent, x + (this.glyphRects[idx][2] - this.glyphRects[accent][2]) / 2, y + this.charLayout[firstChar + i][2] + this.accentOffset);
            }
            x += this.glyphRects[idx][2] + kerning;
        }
    }
    
    private int measureTextWidth(final String s, final Alignment style) {
        final int kerning = style.charSpacing;
        int res = 0;
        for (int i = 0; i < s.length(); ++i) {
            final byte idx = this.charToIndex(s.charAt(i));
            res += this.glyphRects[idx][2];
            if (i > 0) {
                res += kerning;
            }
        }
        return res;
    }
    
    private byte charToIndex(final char c) {
        char baseChar = this.stripAccent(c);
        switch (baseChar) {
            case '\u00a1': {
                baseChar = '\t';
                break;
            }
            case '\u00bf': {
                baseChar = '\b';
                break;
            }
            case '\u00df': {
                baseChar = '\n';
                break;
            }
        }
        for (int i = 0; i < this.charCodes.length; ++i) {
            if (this.charCodes[i] == baseChar) {
                return (byte)i;
            }
        }
        // Characters missing from the font use this fallback glyph
        return 37;
    }
    
    private char stripAccent(final char c) {
        switch (c) {
            case '\u00c0':
            case '\u00c1':
            case '\u00c2':
            case '\u00c3':
            case '\u00c4': {
                return 'A';
            }
            case '\u00c8':
            case '\u00c9':
            case '\u00ca':
            case '\u00cb': {
                return 'E';
            }
            case '\u00cc':
            case '\u00cd':
            case '\u00ce':
            case '\u00cf': {
                return 'I';
            }
            case '\u00d2':
            case '\u00d3':
            case '\u00d4':
            case '\u00d5':
            case '\u00d6':
            case '\u00d8': {
                return 'O';
            }
            case '\u00d9':
            case '\u00da':
            case '\u00db':
            case '\u00dc': {
                return 'U';
            }
            case '\u00d1': {
                return 'N';
            }
            case '\u00c7': {
                return 'C';
            }
            case '\u00e0':
            case '\u00e1':
            case '\u00e2':
            case '\u00e3':
            case '\u00e4': {
                return 'a';
            }
            case '\u00e8':
            case '\u00e9':
            case '\u00ea':
            case '\u00eb': {
                return 'e';
            }
            case '\u00ec':
            case '\u00ed':
            case '\u00ee':
            case '\u00ef': {
                return this.dotlessI ? '\u0007' : 'i';
            }
            case '\u00f2':
            case '\u00f3':
            case '\u00f4':
            case '\u00f5':
            case '\u00f6':
            case '\u00f8': {
                return 'o';
            }
            case '\u00f9':
            case '\u00fa':
            case '\u00fb':
            case '\u00fc': {
                return 'u';
            }
            case '\u00f1': {
                return 'n';
            }
            case '\u00e7': {
                return 'c';
            }
            default: {
                return c;
            }
        }
    }
    
    private static byte accentType(final char c) {
        switch (c) {
            case '\u00c0':
            case '\u00c8':
            case '\u00cc':
            case '\u00d2':
            case '\u00d9':
            case '\u00e0':
            case '\u00e8':
            case '\u00ec':
            case '\u00f2':
            case '\u00f9': {
                return 1;
            }
            case '\u00c1':
            case '\u00c9':
            case '\u00cd':
            case '\u00d3':
            case '\u00da':
            case '\u00e1':
            case '\u00e9':
            case '\u00ed':
            case '\u00f3':
            case '\u00fa': {
                return 0;
            }
            case '\u00c2':
            case '\u00ca':
            case '\u00ce':
            case '\u00d4':
            case '\u00db':
            case '\u00e2':
            case '\u00ea':
            case '\u00ee':
            case '\u00f4':
            case '\u00fb': {
                return 2;
            }
            case '\u00c4':
            case '\u00cb':
            case '\u00cf':
            case '\u00d6':
            case '\u00dc':
            case '\u00e4':
            case '\u00eb':
            case '\u00ef':
            case '\u00f6':
            case '\u00fc': {
                return 3;
            }
            case '\u00c3':
            case '\u00d1':
            case '\u00d5':
            case '\u00e3':
            case '\u00f1':
            case '\u00f5': {
                return 4;
            }
            case '\u00c7':
            case '\u00e7': {
                return 5;
            }
            case '\u00d8':
            case '\u00f8': {
                return 6;
            }
            default: {
                return -1;
            }
        }
    }
    
    // Rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
