/*
 * Draws a node as a 9-slice panel, with an outline when active, and slides it between two stored
 * positions using a Tweener. initAnimator must run before any keyframe or tween method, since each
 * of them dereferences the animator; it stores the node's current position as both the idle and
 * the active keyframe. Each updateTree pass runs the base tree update, advances the tween by the
 * frame time and copies the tween point into the node position. It then tracks the touch highlight
 * and picks the value to return. update reads that highlight flag to choose between the normal and
 * pressed frame arrays.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.util.IntPoint;
import normal.dk.progressivemedia.skeleton.util.Tweener;

public class AnimatedWidget extends Node
{
    /**
     * Frame layout arrays in the form PanelRenderer.drawFrame9Slice reads; pressedFrameIds may be
     * null, and then the base frames are drawn even while highlighted.
     */
    private int[] frameIds;
    private int[] pressedFrameIds;
    /**
     * Passed to drawFrame9Slice, which divides it by 255, so 255 draws fully opaque.
     */
    private int frameAlpha;
    /**
     * Offsets and extra size are added to the node's screen rectangle for both the frame and the
     * outline.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int extraWidth = 0;
    private int extraHeight = 0;
    /**
     * When true, a held touch or pinch on the highlighted widget sets GameConfig.inputConsumed.
     */
    private boolean pressed = false;
    private boolean highlighted = false;
    private Tweener animator = null;
    /**
     * Keyframe indices returned by addKeyframe in initAnimator; they are unset until it runs.
     */
    public int idleAnim;
    public int activeAnim;


    private void setFrames(boolean pressedState, int[] baseFrames, int[] pressedFrames, int alpha)
    {
        this.pressed = pressedState;
        frameIds = baseFrames;
        pressedFrameIds = pressedFrames;
        frameAlpha = alpha;
    }

    /**
     * Copies the tween's current point into the node position. It requires initAnimator to have
     * created the animator.
     */
    private void applyTweenPosition()
    {
        // Both coordinates come from the tween's current IntPoint, so this must run after
        // animator.update or a jump for the node to follow the tween.
        int x = ((IntPoint)animator.getValue()).x;
        setX(x);
        int y = ((IntPoint)animator.getValue()).y;
        setY(y);
    }

    /**
     * Edits the idle keyframe point in place; the node only moves there on a later setPressed or
     * tween step.
     */
    public final void setIdlePosition(int x, int y)
    {
        ((IntPoint)animator.getKeyframe(idleAnim)).x = x;
        ((IntPoint)animator.getKeyframe(idleAnim)).y = y;
    }

    /**
     * Only y and h are kept; the horizontal offset and the extra width are reset to zero.
     */
    public final void setOffset(int x, int y, int w, int h)
    {
        offsetX = 0;
        offsetY = y;
        extraWidth = 0;
        extraHeight = h;
    }

    public final IntPoint getAnimation(int index)
    {
        return (IntPoint)animator.getKeyframe(index);
    }

    public final void setActiveFrame(int x, int y)
    {
        ((IntPoint)animator.getKeyframe(activeAnim)).x = x;
        ((IntPoint)animator.getKeyframe(activeAnim)).y = y;
    }

    /**
     * Targets the idle keyframe. An instant change jumps and copies the position at once;
     * otherwise moveTo receives half of GraphicsCanvas.designHeight, for example 240 when the
     * design height is 480.
     */
    public final void setPressed(boolean instant)
    {
        if(instant)
        {
            animator.jumpTo(idleAnim);
            applyTweenPosition();
        }
        else
        {
            animator.moveTo(idleAnim, GraphicsCanvas.designHeight >> 1);
        }
    }

    public final void setActiveAnim(boolean instant)
    {
        if(instant)
        {
            animator.jumpTo(activeAnim);
            applyTweenPosition();
        }
        else
        {
            animator.moveTo(activeAnim, GraphicsCanvas.designHeight >> 1);
        }
    }

    /**
     * True as soon as the target is the active keyframe, even while the tween is still moving
     * toward it.
     */
    public final boolean isActiveSelected()
    {
        return animator.getTargetIndex() == activeAnim;
    }

    public final boolean isAnimating()
    {
        boolean finished = animator.isFinished();
        return !finished;
    }

    @Override
    public void update()
    {
        // Pressed frames are used only while highlighted and only if they exist; with no frames at
        // all the panel is skipped, but the outline can still be drawn.
        int[] frames = (highlighted) && (pressedFrameIds != null) ? pressedFrameIds : frameIds;
        if(frames != null)
        {
            int x = getScreenX() + offsetX;
            int y = getScreenY() + offsetY;
            int w = getWidth() + extraWidth;
            int h = getHeight() + extraHeight;
            PanelRenderer.drawFrame9Slice(frames, frameAlpha, x, y, w, h);
        }
        // The outline is drawn after the frame so it lies on top, and both come before
        // super.update.
        if(active)
        {
            int x = getScreenX() + offsetX;
            int y = getScreenY() + offsetY;
            int w = getWidth() + extraWidth;
            int h = getHeight() + extraHeight;
            GraphicsCanvas.drawRect(x, y, w, h);
        }
        super.update();
    }

    /**
     * Both keyframes start at the current node position, so setPressed and setActiveAnim move
     * nothing until setIdlePosition or setActiveFrame change a keyframe.
     */
    public final void initAnimator()
    {
        animator = new Tweener();
        IntPoint start = new IntPoint();
        animator.start(start);
        int x = getX();
        int y = getY();
        idleAnim = animator.addKeyframe(new IntPoint(x, y));
        x = getX();
        y = getY();
        activeAnim = animator.addKeyframe(new IntPoint(x, y));
    }

    @Override
    public void dispose()
    {
        // Clearing the field makes updateTree skip tweening after disposal.
        if(animator != null)
        {
            animator.dispose();
            animator = null;
        }
        super.dispose();
    }

    @Override
    public int updateTree()
    {
        int baseResult;
        baseResult = super.updateTree();
        if(animator != null)
        {
            // frameDelta is in milliseconds; 16 ms becomes 0.016 seconds for the tween.
            float deltaSeconds = GameMain.frameDelta / 1000.0F;
            animator.update(deltaSeconds);
            applyTweenPosition();
        }
        int retVal = 0xfffffe;
        // Highlight starts only when input is not yet consumed, the base pass returned 0xfffffe or
        // 0xffffff, and isInside holds.
        boolean entered = !GameConfig.inputConsumed && ((baseResult == 0xfffffe) || (baseResult == 0xffffff)) && isInside();
        if(entered)
        {
            highlighted = true;
            retVal = colors[0];
        }
        if(highlighted)
        {
            if((GestureTracker.isTouchActive()) || (GestureTracker.isPinchActive()))
            {
                // On the frame the highlight starts, colors[0] is kept; on later held frames a
                // touch gives colors[2] and a pinch gives colors[1].
                if(retVal == 0xfffffe)
                {
                    if(GestureTracker.isTouchActive())
                    {
                        retVal = colors[2];
                    }
                    else
                    {
                        if(GestureTracker.isPinchActive())
                        {
                            retVal = colors[1];
                        }
                    }
                }
                // A pressed widget locks further input through GameConfig.inputConsumed while a touch or
                // pinch continues.
                if(pressed)
                {
                    GameConfig.inputConsumed = true;
                }
            }
            else
            {
                // Releasing every touch and pinch clears the highlight, so the next update draws
                // the base frames again.
                highlighted = false;
            }
        }
        // Any other result from the base pass overrides this widget's own value.
        if((baseResult != 0xfffffe) && (baseResult != 0xffffff))
        {
            return baseResult;
        }
        return retVal;
    }
    
    /**
     * With no pressed frames given, update always draws the base frames.
     */
    public AnimatedWidget(boolean pressedState, int[] frames, int alpha, int x, int y, int width, int height)
    {
        super(x, y, width, height);
        setFrames(pressedState, frames, null, 255);
    }


    public AnimatedWidget(boolean pressedState, int[] frames, int[] pressedFrames, int alpha, int x, int y, int width, int height)
    {
        super(x, y, width, height);
        setFrames(pressedState, frames, pressedFrames, 255);
    }
}
