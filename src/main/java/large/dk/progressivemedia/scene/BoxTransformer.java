/*
 * Keeps an axis-aligned box as a Bounds and derives a second box that encloses its eight corners
 * after a matrix transform. include grows the box by another box. resetBounds starts an inverted
 * empty box, so the first include takes the other box as it is. computeTransformedBounds fills
 * transformedBounds. The static scratch arrays are shared by every instance and overwritten by
 * each call.
 */
package large.dk.progressivemedia.scene;

import java.lang.reflect.Array;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.mesh.GlState;

public final class BoxTransformer {
   // Indices into the bounds values for the x, y and z of each of the 8 corners
   static int[] cornerIndices;
   /**
    * Null until setBounds, include or resetBounds creates it; reset sets it back to null.
    */
   public Bounds bounds = null;
   private Bounds transformedBounds = null;
   private boolean dirty = true;
   private int mask = 63;
   private int tag = 0;
   static Vector3 scratchVec;
   static float[][] cornerScratch;

   /**
    * Reuses the existing Bounds object rather than allocating a new one, so a holder of getBounds
    * sees the new values.
    */
   private void setBounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
      if(this.bounds == null) {
         this.bounds = new Bounds();
      }

      this.bounds.values[0] = minX;
      this.bounds.values[1] = minY;
      this.bounds.values[2] = minZ;
      this.bounds.values[3] = maxX;
      this.bounds.values[4] = maxY;
      this.bounds.values[5] = maxZ;
   }

   /**
    * buildWireframe and computeTransformedBounds read bounds without a null check, so bounds must
    * be set again before either is called.
    */
   public final void reset() {
      this.transformedBounds = this.bounds = null;
   }

   public final void setMask(int value) {
      this.mask = value;
   }

   /**
    * Lists the eight corners of the box, then expands the edge table into 24 points of x, y and z,
    * two per edge.
    */
   public final void buildWireframe(int color, Matrix4 transform) {
      int[] dimensions = new int[]{8, 3};
      float[][] corners = (float[][])Array.newInstance(Float.TYPE, dimensions);
      float minX = this.bounds.values[0];
      float minY = this.bounds.values[1];
      float minZ = this.bounds.values[2];
      float maxX = this.bounds.values[3];
      float maxY = this.bounds.values[4];
      float maxZ = this.bounds.values[5];
      corners[0][0] = minX;
      corners[0][1] = minY;
      corners[0][2] = minZ;
      corners[1][0] = maxX;
      corners[1][1] = minY;
      corners[1][2] = minZ;
      corners[2][0] = maxX;
      corners[2][1] = maxY;
      corners[2][2] = minZ;
      corners[3][0] = minX;
      corners[3][1] = maxY;
      corners[3][2] = minZ;
      corners[4][0] = minX;
      corners[4][1] = minY;
      corners[4][2] = maxZ;
      corners[5][0] = maxX;
      corners[5][1] = minY;
      corners[5][2] = maxZ;
      corners[6][0] = maxX;
      corners[6][1] = maxY;
      corners[6][2] = maxZ;
      corners[7][0] = minX;
      corners[7][1] = maxY;
      corners[7][2] = maxZ;
      // Corner pairs for the 12 edges of the box
      int[] edges = new int[]{0, 1, 1, 2, 2, 3, 3, 0, 4, 5, 5, 6, 6, 7, 7, 4, 0, 4, 1, 5, 2, 6, 3, 7};
      float[] lines = new float[edges.length * 3];

      for(int i = 0; i < edges.length; ++i) {
         lines[i * 3 + 0] = corners[edges[i]][0];
         lines[i * 3 + 1] = corners[edges[i]][1];
         lines[i * 3 + 2] = corners[edges[i]][2];
      }

      GlState.hook();
   }

   /**
    * Grows the box to contain other; when there is no box yet, it starts as a copy of other.
    */
   public final void include(Bounds other) {
      if(this.bounds == null) {
         this.setBounds(other.values[0], other.values[1], other.values[2], other.values[3], other.values[4], other.values[5]);
      }

      Bounds current = this.bounds;
      if(other.values[0] < current.values[0]) {
         current.values[0] = other.values[0];
      }

      if(other.values[1] < current.values[1]) {
         current.values[1] = other.values[1];
      }

      if(other.values[2] < current.values[2]) {
         current.values[2] = other.values[2];
      }

      if(other.values[3] > current.values[3]) {
         current.values[3] = other.values[3];
      }

      if(other.values[4] > current.values[4]) {
         current.values[4] = other.values[4];
      }

      if(other.values[5] > current.values[5]) {
         current.values[5] = other.values[5];
      }

      Bounds merged = this.bounds;
      this.setBounds(merged.values[0], merged.values[1], merged.values[2], merged.values[3], merged.values[4], merged.values[5]);
   }

   /**
    * Needs bounds to be non-null. The min and max are taken over all eight transformed corners, so
    * the result encloses the rotated box and can be larger than it; for example, a cube from -0.5
    * to 0.5 rotated 45 degrees about z gives x and y extents of about ±0.707.
    */
   public final void computeTransformedBounds(Matrix4 transform) {
      if(this.transformedBounds == null) {
         this.transformedBounds = new Bounds();
      }

      float minX;
      float minY;
      float minZ;
      int i;
      float x;
      float y;
      float z;
      // The corners come in the same order as in buildWireframe.
      for(i = 0; i < 8; ++i) {
         x = this.bounds.values[cornerIndices[i * 3]];
         y = this.bounds.values[cornerIndices[i * 3 + 1]];
         z = this.bounds.values[cornerIndices[i * 3 + 2]];
         scratchVec.set(x, y, z);
         scratchVec.transform(transform);
         cornerScratch[i][0] = scratchVec.x;
         cornerScratch[i][1] = scratchVec.y;
         cornerScratch[i][2] = scratchVec.z;
      }

      // Seeding both min and max from corner 0 avoids the need for sentinel values.
      minX = cornerScratch[0][0];
      minY = cornerScratch[0][1];
      minZ = cornerScratch[0][2];
      float maxX = cornerScratch[0][0];
      float maxY = cornerScratch[0][1];
      float maxZ = cornerScratch[0][2];

      for(i = 1; i < 8; ++i) {
         if(cornerScratch[i][0] < minX) {
            minX = cornerScratch[i][0];
         }

         if(cornerScratch[i][1] < minY) {
            minY = cornerScratch[i][1];
         }

         if(cornerScratch[i][2] < minZ) {
            minZ = cornerScratch[i][2];
         }

         if(cornerScratch[i][0] > maxX) {
            maxX = cornerScratch[i][0];
         }

         if(cornerScratch[i][1] > maxY) {
            maxY = cornerScratch[i][1];
         }

         if(cornerScratch[i][2] > maxZ) {
            maxZ = cornerScratch[i][2];
         }
      }

      Bounds result = this.transformedBounds;
      result.values[0] = minX;
      result.values[1] = minY;
      result.values[2] = minZ;
      result.values[3] = maxX;
      result.values[4] = maxY;
      result.values[5] = maxZ;
   }

   public final void setBounds(Vector3 min, Vector3 max) {
      this.setBounds(min.x, min.y, min.z, max.x, max.y, max.z);
   }

   public final void markClean(boolean value) {
      this.dirty = false;
   }

   /**
    * A min of Float.MAX_VALUE and a max of -Float.MAX_VALUE form an empty box, so the next include
    * replaces every side.
    */
   public final void resetBounds() {
      this.setBounds(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -3.4028235E38F, -3.4028235E38F, -3.4028235E38F);
      this.dirty = true;
   }

   public final void setTag(int value) {
      this.tag = value;
   }

   public final Bounds getBounds() {
      return this.bounds;
   }

   public final Bounds getTransformedBounds() {
      return this.transformedBounds;
   }

   public final int getTag() {
      return this.tag;
   }

   public final boolean isDirty() {
      return this.dirty;
   }

   static {
      cornerIndices = new int[]{0, 1, 2, 3, 1, 2, 3, 4, 2, 0, 4, 2, 0, 1, 5, 3, 1, 5, 3, 4, 5, 0, 4, 5};
      cornerScratch = (float[][])Array.newInstance(Float.TYPE, new int[]{8, 3});
      scratchVec = new Vector3();
   }
}
