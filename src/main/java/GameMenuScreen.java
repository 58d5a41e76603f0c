/*
 * Runs the front end of a MIDP game around a game screen supplied by a subclass: splash screens,
 * an options menu, paged instruction and about text, a high-score view, yes/no confirm screens and
 * a landscape warning. Each of these is built as a LayerGroup and added as a layer on the canvas.
 * The int field mode records which screen owns input: setMode builds screens, onKeyDown and update
 * dispatch on mode, and onRelease and onTimer react to sprites whose TIMER_COUNTER holds a mode or
 * command id. While the options menu shows over a running game, that game is parked in
 * suspendedScreen, and setSuspended(false) puts it back. Settings and the best score persist in
 * the "save_game" record store, text is read lazily from /properties.txt, and sounds are found
 * through an index at the head of /audio.dat.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Subclasses provide the game screen through createStartScreen, a record store name that also
 * prefixes the instruction and about property keys, and onCleanup. Most sprites created here get
 * this object as their manager, so their timer and release callbacks come back to onTimer and
 * onRelease below.
 */
public abstract class GameMenuScreen extends GameCanvas implements Listener, Listener2 {
    private static String splash1Path = "splash_1.png";
    public static String splash2Path = "splash_2.png";
    /**
     * Base layout unit in pixels. The constructor resets it to 8, and the arrow size, padding,
     * fonts and default game size are then picked by switches on this value.
     */
    public static int cellSize = 8;
    public static int idleTicks;
    /**
     * Stays -1 until initGameWidth matches a known cellSize; the constructor then clamps it to the
     * canvas width.
     */
    public static int gameWidth = -1;
    public static int gameHeight = -1;
    private static int arrowWidth;
    private static int arrowHeight;
    private static boolean reservedFlag = false;
    /**
     * When above -1, update forwards held UP and DOWN keys to onKeyDown on every frame while the
     * options menu has input (mode 111). When above 0, showOptions resizes the menu to this many
     * items.
     */
    public static int selectedOption = -1;
    public static int[] borderColors = null;
    private static int[] bounds = null;
    private static int menuSpacing = 1;
    /**
     * Computed first from the canvas height at class load and recomputed in the constructor once
     * cellSize is final. It is the lower limit passed to the options menu's startScroll.
     */
    private static int bottomMargin = GameCanvas.height - GameMenuScreen.cellSize;
    public static int optionGap = 1;
    private static int columnCount = 1;
    public static int optionPadding = GameMenuScreen.cellSize / 4;
    private static int defaultIndex = 0;
    private static int indentOffset = 2;
    public static boolean flagH;
    public static boolean useTextMarkers;
    public static boolean alignSecondary;
    private static boolean showSecondaryItem;
    private static boolean flagL;
    private static boolean showInstructions;
    private boolean flagN = false;
    private boolean flagO = false;
    private static int itemPadding;
    public static final byte blinkPeriod;
    private Board animator;
    private LayerGroup optionsMenu;
    private Board scroller;
    private SpriteAnimation[] optionIcons;
    public SpriteAnimation cursor;
    public Object highScores;
    /**
     * Set by requestTransition and consumed by the next update, which retires the game screen and
     * moves on to high-score entry or the menu.
     */
    private boolean transitionPending;
    /**
     * Chooses between mode 110 and mode 111 when update returns to the menu after a transition. It
     * is cleared once used.
     */
    private boolean returnToGame;
    /**
     * Frames left before update plays the click sound after a resume. Every path that stops audio
     * resets it to 0, so a pending click is dropped.
     */
    private int resumeCountdown;
    private String moreGamesUrl = "";
    private boolean propertiesLoaded = false;
    /**
     * Holds the clip rectangle array that was in use before a suspend or landscape warning
     * replaced it with a full-screen one. It is restored when the game resumes or the device
     * returns to portrait.
     */
    private int[] savedViewport;
    /**
     * Maps a sound name to the Integer id returned by the platform. Failed loads are not stored,
     * so a later call tries that name again.
     */
    private Hashtable soundCache = new Hashtable();
    private static int clickSoundId;
    /**
     * The GameState layer hidden behind the options menu while the game is paused. Many branches
     * test it for null to tell "menu over a running game" apart from "menu at start-up".
     */
    private LayerGroup suspendedScreen;
    private static int[] clearColor;
    private static int[] focusColor;
    private Font regularFont;
    private Font headerFont;
    private int lastSelection;
    private int pageCount;
    private Vector pageTexts;
    private SpriteAnimation previewSprite;
    private Image previewImage;
    private Sprite previewItem;
    private LayerGroup pageMenu;
    private Sprite upArrow;
    private Sprite downArrow;
    /**
     * Height in pixels of the last page laid out by layoutInstructions. update and updateScroll
     * compare it with the visible area to decide whether scrolling and the arrow animation are
     * enabled.
     */
    private int contentHeight;
    private static int[] backgroundColor;
    private static int[] textColor;
    private static int scaledUnit;
    private static int iconCount;
    private static int headerHeight;
    private static int sidePadding;
    private int optionIndex = 0;
    /**
     * Index into bestScore and into the HighScoreScreen tables. With bestScore sized 1, only 0 is
     * in range.
     */
    public int highScoreTable = 0;
    private int[] bestScore = new int[1];
    /**
     * Created lazily by lookupProperty and then filled by loadProperties. A key that missed after
     * the file was read may be stored with an empty value so that later lookups return at once.
     */
    private Hashtable properties = null;
    public SpriteAnimation[] arrowSprites;
    public LayerGroup currentScreen;
    private LayerGroup highScoreView;
    private LayerGroup contentScreen;
    private LayerGroup backdropScreen;
    private LayerGroup confirmScreen;
    private LayerGroup landscapeScreen;
    /**
     * Current screen state: 101/102 splashes, 103/110/111 options, 104 instructions, 107/109 game,
     * 108 about, 112/117 confirm, 113 high-score view, 114 high-score entry, 115 landscape
     * warning, 119/120 message screens.
     */
    public int mode;
    /**
     * Mode in effect when the landscape warning took over, restored by sizeChanged.
     */
    private int savedMode;
    public static boolean hasAbout;
    public static int volume;
    private short savedSetting = 12041;
    private int[] screenBounds = {0, 0, GameCanvas.width, GameCanvas.height};
    private static Image optionsImage;
    private static int[] colorYellow;
    private static int[] colorPink;
    private static int[] colorOrange;
    private static int[] colorRed;
    public BitmapFont bitmapFont;
    private Alignment headerBar;
    private static int[] colorPinkAlt;
    private static int[] colorYellowAlt;

    static {
        flagH = false;
        useTextMarkers = true;
        alignSecondary = true;
        showSecondaryItem = true;
        flagL = false;
        showInstructions = true;
        // Copies Board.frameDelay once, when the class loads, so it is a constant for the class's
        // lifetime even though it is not a compile-time constant.
        blinkPeriod = Board.frameDelay;
        clickSoundId = -1;
        clearColor = new int[]{0, 0, 24};
        iconCount = 8;
        // One and a half cells: 12 pixels with a cellSize of 8.
        headerHeight = cellSize + cellSize / 2;
        sidePadding = cellSize;
        hasAbout = false;
        volume = 100;
        colorYellow = new int[]{255, 223, 88};
        colorPink = new int[]{253, 100, 137};
        colorOrange = new int[]{237, 173, 79};
        colorRed = new int[]{194, 54, 90};
        int[] defaultPadding = new int[]{cellSize / 4, cellSize / 4, cellSize / 4, cellSize / 4};
        colorPinkAlt = new int[]{253, 100, 137};
        colorYellowAlt = new int[]{255, 223, 88};
    }

    /**
     * Passes -1 for both canvas dimensions instead of the requested ones. It fixes cellSize at 8,
     * derives the game size from tables, and then picks the arrow size, padding and fonts. Those
     * must be set before init loads the arrow sprites, because the sprite rectangles depend on
     * arrowWidth and arrowHeight.
     */
    public GameMenuScreen(MIDlet midlet, int requestedWidth, int requestedHeight) {
        super(midlet, -1, -1);
        cellSize = 8;
        scaledUnit = GameCanvas.scale(8);
        idleTicks = 0;
        this.initGameWidth();
        this.initGameHeight();
        // Clamps the table sizes to the real canvas. For example, a 128x160 table size on a
        // 120x160 canvas becomes 120x160.
        if (gameWidth > GameCanvas.width) {
            gameWidth = GameCanvas.width;
        }

        if (gameHeight > GameCanvas.height) {
            gameHeight = GameCanvas.height;
        }

        System.out.println("***********************************************");
        System.out.println("Movie Width is:" + GameCanvas.width);
        System.out.println("Movie Height is:" + GameCanvas.height);
        System.out.println("Game Width is:" + gameWidth);
        System.out.println("Game Height is:" + gameHeight);
        System.out.println("HUD Size is:" + 0);
        System.out.println("***********************************************");
        // With cellSize 8, arrow frames are 8x8 pixels and text padding is 4. Unlisted sizes fall
        // to 16x16 with padding 8.
        switch (cellSize) {
            case 8:
                arrowWidth = 8;
                arrowHeight = 8;
                itemPadding = 4;
                break;
            case 12:
                arrowWidth = 10;
                arrowHeight = 10;
                itemPadding = 4;
                break;
            case 18:
                arrowWidth = 12;
                arrowHeight = 12;
                itemPadding = 6;
                break;
            case 36:
                arrowWidth = 24;
                arrowHeight = 24;
                itemPadding = 12;
                break;
            case 48:
                arrowWidth = 32;
                arrowHeight = 32;
                itemPadding = 16;
                break;
            default:
                arrowWidth = 16;
                arrowHeight = 16;
                itemPadding = 8;
                break;
        }

        // The Font.getFont arguments are MIDP constants: face 64 is proportional, style 0 is plain
        // and 1 is bold, and size 8, 0 and 16 are small, medium and large. headerFont is always
        // the bold twin of regularFont.
        switch (cellSize) {
            case 8:
                this.regularFont = Font.getFont(64, 0, 8);
                this.headerFont = Font.getFont(64, 1, 8);
                break;
            case 12:
                this.regularFont = Font.getFont(64, 0, 8);
                this.headerFont = Font.getFont(64, 1, 8);
                break;
            case 18:
                this.regularFont = Font.getFont(64, 0, 0);
                this.headerFont = Font.getFont(64, 1, 0);
                break;
            case 24:
                this.regularFont = Font.getFont(64, 0, 16);
                this.headerFont = Font.getFont(64, 1, 16);
                break;
            default:
                this.regularFont = Font.getFont(64, 0, 16);
                this.headerFont = Font.getFont(64, 1, 16);
                break;
        }

        bottomMargin = GameCanvas.height - cellSize;
    }

