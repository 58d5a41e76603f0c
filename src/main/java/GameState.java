/**
 * Abstract game screen: a layer group spanning the game area from the origin, whose subclasses
 * supply the lifecycle hooks for entering, leaving, pausing, resuming and updating, plus music
 * start, active flag, busy state and score.
 */
public abstract class GameState extends LayerGroup
{
    private static int DEFAULT_ALPHA;
    
    public GameState(final int gameWidth, final int gameHeight) {
        super(0, 0, gameWidth, gameHeight);
    }
    
    public GameState() {
    }
    
    public abstract boolean computeDefaultBounds();
    
    public abstract void onEnter();
    
    public abstract void onExit();
    
    public abstract void onPause();
    
    public abstract void onResume();
    
    public abstract void onUpdate();
    
    public abstract void startMusic();
    
    public abstract void setActive(final boolean p0);
    
    public abstract boolean isBusy();
    
    public abstract int getScore();
    
    static {
        GameState.DEFAULT_ALPHA = 128;
    }
}
