/*
 * Scene node that wraps a Model and tracks its state in flag bits: 1 active, 2 forces edge
 * computation in tick, 4 changed, 8 tick enabled, 16 suspended, 32 force render. During setVisible
 * and tick it pushes itself on SceneManager.groups so descendants can reach it through
 * getTopGroup, and pops once the children finish. Suspending detaches the model's skeleton and
 * makes setVisible skip the whole subtree.
 */
package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.cache.ArchiveReader;

public final class GroupNode extends SceneNode {
   private static int lastStamp = ArchiveReader.crc16("FFGroupContainer");
   private int groupIndex;
   private byte flags;
   public BoundingBox activeSet;
   public Model node;
   public Offset prevBounds;
   public Offset bounds;
   private int lastFrame;

   public GroupNode(SceneNode parent) {
      super((SceneNode)null);
      this.activeSet = new BoundingBox();
      this.activeSet.clear();
      this.groupIndex = -1;
      // Only the tick-enabled bit is set at first; tick does nothing without it.
      this.flags = 8;
      this.lastFrame = -1;
      this.bounds = new Offset();
      this.prevBounds = new Offset();
   }

   @Override
   public final int getTypeId() {
      return lastStamp;
   }

   public final void setNode(int groupIndex, Model node) {
      this.groupIndex = groupIndex;
      this.node = node;
   }

   public final void setActive(boolean active) {
      if(active) {
         this.flags = (byte)(this.flags | 1);
      } else {
         // -2 clears bit 0 and keeps the others.
         this.flags &= -2;
      }

   }

   @Override
   public final void destroy() {
      this.node = null;
      if(this.activeSet != null) {
         this.activeSet.reset();
         this.activeSet = null;
      }

      super.destroy();
   }

   @Override
   public final void setVisible(boolean visible) {
      if((this.flags & 16) == 0) {
         // Only the outermost group of a pass, found with an empty group stack, adds its model to
         // the pool that renderAll later drains.
         if(SceneManager.groups.size() == 0) {
            SceneManager.pool.push(this.node);
         }

         SceneManager.addGroup(this);
         super.setVisible(visible);
         SceneManager.popGroup();
         // An active group refreshes its model bounds once after its children ran, then clears the
         // active bit.
         if((this.flags & 1) != 0) {
            this.node.refreshBounds();
            this.setActive(false);
         }

         // The active set is marked empty again at the end of every non-suspended pass.
         this.activeSet.setNotEmpty(false);
      }

   }

   public final void markChanged(boolean changed) {
      this.flags = (byte)(this.flags | 4);
   }

   public final void markForceRender() {
      this.flags = (byte)(this.flags | 32);
   }

   /**
    * Sets bit 16 and detaches the model's skeleton from its parent; resume clears the bit (-17
    * masks it out) and reattaches.
    */
   public final void suspend() {
      this.flags = (byte)(this.flags | 16);
      SceneManager.suspendNode(this.node);
   }

   public final void resume() {
      this.flags = (byte)(this.flags & -17);
      SceneManager.resumeNode(this.node);
   }

   public final Model getNode() {
      return this.node;
   }

   public final boolean isSuspended() {
      return (this.flags & 16) != 0;
   }

   public final boolean isActive() {
      return (this.flags & 1) != 0;
   }

   public final boolean isChanged() {
      return (this.flags & 4) != 0;
   }

   @Override
   public final void tick() {
      // Skipped entirely when bit 8 is clear, so no child ticks either.
      if((this.flags & 8) != 0) {
         SceneManager.addGroup(this);
         if(SceneManager.renderPending || (this.flags & 2) != 0) {
            // Edges are recomputed against the top local transform when a render is pending or bit
            // 2 is set.
            this.activeSet.computeEdges(-1, SceneManager.getTopLocalTransform());
         }

         super.tick();
         SceneManager.popGroup();
         this.lastFrame = SceneManager.getFrameCount();
      }

   }
}
