package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.math.IntPoint;
import large.dk.progressivemedia.skeleton.math.Tween;

/** Widget drawn as a nine-slice frame, with a tweened position and press tracking. */
public class AnimatedWidget extends SceneNode {

    private int[] defaultFrames;
    private int[] pressFrames;
    private int frameAlpha;
    public int defaultIndex;
    public int pressIndex;

    public AnimatedWidget(boolean preRenderChildren, int[] frames,
            int defaultAnim, int x, int y, int width, int height) {
        super(x, y, width, height);
        // The defaultAnim argument is unused; alpha is always 255.
        init(preRenderChildren, frames, null, 255);
    }

    public AnimatedWidget(boolean preRenderChildren, int[] styles, int[] pressStyles,
            int defaultAnim, int x, int y, int width, int height) {
        super(x, y, width, height);
        // The defaultAnim argument is unused; alpha is always 255.
        init(preRenderChildren, styles, pressStyles, 255);
    }

    // Shared Initialization
    private void init(boolean preRenderChildren, int[] defaultAnim,
            int[] pressAnim, int alpha) {
        this.preRenderChildren = preRenderChildren;
        defaultFrames = defaultAnim;
        pressFrames = pressAnim;
        frameAlpha = alpha;
    }

    private boolean pressed = false;
    private Tween tween = null;

    // Releases the tween
    @Override
    public void dispose() {
        if (tween != null) {
            tween.dispose();
            tween = null;
        }
        super.dispose();
    }

    /**
     * Requires createTween to have run first, since tween is null until then.
     */
    public final void setFrameOffset(int x, int y) {
        ((IntPoint) tween.getKeyframe(defaultIndex)).posX = x;
        ((IntPoint) tween.getKeyframe(defaultIndex)).posY = y;
    }

    // Moves the widget to the tween's current position
    private void syncPositionFromTween() {
        setX(((IntPoint) tween.getTarget()).posX);
        setY(((IntPoint) tween.getTarget()).posY);
    }

    public final void setOffsets(int x, int y, int width, int height) {
        // The x and width arguments are ignored; only the vertical offset and height change.
        offsetX = 0;
        offsetY = y;
        adjustedWidth = 0;
        adjustedHeight = height;
    }

    /**
     * Advances the tween, tracks touch presses and returns the event code to report.
     */
    @Override
    public int updateAndGetEvent() {
        int event = super.updateAndGetEvent();

        if (tween != null) {
            tween.update(GameMain.frameDelta / 1000.0F);
            syncPositionFromTween();
        }

        int pressEvent = 16777214;
        // 16777214 and 16777215 both mean no event from the parent; only then does a touch in view
        // start a press.
        if (!GameConfig.inputClaimed && (event == 16777214 || event == 16777215)
                && isTouchStartInside()) {
            pressed = true;

            pressEvent = eventCodes[0];
        }

        if (pressed) {
            if (!TouchTracker.isTouchActive() && !TouchTracker.isTouchReleased()) {
                pressed = false;
            } else {
                // While held, the touch state picks the held or released event code unless one
                // was already set this frame.
                if (pressEvent == 16777214) {
                    if (TouchTracker.isTouchActive()) {
                        pressEvent = eventCodes[2];
                    } else if (TouchTracker.isTouchReleased()) {
                        pressEvent = eventCodes[1];
                    }
                }

                if (preRenderChildren) {
                    // A pre-rendering widget blocks the other widgets from taking input for this
                    // update.
                    GameConfig.inputClaimed = true;
                }
            }
        }

        // A real event from the parent always wins over the press event.
        return event != 16777214 && event != 16777215 ? event : pressEvent;
    }

    private int offsetX = 0;
    private int offsetY = 0;
    private int adjustedWidth = 0;
    private int adjustedHeight = 0;
    private boolean preRenderChildren = false;

    // Renders the frames at the current offset
    @Override
    public void tickChildren() {

        // The press frames are used only while pressed and when they exist.
        int[] frames = pressed && pressFrames != null ? pressFrames
                : defaultFrames;

        if (frames != null) {
            MenuLayout.drawNineSlice(frames, frameAlpha, getAbsoluteX()
                    + offsetX, getAbsoluteY() + offsetY, getWidth()
                    + adjustedWidth, getHeight() + adjustedHeight);
        }

        if (debugMode) {
            // Debug outline
            TextRenderer.drawRect(getAbsoluteX() + offsetX, getAbsoluteY()
                    + offsetY, getWidth() + adjustedWidth, getHeight()
                    + adjustedHeight);
        }

        super.tickChildren();
    }

    public final void resetActive(boolean immediate) {
        // Seeking moves the widget at once; otherwise it animates to the pressed keyframe.
        if (immediate) {
            tween.seek(pressIndex);
            syncPositionFromTween();
        } else {
            tween.start(pressIndex, TextRenderer.designHeight >> 1);
        }
    }

    // Creates the tween with a default and a pressed keyframe at the current position
    public final void createTween() {
        tween = new Tween();
        tween.init(new IntPoint());
        defaultIndex = tween.addKeyframe(new IntPoint(this.getX(), this.getY()));
        pressIndex = tween.addKeyframe(new IntPoint(this.getX(), this.getY()));
    }

    public final IntPoint getAnimation(int index) {
        return (IntPoint) tween.getKeyframe(index);
    }

    public final void setActiveOffset(int x, int y) {
        ((IntPoint) tween.getKeyframe(pressIndex)).posX = x;
        ((IntPoint) tween.getKeyframe(pressIndex)).posY = y;
    }

    public final boolean isActiveAnimation() {
        return tween.getCurrentIndex() == pressIndex;
    }

    public final void setIdle(boolean immediate) {
        // Seeking moves the widget at once; otherwise it animates to the default keyframe.
        if (immediate) {
            tween.seek(defaultIndex);
            syncPositionFromTween();
        } else {
            tween.start(defaultIndex, TextRenderer.designHeight >> 1);
        }
    }

    public final boolean isAnimating() {
        // Returns the tween's finished state.
        return tween.isFinished();
    }
}
