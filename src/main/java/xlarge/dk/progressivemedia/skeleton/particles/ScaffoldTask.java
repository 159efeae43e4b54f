/*
 * Holds at most one looping model for a Quest owner. attach discards any current model before
 * creating one under the given parent at the given position, and records its animation id. detach
 * releases the model and clears the owner.
 */
package xlarge.dk.progressivemedia.skeleton.particles;

import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.scene.SceneNode;
import xlarge.dk.progressivemedia.skeleton.entity.GameObject;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.requests.EntityInstance;

public final class ScaffoldTask extends GameObject {
   public Model sprite = null;
   public int spriteId = -1;
   public boolean locked = true;
   public int index = -1;
   public Quest owner;

   /**
    * Constant type code 9 for this object kind.
    */
   public static int getType2() {
      return 9;
   }

   public final void attach(int animId, SceneNode parent, Vector3 position) {
      if (this.sprite != null) {
         this.detach();
      }

      this.sprite = new Model();
      this.sprite.playLooped(animId, true);
      this.sprite.attachTo(parent);
      this.sprite.setPositionVector(position);
      this.spriteId = animId;
   }

   @Override
   public final void load(EntityInstance instance) {
   }

   public final boolean hasSprite() {
      boolean result;
      if (this.sprite != null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Requires a current model; attach checks for one before calling it.
    */
   public final void detach() {
      this.sprite.detach();
      this.sprite.reset();
      this.sprite = null;
      this.owner = null;
   }
}