    /**
     * Maps cellSize to a logical game width: 8→128, 12→176, 18→240, 24→360, 36→480, 48→720. Any
     * other value leaves gameWidth unchanged.
     */
    protected void initGameWidth() {
        switch (cellSize) {
            case 8:
                gameWidth = 128;
                return;
            case 12:
                gameWidth = 176;
                return;
            case 18:
                gameWidth = 240;
                return;
            case 24:
                gameWidth = 360;
                return;
            case 36:
                gameWidth = 480;
                return;
            case 48:
                gameWidth = 720;
                break;
            default:
                break;
        }
    }

    /**
     * Height counterpart of initGameWidth: 8→160, 12→220, 18→320, 24→416, 36→640, 48→832. Other
     * values leave gameHeight unchanged.
     */
    protected void initGameHeight() {
        switch (cellSize) {
            case 8:
                gameHeight = 160;
                break;
            case 12:
                gameHeight = 220;
                break;
            case 18:
                gameHeight = 320;
                break;
            case 24:
                gameHeight = 416;
                break;
            case 36:
                gameHeight = 640;
                break;
            case 48:
                gameHeight = 832;
                break;
            default:
                break;
        }
    }

    /**
     * Clears the canvas fill, stops all audio, drops any pending resume click and takes a fresh
     * screen from createStartScreen. Modes 107 and 109 both arrive here before setMode calls their
     * GameState entry hook.
     */
    private void restartGame() {
        this.setFillColor(null);
        GameCanvas.platform.stopAll();
        this.resumeCountdown = 0;
        this.currentScreen = this.createStartScreen();
    }

    public final void requestTransition() {
        this.transitionPending = true;
    }

    /**
     * Builds a variant name by inserting a suffix before the extension when the suffix is not
     * "_en". With a suffix "_xx", splash_1.png becomes splash_1_xx.png. If building or loading the
     * variant throws, the plain name is loaded instead.
     */
    private Image loadLocalizedImage(String name) {
        try {
            String suffix = ((String) null).toLowerCase();
            if (!suffix.equals("_en")) {
                Vector parts = GameCanvas.splitDots(name, '.');
                Image localized = GameCanvas.createImage(parts.elementAt(0) + suffix + "." + parts.elementAt(1));
                return localized;
            }
        } catch (Exception ignored) {
        }

        return GameCanvas.createImage(name);
    }

    /**
     * Builds a full-screen layer with a solid background and the splash image centred
     * horizontally. A load failure only leaves the image out. The 60-tick delay on the layer later
     * fires onTimer with counter 101 or 102, which advances the splash exactly as a key press
     * does.
     */
    private void showSplash(int sequence) {
        this.currentScreen = new LayerGroup(0, 0, GameCanvas.width, GameCanvas.height);
        Image splashImage = null;
        Sprite splashSprite;
        int[] bgColor;
        int splashY;
        switch (sequence) {
            case 1:
                bgColor = new int[]{0, 0, 0};

                try {
                    splashImage = this.loadLocalizedImage(splash1Path);
                } catch (Exception ignored) {
                }

                // splashY is a placement code, not a pixel row: 2 puts the image a third of the
                // way down the free space, 16 pins it to the top, 32 pins it to the bottom, and
                // any other value is used as the top row itself.
                splashY = 2;
                break;
            default:
                bgColor = new int[]{22, 0, 144};

                try {
                    splashImage = this.loadLocalizedImage(splash2Path);
                } catch (Exception ignored) {
                }

                splashY = 16;
        }

        if (bgColor[0] == -1) {
            this.currentScreen.setFillColor((int[]) null);
        } else {
            this.currentScreen.setFillColor(bgColor);
        }

        if (splashImage != null) {
            splashSprite = new Sprite(new SpriteAnimation(new Frame(splashImage)));
            splashSprite.position[0] = GameCanvas.width / 2;
            if (splashY == 2) {
                // Places the image a third of the way down the free space. On a 160-pixel canvas
                // with a 100-pixel image the top lands at (160-100)/3 = 20.
                splashSprite.alignTop((GameCanvas.height - splashSprite.getBounds()[3]) / 3);
            } else if (splashY == 32) {
                splashSprite.alignBottom(GameCanvas.height);
            } else if (splashY == 16) {
                splashSprite.alignTop(0);
            } else {
                splashSprite.alignTop(splashY);
            }

            this.currentScreen.addChild(splashSprite);
            // A first colour component of -1 means "no fill". In that case the canvas clip is
            // narrowed to the splash image so only its rectangle is redrawn.
            if (bgColor[0] == -1) {
                GameCanvas.clipRect[0] = splashSprite.getBounds()[0];
                GameCanvas.clipRect[1] = splashSprite.getBounds()[1];
                GameCanvas.clipRect[2] = splashSprite.getBounds()[2];
                GameCanvas.clipRect[3] = splashSprite.getBounds()[3];
                super.clipSet = false;
            }
        }

        this.currentScreen.setDelay((short) 60);
    }

    public final void refreshView() {
        this.getSceneManager().sortChildren();
    }

    public final int[] getScreenBounds() {
        return this.screenBounds;
    }

    /**
     * Called back by a Board to create the sprite for one item of menu id 12046, 12047 or 12048.
     * For 12048 (the instruction scroller) the item is the rendered page at itemIndex. Unknown ids
     * return null.
     */
    public final Sprite buildMenuItem(int menuId, int itemIndex, int index) {
        switch (menuId) {
            case 12046: {
                // The item number is offset by index, so highScoreTable becomes the absolute
                // position rather than the position within the visible window.
                this.highScoreTable = index + itemIndex;
                LayerGroup levelMenu = new LayerGroup();
                ((SpriteAnimation) null).setFrame(this.highScoreTable);
                Sprite levelIconSprite = new Sprite((SpriteAnimation) null);
                levelMenu.addChild(levelIconSprite);
                if (showSecondaryItem) {
                    ((SpriteAnimation) null).setFrame(this.highScoreTable);
                    Sprite levelStarSprite = new Sprite((SpriteAnimation) null);
                    if (alignSecondary) {
                        levelStarSprite.alignBottom(levelIconSprite.getBottom());
                        levelStarSprite.alignLeft(levelIconSprite.getBounds()[0] + indentOffset);
                    } else {
                        levelStarSprite.alignBottom(levelIconSprite.getBottom());
                        levelStarSprite.position[0] = 0;
                    }

                    levelMenu.addChild(levelStarSprite);
                }

                return levelMenu;
            }
            case 12047: {
                this.optionIndex = itemIndex;
                ((SpriteAnimation) null).setFrame(this.optionIndex);
                return new Sprite((SpriteAnimation) null);
            }
            case 12048: {
                this.lastSelection = itemIndex;
                Sprite pageItem = this.buildPageItem(this.lastSelection);
                return pageItem;
            }
            default:
                return null;
        }
    }

    /**
     * Gives item sprites of menus 12046 and 12047 a counter (14 or 16), this object as manager and
     * an interval. onTimer then receives command 15 or 18 for them. It returns false for other
     * menu ids, leaving their items untouched.
     */
    public final boolean configureItem(int menuId, Sprite menuItem) {
        switch (menuId) {
            case 12046:
                menuItem.timers[Sprite.TIMER_COUNTER] = 14;
                menuItem.manager = this;
                menuItem.setAnimationPeriod(1);
                menuItem.setInterval(23, (byte) 15);
                return true;
            case 12047:
                menuItem.timers[Sprite.TIMER_COUNTER] = 16;
                menuItem.manager = this;
                menuItem.setAnimationPeriod(1);
                menuItem.setInterval(24, (byte) 18);
                return true;
            default:
                return false;
        }
    }

    /**
     * The instruction scroller raises command 12048 after a page change, so the arrows' animation
     * is re-evaluated for the new page height.
     */
    public final void onCommand(int commandId) {
        switch (commandId) {
            case 12048:
                this.updateScroll();
                break;
            default:
                break;
        }
    }

