/*
 * Implements a keypad text field with multi-tap entry: keys 2 to 9 cycle through letter groups,
 * key 1 through symbols, and key 0 gives '0' only in modes 0 and 2. The last used buffer slot
 * holds the pending character or the separator placeholder, and length counts that slot. cycleKey
 * fills the slot, advanceCursor commits it and opens a new one, and backspace removes it. redraw
 * paints two images that become the skin animation's two frames, the second without the last slot.
 * Timer command 2 commits the pending character and command 3 clears the field.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keys are handled only while state is 4, which clearText sets; the other Listener2 callbacks
 * except onTimer do nothing.
 */
public final class TextInput extends LayerGroup implements Listener2 {
	private Listener2 listener;
	private boolean wrapAround, allowCycle, hidden;
	private int mode, inputType;
	private int caretIndex;
	private int state, lastKey, cycleIndex, charsetIndex;
	private char charset[], keyChars[][];
	private int length, maxLength, visibleLength;
	private Image topImage, bottomImage;
	private Frame topSprite, bottomSprite;
	private TextLabel2 topText, bottomText;
	private SpriteAnimation skin;
	private int[] textColor, borderColor;
	private Drawable[] images;
	private char[] buffer;
	private int textX, charWidth;
	private Alignment style;
	private boolean enabled;
	/**
	 * charSeparator is static, so every resetCharset call changes the placeholder for all
	 * TextInput objects; mode stays 1 here, which selects '_'.
	 */
	private static char charSeparator = '_';
	private String password;
	private long lastKeyTime;
	private int repeatDelay;
	private boolean dirty;
	private RectangleShape bounds;
	
	public final void setFillColor(int[] color) {
		textColor = color;
		redraw();
	}	
	
	/**
	 * Mode 1 takes the default branch: lastKey 8 and cycleIndex 5 preselect the sixth symbol of
	 * the key 1 group, so an empty slot committed through advanceCursor becomes '-'.
	 */
	private void resetCharset() {
		switch(mode) {
			case 0:
				lastKey = 9;
				cycleIndex = 0;
				charsetIndex = 0;
				charSeparator = '0';
				break;
			case 2:
				lastKey = 0;
				cycleIndex = 0;
				charsetIndex = 0;
				charSeparator = 'a';
				break;
			default:
				lastKey = 8;
				cycleIndex = 5;
				charsetIndex = charset.length - 1;
				charSeparator = '_';
				break;			
		}
	}
	
	public TextInput(Listener2 listener, BitmapFont font, Alignment style, int[] aBorderColor, int aLength, int[] padding) {
		this(listener, font, style, aBorderColor, aLength, aLength, padding);
	}
	
