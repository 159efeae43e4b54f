package xlarge.dk.progressivemedia.skeleton.particles;

import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.territory.QueueRide;

public final class ScrollPhysics extends Spinner {
    public ScrollPhysics(QueueRide trial) {
        super(trial);
    }

    /**
     * Single-touch input while the config is off adds 3 to the spin. Above 1, the spin is capped
     * at 20 and decays by 5 per second. The angle always advances by at least frameDelta. At or
     * below 1, the spin is held at 1.
     */
    @Override
    public final void setSpinning(boolean reverse) {
        super.setSpinning(reverse);
        if (!GameConfig.enabled && reverse) {
            if (GestureTracker.isSingleTouch()) {
                angularVelocity += 3.0f;
            }
        }

        if (angularVelocity > 1.0f) {
            angularVelocity = Math.min(angularVelocity, 20.0f);
            angularVelocity -= (GameMain.frameDelta / 1000.0f) * 5.0f;
            angle += Math.max((angularVelocity * 5.0f), GameMain.frameDelta);
        } else {
            angularVelocity = 1.0f;
        }

    }

    @Override
    public final void refresh() {
        super.refresh();
    }

    @Override
    public final int getTurnCount() {
        return (int) angle;
    }


    @Override
    public final float getSpeed() {
        // Maps angularVelocity from 1 to 20 onto 0 to 1, e.g. 10 gives about 0.47.
        return (1.0f - angularVelocity) / -19.0f;
    }

    /**
     * Reports true when the spin is at rest. Otherwise it wraps the angle into [0, track length)
     * by one length and returns false.
     */
    @Override
    public final boolean isMoving() {
        if (angularVelocity <= 1.0f) {
            return true;
        }
        if (angle >= Path.getCurrent().getTrack().getLength()) {
            angle -= Path.getCurrent().getTrack().getLength();
        } else if (angle < 0) {
            angle += Path.getCurrent().getTrack().getLength();
        }
        return false;
    }
}
