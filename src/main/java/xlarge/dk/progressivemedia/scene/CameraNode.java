/*
 * Camera node that rebuilds its world matrix with Matrix4.lookAt from the stored translation,
 * rotation and reveal vectors, keeps the inverse in outer, and extracts six view-volume planes for
 * culling spheres and boxes. setVisible is the update step: it pushes the world matrix on
 * SceneManager's local-transform stack, refreshes outer and the planes, visits the children, then
 * pops. The culling methods therefore only see current planes after setVisible or copy has run.
 * prepareRender and tick push the same matrix for drawing, and each push is matched by one
 * popLocalTransform.
 */
package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.gfx.cache.GlState;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.math.Vector3;

public final class CameraNode extends TransformNode2 {
   /**
    * Hash of the class tag string, shared by every instance and returned by getTypeId.
    */
   private static int typeId = ArchiveReader.crc16("FFCameraNode");
   /**
    * Third argument to Matrix4.lookAt, stored only through setTransform.
    */
   Vector3 reveal;
   /**
    * Six planes in the order written by updatePlanes; each keeps its default Plane value until the
    * first setVisible or copy.
    */
   Plane[] planes;
   /**
    * Inverse of worldMatrix, recomputed whenever setVisible or copy rebuilds the matrix.
    */
   Matrix4 outer;
   /**
    * Per-plane offset into cornerIndices: the normal's sign pattern (0 to 7) times 6, so one of 0,
    * 6, ..., 42.
    */
   int[] descriptors;
   /**
    * Static, so one matrix is shared by every camera; prepareRender resets it to identity before
    * handing it to GlState.
    */
   static Matrix4 scratchMatrix = new Matrix4();
   public Vector3 rotation;
   public Vector3 translation;
   /**
    * Frame after the last setVisible, or -1 when the camera has never been updated; copy carries
    * it over.
    */
   private int updateFrame;
   // Box value indices of the positive vertex (even slots) and negative vertex (odd slots), per normal sign pattern
   static final int[] cornerIndices = new int[]{3, 0, 4, 1, 5, 2, 0, 3, 4, 1, 5, 2, 3, 0, 1, 4, 5, 2, 0, 3, 1, 4, 5, 2, 3, 0, 4, 1, 2, 5, 0, 3, 4, 1, 2, 5, 3, 0, 1, 4, 2, 5, 0, 3, 1, 4, 2, 5};

   /**
    * Allocates six default planes and zeroed descriptors; the camera cannot cull meaningfully
    * until setVisible or copy fills them.
    */
   public CameraNode(SceneNode parent) {
      super(parent);
      this.planes = new Plane[6];

      for(int index = 0; index < 6; ++index) {
         this.planes[index] = new Plane();
      }

      this.descriptors = new int[6];
      this.outer = new Matrix4();
      this.translation = new Vector3();
      this.rotation = new Vector3();
      this.reveal = new Vector3();
      this.updateFrame = -1;
   }

   /**
    * Pops the entry pushed by prepareRender; renderAll calls it after drawing so the
    * local-transform stack stays balanced.
    */
   public static void popCameraTransform() {
      SceneManager.popLocalTransform();
   }

   @Override
   public final int getTypeId() {
      return typeId;
   }

   /**
    * Loads identity as the GL model-view, then pushes worldMatrix; SceneManager refreshes its
    * global transform only when this camera is the current one. Each call must be matched by one
    * pop.
    */
   public final void prepareRender() {
      scratchMatrix.identity();
      GlState.setModelView(scratchMatrix);
      SceneManager.pushLocalTransform(this.worldMatrix, SceneManager.getCurrentCamera() == this);
   }

   /**
    * Sphere test: a plane rejects when the center's signed distance plus radius is below zero,
    * meaning the whole sphere lies behind it. firstPlane (0 to 5) is tried first so a plane that
    * rejected last time can short-circuit the rest. The result is the rejecting plane shifted left
    * 8 bits, e.g. plane 3 gives 768, or 1 when no plane rejects.
    */
   public final int classifyPoint(float x, float y, float z, float radius, int firstPlane) {
      if(this.planes[firstPlane].offset + this.planes[firstPlane].normal.x * x + this.planes[firstPlane].normal.y * y + this.planes[firstPlane].normal.z * z + radius < 0.0F) {
         return firstPlane << 8;
      } else {
         // Checks the remaining planes in index order, skipping the one already tested.
         for(int plane = 0; plane < 6; ++plane) {
            if(plane != firstPlane && this.planes[plane].offset + this.planes[plane].normal.x * x + this.planes[plane].normal.y * y + this.planes[plane].normal.z * z + radius < 0.0F) {
               return plane << 8;
            }
         }

         return 1;
      }
   }

