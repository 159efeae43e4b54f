/*
 * Moves a walking mesh along legs between tile positions, interpolating from origin to target on
 * each advance call. When a leg completes, the walker records it in startPoint, endPoint and
 * pathIndex; with no leader it picks its next leg itself through relocate, otherwise it copies the
 * leader's last recorded leg, so a chain of walkers can trail one another. The constructor starts
 * at full progress, so the first advance finishes a leg at once and chooses a route.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.mesh.PageCache;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;
import normal.dk.progressivemedia.skeleton.skin.Walker;

public final class PathWalker extends Walker {
    private Actor mesh;
    public Point2 startPoint;
    public Point2 endPoint;
    /**
     * Facing recorded when the last leg completed; followers read it through advance.
     */
    private int pathIndex;
    public PathWalker() {
    }

    @Override
    public final void dispose() {
        this.mesh.detach();
        this.mesh.dispose();
        this.mesh = null;
        super.dispose();
    }

    public PathWalker(final int tileX, final int tileY, final int startAnimation, final int loopAnimation) {
        super();
        // The loop animation's page is requested before the Actor plays it.
        PageCache.request(loopAnimation, true);
        final Actor mesh = new Actor();
        mesh.playBlended(startAnimation, false, 64.0f);
        mesh.attachTo(GameConfig.rootNode);
        // Scene y is the negated tile y at 32 pixels per tile; the translate then shifts z by -90.
        mesh.setPosition(tileX * 32, -tileY * 32, 4.0f);
        mesh.translate(0.0f, 0.0f, -90.0f);
        mesh.playLoop(loopAnimation);
        mesh.body.markDirty(true);
        this.mesh = mesh;
        this.origin.set(tileX * 32, tileY * 32);
        this.target.set(tileX * 32, tileY * 32);
        this.position.set(tileX * 32, tileY * 32);
        // Full progress makes the first advance complete a leg at once instead of sliding from a
        // zero-length one.
        this.progress = 1.0f;
    }

    @Override
    public final void setSkin(final Actor mesh) {
        // Only the reference changes; the previous mesh is not disposed here.
        this.mesh = mesh;
    }

    public final void advance(PathWalker walker) {
        if (this.mesh != null) {
            this.mesh.body.markDirty(true);
        }
        this.progress += GameUtils.scaleByRate(0.05f);
        this.progress = Math.min(this.progress, 1.0f);
        // Progress is clamped to 1 and reset to 0 on completion. Example: origin (0, 0), target
        // (32, 0) and progress 0.5 move the walker to (16, 0).
        this.moveToward(this.origin.x + (this.target.x - this.origin.x) * this.progress, this.origin.y + (this.target.y - this.origin.y) * this.progress, true);
        if (this.progress >= 1.0f) {
            this.progress = 0.0f;
            // The finished leg is copied, so followers reading it are unaffected when origin and
            // target change.
            this.startPoint = new Point2(this.origin);
            this.endPoint = new Point2(this.target);
            this.pathIndex = this.facing;
            this.position.set(this.target);
            // without a walker to follow, pick a new route; otherwise continue along its last segment
            if (walker == null) {
                this.relocate();
            } else {
                // The leader must have completed a leg first, since its startPoint and endPoint
                // stay null until then.
                this.origin = new Point2(walker.startPoint);
                this.target = new Point2(walker.endPoint);
                this.setFacing(walker.pathIndex);
            }
        }
    }

    @Override
    public final boolean accepts(final int n) {
        // Accepts its own type 5 as well as whatever Walker accepts.
        return n == 5 || super.accepts(n);
    }

    @Override
    public final int getTypeId() {
        return 5;
    }

    @Override
    public final Actor getSkin() {
        return this.mesh;
    }
}
