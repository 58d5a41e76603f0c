/*
 * Keeps a saved table of ten scores with player names, lets the player type a name for a new
 * score, and builds the animated list that shows the table. The constructor loads the table from
 * the record store or fills in defaults. show builds the entry screen and sets state 2; from then
 * on onEvent passes keys to the text input until the done or cancel key arrives. Done inserts the
 * score with insertScore, keeps its position in insertedRow and writes the table back.
 * buildHighScoreView later flashes that row once, and onUpdate repeats held up/down keys into the
 * same input.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final
class HighScoreScreen extends Sprite
implements Listener2
{
    private boolean scoreInserted = false;
    private boolean nameEntered = false;
    /**
     * state is 2 while the name entry screen built by show is active and 1 once buildHighScoreView
     * has run; onEvent acts only in state 2.
     */
    private int state;

    // names and score tables
    private static int rowSpacing = GameMenuScreen.cellSize / 4;
    /**
     * columnCount is the number of entries per table and rowCount the number of tables; the arrays
     * are indexed [table][entry], and entry 0 holds the highest score.
     */
    private int columnCount, rowCount;
    private GameMenuScreen menu;
    private int[][] scores;
    private String[][] names;
    /**
     * Nine 'M' characters, used only to measure the width of the name column; nine is also the
     * limit in setPlayerName and the text input.
     */
    private String blankName;

    /**
     * Shared by every instance; it prefills the name input, is replaced when a name is confirmed,
     * and is the first value written to and read from the record store.
     */
    private static String playerName = "";
    private static String defaultName = "acmeplay";
    /**
     * Index of the most recently inserted entry, or -1; buildHighScoreView consumes it to flash
     * that row once.
     */
    private int insertedRow;
    /**
     * The table show was asked to insert into; used as the first index of scores and names.
     */
    private int insertedColumnRow;
    /**
     * keyPressCount counts consecutive onUpdate calls with up or down held.
     */
    private int insertedScore, keyPressCount;

    private Sprite doneButton;
	private BitmapFont font;
    private Alignment nameStyle = new Alignment(-1, 1, 32, GameCanvas.width);
    private Alignment scoreStyle = new Alignment(-1, 1, 33, GameCanvas.width);
    private TextInput nameInput;

    public HighScoreScreen(GameMenuScreen menu, int rowCount, int height) {
        // The table size is fixed here at one table of ten entries.
        this.columnCount = 10;
        this.rowCount = 1;
        keyPressCount = 0;
        this.menu = menu;
        insertedRow = -1;
        font = menu.getFont();

        // initialize internal table
        scores = new int[this.rowCount][columnCount];
        names = new String[this.rowCount][columnCount];
        timers[TIMER_COUNTER] = (short) 12071;

        // Every entry starts with the default name; loadScores overwrites these when it reads a
        // saved table.
        for (int i = 0; i < this.rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                names[i][j] = defaultName;
            }
        }

        // initialize blank name
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < 9; i++) {
            buf.append("M");
        }

        blankName = buf.toString();

        try {
            // Any exception while reading falls back to default scores; entries whose names were
            // read before the failure keep them, the rest keep the default name.
            loadScores();
        } 
        catch (Exception exc) {
            exc.printStackTrace();
            initDefaultScores();        
        }
    }

    public static void setPlayerName(String name) {
        // Longer names are cut to nine characters, the width the name column is sized for.
        if (name.length() > 9) name = name.substring(0, 9);
        playerName = name;
    }
    
    public static String getPlayerName() {
        return playerName;
    }

    private final void initDefaultScores() {
        // Fills each table in descending order from index 0: with a lowest default of 1000 and a
        // step of 500, entry 9 gets 1000, entry 8 gets 1500 and entry 0 gets 5500.
        for (int row = 0; row < rowCount; row++) {
            int score = menu.getLowestDefaultScore();

            for (int column = columnCount - 1; column >= 0; column--) {
                scores[row][column] = score;
                score += menu.getDefaultScoreStep();
            }
        }
    }

    /**
     * Handles key input while the name entry screen is shown.
     */

    public final void onEvent(int eventData) {
        // Only state 2 is handled, so keys that arrive after buildHighScoreView has set state 1
        // are ignored. Key 17 or '#' confirms, 15 or '*' cancels, and anything else edits the
        // name.
        switch (state) {
        case 2:
            // done
            if (eventData == 17 || eventData == '#') {
                // With an empty name the done key does nothing, in step with the done button being
                // inert while the input is empty.
                if (nameInput.getText().length() > 0) {
                    playerName = (nameInput.getText());

                    // The score is inserted before saveScores runs, so the saved record already
                    // holds the new entry.
                    menu.currentScreen.deactivate();
                    insertedRow = insertScore(insertedColumnRow,
                                              insertedScore, playerName);

                    // A failed write is only printed; the table in memory keeps the new score.
                    try {
                        saveScores();
                    }
                    catch (Exception exc) {
                        exc.printStackTrace();
                    }

                    // With a manager the result goes out through onTimer and the caller decides
                    // what comes next; without one the menu shows the table directly.
                    if (manager != null) manager.onTimer(this, 12071202);
                    else {
                        menu.showHighScores();
                        menu.startHighScoreTimer();
                    }
                }
            } 

            // cancel
            else if (eventData == 15 || eventData == '*') {
                menu.currentScreen.deactivate();
                
                // Cancel drops the score without touching the table or the saved record.
                if (manager != null) manager.onTimer(this, 12071201);
                else {
                    menu.setMode((byte) 103);
                }
            } 

            else {
                // Rerun after every edit, so the done button becomes active as soon as the name is
                // non-empty and inert again when it is cleared.
                nameInput.onEvent(eventData); 
                updateDoneButton();
            }

            break;
        }
    }

    /**
     * @param high the table to insert the score into
     * @param score the score to enter this level in the high score table
     */

    public final void show(int high, int score) {
		Sprite button = null;

        // Only stores the target table and score; nothing is inserted until onEvent handles the
        // done key.
        insertedColumnRow = high;
        insertedScore = score;
        state = 2;

        // add the gui screen
        LayerGroup mainGroup = new LayerGroup(0, 0, 
                                              GameCanvas.width, GameCanvas.height);
        mainGroup.setFillColor(GameMenuScreen.getTextColors());
        TextLabel2 rowFormat = new TextLabel2
            (menu.getFont(), scoreStyle, blankName, null);

        // Row width is two nine-'M' columns plus the gap, the same formula buildHighScoreView
        // uses, so the input matches the width of the later table rows.
        int width = rowFormat.getCoords()[2] * 2 + rowSpacing;
        Alignment rowStyle = new Alignment(-1, 1, 34, width);

        // title
        button = menu.addButtonWithColors
            (mainGroup,
             menu.getLocalized("G_ENTER_NAME", "enter your name"),
             (short) 0, 0,
             new int[] {
                 GameMenuScreen.cellSize,
                 GameMenuScreen.cellSize,
                 GameMenuScreen.cellSize,
                 GameMenuScreen.cellSize * 3
             });

        // add the name entry widget
        nameInput = new TextInput(this, menu.getFont(), rowStyle, 
                                  GameMenuScreen.getTextColors(), 9, null);
        // Prefilled with the last confirmed or loaded name, so a returning player can confirm at
        // once.
        nameInput.setText(playerName);
        nameInput.setFillColor(GameMenuScreen.getTextColors());
        ((Sprite) nameInput).position[0] = GameCanvas.width / 2;
        nameInput.alignBottom(button.getBottom() - 
                              GameMenuScreen.cellSize);
        mainGroup.addChild(nameInput);

        // add the done and cancel buttons
        String done = null;

        // With text markers the labels show the '#' and '*' keys that onEvent accepts as done and
        // cancel.
        if (GameMenuScreen.useTextMarkers) done = 
                                               new StringBuffer().
                                               append("# ").
                                               append(menu.getLocalized
                                                          ("G_DONE", "done")).
                                               toString();
        else done = menu.getLocalized("G_DONE", "done");

        doneButton = menu.addButton(mainGroup, done,
                                (short) 6021, 0);
        doneButton.alignBottom(GameCanvas.height);
        doneButton.alignRight(GameCanvas.width);
        // updateDoneButton, just below, detaches this manager again if the prefilled name is
        // empty.
        doneButton.manager = this;
        updateDoneButton();

        String cancel = null;
        if (GameMenuScreen.useTextMarkers) cancel = new StringBuffer().
                                                   append("* ").
                                                   append(menu.getLocalized
                                                              ("G_CANCEL", "cancel")).
                                                   toString();
        else cancel = menu.getLocalized("G_CANCEL", "cancel");

        button = menu.addButton(mainGroup, cancel,
                                  (short) 6022, 0);
        button.alignBottom(GameCanvas.height);
        button.alignLeft(0);
        button.manager = this;

        // navigation
        mainGroup.timers[TIMER_COUNTER] = (short) 6023;
        mainGroup.manager = this;

        // add it to the gui
        menu.addLayer(mainGroup);
        // onEvent deactivates this group through menu.currentScreen, so it must be set before any
        // key arrives.
        menu.currentScreen = mainGroup;
    }

    private final void updateDoneButton() {
        // Clearing the manager is what keeps the button from reporting presses while the name is
        // empty.
        if (nameInput.getText().length() == 0) {
            doneButton.stopAnimation();
            doneButton.manager = null;
        }
        else {
            doneButton.startAnimation();
            doneButton.manager = this;
        }
    }

    /**
     * @param high the table the score would be inserted into
     * @param score the score to check
     * @param duplicate true if you want to be able to insert duplicate scores
     * into the table
     * @return true if the score can be inserted into the table. false if it can't
     */

    public final boolean qualifiesForScore(int high, int score, 
                                           boolean duplicate)
    {
        // Compares score against the entries of table high, which must be below rowCount. Example
        // with entries 5500 down to 1000: a score of 1200 qualifies because 1000 is lower, while
        // 1000 does not qualify even with duplicate true, since no entry is strictly lower.
        if (!duplicate) {
            for (int row = 0; row < columnCount; row++) {
                if (scores[high][row] == score) return false;
            }
        }

        // An entry strictly lower than score is required; a tie alone never qualifies.
        for (int row = 0; row < columnCount; row++) {
            if (scores[high][row] < score) return true;
        }

        return false;
    }

    /**
     * @param high the table to display
     * @return a group holding the headline and one row per table entry
     */

    public final LayerGroup buildHighScoreView(int high) {
        // Setting state 1 stops onEvent from handling keys for the entry screen.
        state = 1;
        
        LayerGroup scoreView = new LayerGroup(0, 0, 
                                              GameCanvas.width, GameCanvas.height);
        scoreView.setFillColor(GameMenuScreen.getTextColors());
        // Rows start at the bottom edge of the canvas, below the visible area, and are stacked
        // downward from there.
        int startY = GameCanvas.height;

        // position value handed to each row's mover
        int totalHeight = GameMenuScreen.cellSize;

        // perColumnFormat draws the score or the headline and textWidth draws the name; both
        // labels are reused for every row by changing their text.
        TextLabel2 perColumnFormat = new TextLabel2
            (font, nameStyle, "0000000", null);
        TextLabel2 textWidth = new TextLabel2(font, scoreStyle, 
                                              blankName, null);

        int width = textWidth.getCoords()[2] * 2 + rowSpacing;
        int defaultHeight = textWidth.getCoords()[3];
        int dY = GameMenuScreen.cellSize / 6;

        // loop through high score fields; the first row is the headline
        for (int i = 0; i <= columnCount; i++) {
            // Row 0 is the headline and row i shows entry i - 1, so eleven rows are built for ten
            // entries.
            if (i > 0) {
                // Scores are formatted to seven characters, the width of the "0000000" sample the
                // label was created with.
                perColumnFormat.setText(GameCanvas.formatNumber(
                                            scores[high][i - 1], 7));
                textWidth.setText(names[high][i - 1]);
            }
            else {
                perColumnFormat.setText(menu.getLocalized
                                            ("G_HIGHSCORES", "highscores"));
            }

            // Each row is drawn once into its own image, filled with the text background colour
            // and then wrapped in a sprite.
            Image image = GameCanvas.createBlankImage(width, defaultHeight, 0);
            Graphics graphics = image.getGraphics();
            int[] background = GameMenuScreen.getTextColors();
            graphics.setColor(background[0], background[1], background[2]);
            graphics.fillRect(0, 0, width, defaultHeight);

            if (i > 0) {
                // The score is anchored half of rowSpacing right of the image centre and the name
                // half of rowSpacing left of it; their alignments decide which way each text runs
                // from there.
                perColumnFormat.draw(graphics, image.getWidth() / 2 + rowSpacing / 2, 0);
                textWidth.draw(graphics, image.getWidth() / 2 - rowSpacing / 2, 0);
            }
            else {
                // The headline is centred by starting half its width left of the image centre.
                perColumnFormat.draw(graphics, image.getWidth() / 2
                                         - perColumnFormat.getCoords()[2] / 2, 0);
            }
            
            Sprite labelGroup = new Sprite(new SpriteAnimation(image));
            labelGroup.position[0] = GameCanvas.width / 2;
            labelGroup.alignTop(startY);

            // The row of the newly inserted entry gets animation period 6. insertedRow is then
            // reset, so the highlight appears only in the first view built after an insertion.
            if (insertedRow >= 0) {
                if (i - 1 == insertedRow) {
                    labelGroup.setAnimationPeriod(6);
                    insertedRow = -1;
                }
            }

            BounceMover loSpeedMover;
            loSpeedMover = new BounceMover(labelGroup, 16);
            // Each mover gets totalHeight, the offset of its row counted from cellSize rather than
            // from the bottom of the canvas.
            loSpeedMover.setProperty(1, totalHeight);
            loSpeedMover.setProperty(4, 9);
            loSpeedMover.setProperty(10220222, 0);
            loSpeedMover.setProperty(3, 0 - GameMenuScreen.cellSize / 2);
            labelGroup.setVerticalLink(loSpeedMover);

            scoreView.addChild(labelGroup);
            // startY advances by the row height plus a gap (four times dY after the headline, dY
            // otherwise) and then by a further cellSize / 3, while totalHeight advances by row
            // height and gap only. With cellSize 24 and 10-pixel rows, the headline moves startY
            // by 10 + 16 + 8 = 34 and totalHeight by 26.
            startY += image.getHeight() + ((i == 0) ? dY * 4 : dY);
            totalHeight += image.getHeight() + ((i == 0) ? dY * 4 : dY);
            startY += GameMenuScreen.cellSize / 3;
        }

        return scoreView;
    }

    /**
     * Loads the player name and the high scores from the record store.
     */

    private final void loadScores()
    throws IOException, RecordStoreException {
        // Reads the layout saveScores writes: the player name, then for each table and entry an
        // int score followed by a UTF name. Any read error goes up to the constructor.
        DataInputStream inStream = GameMenuScreen.openSaveStream("highscore_agent");

        playerName = inStream.readUTF();

        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                scores[row][column] = inStream.readInt();
                names[row][column] = inStream.readUTF();
            }
        }

        inStream.close();
    }

    /**
     * Inserts a score into the high score table.
     *
     * @param row the row you want to insert the score into
     * @param score the score you want to insert
     * @param name the player's name
     * @return the position of the inserted score, or -1
     */

    private final int insertScore(int row, int score, String name) {
        // The table is kept in descending order, so the first entry not greater than score is the
        // insert position, and on a tie the new entry goes above the old one. Example: entries
        // 900, 800, 800, 700 and a score of 800 give position 1.
        insertedRow = -1;
        int destRow;

        for (destRow = 0; destRow < columnCount; destRow++) {
            if (scores[row][destRow] <= score) {
                insertedRow = destRow;
                break;
            }
        }

        // A score lower than every entry leaves the table unchanged.
        if (insertedRow == -1) return -1;

        // shift the scores that are below the one we're inserting down
        for (destRow = columnCount - 1; destRow > insertedRow; destRow--) {
            // Working from the end upward, this drops the last entry and moves every entry at or
            // below the insert position one place down.
            scores[row][destRow] = scores[row][destRow - 1];
            names[row][destRow] = names[row][destRow - 1];
        }

        scores[row][insertedRow] = score;
        names[row][insertedRow] = name;
        return insertedRow;
    }

    /**
     * Write the player name and high scores to the record store.
     */

    private final void saveScores() throws Exception {
        // Builds the whole record in memory, in the order loadScores reads it, and writes it in
        // one call.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(buffer);
        output.writeUTF(playerName);

        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                output.writeInt(scores[row][col]);
                output.writeUTF(names[row][col]);
            }
        }

        output.close();

        GameMenuScreen.writeRecord("highscore_agent", buffer.toByteArray());
    }

    public final void onRelease(Sprite sprite) {
    }

    /**
     * @param sprite the sprite the command comes from
     * @return always true
     */

    public final boolean onUpdate(Sprite sprite) {
        // navigation: a held key is passed on to the name input every 8 calls
        switch (sprite.timers[TIMER_COUNTER]) {
        // show gives the entry screen's group this counter value. While up or down is held the
        // count rises on each call; the eighth call forwards the key to the name input and falls
        // through to reset the count, so a held key repeats every eighth update. With neither key
        // held the count is reset.
        case 6023:
            if (menu.isKeyDown(GameCanvas.UP)) {
                keyPressCount++;
                
                if (keyPressCount != 8) break;
                nameInput.onEvent(GameCanvas.UP);
            }
            else if (menu.isKeyDown(GameCanvas.DOWN)) {
                keyPressCount++;

                if (keyPressCount != 8) break;
                nameInput.onEvent(GameCanvas.DOWN);
            }
            
            keyPressCount = 0;
            break;
        }
        // Always true; other counter values are ignored.
        return true;
    }

    public final void onTimer(Sprite sprite, int timerData) {}

    public final boolean canHandleKey(Sprite sprite, 
                                               int x, int y)
    {
        return true;
    }
}