	private TextInput(Listener2 listener, BitmapFont font, Alignment style, int[] aBorderColor, int aWidth, int aLength, int[] padding) {
		wrapAround = false;
		mode = 1;
		caretIndex = 0;
		allowCycle = false;
		repeatDelay = 500;
		length = 1;
		hidden = false;
		inputType = 1;
		cycleIndex = 0;
		charsetIndex = 0;
		lastKey = -1;
		dirty = false;
		this.style = style;
		this.listener = listener;
		maxLength = aLength;
		buffer = new char[maxLength];
		length = maxLength;
		visibleLength = aWidth;
		borderColor = aBorderColor;
		textColor = GameCanvas.RED;
		enabled = false;
		// The width of "m" serves as the per-character width when sizing the images.
		charWidth = font.measureWidth("m", style);
		StringBuffer buff = new StringBuffer();
		for(int i = 0; i < aLength; i++)
			buff.append('*');
		password = new String(buff);
		allowCycle = true;
		
		keyChars = new char[][] {
			{'a', 'b', 'c'},
			{'d', 'e', 'f'},
			{'g', 'h', 'i'},
			{'j', 'k', 'l'},
			{'m', 'n', 'o'},
			{'p', 'q', 'r', 's'},
			{'t', 'u', 'v'},
			{'w', 'x', 'y', 'z'},
			{'@', '.', '*', '#', '=', '-'},
			{'0'}
		};
		
		charset = new char[] {
				'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 
				'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u',
				'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5',
				'6', '7', '8', '9', '@', '.', '*', '#', '=', '-'
			};
		mode = 1;
		resetCharset();
		manager = this;
		
		// Each image fits aWidth characters plus spacing, plus one pixel; a charWidth of 6,
		// spacing of 1 and 10 visible characters give 71 pixels.
		topImage = GameCanvas.createBlankImage((charWidth + style.charSpacing) * aWidth + 1, font.ascent + font.descent, 0);
		bottomImage = GameCanvas.createBlankImage((charWidth + style.charSpacing) * aWidth + 1, font.ascent + font.descent, 0);
		
		topSprite = new Frame(topImage);
		bottomSprite = new Frame(bottomImage);
		topText = new TextLabel2(font, style, "", null);
		bottomText = new TextLabel2(font, style, "", null);
		
		skin = new SpriteAnimation(false);

		images = new Drawable[2];
		
		// clearText needs buffer, charSeparator and skin to exist, so it runs after they are
		// created.
		clearText();
		
		if(style.getHorizontalAlign() == 2) {
			textX = topImage.getWidth() / 2;
		} else {
			topSprite.setOrigin(topImage.getWidth() / 2, topImage.getHeight() / 2);
			bottomSprite.setOrigin(bottomImage.getWidth() / 2, bottomImage.getHeight() / 2);	
		}
		bounds = new RectangleShape();
		redraw();
		skin.setFrames(images);
		Sprite spr = new Sprite(skin);
		
		// The padded rectangle is added before the text sprite and takes textColor, which redraw
		// keeps in step.
		if(padding != null) {
			int[] coords = spr.getBounds();
			bounds = new RectangleShape(coords[0] - padding[0],
										coords[1] - padding[1],
										coords[0] + coords[2] + padding[2] + padding[0],
										coords[3] + coords[1] + padding[3] + padding[1]);
			bounds.setColor(textColor);
			Sprite under = new Sprite(new SpriteAnimation(bounds));
			addChild(under);
		} else {
			bounds = new RectangleShape();
		}

		addChild(spr);
		skin.setSlowed(2);
	}

	
	/**
	 * Left and right actions not coming from keys 4 or 6 are remapped to star and pound, so
	 * direction keys delete and advance while the number pad still types.
	 */
	public final void onEvent(int co) {
		int c = co;
		if(state == 4) {
			lastKeyTime = System.currentTimeMillis();
			int action = GameCanvas.instance.getGameAction(c);
			if(action == GameCanvas.LEFT && c != GameCanvas.KEY_NUM4) {
				c = GameCanvas.KEY_STAR;
			} else if(action == GameCanvas.RIGHT && c != GameCanvas.KEY_NUM6) {
				c = GameCanvas.KEY_POUND;
			}	
				
			switch(c) {
				case 16:
				case GameCanvas.KEY_STAR:
					backspace();
					redraw();
					return;
				case GameCanvas.KEY_POUND:
					advanceCursor();
					redraw();
					break;
				default:
					switch(c) {
						// keyChars rows 0 to 7 belong to keys 2 to 9, row 8 to key 1 and row 9 to
						// key 0.
						case GameCanvas.KEY_NUM0:
							if(mode == 0 || mode == 2) {
								cycleKey(9);
								return;
							} else {
								return;
							}
						case GameCanvas.KEY_NUM1:
							if(allowCycle) {
								cycleKey(8);
								return;
							} else {
								backspace();
								redraw();
								return;
							}
						case GameCanvas.KEY_NUM2:
							cycleKey(0);
							return;
						case GameCanvas.KEY_NUM3:
							cycleKey(1);
							return;
						case GameCanvas.KEY_NUM4:
							cycleKey(2);
							return;
						case GameCanvas.KEY_NUM5:
							cycleKey(3);
							return;
						case GameCanvas.KEY_NUM6:
							cycleKey(4);
							return;
						case GameCanvas.KEY_NUM7:
							cycleKey(5);
							return;
						case GameCanvas.KEY_NUM8:
							cycleKey(6);
							return;
						case GameCanvas.KEY_NUM9:
							cycleKey(7);
							return;
					}
			}
		}
	}
	
	public final boolean isActive() {
		return true;
	}
	
	/**
	 * Worked: with visibleLength 8 and length 10, the top image shows buffer[2..9] and the bottom
	 * image shows buffer[2..8], the same text without the pending slot.
	 */
	private void redraw() {
		Graphics g = topImage.getGraphics();
		g.setColor(textColor[0], textColor[1], textColor[2]);
		bounds.setColor(textColor);
		g.fillRect(0, 0, topImage.getWidth(), topImage.getHeight());
		if(inputType == 1) {
			topText.setText(new String(buffer, Math.max(0, length - visibleLength), Math.min(length, visibleLength)));
		} else {
			topText.setText(new StringBuffer()
							.append(password.substring(Math.max(0, length - visibleLength), Math.min(length - 1, visibleLength - 1)))
							.append(buffer[length - 1]).toString());
		}
		topText.draw(g, textX, 0);
		images[0] = topSprite;
		g = bottomImage.getGraphics();
		g.setColor(textColor[0], textColor[1], textColor[2]);
		g.fillRect(0, 0, bottomImage.getWidth(), bottomImage.getHeight());
		if(inputType == 1)
		bottomText.setText(new String(buffer, Math.max(0, length - visibleLength), Math.min(length - 1, visibleLength - 1)));
		else 
			bottomText.setText(password.substring(Math.max(0, length - visibleLength), Math.min(length - 1, visibleLength - 1)));
		// With centred text, the shorter bottom string is shifted left by half the width
		// difference; widths 40 and 32 give an offset of 4.
		if(style.getHorizontalAlign() == 2) {
			int offset = topText.getCoords()[2] / 2 - bottomText.getCoords()[2] / 2;
			bottomText.draw(g, textX - offset, 0);
		} else {
			bottomText.draw(g, textX, 0);
		}
		images[1] = bottomSprite;
		skin.refresh();
	}
	
	
	/**
	 * Only the first length slots are zeroed, which covers every used slot; the field restarts as
	 * one separator slot with no pending key.
	 */
	private void clearText() {
		for(int i = 0; i < length; i++)
			buffer[i] = '\0';
		length = 1;
		buffer[0] = charSeparator;
		lastKey = -2;
		state = 4;
		cycleIndex = 0;
		setInterval(1, (byte) 0);
		skin.resume();
	}
	