   /**
    * Box test against all six planes using the positive and negative vertices chosen through
    * descriptors. The box's tag names the plane that rejected it last, and that plane is tested
    * first. Returns 0 when some plane has even the positive vertex behind it (fully outside), 2
    * when some plane has only the negative vertex behind it (straddling), 1 otherwise; the flags
    * receive the bitmask of straddled planes found before any rejection.
    */
   public final int clipSegment(BoundingBox box, int mask) {
      int result = 1;
      int outsideMask = 0;
      int tagBit = 1 << box.getTag();
      if((tagBit & 63) != 0) {
         int tag = box.getTag();
         float normalX = this.planes[tag].normal.x;
         float normalY = this.planes[tag].normal.y;
         float normalZ = this.planes[tag].normal.z;
         // For an all-positive normal (descriptor 0) the positive vertex reads values 3, 4, 5 and
         // the negative one 0, 1, 2; with a negative x (descriptor 6) the positive vertex takes x
         // from value 0 and the negative vertex from value 3.
         float positiveX = box.bounds.values[cornerIndices[this.descriptors[tag] + 0]];
         float positiveY = box.bounds.values[cornerIndices[this.descriptors[tag] + 2]];
         float positiveZ = box.bounds.values[cornerIndices[this.descriptors[tag] + 4]];
         // Even the corner furthest along the normal is behind the plane, so the box is fully
         // outside: flags are cleared and the tag kept for next time.
         if(positiveX * normalX + this.planes[tag].offset + positiveY * normalY + normalZ * positiveZ < 0.0F) {
            box.setFlags(0);
            box.setTag(tag);
            return 0;
         }

         float negativeX = box.bounds.values[cornerIndices[this.descriptors[tag] + 1]];
         float negativeY = box.bounds.values[cornerIndices[this.descriptors[tag] + 3]];
         float negativeZ = box.bounds.values[cornerIndices[this.descriptors[tag] + 5]];
         // The nearest corner is behind the plane, so the box straddles it and its bit starts the
         // outside mask.
         if(this.planes[tag].offset + normalX * negativeX + normalY * negativeY + normalZ * negativeZ < 0.0F) {
            outsideMask = tagBit | 0;
            result = 2;
         }
      }

      // Walks planes 0 to 5 while bit doubles from 1 to 32; the loop ends when bit reaches 64,
      // after storing the mask.
      int plane = 0;
      int bit = 1;

      while(true) {
         if(bit > 63) {
            box.setFlags(outsideMask);
            break;
         }

         // Skips the tagged plane, already tested above.
         if((bit & 63) != 0 && plane != box.getTag()) {
            float normalX = this.planes[plane].normal.x;
            float normalY = this.planes[plane].normal.y;
            float normalZ = this.planes[plane].normal.z;
            float positiveX = box.bounds.values[cornerIndices[this.descriptors[plane] + 0]];
            float positiveY = box.bounds.values[cornerIndices[this.descriptors[plane] + 2]];
            float positiveZ = box.bounds.values[cornerIndices[this.descriptors[plane] + 4]];
            // On rejection the straddle mask gathered so far is kept and this plane becomes the
            // tag, so the next call tests it first.
            if(positiveX * normalX + this.planes[plane].offset + positiveY * normalY + normalZ * positiveZ < 0.0F) {
               box.setFlags(outsideMask);
               box.setTag(plane);
               result = 0;
               break;
            }

            float negativeX = box.bounds.values[cornerIndices[this.descriptors[plane] + 1]];
            float negativeY = box.bounds.values[cornerIndices[this.descriptors[plane] + 3]];
            float negativeZ = box.bounds.values[cornerIndices[this.descriptors[plane] + 5]];
            if(normalX * negativeX + this.planes[plane].offset + normalY * negativeY + normalZ * negativeZ < 0.0F) {
               outsideMask |= bit;
               result = 2;
            }
         }

         ++plane;
         bit += bit;
      }

      return result;
   }

