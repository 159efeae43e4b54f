package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.TextRenderer;

/** Container that is only updated and drawn while visible. */
public final class ToggleWidget extends SceneNode {

    public ToggleWidget() {
        super(0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
        visible = false;
    }

    public ToggleWidget(int x, int y, int width, int height) {
        // The x argument is ignored and x is always 6.
        super(6, y, width, height);
        visible = false;
    }

    @Override
    public final int updateAndGetEvent() {
        // 16777214 is returned while hidden, the same value AnimatedWidget treats as no event.
        return visible ? super.updateAndGetEvent() : 16777214;
    }

    @Override
    public final void tickChildren() {
        if (visible) {
            super.tickChildren();
        }
    }
}