    /**
     * Builds and shows the screen for a mode. The instruction (104), about (108) and high-score
     * (113) cases add their own layers and return early. Every other case falls through to the
     * common tail, which sets mode, tags currentScreen with the mode as its counter and adds it as
     * a layer.
     */
    public final void setMode(byte nextMode) {
        byte newMode = nextMode;
        System.currentTimeMillis();
        switch (newMode) {
            case 101:
                this.showSplash(1);
                break;
            case 102:
                this.showSplash(2);
                break;
            case 103: {
                this.currentScreen = new LayerGroup();
                // The first time through, a throwaway ScrollMenu is created to preallocate item
                // images: 7, or 8 when hasAbout is set. Later menus built by buildMenuOptions then
                // find them ready.
                if (!ScrollMenu.isInitialized()) {
                    Image menuImage = loadOptionsImage();
                    SpriteAnimation menuBackground = new SpriteAnimation(menuImage, 0, 0, menuImage.getWidth(), menuImage.getHeight() / 2, 2, 16, 127);
                    ScrollMenu preparedMenu = new ScrollMenu(this, menuBackground, this.getFont());
                    int itemCount = 7;
                    if (hasAbout) {
                        ++itemCount;
                    }

                    preparedMenu.preallocateImages(itemCount);
                }

                // onInit runs only when no game is parked, so returning to the menu from a paused
                // game does not reinitialise the subclass.
                if (this.suspendedScreen == null) {
                    this.setFillColor(clearColor);
                    this.onInit();
                }

                this.showOptions();
                break;
            }
            case 104: {
                // Saves the current canvas fill in focusColor so that closing the page in
                // onKeyDown can restore it. A backdrop layer with sortOrder 10 is then added
                // behind the page content.
                backgroundColor = getHighlightColors();
                textColor = getAccentColors();
                focusColor = this.getSceneManager().getFillColor();
                this.backdropScreen = new LayerGroup(0, 0, GameCanvas.width, GameCanvas.height);
                this.backdropScreen.setFillColor(backgroundColor);
                this.backdropScreen.sortOrder = 10;
                this.addLayer(this.backdropScreen);
                this.contentScreen = new LayerGroup(0, 0, GameCanvas.width, GameCanvas.height);
                if (this.suspendedScreen != null) {
                    this.suspendedScreen.stopAnimation();
                }

                this.lastSelection = 0;
                this.mode = 104;
                this.setFillColor(backgroundColor);
                this.pageCount = 0;
                this.pageTexts = new Vector();

                String keyPrefix = this.getRecordStoreName();

                // Reads pages from properties keyed by the store name plus a page number. With a
                // store name "game", it reads game0, game1 and so on until a key is missing or
                // empty. The loop's final pageCount is the number of pages read.
                for (String pageText = this.getProperty(keyPrefix + this.pageCount); pageText != null && pageText.length() > 0; pageText = this.getProperty(keyPrefix + this.pageCount)) {
                    // A page ending in "Version: " has the MIDlet-Version attribute appended, so
                    // the text shows the installed version.
                    if (pageText.endsWith("Version: ")) {
                        pageText = pageText + GameCanvas.getMIDlet().getAppProperty("MIDlet-Version");
                    }

                    this.pageTexts.addElement(pageText);
                    ++this.pageCount;
                }

                // Lays out every page only to measure it. Building the tallest page first makes
                // buildPageItem create the shared preview image at that page's size, because the
                // image is created only while previewImage is null and is reused for every later
                // page.
                int tallestHeight = 0;
                int tallestPage = -1;

                for (int page = 0; page < this.pageCount; ++page) {
                    LayerGroup pageLayer = new LayerGroup();
                    this.layoutInstructions(pageLayer, this.pageTexts.elementAt(page).toString(), page);
                    pageLayer.updateBounds();
                    if (pageLayer.getBounds()[3] > tallestHeight) {
                        tallestHeight = pageLayer.getBounds()[3];
                        tallestPage = page;
                    }
                }

                this.buildPageItem(tallestPage);
                this.pageMenu = new LayerGroup();
                // arrowSprites[0] and [2] are the vertical arrow frames, placed half a cell from
                // the top and bottom edges at the horizontal centre.
                this.upArrow = new Sprite(this.arrowSprites[0]);
                this.upArrow.position[0] = GameCanvas.width / 2;
                this.upArrow.position[1] = cellSize / 2;
                this.pageMenu.addChild(this.upArrow);
                this.downArrow = new Sprite(this.arrowSprites[2]);
                this.downArrow.position[0] = GameCanvas.width / 2;
                this.downArrow.position[1] = GameCanvas.height - cellSize / 2;
                this.pageMenu.addChild(this.downArrow);
                // Two cell-high bars in the background colour sit over the top and bottom edges,
                // so scrolled text passing under them is hidden behind the arrows.
                RectangleShape rect = new RectangleShape(0, 0, GameCanvas.width, cellSize);
                rect.setColor(backgroundColor);
                SpriteAnimation borderAnim = new SpriteAnimation(rect);
                Sprite topBorder = new Sprite(borderAnim);
                Sprite bottomBorder = new Sprite(0, GameCanvas.height - cellSize, borderAnim);
                this.pageMenu.setAnimationPeriod(Board.frameDelay);
                this.contentScreen.addChild(topBorder);
                this.contentScreen.addChild(bottomBorder);
                // A Board with id 12048 and one item per page. It calls buildMenuItem to render
                // each page and onCommand when the page changes. It starts at page 0, centred
                // vertically.
                this.scroller = new Board(12048, this, this.pageCount, 1, 0, 0, 0, 0);
                this.scroller.resetOffset(0);
                this.scroller.setVerticalPosition(GameCanvas.height / 2);
                this.scroller.onPress(10);
                this.pageMenu.setAnimationPeriod(Board.frameDelay);
                this.contentScreen.addChild(this.pageMenu);
                this.updateScroll();
                this.addLayer(this.contentScreen);
                // Adds the cursor HUD at the bottom-left. Its counter is 12037.
                Sprite hud = this.createHud();
                this.contentScreen.addChild(hud);
                return;
            }
            case 107:
                this.restartGame();
                break;
            case 108: {
                backgroundColor = getHighlightColors();
                textColor = getAccentColors();
                focusColor = this.getSceneManager().getFillColor();
                this.backdropScreen = new LayerGroup(0, 0, GameCanvas.width, GameCanvas.height);
                this.backdropScreen.setFillColor(backgroundColor);
                this.backdropScreen.sortOrder = 10;
                this.addLayer(this.backdropScreen);
                this.contentScreen = new LayerGroup(0, 0, GameCanvas.width, GameCanvas.height);
                this.mode = 108;
                if (this.suspendedScreen != null) {
                    this.suspendedScreen.stopAnimation();
                }

                this.pageTexts = new Vector();
                this.lastSelection = 0;
                this.pageCount = 1;
                this.mode = 108;
                this.setFillColor(backgroundColor);

                String keyPrefix = this.getRecordStoreName();

                String aboutText = this.getProperty(keyPrefix + "AboutText");
                String pageText = aboutText;
                String version = GameCanvas.getMIDlet().getAppProperty("MIDlet-Version");
                // The about text has a single page taken from the "<store name>AboutText"
                // property. This text is required here: a missing key leaves aboutText null or
                // empty, and indexOf is called on it.
                int markerIndex = aboutText.indexOf('*');
                // the '*' marker in the about text is replaced with the MIDlet version
                if (aboutText.indexOf('*') == -1) {
                    pageText = aboutText;
                } else if (markerIndex > 0 && markerIndex < aboutText.length()) {
                    // The text around the marker is kept. For example, "v* ok" with version 1.0
                    // becomes "v1.0 ok", and a marker at index 0 goes to the branch below.
                    pageText = aboutText.substring(0, markerIndex) + version + aboutText.substring(markerIndex + 1);
                } else if (markerIndex == 0) {
                    pageText = version + aboutText.substring(markerIndex + 1);
                } else {
                    pageText = aboutText.substring(0, markerIndex) + version;
                }

                this.pageTexts.addElement(pageText);
                this.pageMenu = new LayerGroup();
                this.upArrow = new Sprite(this.arrowSprites[0]);
                this.upArrow.position[0] = GameCanvas.width / 2;
                this.upArrow.position[1] = cellSize / 2;
                this.pageMenu.addChild(this.upArrow);
                this.downArrow = new Sprite(this.arrowSprites[2]);
                this.downArrow.position[0] = GameCanvas.width / 2;
                this.downArrow.position[1] = GameCanvas.height - cellSize / 2;
                this.pageMenu.addChild(this.downArrow);
                RectangleShape rect = new RectangleShape(0, 0, GameCanvas.width, cellSize);
                rect.setColor(backgroundColor);
                SpriteAnimation borderAnim = new SpriteAnimation(rect);
                Sprite topBorder = new Sprite(borderAnim);
                Sprite bottomBorder = new Sprite(0, GameCanvas.height - cellSize, borderAnim);
                this.pageMenu.setAnimationPeriod(Board.frameDelay);
                this.contentScreen.addChild(topBorder);
                this.contentScreen.addChild(bottomBorder);

                if (this.currentScreen != null) {
                    this.currentScreen.deactivate();
                }

                // In mode 108, buildPageItem returns the live LayerGroup rather than a rendered
                // image. That group becomes currentScreen, top-aligned one cell down, and the key
                // handlers scroll it directly.
                this.currentScreen = (LayerGroup) this.buildPageItem(0);
                this.currentScreen.position[0] = GameCanvas.width / 2;
                this.currentScreen.alignTop(cellSize);
                this.currentScreen.sortOrder = 10;
                this.addLayer(this.currentScreen);
                this.pageMenu.setAnimationPeriod(Board.frameDelay);
                this.contentScreen.addChild(this.pageMenu);
                this.updateScroll();
                this.addLayer(this.contentScreen);
                Sprite hud = this.createHud();
                this.contentScreen.addChild(hud);
                return;
            }
            case 109:
                this.restartGame();
                break;
            case 113:
                this.showHighScores();
                return;
            case 119: {
                this.currentScreen = new LayerGroup(0, 0, GameCanvas.width, GameCanvas.height);
                this.currentScreen.setFillColor(new int[]{253, 100, 137});
                // Modes 119 and 120 show one message from the G_ADSELL or G_UPSELL property on a
                // pink full-screen layer. After a delay of 96, onRelease sees counter 119 or 120
                // and returns to the options menu.
                TextLabel2 text = new TextLabel2(this.bitmapFont, this.headerBar, this.getProperty("G_ADSELL"), null);
                Sprite logo = new Sprite(new SpriteAnimation(text));
                logo.position[0] = GameCanvas.width / 2;
                logo.position[1] = GameCanvas.height / 2;
                this.currentScreen.addChild(logo);
                this.currentScreen.manager = this;
                this.currentScreen.setCounter((short) 119);
                this.currentScreen.setDelay((short) 96);
                break;
            }
            case 120: {
                this.currentScreen = new LayerGroup(0, 0, GameCanvas.width, GameCanvas.height);
                this.currentScreen.setFillColor(new int[]{253, 100, 137});
                TextLabel2 text2 = new TextLabel2(this.bitmapFont, this.headerBar, this.getProperty("G_UPSELL"), null);
                Sprite logo2 = new Sprite(new SpriteAnimation(text2));
                logo2.position[0] = GameCanvas.width / 2;
                logo2.position[1] = GameCanvas.height / 2;
                this.currentScreen.addChild(logo2);
                this.currentScreen.manager = this;
                this.currentScreen.setCounter((short) 120);
                this.currentScreen.setDelay((short) 96);
                break;
            }
            default:
                break;
        }

        // Mode 103 becomes 111 whenever showOptions has built a menu. That lets the menu receive
        // keys in onKeyDown rather than the 103 branch.
        this.mode = newMode;
        if (this.mode == 103 && this.optionsMenu != null) {
            this.mode = 111;
        }

        this.currentScreen.sortOrder = 10;
        this.currentScreen.setCounter((short) newMode);
        if (this.currentScreen.manager == null) {
            this.currentScreen.manager = this;
        }

        this.addLayer(this.currentScreen);

        // For mode 109, onExit is called on the new game screen, and if it throws, onEnter is
        // called instead. For mode 107 only onEnter is called. Both run after the screen is added
        // as a layer.
        if (newMode == 109) {
            try {
                ((GameState) this.currentScreen).onExit();
            } catch (Exception loadError) {
                ((GameState) this.currentScreen).onEnter();
            } catch (Throwable loadError) {
                ((GameState) this.currentScreen).onEnter();
                return;
            }
        } else if (newMode == 107) {
            ((GameState) this.currentScreen).onEnter();
        }
    }

    /**
     * Shows the table chosen by highScoreTable with the HUD. Its counter 12052 makes onTimer close
     * it once the interval set by startHighScoreTimer fires.
     */
    final void showHighScores() {
        this.mode = 113;
        this.setFillColor(backgroundColor);
        this.highScoreView = ((HighScoreScreen) this.highScores).buildHighScoreView(this.highScoreTable);
        this.highScoreView.timers[Sprite.TIMER_COUNTER] = (short) 12052;
        this.highScoreView.manager = this;
        this.addLayer(this.highScoreView);
        this.addLayer(this.createHud());
    }

    public final void startHighScoreTimer() {
        this.highScoreView.manager = this;
        this.highScoreView.setInterval(240, (byte) 1);
    }