   /**
    * Same test as clipSegment on a ClipBox, where flags holds the cached rejecting plane and mask
    * receives the straddled planes, but only planes whose bit is set in the mask argument are
    * tested. The loop ends once bit exceeds mask, so mask 5 tests planes 0 and 2 only, and mask 0
    * tests nothing, stores 0 and returns 1.
    */
   public final int clipBox(ClipBox box, int mask) {
      int result = 1;
      int outsideMask = 0;
      int tagBit = 1 << box.flags;
      // The cached plane is tested first only when the mask still includes it.
      if((tagBit & mask) != 0) {
         int tag = box.flags;
         float normalX = this.planes[tag].normal.x;
         float normalY = this.planes[tag].normal.y;
         float normalZ = this.planes[tag].normal.z;
         float positiveX = box.vertices[cornerIndices[this.descriptors[tag] + 0]];
         float positiveY = box.vertices[cornerIndices[this.descriptors[tag] + 2]];
         float positiveZ = box.vertices[cornerIndices[this.descriptors[tag] + 4]];
         if(positiveX * normalX + this.planes[tag].offset + positiveY * normalY + normalZ * positiveZ < 0.0F) {
            box.mask = 0;
            box.flags = tag;
            return 0;
         }

         float negativeX = box.vertices[cornerIndices[this.descriptors[tag] + 1]];
         float negativeY = box.vertices[cornerIndices[this.descriptors[tag] + 3]];
         float negativeZ = box.vertices[cornerIndices[this.descriptors[tag] + 5]];
         if(this.planes[tag].offset + normalX * negativeX + normalY * negativeY + normalZ * negativeZ < 0.0F) {
            outsideMask = tagBit | 0;
            result = 2;
         }
      }

      int plane = 0;
      int bit = 1;

      while(true) {
         if(bit > mask) {
            box.mask = outsideMask;
            break;
         }

         if((bit & mask) != 0 && plane != box.flags) {
            float normalX = this.planes[plane].normal.x;
            float normalY = this.planes[plane].normal.y;
            float normalZ = this.planes[plane].normal.z;
            float positiveX = box.vertices[cornerIndices[this.descriptors[plane] + 0]];
            float positiveY = box.vertices[cornerIndices[this.descriptors[plane] + 2]];
            float positiveZ = box.vertices[cornerIndices[this.descriptors[plane] + 4]];
            if(positiveX * normalX + this.planes[plane].offset + positiveY * normalY + normalZ * positiveZ < 0.0F) {
               box.mask = outsideMask;
               box.flags = plane;
               result = 0;
               break;
            }

            float negativeX = box.vertices[cornerIndices[this.descriptors[plane] + 1]];
            float negativeY = box.vertices[cornerIndices[this.descriptors[plane] + 3]];
            float negativeZ = box.vertices[cornerIndices[this.descriptors[plane] + 5]];
            if(normalX * negativeX + this.planes[plane].offset + normalY * negativeY + normalZ * negativeZ < 0.0F) {
               outsideMask |= bit;
               result = 2;
            }
         }

         ++plane;
         bit += bit;
      }

      return result;
   }

   /**
    * Copies into the existing vector; worldMatrix, outer and the planes stay as they were until
    * the next setVisible.
    */
   public final void setTranslation(Vector3 value) {
      this.translation.copy(value);
   }

   public final void setTransform(Vector3 translation, Vector3 rotation, Vector3 reveal) {
      this.translation.copy(translation);
      this.rotation.copy(rotation);
      this.reveal.copy(reveal);
   }

   public final void setRotation(Vector3 value) {
      this.rotation.copy(value);
   }

