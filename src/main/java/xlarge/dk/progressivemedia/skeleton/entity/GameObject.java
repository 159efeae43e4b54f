package xlarge.dk.progressivemedia.skeleton.entity;

import xlarge.dk.progressivemedia.skeleton.requests.EntityInstance;

/**
 * Ids come from a shared counter.
 */
public class GameObject {
   protected static int nextId = 0;
   protected int id = GameObject.nextId++;
   private boolean flag = false;

   public final int getObjectId() {
      return this.id;
   }

   public void load(EntityInstance request) {
      this.id = request.localId;
      // Keeps later ids above every loaded id, so new objects never reuse one.
      nextId = Math.max(nextId, this.id + 1);
   }

   public boolean matchesType(int type) {
      return type == 0;
   }

   public int getType() {
      return 0;
   }
}
