package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.api.WorldInstance;
import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.skin.Walker;
import normal.dk.progressivemedia.skeleton.entity.Scenery;

/**
 * Animated scenery piece that steps one frame whenever its accumulated time exceeds 0.005 / speed
 * seconds.
 */
public class TimedBuilding extends Walker {
   public Scenery building;

   @Override
   public void load(WorldInstance data) {
      this.building = (Scenery)ParkManager.itemByKey(data.entityId);
   }

   @Override
   public boolean accepts(int type) {
      return type == 0 || super.accepts(type);
   }

   @Override
   public int getTypeId() {
      return 0;
   }

   @Override
   public final boolean isBlocked() {
      return false;
   }

   @Override
   public void update() {
      super.update();
      // frameTimer holds the seconds accumulated since the last frame step; e.g. at speed 0.5 a
      // step comes after 0.01 s.
      this.frameTimer += GameMain.activeDelta / 1000.0F;
      // advance one frame once the per-frame time has passed
      float frameTime = 0.005F / this.speed;
      if(this.frameTimer > frameTime) {
         this.setFrame(this.frameIndex + 1);
         this.frameTimer = 0.0F;
      }

   }
}