   /**
    * The lookAt matrix is pushed before updatePlanes and the children run, so both see this
    * camera's transform, and the planes are refreshed before super.setVisible so descendants cull
    * against the current view. The pop must follow the children; updateFrame then marks the frame
    * after the current count.
    */
   @Override
   public final void setVisible(boolean visible) {
      this.setWorldMatrix(Matrix4.lookAt(this.translation, this.rotation, this.reveal));
      SceneManager.pushLocalTransform(this.worldMatrix, SceneManager.getCurrentCamera() == this);
      this.outer.set(this.worldMatrix);
      this.outer.invert();
      this.updatePlanes();
      super.setVisible(visible);
      SceneManager.popLocalTransform();
      this.updateFrame = SceneManager.getFrameCount() + 1;
   }

   /**
    * Detached snapshot with no parent. Planes and outer both come from its own lookAt matrix.
    */
   public final CameraNode copy() {
      CameraNode copy;
      (copy = new CameraNode((SceneNode)null)).setTransform(this.translation, this.rotation, this.reveal);
      copy.setWorldMatrix(Matrix4.lookAt(this.translation, this.rotation, this.reveal));
      // updatePlanes combines the copy's matrix with the bottom entry of SceneManager's
      // local-transform stack as it stands when copy is called.
      copy.updatePlanes();
      copy.outer.set(copy.worldMatrix);
      copy.outer.invert();
      // Keeps the source's update frame rather than marking a new one.
      copy.updateFrame = this.updateFrame;
      return copy;
   }

   @Override
   public final void tick() {
      this.prepareRender();
      super.tick();
      SceneManager.popLocalTransform();
   }

   // Extracts the six frustum planes and records the sign pattern of each plane normal
   private void updatePlanes() {
      // Bottom of the stack, which init fills with the root's world matrix, not the current top.
      Matrix4 bottom = SceneManager.peekLocalTransform();
      Matrix4 clip;
      (clip = new Matrix4()).set(this.worldMatrix);
      clip.premultiply(bottom);
      // Each plane is the fourth column plus or minus one of the first three (the second get
      // index): planes 0 and 1 use column 0, 2 and 3 use column 2, 4 and 5 use column 1, the usual
      // way to read view-volume planes from a combined projection and view matrix.
      this.planes[0].setPlane(clip.get(0, 3) - clip.get(0, 0), clip.get(1, 3) - clip.get(1, 0), clip.get(2, 3) - clip.get(2, 0), clip.get(3, 3) - clip.get(3, 0));
      this.planes[1].setPlane(clip.get(0, 3) + clip.get(0, 0), clip.get(1, 3) + clip.get(1, 0), clip.get(2, 3) + clip.get(2, 0), clip.get(3, 3) + clip.get(3, 0));
      this.planes[2].setPlane(clip.get(0, 3) + clip.get(0, 2), clip.get(1, 3) + clip.get(1, 2), clip.get(2, 3) + clip.get(2, 2), clip.get(3, 3) + clip.get(3, 2));
      this.planes[3].setPlane(clip.get(0, 3) - clip.get(0, 2), clip.get(1, 3) - clip.get(1, 2), clip.get(2, 3) - clip.get(2, 2), clip.get(3, 3) - clip.get(3, 2));
      this.planes[4].setPlane(clip.get(0, 3) + clip.get(0, 1), clip.get(1, 3) + clip.get(1, 1), clip.get(2, 3) + clip.get(2, 1), clip.get(3, 3) + clip.get(3, 1));
      this.planes[5].setPlane(clip.get(0, 3) - clip.get(0, 1), clip.get(1, 3) - clip.get(1, 1), clip.get(2, 3) - clip.get(2, 1), clip.get(3, 3) - clip.get(3, 1));

      for(int index = 0; index < 6; ++index) {
         float normalX = this.planes[index].normal.x;
         float normalY = this.planes[index].normal.y;
         float normalZ = this.planes[index].normal.z;
         // Bit 0 records a negative x, bit 1 a negative y, bit 2 a negative z; e.g. normal (-1, 2,
         // -3) gives 1 | 4 = 5.
         if(normalX < 0.0F) {
            this.descriptors[index] = 1;
         } else {
            this.descriptors[index] = 0;
         }

         if(normalY < 0.0F) {
            this.descriptors[index] |= 2;
         }

         if(normalZ < 0.0F) {
            this.descriptors[index] |= 4;
         }

         // Scaled by 6 because each sign pattern owns six consecutive cornerIndices entries, so
         // the example above becomes 30.
         this.descriptors[index] *= 6;
      }

   }
}
