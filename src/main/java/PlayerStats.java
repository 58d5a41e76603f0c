/**
 * Holds one player's trivia counters and settings. The constructor names the player from its
 * number and calls reset, which restores three of each lifeline, zero scores and the unlock
 * thresholds, and copies the difficulty settings from the owning game.
 */
public final class PlayerStats {
    int fiftyFifties;
    int passes;
    int lives;
    int totalScore;
    int betAmount;
    int roundIndex;
    int fiftyFiftyThreshold;
    int lifeThreshold;
    int passThreshold;
    int difficultyStep;
    int roundNumber;
    int easyChance;
    int averageChance;
    int combo;
    int roundPoints;
    int roundScore;
    boolean ready;
    boolean active;
    String playerName;
    private TriviaGame game;

    public PlayerStats(TriviaGame game, int number) {
        this.game = game;
        this.active = false;
        // reset reads fields of game, so game must be assigned before this call.
        this.reset();
        // Numbers 0 to 5 map to Player 1 to Player 6; any other number leaves playerName null.
        switch (number) {
            case 0: {
                this.playerName = "Player 1";
                return;
            }
            case 1: {
                this.playerName = "Player 2";
                return;
            }
            case 2: {
                this.playerName = "Player 3";
                return;
            }
            case 3: {
                this.playerName = "Player 4";
                return;
            }
            case 4: {
                this.playerName = "Player 5";
                return;
            }
            case 5: {
                this.playerName = "Player 6";
                return;
            }
        }
    }

    public final void reset() {
        this.fiftyFifties = 3;
        this.passes = 3;
        this.lives = 3;
        this.totalScore = 0;
        this.betAmount = 0;
        this.roundIndex = 0;
        this.fiftyFiftyThreshold = 250;
        this.lifeThreshold = 1000;
        this.passThreshold = 500;
        // These are copied ints, so later changes to the game's settings reach a player only on
        // the next reset. active and playerName are left as they are.
        this.difficultyStep = this.game.difficultyStep;
        this.roundNumber = this.game.roundNumber;
        this.easyChance = this.game.easyChance;
        this.averageChance = this.game.averageChance;
        this.combo = 0;
        this.roundPoints = 0;
        this.roundScore = 0;
        this.ready = false;
    }
}
