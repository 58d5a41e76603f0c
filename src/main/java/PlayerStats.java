public final class PlayerStats {
    int lives;
    int bombs;
    int shields;
    int kills;
    int deaths;
    int hits;
    int speedBase;
    int maxSpeed;
    int minSpeed;
    int defaultA;
    int defaultB;
    int defaultC;
    int defaultD;
    int combo;
    int streak;
    int score;
    boolean ready;
    boolean active;
    String playerName;
    private TriviaGame game;

    public PlayerStats(TriviaGame game, int number) {
        this.game = game;
        this.active = false;
        this.reset();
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
        this.lives = 3;
        this.bombs = 3;
        this.shields = 3;
        this.kills = 0;
        this.deaths = 0;
        this.hits = 0;
        this.speedBase = 250;
        this.maxSpeed = 1000;
        this.minSpeed = 500;
        this.defaultA = this.game.difficultyStep;
        this.defaultB = this.game.roundNumber;
        this.defaultC = this.game.easyChance;
        this.defaultD = this.game.averageChance;
        this.combo = 0;
        this.streak = 0;
        this.score = 0;
        this.ready = false;
    }
}