    /**
     * Builds a frame around the cursor sprite, half a cell larger on the left and top and three
     * quarters of a cell larger in size, then pins it to the bottom-left corner. For an 8x8 cursor
     * at cellSize 8 the box is 14x14.
     */
    private Sprite createHud() {
        int[] curBounds = this.cursor.getBaseBounds();
        LayerGroup hud = new LayerGroup(curBounds[0] - cellSize / 2, curBounds[1] - cellSize / 2, curBounds[2] + cellSize / 4 + cellSize / 2, curBounds[3] + cellSize / 4 + cellSize / 2);
        hud.addChild(new Sprite(this.cursor));
        hud.timers[Sprite.TIMER_COUNTER] = (short) 12037;
        hud.manager = this;
        hud.alignLeft(0);
        hud.alignBottom(GameCanvas.height);
        return hud;
    }

    /**
     * Lays out one page. Outside mode 108 the page is painted into the shared off-screen image,
     * and the group's children are replaced by a single sprite of that image. The instruction
     * scroller therefore moves one image, not many text sprites.
     */
    private Sprite buildPageItem(int pageIndex) {
        LayerGroup itemGroup = new LayerGroup();
        this.layoutInstructions(itemGroup, this.pageTexts.elementAt(pageIndex).toString(), pageIndex);
        itemGroup.updateBounds();
        if (this.mode != 108) {
            if (this.previewImage == null) {
                // The image is created once and sized to the first page built, which setMode
                // arranges to be the tallest. Later pages are painted into it after the background
                // fill clears the previous page.
                this.previewImage = GameCanvas.createBlankImage(itemGroup.getBounds()[2], itemGroup.getBounds()[3], 0);
            }

            Graphics previewG;
            (previewG = this.previewImage.getGraphics()).setClip(0, 0, this.previewImage.getWidth(), this.previewImage.getHeight());
            previewG.setColor(backgroundColor[0], backgroundColor[1], backgroundColor[2]);
            previewG.fillRect(0, 0, this.previewImage.getWidth(), this.previewImage.getHeight());
            // Paints with the horizontal centre at half the image width, matching the centred
            // layout of the title and text lines.
            itemGroup.paintSelf(this.previewImage.getWidth() / 2, 0, previewG);
            this.previewSprite = new SpriteAnimation(this.previewImage);
            this.previewItem = new Sprite(this.previewSprite);
            this.previewItem.position[0] = GameCanvas.width / 2;
            this.previewItem.alignTop(cellSize);
            itemGroup.clear();
            itemGroup.addChild(this.previewItem);
        }

        itemGroup.updateBounds();
        return itemGroup;
    }

    /**
     * Stacks a title (outside the about mode), then one sprite per non-empty line, each a cell
     * below the previous one. It records the running bottom in contentHeight for the scroll
     * limits.
     */
    private final void layoutInstructions(LayerGroup group, String text, int page) {
        Sprite pageTitle = null;
        if (this.mode != 108) {
            // The title reads like "instructions (2/5)": the page is 1-based and pageCount is the
            // total counted in setMode.
            WrappedText titleText = new WrappedText(this.getLocalized("G_INSTRUCTIONS", "instructions") + " (" + (page + 1) + "/" + this.pageCount + ")");
            titleText.setFont(this.headerFont);
            titleText.setColor(textColor);
            pageTitle = new Sprite(new SpriteAnimation(titleText));
            pageTitle.alignTop(0);
            group.addChild(pageTitle);
        }

        Vector vector = new Vector();
        int searchIndex = 0;
        int occurrenceIndex;
        // Splits on "\n". Each piece stops one character before the newline, so "ab\r\ncd" gives
        // "ab" and "cd". The tail after the last newline is added separately below.
        while (searchIndex < text.length() && (occurrenceIndex = text.indexOf("\n", searchIndex)) != -1) {
            vector.addElement(text.substring(searchIndex, occurrenceIndex - 1));
            searchIndex = occurrenceIndex + 1;
        }

        if (searchIndex < text.length()) {
            vector.addElement(text.substring(searchIndex, text.length()));
        }

        Enumeration linesEnum = vector.elements();
        int count;

        // Text starts a cell below the title, or at 0 when there is no title.
        if (pageTitle != null) {
            count = pageTitle.getBottom() + cellSize;
        } else {
            count = 0;
        }

        while (linesEnum.hasMoreElements()) {
            String currentLine = linesEnum.nextElement().toString();
            if (currentLine.length() == 0) {
                continue;
            }

            Sprite line;
            // A line wrapped in angle brackets is not shown as written; it becomes a fixed
            // placeholder text sprite.
            if (currentLine.startsWith("<") && currentLine.endsWith(">")) {
                line = new Sprite(new SpriteAnimation(new WrappedText("undefined")));
            } else {
                WrappedText textObj = new WrappedText(currentLine);
                textObj.setFont(this.regularFont);
                textObj.setColor(textColor);
                // Wraps to the canvas width minus a side padding on each side. On a 128-pixel
                // canvas with a padding of 8, that gives 112 pixels.
                textObj.wrap(GameCanvas.width - (sidePadding << 1));
                line = new Sprite(new SpriteAnimation(textObj));
            }

            line.alignTop(count);
            group.addChild(line);
            count = line.getBottom() + cellSize;
        }

        this.contentHeight = count;
    }

    /**
     * Hook run from setMode(103) the first time the menu appears with no game parked. It does
     * nothing by default.
     */
    protected void onInit() {
    }

    /**
     * Sets a full-screen pending clip and tells whichever GameState is current or parked that it
     * resumed. It then asks for a repaint so the whole screen is redrawn.
     */
    private void restoreViewport() {
        GameCanvas.instance.pendingClip = new int[]{0, 0, GameCanvas.width, GameCanvas.height};

        if (this.currentScreen instanceof GameState) {
            ((GameState) this.currentScreen).onResume();
        } else if (this.suspendedScreen != null) {
            ((GameState) this.suspendedScreen).onResume();
        }

        this.requestRepaint();
    }

    /**
     * Runs the subclass cleanup hook and drops the options menu. It deactivates currentScreen only
     * when no game is parked, because a parked game still has to be resumed later.
     */
    private void releaseScreens() {
        this.onCleanup();
        if (this.optionsMenu != null) {
            this.optionsMenu.deactivate();
        }

        this.optionsMenu = null;
        this.animator = null;
        if (this.suspendedScreen == null && this.currentScreen != null) {
            this.currentScreen.deactivate();
        }
    }

    public abstract void onCleanup();

    /**
     * Cuts a 3x2 grid of arrowWidth x arrowHeight cells from arrows.png. Row 0 holds index 1,
     * index 3 and then the cursor. Row 1 holds index 0 and index 2. If the image fails to load,
     * all four slots get empty animations instead of leaving nulls.
     */
    public void loadArrowSprites() {
        this.arrowSprites = new SpriteAnimation[4];
        Image arrowsImage;

        try {
            arrowsImage = GameCanvas.createImage("arrows.png");
        } catch (Exception loadError) {
            this.arrowSprites[3] = new SpriteAnimation();
            this.arrowSprites[1] = new SpriteAnimation();
            this.arrowSprites[0] = new SpriteAnimation();
            this.arrowSprites[2] = new SpriteAnimation();
            return;
        }

        this.arrowSprites[1] = new SpriteAnimation(arrowsImage, 0, 0, arrowWidth, arrowHeight, 1);
        this.arrowSprites[3] = new SpriteAnimation(arrowsImage, arrowWidth, 0, arrowWidth, arrowHeight, 1);
        this.arrowSprites[0] = new SpriteAnimation(arrowsImage, 0, arrowHeight, arrowWidth, arrowHeight, 1);
        this.arrowSprites[2] = new SpriteAnimation(arrowsImage, arrowWidth, arrowHeight, arrowWidth, arrowHeight, 1);
        this.cursor = new SpriteAnimation(arrowsImage, arrowWidth << 1, 0, arrowWidth, arrowHeight, 1);
    }

    /**
     * Loads options.png once into a static shared by every menu. It returns null if the load
     * failed.
     */
    private static Image loadOptionsImage() {
        if (optionsImage == null) {
            try {
                String iconPath = "options.png";
                optionsImage = GameCanvas.createImage("options.png");
            } catch (Exception ignored) {
            }
        }

        return optionsImage;
    }

    /**
     * Creates a new ScrollMenu for each showing, framed by the options image cut into 2 frames of
     * half its height. Counter 12050 routes the chosen command to onTimer and then runMenuAction.
     * A build failure is printed and leaves the previous optionsMenu in place.
     */
    private final void buildMenuOptions() {
        try {
            Image img = loadOptionsImage();
            SpriteAnimation descriptionTitle = new SpriteAnimation(img, 0, 0, img.getWidth(), img.getHeight() / 2, 2, 16, 127);
            ScrollMenu menu = new ScrollMenu(this, descriptionTitle, this.getFont());
            menu.timers[Sprite.TIMER_COUNTER] = (short) 12050;
            menu.setPadding(cellSize / 3);
            menu.setLabelOffset(optionPadding);
            menu.setItemSpacing(columnCount);
            menu.setItemAlign(optionGap);
            menu.setLayoutFlags(menuSpacing);
            menu.setBorderColors(borderColors);
            menu.setSelectionColors(null);
            this.optionsMenu = menu;
        } catch (Exception buildError) {
            buildError.printStackTrace();
        }
    }

    /**
     * Returns a cached id when it can. Otherwise it extracts the named clip from /audio.dat and
     * loads it through the platform. A failure yields -1, which is what playClick then passes to
     * the platform.
     */
    public final int loadSoundId(String name) {
        if (this.soundCache.containsKey(name)) {
            return (Integer) this.soundCache.get(name);
        } else {
            int id = -1;

            try {
                InputStream dataStream = ResourceLoader.getResourceAsStream("/audio.dat");
                byte[] soundData = findResource(dataStream, name);
                id = GameCanvas.platform.loadSound(soundData, 1);
                this.soundCache.put(name, new Integer(id));
            } catch (Exception loadError) {
                System.out.println("Error Loading Sound '" + name + "'");
            }

            return id;
        }
    }

