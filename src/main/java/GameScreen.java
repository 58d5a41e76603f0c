/*
 * Base for a game screen inside the menu display. The constructor sizes and centres the play area
 * on the canvas and lets a subclass build its level, and when the area is smaller than the canvas
 * it adds a background overlay held in a static field. Each frame, isActive either steps a
 * box-growing intro animation or hands off to updateGame. onEvent sends keys to that animation, to
 * the quit confirmation dialog, or to keyPressed, chosen by state; savedState holds the play state
 * while the dialog shows.
 */
import java.util.Hashtable;

public abstract class GameScreen extends GameState implements Listener2 {
    public GameMenuScreen display;
    private static int hudHeight = 0;
    /**
     * These static layout values are shared by every screen and rewritten by initConstants on each
     * construction.
     */
    public static int gridSize = GameMenuScreen.cellSize;
    public static int originX = 0;
    private static int columns;
    private static int rows;
    private static int startX;
    private static int startY;
    private static int moveSpeed;
    public int state;
    private int savedState;
    private int subState;
    private LayerGroup quitDialog;
    private static boolean layoutShifted = false;
    private static LayerGroup overlay;
    /**
     * Runs during field initialization, before the constructor calls initConstants, so it uses
     * gridSize as it stood at that moment.
     */
    private int halfGrid = gridSize / 2;
    private static int[] borderColorA = new int[]{8, 39, 3};
    private static int[] borderColorB = new int[]{1, 13, 1};
    private static int[] focusColor = new int[]{105, 255, 92};
    private static int[] normalColor = new int[]{200, 255, 92};
    private int[] currentBox = new int[4];
    private int[] targetBox = new int[4];
    private Sprite activeWidget;
    private int blinkCounter;

    public void initConstants() {
        gridSize = GameMenuScreen.cellSize;
        hudHeight = 0;
        System.out.println("Init ArcadeGame Constants With Grid Size:" + gridSize + " and HUD Size: " + hudHeight);
        // Centres the game area horizontally: a 240-wide canvas with a 176-wide game gives an
        // origin of 32.
        originX = (GameCanvas.width - GameMenuScreen.gameWidth) / 2;
        columns = 14;
        rows = 18;
        startX = 9;
        startY = 9;
        moveSpeed = 6;
        int[] bounds = new int[]{startX, columns, startY, rows};
    }

    public GameScreen(GameMenuScreen display) {
        super(GameMenuScreen.gameWidth, GameMenuScreen.gameHeight);
        Hashtable objects = new Hashtable();
        // Constants are set first and display is assigned before setupLevel, so the subclass sees
        // both.
        this.initConstants();
        this.display = display;
        this.setupLevel();
        if (GameMenuScreen.volume >= 0) {
            GameCanvas.platform.setVolume(GameMenuScreen.volume);
        }
        this.alignTop(hudHeight);
        layoutShifted = false;
        if (GameMenuScreen.gameHeight + hudHeight < GameCanvas.height) {
            // Leaves a third of the spare height above the area: a 320-high canvas, a 280-high
            // game and no HUD give a top of 40 / 3 = 13.
            this.alignTop((GameCanvas.height - (GameMenuScreen.gameHeight + hudHeight)) / 3 + hudHeight);
            System.out.println("Set Top To: " + this.getBounds()[1]);
            layoutShifted = true;
        }
        if (GameMenuScreen.gameWidth < GameCanvas.width) {
            this.alignLeft((GameCanvas.width - GameMenuScreen.gameWidth) / 2);
            layoutShifted = true;
        }
        // The overlay is created only when the area leaves canvas uncovered; otherwise the static
        // field keeps whatever an earlier screen stored.
        if (layoutShifted) {
            Sprite background = new Sprite(new SpriteAnimation(this.createBackground()));
            overlay = new LayerGroup();
            overlay.sortOrder = 0;
            overlay.timeout = LayerGroup.idCounter;
            overlay.addChild(background);
            this.display.addLayer(overlay);
        }
        // The HUD image loads only when hudHeight is positive, which initConstants sets to zero,
        // and any load failure is ignored.
        try {
            SpriteAnimation hud;
            if (hudHeight > 0) {
                hud = new SpriteAnimation(GameCanvas.createImage("hud.png"));
            }
        } catch (Exception exception) {
        }
        BitmapFont font = display.getFont();
        Alignment hudAlignment = new Alignment(font.extraSpacing, 3, 26, GameMenuScreen.gameWidth);
    }

    public abstract void setupLevel();

    public void onStart() {
    }

    public abstract void onEnter();

    public final void onResume() {
        if (overlay != null) {
            overlay.timeout = LayerGroup.idCounter;
        }
    }

    public abstract void keyPressed(int keyCode);

    public abstract void onUpdate();

    public abstract void onCancel();

    public abstract void onExit();

    public abstract int getScore();

    public abstract boolean updateGame();

    public abstract void startMusic();

    public abstract boolean isBusy();

    public final void showQuitDialog() {
        // The current state is stored before switching to the dialog state, so closing with no can
        // restore it; both buttons get this screen as manager.
        this.savedState = this.state;
        this.state = 23010805;
        this.quitDialog = new LayerGroup(0, 0, GameCanvas.width, GameCanvas.height);
        this.display.addButton(this.quitDialog, this.display.getLocalized("G_INGAME_QUIT", "Are you sure you want to quit? Unsaved progress will be lost."), (short) 0, 0);
        Sprite yes = null;
        Sprite no = null;
        // With text markers on, yes is labelled with # and no with *, matching the pound and star
        // keys that onEvent tests for.
        yes = this.display.addButton(this.quitDialog, GameMenuScreen.useTextMarkers ? "# " + this.display.getLocalized("G_YES", "yes") : this.display.getLocalized("G_YES", "yes"), (short) 10240, 0);
        yes.alignBottom(GameCanvas.height - 1);
        yes.alignRight(GameCanvas.width - 1);
        yes.manager = this;
        no = this.display.addButton(this.quitDialog, GameMenuScreen.useTextMarkers ? "* " + this.display.getLocalized("G_NO", "no") : this.display.getLocalized("G_NO", "no"), (short) 10241, 0);
        no.alignBottom(GameCanvas.height - 1);
        no.alignLeft(0);
        no.manager = this;
        this.display.addLayer(this.quitDialog);
    }

