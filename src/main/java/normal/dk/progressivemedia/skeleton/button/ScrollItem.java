/*
 * Carousel entry that keeps one 16.16 scale (65536 is unity), reported for both axes, along with
 * the start and end scales it is interpolated between and its scaled size.
 * `SnapScroller.layoutItems` writes all of these and reads `scaledWidth`/`scaledHeight` for
 * spacing and hit tests.
 */
package normal.dk.progressivemedia.skeleton.button;

public class ScrollItem extends CountBadge {
    public int scale;
    public int startScale;
    public int endScale;
    public int scaledWidth;
    public int scaledHeight;

    public ScrollItem() {
        super(0, 0, 0, 0);
        resetScale();
    }

    public ScrollItem(int width, int height) {
        super(0, 0, width, height);
        resetScale();
    }

    /**
     * Both constructors start at unity scale. `scaledWidth` and `scaledHeight` stay -1 until a
     * layout pass computes them.
     */
    private void resetScale() {
        scale = 65536;
        endScale = 65536;
        startScale = 65536;
        scaledWidth = -1;
        scaledHeight = -1;
    }

    @Override
    public final int getScaledWidth() {
        return scaledWidth;
    }

    @Override
    public final int getScaledHeight() {
        return scaledHeight;
    }

    @Override
    public final int getTotalScaleX() {
        return scale;
    }

    @Override
    public final int getTotalScaleY() {
        return scale;
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
