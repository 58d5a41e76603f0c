/*
 * Runs a game on a MIDP Canvas. start() calls the subclass init() and then starts a thread on
 * run(). Each tick, run() drains queued key events into a key-state table, handles pending
 * hide/show changes by calling pause() or resume(), updates the LayerGroup scene and the subclass,
 * and every frameInterval ticks repaints synchronously. keyPressed and keyReleased run on the UI
 * thread and push signed codes into a small queue under the canvas lock, which run() empties under
 * the same lock. Many fields are static, and the constructor stores itself in instance, so
 * canvases share that state. Static helpers cover 12-bit fixed-point math, random numbers, loading
 * images from a packed resource file, number padding and dot splitting.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class GameCanvas extends Canvas implements Runnable {
	
	/**
	 * @return the mIDlet
	 */
	public static MIDlet getMIDlet() {
	    return midlet;
	}

	/**
	 * @param mIDlet the mIDlet to set
	 */
	public static void setMIDlet(MIDlet midlet) {
	    GameCanvas.midlet = midlet;
	}

	// Pause/Resume management
	private boolean ready = false;
	/**
	 * Read only by the constructor's startup message.
	 */
	private static int version = 18;
	private boolean paintAllowed = true;
	/**
	 * Set by showNotify/hideNotify on the UI thread, then consumed and cleared by run() on the
	 * next tick.
	 */
	private boolean hidePending, showPending;
	public static boolean hidden = false;
	public static boolean debug = false;
	public static boolean soundEnabled = true;
	public static boolean stopped = false;
	private static boolean initialized = false;
	public static long lastTime;
	/**
	 * Static guard that stops a nested paint call from drawing while another is in progress.
	 */
	private static boolean painting = false;
	private int speed = 1;
	private static int lastEvent = 0;
	private static int platformType;
	public String title = "";
	
	// Rendering
	public int[] pendingClip;
	
	// Input handler
	public static Platform platform;
	private long startTime = 0;
	public static boolean active = false;
	/**
	 * Integer.MIN_VALUE marks a pointer position that has not yet been reported.
	 */
	private int[] pressedPos = { Integer.MIN_VALUE, Integer.MIN_VALUE };
	private int[] releasedPos = { Integer.MIN_VALUE, Integer.MIN_VALUE };
	private int[] draggedPos = { Integer.MIN_VALUE, Integer.MIN_VALUE };

	public boolean clipSet = false;
	public static int[] clipRect;
	
	/**
	 * -1 means not yet captured: the first canvas records its screen size, and later canvases keep
	 * that value. scale() divides by defaultWidth.
	 */
	public static int defaultWidth = -1;
	public static int defaultHeight = -1;

	/**
	 * getGameAction tests these before anything else, so while they stay 0 a key code of 0 maps to
	 * 15.
	 */
	public static int softLeftKey = 0;
	public static int softRightKey = 0;
	public static int menuKey = 0;
	
	// FPS Regulator
	private int frameInterval = 1;
	/**
	 * Counts down once per tick; at zero run() repaints and reloads it from frameInterval.
	 */
	static int frameCounter = 1;

	// Midlet
	private static MIDlet midlet;
	public static final int[] BLACK = new int[] { 0, 0, 0 };
	public static final int[] WHITE = new int[] { 255, 255, 255 };
	public static final int[] RED = new int[] { 255, 0, 0 };
	private Thread thread;

	// Fps display
	private int frames = 0;

	/**
	 * A nonzero value makes run() block in wait() after each repaint until the canvas is notified.
	 * startTimer sets 22 and stop() sets 0.
	 */
	private int waitTicks = 0;

	/**
	 * instance is assigned before createPlatform() so a subclass platform can reach the canvas. A
	 * w or h of -1 selects the recorded default size, and a null midlet keeps any MIDlet set
	 * earlier.
	 */
	public GameCanvas(MIDlet midlet, int w, int h) {
		System.out.println("MEAT Version " + version);
		instance = this;
		platform = createPlatform();
		lastEvent = 0;
		platformType = detectPlatform();
		platform.setCanvas(this);
		if (defaultWidth == -1) {
			defaultWidth = getWidth();
		}
		if (defaultHeight == -1) {
			defaultHeight = getHeight();
		}
		if (w == -1 || h == -1) {
			width = defaultWidth;
			height = defaultHeight;
		} else {
			width = w;
			height = h;
		}
		if (midlet != null) {
			GameCanvas.midlet = midlet;
		}
		// The default clip covers the whole logical size; paint() applies it when no one-shot clip
		// is pending.
		clipRect = new int[] { 0, 0, width, height };
		sceneManager = new LayerGroup();
		frameCounter = 1;
	}

	public final void setFillColor(int[] color) {
		sceneManager.setFillColor(color);
	}
	
	/**
	 * running is set before init() so a paint during init is not refused. init() runs on the
	 * caller's thread, before the loop thread exists.
	 */
	public final void start() {
		running = true;
		init();
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * @return the sceneManager
	 */
	public final LayerGroup getSceneManager() {
		return sceneManager;
	}

	/**
	 * @param l
	 *            the layer to add
	 */
	public final void addLayer(Sprite l) {
		sceneManager.addChild(l);
	}

	public final void removeLayer(Sprite l) {
		sceneManager.removeChild(l);
	}

	/** The instance. */
	public static GameCanvas instance;

	/** The game loop. */
	public final void run() {
		// b is always true, so the loop runs until stop() clears running. cleanup() then runs on
		// this thread.
		boolean b = true;
		startTime = System.currentTimeMillis();
		lastTime = System.currentTimeMillis();
		showPending = false;
		hidePending = false;

		while (running == b) {
			// handle key events
			GameCanvas gameCanvas = this;
			
			synchronized (this) {
				// The queue is copied to a snapshot, then overwritten from keyQueuePrev with the
				// count reset, so the UI thread refills it from slot 0 while this thread processes
				// the copy.
				System.arraycopy(gameCanvas.keyQueue, 0, gameCanvas.keyQueueSnapshot, 0, gameCanvas.keyQueue.length);
				System.arraycopy(gameCanvas.keyQueuePrev, 0, gameCanvas.keyQueue, 0, gameCanvas.keyQueue.length);
				gameCanvas.keyCount = 0;
			}
			// Process key events up to the first empty slot
			for (int i = 0; i < gameCanvas.keyQueueSnapshot.length && gameCanvas.keyQueueSnapshot[i] != 0; i++) {
				if (gameCanvas.keyQueueSnapshot[i] < 0) {
					int keyCode = 0 - (gameCanvas.keyQueueSnapshot[i]);
					// Codes outside 0..99 are ignored so keyStates indexing stays in range.
					if (keyCode < gameCanvas.keyStates.length && keyCode >= 0) { // Valid key
						gameCanvas.onKeyDown(keyCode);
						gameCanvas.keyStates[(keyCode)] = b;
						int gameAction = gameCanvas.getGameAction(keyCode);
						if (gameAction > 0) {
							gameCanvas.keyStates[(gameAction)] = b;
						}
					}
				} else {
					int keyCode = gameCanvas.keyQueueSnapshot[i];
					if (keyCode < gameCanvas.keyStates.length && keyCode >= 0) { // Valid key
						gameCanvas.keyStates[(keyCode)] = false;
						int gameAction = gameCanvas.getGameAction(keyCode);
						if (gameAction > 0) {
							gameCanvas.keyStates[(gameAction)] = false;
						}
					}
				}
			}

			frameCounter--;
			// Keys are cleared so nothing stays held across the hide. pause() is called only if
			// the game was not already paused.
			if (hidePending) {
				// Clear keys
				gameCanvas = this;
				clearKeys();
				if (!gameCanvas.paused) {
					gameCanvas.pause();
				}
				gameCanvas.paused = b;
				hidePending = false;
			}
			if (showPending) {
				// Clear keys
				gameCanvas = this;
				clearKeys();
				// If the game is not paused and more than 15000 ms have passed since lastTime,
				// showing pauses it and restamps lastTime; otherwise a paused game is resumed.
				long timeNow = System.currentTimeMillis();
				if (!gameCanvas.paused && (timeNow - lastTime) > 15000) {
					lastTime = timeNow;
					gameCanvas.pause();
				} else {
					if (gameCanvas.paused) {
						gameCanvas.paused = false;
						gameCanvas.resume();
					}
				}
				showPending = false;
			}
			// Game state advances only while unpaused and shown: the scene update runs first, then
			// the subclass update, then the scene's canUpdate.
			if (!paused && isShown()) {
				frames++;
				sceneManager.update(tick);
				update();
				sceneManager.canUpdate(tick);
			}
			// With frameInterval 1, every tick repaints.
			if (frameCounter == 0) {
				requestRepaint();
				// Wait for paint to complete if timer enabled
				if (waitTicks != 0) {
					// wait() releases the lock, so keyPressed, keyReleased and stop() can still
					// run. stop()'s notifyAll wakes this wait.
					synchronized (this) {
						try {
							wait();
						} catch (InterruptedException e) {
						}
					}
				}
				frameCounter = frameInterval;
			}
			// tick is a byte, so it wraps from 127 to -128.
			tick++;
		}
		cleanup();
	}

	public abstract void init();

	public abstract void update();

	public abstract void cleanup();

	public abstract Platform createPlatform();

	/**
	 * Synchronized because notifyAll needs the monitor. Clearing waitTicks keeps run() from
	 * waiting again after it wakes.
	 */
	public final synchronized boolean stop() {
		System.out.println("stop");
		if (timer != null) {
			timer.cancel();
		}
		waitTicks = 0;
		running = false;
		notifyAll();
		return true;
	}

	public void paint(Graphics g) {
		// For the two listed event codes, drawing happens only inside requestRepaint (paintAllowed
		// false). paintAllowed then flips back to true, so any further paint with paintAllowed
		// true returns early. Other codes fall through.
		switch (lastEvent) {
		case 65538:
		case 786433:
			if (!paintAllowed) {
				paintAllowed = true;
			} else {
				return;
			}
		}
		// While stopped or already painting, nothing is drawn and only a message is printed.
		if (running && !painting) {

			painting = true;
			currentGraphics = g;
			// The full clip is set only once until cleared, except that the listed event or
			// platform codes force it every time. It is skipped when a pending clip is about to be
			// used.
			if ((!clipSet || lastEvent == 786433 || platformType == 1245184)
					&& pendingClip == null) {
				g.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
				clipSet = true;
			}
			// The pending clip is used for a single frame. The static clipRect is swapped for the
			// duration of paintSelf, then restored, and clipSet is cleared so the next normal
			// paint resets the full clip.
			if (pendingClip != null) {
				// Save clipRect
				int[] oldClip = clipRect;
				clipRect = pendingClip;
				currentGraphics.setClip(clipRect[0], clipRect[1],
						clipRect[2], clipRect[3]);
				sceneManager.paintSelf(scrollX, 0, currentGraphics);
				clipRect = oldClip;
				clipSet = false;
				pendingClip = null;
			} else {
				// Normal mode, draw each layer
				sceneManager.paintSelf(0, 0, currentGraphics);
			}
			painting = false;
		} else {
			System.out.println("Not running or paint in progress " + running
					+ " " + painting);
		}
	}

	/**
	 * Start timer.
	 * 
	 * @param delay
	 *            unused
	 */
	public final void startTimer(int delay) {
		// The delay argument is ignored: frames are scheduled every 45 ms, starting after 45 ms.
		waitTicks = 22;

		// Cancelling the old timer prevents two frame timers from running at once.
		if (timer != null) {
			timer.cancel();
		}
		FrameTask task = new FrameTask(this);
		timer = new Timer();
		timer.scheduleAtFixedRate(task, 45, 45);

	}

	/**
	 * The generator is seeded lazily. For nonzero i the result is in 0..|i|-1: nextInt() % i keeps
	 * the dividend's sign, and the negation flips it. Example: nextInt() = -7 and i = 5 give -2,
	 * which becomes 2. An i of 0 returns 0.
	 */
	public static int nextRandom(int i) {
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}
		if (i == 0)
			return 0;
		int r = (random.nextInt() % i);
		if (r < 0)
			r = -r;
		return r;
	}

	/**
	 * nextRandom(100) yields 0..99, so p = 30 is true for 30 of the 100 values. p <= 0 is never
	 * true and p >= 100 is always true.
	 */
	public static boolean percentChance(int p) {
		return nextRandom(100) < p;
	}

	public final void requestRepaint() {

		if (clipRect == null) {
			clipRect = new int[] { 0, 0, width, height };
		}
		// Clearing paintAllowed lets paint() draw for the listed event codes. serviceRepaints()
		// blocks until that paint finishes, and only then is the flag restored.
		paintAllowed = false;
		if (pendingClip != null) {
			// With a pending clip the whole canvas is invalidated, because paint() sets the
			// narrower clip itself.
			repaint();
		} else {
			repaint(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
		}

		serviceRepaints();
		paintAllowed = true;

	}

	public static void log(String s) {

	}

	public static Image createImage(String file) {
		Image img = null;
		try {
			// First tries resourcePrefix + file as a normal resource; if that fails, the file is
			// looked up by name in the packed /img.dat.
			System.out.println("Loading Image:" + resourcePrefix + file);
			img = Image.createImage(resourcePrefix + file);
		} catch (Exception e) {
			System.out.println("Could not load image " + resourcePrefix + file);
			e.printStackTrace();
		}
		if (img == null) {
			InputStream is = ResourceLoader.getResourceAsStream("/img.dat");
			byte[] b = findResource(is, file);
			img = Image.createImage(b, 0, b.length);
		}
		return img;
	}

	/**
	 * Records are read in sequence: a short name length, the name bytes, an int skip count and an
	 * int size. On a name match, skip bytes are skipped and size bytes returned. A name that is
	 * not found ends in an end-of-stream error, which is rethrown. The stream is closed on both
	 * paths.
	 */
	private static byte[] findResource(InputStream is, String filename) {
		try {
			DataInputStream dis = new DataInputStream(is);

			while (true) {
				int nameLen = dis.readShort();
				byte nameBuffer[] = new byte[nameLen];
				// DataInputStream does not buffer, so reading name bytes straight from is keeps
				// both views at the same position.
				readUpTo(is, nameBuffer, nameBuffer.length);

				if (filename.equals(new String(nameBuffer))) {
					int skipLen = dis.readInt();
					int size = dis.readInt();
					is.skip(skipLen);
					byte[] buffer = new byte[size];
					readUpTo(is, buffer, buffer.length);
					is.close();
					return buffer;
				}
				// Skips the two int fields of a record whose name did not match.
				is.skip(8);
			}
		} catch (Throwable throwable) {
			try {
				is.close();
			} catch (Exception e) {
			}
			// rethrow throws the original Throwable unchanged, checked or not, without wrapping
			// it.
			throw rethrow(throwable);
		}
	}

	/**
	 * Keeps reading until len bytes arrive, the stream ends or a read throws, and returns the
	 * count read; it never throws.
	 */
	private static int readUpTo(InputStream in, byte[] b, int len) {
		int size = len;
		int off = 0;
		while (size > 0) {
			try {
				int read = in.read(b, off, size);
				if (read < 0) {
					return off;
				}
				off += read;
				size -= read;
			} catch (Exception e) {
				return off;
			}
		}
		return off;
	}

	/**
	 * Create a blank image
	 * 
	 * @param width
	 *            of image
	 * @param height
	 *            of image
	 * @param u
	 *            unused
	 * 
	 */
	public static Image createBlankImage(int width, int height, int u) {
		return Image.createImage(width, height);
	}

	public void showNotify() {
		// Only sets flags; the loop thread handles them on its next tick.
		showPending = true;
		hidden = false;
	}

	public void hideNotify() {
		hidden = true;
		if (!paused) {
			// An already paused game needs no hide handling.
			hidePending = true;
		}
	}	

	public final void clearKeys() {
		// Clears both raw key codes and game-action entries, since both share keyStates.
		for (int i = keyStates.length - 1; i >= 0; i--) {
			keyStates[i] = false;
		}
	}

	/**
	 * Maps soft keys to 15 (left), 17 (right) and 16 (menu), number keys to
	 * directions and fire.
	 */
	public int getGameAction(int keyCode) {
		// Soft-key codes are compared before the switch, so they take precedence over any
		// game-action value they happen to equal.
		if (keyCode == softLeftKey) {
			return 15;
		}
		if (keyCode == softRightKey) {
			return 17;
		}
		if (keyCode == menuKey) {
			return 16;
		}
		switch (keyCode) {
		case UP:
		case LEFT:
		case RIGHT:
		case DOWN:
		case FIRE:
		case 15:
		case 17:
			return keyCode;
		// KEY_POUND (35) and KEY_STAR (42) are passed through unchanged.
		case KEY_POUND:
			return KEY_POUND;
		case KEY_STAR:
			return KEY_STAR;
		case KEY_NUM2:
			return UP;
		case KEY_NUM4:
			return LEFT;
		case KEY_NUM5:
			return FIRE;
		case KEY_NUM6:
			return RIGHT;
		case KEY_NUM8:
			return DOWN;
		default: {
			int gameAction;
			try {
				// Canvas.getGameAction throws IllegalArgumentException for invalid codes, which
				// maps to 0 here.
				gameAction = super.getGameAction(keyCode);
			} catch (Exception e) {
				return 0;
			}
			if (gameAction != 0) {
				return gameAction;
			}
			// A key with no game action returns its own code, so run() marks the same keyStates
			// entry twice.
			return keyCode;
		}
		}
	}

	/** Unpause, resume. */
	public abstract void resume();

	/** Pause the game. */
	public abstract void pause();

	/** The resource prefix. */
	public static String resourcePrefix = "/";

	/** Screen width. */
	public static int width = 0;

	/** Screen height. */
	public static int height = 0;

	/** The scene manager. */
	private LayerGroup sceneManager;

	private static Graphics currentGraphics;

	/** The running. */
	private boolean running = false;

	/** The paused. */
	public boolean paused = false;
	private static Random random = null;

	private Timer timer;

	public static boolean visibleFlag;
	private int scrollX = 0;
	private int scrollY = 0;

	byte tick = 1;

	// Keyboard
	private boolean[] keyStates = new boolean[100];
	/**
	 * keyPressed and keyReleased add only while keyCount < 9, so the last of the 10 slots stays 0
	 * and ends the run loop's scan.
	 */
	private int keyCount = 0;
	private int keyQueue[] = new int[10];
	private int keyQueuePrev[] = new int[keyQueue.length];
	private int keyQueueSnapshot[] = new int[keyQueue.length];

	// Math
	private static int fixedBits;
	private static int fixedScale;
	private static int fixedRoundBias;
	/** The one. */
	public static final int FIXED_ONE;
	/** The half. */
	public static final int FIXED_HALF;
	/** The fixed max. */
	public static final int fixedMax;
	/** The fixed min. */
	public static final int fixedMin;

	static {
		// 12 fractional bits give FIXED_ONE 4096, FIXED_HALF 2048 and fixedRoundBias 2047;
		// fixedMax is 0x7fffffff - 2047 and fixedMin is Integer.MIN_VALUE + 2047.
		fixedBits = 12;
		fixedScale = pow(2, fixedBits);
		fixedRoundBias = (fixedScale / 2) - 1;
		FIXED_ONE = 1 << fixedBits;
		FIXED_HALF = FIXED_ONE / 2;
		fixedMax =

			0x7fffffff - fixedRoundBias;
		fixedMin =

			0x80000000 + fixedRoundBias;

	}
	
	private static int fixedConstA, fixedConstB;
	
	// 12867 is roughly PI in fixed point: A = PI * 2, B = PI / 2
	static {
		// smscale is 8192. fixedConstA = (12867 * 8192 + 2047) >> 12 = 25734, and fixedConstB =
		// fixedDivide(12867, 8192) = 6433.
		int smscale = 2 << fixedBits;
		fixedConstA = (int) (((long) 12867 * smscale + fixedRoundBias) >> fixedBits);
		fixedConstB = fixedDivide(12867, 2 << fixedBits);
	}

	/**
	 * Converts integers to fixed point rep
	 * 
	 * @param value
	 *            the value
	 * @return the int
	 */
	public static final int toFixed(int value) {
		// Example: 3 becomes 12288. Values outside -524288..524287 overflow.
		value = value << fixedBits;

		return value;
	}

	/** Converts a fixed point value to an integer, rounding to nearest. */
	public static final int fromFixed(int value) {
		boolean neg = false;

		// Save sign
		if (value < 0) {
			value = -value;
			neg = true;
		}
		// Rounding works on the magnitude, and only a fraction above one half rounds up: 6144
		// (1.5) gives 1, 6145 gives 2 and -6145 gives -2.
		int frac = value & (FIXED_ONE - 1);

		if (frac > FIXED_HALF) // Round up
		{
			value = (value >> fixedBits) + 1;
		} else {
			value = value >> fixedBits;
		}
		// Re-add sign
		if (neg) {
			return -value;
		} else {
			return value;
		}
	}

	/**
	 * Fixed-point divide. !!WATCH out, IntOverflow possible!!
	 * 
	 * @param dividend
	 *            the dividend
	 * @param divisor
	 *            the divisor
	 * @return the fixed point quotient
	 */

	public static final int fixedDivide(int dividend, int divisor) {

		// Shifting by 24 before dividing leaves 12 extra fractional bits; the bias and the final
		// shift round them off. Example: 1.0 / 2.0 is (4096 << 24) / 8192 = 8388608, giving 2048
		// (0.5). A zero divisor throws ArithmeticException.
		long quotient = (long)dividend << (fixedBits << 1);

		quotient = quotient / divisor;
		quotient += fixedRoundBias;

		return (int) (quotient >> fixedBits);
	}

	/**
	 * A power of 0 gives 1; otherwise base is multiplied power - 1 more times, with no overflow
	 * check. The static block uses pow(2, 12) = 4096.
	 */
	public static final int pow(int base, int power) {
		int product = base;
		if (power == 0) {
			return 1;
		}
		power--;
		while (power > 0) {
			product = product * base;
			power--;
		}
		return product;
	}

	// Methods for testing key presses
	public synchronized void keyPressed(int keyCode) {

		// A press is ignored when the queue is nearly full or the raw code already reads as down,
		// which drops repeats of a held key. Soft keys, and codes below 35 with a positive action,
		// are queued as their negated action. Other non-negative codes are queued as their negated
		// code.
		if (keyCount < keyQueue.length - 1 && !isKeyDown(keyCode)) {
			try {
				int gameAction = getGameAction(keyCode);
				// soft keys, or mapped keys below KEY_POUND
				if (gameAction == 15
						|| gameAction == 17
						|| (keyCode < 35 && gameAction > 0)) {
					keyQueue[keyCount] = 0 - (gameAction);
					keyCount++;
					return;
				}
			} catch (IllegalArgumentException e) {
			}

			if (keyCode >= 0) {
				keyQueue[keyCount] = 0 - (keyCode);
				keyCount++;
			}
		}
	}

	public synchronized void keyReleased(int keyCode) {
		// Mirrors keyPressed but queues positive values and has no already-down check.
		if (keyCount >= keyQueue.length - 1) {
			return;
		}
		try {
			int gameAction = getGameAction(keyCode);
			// soft keys, or mapped keys below KEY_POUND
			if (gameAction == 15
					|| gameAction == 17
					|| (keyCode < 35 && gameAction > 0)) {
				keyQueue[keyCount] = (gameAction);
				keyCount++;
				return;
			}
		} catch (IllegalArgumentException e) {
		}
		if (keyCode >= 0) {
			keyQueue[keyCount] = (keyCode);
			keyCount++;
		}
	}

	public void onKeyDown(int keyCode) {
	}

	public final boolean isKeyDown(int keyCode) {
		if (keyCode < keyStates.length && keyCode >= 0) { // Valid key
			return keyStates[(keyCode)];
		} else {
			return false;
		}
	}

	/**
	 * Rectangles are {x, y, w, h}. Example: {0,0,10,10} and {5,5,10,10} give {0,0,15,15}.
	 */
	public static final int[] unionRect(int[] a, int[] b) {
		int minX = Math.min(a[0], b[0]);
		int maxX = Math.max(a[0] + a[2], b[0] + b[2]);
		int minY = Math.min(a[1], b[1]);
		int maxY = Math.max(a[1] + a[3], b[1] + b[3]);
		return new int[] { minX, minY, maxX - minX, maxY - minY };
	}

	/** Scales a length given for the design width (defaultWidth) to the screen width. */
	public static int scale(int value) {
		// Multiplying before dividing keeps precision: with width 240 and defaultWidth 176, 88
		// becomes 120.
		return value * width / defaultWidth;
	}

	public static final int[] makeRect(int x, int y, int w, int h) {
		return new int[] { x, y, w, h };
	}

	public void pointerPressed(int x, int y) {
		pressedPos[0] = x;
		pressedPos[1] = y;
	}

	public void pointerReleased(int x, int y) {
		releasedPos[0] = x;
		releasedPos[1] = y;
	}

	public void pointerDragged(int x, int y) {
		draggedPos[0] = x;
		draggedPos[1] = y;
	}
	
	public abstract int detectPlatform();

	/** Reads length bytes into the buffer, starting at index 0. */
	public static void readFully(InputStream inputStream, byte buffer[], int offset,
			int length) {
		// Reads into buffer from index 0 whatever offset is passed. Exceptions are rethrown
		// unchecked.
		for (int pos = 0, end = length + 0, read = 0; pos != end && read != -1; pos += read) {
			try {
				read = inputStream.read(buffer, pos, end - pos);
			} catch (Throwable throwable) {
				throw rethrow(throwable);
			}
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(
			Throwable throwable) throws T {
		throw (T) throwable;
	}

	
	/** Pads the value with zeros to 7 digits, capping it at 9999999. */
	public static final String formatNumber(int iValue, int iPadding) {
		// Examples: 42 gives "0000042" and 12345678 gives "9999999". The length check counts a
		// minus sign.
		String s = String.valueOf(iValue);
		if (s.length() > 7) {
			int n = 7;
			if (n < 0)
				throw new IllegalArgumentException("negative powers not supported");
			long l = 1L;
			while (n > 0) { l *= 10L; n--; }
			s = String.valueOf(l - 1L);
		}
		while (s.length() < 7) {
			s = new StringBuffer().append('0').append(s).toString();
		}
		return s;
	}
	
	/**
	 * Splits on '.' whatever delim is passed. A dot at index 0 adds no field, but later empty
	 * fields are kept: "a..b" gives ["a", "", "b"]. Null or empty input gives an empty Vector.
	 */
	public static Vector splitDots(String line, char delim) {
		Vector fields = new Vector();
		if (line == null || line.length() == 0) {
			return fields;
		}

		int linelen = line.length();
		int bpos = 0;
		int epos = 0;

		do {
			int pos = line.indexOf('.', bpos);
			epos = (pos == -1 ? linelen : pos);
			if (epos > 0) {
				fields.addElement(line.substring(bpos, epos));
			}
			if (epos < linelen) {
				bpos = epos + 1;
			}
		} while (epos < linelen);
		return fields;
	}
	
	
}