	/**
	 * A separator slot is first filled through cycleKey with the preselected character. A filled
	 * slot is then kept and a new separator slot opened, unless length equals maxLength, where
	 * only the pending key is dropped.
	 */
	private void advanceCursor() {
		if(buffer[length - 1] == charSeparator) {
			resetCharset();
			cycleKey(lastKey);
		}
		if(buffer[length - 1] > 0) {
			if(length == maxLength) {
				lastKey = -2;
				return;
			}
			lastKey = -2;
			cycleIndex = 0;
			charsetIndex = 0;
			resetCharset();
			lastKey = -2;
			length++;
			buffer[length - 1] = charSeparator;
		}
		setInterval(1, (byte) 0);
	}
	
	/**
	 * Worked: "ab_" of length 3 with no pending key becomes "a_" of length 2. With a pending
	 * character, such as after pressing key 2 three times, only that slot reverts to '_'. A length
	 * of 1 is left untouched.
	 */
	private void backspace() {
		if(length > 1) {
			
			if(lastKey == -2 && buffer[length - 1] == charSeparator) {
				buffer[length - 1] = '\0';
				lastKey = -2;
				length--;
				buffer[length - 1] = charSeparator;
			} else {
				buffer[length - 1] = charSeparator;
				lastKey = -2;
			}
			
			setInterval(1, (byte) 0);
		}
	}
	/**
	 * Pressing another key while one is pending commits the pending character first, unless the
	 * buffer is full, in which case the last slot is overwritten. Pressing the same key again
	 * steps cycleIndex, except on a separator slot.
	 */
	private void cycleKey(int key) {
		if(key != lastKey && lastKey != -2) {
			if(length != maxLength) {
				advanceCursor();
			}
			cycleIndex = 0;
			lastKey = key;
		} else {
			if(lastKey == -2) {
				cycleIndex = 0;
				lastKey = key;
			} else if(buffer[length - 1] != charSeparator) {
				cycleIndex++;
			}
		}
		
		// Worked: key 2 pressed four times gives a, b, c, and then 3 % 3 = 0 gives 'a' again.
		if(cycleIndex > 0) {
			cycleIndex %= keyChars[lastKey].length;
		} else if(cycleIndex < 0) {
			cycleIndex = keyChars[lastKey].length - 1;
		}
		buffer[length - 1] = keyChars[lastKey][cycleIndex];
		redraw();
		// Single-character groups request the commit after interval 1 rather than 24, with nothing
		// to cycle to.
		if(keyChars[key].length == 1) {
			setInterval(1, (byte) 2);
		} else {
			setInterval(24, (byte) 2);
		}
	}
	
	/**
	 * Text longer than maxLength is cut off. advanceCursor then opens a separator slot only if
	 * there is room, so "hello" with maxLength 5 keeps length 5 and no placeholder.
	 */
	public final void setText(String text) {
		if(text == null || text.length() == 0) {
			clearText();
			return;
		}
		for(int i = 0; i < buffer.length; i++) {
			buffer[i] = '\0';
		}
		int newLength = Math.min(text.length(), maxLength);
		for(int i = 0; i < newLength; i++) {
			buffer[i] = text.charAt(i);
		}
		length = newLength;
		advanceCursor();
		redraw();
	}
	
	/**
	 * A trailing separator slot is dropped from the result, so a cleared field returns an empty
	 * string.
	 */
	public final String getText() {
		String s;

		if(buffer[length - 1] == charSeparator || buffer[length - 1] == -2) {
			s = new String(buffer, 0, length - 1);
		} else {
			s = new String(buffer, 0, length);
		}
		return s;
	}
	
	public final void onRelease(Sprite sprite) {
	}
	
	public final boolean onUpdate(Sprite sprite) {
		return true;
	}
	
	public final boolean canHandleKey(Sprite sprite, int id, int event) {
		return true;
	}
	
	public final void onTimer(Sprite sprite, int command) {
		switch(command) {
			// Command 2 is the value cycleKey passes to setInterval, so a pause after a key press
			// commits the pending character.
			case 2:
				advanceCursor();
				redraw();
				break;
			case 3:
				clearText();
				redraw();
				state = 4;
				break;
		}
	}
}