    /**
     * Order matters here: fonts must load before headerBar reads bitmapFont.extraSpacing, and
     * arrow sprites must load before any HUD or page screen uses the cursor. Saved settings are
     * read before the first splash, and the landscape check comes last so it can take over from
     * that splash.
     */
    public void init() {
        this.startTimer(22);

        GameCanvas.soundEnabled = true;
        GameCanvas.platform.setVolume(volume);
        clickSoundId = this.loadSoundId("click");
        this.loadArrowSprites();
        this.loadFont();
        this.headerBar = new Alignment(this.bitmapFont.extraSpacing, 3, 26, GameCanvas.width / 5 << 2);
        this.highScores = new HighScoreScreen(this, 1, 10);

        this.bestScore = new int[1];
        RecordStore store = null;

        try {
            RecordEnumeration e;
            // Reads the first record in the same order saveSettings writes it: best score int,
            // sound flag, volume int, then the saved short. Any failure, including a missing
            // store, keeps the defaults but forces sound on.
            int recordId = (e = (store = RecordStore.openRecordStore("save_game", false)).enumerateRecords(null, null, false)).nextRecordId();
            byte[] data = store.getRecord(recordId);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

            for (int i = 0; i < 1; ++i) {
                this.bestScore[i] = in.readInt();
            }

            GameCanvas.soundEnabled = in.readBoolean();
            volume = in.readInt();
            GameCanvas.platform.setVolume(volume);
            this.savedSetting = in.readShort();
            store.closeRecordStore();
            in.close();
            store = null;
            System.gc();
        } catch (Exception ignored) {
            GameCanvas.soundEnabled = true;
        }

        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }

        this.setMode((byte) 101);

