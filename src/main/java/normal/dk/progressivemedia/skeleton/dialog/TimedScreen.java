/*
 * Holds the slide-in and slide-out state shared by the dialog screens: state 0 at rest, 1
 * entering, 2 shown, 3 leaving, with timer set to 250 when each transition starts. Subclasses
 * count the timer down in pollResult and move from 1 to 2 and from 3 to 0.
 */
package normal.dk.progressivemedia.skeleton.dialog;

public class TimedScreen
{
    protected boolean finished;
    protected int timer;
    protected int state;
    protected int offset;
    protected int baseY;
    protected int spare;

    public TimedScreen()
    {
        this.state = 0;
        this.timer = 0;
        this.offset = 0;
        this.baseY = 0;
    }

    public void reset()
    {
        this.state = 0;
        this.timer = 0;
        this.offset = 0;
        this.baseY = 0;
        this.finished = false;
    }

    public void dispose()
    {
    }

    public void beginTransitionIn()
    {
        // Calls while entering or shown are ignored, so the timer is not restarted.
        if(state == 2 || state == 1)
        {
            return;
        } else
        {
            timer = 250;
            state = 1;
            return;
        }
    }

    public int pollResult()
    {
        // 0xfffffe means no result this frame
        return 0xfffffe;
    }

    public void beginTransitionOut()
    {
        // Calls while at rest or already leaving are ignored.
        if(state == 0 || state == 3)
        {
            return;
        } else
        {
            timer = 250;
            state = 3;
            return;
        }
    }

    public void tick()
    {
    }

    public final boolean isTransitioning()
    {
        return state == 1 || state == 3;
    }

    public final int getState()
    {
        return state;
    }

    public final void markFinished()
    {
        this.finished = true;
    }

}
