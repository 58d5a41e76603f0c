/*
 * Runs a trivia quiz screen. Questions are read from one resource file per difficulty into queues
 * of serialized bytes, then drawn as up to four answer boxes that slide in and are answered with
 * the number keys, while 50/50, pass, life and quickfire counters are drawn into a full-screen
 * off-screen buffer. Control moves through the integer state field and through sprite callbacks:
 * startTransition stores a tag in an overlay sprite, onRelease, canHandleKey and onTimer branch on
 * such tags to choose the next step, and updateGame does per-frame work such as wipes, score
 * tallies, the quickfire countdown and held-key betting. Per-player values are copied between the
 * working fields and PlayerStats records by saveCurrentPlayer and reloadCurrentPlayer, and
 * saveGameState writes the same fields in the order onExit reads them back. While loadQuestionBank
 * reads files, the run method on a helper thread repaints loading messages.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

/**
 * Besides being a game screen, this class is the Runnable for the loading-message thread and the
 * listener that receives callbacks from the sprites whose manager field is set to this instance.
 */
public final class TriviaGame
extends GameScreen
implements Runnable, Listener2 {
    /**
     * Set to true when the theme is started. startMusic checks it so the theme is not started
     * twice. Branches that stop the theme, play another sound over it, or finish a round set it
     * back to false so that a later startMusic plays the theme again.
     */
    private boolean musicPending;
    /**
     * Static, so the value outlives an instance. Tag 48 in onRelease sets it from the chosen
     * player count and onExit sets it from the first boolean of the save data. Every branch that
     * reads or writes players is guarded by it.
     */
    private static boolean multiPlayer = true;
    /**
     * Sound ids filled by setupLevel through display.loadSoundId. They stay at -1 until setupLevel
     * runs.
     */
    private static int themeSound = -1;
    private static int jumpSound = -1;
    private static int foulSound = -1;
    private static int ticSound = -1;
    private static int alarmSound = -1;
    private static int thwumpSound = -1;
    private static int winSound = -1;
    private static int clickSound = -1;
    private static int smartbombSound = -1;
    /**
     * Layout values in pixels, all written by initGridConstants for the current
     * GameScreen.gridSize. They are static, so every instance shares the layout computed on the
     * first call.
     */
    private static int buttonBottomMargin;
    private static int leftMarginX;
    private static int buttonGap;
    private static int answerGap;
    private static int answersTop;
    private static int answerTextInset;
    private static int answerTextX;
    private static int hostBottom;
    private static int hostRight;
    private static int messageWidth;
    private static int messageHeight;
    private static int messageTop;
    private static int messageArcWidth;
    private static int messageArcHeight;
    private static int counterOffsetX;
    private static int counterInsetY;
    private static int messageTextLimit;
    private static int answersCenterX;
    private static int bounceAmount;
    private static int scoreTop;
    private static int scoreLeft;
    private static int scoreSpacing;
    private static int labelPadding;
    private static int slideStep;
    private static int resultBottom;
    private static int answerSlideSpeed;
    private static int messagePadding;
    private static int answerWidth;
    private static int answerHeight;
    /**
     * Public, unlike the other layout sizes, so other classes can read the button cell size.
     */
    public static int buttonWidth;
    public static int buttonHeight;
    private static int hostWidth;
    private static int hostHeight;
    private static int pointerSrcX;
    private static int pointerSrcY;
    private static int pointerWidth;
    private static int pointerHeight;
    private static int pointerOffset;
    private static int digitSrcY;
    private static int digitWidth;
    private static int digitHeight;
    private static int panelWidth;
    private static int panelHeight;
    /**
     * Point values for easy, average and hard questions and for each correct quickfire answer.
     * applyDifficultyBonus raises all four together.
     */
    private int easyPoints = 10;
    private int averagePoints = 20;
    private int hardPoints = 30;
    private int bonusPoints = 10;
    /**
     * Font loaded in loadResources. currentFont refers to the same object and is the one the
     * labels and counters draw with.
     */
    private static BitmapFont bitmapFont;
    private static Alignment labelAlign;
    private static BitmapFont currentFont;
    private static Alignment scoreAlign;
    /**
     * Animations cut from trivia.png and host.png in loadResources. Each lifeline button animation
     * is paused on frame 0 until its lifeline is used or awarded.
     */
    private SpriteAnimation bubble;
    private SpriteAnimation fiftyFiftyAnim;
    private SpriteAnimation passAnim;
    private SpriteAnimation lifeAnim;
    private SpriteAnimation buttonAnim;
    /**
     * Rounded message box. showMessage sets its text and messageSprite paints it into the buffer.
     */
    private TextLabel textBox;
    private SpriteAnimation hostAnim;
    private SpriteAnimation hostAnim2;
    private SpriteAnimation backgroundImage;
    private SpriteAnimation screenImage;
    /**
     * One blank image per answer slot. drawAnswer paints the bubble and text into
     * frameGraphics[i], and frameAnims[i] wraps that image so answerSprites[i] can show it.
     */
    private SpriteAnimation[] frameAnims;
    private Graphics[] frameGraphics;
    private Image[] frameImages;
    private SpriteAnimation fiftyFiftyCounter;
    private SpriteAnimation passCounter;
    private SpriteAnimation lifeCounter;
    private SpriteAnimation quickfireCounter;
    private SpriteAnimation selectorAnim;
    private SpriteAnimation pointerAnim;
    /**
     * Every static drawing goes into this buffer. bgSprite displays it, and clipAndRedraw erases
     * parts of it by repainting the backdrop.
     */
    private Image screenBuffer;
    private Graphics screenGraphics;
    private Sprite bgSprite;
    private Sprite backdropSprite;
    private Sprite messageSprite;
    /**
     * Four answer boxes. Each one's horizontal BounceMover is given a speed and a limit before it
     * slides in or out.
     */
    private Sprite[] answerSprites;
    private Sprite fiftyFiftySprite;
    private Sprite passSprite;
    private Sprite lifeSprite;
    private Sprite quickSprite;
    private Sprite unusedSprite;
    private Sprite zeroSprite;
    private Sprite panelSprite;
    private Sprite panelSprite2;
    private Sprite textSprite;
    private Sprite overlaySprite;
    private Sprite upArrow;
    private Sprite downArrow;
    /**
     * Result panel built by clearSaveStore: an image plus scoreDisplay, moved as one layer.
     */
    private LayerGroup resultGroup;
    /**
     * Digit display that is rebuilt for the player-count menu, the bet selector, the result panel
     * and the final score. It is drawn with selectorAnim frames.
     */
    private ScoreDisplay scoreDisplay;
    /**
     * Up and down arrows shown around scoreDisplay while a number is being chosen.
     */
    private LayerGroup choiceGroup;
    /**
     * The four lifeline button sprites, in left-to-right order. paintAll repaints them into the
     * buffer.
     */
    private Vector spriteList;
    private static int slot0;
    private static int slot1;
    private static int slot2;
    private static int slot3;
    private static int slot4;
    private static int slot5;
    private static int slot6;
    private static int slot7;
    /**
     * Top-left corner of the background image, computed in loadResources so the image is centered
     * horizontally and its bottom meets the screen bottom.
     */
    private int backX;
    private int backY;
    /**
     * Time of the last UP or DOWN press in the bet selector. State 9 in updateGame keeps changing
     * the bet while a key is held more than 500 ms after this time.
     */
    private long lastKeyTime;
    /**
     * Lifeline stocks and lives of the current player. saveCurrentPlayer copies them into the
     * player's record.
     */
    private int fiftyFifties;
    private int passes;
    private int lives;
    private int combo;
    private int quickfireLeft;
    /**
     * Page of messageLines now shown. cycleHintText advances it.
     */
    private int messageIndex;
    /**
     * Slot holding the correct answer after the shuffle in loadQuestion. In the setup questions it
     * has no meaning and chosenIndex is the choice itself.
     */
    private int correctIndex;
    /**
     * Slot picked by chooseAnswer. handleAnswerResult and afterAnswerRevealed compare it with
     * correctIndex.
     */
    private int chosenIndex;
    /**
     * Step taken when a wipe or slide-off ends: 3 judges the chosen answer, 1 moves on without a
     * tally, 7 returns to the question after a 50/50, and 10 opens the score panel through
     * clearSaveStore.
     */
    private int nextAction;
    /**
     * Answer sprites still moving. canHandleKey decrements it as each one finishes and acts when
     * it reaches zero.
     */
    private int visibleAnswers;
    /**
     * Answers in play, used by the lifeline checks. It starts at the number of non-null answers. A
     * 50/50 needs at least 4 and subtracts 2, and a pass subtracts 4, so no 50/50 can follow on
     * the same question.
     */
    private int remainingAnswers;
    /**
     * Running total of the current player. State 10 in updateGame moves roundPoints into it step
     * by step.
     */
    private int totalScore;
    /**
     * Stake in a bet round, kept between 0 and 50 in steps of 5. It is capped at totalScore when
     * the round starts.
     */
    private int betAmount;
    /**
     * Points to tally for the current result. It is negative after a lost bet and reaches 0 when
     * the tally ends.
     */
    private int roundPoints;
    /**
     * Copy of roundPoints taken when the tally starts. Its size sets how many points each frame
     * moves.
     */
    private int pendingPoints;
    /**
     * totalScore before the tally. Comparing it with the new total shows which reward thresholds
     * were crossed.
     */
    private int oldScore;
    /**
     * Score that awards the next extra life, 50/50 and pass. When crossed, these thresholds rise
     * by 1000, 250 and 500.
     */
    private int lifeThreshold = 1000;
    private int fiftyFiftyThreshold = 250;
    private int passThreshold = 500;
    /**
     * Pages of the current message as split by showMessage. cycleHintText pages through them.
     */
    private String[] messageLines;
    /**
     * Question text kept for redisplay after a 50/50.
     */
    private String questionText;
    /**
     * Answer texts per slot. A null entry, as in the two-answer replay question, leaves that slot
     * invalid.
     */
    private String[] answers = new String[4];
    /**
     * Marks the slots to wipe in state 2 or to slide off in showAnswerChoices. The wipe clears all
     * marks when it ends.
     */
    private boolean[] answerShown = new boolean[4];
    /**
     * Slots that can still be chosen. A 50/50 clears two of them, and showAnswerChoices and the
     * slide-in skip invalid slots.
     */
    private boolean[] answerValid = new boolean[4];
    /**
     * Half-width of the wipe strips, grown by slideStep each frame in state 2 until it equals
     * gridSize.
     */
    private int slideOffset = 0;
    /**
     * Volatile because run reads it on the loader thread while stopLoaderThread clears it on the
     * calling thread.
     */
    private volatile boolean loaderRunning;
    /**
     * Loading-message thread, or null when none is running. startQuestionLoad starts one only when
     * this is null.
     */
    private Thread loaderThread;
    /**
     * Sequence of round types indexed by roundIndex. setupRoundType runs 1 as a normal round, 2 as
     * quickfire and 3 as a bet round. loadResources replaces this initial array with {1, 2, 1, 3}.
     */
    private int[] roundPattern = new int[]{1, 5, 1, 2, 1, 4, 1, 3};
    /**
     * Position in roundPattern. advanceRound moves it on with wrap-around.
     */
    private int roundIndex;
    /**
     * Current round kind. Besides the pattern values, 6 ends the game, 7 is the opening difficulty
     * question, 8 switches player after a lost life, and 9 is the replay question.
     */
    private int roundType;
    /**
     * A normal round ends when combo, the count of correct answers, reaches this value.
     */
    private int questionsPerRound = 4;
    /**
     * Questions completed in the current normal round, counted in afterAnswerRevealed and saved
     * with the player.
     */
    private int roundScore = 0;
    /**
     * Number of difficulty decreases so far. The round label shows it plus one, and startQuickfire
     * resets it to 0 after its initial decreases.
     */
    public int roundNumber = 0;
    /**
     * Level of the current question: 0 easy, 1 average, 2 hard. It indexes the question queues.
     */
    private int difficulty = 0;
    /**
     * Percent values tested in announceDifficulty, each scaled by playerCount.
     * decreaseDifficultyLevel lowers them by 10 to a floor of 10.
     */
    public int easyChance = 90;
    public int averageChance = 90;
    /**
     * Difficulty chosen in the opening question as an answer index from 0 to 3. It sets how many
     * decreases startQuickfire applies and how large the point bonus is.
     */
    public int difficultyStep;
    /**
     * Countdown length in frames for the next quickfire question. It starts at 99 in
     * setupRoundType and shrinks after each correct answer.
     */
    private int quickfireTime;
    /**
     * One queue per difficulty level holding questions as byte arrays. loadQuestion takes from the
     * head, and loadQuestionFile appends at the tail.
     */
    private Vector[] questionQueues;
    /**
     * Static latch that lets initConstants compute the layout only once.
     */
    private static boolean constantsReady;
    /**
     * Number of players from 1 to 6, chosen in the menu or read from save data.
     */
    private int playerCount;
    /**
     * Index into players of the player whose values fill the working fields.
     */
    private int currentPlayer;
    /**
     * Per-player records, built for two or more players or from save data. The working fields are
     * copied in and out of them.
     */
    private PlayerStats[] players;
    /**
     * Game height captured in the constructor. The buffer sprite's bottom is aligned to it.
     */
    private int height;
    private int lastX;
    /**
     * For each level, the position in the question file of the next question to load. It is saved
     * as the 'pointers' record.
     */
    private int[] questionIndex;
    /**
     * Number of questions per level, read from the first int of each file. It is the modulus for
     * questionIndex.
     */
    private int[] questionCount;
    /**
     * Rectangle reused by each wipe strip in updateGame so no array is allocated per strip.
     */
    private int[] clipRect;

    /**
     * Runs the parent's setup, then computes this screen's layout only on the first call, because
     * constantsReady is static and stays true afterwards.
     */
    public final void initConstants() {
        super.initConstants();
        if (!constantsReady) {
            TriviaGame.initGridConstants();
        }
    }

    // Layout constants for the current grid size.
    public static void initGridConstants() {
        // Settings common to every grid size are set before the switch. Some cases then override
        // resultBottom, answerSlideSpeed and messagePadding.
        System.out.println("Init TriviaGame Constants With Grid Size:" + GameScreen.gridSize);
        constantsReady = true;
        resultBottom = GameMenuScreen.gameHeight - GameScreen.gridSize;
        answerSlideSpeed = 10;
        messagePadding = 2;
        GradientBorder.startColor = new int[]{49, 49, 33};
        GradientBorder.endColor = new int[]{85, 20, 20};
        // Each case fixes the sprite-sheet cell sizes, margins and text offsets for one grid size.
        // Sizes without a case, such as 12, use the default values.
        switch (GameScreen.gridSize) {
            case 8: {
                answerWidth = 116;
                answerHeight = 11;
                buttonWidth = 26;
                buttonHeight = 11;
                hostWidth = 34;
                hostHeight = 38;
                // Source offsets in trivia.png are derived from the cell sizes: the pointer sits
                // two button widths across and two answer rows down, and the digit strip starts
                // three answer heights down. For grid 8 this gives the pointer at (52, 22) and the
                // digits at y 33.
                pointerSrcX = buttonWidth << 1;
                pointerSrcY = answerHeight << 1;
                pointerWidth = 13;
                pointerHeight = 11;
                pointerOffset = 0;
                digitSrcY = answerHeight * 3;
                digitWidth = 11;
                digitHeight = 13;
                buttonBottomMargin = 2;
                leftMarginX = 6 + GameScreen.originX;
                buttonGap = 4;
                answerGap = 1;
                // The answer column top and the host's bottom edge are measured up from the screen
                // bottom. The TV switch below may move them again.
                answersTop = GameMenuScreen.gameHeight - 62;
                hostBottom = GameMenuScreen.gameHeight - 67;
                hostRight = GameMenuScreen.gameWidth - hostWidth + GameScreen.originX;
                // For grid 8 the message width depends on the screen: wider than 120 and taller
                // than 116 gives 118, wider but not taller gives 100, and otherwise 110.
                messageWidth = GameMenuScreen.gameWidth > 120 ? (GameMenuScreen.gameHeight > 116 ? 118 : 100) : 110;
                messageTop = 1;
                messageHeight = GameMenuScreen.gameHeight >= 142 ? 41 : 31;
                labelPadding = 1;
                answerTextInset = 3;
                answerTextX = 3;
                counterInsetY = 3;
                counterOffsetX = 13;
                bounceAmount = 1;
                slideStep = 1;
                slot0 = 64;
                slot1 = 59;
                slot2 = 44;
                slot3 = 39;
                slot4 = 28;
                slot5 = 23;
                slot6 = 6;
                slot7 = 3;
                panelWidth = 64;
                panelHeight = 16;
                int[] columns = new int[]{11 + GameScreen.originX, 37 + GameScreen.originX, 64 + GameScreen.originX};
                scoreTop = 58;
                scoreLeft = 12;
                scoreSpacing = 0;
                break;
            }
            case 18: {
                answerWidth = 220;
                answerHeight = 23;
                buttonWidth = 52;
                buttonHeight = 23;
                hostWidth = 34;
                hostHeight = 38;
                pointerSrcX = buttonWidth << 1;
                pointerSrcY = answerHeight << 1;
                pointerWidth = 26;
                pointerHeight = 23;
                pointerOffset = 0;
                digitSrcY = answerHeight * 3;
                digitWidth = 24;
                digitHeight = 33;
                buttonBottomMargin = 4;
                leftMarginX = 10 + GameScreen.originX;
                buttonGap = 4;
                answerGap = 1;
                answersTop = GameMenuScreen.gameHeight - 62;
                hostBottom = GameMenuScreen.gameHeight - 67;
                hostRight = GameMenuScreen.gameWidth - hostWidth - GameScreen.originX;
                messageWidth = 218;
                messageHeight = GameMenuScreen.gameHeight > 260 ? 82 : 57;
                messageTop = 1;
                labelPadding = 4;
                answerTextInset = 6;
                answerTextX = 9;
                counterInsetY = 6;
                counterOffsetX = 27;
                bounceAmount = 3;
                slideStep = 2;
                slot0 = 120 + GameScreen.originX;
                slot1 = 141;
                slot2 = 80;
                slot3 = 70;
                slot4 = 51;
                slot5 = 40;
                slot6 = 9;
                slot7 = 4;
                panelWidth = 141;
                panelHeight = 32;
                int[] columns = new int[]{19 + GameScreen.originX, 68 + GameScreen.originX, 117 + GameScreen.originX};
                scoreLeft = 26;
                scoreTop = 114;
                scoreSpacing = 0;
                break;
            }
            case 24: {
                answerWidth = 304;
                answerHeight = 36;
                buttonWidth = 72;
                buttonHeight = 36;
                hostWidth = 34;
                hostHeight = 38;
                pointerSrcX = buttonWidth << 1;
                pointerSrcY = answerHeight << 1;
                pointerWidth = 36;
                pointerHeight = 36;
                pointerOffset = 0;
                digitSrcY = answerHeight * 3;
                digitWidth = 32;
                digitHeight = 44;
                buttonBottomMargin = 4;
                // Centers the answer column. For example, a 352-pixel-wide screen gives (352 -
                // 304) / 2 = 24.
                leftMarginX = (GameMenuScreen.gameWidth - answerWidth) / 2;
                buttonGap = 6;
                answerGap = 1;
                answersTop = GameMenuScreen.gameHeight - 62;
                hostBottom = GameMenuScreen.gameHeight - 67;
                hostRight = GameMenuScreen.gameWidth - hostWidth;
                messageWidth = GameMenuScreen.gameWidth >= 352 ? 340 : 312;
                messageHeight = 95;
                messageTop = 1;
                labelPadding = 4;
                answerTextInset = 10;
                answerTextX = 6;
                counterInsetY = 10;
                counterOffsetX = 36;
                bounceAmount = 2;
                slideStep = 2;
                slot0 = 178;
                slot1 = 200;
                slot2 = 132;
                slot3 = 114;
                slot4 = 82;
                slot5 = 66;
                slot6 = 14;
                slot7 = 6;
                panelWidth = 242;
                panelHeight = 48;
                int[] columns = new int[]{28, 100, 172};
                scoreTop = 148;
                scoreLeft = 20;
                scoreSpacing = 2;
                answerSlideSpeed = 14;
                messagePadding = 4;
                break;
            }
            case 36: {
                answerWidth = 440;
                answerHeight = 46;
                buttonWidth = 104;
                buttonHeight = 46;
                hostWidth = 34;
                hostHeight = 38;
                pointerSrcX = buttonWidth << 1;
                pointerSrcY = answerHeight << 1;
                pointerWidth = 52;
                pointerHeight = 46;
                pointerOffset = 0;
                digitSrcY = answerHeight * 3;
                digitWidth = 48;
                digitHeight = 66;
                buttonBottomMargin = 8;
                leftMarginX = 20 + GameScreen.originX;
                buttonGap = 8;
                answerGap = 1;
                answersTop = GameMenuScreen.gameHeight - 62;
                hostBottom = GameMenuScreen.gameHeight - 67;
                hostRight = GameMenuScreen.gameWidth - hostWidth - GameScreen.originX;
                // Only this layout lifts the result panel three grid cells from the bottom instead
                // of one.
                resultBottom = GameMenuScreen.gameHeight - GameScreen.gridSize * 3;
                messageWidth = 436;
                messageHeight = 128;
                messageTop = 8;
                labelPadding = 8;
                answerTextInset = 12;
                answerTextX = 18;
                counterInsetY = 6;
                counterOffsetX = 54;
                bounceAmount = 6;
                slideStep = 4;
                slot0 = 240 + GameScreen.originX;
                slot1 = 282;
                slot2 = 160;
                slot3 = 140;
                slot4 = 102;
                slot5 = 80;
                slot6 = 18;
                slot7 = 8;
                panelWidth = 282;
                panelHeight = 64;
                int[] columns = new int[]{38 + GameScreen.originX, 136 + GameScreen.originX, 234 + GameScreen.originX};
                scoreLeft = 52;
                scoreTop = 228;
                scoreSpacing = 0;
                answerSlideSpeed = 20;
                messagePadding = 8;
                break;
            }
            case 48: {
                answerWidth = 608;
                answerHeight = 72;
                buttonWidth = 144;
                buttonHeight = 72;
                hostWidth = 34;
                hostHeight = 38;
                pointerSrcX = buttonWidth << 1;
                pointerSrcY = answerHeight << 1;
                pointerWidth = 72;
                pointerHeight = 72;
                pointerOffset = 0;
                digitSrcY = answerHeight * 3;
                digitWidth = 64;
                digitHeight = 88;
                buttonBottomMargin = 8;
                leftMarginX = (GameMenuScreen.gameWidth - answerWidth) / 2;
                buttonGap = 12;
                answerGap = 1;
                answersTop = GameMenuScreen.gameHeight - 62;
                hostBottom = GameMenuScreen.gameHeight - 67;
                hostRight = GameMenuScreen.gameWidth - hostWidth;
                // Leaves 24 pixels on each side of the message box.
                messageWidth = GameMenuScreen.gameWidth - 48;
                messageHeight = 270;
                messageTop = 1;
                labelPadding = 8;
                answerTextInset = 20;
                answerTextX = 12;
                counterInsetY = 20;
                counterOffsetX = 72;
                bounceAmount = 4;
                slideStep = 4;
                slot0 = 356;
                slot1 = 400;
                slot2 = 264;
                slot3 = 228;
                slot4 = 164;
                slot5 = 132;
                slot6 = 28;
                slot7 = 12;
                panelWidth = 484;
                panelHeight = 96;
                int[] columns = new int[]{56, 200, 344};
                scoreTop = 296;
                scoreLeft = 40;
                scoreSpacing = 4;
                answerSlideSpeed = 24;
                messagePadding = 8;
                break;
            }
            default: {
                answerWidth = 152;
                answerHeight = 18;
                buttonWidth = 36;
                buttonHeight = 18;
                hostWidth = 34;
                hostHeight = 38;
                pointerSrcX = buttonWidth << 1;
                pointerSrcY = answerHeight << 1;
                pointerWidth = 18;
                pointerHeight = 18;
                pointerOffset = 0;
                digitSrcY = answerHeight * 3;
                digitWidth = 16;
                digitHeight = 22;
                buttonBottomMargin = 2;
                leftMarginX = 12 + GameScreen.originX;
                buttonGap = 3;
                answerGap = 1;
                answersTop = GameMenuScreen.gameHeight - 62;
                hostBottom = GameMenuScreen.gameHeight - 67;
                hostRight = GameMenuScreen.gameWidth - hostWidth - GameScreen.originX;
                messageWidth = 160;
                messageHeight = 48;
                messageTop = 1;
                labelPadding = 3;
                answerTextInset = 5;
                answerTextX = 3;
                counterInsetY = 5;
                counterOffsetX = 18;
                bounceAmount = 1;
                slideStep = 1;
                slot0 = 89 + GameScreen.originX;
                slot1 = 100;
                slot2 = 66;
                slot3 = 57;
                slot4 = 41;
                slot5 = 33;
                slot6 = 7;
                slot7 = 3;
                panelWidth = 122;
                panelHeight = 24;
                int[] columns = new int[]{14 + GameScreen.originX, 50 + GameScreen.originX, 86 + GameScreen.originX};
                scoreTop = 78;
                scoreLeft = 13;
                scoreSpacing = 1;
            }
        }
        // The message box height doubles as the text-height limit that showMessage checks before
        // splitting text into pages.
        messageTextLimit = messageHeight;
        // Horizontal center of the answer column. Answers slide in to stop here and are reset here
        // before sliding out.
        answersCenterX = leftMarginX + answerWidth / 2;
        // Message box corners are rounded by half a grid cell.
        messageArcWidth = GameScreen.gridSize / 2;
        messageArcHeight = GameScreen.gridSize / 2;
        if (messageTop < 0) {
            messageTop = 2;
        }
        // Shrinks the box so its width plus corner radius fits 4 pixels inside the screen. For
        // example, grid 18 on a 200-pixel-wide screen: 218 + 9 exceeds 196, so the width becomes
        // 200 - 4 - 9 = 187.
        if (messageWidth + messageArcWidth > GameMenuScreen.gameWidth - 4) {
            messageWidth = GameMenuScreen.gameWidth - 4 - messageArcWidth;
        }
        // TV layouts move the host and the answer boxes
        if ("TV".equals("TV")) {
            // Grid sizes without a case here keep the values from the first switch.
            switch (GameScreen.gridSize) {
                case 8: {
                    messageTop = 1;
                    answersTop = GameMenuScreen.gameHeight - 62;
                    answerGap = 1;
                    hostWidth = 34;
                    hostHeight = 38;
                    hostBottom = GameMenuScreen.gameHeight - 67;
                    break;
                }
                case 12: {
                    messageTop = 5;
                    answersTop = GameMenuScreen.gameHeight - 101;
                    answerGap = 1;
                    hostWidth = 46;
                    hostHeight = 56;
                    hostBottom = GameMenuScreen.gameHeight - 109;
                    break;
                }
                case 18: {
                    System.out.println("TV Reset");
                    messageTop = 5;
                    answersTop = GameMenuScreen.gameHeight - 135;
                    answerGap = 2;
                    hostWidth = 64;
                    hostHeight = 77;
                    hostBottom = GameMenuScreen.gameHeight - 146;
                    break;
                }
                case 24: {
                    messageTop = 5;
                    answersTop = GameMenuScreen.gameHeight - 203;
                    answerGap = 3;
                    hostWidth = 94;
                    hostHeight = 113;
                    hostBottom = GameMenuScreen.gameHeight - 221;
                    break;
                }
                case 36: {
                    messageTop = 10;
                    answersTop = GameMenuScreen.gameHeight - 270;
                    answerGap = 4;
                    hostWidth = 128;
                    hostHeight = 154;
                    hostBottom = GameMenuScreen.gameHeight - 294;
                    break;
                }
                case 48: {
                    messageTop = 10;
                    answersTop = GameMenuScreen.gameHeight - 406;
                    answerGap = 6;
                    hostWidth = 188;
                    hostHeight = 226;
                    hostBottom = GameMenuScreen.gameHeight - 442;
                    break;
                }
            }
            // Recomputed after the switch because hostWidth may have changed. It keeps the host's
            // right edge originX in from the screen's right edge.
            hostRight = GameMenuScreen.gameWidth - hostWidth - GameScreen.originX;
        }
    }

    /**
     * Returns 0 before a game starts, in state -1. In multiplayer it reads the current player's
     * record, which holds totalScore as last copied by saveCurrentPlayer. Any exception there,
     * such as players not yet built, also gives 0.
     */
    public final int getScore() {
        if (this.state == -1) {
            return 0;
        }
        if (multiPlayer) {
            try {
                return this.players[this.currentPlayer].totalScore;
            }
            catch (Exception exception) {
                return 0;
            }
        }
        return this.totalScore;
    }

    /**
     * Body of the loading-message thread. It alternates two messages a second apart and requests a
     * repaint after each, until stopLoaderThread clears loaderRunning. The flag is checked before
     * every step so the loop stops soon after it is cleared, and an interrupt during a sleep ends
     * the method through the catch.
     */
    public final void run() {
        try {
            while (this.loaderRunning) {
                if (this.loaderRunning) {
                    this.showMessage("loading questions");
                }
                if (this.loaderRunning) {
                    this.display.requestRepaint();
                }
                if (this.loaderRunning) {
                    Thread.sleep(1000L);
                }
                if (this.loaderRunning) {
                    this.showMessage("won't be a minute");
                }
                if (this.loaderRunning) {
                    this.display.requestRepaint();
                }
                if (!this.loaderRunning) continue;
                Thread.sleep(1000L);
            }
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Allocates the per-level pointer arrays and the wipe rectangle. Drawing resources are only
     * built later, by loadResources.
     */
    public TriviaGame(GameMenuScreen gameMenuScreen) {
        super(gameMenuScreen);
        this.questionIndex = new int[3];
        this.questionCount = new int[3];
        this.clipRect = new int[4];
        this.height = GameMenuScreen.gameHeight;
    }

    /**
     * Creates a fresh overlay sprite that carries tag in its timer counter and reports to this
     * screen, then enters state 4. The tag values used here match the cases of onRelease. A
     * non-zero delay arms the sprite's delay and adds it to the scene, while a zero delay adds
     * nothing. In state 4, keyPressed deactivates the overlay unless the tag is 8.
     */
    private void startTransition(short delay, short tag) {
        this.overlaySprite = new Sprite();
        this.overlaySprite.timers[TIMER_COUNTER] = tag;
        if (delay != 0) {
            this.overlaySprite.setDelay(delay);
            this.addChild(this.overlaySprite);
        }
        this.overlaySprite.manager = this;
        this.state = 4;
    }

    /**
     * Shakes a lifeline button that cannot be used. It erases the button area, then attaches a
     * BounceMover limited to bounceAmount on either side of the button's current x, which it saves
     * in lastX, and sets state 8. onTimer tags 4 and 5, which are the 50/50 and pass buttons,
     * later restore that x, detach the mover and return to state 7.
     */
    private final void showQuestionStart(Sprite sprite) {
        this.lastX = sprite.position[0];
        this.clipAndRedraw(sprite.getBounds());
        sprite.startAnimation();
        sprite.manager = this;
        BounceMover bounceMover = new BounceMover(sprite, 15);
        bounceMover.setProperty(3, bounceAmount << 1);
        bounceMover.setProperty(1, this.lastX - bounceAmount);
        bounceMover.setProperty(0, this.lastX + bounceAmount);
        sprite.setHorizontalLink(bounceMover);
        this.state = 8;
        sprite.setInterval(24, (byte)8);
    }

    /**
     * Releases the current background image, loads the named one and paints it into the buffer at
     * backX/backY. A load failure only prints the stack trace and keeps the previous animation
     * object.
     */
    private void loadBackground(String string) {
        this.backgroundImage.clear();
        try {
            this.backgroundImage = new SpriteAnimation(GameCanvas.createImage(string));
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        this.backdropSprite = new Sprite(this.backgroundImage);
        this.backdropSprite.alignLeft(this.backX);
        this.backdropSprite.alignTop(this.backY);
        this.backdropSprite.paint(0, 0, this.screenGraphics);
    }

    /**
     * Builds the drawing resources for a game: the font, the screen buffer, four answer frame
     * images, the button, host and pointer animations, the message box and the four answer
     * sprites. It finishes by painting the backdrop and buttons. It must run before showMessage,
     * drawAnswer or the counter updates, which draw through these objects.
     */
    private void loadResources() {
        this.setFillColor((int[])null);
        this.roundPattern = new int[]{1, 2, 1, 3};
        try {
            // Restores each level's file position. If the record is missing or short, the catch
            // leaves the remaining entries unchanged, which is zero on a new instance.
            DataInputStream dataInputStream = GameMenuScreen.openSaveStream("pointers");
            for (int level = 0; level < 3; ++level) {
                this.questionIndex[level] = dataInputStream.readInt();
            }
            dataInputStream.close();
        }
        catch (Exception exception) {
        }
        try {
            String fontFile = "/04b038px.gfnt";
            if ("/04b038px.gfnt".equals("")) {
                switch (GameScreen.gridSize) {
                    case 8: {
                        fontFile = "/04b038px.gfnt";
                        break;
                    }
                    case 12: {
                        fontFile = "/TeachersPetBold8px.gfnt";
                        break;
                    }
                    case 18: {
                        fontFile = "/MaxxiBold20px.gfnt";
                        break;
                    }
                    case 24: {
                        fontFile = "/MaxxiBold20px.gfnt";
                        break;
                    }
                    case 36: {
                        fontFile = "/Gothic821_32px.gfnt";
                        break;
                    }
                    default: {
                        fontFile = "/Gothic821_52px.gfnt";
                    }
                }
            }
            // If the font fails to load, bitmapFont is set to null and currentFont keeps its
            // previous value.
            TriviaGame.currentFont = bitmapFont = new BitmapFont(fontFile);
        }
        catch (Exception iOException) {
            bitmapFont = null;
            iOException.printStackTrace();
        }
        // labelAlign wraps message text to the box width, while scoreAlign is used for answer
        // texts, counters and score labels.
        labelAlign = new Alignment(-1, labelPadding, 34, messageWidth);
        scoreAlign = new Alignment(-1, 3, 0, answerWidth);
        Alignment alignment = new Alignment(-1, 0, 10, answerWidth);
        // The buffer is filled with green first, then the backdrop is painted over it.
        this.screenBuffer = GameCanvas.createBlankImage(GameMenuScreen.gameWidth, GameMenuScreen.gameHeight, 0);
        this.screenGraphics = this.screenBuffer.getGraphics();
        this.screenGraphics.setColor(0, 255, 0);
        this.screenGraphics.fillRect(0, 0, 32767, 32767);
        // Three passes build the four answer images, their Graphics and their animation wrappers.
        // Index i of each array belongs to answer slot i.
        this.frameImages = new Image[4];
        int frame = 0;
        while (frame < 4) {
            this.frameImages[frame] = GameCanvas.createBlankImage(answerWidth, answerHeight, 0);
            ++frame;
        }
        this.frameGraphics = new Graphics[4];
        frame = 0;
        while (frame < 4) {
            this.frameGraphics[frame] = this.frameImages[frame].getGraphics();
            ++frame;
        }
        this.frameAnims = new SpriteAnimation[4];
        frame = 0;
        while (frame < 4) {
            this.frameAnims[frame] = new SpriteAnimation(this.frameImages[frame]);
            ++frame;
        }
        Image triviaImage = null;
        try {
            triviaImage = GameCanvas.createImage("trivia.png");
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // The answer bubble is the top-left cell of trivia.png, one answer wide and one answer
        // tall. The button frames lie one answer row down (50/50 at x 0, pass at two button
        // widths) and two rows down (life at x 0, the quickfire button at three button widths).
        this.bubble = new SpriteAnimation(triviaImage, 0, 0, answerWidth, answerHeight, 2, 16, Integer.MAX_VALUE);
        this.bubble.pause();
        this.fiftyFiftyAnim = new SpriteAnimation(triviaImage, 0, answerHeight, buttonWidth, buttonHeight, 2);
        this.fiftyFiftyAnim.setSlowed(2);
        this.fiftyFiftyAnim.pause();
        this.passAnim = new SpriteAnimation(triviaImage, buttonWidth << 1, answerHeight, buttonWidth, buttonHeight, 2);
        this.passAnim.setSlowed(2);
        this.passAnim.pause();
        this.lifeAnim = new SpriteAnimation(triviaImage, 0, answerHeight << 1, buttonWidth, buttonHeight, 2);
        this.lifeAnim.setSlowed(2);
        this.lifeAnim.pause();
        this.buttonAnim = new SpriteAnimation(triviaImage, buttonWidth * 3, answerHeight << 1, buttonWidth, buttonHeight, 1);
        // Both host frames come from host.png side by side. bg.png is loaded in the same try, so a
        // failure here leaves hostAnim, hostAnim2 and the background unset together.
        try {
            Image hostImage = GameCanvas.createImage("host.png");
            this.hostAnim = new SpriteAnimation(hostImage, 0, 0, hostWidth, hostHeight, 1);
            this.hostAnim2 = new SpriteAnimation(hostImage, hostWidth, 0, hostWidth, hostHeight, 1);
            this.backgroundImage = new SpriteAnimation(GameCanvas.createImage("bg.png"));
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // Wraps the buffer as an animation. The counter animations below hold TextLabel2 frames
        // that setLabelText later rewrites.
        this.screenImage = new SpriteAnimation(this.screenBuffer);
        this.fiftyFiftyCounter = new SpriteAnimation(new TextLabel2(currentFont, scoreAlign, "0", null));
        this.passCounter = new SpriteAnimation(new TextLabel2(currentFont, scoreAlign, "0", null));
        this.lifeCounter = new SpriteAnimation(new TextLabel2(currentFont, scoreAlign, "0", null));
        this.quickfireCounter = new SpriteAnimation(new TextLabel2(currentFont, scoreAlign, "0", null));
        SpriteAnimation spriteAnimation = new SpriteAnimation(new TextLabel2(currentFont, labelAlign, "0", null));
        this.pointerAnim = new SpriteAnimation(triviaImage, pointerSrcX, pointerSrcY, pointerWidth, pointerHeight, 1);
        this.selectorAnim = new SpriteAnimation(triviaImage, 0, digitSrcY, digitWidth, digitHeight, 10);
        // Centers the background horizontally and puts its bottom at the screen bottom.
        // loadBackground reuses these offsets, and the host's x is placed relative to backX.
        this.backX = (GameMenuScreen.gameWidth - this.backgroundImage.getBaseBounds()[2]) / 2;
        this.backY = GameMenuScreen.gameHeight - this.backgroundImage.getBaseBounds()[3];
        this.spriteList = new Vector();
        // The buffer sprite is the lowest layer, with sortOrder 0, so everything painted into
        // screenGraphics appears behind the moving sprites.
        this.bgSprite = new Sprite(this.screenImage);
        this.bgSprite.alignBottom(this.height);
        this.bgSprite.alignLeft(0);
        this.bgSprite.sortOrder = 0;
        this.bgSprite.setCounter((short)43);
        this.bgSprite.manager = this;
        this.addChild(this.bgSprite);
        this.backdropSprite = new Sprite(this.backgroundImage);
        this.backdropSprite.alignLeft(this.backX);
        this.backdropSprite.alignTop(this.backY);
        this.backdropSprite.paint(0, 0, this.screenGraphics);
        // The lifeline buttons sit left to right along the bottom edge, each buttonGap to the
        // right of the previous one. The tags 4 and 5 on the first two link them to onTimer after
        // a shake.
        this.fiftyFiftySprite = new Sprite(this.fiftyFiftyAnim);
        this.fiftyFiftySprite.alignLeft(leftMarginX);
        this.fiftyFiftySprite.alignBottom(GameMenuScreen.gameHeight - buttonBottomMargin);
        this.fiftyFiftySprite.sortOrder = 5;
        this.fiftyFiftySprite.setCounter((short)4);
        this.fiftyFiftySprite.manager = this;
        this.addChild(this.fiftyFiftySprite);
        this.fiftyFiftySprite.stopAnimation();
        this.spriteList.addElement(this.fiftyFiftySprite);
        this.passSprite = new Sprite(this.passAnim);
        this.passSprite.alignLeft(this.fiftyFiftySprite.getRight() + buttonGap);
        this.passSprite.alignBottom(GameMenuScreen.gameHeight - buttonBottomMargin);
        this.passSprite.sortOrder = 5;
        this.passSprite.setCounter((short)5);
        this.passSprite.manager = this;
        this.addChild(this.passSprite);
        this.passSprite.stopAnimation();
        this.spriteList.addElement(this.passSprite);
        this.lifeSprite = new Sprite(this.lifeAnim);
        this.lifeSprite.alignLeft(this.passSprite.getRight() + buttonGap);
        this.lifeSprite.alignBottom(GameMenuScreen.gameHeight - buttonBottomMargin);
        this.lifeSprite.sortOrder = 5;
        this.addChild(this.lifeSprite);
        this.lifeSprite.stopAnimation();
        this.spriteList.addElement(this.lifeSprite);
        this.quickSprite = new Sprite(this.buttonAnim);
        this.quickSprite.alignLeft(this.lifeSprite.getRight() + buttonGap);
        this.quickSprite.alignBottom(GameMenuScreen.gameHeight - buttonBottomMargin);
        this.quickSprite.sortOrder = 5;
        this.addChild(this.quickSprite);
        this.quickSprite.stopAnimation();
        this.spriteList.addElement(this.quickSprite);
        // The host sprite, with its bottom at hostBottom. Tag 24 routes the end of its moves to
        // canHandleKey, which either brings the result panel in or continues the game.
        this.panelSprite = new Sprite(this.hostAnim);
        this.panelSprite.alignBottom(hostBottom);
        this.panelSprite.alignLeft(hostRight - this.backX);
        this.panelSprite.manager = this;
        this.panelSprite.setCounter((short)24);
        this.addChild(this.panelSprite);
        // Second host frame placed at the same spot as the first.
        this.panelSprite2 = new Sprite(this.panelSprite.position[0], this.panelSprite.position[1], this.hostAnim2);
        this.addChild(this.panelSprite2);
        // The box is padded by messagePadding on every side. It carries the pointer animation,
        // with an offset of minus the host width.
        this.textBox = new TextLabel(bitmapFont, labelAlign, " ", new int[]{messagePadding, messagePadding, messagePadding, messagePadding}, this.pointerAnim, 1, 0 - hostWidth);
        this.textBox.arcWidth = messageArcWidth;
        this.textBox.arcHeight = messageArcHeight;
        this.textBox.setFixedSize(messageWidth, messageTextLimit);
        this.textBox.textColor = new int[]{181, 255, 176};
        this.textBox.backColor = new int[]{43, 128, 106};
        this.textBox.setBorder(GameScreen.gridSize / 8);
        this.messageSprite = new Sprite(new SpriteAnimation(this.textBox));
        // Answer sprites stack downward from answersTop, each answerHeight + answerGap below the
        // last. Each carries 256 | index as its tag, so slot 2 is 258. canHandleKey treats tags of
        // 256 and above as answers and recovers the index with ^ 256.
        this.answerSprites = new Sprite[4];
        int answerTop = answersTop;
        int answer = 0;
        while (answer < 4) {
            this.answerSprites[answer] = new Sprite(this.frameAnims[answer]);
            this.answerSprites[answer].alignTop(answerTop);
            this.answerSprites[answer].alignLeft(leftMarginX);
            this.answerSprites[answer].sortOrder = 5;
            this.answerSprites[answer].setCounter((short)(256 | answer));
            this.addChild(this.answerSprites[answer]);
            this.answerSprites[answer].stopAnimation();
            answerTop += answerHeight + answerGap;
            // The mover is configured further before each slide. As the code uses it, property 3
            // is a signed speed, and properties 0 and 1 are the right and left limits.
            BounceMover bounceMover = new BounceMover(this.answerSprites[answer], 15);
            bounceMover.setProperty(3, 0);
            bounceMover.setProperty(4, 9);
            bounceMover.setProperty(10220222, 0);
            this.answerSprites[answer].setHorizontalLink(bounceMover);
            ++answer;
        }
        this.unusedSprite = new Sprite(this.lifeAnim);
        this.unusedSprite.alignLeft(0);
        this.unusedSprite.alignTop(0);
        this.zeroSprite = new Sprite(this.buttonAnim);
        this.zeroSprite.alignLeft(0);
        this.zeroSprite.alignTop(0);
        // Arrow taken from the display's shared arrow sprites. showMessage makes it blink beside
        // the box when a message has several pages.
        this.textSprite = new Sprite(this.display.arrowSprites[3]);
        this.addChild(this.textSprite);
        this.textSprite.stopAnimation();
        // Draws the backdrop and all four buttons into the buffer.
        this.paintAll();
    }

    /**
     * Starts the score tally. It records the score before the tally and the amount to add, frees
     * the background, and builds a result panel from ringgirl.png and a ScoreDisplay that starts
     * off-screen to the right, while the host gets a mover to leave. State 22 makes the host's end
     * of move in canHandleKey bring the panel in. If anything throws, a text message replaces the
     * panel and the tally starts at once in state 10.
     */
    private final void clearSaveStore() {
        this.oldScore = this.totalScore;
        this.pendingPoints = this.roundPoints;
        try {
            this.clipAndRedraw(new int[]{0, 0, GameMenuScreen.gameWidth, hostBottom});
            this.backgroundImage.clear();
            this.resultGroup = new LayerGroup();
            Sprite sprite = new Sprite(new SpriteAnimation(GameCanvas.createImage("ringgirl.png")));
            sprite.alignLeft(0);
            sprite.alignTop(0);
            this.resultGroup.addChild(sprite);
            // Created centered below the host, then realigned to scoreTop/scoreLeft inside the
            // panel. Tag 28 makes onTimer stop its animation.
            this.scoreDisplay = new ScoreDisplay(GameMenuScreen.gameWidth / 2, hostBottom + (GameMenuScreen.gameHeight - hostBottom) / 3, 6, this.selectorAnim);
            this.scoreDisplay.setSpacing(scoreSpacing);
            this.scoreDisplay.timers[TIMER_COUNTER] = (short)28;
            this.scoreDisplay.manager = this;
            this.scoreDisplay.setCentered(2);
            this.scoreDisplay.setValue(this.totalScore);
            this.scoreDisplay.alignTop(scoreTop);
            this.scoreDisplay.alignLeft(scoreLeft);
            this.resultGroup.addChild(this.scoreDisplay);
            this.resultGroup.alignBottom(resultBottom);
            // Starts just past the right edge. It is pushed down when its top would be above one
            // grid cell.
            this.resultGroup.alignLeft(GameMenuScreen.gameWidth);
            if (this.resultGroup.getBounds()[1] < GameScreen.gridSize) {
                this.resultGroup.alignTop(GameScreen.gridSize);
            }
            // The panel's left limit is the centered position: (gameWidth - panel width) / 2.
            BounceMover bounceMover = new BounceMover(this.resultGroup, 15);
            bounceMover.setProperty(1, (GameMenuScreen.gameWidth - this.resultGroup.getBounds()[2]) / 2);
            bounceMover.setProperty(10220222, 0);
            bounceMover.setProperty(3, 0);
            bounceMover.setProperty(4, 9);
            this.resultGroup.setHorizontalLink(bounceMover);
            this.resultGroup.timers[TIMER_COUNTER] = (short)25;
            this.resultGroup.manager = this;
            this.addChild(this.resultGroup);
            // The host's right limit lies beyond the screen edge by the host width, and its left
            // limit is its current x, so it can slide away and later come back to where it stood.
            BounceMover hostMover = new BounceMover(this.panelSprite, 15);
            hostMover.setProperty(0, GameMenuScreen.gameWidth + this.hostAnim.getBaseBounds()[2]);
            hostMover.setProperty(1, this.panelSprite.position[0]);
            hostMover.setProperty(10220222, 0);
            hostMover.setProperty(3, GameScreen.gridSize / 2);
            hostMover.setProperty(4, 9);
            this.panelSprite.setHorizontalLink(hostMover);
            // On grid 18 screens taller than 320 the panel is lifted to start at gameHeight - 320.
            switch (GameScreen.gridSize) {
                case 18: {
                    if (GameMenuScreen.gameHeight <= 320) break;
                    this.resultGroup.alignTop(GameMenuScreen.gameHeight - 320);
                }
            }
            this.state = 22;
            return;
        }
        catch (Exception exception) {
            // Fallback: the points are only described in text, and a ScoreDisplay shows the total
            // while state 10 tallies.
            exception.printStackTrace();
            if (this.roundPoints > 0) {
                this.showMessage("You scored " + this.roundPoints + " points.");
            } else {
                this.showMessage("Better luck next time!");
            }
            this.state = 10;
            this.showHighScoreEntry();
            return;
        }
    }

    /**
     * Adds a display of totalScore centered below the host. Tag 28 makes onTimer stop its
     * animation.
     */
    private final void showHighScoreEntry() {
        this.scoreDisplay = new ScoreDisplay(GameMenuScreen.gameWidth / 2, hostBottom + (GameMenuScreen.gameHeight - hostBottom) / 3, 7, this.selectorAnim);
        this.scoreDisplay.setSpacing(scoreSpacing);
        this.scoreDisplay.timers[TIMER_COUNTER] = (short)28;
        this.scoreDisplay.manager = this;
        this.scoreDisplay.setCentered(2);
        this.scoreDisplay.setValue(this.totalScore);
        this.addChild(this.scoreDisplay);
    }

    /**
     * Clamps betAmount to 0..50, stops the up arrow at 50 and the down arrow at 0, then shows the
     * value. Both arrows are restarted first so that only the arrow at the reached limit stays
     * stopped.
     */
    private final void updateBetDisplay() {
        this.upArrow.startAnimation();
        this.downArrow.startAnimation();
        if (this.betAmount < 0) {
            this.betAmount = 0;
        }
        if (this.betAmount > 50) {
            this.betAmount = 50;
        }
        if (this.betAmount >= 50) {
            this.upArrow.stopAnimation();
        } else if (this.betAmount == 0) {
            this.downArrow.stopAnimation();
        }
        this.scoreDisplay.setValue(this.betAmount);
    }

    /**
     * Stores the current player's fields, then steps round the players, skipping those marked
     * ready. If it comes back to a ready starting player, every player has finished and the final
     * table is drawn. If it comes back to a starting player who is not ready, that player is the
     * only one left and carries on. Otherwise the next player is loaded.
     */
    private final void advanceToNextPlayer() {
        this.saveCurrentPlayer();
        int startPlayer = this.currentPlayer;
        do {
            this.currentPlayer = (this.currentPlayer + 1) % this.playerCount;
        } while (this.currentPlayer != startPlayer && this.players[this.currentPlayer].ready);
        // Back at the start: either everyone is ready or only this player still plays.
        if (this.currentPlayer == startPlayer) {
            if (this.players[this.currentPlayer].ready) {
                this.state = 31;
                PlayerStats[] ranking = new PlayerStats[this.playerCount];
                System.arraycopy(this.players, 0, ranking, 0, this.playerCount);
                // Insertion sort of a copy by totalScore, highest first. For example, 10, 30, 20
                // becomes 30, 10, 20 after the first pass and 30, 20, 10 after the second.
                int sorted = 0;
                while (sorted < this.playerCount - 1) {
                    for (int position = sorted; position >= 0 && ranking[position + 1].totalScore > ranking[position].totalScore; --position) {
                        PlayerStats playerStats = ranking[position];
                        ranking[position] = ranking[position + 1];
                        ranking[position + 1] = playerStats;
                    }
                    ++sorted;
                }
                // A winner is named only when the top score is strictly higher than the second, so
                // a tie gets the plain heading.
                if (ranking[0].totalScore > ranking[1].totalScore) {
                    this.showMessage(ranking[0].playerName + " wins! The final scores on the doors are...");
                } else {
                    this.showMessage("The final scores on the doors are...");
                }
                // Each row draws the name right-aligned just left of center and the score
                // left-aligned just right of it, reusing one label and sprite. The next row starts
                // one label height plus answerGap lower.
                int rowTop = answersTop;
                this.clipAndRedraw(new int[]{0, answersTop, GameMenuScreen.gameWidth, GameMenuScreen.gameHeight - answersTop});
                TextLabel2 textLabel2 = new TextLabel2(currentFont, scoreAlign, "", null);
                Sprite sprite = new Sprite(new SpriteAnimation(textLabel2));
                int player = 0;
                while (player < this.playerCount) {
                    textLabel2.setText(ranking[player].playerName);
                    sprite.host.refresh();
                    sprite.alignTop(rowTop);
                    sprite.alignRight(GameMenuScreen.gameWidth / 2 - GameScreen.gridSize / 4);
                    sprite.paint(0, 0, this.screenGraphics);
                    textLabel2.setText(String.valueOf(ranking[player].totalScore));
                    sprite.host.refresh();
                    sprite.alignTop(rowTop);
                    sprite.alignLeft(GameMenuScreen.gameWidth / 2 + GameScreen.gridSize / 4);
                    sprite.paint(0, 0, this.screenGraphics);
                    rowTop += sprite.getBounds()[3] + answerGap;
                    ++player;
                }
                // Tag 53 asks the replay question once the table is drawn.
                this.startTransition((short)0, (short)53);
                return;
            }
            // The remaining player keeps playing. The round counters come from their record
            // because setupRoundType clears them for normal rounds.
            this.setupRoundType();
            PlayerStats playerStats = this.players[this.currentPlayer];
            this.combo = playerStats.combo;
            this.roundPoints = playerStats.roundPoints;
            this.roundScore = playerStats.roundScore;
            return;
        }
        this.reloadCurrentPlayer(this.currentPlayer);
    }

    /**
     * Copies the given player's record into the working fields, redraws the three counters and
     * asks for the handset to be passed. Tag 51 then either starts name entry for a player not yet
     * active or resumes through restoreRoundStats.
     */
    private final void reloadCurrentPlayer(int player) {
        this.currentPlayer = player;
        PlayerStats playerStats = this.players[this.currentPlayer];
        String name = playerStats.playerName;
        this.fiftyFifties = playerStats.fiftyFifties;
        this.passes = playerStats.passes;
        this.lives = playerStats.lives;
        this.totalScore = playerStats.totalScore;
        this.betAmount = playerStats.betAmount;
        this.roundIndex = playerStats.roundIndex;
        this.fiftyFiftyThreshold = playerStats.fiftyFiftyThreshold;
        this.lifeThreshold = playerStats.lifeThreshold;
        this.passThreshold = playerStats.passThreshold;
        this.difficultyStep = playerStats.difficultyStep;
        this.roundNumber = playerStats.roundNumber;
        this.easyChance = playerStats.easyChance;
        this.averageChance = playerStats.averageChance;
        this.combo = playerStats.combo;
        this.roundPoints = playerStats.roundPoints;
        this.roundScore = playerStats.roundScore;
        this.updateLifeCounter();
        this.updatePassCounter();
        this.updateFiftyFiftyCounter();
        this.startMusic();
        this.showMessage("Pass the handset to " + name + "...");
        this.startTransition((short)0, (short)51);
    }

    /**
     * Mirror of reloadCurrentPlayer. These field lists must stay in step with each other and with
     * saveGameState, writePlayers and onExit.
     */
    private final void saveCurrentPlayer() {
        PlayerStats playerStats = this.players[this.currentPlayer];
        playerStats.fiftyFifties = this.fiftyFifties;
        playerStats.passes = this.passes;
        playerStats.lives = this.lives;
        playerStats.totalScore = this.totalScore;
        playerStats.betAmount = this.betAmount;
        playerStats.roundIndex = this.roundIndex;
        playerStats.fiftyFiftyThreshold = this.fiftyFiftyThreshold;
        playerStats.lifeThreshold = this.lifeThreshold;
        playerStats.passThreshold = this.passThreshold;
        playerStats.difficultyStep = this.difficultyStep;
        playerStats.roundNumber = this.roundNumber;
        playerStats.easyChance = this.easyChance;
        playerStats.averageChance = this.averageChance;
        playerStats.combo = this.combo;
        playerStats.roundPoints = this.roundPoints;
        playerStats.roundScore = this.roundScore;
    }

    /**
     * Chooses the next question's level: easy if percentChance passes for easyChance ×
     * playerCount, otherwise average if it passes for averageChance × playerCount, otherwise hard.
     * For example, two players with easyChance 40 test 80 for easy. The announced points are the
     * current, possibly bonus-raised, values.
     */
    private void announceDifficulty() {
        int points;
        String string;
        if (GameCanvas.percentChance(this.easyChance * this.playerCount)) {
            this.difficulty = 0;
            // The leading letters complete the article, giving "This is an easy one" but "This is
            // a hard one".
            string = "n easy";
            points = this.easyPoints;
        } else if (GameCanvas.percentChance(this.averageChance * this.playerCount)) {
            this.difficulty = 1;
            string = "n average";
            points = this.averagePoints;
        } else {
            this.difficulty = 2;
            string = " hard";
            points = this.hardPoints;
        }
        this.showMessage("This is a" + string + " one for " + points + " points...");
        // Tag 1 loads the question after the delay.
        this.startTransition((short)48, (short)1);
    }

    private void loadQuestion() {
        // Quickfire asks easy questions only and restarts its countdown. Other rounds clear the
        // points carried from the last result.
        if (this.roundType == 2) {
            this.difficulty = 0;
            this.quickfireLeft = this.quickfireTime;
        } else {
            this.quickfireLeft = 0;
            this.roundPoints = 0;
            this.pendingPoints = 0;
        }
        if (this.quickfireLeft > 0) {
            this.updateQuickfireCounter();
        }
        // The difficulty and replay questions (types 7 and 9) use the answers already placed in
        // the fields instead of a file question.
        if (this.roundType != 7 && this.roundType != 9) {
            questionBlock: {
                TriviaQuestion triviaQuestion;
                int level = this.difficulty;
                try {
                    // The head is removed only after it parses. On an IOException the exception
                    // text becomes the question, all four answers read "undefined", and slot 0
                    // counts as correct.
                    byte[] bytes = (byte[])this.questionQueues[level].elementAt(0);
                    DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
                    triviaQuestion = TriviaQuestion.read(dataInputStream);
                    dataInputStream.close();
                }
                catch (IOException iOException) {
                    iOException.printStackTrace();
                    this.questionText = iOException.toString();
                    this.answers[0] = "undefined";
                    this.answers[1] = "undefined";
                    this.answers[2] = "undefined";
                    this.answers[3] = "undefined";
                    this.correctIndex = 0;
                    break questionBlock;
                }
                // Advances this level's file position with wrap-around, so index 24 of 25 becomes
                // 0, and saves it.
                this.questionQueues[level].removeElementAt(0);
                this.questionIndex[level] = (this.questionIndex[level] + 1) % this.questionCount[level];
                this.saveBoardPointers();
                // An empty queue is refilled with 25 questions from the saved position while the
                // loader thread shows its messages. The background is cleared first and reloaded
                // afterwards.
                if (this.questionQueues[level].size() == 0) {
                    try {
                        this.backgroundImage.clear();
                        this.startQuestionLoad((short)25, level);
                        this.stopLoaderThread();
                        this.loadBackground("bg.png");
                    }
                    catch (IOException iOException) {
                        iOException.printStackTrace();
                    }
                }
                // Slot 0 starts with the correct answer and slots 1 to 3 with the incorrect ones,
                // before the shuffle.
                this.questionText = triviaQuestion.question;
                String correct = triviaQuestion.answer;
                this.answers[0] = correct;
                this.answers[1] = triviaQuestion.incorrect[0];
                this.answers[2] = triviaQuestion.incorrect[1];
                this.answers[3] = triviaQuestion.incorrect[2];
                int answer = 0;
                while (answer < 4) {
                    // Swaps each slot with a random one, including itself. The correct slot is
                    // then found by string comparison, so if an incorrect answer has the same
                    // text, the first matching slot is taken.
                    int swapIndex = GameCanvas.nextRandom(4);
                    String swapped = this.answers[swapIndex];
                    this.answers[swapIndex] = this.answers[answer];
                    this.answers[answer] = swapped;
                    ++answer;
                }
                answer = 0;
                while (answer < 4) {
                    if (this.answers[answer].equals(correct)) {
                        this.correctIndex = answer;
                        break;
                    }
                    ++answer;
                }
            }
        }
        this.drawAnswer(0, this.answers[0]);
        this.drawAnswer(1, this.answers[1]);
        this.drawAnswer(2, this.answers[2]);
        this.drawAnswer(3, this.answers[3]);
        this.showMessage(this.questionText);
        // Counts the non-null answers. A null slot is marked invalid so it never slides in and
        // cannot be chosen.
        this.visibleAnswers = 0;
        this.remainingAnswers = 0;
        int answer = 0;
        while (answer < 4) {
            if (this.answers[answer] != null) {
                ++this.visibleAnswers;
                ++this.remainingAnswers;
                this.answerValid[answer] = true;
            } else {
                this.answerValid[answer] = false;
            }
            ++answer;
        }
        // Tag 8 slides the valid answers in after the delay.
        this.startTransition((short)24, (short)8);
    }

    /**
     * Judges the chosen answer after its wipe. A correct answer, or any choice in the setup
     * questions (types 7 and 9), sets points or starts the game. A wrong one costs a life or the
     * stake, or ends quickfire. Each branch shows a message and starts a transition whose tag
     * leads onRelease to slide answers off and then tally or continue.
     */
    private final void handleAnswerResult() {
        if (this.chosenIndex == this.correctIndex || this.roundType == 7 || this.roundType == 9) {
            switch (this.roundType) {
                case 2: {
                    // Each correct quickfire answer adds bonusPoints to the growing round total.
                    this.roundPoints += this.bonusPoints;
                    this.showMessage("Correct! Total bonus " + this.roundPoints + " points.");
                    this.startTransition((short)24, (short)2);
                    return;
                }
                case 1: {
                    // combo counts correct answers in the round. A correct answer awards the value
                    // for the question's level.
                    ++this.combo;
                    switch (this.difficulty) {
                        case 0: {
                            this.roundPoints = this.easyPoints;
                            break;
                        }
                        case 1: {
                            this.roundPoints = this.averagePoints;
                            break;
                        }
                        case 2: {
                            this.roundPoints = this.hardPoints;
                        }
                    }
                    // Picks one of five praise lines at random.
                    switch (GameCanvas.nextRandom(5)) {
                        case 0: {
                            this.showMessage("Correct!");
                            break;
                        }
                        case 1: {
                            this.showMessage("Nice one!");
                            break;
                        }
                        case 2: {
                            this.showMessage("Bang on!");
                            break;
                        }
                        case 3: {
                            this.showMessage("...is the right answer!");
                            break;
                        }
                        case 4: {
                            this.showMessage("That's the one!");
                            break;
                        }
                    }
                    this.startTransition((short)24, (short)2);
                    return;
                }
                case 3: {
                    // A won bet pays twice the stake: a stake of 25 adds 50.
                    this.roundPoints = this.betAmount << 1;
                    this.showMessage("Correct! You won " + this.roundPoints + " points.");
                    this.startTransition((short)24, (short)2);
                    GameMenuScreen.playSound(jumpSound, 1);
                    return;
                }
                case 7: {
                    // In the difficulty question, the chosen slot index from 0 to 3 becomes
                    // difficultyStep.
                    this.startQuickfire(this.chosenIndex);
                    this.showMessage("Let the game commence...");
                    this.startTransition((short)24, (short)2);
                    return;
                }
                case 9: {
                    // Slot 0 of the replay question is "Yes, Please!". afterAnswerRevealed acts on
                    // the choice.
                    if (this.chosenIndex == 0) {
                        this.showMessage("OK, here we go...");
                        this.startTransition((short)24, (short)2);
                        break;
                    }
                    this.showMessage("No problem - see you again soon...");
                    this.startTransition((short)24, (short)2);
                }
            }
            return;
        }
        switch (this.roundType) {
            case 1: {
                // Lives start at 3, so with no extra lives the fourth wrong answer drops them to
                // -1. That clears the display's save store and ends the game through tag 13.
                --this.lives;
                if (this.lives < 0) {
                    this.display.clearSaveStore();
                    if (multiPlayer) {
                        this.showMessage("Wrong! It's game over for " + this.players[this.currentPlayer].playerName + "!");
                    } else {
                        this.showMessage("Wrong! It's game over for you!");
                    }
                    this.startTransition((short)48, (short)13);
                    return;
                }
                try {
                    // Saves with the next unfinished player as current.
                    this.saveGameState(true);
                }
                catch (Exception exception) {
                }
                this.showMessage("Wrong! Life lost.");
                this.clipAndRedraw(this.lifeSprite.getBounds());
                this.lifeSprite.startAnimation();
                this.lifeAnim.resume();
                this.startTransition((short)48, (short)12);
                return;
            }
            case 3: {
                // A lost bet subtracts the stake.
                this.roundPoints = 0 - this.betAmount;
                this.showMessage("Wrong! You lost " + Math.abs(this.betAmount) + " points.");
                this.startTransition((short)24, (short)2);
                GameMenuScreen.playSound(foulSound, 1);
                return;
            }
            case 2: {
                // A wrong quickfire answer ends the round. Tag 2 then tallies the bonus earned so
                // far.
                this.showMessage("Wrong! Quickfire round over.");
                this.startTransition((short)48, (short)2);
                GameCanvas.platform.stopSound(ticSound);
                GameMenuScreen.playSound(foulSound, 1);
                return;
            }
        }
    }

    /**
     * Applies the difficulty chosen in the opening question. Steps 1, 2 and 3 run
     * decreaseDifficultyLevel 5, 10 or 15 times, then roundNumber is reset and the point bonus
     * added. For example, step 2 makes ten decreases: calls 3, 6 and 9 bring averageChance to 60,
     * and the other seven bring easyChance to 20.
     */
    private final void startQuickfire(int step) {
        this.difficultyStep = step;
        int rounds = 0;
        switch (this.difficultyStep) {
            case 1: {
                rounds = 5;
                break;
            }
            case 2: {
                rounds = 10;
                break;
            }
            case 3: {
                rounds = 15;
            }
        }
        // Step 3 makes fifteen decreases, which ends at averageChance 40 and easyChance held at
        // its floor of 10.
        int round = 0;
        while (round < rounds) {
            this.decreaseDifficultyLevel();
            ++round;
        }
        this.roundNumber = 0;
        this.applyDifficultyBonus();
    }

    /**
     * Adds 5 points per difficulty step to all four point values. Step 3 turns easy 10 into 25 and
     * the quickfire bonus 10 into 25. Step 0 or any other value changes nothing.
     */
    private final void applyDifficultyBonus() {
        switch (this.difficultyStep) {
            case 0: {
                return;
            }
            case 1: {
                this.easyPoints += 5;
                this.averagePoints += 5;
                this.hardPoints += 5;
                this.bonusPoints += 5;
                return;
            }
            case 2: {
                this.easyPoints += 10;
                this.averagePoints += 10;
                this.hardPoints += 10;
                this.bonusPoints += 10;
                return;
            }
            case 3: {
                this.easyPoints += 15;
                this.averagePoints += 15;
                this.hardPoints += 15;
                this.bonusPoints += 15;
                return;
            }
        }
    }

    /**
     * Without passes, the pass button shakes. Otherwise one pass is spent and saved, all four
     * answers are marked to slide off, and nextAction 1 moves on once they are gone, with no
     * points and no life lost.
     */
    private final void useSkipLifeline() {
        int answer = 0;
        if (this.passes <= 0) {
            this.showQuestionStart(this.passSprite);
            return;
        }
        // Drops remainingAnswers below 4 so no 50/50 can follow on this question.
        this.remainingAnswers -= 4;
        --this.passes;
        try {
            this.saveGameState(false);
        }
        catch (Exception exception) {
        }
        this.clipAndRedraw(this.passSprite.getBounds());
        this.passSprite.startAnimation();
        this.passAnim.resume();
        this.showMessage("pass");
        while (answer < 4) {
            this.answerShown[answer] = true;
            ++answer;
        }
        this.nextAction = 1;
        this.showAnswerChoices();
    }

    /**
     * Picks a rank text from the display's properties by score band. A score of 300 falls between
     * 250 and 399 and shows M_TRIV_RANK4. A score of 10000 or more leaves the previous message in
     * place.
     */
    private void showRankMessage() {
        if (this.totalScore < 50) {
            this.showMessage(this.display.getProperty("M_TRIV_RANK1"));
        } else if (this.totalScore < 100) {
            this.showMessage(this.display.getProperty("M_TRIV_RANK2"));
        } else if (this.totalScore < 250) {
            this.showMessage(this.display.getProperty("M_TRIV_RANK3"));
        } else if (this.totalScore < 400) {
            this.showMessage(this.display.getProperty("M_TRIV_RANK4"));
        } else if (this.totalScore < 600) {
            this.showMessage(this.display.getProperty("M_TRIV_RANK5"));
        } else if (this.totalScore < 900) {
            this.showMessage(this.display.getProperty("M_TRIV_RANK6"));
        } else if (this.totalScore < 1200) {
            this.showMessage(this.display.getProperty("M_TRIV_RANK7"));
        } else if (this.totalScore < 1500) {
            this.showMessage(this.display.getProperty("M_TRIV_RANK8"));
        } else if (this.totalScore < 2500) {
            this.showMessage(this.display.getProperty("M_TRIV_RANK9"));
        } else if (this.totalScore < 5000) {
            this.showMessage(this.display.getProperty("M_TRIV_RANK10"));
        } else if (this.totalScore < 10000) {
            this.showMessage(this.display.getProperty("M_TRIV_RANK11"));
        }
    }

    /**
     * Needs a 50/50 in stock and all four answers in play, otherwise the button shakes. It removes
     * two of the three wrong answers at random by marking them for the wipe and invalid, and
     * nextAction 7 brings the question back afterwards.
     */
    private final void useFiftyFiftyLifeline() {
        if (this.fiftyFifties <= 0 || this.remainingAnswers < 4) {
            this.showQuestionStart(this.fiftyFiftySprite);
            return;
        }
        --this.fiftyFifties;
        try {
            this.saveGameState(false);
        }
        catch (Exception exception) {
        }
        // Further 50/50s on this question are then refused because fewer than 4 remain.
        this.remainingAnswers -= 2;
        this.clipAndRedraw(this.fiftyFiftySprite.getBounds());
        this.fiftyFiftySprite.startAnimation();
        this.fiftyFiftyAnim.resume();
        this.showMessage("50/50");
        if (this.roundType == 3) {
            GameMenuScreen.playSound(smartbombSound, 1);
        }
        // Collects the three wrong indices. For example, correctIndex 1 gives {0, 2, 3}, and the
        // shuffle below decides which two go.
        int[] wrongAnswers = new int[3];
        int wrongCount = 0;
        int answer = 0;
        while (answer < 4) {
            if (answer != this.correctIndex) {
                wrongAnswers[wrongCount] = answer;
                ++wrongCount;
            }
            ++answer;
        }
        int wrong = 0;
        while (wrong < 3) {
            int swapIndex = GameCanvas.nextRandom(3);
            int swapped = wrongAnswers[swapIndex];
            wrongAnswers[swapIndex] = wrongAnswers[wrong];
            wrongAnswers[wrong] = swapped;
            ++wrong;
        }
        answer = 0;
        while (answer < 4) {
            this.answerShown[answer] = false;
            ++answer;
        }
        // The two removed slots are wiped and can no longer be chosen.
        this.answerShown[wrongAnswers[0]] = true;
        this.answerShown[wrongAnswers[1]] = true;
        this.answerValid[wrongAnswers[0]] = false;
        this.answerValid[wrongAnswers[1]] = false;
        // Starts the wipe.
        this.state = 2;
        this.nextAction = 7;
        this.slideOffset = 0;
    }

    /**
     * Sends every answer that is both marked and still valid off screen, each restarting from the
     * column center. Even slots move right until past the screen edge, and odd slots move left
     * until past -answerWidth. visibleAnswers counts them, and state 11 makes canHandleKey act
     * when the last one stops.
     */
    private void showAnswerChoices() {
        this.visibleAnswers = 0;
        // Each moving answer first has its old area erased from the buffer, because the buffer
        // still holds the image painted when it arrived.
        if (this.answerShown[0] && this.answerValid[0]) {
            ++this.visibleAnswers;
            this.clipAndRedraw(this.answerSprites[0].getBounds());
            this.answerSprites[0].horizontalLink.setProperty(3, GameScreen.gridSize);
            this.answerSprites[0].horizontalLink.setProperty(0, GameMenuScreen.gameWidth + answerWidth);
            this.answerSprites[0].position[0] = answersCenterX;
            this.answerSprites[0].manager = this;
            this.answerSprites[0].startAnimation();
        }
        if (this.answerShown[1] && this.answerValid[1]) {
            ++this.visibleAnswers;
            this.clipAndRedraw(this.answerSprites[1].getBounds());
            this.answerSprites[1].horizontalLink.setProperty(3, - GameScreen.gridSize);
            this.answerSprites[1].horizontalLink.setProperty(1, 0 - answerWidth);
            this.answerSprites[1].position[0] = answersCenterX;
            this.answerSprites[1].manager = this;
            this.answerSprites[1].startAnimation();
        }
        if (this.answerShown[2] && this.answerValid[2]) {
            ++this.visibleAnswers;
            this.clipAndRedraw(this.answerSprites[2].getBounds());
            this.answerSprites[2].horizontalLink.setProperty(3, GameScreen.gridSize);
            this.answerSprites[2].horizontalLink.setProperty(0, GameMenuScreen.gameWidth + answerWidth);
            this.answerSprites[2].position[0] = answersCenterX;
            this.answerSprites[2].manager = this;
            this.answerSprites[2].startAnimation();
        }
        if (this.answerShown[3] && this.answerValid[3]) {
            ++this.visibleAnswers;
            this.clipAndRedraw(this.answerSprites[3].getBounds());
            this.answerSprites[3].horizontalLink.setProperty(3, - GameScreen.gridSize);
            this.answerSprites[3].horizontalLink.setProperty(1, 0 - answerWidth);
            this.answerSprites[3].position[0] = answersCenterX;
            this.answerSprites[3].manager = this;
            this.answerSprites[3].startAnimation();
        }
        // State 11 makes canHandleKey act when the last of the moving answers stops.
        this.state = 11;
    }

    private final void clearChoices() {
        int row = 0;
        while (row < 3) {
            int column = 0;
            while (column < 4) {
                Sprite sprite = null;
                sprite.startAnimation();
                ++column;
            }
            ++row;
        }
    }

    /**
     * Ignores empty slots and slots removed by a 50/50. Otherwise it marks every other answer for
     * the wipe, leaving the chosen one, and starts the wipe with nextAction 3 so
     * handleAnswerResult judges it afterwards.
     */
    private void chooseAnswer(int choice) {
        if (this.answers[choice] == null) {
            return;
        }
        if (!this.answerValid[choice]) {
            return;
        }
        // All four are marked, then the chosen slot is unmarked.
        int chosen = choice;
        int answer = 0;
        while (answer < 4) {
            this.answerShown[answer] = true;
            ++answer;
        }
        this.answerShown[chosen] = false;
        this.state = 2;
        this.slideOffset = 0;
        this.nextAction = 3;
        this.chosenIndex = choice;
    }

    /**
     * Repaints the backdrop and each lifeline button into the buffer. Each sprite's animation is
     * switched on only for its paint.
     */
    private void paintAll() {
        this.backdropSprite.paint(0, 0, this.screenGraphics);
        Enumeration enumeration = this.spriteList.elements();
        while (enumeration.hasMoreElements()) {
            Sprite sprite = (Sprite)enumeration.nextElement();
            sprite.startAnimation();
            sprite.paint(0, 0, this.screenGraphics);
            sprite.stopAnimation();
        }
    }

    /**
     * Erases a rectangle of the buffer by repainting the backdrop clipped to it, then restores the
     * full-screen clip. A negative x or y is set to 0 in the passed array, and any exception is
     * swallowed.
     */
    private void clipAndRedraw(int[] area) {
        try {
            if (area[0] < 0) {
                area[0] = 0;
            }
            if (area[1] < 0) {
                area[1] = 0;
            }
            // Width and height are not reduced when x or y is raised to 0.
            this.screenGraphics.setClip(area[0], area[1], area[2], area[3]);
            this.backdropSprite.paint(0, 0, this.screenGraphics);
            this.screenGraphics.setClip(0, 0, GameMenuScreen.gameWidth, GameMenuScreen.gameHeight);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Repaints an answer slot's image: the bubble centered, then the text numbered from 1, so slot
     * 0 holding "Paris" reads "1.Paris". The text starts answerTextX in and answerTextInset above
     * the bottom. A null answer is still drawn through string concatenation, but that slot is
     * invalid and does not slide in.
     */
    private void drawAnswer(int answer, String string) {
        this.bubble.draw(this.frameGraphics[answer], answerWidth / 2, answerHeight / 2);
        TextLabel2 textLabel2 = new TextLabel2(currentFont, scoreAlign, answer + 1 + "." + string, null);
        textLabel2.draw(this.frameGraphics[answer], answerTextX, answerHeight - answerTextInset);
    }

    /**
     * Left-pads with '0' to at least two characters: 3 gives "03", 12 stays "12", and 123 stays
     * "123".
     */
    private static String zeroPad(int value, int digits) {
        String string = String.valueOf(value);
        while (string.length() < 2) {
            string = '0' + string;
        }
        return string;
    }

    /**
     * Expects the animation's current frame to be a TextLabel2, as in the counter animations built
     * by loadResources.
     */
    private static void setLabelText(SpriteAnimation spriteAnimation, String string) {
        TextLabel2 textLabel2 = (TextLabel2)spriteAnimation.getCurrentFrame();
        textLabel2.setText(string);
    }

    /**
     * Clears the box to empty text, splits the message into pages until the first page fits
     * messageTextLimit, then paints page 0. The arrow sprite is stopped first and made to blink
     * only when splitting happened.
     */
    private void showMessage(String string) {
        System.gc();
        // Painting an empty box first wipes the previous text, since the box is drawn into the
        // buffer rather than refreshed.
        this.textBox.setText("");
        this.messageSprite.host.refresh();
        this.messageSprite.alignTop(messageTop);
        if (GameMenuScreen.gameHeight > 116) {
            this.messageSprite.alignLeft((GameMenuScreen.gameWidth - this.messageSprite.getBounds()[2]) / 2);
        } else {
            this.messageSprite.alignLeft(0);
        }
        this.messageSprite.paint(0, 0, this.screenGraphics);
        this.messageLines = new String[1];
        this.messageIndex = 0;
        this.messageLines[0] = string;
        this.textSprite.stopAnimation();
        // pages counts the pages after splitting; a message that fits stays on one page.
        int pages = 1;
        // split the words over more pages until the first page fits
        while (bitmapFont.measureHeight(this.messageLines[0], labelAlign) > messageTextLimit) {
            // Each pass adds a page and starts again from the whole message. Only the first page
            // is measured.
            ++pages;
            Vector words = BitmapFont.splitWords(string);
            int wordCount = words.size();
            // Spreads words evenly, wordCount / pages + 1 per page. For example, 20 words on 3
            // pages gives 7, 7 and 6, and every page but the last ends with "...".
            int wordsPerPage = wordCount / pages + 1;
            this.messageLines = new String[pages];
            int word = 0;
            for (int page = 0; page < pages; ++page) {
                StringBuffer buffer = new StringBuffer();
                for (int count = 0; count < wordsPerPage && word < wordCount; ++word, ++count) {
                    buffer.append(words.elementAt(word) + " ");
                }
                if (page < pages - 1) {
                    // Removes the trailing space before adding "...". The last page keeps its
                    // trailing space.
                    buffer.setLength(buffer.length() - 1);
                    buffer.append("...");
                }
                this.messageLines[page] = buffer.toString();
            }
            // The arrow blinks to show that more pages follow.
            this.textSprite.setAnimationPeriod(GameMenuScreen.blinkPeriod);
        }
        // The box is measured again with page 0 so it can be centered on screens taller than 116,
        // or left-aligned on shorter ones.
        this.textBox.setText(this.messageLines[0]);
        this.messageSprite.host.refresh();
        this.messageSprite.alignTop(messageTop);
        if (GameMenuScreen.gameHeight > 116) {
            this.messageSprite.alignLeft((GameMenuScreen.gameWidth - this.messageSprite.getBounds()[2]) / 2);
        } else {
            this.messageSprite.alignLeft(0);
        }
        // Places the page arrow at the box's right edge, halfway down the box, pulled back inside
        // the screen if it overflows.
        this.textSprite.position[0] = this.messageSprite.getRight();
        this.textSprite.position[1] = messageTop + messageHeight / 2;
        if (this.textSprite.getRight() > GameMenuScreen.gameWidth) {
            this.textSprite.alignRight(GameMenuScreen.gameWidth);
        }
        this.messageSprite.paint(0, 0, this.screenGraphics);
    }

    /**
     * Resets the button to frame 0, erases and repaints it into the buffer, then draws the padded
     * count counterOffsetX in from its left and counterInsetY above its bottom.
     */
    private final void updateFiftyFiftyCounter() {
        this.fiftyFiftyAnim.setFrame(0);
        this.fiftyFiftyAnim.pause();
        this.clipAndRedraw(this.fiftyFiftySprite.getBounds());
        this.fiftyFiftySprite.startAnimation();
        this.fiftyFiftySprite.paint(0, 0, this.screenGraphics);
        this.fiftyFiftySprite.stopAnimation();
        // Counts of 100 or more print in full, so "100" is wider than the usual two digits.
        String string = TriviaGame.zeroPad(this.fiftyFifties, 2);
        TriviaGame.setLabelText(this.fiftyFiftyCounter, string);
        this.fiftyFiftyCounter.draw(this.screenGraphics, this.fiftyFiftySprite.getBounds()[0] + counterOffsetX, this.fiftyFiftySprite.getBounds()[1] + buttonHeight - counterInsetY);
    }

    /**
     * Same layout as the 50/50 counter, for passes.
     */
    private final void updatePassCounter() {
        this.passAnim.setFrame(0);
        this.passAnim.pause();
        this.clipAndRedraw(this.passSprite.getBounds());
        this.passSprite.startAnimation();
        this.passSprite.paint(0, 0, this.screenGraphics);
        this.passSprite.stopAnimation();
        String string = TriviaGame.zeroPad(this.passes, 2);
        TriviaGame.setLabelText(this.passCounter, string);
        this.passCounter.draw(this.screenGraphics, this.passSprite.getBounds()[0] + counterOffsetX, this.passSprite.getBounds()[1] + buttonHeight - counterInsetY);
    }

    /**
     * Same layout as the other counters, measured from the sprite's bottom.
     */
    private void updateLifeCounter() {
        this.lifeAnim.setFrame(0);
        this.lifeAnim.pause();
        this.clipAndRedraw(this.lifeSprite.getBounds());
        this.lifeAnim.setFrame(0);
        this.lifeAnim.pause();
        this.lifeSprite.startAnimation();
        this.lifeSprite.paint(0, 0, this.screenGraphics);
        this.lifeSprite.stopAnimation();
        // A negative life count, seen at game over, shows as "00".
        String string = TriviaGame.zeroPad(this.lives >= 0 ? this.lives : 0, 2);
        TriviaGame.setLabelText(this.lifeCounter, string);
        this.lifeCounter.draw(this.screenGraphics, this.lifeSprite.getBounds()[0] + counterOffsetX, this.lifeSprite.getBottom() - counterInsetY);
    }

    /**
     * Shows the remaining quickfire frames on the fourth button. updateGame calls it every frame
     * while they count down.
     */
    private void updateQuickfireCounter() {
        this.clipAndRedraw(this.quickSprite.getBounds());
        this.quickSprite.startAnimation();
        this.quickSprite.paint(0, 0, this.screenGraphics);
        this.quickSprite.stopAnimation();
        String string = TriviaGame.zeroPad(this.quickfireLeft, 2);
        TriviaGame.setLabelText(this.quickfireCounter, string);
        this.quickfireCounter.draw(this.screenGraphics, this.quickSprite.getBounds()[0] + counterOffsetX, this.quickSprite.getBottom() - counterInsetY);
    }

    /**
     * Entering the screen follows the same path as a cancel: a fresh game setup.
     */
    public final void onEnter() {
        this.onCancel();
    }

    /**
     * Fresh-game entry. musicPending is cleared first so the menu starts the theme. Then the
     * resources are built, 25 questions per level are loaded, and the player count is asked. A
     * failed question load is only printed.
     */
    public final void onCancel() {
        this.musicPending = false;
        this.loadResources();
        try {
            this.loadQuestionBank();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        this.showPlayerCountMenu();
    }

    /**
     * Starting values for a new game: three of each lifeline, zero score, thresholds of 250, 500
     * and 1000, and both chances at 90. The point values, difficultyStep and the round counters
     * are not changed here.
     */
    private final void resetGameState() {
        this.fiftyFifties = 3;
        this.passes = 3;
        this.lives = 3;
        this.totalScore = 0;
        this.betAmount = 0;
        this.roundIndex = 0;
        this.fiftyFiftyThreshold = 250;
        this.lifeThreshold = 1000;
        this.passThreshold = 500;
        this.roundNumber = 0;
        this.easyChance = 90;
        this.averageChance = 90;
        this.updateFiftyFiftyCounter();
        this.updatePassCounter();
        this.updateLifeCounter();
    }

    /**
     * State 29 lets UP and DOWN change playerCount between 1 and 6 with wrap-around and FIRE
     * confirm. Tag 48 then builds the players and asks the difficulty question.
     */
    private final void showPlayerCountMenu() {
        this.startMusic();
        this.display.clearSaveStore();
        this.resetGameState();
        this.showMessage("How many players?");
        this.state = 29;
        // The player count starts at 1, a single-player game.
        this.playerCount = 1;
        this.scoreDisplay = new ScoreDisplay(GameMenuScreen.gameWidth / 2, hostBottom + (GameMenuScreen.gameHeight - hostBottom) / 3, 8, this.selectorAnim);
        this.scoreDisplay.setFitToDigits(1);
        this.scoreDisplay.setCentered(2);
        this.scoreDisplay.timers[TIMER_COUNTER] = (short)48;
        this.scoreDisplay.manager = this;
        this.scoreDisplay.setValue(this.playerCount);
        this.addChild(this.scoreDisplay);
        this.choiceGroup = new LayerGroup();
        this.upArrow = new Sprite(this.display.arrowSprites[0]);
        this.upArrow.position[0] = GameMenuScreen.gameWidth / 2;
        this.upArrow.alignBottom(this.scoreDisplay.getBounds()[1] - GameScreen.gridSize);
        this.choiceGroup.addChild(this.upArrow);
        this.downArrow = new Sprite(this.display.arrowSprites[2]);
        this.downArrow.position[0] = GameMenuScreen.gameWidth / 2;
        this.downArrow.alignTop(this.scoreDisplay.getBottom() + GameScreen.gridSize);
        this.choiceGroup.addChild(this.downArrow);
        this.addChild(this.choiceGroup);
        this.choiceGroup.setAnimationPeriod(GameMenuScreen.blinkPeriod);
    }

    /**
     * Starts the loading-message thread, then fills each level's queue with 25 questions from its
     * saved position. Afterwards it stops the thread and reloads the background, which was cleared
     * during loading.
     */
    private final void loadQuestionBank() throws IOException {
        this.loaderRunning = true;
        this.loaderThread = new Thread(this);
        this.loaderThread.start();
        // New empty queues replace any earlier ones, so questions queued before are dropped.
        this.questionQueues = new Vector[3];
        this.questionQueues[0] = new Vector();
        this.questionQueues[1] = new Vector();
        this.questionQueues[2] = new Vector();
        this.backgroundImage.clear();
        int level = 0;
        while (level < 3) {
            this.startQuestionLoad((short)25, level);
            ++level;
        }
        this.stopLoaderThread();
        this.loadBackground("bg.png");
    }

    /**
     * Starts a loader thread when none is running, then reads 25 questions for the level.
     */
    private final void startQuestionLoad(short amount, int level) throws IOException {
        if (this.loaderThread == null) {
            this.loaderRunning = true;
            this.loaderThread = new Thread(this);
            this.loaderThread.start();
        }
        this.loadQuestionFile((short)25, level);
    }

    /**
     * Clears the flag, interrupts the thread to cut its sleep short, and waits for it to finish.
     * loaderThread is then set to null so the next load can start a new thread.
     */
    private final void stopLoaderThread() {
        this.loaderRunning = false;
        if (this.loaderThread != null) {
            this.loaderThread.interrupt();
            try {
                this.loaderThread.join();
            }
            catch (InterruptedException interruptedException) {
            }
        }
        this.loaderThread = null;
    }

    // Skips to the saved position in the question file and queues the next questions as bytes.
    private final void loadQuestionFile(short amount, int level) throws IOException {
        // Each file starts with an int count, followed by records of five strings and one
        // difficulty byte.
        InputStream inputStream = ResourceLoader.getResourceAsStream("/questions_" + level + ".dat");
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        this.questionCount[level] = dataInputStream.readInt();
        // Skipping must consume exactly the fields of one record to stay aligned.
        for (int skipped = 0; skipped < this.questionIndex[level]; ++skipped) {
            TriviaQuestion.skipString(dataInputStream);
            TriviaQuestion.skipString(dataInputStream);
            TriviaQuestion.skipString(dataInputStream);
            TriviaQuestion.skipString(dataInputStream);
            TriviaQuestion.skipString(dataInputStream);
            dataInputStream.readByte();
        }
        // start + loaded is the file position of the next record read.
        int start = this.questionIndex[level];
        int loaded = 0;
        while (loaded < amount) {
            // At the end of the file, the file is reopened past its count and start is set to
            // -loaded, so start + loaded is 0 from then on. For example, count 30, index 20 and 25
            // wanted: 10 records are read, then 15 from the top.
            if (start + loaded >= this.questionCount[level]) {
                dataInputStream.close();
                inputStream = ResourceLoader.getResourceAsStream("/questions_" + level + ".dat");
                (dataInputStream = new DataInputStream(inputStream)).readInt();
                start = 0 - loaded;
            }
            TriviaQuestion triviaQuestion = TriviaQuestion.read(dataInputStream);
            Vector vector = this.questionQueues[level];
            // Each question is written back in the file's record layout, so loadQuestion can parse
            // it with TriviaQuestion.read.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            TriviaQuestion.writeString(dataOutputStream, triviaQuestion.question);
            TriviaQuestion.writeString(dataOutputStream, triviaQuestion.answer);
            TriviaQuestion.writeString(dataOutputStream, triviaQuestion.incorrect[0]);
            TriviaQuestion.writeString(dataOutputStream, triviaQuestion.incorrect[1]);
            TriviaQuestion.writeString(dataOutputStream, triviaQuestion.incorrect[2]);
            dataOutputStream.writeByte(triviaQuestion.difficulty);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            vector.addElement(bytes);
            ++loaded;
        }
        dataInputStream.close();
        System.gc();
    }

    /**
     * Opens the quit dialog and reports not busy.
     */
    public final boolean isBusy() {
        this.showQuitDialog();
        return false;
    }

    /**
     * Writes the three per-level file positions as the 'pointers' record that loadResources reads
     * back. Failures are ignored.
     */
    private void saveBoardPointers() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            int level = 0;
            while (level < 3) {
                dataOutputStream.writeInt(this.questionIndex[level]);
                ++level;
            }
            dataOutputStream.close();
            GameMenuScreen.writeRecord("pointers", byteArrayOutputStream.toByteArray());
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Starts the round named by roundPattern[roundIndex]. Bet rounds (3) show a stake selector in
     * state 9, quickfire (2) waits on tag 11, and normal rounds (1) announce the round number and
     * then pick a difficulty through tag 19. Other types do nothing here.
     */
    private final void setupRoundType() {
        this.roundType = this.roundPattern[this.roundIndex];
        switch (this.roundType) {
            case 3: {
                GameCanvas.platform.stopSound(themeSound);
                this.musicPending = false;
                GameMenuScreen.playSound(winSound, 1);
                this.clipAndRedraw(this.passSprite.getBounds());
                this.showMessage("Set the amount you want to bet.");
                // The stake is capped at the score and at 50: a score of 30 with a saved stake of
                // 45 gives 30.
                if (this.betAmount > this.totalScore) {
                    this.betAmount = this.totalScore;
                }
                if (this.betAmount > 50) {
                    this.betAmount = 50;
                }
                this.scoreDisplay = new ScoreDisplay(GameMenuScreen.gameWidth / 2, hostBottom + (GameMenuScreen.gameHeight - hostBottom) / 3, 8, this.selectorAnim);
                this.scoreDisplay.setFitToDigits(1);
                this.scoreDisplay.setCentered(2);
                this.scoreDisplay.timers[TIMER_COUNTER] = (short)6;
                this.scoreDisplay.manager = this;
                this.scoreDisplay.setValue(0);
                this.addChild(this.scoreDisplay);
                this.choiceGroup = new LayerGroup();
                this.upArrow = new Sprite(this.display.arrowSprites[0]);
                this.upArrow.position[0] = GameMenuScreen.gameWidth / 2;
                this.upArrow.alignBottom(this.scoreDisplay.getBounds()[1] - GameScreen.gridSize);
                this.choiceGroup.addChild(this.upArrow);
                this.downArrow = new Sprite(this.display.arrowSprites[2]);
                this.downArrow.position[0] = GameMenuScreen.gameWidth / 2;
                this.downArrow.alignTop(this.scoreDisplay.getBottom() + GameScreen.gridSize);
                this.choiceGroup.addChild(this.downArrow);
                this.addChild(this.choiceGroup);
                this.choiceGroup.setAnimationPeriod(GameMenuScreen.blinkPeriod);
                this.updateBetDisplay();
                this.state = 9;
                return;
            }
            // The countdown restarts at 99 frames, and points start at 0 so the whole quickfire
            // total is tallied at the end.
            case 2: {
                GameCanvas.platform.stopSound(themeSound);
                this.musicPending = false;
                GameMenuScreen.playSound(winSound, 1);
                this.roundPoints = 0;
                this.quickfireTime = 99;
                this.showMessage("Quickfire round. Press a key you're ready...");
                this.clipAndRedraw(this.passSprite.getBounds());
                this.startTransition((short)0, (short)11);
                return;
            }
            // Normal rounds restart the theme and clear combo, roundPoints and roundScore, so
            // callers that resume mid-round restore them afterwards.
            case 1: {
                this.startMusic();
                this.combo = 0;
                this.roundPoints = 0;
                this.roundScore = 0;
                if (multiPlayer) {
                    this.showMessage("Round " + (this.roundNumber + 1) + " - " + this.players[this.currentPlayer].playerName);
                } else {
                    this.showMessage("Round " + (this.roundNumber + 1));
                }
                this.clipAndRedraw(this.quickSprite.getBounds());
                this.startTransition((short)48, (short)19);
                return;
            }
        }
    }

    /**
     * Moves to the next round type with wrap-around, so index 3 of the four-entry pattern goes
     * back to 0. It then saves, with the next unfinished player as current in multiplayer.
     */
    private final void advanceRound() {
        this.roundIndex = (this.roundIndex + 1) % this.roundPattern.length;
        // Finishing a normal round makes later questions harder.
        switch (this.roundType) {
            case 1: {
                this.decreaseDifficultyLevel();
                break;
            }
            case 3: {
                this.updatePassCounter();
                break;
            }
            case 2: {
                this.clipAndRedraw(this.quickSprite.getBounds());
                this.updatePassCounter();
            }
        }
        // Save failures are ignored.
        try {
            this.saveGameState(true);
        }
        catch (Exception exception) {
        }
    }

    /**
     * Every third call lowers averageChance by 10 and the other calls lower easyChance by 10,
     * neither going below 10. Starting from 90 and 90, the first three calls give easy 80, then
     * easy 70, then average 80.
     */
    private final void decreaseDifficultyLevel() {
        ++this.roundNumber;
        if (this.roundNumber % 3 == 0) {
            this.averageChance -= 10;
            if (this.averageChance < 10) {
                this.averageChance = 10;
            }
        } else {
            this.easyChance -= 10;
            if (this.easyChance < 10) {
                this.easyChance = 10;
            }
        }
    }

    /**
     * Changes the stake by the given amount; updateBetDisplay clamps it and redraws.
     */
    private final void adjustBet(int amount) {
        this.betAmount += amount;
        this.updateBetDisplay();
    }

    /**
     * Per-frame work chosen by state. It returns true on every path.
     */
    public final boolean updateGame() {
        int index;
        switch (this.state) {
            case 7: {
                // In quickfire the countdown drops one per frame. At zero every answer is marked,
                // the tick stops, and tag 30 slides the answers off and tallies. Outside quickfire
                // quickfireLeft is 0, so nothing happens.
                if (this.quickfireLeft <= 0) break;
                --this.quickfireLeft;
                this.updateQuickfireCounter();
                if (this.quickfireLeft != 0) break;
                this.showMessage("Out of time - quickfire round over");
                int answer = 0;
                while (answer < 4) {
                    this.answerShown[answer] = true;
                    ++answer;
                }
                this.startTransition((short)48, (short)30);
                GameCanvas.platform.stopSound(ticSound);
                GameMenuScreen.playSound(alarmSound, 1);
                break;
            }
            case 2: {
                // Wipes each marked answer by repainting the backdrop in horizontal and vertical
                // bands one grid cell apart. Each band is 2 × slideOffset thick and centered on
                // its line, so the bands meet once slideOffset reaches half a cell. The wipe ends
                // when slideOffset equals gridSize, which every listed slideStep divides exactly.
                this.slideOffset += slideStep;
                index = 0;
                while (index < this.answerShown.length) {
                    if (this.answerShown[index]) {
                        int left = this.answerSprites[index].getBounds()[0];
                        int top = this.answerSprites[index].getBounds()[1];
                        // Bottom edge of the box, used to clip the horizontal bands.
                        int bottom = top + answerHeight;
                        int stripX = left + GameScreen.gridSize / 2;
                        int stripY = top + GameScreen.gridSize / 2;
                        while (stripY <= this.answerSprites[index].getBounds()[1] + answerHeight) {
                            this.clipRect[0] = left;
                            this.clipRect[1] = stripY - this.slideOffset;
                            this.clipRect[2] = answerWidth;
                            this.clipRect[3] = this.slideOffset << 1;
                            // Bands are clipped to the box. For example, top 100, line at 104 and
                            // offset 6 give y 98 and height 12, which become y 100 and height 10.
                            if (this.clipRect[1] < top) {
                                this.clipRect[3] = this.clipRect[3] - (top - this.clipRect[1]);
                                this.clipRect[1] = top;
                            }
                            if (this.clipRect[1] + this.clipRect[3] > bottom) {
                                this.clipRect[3] = this.clipRect[3] - (this.clipRect[1] + this.clipRect[3] - bottom);
                            }
                            this.clipAndRedraw(this.clipRect);
                            stripY += GameScreen.gridSize;
                        }
                        // Vertical bands across the box follow, also from half a cell in.
                        while (stripX <= this.answerSprites[index].getBounds()[0] + answerWidth) {
                            this.clipRect[0] = stripX - this.slideOffset;
                            this.clipRect[1] = top;
                            this.clipRect[2] = this.slideOffset << 1;
                            this.clipRect[3] = answerHeight;
                            this.clipAndRedraw(this.clipRect);
                            stripX += GameScreen.gridSize;
                        }
                    }
                    ++index;
                }
                // When the wipe is complete, the marks are cleared and the step stored in
                // nextAction runs.
                if (this.slideOffset != GameScreen.gridSize) break;
                index = 0;
                while (index < 4) {
                    this.answerShown[index] = false;
                    ++index;
                }
                this.state = 0;
                this.slideOffset = 0;
                // Tag 7 returns to the question after a 50/50: the text is reshown, the button
                // reset, and answering re-enabled in state 7.
                switch (this.nextAction) {
                    case 3: {
                        this.handleAnswerResult();
                        break;
                    }
                    case 1: {
                        this.afterAnswerRevealed();
                        break;
                    }
                    case 7: {
                        this.showMessage(this.questionText);
                        this.fiftyFiftyAnim.setFrame(0);
                        this.fiftyFiftyAnim.pause();
                        this.updateFiftyFiftyCounter();
                        this.state = 7;
                    }
                }
                break;
            }
            case 10: {
                // Moves points from roundPoints into totalScore each frame, in steps of a fiftieth
                // of the starting amount but at least 1. An overshoot on the last step is taken
                // back. For example, 120 pending moves 2 per frame, 30 moves 1, and 3 at step 2
                // ends at exactly +3.
                index = Math.abs(this.pendingPoints) / 50;
                if (index < 1) {
                    index = 1;
                }
                // Negative roundPoints, from a lost bet, count the total down instead.
                if (this.roundPoints > 0) {
                    this.totalScore += index;
                    this.roundPoints -= index;
                    if (this.roundPoints < 0) {
                        this.totalScore += this.roundPoints;
                        this.roundPoints = 0;
                    }
                } else {
                    this.totalScore -= index;
                    this.roundPoints += index;
                    if (this.roundPoints > 0) {
                        this.totalScore += this.roundPoints;
                        this.roundPoints = 0;
                    }
                }
                this.scoreDisplay.setValue(this.totalScore);
                // When the tally finishes, tag 7 waits and then slides the panel away.
                if (this.roundPoints != 0) break;
                this.display.startTimer(22);
                this.scoreDisplay.setAnimationPeriod(1);
                this.startTransition((short)48, (short)7);
                this.scoreDisplay.setFlag(1024, true);
                this.scoreDisplay.setInterval(24, (byte)0);
                break;
            }
            case 9: {
                // While UP or DOWN has been held more than 500 ms since the last press, the stake
                // changes by 5 each frame. Up stops below the score and 50, and down stops at 0.
                if (!this.display.isKeyDown(GameCanvas.UP) || this.betAmount >= this.totalScore || System.currentTimeMillis() - this.lastKeyTime <= 500L || this.betAmount >= 50) {
                    if (!this.display.isKeyDown(GameCanvas.DOWN) || this.betAmount <= 0 || System.currentTimeMillis() - this.lastKeyTime <= 500L) break;
                    this.adjustBet(-5);
                    break;
                }
                this.adjustBet(5);
                break;
            }
        }
        return true;
    }

    /**
     * Chooses what follows once the answers have left, by roundType. Normal rounds continue until
     * questionsPerRound correct answers. Bet rounds end. Quickfire continues while answers are
     * right and time is left. Type 7 starts the game, 8 changes player, 6 ends the game with the
     * score, and 9 restarts or leaves.
     */
    private final void afterAnswerRevealed() {
        this.updateFiftyFiftyCounter();
        this.updatePassCounter();
        switch (this.roundType) {
            case 1: {
                // roundScore counts questions finished in the round and combo counts only correct
                // ones, so a round ends after four correct answers however many were missed.
                ++this.roundScore;
                if (this.combo == this.questionsPerRound) {
                    this.combo = 0;
                    this.roundScore = 0;
                    this.advanceRound();
                    if (multiPlayer) {
                        this.advanceToNextPlayer();
                        return;
                    }
                    this.setupRoundType();
                    return;
                }
                // Mid-round the state is saved with the same player kept as current.
                try {
                    this.saveGameState(false);
                }
                catch (Exception exception) {
                }
                this.announceDifficulty();
                return;
            }
            case 3: {
                this.advanceRound();
                if (multiPlayer) {
                    this.advanceToNextPlayer();
                    return;
                }
                this.setupRoundType();
                return;
            }
            case 2: {
                // A correct answer with time left continues quickfire. Anything else ends the
                // round.
                if (this.chosenIndex == this.correctIndex && this.quickfireLeft > 0) {
                    // Each correct answer shortens the next countdown by 10 frames, down to 20:
                    // 99, 89, 79 and so on to 29, then 20.
                    this.quickfireTime -= 10;
                    if (this.quickfireTime <= 20) {
                        this.quickfireTime = 20;
                    }
                    this.loadQuestion();
                    return;
                }
                this.advanceRound();
                if (multiPlayer) {
                    this.advanceToNextPlayer();
                    return;
                }
                this.setupRoundType();
                return;
            }
            // After the difficulty question, multiplayer starts with the first player's record,
            // while single player starts the first round directly.
            case 7: {
                if (multiPlayer) {
                    this.reloadCurrentPlayer(this.currentPlayer);
                    return;
                }
                this.setupRoundType();
                return;
            }
            // Type 8 is set after a lost life in multiplayer, so the turn passes on.
            case 8: {
                this.advanceToNextPlayer();
                return;
            }
            // Round types 4 and 5 end at once and move to the next round.
            case 5: {
                this.advanceRound();
                this.setupRoundType();
                return;
            }
            case 4: {
                this.advanceRound();
                this.setupRoundType();
                return;
            }
            // Game over. In multiplayer the player is marked ready so advanceToNextPlayer skips
            // them. A ScoreDisplay shows the total, and updateBestScore decides between tag 14
            // (new high score) and tag 52 (rank message).
            case 6: {
                if (multiPlayer) {
                    this.players[this.currentPlayer].ready = true;
                    this.saveCurrentPlayer();
                }
                this.showHighScoreEntry();
                // Single-player finish. The rank message and the exit path follow through tag 52.
                if (this.display.updateBestScore(this.totalScore)) {
                    this.showMessage("New high score...");
                    this.startTransition((short)0, (short)14);
                    return;
                }
                System.out.println(this.totalScore + " was not a highscore : (");
                this.showMessage("Final score...");
                this.startTransition((short)0, (short)52);
                return;
            }
            case 9: {
                // Answer 0, "Yes, Please!", restarts with fresh values for every player. The other
                // answer leaves through requestTransition.
                if (this.chosenIndex == 0) {
                    if (multiPlayer) {
                        this.resetGameState();
                        int player = 0;
                        while (player < this.playerCount) {
                            this.players[player].reset();
                            ++player;
                        }
                        this.reloadCurrentPlayer(0);
                        return;
                    }
                    this.resetGameState();
                    this.setupRoundType();
                    return;
                }
                this.display.requestTransition();
            }
        }
    }

    /**
     * setupRoundType clears combo and points for normal rounds, so the player's saved mid-round
     * values are written back afterwards.
     */
    private void restoreRoundStats() {
        this.setupRoundType();
        PlayerStats playerStats = this.players[this.currentPlayer];
        this.combo = playerStats.combo;
        this.roundPoints = playerStats.roundPoints;
        this.roundScore = playerStats.roundScore;
    }

    /**
     * Handles a tagged sprite's release, mostly the tags given to startTransition. States 26 and
     * 27 ignore every tag.
     */
    public final void onRelease(Sprite sprite) {
        if (this.state == 26 || this.state == 27) {
            return;
        }
        switch (sprite.timers[TIMER_COUNTER]) {
            case 1: {
                this.loadQuestion();
                return;
            }
            case 12: 
            case 13: {
                // Tags 12 and 13 redraw the lives, then fall through to the reveal code as tag 2,
                // so only the chosen answer slides off. In multiplayer, roundType 8 passes the
                // turn afterwards.
                this.updateLifeCounter();
                sprite.timers[TIMER_COUNTER] = (short)2;
                if (multiPlayer) {
                    this.roundType = 8;
                }
            }
            case 2: 
            case 3: 
            case 30: {
                // Won points in a normal round, an ended quickfire round, and any bet result all
                // go to the score panel through nextAction 10. A game over does too, with lives
                // shown as 0 and roundType 6. Anything else just continues.
                if (this.roundPoints > 0 && this.roundType == 1) {
                    this.nextAction = 10;
                } else if (this.roundType == 2 && (this.chosenIndex != this.correctIndex || this.quickfireLeft == 0)) {
                    this.musicPending = true;
                    GameMenuScreen.playSound(themeSound, 0);
                    this.nextAction = 10;
                } else if (this.roundType == 3) {
                    this.musicPending = true;
                    GameMenuScreen.playSound(themeSound, 0);
                    this.nextAction = 10;
                } else if (this.lives < 0) {
                    this.lives = 0;
                    this.nextAction = 10;
                    this.roundType = 6;
                } else {
                    this.nextAction = 1;
                }
                // After tag 2 only the chosen answer remains on screen, so only it is marked.
                // Other tags keep the marks already set, such as all four at a timeout.
                if (sprite.timers[TIMER_COUNTER] == 2) {
                    int answer = 0;
                    while (answer < 4) {
                        this.answerShown[answer] = false;
                        ++answer;
                    }
                    this.answerShown[this.chosenIndex] = true;
                }
                this.showAnswerChoices();
                return;
            }
            // Player count confirmed.
            case 48: {
                this.scoreDisplay.deactivate();
                // Two or more players get one PlayerStats each, starting with player 0. One player
                // runs single-player.
                if (this.playerCount > 1) {
                    multiPlayer = true;
                    this.currentPlayer = 0;
                    this.players = new PlayerStats[this.playerCount];
                    int player = 0;
                    while (player < this.playerCount) {
                        this.players[player] = new PlayerStats(this, player);
                        ++player;
                    }
                    this.state = 7;
                } else {
                    multiPlayer = false;
                }
                // The difficulty question runs as type 7. Its chosen slot becomes difficultyStep
                // through startQuickfire.
                this.roundType = 7;
                this.questionText = "How hard do you want to play?";
                this.answers[0] = "easy";
                this.answers[1] = "average";
                this.answers[2] = "tough";
                this.answers[3] = "genius";
                this.loadQuestion();
                return;
            }
            case 11: {
                GameMenuScreen.playSound(ticSound, 0);
                this.loadQuestion();
                return;
            }
            case 51: {
                // A player not yet active first enters a name through the high score screen.
                // onTimer resumes the game when the name is given.
                if (!this.players[this.currentPlayer].active) {
                    this.state = 32;
                    HighScoreScreen highScoreScreen = (HighScoreScreen)this.display.highScores;
                    highScoreScreen.manager = this;
                    HighScoreScreen.setPlayerName(this.players[this.currentPlayer].playerName);
                    highScoreScreen.show(this.display.highScoreTable, this.totalScore);
                    this.display.mode = 114;
                    this.setFlag(1024, false);
                    this.stopAnimation();
                    return;
                }
                // A known player resumes their round with their saved counters.
                this.restoreRoundStats();
                return;
            }
            case 8: {
                // Slides the valid answers in: even slots start left of the screen and move right,
                // and odd slots start past the right edge and move left, each stopping at the
                // column center. State 1 makes canHandleKey settle each one and enable answering
                // when the last arrives.
                this.state = 1;
                if (this.answerValid[0]) {
                    this.answerSprites[0].horizontalLink.setProperty(3, answerSlideSpeed);
                    this.answerSprites[0].horizontalLink.setProperty(0, answersCenterX);
                    this.answerSprites[0].alignRight(0);
                    this.answerSprites[0].manager = this;
                    this.answerSprites[0].startAnimation();
                }
                if (this.answerValid[1]) {
                    this.answerSprites[1].horizontalLink.setProperty(3, - answerSlideSpeed);
                    this.answerSprites[1].horizontalLink.setProperty(1, answersCenterX);
                    this.answerSprites[1].alignLeft(GameMenuScreen.gameWidth);
                    this.answerSprites[1].manager = this;
                    this.answerSprites[1].startAnimation();
                }
                if (this.answerValid[2]) {
                    this.answerSprites[2].horizontalLink.setProperty(3, answerSlideSpeed);
                    this.answerSprites[2].horizontalLink.setProperty(0, answersCenterX);
                    this.answerSprites[2].alignRight(0);
                    this.answerSprites[2].manager = this;
                    this.answerSprites[2].startAnimation();
                }
                if (!this.answerValid[3]) return;
                this.answerSprites[3].horizontalLink.setProperty(3, - answerSlideSpeed);
                this.answerSprites[3].horizontalLink.setProperty(1, answersCenterX);
                this.answerSprites[3].alignLeft(GameMenuScreen.gameWidth);
                this.answerSprites[3].manager = this;
                this.answerSprites[3].startAnimation();
                return;
            }
            // The stake is confirmed, so the bet question is loaded.
            case 6: {
                this.scoreDisplay.deactivate();
                this.loadQuestion();
                return;
            }
            // Tally finished. State 24 makes the result panel's next stop in canHandleKey do the
            // cleanup, once it has slid left off screen.
            case 7: {
                this.state = 24;
                this.scoreDisplay.setAnimationPeriod(0);
                try {
                    // Without a result panel, from the fallback in clearSaveStore, nothing slides.
                    if (this.resultGroup == null) return;
                    this.resultGroup.horizontalLink.setProperty(1, 0 - this.resultGroup.getBounds()[2] - GameScreen.gridSize);
                    this.resultGroup.horizontalLink.setProperty(3, 0 - GameScreen.gridSize);
                    return;
                }
                catch (Exception exception) {
                }
                return;
            }
            // After a reward animation the host slides back and the counters are redrawn. State 21
            // then lets the host's stop in canHandleKey continue the game.
            case 33: {
                this.panelSprite.startAnimation();
                this.panelSprite.horizontalLink.setProperty(3, 0 - GameScreen.gridSize / 2);
                this.state = 21;
                this.updateFiftyFiftyCounter();
                this.updatePassCounter();
                this.updateLifeCounter();
                return;
            }
            // Continues the game once the bet was declined.
            case 34: {
                this.scoreDisplay.deactivate();
                this.afterAnswerRevealed();
                return;
            }
            // In multiplayer the turn passes on. A single player sees a farewell, then leaves
            // through tag 27.
            case 35: {
                if (multiPlayer) {
                    this.scoreDisplay.deactivate();
                    this.advanceToNextPlayer();
                    return;
                }
                this.showMessage("See you again soon...");
                this.startTransition((short)96, (short)27);
                return;
            }
            // Round announced; now pick the difficulty.
            case 19: {
                this.announceDifficulty();
                return;
            }
            case 17: 
            case 18: 
            case 20: 
            case 26: 
            case 32: {
                return;
            }
            // Hands control back to the display.
            case 27: {
                this.display.requestTransition();
                return;
            }
            // New high score. In multiplayer the current player's name is given to the name entry,
            // and onTimer state 30 continues from there.
            case 14: {
                if (multiPlayer) {
                    this.scoreDisplay.deactivate();
                    this.state = 30;
                    HighScoreScreen highScoreScreen = (HighScoreScreen)this.display.highScores;
                    highScoreScreen.manager = this;
                    HighScoreScreen.setPlayerName(this.players[this.currentPlayer].playerName);
                    highScoreScreen.show(this.display.highScoreTable, this.totalScore);
                    this.display.mode = 114;
                    this.setFlag(1024, false);
                    this.stopAnimation();
                    return;
                }
                ((HighScoreScreen)this.display.highScores).manager = null;
            }
            // Shows the rank for the score, then tag 35 continues.
            case 52: {
                this.showRankMessage();
                this.startTransition((short)96, (short)35);
                return;
            }
            // A declined bet skips straight to the next round.
            case 22: {
                this.advanceRound();
                this.setupRoundType();
                return;
            }
            // All players finished. Show the score panel for the current total.
            case 31: {
                this.clearSaveStore();
                return;
            }
            // Clears the table area and asks the two-answer replay question. Slots 2 and 3 are
            // null and so stay invalid.
            case 53: {
                this.clipAndRedraw(new int[]{0, answersTop, GameMenuScreen.gameWidth, GameMenuScreen.gameHeight - answersTop});
                this.roundType = 9;
                this.questionText = "How about another game?";
                this.answers[0] = "Yes, Please!";
                this.answers[1] = "No Thanks!";
                this.answers[2] = null;
                this.answers[3] = null;
                this.loadQuestion();
                return;
            }
        }
    }

    /**
     * Plays the theme unless the round type is 2, 4 or 5, or the theme was already started
     * according to musicPending.
     */
    public final void startMusic() {
        switch (this.roundType) {
            case 4: 
            case 5: 
            case 2: {
                return;
            }
        }
        // The large constant excludes one specific state value.
        if (!this.musicPending && this.state != 23010805) {
            GameMenuScreen.playSound(themeSound, 0);
            this.musicPending = true;
        }
    }

    /**
     * Lets every sprite update proceed.
     */
    public final boolean onUpdate(Sprite sprite) {
        return true;
    }

    /**
     * Sprite callback with a key and an event. For answer sprites, tags 256 and above, event 9 is
     * treated as the sprite finishing its move and handled by state. Tag 25 is the result panel
     * and tag 24 the host.
     */
    public final boolean canHandleKey(Sprite sprite, int key, int event) {
        // Answer sprites carry 256 | index, so any tag from 256 up is an answer slot.
        if (sprite.timers[TIMER_COUNTER] >= 256) {
            if (event == 9) {
                switch (this.state) {
                    case 1: {
                        // During the slide-in each arriving answer is snapped to the center and
                        // painted into the buffer. Answering opens in state 7 when the last one
                        // arrives, with an extra sound in bet rounds.
                        sprite.position[0] = answersCenterX;
                        --this.visibleAnswers;
                        // Recovers the slot: tag 258 ^ 256 gives 2.
                        int answer = sprite.timers[TIMER_COUNTER] ^ 256;
                        this.answerSprites[answer].startAnimation();
                        this.answerSprites[answer].paint(0, 0, this.screenGraphics);
                        this.answerSprites[answer].stopAnimation();
                        // Answering opens only when the last answer has arrived.
                        if (this.visibleAnswers == 0) {
                            this.state = 7;
                            if (this.roundType != 3) break;
                            GameMenuScreen.playSound(thwumpSound, 1);
                            break;
                        }
                        break;
                    }
                    case 11: {
                        // During the slide-off each finished sprite is detached and stopped. The
                        // last one to stop triggers the step in nextAction.
                        sprite.manager = null;
                        sprite.stopAnimation();
                        --this.visibleAnswers;
                        if (this.visibleAnswers != 0) break;
                        // nextAction 1 moves on after redrawing the pass button, and 10 opens the
                        // score panel.
                        switch (this.nextAction) {
                            case 1: {
                                this.passAnim.setFrame(0);
                                this.passAnim.pause();
                                this.updatePassCounter();
                                this.afterAnswerRevealed();
                                return false;
                            }
                            case 10: {
                                this.clearSaveStore();
                                return false;
                            }
                        }
                        break;
                    }
                }
            }
            return true;
        }
        // Other sprite tags: tag 16 refuses, 25 is the result panel, 24 the host.
        switch (sprite.timers[TIMER_COUNTER]) {
            case 16: {
                return false;
            }
            case 25: {
                // The panel has slid away. A finished round clears musicPending so the theme can
                // restart. The background and counters are redrawn, and any threshold crossed by
                // the tally awards an extra lifeline. For example, going from 240 to 260 crosses
                // 250, adds a 50/50 and moves that threshold to 500.
                if (this.state == 24) {
                    int roundOver;
                    switch (this.roundType) {
                        case 1: {
                            // Whether the round has ended: always for bet rounds and types 4 and
                            // 5, after the last correct answer for normal rounds, and after a
                            // wrong answer or timeout for quickfire.
                            roundOver = this.combo == this.questionsPerRound ? 1 : 0;
                            break;
                        }
                        case 5: {
                            roundOver = 1;
                            break;
                        }
                        case 4: {
                            roundOver = 1;
                            break;
                        }
                        case 3: {
                            roundOver = 1;
                            break;
                        }
                        case 7: {
                            roundOver = 0;
                            break;
                        }
                        case 2: {
                            if (this.chosenIndex == this.correctIndex && this.quickfireLeft > 0) {
                                roundOver = 0;
                                break;
                            }
                            roundOver = 1;
                            break;
                        }
                        case 6: {
                            roundOver = 0;
                            break;
                        }
                        default: {
                            roundOver = 0;
                        }
                    }
                    // A finished round lets startMusic play the theme again.
                    if (roundOver != 0) {
                        this.musicPending = false;
                    }
                    // The panel and its image are released before the background is reloaded.
                    this.resultGroup.deactivate();
                    this.resultGroup.host.clear();
                    System.gc();
                    this.loadBackground("bg.png");
                    this.updateFiftyFiftyCounter();
                    this.updatePassCounter();
                    this.updateLifeCounter();
                    // rewarded records whether any lifeline was awarded.
                    int rewarded = 0;
                    // Each reward is checked on its own, so one large tally can award a 50/50, a
                    // pass and a life together.
                    if (this.oldScore < this.fiftyFiftyThreshold && this.totalScore >= this.fiftyFiftyThreshold) {
                        ++this.fiftyFifties;
                        this.clipAndRedraw(this.fiftyFiftySprite.getBounds());
                        this.fiftyFiftySprite.startAnimation();
                        this.fiftyFiftyAnim.resume();
                        this.fiftyFiftyThreshold += 250;
                        rewarded = 1;
                    }
                    if (this.oldScore < this.passThreshold && this.totalScore >= this.passThreshold) {
                        ++this.passes;
                        this.clipAndRedraw(this.passSprite.getBounds());
                        this.passSprite.startAnimation();
                        this.passAnim.resume();
                        this.passThreshold += 500;
                        rewarded = 1;
                    }
                    if (this.oldScore < this.lifeThreshold && this.totalScore >= this.lifeThreshold) {
                        ++this.lives;
                        this.clipAndRedraw(this.lifeSprite.getBounds());
                        this.lifeSprite.startAnimation();
                        this.lifeAnim.resume();
                        this.lifeThreshold += 1000;
                        rewarded = 1;
                    }
                    // With no reward the host slides back at once. Otherwise tag 33 lets the
                    // button animations play first.
                    if (rewarded == 0) {
                        this.panelSprite.startAnimation();
                        this.panelSprite.horizontalLink.setProperty(3, 0 - GameScreen.gridSize / 2);
                        this.state = 21;
                    } else {
                        this.startTransition((short)48, (short)33);
                    }
                    return false;
                }
                // The panel has arrived after sliding in, so the tally starts in state 10.
                this.state = 10;
                return true;
            }
            case 24: {
                // In state 22 the host has left, so the panel slides in and state 23 follows.
                // Otherwise the host has returned, is snapped to its left limit, and the game
                // moves on.
                if (this.state == 22) {
                    this.panelSprite.stopAnimation();
                    this.resultGroup.horizontalLink.setProperty(3, 0 - GameScreen.gridSize);
                    this.state = 23;
                    return true;
                }
                // Property 1 is the left limit the host mover was given.
                sprite.position[0] = sprite.horizontalLink.getProperty(1);
                this.scoreDisplay.deactivate();
                this.afterAnswerRevealed();
                return true;
            }
        }
        return true;
    }

    /**
     * Handles timer events by sprite tag.
     */
    public final void onTimer(Sprite sprite, int event) {
        switch (sprite.timers[TIMER_COUNTER]) {
            // End of a lifeline button shake: the button goes back to its saved x, loses its
            // mover, and answering resumes in state 7.
            case 4: 
            case 5: {
                sprite.position[0] = this.lastX;
                sprite.setHorizontalLink((ControlBinding)null);
                this.fiftyFiftyAnim.setFrame(0);
                this.passAnim.setFrame(0);
                this.fiftyFiftyAnim.pause();
                this.passAnim.pause();
                this.updateFiftyFiftyCounter();
                this.updatePassCounter();
                this.state = 7;
                return;
            }
            // Name entry has finished. The player becomes active and the name is stored with its
            // first letter in capitals, so "sam" becomes "Sam". The screen then takes the display
            // back.
            case 12071: {
                this.startMusic();
                this.players[this.currentPlayer].active = true;
                this.players[this.currentPlayer].playerName = HighScoreScreen.getPlayerName();
                PlayerStats playerStats = this.players[this.currentPlayer];
                // Capitalizes the first letter and keeps the rest of the name as entered.
                String initial = playerStats.playerName.substring(0, 1);
                String upperInitial = initial.toUpperCase();
                playerStats.playerName = upperInitial + playerStats.playerName.substring(1, playerStats.playerName.length());
                this.display.currentScreen = this;
                this.display.mode = 107;
                this.startAnimation();
                this.setFlag(1024, true);
                // State 30 came from a high score and goes on to the rank message. State 32 came
                // from a first turn and resumes the round.
                switch (this.state) {
                    case 30: {
                        this.showRankMessage();
                        this.startTransition((short)96, (short)35);
                        return;
                    }
                    case 32: {
                        this.restoreRoundStats();
                    }
                }
                return;
            }
            // Stops the animation of a score display.
            case 28: {
                sprite.setAnimationPeriod(0);
                return;
            }
            // Only acts in state 19.
            case 23: {
                if (this.state != 19) return;
                this.showMessage("Press '#' when you're done to collect your winnings.");
                this.display.requestRepaint();
                this.clearChoices();
            }
        }
    }

    /**
     * Dispatches keys by state. Digit, star and pound keys are matched by raw key code, and
     * directions and FIRE by game action.
     */
    public final void keyPressed(int key) {
        System.out.println("Key Pressed " + key);
        // Game action for the key, used by the direction and FIRE branches below.
        int gameAction = this.display.getGameAction(key);
        switch (this.state) {
            // While answering: keys 1 to 4 choose a slot, star uses a 50/50, pound passes in
            // normal rounds only, and FIRE or RIGHT pages the message.
            case 7: {
                switch (key) {
                    case GameCanvas.KEY_NUM1: {
                        this.chooseAnswer(0);
                        break;
                    }
                    case GameCanvas.KEY_NUM2: {
                        this.chooseAnswer(1);
                        break;
                    }
                    case GameCanvas.KEY_NUM3: {
                        this.chooseAnswer(2);
                        break;
                    }
                    case GameCanvas.KEY_NUM4: {
                        this.chooseAnswer(3);
                        break;
                    }
                    case GameCanvas.KEY_STAR: {
                        this.useFiftyFiftyLifeline();
                        break;
                    }
                    // Pound passes only in normal rounds.
                    case GameCanvas.KEY_POUND: {
                        if (this.roundType != 1) break;
                        this.useSkipLifeline();
                        break;
                    }
                    // FIRE or RIGHT pages through the message.
                    default: {
                        if (gameAction != GameCanvas.FIRE && gameAction != GameCanvas.RIGHT) break;
                        this.cycleHintText();
                    }
                }
                break;
            }
            // Bet selector: UP and DOWN change the stake by 5, and FIRE confirms.
            case 9: {
                switch (gameAction) {
                    case GameCanvas.UP: {
                        // UP raises the stake only while it is below both the score and 50.
                        if (this.betAmount >= this.totalScore || this.betAmount >= 50) break;
                        this.lastKeyTime = System.currentTimeMillis();
                        this.adjustBet(5);
                        GameMenuScreen.playSound(clickSound, 1);
                        break;
                    }
                    case GameCanvas.DOWN: {
                        if (this.betAmount <= 0) break;
                        this.lastKeyTime = System.currentTimeMillis();
                        this.adjustBet(-5);
                        GameMenuScreen.playSound(clickSound, 1);
                        break;
                    }
                    // A positive stake starts the bet question through tag 6. A zero stake prints
                    // "Chicken!" and moves to the next round through tag 22.
                    case GameCanvas.FIRE: {
                        if (this.betAmount > 0) {
                            this.showMessage("You've bet " + this.betAmount + " points.");
                            this.scoreDisplay.setAnimationPeriod(1);
                            this.startTransition((short)36, (short)6);
                            this.choiceGroup.deactivate();
                            GameMenuScreen.playSound(alarmSound, 1);
                            this.musicPending = false;
                            break;
                        }
                        // The score display is detached from this screen and delayed, and tag 22
                        // moves to the next round.
                        this.showMessage("Chicken!");
                        this.scoreDisplay.setAnimationPeriod(1);
                        this.scoreDisplay.setFlag(1024, true);
                        this.scoreDisplay.manager = null;
                        this.scoreDisplay.setDelay((short)36);
                        this.startTransition((short)36, (short)22);
                        this.choiceGroup.deactivate();
                    }
                }
                break;
            }
            case 26: {
                switch (gameAction) {
                    case GameCanvas.KEY_STAR: 
                    case 15: {
                        this.display.stop();
                        break;
                    }
                    case GameCanvas.KEY_POUND: 
                    case 17: {
                        ((Sprite)null).deactivate();
                        this.showPlayerCountMenu();
                        this.setFlag(1024, true);
                        return;
                    }
                    default: {
                        return;
                    }
                }
                break;
            }
            case 28: {
                switch (gameAction) {
                    case GameCanvas.KEY_STAR: 
                    case 15: {
                        ((Sprite)null).deactivate();
                        try {
                            this.onExit();
                        }
                        catch (Exception exception) {
                            this.onCancel();
                        }
                        break;
                    }
                    case GameCanvas.KEY_POUND: 
                    case 17: {
                        ((Sprite)null).deactivate();
                        this.onCancel();
                        return;
                    }
                    default: {
                        return;
                    }
                }
                break;
            }
            // Player-count menu.
            case 29: {
                switch (gameAction) {
                    // UP after 6 wraps to 1, and DOWN below 1 wraps to 6.
                    case GameCanvas.UP: {
                        ++this.playerCount;
                        if (this.playerCount > 6) {
                            this.playerCount = 1;
                        }
                        this.scoreDisplay.setValue(this.playerCount);
                        break;
                    }
                    case GameCanvas.DOWN: {
                        --this.playerCount;
                        if (this.playerCount < 1) {
                            this.playerCount = 6;
                        }
                        this.scoreDisplay.setValue(this.playerCount);
                        break;
                    }
                    // FIRE confirms the count; tag 48 builds the players.
                    case GameCanvas.FIRE: {
                        if (this.playerCount > 1) {
                            this.showMessage("OK - starting a game with " + this.playerCount + " players...");
                        } else {
                            this.showMessage("OK - starting a single player game...");
                        }
                        this.scoreDisplay.setAnimationPeriod(1);
                        this.startTransition((short)36, (short)48);
                        this.choiceGroup.deactivate();
                        this.scoreDisplay.manager = null;
                        break;
                    }
                }
                return;
            }
            // During high score name entry, raw keys go to the high score screen.
            case 30: {
                ((HighScoreScreen)this.display.highScores).onEvent(key);
                return;
            }
            // Waiting states ignore keys.
            case 19: {
                return;
            }
            case 16: {
                return;
            }
            case 15: {
                return;
            }
            case 25: {
                return;
            }
            // While answers slide in, FIRE or RIGHT can still page the question.
            case 1: {
                switch (gameAction) {
                    case GameCanvas.FIRE: 
                    case GameCanvas.RIGHT: {
                        this.cycleHintText();
                    }
                }
                break;
            }
            // A key cancels a pending transition unless its tag is 8. While tag 8 is pending, FIRE
            // or RIGHT pages the text instead.
            case 4: {
                if (this.overlaySprite.timers[TIMER_COUNTER] != 8) {
                    this.overlaySprite.deactivate();
                    return;
                }
                switch (gameAction) {
                    case GameCanvas.FIRE: 
                    case GameCanvas.RIGHT: {
                        this.cycleHintText();
                    }
                }
            }
        }
    }

    /**
     * Shows the next message page, wrapping after the last, so three pages cycle 0, 1, 2, 0. The
     * area above the host is erased first.
     */
    private final void cycleHintText() {
        ++this.messageIndex;
        if (this.messageIndex >= this.messageLines.length) {
            this.messageIndex = 0;
        }
        int page = this.messageIndex;
        // Erases everything above the host before the box is redrawn.
        this.clipAndRedraw(new int[]{0, 0, GameMenuScreen.gameWidth, hostBottom});
        this.textBox.setText(this.messageLines[page]);
        this.messageSprite.paint(0, 0, this.screenGraphics);
    }

    /**
     * Reads a saved game from the display's save data in the order saveGameState and writePlayers
     * write it: the multiplayer flag, then either the player table or the single player's fields.
     * It then rebuilds resources and questions, reapplies the difficulty bonus, and resumes with
     * the current player or the saved round. Any failure is rethrown unchecked.
     */
    public final void onExit() {
        try {
            int savedCombo = 0;
            int savedPoints = 0;
            int savedRoundScore = 0;
            DataInputStream dataInputStream = this.display.readSaveData();
            // The first boolean both sets multiPlayer and selects which layout follows.
            if (multiPlayer = dataInputStream.readBoolean()) {
                this.playerCount = dataInputStream.readInt();
                this.currentPlayer = dataInputStream.readInt();
                this.players = new PlayerStats[this.playerCount];
                int player = 0;
                while (player < this.playerCount) {
                    this.players[player] = new PlayerStats(this, player);
                    PlayerStats playerStats = this.players[player];
                    playerStats.active = dataInputStream.readBoolean();
                    playerStats.fiftyFifties = dataInputStream.readInt();
                    playerStats.passes = dataInputStream.readInt();
                    playerStats.lives = dataInputStream.readInt();
                    playerStats.totalScore = dataInputStream.readInt();
                    playerStats.betAmount = dataInputStream.readInt();
                    playerStats.roundIndex = dataInputStream.readInt();
                    playerStats.fiftyFiftyThreshold = dataInputStream.readInt();
                    playerStats.lifeThreshold = dataInputStream.readInt();
                    playerStats.passThreshold = dataInputStream.readInt();
                    playerStats.difficultyStep = dataInputStream.readInt();
                    playerStats.roundNumber = dataInputStream.readInt();
                    playerStats.easyChance = dataInputStream.readInt();
                    playerStats.averageChance = dataInputStream.readInt();
                    playerStats.combo = dataInputStream.readInt();
                    playerStats.roundPoints = dataInputStream.readInt();
                    playerStats.roundScore = dataInputStream.readInt();
                    playerStats.ready = dataInputStream.readBoolean();
                    playerStats.playerName = dataInputStream.readUTF();
                    ++player;
                }
            } else {
                this.fiftyFifties = dataInputStream.readInt();
                this.passes = dataInputStream.readInt();
                this.lives = dataInputStream.readInt();
                this.totalScore = dataInputStream.readInt();
                this.betAmount = dataInputStream.readInt();
                this.roundIndex = dataInputStream.readInt();
                this.fiftyFiftyThreshold = dataInputStream.readInt();
                this.lifeThreshold = dataInputStream.readInt();
                this.passThreshold = dataInputStream.readInt();
                this.difficultyStep = dataInputStream.readInt();
                this.roundNumber = dataInputStream.readInt();
                this.easyChance = dataInputStream.readInt();
                this.averageChance = dataInputStream.readInt();
                this.combo = dataInputStream.readInt();
                this.roundPoints = dataInputStream.readInt();
                this.roundScore = dataInputStream.readInt();
                // setupRoundType clears combo and points in normal rounds, so the saved values are
                // kept here and put back afterwards.
                savedCombo = this.combo;
                savedPoints = this.roundPoints;
                savedRoundScore = this.roundScore;
                this.playerCount = 1;
            }
            // The stream is closed before resources are rebuilt.
            dataInputStream.close();
            this.musicPending = false;
            this.loadResources();
            try {
                this.loadQuestionBank();
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
            // The loader thread is stopped again after the question bank load.
            this.stopLoaderThread();
            this.applyDifficultyBonus();
            this.startMusic();
            this.updateFiftyFiftyCounter();
            this.updatePassCounter();
            this.updateLifeCounter();
            // In multiplayer the saved current player is loaded, with the handset message and name
            // check of tag 51.
            if (multiPlayer) {
                this.reloadCurrentPlayer(this.currentPlayer);
                return;
            }
            this.setupRoundType();
            this.combo = savedCombo;
            this.roundPoints = savedPoints;
            this.roundScore = savedRoundScore;
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            throw TriviaGame.<RuntimeException>sneakyThrow(exception);
        }
    }

    /**
     * Writes the game as a flag followed by fields. In multiplayer the current player's record is
     * refreshed first, and skipToNext saves the next unfinished player as current so a resume
     * starts with them.
     */
    private void saveGameState(boolean skipToNext) throws IOException, RecordStoreException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        // The flag must come first, because onExit reads it to choose the layout.
        dataOutputStream.writeBoolean(multiPlayer);
        if (multiPlayer) {
            this.saveCurrentPlayer();
            this.writePlayers(dataOutputStream, skipToNext);
        } else {
            dataOutputStream.writeInt(this.fiftyFifties);
            dataOutputStream.writeInt(this.passes);
            dataOutputStream.writeInt(this.lives);
            dataOutputStream.writeInt(this.totalScore);
            dataOutputStream.writeInt(this.betAmount);
            dataOutputStream.writeInt(this.roundIndex);
            dataOutputStream.writeInt(this.fiftyFiftyThreshold);
            dataOutputStream.writeInt(this.lifeThreshold);
            dataOutputStream.writeInt(this.passThreshold);
            dataOutputStream.writeInt(this.difficultyStep);
            dataOutputStream.writeInt(this.roundNumber);
            dataOutputStream.writeInt(this.easyChance);
            dataOutputStream.writeInt(this.averageChance);
            dataOutputStream.writeInt(this.combo);
            dataOutputStream.writeInt(this.roundPoints);
            dataOutputStream.writeInt(this.roundScore);
        }
        dataOutputStream.close();
        this.display.saveData(byteArrayOutputStream.toByteArray());
    }

    /**
     * Writes the player table. With skipToNext it stores as current the next player not marked
     * ready, stopping if it wraps round. For example, with three players, player 1 current and
     * player 2 ready, it writes 0.
     */
    private final void writePlayers(DataOutputStream dataOutputStream, boolean skipToNext) throws IOException {
        int player = this.currentPlayer;
        // Without skipToNext the current player stays current.
        if (skipToNext) {
            do {
                if ((player = (player + 1) % this.playerCount) == this.currentPlayer) break;
            } while (this.players[player].ready);
        }
        // Count and current index come before the records, in the order onExit reads them.
        dataOutputStream.writeInt(this.playerCount);
        dataOutputStream.writeInt(player);
        int index = 0;
        while (index < this.playerCount) {
            PlayerStats playerStats = this.players[index];
            dataOutputStream.writeBoolean(playerStats.active);
            dataOutputStream.writeInt(playerStats.fiftyFifties);
            dataOutputStream.writeInt(playerStats.passes);
            dataOutputStream.writeInt(playerStats.lives);
            dataOutputStream.writeInt(playerStats.totalScore);
            dataOutputStream.writeInt(playerStats.betAmount);
            dataOutputStream.writeInt(playerStats.roundIndex);
            dataOutputStream.writeInt(playerStats.fiftyFiftyThreshold);
            dataOutputStream.writeInt(playerStats.lifeThreshold);
            dataOutputStream.writeInt(playerStats.passThreshold);
            dataOutputStream.writeInt(playerStats.difficultyStep);
            dataOutputStream.writeInt(playerStats.roundNumber);
            dataOutputStream.writeInt(playerStats.easyChance);
            dataOutputStream.writeInt(playerStats.averageChance);
            dataOutputStream.writeInt(playerStats.combo);
            dataOutputStream.writeInt(playerStats.roundPoints);
            dataOutputStream.writeInt(playerStats.roundScore);
            dataOutputStream.writeBoolean(playerStats.ready);
            dataOutputStream.writeUTF(playerStats.playerName);
            ++index;
        }
    }

    public final void onUpdate() {
        try {
            int index = 0;
            while (index < 3) {
                DataInputStream dataInputStream = null;
                dataInputStream.close();
                ++index;
            }
        }
        catch (Exception exception) {
        }
        // Releases the background and buffer images and sets state 27, in which onRelease ignores
        // every tag.
        this.backgroundImage.clear();
        this.screenImage.clear();
        System.gc();
        this.state = 27;
    }

    public final void onPause() {
    }

    /**
     * Activating stops every sound and clears musicPending. Deactivating restarts the theme unless
     * the state is 26.
     */
    public final void setActive(boolean active) {
        super.setActive(active);
        if (active) {
            GameCanvas.platform.stopAll();
            this.musicPending = false;
            return;
        }
        if (this.state != 26) {
            this.startMusic();
        }
    }

    /**
     * Looks up sound ids by name. Several names are loaded without keeping the returned id.
     */
    public final void setupLevel() {
        themeSound = this.display.loadSoundId("theme");
        jumpSound = this.display.loadSoundId("j_ju");
        foulSound = this.display.loadSoundId("foul");
        this.display.loadSoundId("foul");
        ticSound = this.display.loadSoundId("s_tic2");
        alarmSound = this.display.loadSoundId("s_ala");
        thwumpSound = this.display.loadSoundId("thwump");
        this.display.loadSoundId("ting");
        this.display.loadSoundId("levelup");
        winSound = this.display.loadSoundId("win");
        clickSound = this.display.loadSoundId("click");
        smartbombSound = this.display.loadSoundId("smartbomb");
    }

    /**
     * Draws a gradient border over this screen's bounds, using the colors set in
     * initGridConstants.
     */
    public final Drawable createBackground() {
        int[] bounds = this.getBounds();
        return new GradientBorder(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so at runtime the throwable passes through unchanged.
        // Callers write "throw sneakyThrow(e)" so the compiler sees a statement that ends the
        // method.
        throw (T) thrown;
    }

}