        // With a landscape canvas at start-up, the warning covers the splash at once.
        if (isWideScreen(this.getWidth(), this.getHeight())) {
            this.showLandscapeWarning(this.getWidth(), this.getHeight());
        }
    }

    /**
     * Called once per frame. It finishes a resume countdown, completes a requested game-to-menu
     * transition, then handles held keys: repeated UP/DOWN in the options menu, and line scrolling
     * on the instruction and about screens.
     */
    public final void update() {
        if (this.resumeCountdown > 0) {
            --this.resumeCountdown;
            // At zero the click is played and "s:" is appended to the title; resume and pause
            // append "r:" and "p:" the same way.
            if (this.resumeCountdown == 0) {
                this.playClick();
                super.title = super.title + "s:";
            }
        }

        // Scores the finished game before removing it. If the score qualifies, the high-score
        // entry screen (mode 114) takes input. Otherwise the options menu comes back in mode 111,
        // or in 110 when returnToGame was set.
        if (this.transitionPending) {
            if (this.suspendedScreen == null) {
                this.suspendedScreen = this.currentScreen;
            }

            int score = ((GameState) this.suspendedScreen).getScore();
            this.updateBestScore(score);
            ((GameState) this.suspendedScreen).onUpdate();
            if (this.optionsMenu != null) {
                this.optionsMenu.deactivate();
            }

            this.suspendedScreen.deactivate();
            this.removeLayer(this.suspendedScreen);
            this.suspendedScreen = null;
            this.currentScreen = null;
            this.transitionPending = false;
            if (((HighScoreScreen) this.highScores).qualifiesForScore(this.highScoreTable, score, false)) {
                this.playClick();
                this.mode = 114;
                ((HighScoreScreen) this.highScores).show(this.highScoreTable, score);
            } else {
                this.setMode((byte) 103);
                if (!this.returnToGame) {
                    this.mode = 111;
                } else {
                    this.mode = 110;
                }

                this.returnToGame = false;
            }
        }

        if (this.mode != 104 && this.mode != 108) {
            if (this.mode == 111) {
                if (selectedOption <= -1) {
                    return;
                }

                if (this.isKeyDown(UP)) {
                    this.onKeyDown(UP);
                } else if (this.isKeyDown(DOWN)) {
                    this.onKeyDown(DOWN);
                }
            }
        } else {
            // Scrolls only when no scroller exists (the about screen, which moves currentScreen)
            // or when the scroller is in state 2. Otherwise key presses are still moving between
            // pages.
            if (this.scroller == null || this.scroller.getMode() == 2) {
                Sprite cursor;
                if (this.scroller == null) {
                    cursor = this.currentScreen;
                } else {
                    cursor = this.scroller.getCursor();
                }

                if (this.isKeyDown(UP) || this.isKeyDown(KEY_NUM2)) {
                    // Scrolling applies only when the content is taller than the screen minus two
                    // cells. Each press moves the text one cell, stopping when its top reaches one
                    // cell down (UP) or its bottom reaches one cell above the screen's end (DOWN).
                    // For example, with height 160, cellSize 8 and content 300, the top can range
                    // from -148 to 8.
                    if (this.contentHeight > GameCanvas.height - (cellSize << 1)) {
                        if (cursor.getBounds()[1] < cellSize) {
                            cursor.alignTop(Math.min(cursor.getBounds()[1] + cellSize, cellSize));
                        }
                    }
                } else if ((this.isKeyDown(DOWN) || this.isKeyDown(KEY_NUM8)) && this.contentHeight > GameCanvas.height - (cellSize << 1) && cursor.getBounds()[1] + this.contentHeight > GameCanvas.height - cellSize) {
                    cursor.alignTop(Math.max(cursor.getBounds()[1] - cellSize, GameCanvas.height - cellSize - this.contentHeight));
                }
            }
        }
    }

    /**
     * Shows the message with "yes" at the bottom-right and "no" at the bottom-left; with text
     * markers they read "# yes" and "* no". The colour fields are reset first so button colours
     * start from their defaults. onKeyDown maps the keys in modes 112 and 117.
     */
    private void showConfirm(String message) {
        this.mode = 112;
        this.confirmScreen = new LayerGroup(0, 0, GameCanvas.width, GameCanvas.height);
        colorYellow = new int[]{255, 223, 88};
        colorPink = new int[]{253, 100, 137};
        colorOrange = new int[]{237, 173, 79};
        this.addButton(this.confirmScreen, message, (short) 0, 0);
        Sprite button;
        (button = this.addButton(this.confirmScreen, useTextMarkers ? "# " + this.getLocalized("G_YES", "yes") : this.getLocalized("G_YES", "yes"), (short) 0, 0)).alignBottom(GameCanvas.height - 1);
        button.alignRight(GameCanvas.width - 1);
        button.timers[Sprite.TIMER_COUNTER] = (short) 25071;
        button.manager = this;
        button = this.addButton(this.confirmScreen, useTextMarkers ? "* " + this.getLocalized("G_NO", "no") : this.getLocalized("G_NO", "no"), (short) 0, 0);
        button.alignBottom(GameCanvas.height - 1);
        button.alignLeft(0);
        button.timers[Sprite.TIMER_COUNTER] = (short) 25072;
        button.manager = this;
        this.addLayer(this.confirmScreen);
    }

    /**
     * Counts as landscape only when the width exceeds the height by more than 12 pixels. 220x176
     * qualifies (220 > 188), but 180x176 does not.
     */
    private static boolean isWideScreen(int width, int height) {
        return width > height + 12;
    }

    /**
     * Saves the clip array and the mode, then clears flag 1024 on the game and menu layers.
     * sizeChanged sets the flag again when the warning is dismissed. The warning is a black
     * full-screen layer with one text button.
     */
    private void showLandscapeWarning(int width, int height) {
        this.savedViewport = GameCanvas.clipRect;
        GameCanvas.clipRect = new int[]{0, 0, width, height};
        GameCanvas.instance.clipSet = false;
        if (this.currentScreen != null) {
            this.currentScreen.setFlag(1024, false);
        }

        if (this.optionsMenu != null) {
            this.optionsMenu.setFlag(1024, false);
        }

        this.savedMode = this.mode;
        this.mode = 115;
        this.landscapeScreen = new LayerGroup(0, 0, width, height);
        this.landscapeScreen.setFillColor(GameCanvas.BLACK);
        this.addButton(this.landscapeScreen, this.getLocalized("G_LANDSCAPE", "Landscape mode not supported."), (short) 0, 0);
        this.addLayer(this.landscapeScreen);
    }

    /**
     * Stops audio first so no sound outlives the MIDlet, then tells the platform the MIDlet is
     * finished.
     */
    public final void exitApplication() {
        GameCanvas.platform.stopAll();
        this.resumeCountdown = 0;
        GameCanvas.getMIDlet().notifyDestroyed();
    }

    /**
     * Shows the warning when the screen becomes landscape, and restores the previous state once
     * height is at least width. Sizes in between, such as 180x176, leave either state in place. If
     * the interrupted mode was a splash or message screen, the menu is rebuilt instead, since
     * those timed screens are not resumed.
     */
    public void sizeChanged(int width, int height) {
        if (isWideScreen(width, height) && this.mode != 115) {
            this.showLandscapeWarning(width, height);
        } else if (height >= width && this.mode == 115) {
            GameCanvas.clipRect = this.savedViewport;
            GameCanvas.instance.clipSet = false;
            this.restoreViewport();
            this.mode = this.savedMode;
            if (this.currentScreen != null) {
                this.currentScreen.setFlag(1024, true);
            }

            if (this.optionsMenu != null) {
                this.optionsMenu.setFlag(1024, true);
            }

            this.landscapeScreen.deactivate();
            this.landscapeScreen = null;
            if (this.mode != 101 && this.mode != 102 && this.mode != 120 && this.mode != 119) {
                if (this.currentScreen instanceof GameState) {
                    ((GameState) this.currentScreen).onResume();
                    ((GameState) this.currentScreen).onResume();
                }
            } else {
                this.currentScreen.manager = null;
                this.currentScreen.deactivate();
                this.resetClip();
                this.currentScreen.flush();
                this.setMode((byte) 103);
            }
        }
    }

    /**
     * Outside the splash, message, game and idle modes, and with no game parked, the click is
     * delayed by 72 frames through resumeCountdown. Otherwise the viewport is restored, and audio
     * is stopped unless the current GameState's computeDefaultBounds returns false.
     */
    public final void resume() {
        super.title = super.title + "r:";
        this.clearKeys();
        if (this.mode != 0 && this.mode != 116 && this.mode != 107 && this.mode != 109 && this.mode != 102 && this.mode != 101 && this.mode != 119 && this.mode != 120 && this.suspendedScreen == null) {
            this.resumeCountdown = 72;
        } else {
            this.restoreViewport();
            if (this.currentScreen == null || !(this.currentScreen instanceof GameState) || ((GameState) this.currentScreen).computeDefaultBounds()) {
                GameCanvas.platform.stopAll();
                this.resumeCountdown = 0;
            }
        }
    }

    /**
     * Always stops audio. It parks the game and opens the menu unless the current GameState's
     * computeDefaultBounds returns false. setSuspended itself ignores the call outside modes 107
     * and 109 or when a game is already parked.
     */
    public final void pause() {
        super.title = super.title + "p:";
        this.clearKeys();
        GameCanvas.platform.stopAll();
        this.resumeCountdown = 0;
        if (this.currentScreen == null || !(this.currentScreen instanceof GameState) || ((GameState) this.currentScreen).computeDefaultBounds()) {
            this.setSuspended(true);
        }
    }

    /**
     * Passing false expects a parked game: it restores the clip and flag, makes the parked screen
     * current again and sets mode 107. Passing true parks the running game behind a freshly built
     * options menu, but only from modes 107/109 with nothing parked. Any other call just stops
     * audio.
     */
    public final void setSuspended(boolean suspended) {
        if (!suspended) {
            if (this.optionsMenu != null) {
                this.optionsMenu.deactivate();
            }

            GameCanvas.clipRect = this.savedViewport;
            GameCanvas.instance.clipSet = false;
            this.suspendedScreen.setFlag(1024, true);
            this.currentScreen = this.suspendedScreen;
            this.restoreViewport();
            super.paused = false;
            ((GameState) this.currentScreen).setActive(false);
            this.suspendedScreen = null;
            this.mode = 107;
        } else {
            // Suspend game
            if (this.suspendedScreen == null && (this.mode == 107 || this.mode == 109)) {
                // The parked screen loses flag 1024 and its place as currentScreen, and the
                // full-screen clip set here lets the menu draw over the whole canvas.
                System.gc();

                this.savedViewport = GameCanvas.clipRect;
                GameCanvas.clipRect = new int[]{0, 0, GameCanvas.width, GameCanvas.height};
                GameCanvas.instance.clipSet = false;
                GameCanvas.platform.stopAll();
                ((GameState) this.currentScreen).setActive(true);
                this.currentScreen.setFlag(1024, false);
                this.suspendedScreen = this.currentScreen;
                this.currentScreen = null;
                this.showOptions();
            } else {
                GameCanvas.platform.stopAll();
                this.resumeCountdown = 0;
            }
        }
    }

    /**
     * Dispatches on mode rather than on the key. The game action is computed once and used by the
     * branches that accept either a key code or an action.
     */
    public final void onKeyDown(int key) {
        int gameAction = this.getGameAction(key);
        switch (this.mode) {
            // Any key skips a splash. Removing the layer and calling onRelease directly takes the
            // same path the splash's own timer would.
            case 101:
                this.removeLayer(this.currentScreen);
                this.resetClip();
                this.onRelease(this.currentScreen);
                break;
            case 102:
                this.removeLayer(this.currentScreen);
                this.resetClip();
                this.onRelease(this.currentScreen);
                break;
            case 103:
            case 110:
                ((Board) null).onEvent(key);
                break;
            case 104:
            case 108:
                // UP and DOWN are consumed here because update handles them as held keys for line
                // scrolling. LEFT and RIGHT are sent to the scroller as KEY_NUM6 and KEY_NUM4
                // respectively, and the page-arrow animation is stopped while the page turns.
                switch (gameAction) {
                    case UP:
                    case DOWN:
                    case KEY_NUM2:
                    case KEY_NUM8:
                        break;
                    case LEFT:
                    case KEY_NUM4:
                        this.pageMenu.stopAnimation();
                        this.scroller.onEvent(KEY_NUM6);
                        break;
                    case RIGHT:
                    case KEY_NUM6:
                        this.pageMenu.stopAnimation();
                        this.scroller.onEvent(KEY_NUM4);
                        break;
                    // Any other key closes the page: it frees the preview image, scroller and
                    // layers, restores the saved canvas fill, and then either rebuilds the menu
                    // from scratch or, when a game is parked, restarts its animation and shows the
                    // options over it.
                    default:
                        if (this.previewSprite != null) {
                            this.previewSprite.clear();
                        }

                        if (this.currentScreen != null) {
                            this.currentScreen.deactivate();
                        }

                        this.setFillColor(focusColor);
                        this.contentScreen.clear();
                        this.contentScreen.deactivate();
                        this.pageMenu.deactivate();
                        if (this.scroller != null) {
                            this.scroller.getRoot().flush();
                            this.scroller.deactivate();
                            this.removeLayer(this.scroller.getRoot());
                        }

                        this.contentScreen = null;
                        this.previewImage = null;
                        this.previewItem = null;
                        this.scroller = null;
                        System.gc();
                        this.backdropScreen.deactivate();
                        if (this.suspendedScreen == null) {
                            this.setMode((byte) 103);
                        } else {
                            this.suspendedScreen.startAnimation();
                            this.showOptions();
                        }
                }
                break;
            case 107:
            case 109:
                // KEY_NUM0, as a key code or a game action, pauses the game. All other keys go to
                // the game screen.
                if (key != KEY_NUM0 && gameAction != KEY_NUM0) {
                    this.currentScreen.onEvent(key);
                } else {
                    pause();
                }
                break;
            case 111:
                ScrollMenu menu = (ScrollMenu) this.optionsMenu;
                // On the sound item (command 8), LEFT and RIGHT change the volume in steps of 10
                // within 0..100, and the label shows tenths. For example, 30 with LEFT becomes 20,
                // shown as "volume: 2". Reaching 0 turns sound off and returns before the menu
                // sees the key. Every change is saved.
                if (menu.getSelectedCommand() == 8) {
                    switch (gameAction) {
                        case LEFT: {
                            volume -= 10;
                            if (volume <= 0) {
                                volume = 0;

                                GameCanvas.soundEnabled = false;
                                menu.setItemText(8, null, this.getLocalized("G_SOUND_IS_OFF", "sound is off"));
                                GameCanvas.platform.stopAll();
                                this.resumeCountdown = 0;
                                this.saveSettings();

                                return;
                            }
                            menu.setItemText(8, null, this.getLocalized("G_VOLUME", "volume") + ": " + (volume / 10));
                            GameCanvas.platform.setVolume(volume);
                            this.saveSettings();
                            break;
                        }
                        case RIGHT: {
                            volume += 10;
                            if (volume > 100) {
                                volume = 100;
                            }
                            // Raising the volume also turns sound on. The click only plays when
                            // sound was off and no game is parked.
                            boolean wasSoundOn = GameCanvas.soundEnabled;
                            GameCanvas.soundEnabled = true;
                            if (!wasSoundOn && this.suspendedScreen == null) {
                                this.playClick();
                            }
                            menu.setItemText(8, null, this.getLocalized("G_VOLUME", "volume") + ": " + (volume / 10));
                            GameCanvas.platform.setVolume(volume);
                            this.saveSettings();
                            break;
                        }
                        default:
                            break;
                    }
                }
                // The menu still receives LEFT and RIGHT after the volume change, as well as every
                // other key.
                this.optionsMenu.onEvent(key);
                break;
            case 112:
            case 117:
                // Game action 15, the star key or key 1 selects "no" and closes the dialog. Game
                // action 17, the pound key or key 3 selects "yes". Any other key is ignored.
                if (gameAction != 15 && key != KEY_STAR && key != KEY_NUM1) {
                    if (gameAction != 17 && key != KEY_POUND && key != KEY_NUM3) {
                        break;
                    }

                    if (this.mode == 112) {
                        this.stop();
                        return;
                    }

                    // For the more-games dialog (117), a successful link request ends the MIDlet
                    // and returns to menu mode. If the request fails, control falls through to
                    // closeConfirm, and the error button added by tryOpenLink stays on screen.
                    if (this.tryOpenLink()) {
                        this.stop();
                        this.mode = 111;
                        break;
                    }
                }

                this.closeConfirm();
                return;
            case 113:
                this.closeHighScores();
                return;
            case 114:
                ((HighScoreScreen) this.highScores).onEvent(key);
                break;
            case 115:
                break;
            case 116:
                break;
            case 118:
                // Mode 118 only accepts the pound key code or game action 17, which ends the
                // MIDlet.
                if (gameAction == KEY_POUND || gameAction == 17) {
                    this.stop();
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void closeConfirm() {
        this.confirmScreen.deactivate();
        this.showOptions();
    }

    /**
     * Default values that the shown code only exposes; 250 for both the lowest default score and
     * the score step.
     */
    public int getLowestDefaultScore() {
        return 250;
    }

    public int getDefaultScoreStep() {
        return 250;
    }

    /**
     * Flushes and drops the score view and clears every layer of the scene manager. It then
     * rebuilds the menu, forcing mode 111 in case setMode left it at 103.
     */
    private void closeHighScores() {
        this.highScoreView.flush();
        this.highScoreView.deactivate();
        this.highScoreView = null;
        this.getSceneManager().clear();
        this.setMode((byte) 103);
        this.mode = 111;
    }

    /**
     * Resets the shared clip array in place, so holders of the same array (such as savedViewport)
     * see the change too. Clearing clipSet makes the canvas apply it on the next paint.
     */
    private final void resetClip() {
        GameCanvas.clipRect[0] = 0;
        GameCanvas.clipRect[1] = 0;
        GameCanvas.clipRect[2] = GameCanvas.width;
        GameCanvas.clipRect[3] = GameCanvas.height;
        super.clipSet = false;
    }

    /**
     * Called when a timed screen finishes or a splash is skipped. Splash 1 leads to splash 2, and
     * splash 2 and the message screens 119/120 lead to the options menu. The splash file name is
     * passed to GameCanvas.log on the way.
     */
    public final void onRelease(Sprite sprite) {
        switch (sprite.timers[Sprite.TIMER_COUNTER]) {
            case 101:
                this.resetClip();
                this.currentScreen.setFillColor((int[]) null);
                this.currentScreen.flush();
                GameCanvas.log("splash_1.png");
                this.setMode((byte) 102);
                return;
            case 102:
                this.resetClip();
                this.currentScreen.flush();
                GameCanvas.log("splash_2.png");
                this.setMode((byte) 103);
                return;
            case 119:
                this.resetClip();
                this.currentScreen.flush();
                this.setMode((byte) 103);
                return;
            case 120:
                this.resetClip();
                this.currentScreen.flush();
                this.setMode((byte) 103);
                break;
            default:
                break;
        }
    }

    public final boolean onUpdate(Sprite sprite) {
        return true;
    }

    public final boolean canHandleKey(Sprite sprite, int dx, int dy) {
        return true;
    }

    /**
     * The page arrows animate only while the current page is taller than the area between the two
     * border bars (the height minus two cells); otherwise their animation is stopped.
     */
    private final void updateScroll() {
        if (this.contentHeight > GameCanvas.height - (cellSize << 1)) {
            this.pageMenu.setAnimationPeriod(Board.frameDelay);
        } else {
            this.pageMenu.stopAnimation();
        }
    }

    /**
     * Routes timer events by the sprite's counter. Counters 14 and 16 are menu items from
     * configureItem, 101 and 102 are splashes (treated as a FIRE key), 12050 is the options menu
     * passing its chosen command, and 12052 closes the score view.
     */
    public final void onTimer(Sprite sprite, int commandId) {
        switch (sprite.timers[Sprite.TIMER_COUNTER]) {
            case 14:
                switch (commandId) {
                    case 15:
                        sprite.setAnimationPeriod(0);
                        this.showOptions();
                        return;
                    default:
                        return;
                }
            case 16:
                switch (commandId) {
                    case 18: {
                        Drawable currentFrame = ((SpriteAnimation) null).getCurrentFrame();

                        int selectedIndex;
                        for (selectedIndex = 0; selectedIndex < ((Object[]) null).length && null != currentFrame; ++selectedIndex) {
                        }

                        sprite.setAnimationPeriod(0);
                        this.runMenuAction(selectedIndex);
                        break;
                    }
                    default:
                        break;
                }
                return;
            case 101:
            case 102:
                this.onKeyDown(FIRE);
                return;
            case 12050:
                this.runMenuAction(commandId);
                return;
            case 12052:
                this.closeHighScores();
                return;
            default:
                break;
        }
    }

    /**
     * Mode is set to 18 first, so key presses arriving while an action runs hit no case in
     * onKeyDown. The action numbers match the ids given to menu.addItem in showOptions: 0 new
     * game, 1 continue, 2 instructions, 5 exit, 7 about, 8 sound, 9 high scores.
     */
    private void runMenuAction(int action) {
        this.mode = 18;

        switch (action) {
            case 0:
                this.releaseScreens();
                this.setMode((byte) 107);
                return;
            // Continue resumes a parked game directly. With nothing parked, it starts mode 109,
            // and showOptions only offers that item when the save store can be opened.
            case 1:
                if (this.suspendedScreen == null) {
                    this.releaseScreens();
                    this.setMode((byte) 109);
                    return;
                }

                this.returnToGame = false;
                this.setSuspended(false);
                return;
            case 2:
                if (this.suspendedScreen == null) {
                    this.releaseScreens();
                } else {
                    this.optionsMenu.deactivate();
                }

                this.setMode((byte) 104);
                return;
            case 3:
                GameCanvas.soundEnabled = false;
                GameCanvas.platform.stopAll();
                this.resumeCountdown = 0;
                ((SpriteAnimation) null).getFrames()[((SpriteAnimation) null).getFrame()] = null;
                ((Listener2) this.optionsMenu).onTimer(null, 12051);
                this.mode = 111;
                this.saveSettings();
                return;
            // With a game parked, the game is called, restored and has flag 1024 cleared.
            // Otherwise the menu is dropped and mode 110 hands input to the 103/110 branch of
            // onKeyDown.
            case 4:
                if (this.suspendedScreen != null) {
                    this.returnToGame = true;
                    ((GameState) this.suspendedScreen).isBusy();
                    LayerGroup screen = this.suspendedScreen;
                    this.setSuspended(false);
                    screen.setFlag(1024, false);
                    return;
                }

                this.optionIndex = 0;
                this.optionsMenu.deactivate();
                this.mode = 110;
                ((Board) null).resetMode();
                return;
            // Exit first resumes any parked game the same way as action 4. With no game parked, it
            // asks for confirmation, and "yes" then ends the MIDlet.
            case 5:
                this.returnToGame = false;
                if (this.suspendedScreen != null) {
                    ((GameState) this.suspendedScreen).isBusy();
                    LayerGroup screen = this.suspendedScreen;
                    this.setSuspended(false);
                    screen.setFlag(1024, false);
                    return;
                }

                this.showConfirm(this.getLocalized("G_QUIT", "Are you sure you want to quit?"));
                break;
            case 6:
                GameCanvas.soundEnabled = true;
                ((SpriteAnimation) null).getFrames()[((SpriteAnimation) null).getFrame()] = null;
                ((Listener2) this.optionsMenu).onTimer(null, 12051);
                this.mode = 111;
                this.saveSettings();
                if (this.currentScreen instanceof GameState) {
                    ((GameState) this.currentScreen).startMusic();
                    return;
                }

                if (this.suspendedScreen == null) {
                    this.playClick();
                    return;
                }
                break;
            case 7:
                if (this.suspendedScreen == null) {
                    this.releaseScreens();
                } else {
                    this.optionsMenu.deactivate();
                }

                this.setMode((byte) 108);
                return;
            // Toggles sound. Turning it on raises a volume below 10 to 10, so the label never
            // reads "volume: 0". For example, volume 0 becomes 10 and shows "volume: 1". The click
            // only plays when no game is parked.
            case 8:
                if (GameCanvas.soundEnabled) {
                    ((ScrollMenu) this.optionsMenu).setItemText(8, null, this.getLocalized("G_SOUND_IS_OFF", "sound is off"));
                    GameCanvas.soundEnabled = false;
                    GameCanvas.platform.stopAll();
                    this.resumeCountdown = 0;
                } else {
                    if (volume < 10) {
                        volume = 10;
                    }
                    ((ScrollMenu) this.optionsMenu).setItemText(8, null, this.getLocalized("G_VOLUME", "volume") + ": " + (volume / 10));
                    GameCanvas.soundEnabled = true;
                    if (this.suspendedScreen == null) {
                        this.playClick();
                    }
                }

                this.saveSettings();
                this.mode = 111;
                return;
            case 9:
                this.releaseScreens();
                this.setMode((byte) 113);
                return;
            // Mode 117 marks the dialog as the more-games question, so "yes" opens moreGamesUrl
            // instead of quitting.
            case 10:
                this.showConfirm(this.getLocalized("G_GMG", "Are you sure you want to quit the application to get more games?"));
                this.mode = 117;
                return;
            default:
                break;
        }
    }

    /**
     * Builds a new menu each call and adds only the items that fit the state: new game and high
     * scores appear only at start-up, continue appears when a save exists or a game is parked, and
     * exit always appears. It scrolls the menu in from y 2 to bottomMargin, sets mode 111 and adds
     * it as a layer.
     */
    public final void showOptions() {
        System.out.println("Adding Options");
        this.buildMenuOptions();
        SpriteAnimation[] icons = this.getOptionIcons();
        ScrollMenu menu = (ScrollMenu) this.optionsMenu;

        if (this.suspendedScreen == null) {
            menu.addItem(this.getLocalized("G_NEW_GAME", "new game"), icons[0], 0);
        }

        if (this.suspendedScreen == null) {
            try {
                // openSaveStream throws when the subclass's store or its record 1 is missing, so a
                // failed open leaves out "continue game".
                openSaveStream(this.getRecordStoreName());
                menu.addItem(this.getLocalized("G_CONTINUE_GAME", "continue game"), icons[1], 1);
            } catch (Exception ignored) {
            }
        } else if (this.suspendedScreen != null) {
            menu.addItem(this.getLocalized("G_CONTINUE_GAME", "continue game"), icons[1], 1);
        }

        if (showInstructions || this.suspendedScreen == null) {
            menu.addItem(this.getLocalized("G_INSTRUCTIONS", "instructions"), icons[2], 2);
        }

        // The sound item always has id 8 so that volume keys in onKeyDown and action 8 can find
        // it. Its label shows either "sound is off" or the volume in tenths.
        if (!GameCanvas.soundEnabled) {
            menu.addItem(this.getLocalized("G_SOUND_IS_OFF", "sound is off"), icons[3], 8, true, false);
        } else {
            menu.addItem(this.getLocalized("G_VOLUME", "volume") + ": " + (volume / 10), icons[3], 8, true, false);
        }

        if (this.suspendedScreen == null) {
            menu.addItem(this.getLocalized("G_HIGHSCORES", "highscores"), icons[7], 9);
        }

        if (hasAbout && (showInstructions || this.suspendedScreen == null)) {
            menu.addItem(this.getLocalized("G_ABOUT_GAME", "about game"), icons[4], 7);
        }

        menu.addItem(this.getLocalized("G_EXIT_GAME", "exit game"), icons[5], 5);

        if (selectedOption > 0) {
            menu.resizeForItems(selectedOption);
        }

        menu.position[0] = GameCanvas.width / 2;

        menu.startScroll(2, bottomMargin);
        menu.setPendingAction(2);
        this.mode = 111;

        this.addLayer(this.optionsMenu);
    }

    /**
     * Creates iconCount empty animations once and caches them. showOptions reads index 7 for high
     * scores, so iconCount must stay at least 8. If options.png fails to load, the array stays
     * allocated but its slots remain null.
     */
    private SpriteAnimation[] getOptionIcons() {
        if (this.optionIcons == null) {
            this.optionIcons = new SpriteAnimation[iconCount];

            try {
                GameCanvas.createImage("options.png");

                for (int iconIndex = 0; iconIndex < iconCount; ++iconIndex) {
                    this.optionIcons[iconIndex] = new SpriteAnimation();
                }
            } catch (Exception loadError) {
                loadError.printStackTrace();
            }
        }

        return this.optionIcons;
    }

    /**
     * Asks the MIDlet platform to open moreGamesUrl and stops audio on success. On any failure, it
     * adds a "Connection Error" button to the scene manager with a delay of 36 and returns false.
     */
    private boolean tryOpenLink() {
        boolean fail = false;

        try {
            GameCanvas.getMIDlet().platformRequest(this.moreGamesUrl);
            GameCanvas.platform.stopAll();
            this.resumeCountdown = 0;
        } catch (ConnectionNotFoundException notFound) {
            notFound.getMessage();
            fail = true;
        } catch (Throwable requestError) {
            requestError.printStackTrace();
            fail = true;
        }

        if (fail) {
            this.addButton(this.getSceneManager(), this.getLocalized("G_CONNECTION_ERROR", "Connection Error"), (short) 0, 36);
        }

        return !fail;
    }

    /**
     * Scans an index at the head of the stream. Each entry is a short name length, the name bytes,
     * an int offset and an int size. Non-matching entries skip their 8 bytes of offset and size.
     * On a match, offset bytes are skipped from that point, size bytes are read, and the stream is
     * closed. A name that is never found ends with the EOFException from readShort.
     */
    private static byte[] findResource(InputStream resourceStream, String resourceName) throws IOException {
        DataInputStream lookup = new DataInputStream(resourceStream);

        while (true) {
            short nameLength = lookup.readShort();
            byte[] name = new byte[nameLength];
            readUpTo(resourceStream, name, name.length);
            if (!resourceName.equals(new String(name))) {
                resourceStream.skip(8L);
            } else {
                int offset = lookup.readInt();
                int size = lookup.readInt();
                resourceStream.skip(offset);
                byte[] data = new byte[size];
                readUpTo(resourceStream, data, data.length);
                resourceStream.close();
                return data;
            }
        }
    }

    /**
     * Repeats read until length bytes are in the buffer. It returns the count actually read, which
     * is smaller at end of stream or after an I/O error.
     */
    private static int readUpTo(InputStream stream, byte[] buffer, int length) {
        int total = 0;

        try {
            while (total < length) {
                int read;
                if ((read = stream.read(buffer, total, length - total)) < 0) {
                    return total;
                }

                total += read;
            }
        } catch (Exception ignored) {
        }

        return total;
    }

    /**
     * Reads UTF key/value pairs until an empty key. Reaching the end or hitting any read error
     * also marks the properties as loaded, so a partial file is kept rather than read again.
     */
    private void loadProperties() {
        DataInputStream stream = new DataInputStream(ResourceLoader.getResourceAsStream("/properties.txt"));

        try {
            while (true) {
                String key;
                if ((key = stream.readUTF()).length() == 0) {
                    stream.close();
                    this.propertiesLoaded = true;
                    break;
                }

                // Keys ending in "ML" lose their last three characters. For example, "G_TITLE_ML"
                // is stored as "G_TITLE".
                if (key.endsWith("ML")) {
                    key = key.substring(0, key.length() - 3);
                }

                String value = stream.readUTF();
                this.properties.put(key, value);
            }
        } catch (Exception readError) {
            this.propertiesLoaded = true;
        }
    }

    /**
     * Returns the fallback for missing or empty values, so menus keep English defaults when
     * /properties.txt lacks a key.
     */
    public final String getLocalized(String key, String fallback) {
        String value = this.lookupProperty(key, true);
        if (value == null || value.length() <= 0) {
            value = fallback;
        }
        return value;
    }

    public final String getProperty(String key) {
        String value = this.lookupProperty(key, true);
        return value;
    }

    /**
     * Loads the table on first use, then looks up the key. A miss on a key starting with "G_"
     * retries with "M_" and the same suffix: for example, G_QUIT falls back to M_QUIT. The retry
     * is a single step, since "M_" keys do not match "G_".
     */
    private String lookupProperty(String propertyName, boolean fallbackToSharedKey) {
        if (this.properties == null) {
            this.properties = new Hashtable();
            this.loadProperties();
            return this.lookupProperty(propertyName, fallbackToSharedKey);
        }

        String propertyValue = (String) this.properties.get(propertyName);
        if (propertyValue != null) {
            return propertyValue;
        }

        if (this.propertiesLoaded) {
            if (propertyName.startsWith("G_")) {
                String sharedKey = propertyName.substring(2);
                return this.lookupProperty("M_" + sharedKey, false);
            }
            return null;
        }

        this.loadProperties();
        propertyValue = (String) this.properties.get(propertyName);
        if (propertyValue != null) {
            return propertyValue;
        }

        if (propertyName.startsWith("G_")) {
            String sharedKey = propertyName.substring(2);
            return this.lookupProperty("M_" + sharedKey, false);
        }

        // Caches the miss as an empty string, so the next lookup of this key returns "" without
        // reading the file again.
        this.properties.put(propertyName, "");
        return "";
    }

    public final Platform createPlatform() {
        return new SoundPlayer(this);
    }

    public final int detectPlatform() {
        return 655360;
    }

    public static void playSound(int soundId, int style) {
        GameCanvas.platform.play(soundId, style);
    }

    public abstract GameState createStartScreen();

    public abstract String getRecordStoreName();

    /**
     * When a game screen is current, the return value is whether that screen's score qualifies for
     * the table, while the stored best is raised to the passed score. Otherwise it returns true
     * only when the score beats the stored best. Any new best is saved immediately.
     */
    public final boolean updateBestScore(int score) {
        if (this.currentScreen instanceof GameState) {
            boolean newHigh = ((HighScoreScreen) this.highScores).qualifiesForScore(this.highScoreTable, ((GameState) this.currentScreen).getScore(), true);
            if (this.bestScore[this.highScoreTable] < score) {
                this.bestScore[this.highScoreTable] = score;
                this.saveSettings();
            }

            return newHigh;
        } else if (this.bestScore[this.highScoreTable] >= score) {
            return false;
        } else {
            this.bestScore[this.highScoreTable] = score;
            this.saveSettings();
            return true;
        }
    }

    /**
     * Writes a single record in the order init reads it. All old records are deleted before the
     * add, so the first record read by init is always the latest. It returns false and closes the
     * store if any step throws.
     */
    private boolean saveSettings() {
        RecordStore rStorePreferences = null;

        try {
            rStorePreferences = RecordStore.openRecordStore("save_game", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            for (int i = 0; i < 1; ++i) {
                dos.writeInt(this.bestScore[0]);
            }

            dos.writeBoolean(GameCanvas.soundEnabled);
            dos.writeInt(volume);
            dos.writeShort(this.savedSetting);
            dos.close();
            byte[] data = baos.toByteArray();
            RecordEnumeration e = rStorePreferences.enumerateRecords(null, null, false);

            while (e.hasNextElement()) {
                rStorePreferences.deleteRecord(e.nextRecordId());
            }

            rStorePreferences.addRecord(data, 0, data.length);
            baos.close();
            rStorePreferences.closeRecordStore();
            rStorePreferences = null;
            return true;
        } catch (Exception saveError) {
            if (rStorePreferences != null) {
                try {
                    rStorePreferences.closeRecordStore();
                } catch (Exception closeError) {
                }
            }

            return false;
        }
    }

    public void playClick() {
        playSound(clickSoundId, 1);
    }

    /**
     * Adds a text button with default padding of itemPadding on every side. See
     * addButtonWithColors.
     */
    public final Sprite addButton(LayerGroup layer, String text, short action, int delay) {
        return this.addButtonWithColors(layer, text, action, delay, (int[]) null);
    }

    /**
     * Builds a centred text label with two outline rectangles, one on the text bounds and one a
     * pixel larger on each side. It is pushed down so its top is at least half a cell from the
     * layer's top. The button's counter holds the action, and its manager is the layer when the
     * layer is a Listener2.
     */
    public final Sprite addButtonWithColors(LayerGroup layer, String text, short action, int delay, int[] padding) {
        layer.getBounds();
        LayerGroup menuItem = new LayerGroup();
        TextLabel2 textLabel2 = new TextLabel2(this.bitmapFont, this.headerBar, text, padding == null ? new int[]{itemPadding, itemPadding, itemPadding, itemPadding} : padding);
        textLabel2.setColor(colorPink);
        menuItem.addChild(new Sprite(new SpriteAnimation(textLabel2)));
        menuItem.position[0] = layer.getBounds()[2] / 2;
        menuItem.position[1] = layer.getBounds()[3] / 2;

        if (menuItem.getBounds()[1] < cellSize / 2) {
            menuItem.alignTop(cellSize / 2);
        }

        int[] textBounds = textLabel2.getCoords();
        RectangleShape framePrimary = new RectangleShape(textBounds[0], textBounds[1], textBounds[2], textBounds[3]);
        framePrimary.filled = false;
        framePrimary.setColor(colorOrange);
        menuItem.addChild(new Sprite(new SpriteAnimation(framePrimary)));
        RectangleShape frameSecondary = new RectangleShape(textBounds[0] - 1, textBounds[1] - 1, textBounds[2] + 2, textBounds[3] + 2);
        frameSecondary.filled = false;
        frameSecondary.setColor(colorRed);
        menuItem.addChild(new Sprite(new SpriteAnimation(frameSecondary)));
        // A positive delay makes the button time out, as with the connection error message.
        if (delay > 0) {
            menuItem.setDelay((short) delay);
        }

        menuItem.timers[Sprite.TIMER_COUNTER] = action;
        if (layer instanceof Listener2) {
            menuItem.manager = (Listener2) layer;
        }

        layer.addChild(menuItem);
        return menuItem;
    }

    /**
     * Loads the bitmap font used by text buttons and message screens. On failure the error is
     * printed and bitmapFont stays null; getFont then tries again on its next call.
     */
    public void loadFont() {
        try {
            String fontPath = "/04b038px.gfnt";
            if ("/04b038px.gfnt".equals("")) {
                switch (cellSize) {
                    case 8:
                        fontPath = "/04b038px.gfnt";
                        break;
                    case 12:
                        fontPath = "/TeachersPetBold8px.gfnt";
                        break;
                    case 18:
                        fontPath = "/MaxxiBold20px.gfnt";
                        break;
                    case 36:
                        fontPath = "/MaxxiBold40px.gfnt";
                        break;
                    case 48:
                        fontPath = "/TeachersPetBold32px.gfnt";
                        break;
                    default:
                        fontPath = "/TeachersPetBold16px.gfnt";
                }
            }

            this.bitmapFont = new BitmapFont(fontPath);
        } catch (Exception loadError) {
            loadError.printStackTrace();
        }
    }

    /**
     * The font's extraSpacing value serves as its height; init also passes it to the header
     * Alignment.
     */
    public final int getFontHeight() {
        return this.bitmapFont.extraSpacing;
    }

    public final BitmapFont getFont() {
        if (this.bitmapFont == null) {
            this.loadFont();
        }

        return this.bitmapFont;
    }

    private static int[] getAccentColors() {
        return colorYellowAlt;
    }

    private static int[] getHighlightColors() {
        return colorPinkAlt;
    }

    public static int[] getTextColors() {
        return colorPink;
    }

    /**
     * Overwrites record 1 of the subclass's store with a single zero byte, leaving the store
     * itself in place. Any failure, including a missing record 1, is ignored.
     */
    public final void clearSaveStore() {
        try {
            RecordStore rmsBlob = RecordStore.openRecordStore(this.getRecordStoreName(), true);
            try {
                rmsBlob.setRecord(1, new byte[1], 0, 1);
            } finally {
                rmsBlob.closeRecordStore();
            }
        } catch (Exception e) {
            return;
        }
    }

    public final void saveData(byte[] data) throws RecordStoreException {
        writeRecord(this.getRecordStoreName(), data);
    }

    /**
     * Keeps the save in record 1: setRecord replaces it, and when id 1 does not exist yet,
     * addRecord creates it. Since addRecord is used only when the store has no record 1, the new
     * record becomes record 1 in an empty store.
     */
    public static void writeRecord(String storeName, byte[] data) throws RecordStoreException {
        RecordStore rmsBlob = RecordStore.openRecordStore(storeName, true);

        try {
            rmsBlob.setRecord(1, data, 0, data.length);
        } catch (InvalidRecordIDException missingRecord) {
            rmsBlob.addRecord(data, 0, data.length);
        }

        rmsBlob.closeRecordStore();
    }

    public final DataInputStream readSaveData() throws RecordStoreException {
        return openSaveStream(this.getRecordStoreName());
    }

    /**
     * Reads record 1 fully into memory and closes the store before returning, so the returned
     * stream does not hold the store open. It throws when the store does not exist, because it is
     * opened without create.
     */
    public static DataInputStream openSaveStream(String storeName) throws RecordStoreException {
        RecordStore rmsBlob = RecordStore.openRecordStore(storeName, false);
        byte[] buffer;
        try {
            buffer = rmsBlob.getRecord(1);
        } finally {
            rmsBlob.closeRecordStore();
        }
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer));
        return dis;
    }
}
