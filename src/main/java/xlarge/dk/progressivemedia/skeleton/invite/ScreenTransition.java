package xlarge.dk.progressivemedia.skeleton.invite;

/**
 * Base class for screens. Tracks a transition state (0 hidden, 1 showing,
 * 2 shown, 3 hiding) with a timer starting at 250.
 * Subclasses override init/show/update/hide for layout and interaction.
 */
public class ScreenTransition {
    protected int state = 0;
    protected int timer = 0;    
    
    protected int targetY = 0;
    protected int startY = 0;
    protected int scrollOffset = 0;
    protected boolean finished;
        
    public ScreenTransition() {
        state = 0;
        timer = 0;
        targetY = 0;
        startY = 0; 
    }
    
    public void init() {
        state = 0;
        timer = 0;
        targetY = 0;
        startY = 0;        
        finished = false;
    }

    public void release() {}
    public void show() {
        // Ignored while showing or shown, so repeated calls do not restart the timer.
        if ((state == 2) || (state == 1)) {
            return;
        }
        timer = 250;
        state = 1;
    }
    
    public int update() {
        // This value means no result yet; subclasses replace it with their focused widget's
        // result.
        return 0x00FFFFFE;
    }

    public void hide() {
        // Ignored while hidden or already hiding.
        if ((state == 0) || (state == 3)) {
            return;
        }
        timer = 250;
        state = 3;
    }

    public void pause() {}

    public final boolean isTransitioning() {
        return (state == 1) || (state == 3);
    }
    public final int getState() {
        return state;
    }

    public final void markFinished() {
        finished = true;
    }
}