    /**
     * Must run only while a dialog exists, because it dereferences quitDialog before clearing it.
     */
    private void hideQuitDialog() {
        this.quitDialog.deactivate();
        this.display.getSceneManager().removeChild(this.quitDialog);
        this.quitDialog = null;
    }

    public final boolean computeDefaultBounds() {
        if (this.state == 23010805 || this.state == 23010806) {
            return false;
        }
        return true;
    }

    public void onRelease(Sprite widget) {
    }

    public boolean onUpdate(Sprite widget) {
        return true;
    }

    public boolean canHandleKey(Sprite widget, int keyCode, int gameAction) {
        return true;
    }

    public void onTimer(Sprite widget, int focusType) {
    }

    public final boolean isActive() {
        // In the animation state each call advances one step and returns true without running
        // updateGame. Growing moves x and y out by moveSpeed and widens width and height by twice
        // that, 6 and 12 with the default speed, until width passes the target width by more than
        // 2.
        switch (this.state) {
            case 23010800: {
                switch (this.subState) {
                    case 23010801: {
                        this.currentBox[0] -= moveSpeed;
                        this.currentBox[1] -= moveSpeed;
                        this.currentBox[2] += moveSpeed << 1;
                        this.currentBox[3] += moveSpeed << 1;
                        if (this.currentBox[2] > this.targetBox[2] + 2) {
                            this.subState = 23010802;
                        }
                        break;
                    }
                    case 23010802: {
                        // The counter counts up, and the pause ends only on the step where it
                        // reaches zero.
                        ++this.blinkCounter;
                        if (this.blinkCounter != 0) break;
                        this.subState = 23010803;
                        break;
                    }
                    case 23010803: {
                        this.currentBox[0] += moveSpeed;
                        this.currentBox[1] += moveSpeed;
                        this.currentBox[2] -= moveSpeed << 1;
                        this.currentBox[3] -= moveSpeed << 1;
                        if (this.currentBox[2] > 0) break;
                        // Once the shrinking width reaches zero or below, the animation ends and
                        // later calls go to updateGame.
                        this.resetAnimation();
                    }
                }
                return true;
            }
        }
        return this.updateGame();
    }

    public final void onEvent(int keyCode) {
        // Keys a state does not handle are dropped; only the default state passes every key to
        // keyPressed.
        int action = this.display.getGameAction(keyCode);
        switch (this.state) {
            case 23010800: {
                switch (this.subState) {
                    case 23010800: 
                    case 23010807: {
                        // A key in these substates ends the animation at once.
                        this.resetAnimation();
                        break;
                    }
                    case 23010801: 
                    case 23010802: {
                        // During growth or the pause, a key jumps to the shrinking step instead of
                        // ending the animation.
                        this.subState = 23010803;
                        return;
                    }
                }
                break;
            }
            case 23010806: {
                // Star or action 15 resumes play and runs onExit, and if onExit throws, the trace
                // is printed and onCancel runs instead. Here the dialog is only deactivated, not
                // removed from the scene.
                if (keyCode == GameCanvas.KEY_STAR || action == GameCanvas.KEY_STAR || action == 15) {
                    this.state = 0;
                    this.quitDialog.deactivate();
                    this.onResume();
                    try {
                        this.onExit();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        this.onCancel();
                    }
                    return;
                }
                if (keyCode != GameCanvas.KEY_POUND && action != GameCanvas.KEY_POUND && action != 17) break;
                this.state = 0;
                this.onResume();
                this.quitDialog.deactivate();
                this.onCancel();
                return;
            }
            case 23010805: {
                // quit confirmation is showing
                if (keyCode == GameCanvas.KEY_STAR || action == GameCanvas.KEY_STAR || action == 15) {
                    // Star means no: the dialog closes, the saved play state returns, and the
                    // display is told to suspend.
                    this.hideQuitDialog();
                    this.state = this.savedState;
                    this.display.setSuspended(true);
                    return;
                }
                if (keyCode != GameCanvas.KEY_POUND && action != GameCanvas.KEY_POUND && action != 17) break;
                // Pound means yes: state becomes -1 and the display moves on through
                // requestTransition.
                this.state = -1;
                this.hideQuitDialog();
                this.display.requestTransition();
                return;
            }
            default: {
                this.keyPressed(keyCode);
            }
        }
    }

    private void resetAnimation() {
        // Both fields leave the animation state, so isActive goes to updateGame from then on.
        this.state = 23010804;
        this.subState = 23010804;
        this.activeWidget = null;
    }

    public final void deactivate() {
        super.deactivate();
        if (overlay != null) {
            overlay.deactivate();
        }
    }

    public void setActive(boolean active) {
        if (active) {
            if (overlay != null) {
                // Activating gives the overlay a fixed timeout; deactivating restores the current
                // LayerGroup counter.
                overlay.timeout = 804001;
            }
        } else if (overlay != null) {
            overlay.timeout = LayerGroup.idCounter;
        }
    }

    public abstract Drawable createBackground();

    static {
        int[] dimColor = new int[]{1, 13, 1};
    }
}
