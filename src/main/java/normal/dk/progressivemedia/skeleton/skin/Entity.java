/*
 * Gives each object an id from a shared static counter. load replaces it with the saved id and
 * raises the counter past it, so later ids never reuse a loaded one.
 */
package normal.dk.progressivemedia.skeleton.skin;

import normal.dk.progressivemedia.skeleton.api.WorldInstance;

public class Entity {
   protected static int nextId = 0;
   protected int objectId;
   private boolean dirty = false;

   public Entity() {
      this.objectId = nextId++;
   }

   public final int getId() {
      return this.objectId;
   }

   public void load(WorldInstance save) {
      this.objectId = save.localId;
      // For example, with nextId 3, loading localId 10 sets nextId to 11.
      nextId = Math.max(nextId, this.objectId + 1);
   }

   public boolean accepts(int objType) {
      return objType == 0;
   }

   public int getTypeId() {
      return 0;
   }
}
