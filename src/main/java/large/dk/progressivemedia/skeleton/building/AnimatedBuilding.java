/*
 * Animates a Walker that stands for a Stall. load looks the Stall up by the placement's entity id.
 * update uses the scale field as a timer, adding effectiveDelta / 1000 each call and stepping one
 * frame once the timer passes 0.005 / speed.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.actor.Walker;
import large.dk.progressivemedia.skeleton.attraction.Stall;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.requests.PlacementData;

public class AnimatedBuilding extends Walker {
    public Stall building;

    @Override
    public void load(PlacementData pd) {
        building = (Stall) ParkManager.findByName(pd.entityId);
    }

    @Override
    public boolean accepts(int kind) {
        return kind == 0 || super.accepts(kind);
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public void update() {
        super.update();
        this.scale = this.scale + GameMain.effectiveDelta / 1000.0F;
        // step to the next frame once the per-frame time has passed
        float time = 0.005F / speed;
        if (this.scale > time) {
            setFrame(frame + 1);
            this.scale = 0.0F;
        }
    }

    @Override
    public final boolean isBusy() {
        return false;
    }
}
