/*
 * Scene node that holds a playback position in a CurveCache clip and moves it forward by the frame
 * clock each frame. setClip picks the clip, reads its length into frameCount and drops any
 * attached AnimEventNode. setVisible or advanceTime then moves the frame, and a non-looping clip
 * is held at frameCount minus CurveCache.frameLength. While its children run, setVisible puts this
 * controller on SceneManager's pending slot so Bone children can sample the clip through
 * applyClip. lastFrame keeps the frame from before the step, so hasMoved tells children whether to
 * sample again.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.mesh.CurveCache;
import large.dk.progressivemedia.engine.system.FrameClock;
import large.dk.progressivemedia.engine.scene.SceneNode;

public final class AnimController extends SceneNode {
   /**
    * Type id shared by every instance, set once in the static block from a CRC of a tag string.
    */
   private static int nodeType;
   /**
    * -1 means no clip; hasClip, getTag and getRemainingFrames test for it.
    */
   private int clipId = -1;
   private int frame = 0;
   /**
    * Frame from before the latest clock step, compared by hasMoved.
    */
   private int lastFrame = 0;
   private int initialFrame;
   private int frameCount = 0;
   private boolean paused = false;
   private boolean looping = true;
   private AnimEventNode eventNode;

   public AnimController(SceneNode parent) {
      super(parent);
   }

   @Override
   public final int getTypeId() {
      return nodeType;
   }

   /**
    * Only negatives are wrapped; values at or past frameCount come back unchanged, and with a zero
    * frameCount a negative value is kept as it is.
    */
   public final int wrapFrame(int value) {
      int wrapped;
      for(wrapped = value; wrapped < 0 && this.frameCount > 0; wrapped += this.frameCount) {
         ;
      }

      this.frame = wrapped;
      return this.frame;
   }

   /**
    * Any earlier event node is detached and disposed first, because its timeline was built from
    * the old frameCount. frameCount is refreshed only when clip is not -1, so passing -1 keeps the
    * old count.
    */
   public final void setClip(int clip, int startFrame, boolean loop) {
      if(this.eventNode != null) {
         this.eventNode.detach();
         this.eventNode.dispose();
         this.eventNode = null;
      }

      this.clipId = clip;
      this.frame = startFrame;
      this.initialFrame = startFrame;
      this.looping = loop;
      if(clip != -1) {
         this.frameCount = CurveCache.cost(clip);
      }

   }

   /**
    * A negative frame is sampled as frame 0.
    */
   public final void applyClip(int boneIndex, Matrix4 out) {
      CurveCache.sampleInto(this.clipId, boneIndex, Math.max(this.frame, 0), out);
   }

   public final void setEventNode(AnimEventNode node) {
      if(this.eventNode != null) {
         this.eventNode.detach();
         this.eventNode.dispose();
         this.eventNode = null;
      }

      this.eventNode = node;
   }

   public final void pause(boolean value) {
      this.paused = value;
   }

   public final int getFrameCount() {
      return this.frameCount;
   }

   /**
    * Adds frames without reading the clock. A non-looping clip is held through wrapFrame at
    * frameCount - frameLength; for example, frameCount 1000, frameLength 40 and frame 980 plus 30
    * gives 960.
    */
   public final int advanceFrame(int frames) {
      this.frame += frames;
      if(!this.looping && this.frame > this.frameCount - CurveCache.frameLength) {
         this.wrapFrame(this.frameCount - CurveCache.frameLength);
      }

      return this.frame;
   }

   public final boolean isLooping() {
      return this.looping;
   }

   /**
    * Reduces the frame modulo frameCount; for example, frame 2500 with a count of 1000 gives 500.
    * A zero count gives 0 and avoids division by zero, and a negative frame gives a negative
    * result because Java's % keeps the sign.
    */
   public final int getLoopedFrame() {
      int looped;
      if(this.frameCount == 0) {
         looped = 0;
      } else {
         looped = this.frame % this.frameCount;
      }

      return looped;
   }

   /**
    * Only the id is cleared; frame, frameCount and the event node are kept.
    */
   public final void clearClip() {
      this.clipId = -1;
   }

   @Override
   public final int getTag() {
      return this.clipId;
   }

   /**
    * Returns 1 with no clip, 0 while the frame is before clip length minus frameLength, and
    * otherwise how far past that point it is, at least 1. For example, with length 1000 and
    * frameLength 40, frame 900 gives 0, frame 960 gives 1 and frame 975 gives 15.
    */
   public final int getRemainingFrames() {
      int remaining = 1;
      int tail;
      int end;
      if(this.clipId != -1) {
         int clipLength = CurveCache.cost(this.clipId);
         tail = CurveCache.frameLength;
         end = clipLength - tail;
         if(this.frame >= end) {
            remaining = Math.max(this.frame - end, 1);
         } else {
            remaining = 0;
         }
      }

      return remaining;
   }

   public final boolean hasClip() {
      return this.clipId != -1;
   }

   public final boolean hasMoved() {
      return this.frame != this.lastFrame;
   }

   /**
    * The frame moves only when a clip is set and resident, the controller is not paused and
    * SceneManager.inited is false. lastFrame is saved first so hasMoved reflects this step, and
    * negative elapsed time counts as zero.
    */
   public final void advanceTime() {
      this.lastFrame = this.frame;
      if(this.hasClip() && CurveCache.isResident(this.clipId) && !this.paused && !SceneManager.inited) {
         int elapsed = FrameClock.getFrameTime() >> 16;
         if(elapsed < 0) {
            elapsed = 0;
         }

         this.frame += elapsed;
         if(!this.looping && this.frame > this.frameCount - CurveCache.frameLength) {
            this.frame = this.frameCount - CurveCache.frameLength;
         }
      }

   }

   @Override
   public final void setVisible(boolean dirty) {
      // Saved before any advance, so hasMoved compares against the frame at the start of this
      // pass.
      this.lastFrame = this.frame;
      if(this.hasClip()) {
         // While the clip is not loaded, children still run with this controller pending, which
         // lets Bone prefetch the clip, but the frame does not advance.
         if(!CurveCache.isResident(this.clipId)) {
            this.visible = true;
            SceneManager.pushPending(this);
            super.setVisible(this.visible);
            SceneManager.popPending();
            return;
         }

         if(!this.paused && !SceneManager.inited) {
            this.frame += FrameClock.getFrameTime() >> 16;
            if(!this.looping && this.frame > this.frameCount - CurveCache.frameLength) {
               this.frame = this.frameCount - CurveCache.frameLength;
            }
         }

         this.visible = true;
         // The group on top of SceneManager's stack gets an empty box unless its node is marked
         // sized; updateBounds is called after the children have run.
         if(!SceneManager.peekGroup().getNode().sized) {
            SceneManager.peekGroup().boxTransformer.resetBounds();
         }
      } else {
         // Without a clip, visibility simply follows the argument.
         this.visible = dirty;
      }

      // The push and pop around super.setVisible make this controller visible to the children
      // through SceneManager.peekPending only while they run.
      SceneManager.pushPending(this);
      super.setVisible(this.visible);
      SceneManager.popPending();
      if(this.hasClip()) {
         SceneManager.peekGroup().getNode().updateBounds();
      }

   }

   static {
      nodeType = ResourceReader.crc16("FFAnimController");
   }
}
