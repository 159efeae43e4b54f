/*
 * A map sprite that follows a Building's progress with an AnimatedButton created on demand.
 * getAnimFrame polls the building and creates the animation once progress is other than -1. It
 * moves the base frame when progress changes and disposes the animation when progress returns to
 * -1. drawAt renders any live animation at the given point with BASE_OFFSET added to y, and reset
 * disposes it.
 */
package normal.dk.progressivemedia.skeleton.map;

import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.skin.Building;
import normal.dk.progressivemedia.util.FixedPoint;

public final class AnimatedSprite extends Sprite {

    public AnimatedButton animation;
    public static final int BASE_OFFSET = -(FixedPoint.multiply(2621440, 32768) >> 16);
    public Building stage;

    public AnimatedSprite(Building element) {
        stage = element;
        animation = null;
    }

    /**
     * Callers check that animation is non-null first; clearing the field afterwards lets
     * getAnimFrame build a fresh animation later.
     */
    private void releaseAnimation() {
        animation.dispose();
        animation = null;
    }

    @Override
    public final void reset() {
        if (animation != null) {
            releaseAnimation();
        }
    }

    public final void drawAt(int x, int y) {
        if (animation != null) {
            animation.setRawPosition(x, y + BASE_OFFSET);
            animation.render();
        }
    }

    public final int getAnimFrame() {
        int i = stage.getProgress();
        if (animation == null) {
            if (i != -1) {
                // A progress of -1 means no animation is built; any other value becomes the new
                // animation's starting base frame.
                animation = new AnimatedButton(false, null, i, -1, 210, 210, 0, 0);
                animation.setColorAt(1, 0, 131);
                animation.setScale(32768, 32768);
            }
        } else if (animation.getBaseFrame() != i) {
            if (i == -1) {
                releaseAnimation();
            } else {
                animation.setBaseFrame(i);
            }
        }
        // With no live animation the fixed value 16777214 is returned in place of a frame.
        return animation != null ? animation.getBaseFrame() : 16777214;
    }
}
