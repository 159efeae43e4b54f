/*
 * Transform node whose matrix comes from one of three sources: translation, scale and rotation; a
 * matrix set with setMatrix; or the pending AnimController's clip sampled at boneIndex. setVisible
 * builds localTransform from these and the parent matrix on SceneManager's matrix stack. It pushes
 * that matrix for the children and pops it after they have run. The static scratch matrices are
 * shared by all instances and overwritten on each use.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.mesh.CurveCache;
import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.engine.scene.BaseNode;

public final class Bone extends BaseNode {
   private static int nodeType;
   static Matrix4 scratchTransform;
   static Matrix4 scratchMatrix;
   Vector3 translation;
   Vector3 scale;
   Vector3 rotation;
   Matrix4 matrix;
   /**
    * With bit 1 set, setVisible rebuilds worldTransform from the component vectors; setMatrix
    * stores 2, which leaves the given matrix in place.
    */
   private short state;
   /**
    * Stays -1 until setMatrix supplies an index, which applyClip uses to pick the clip channel.
    */
   private short boneIndex;

   public Bone(SceneNode parent) {
      super(parent);
      this.initState();
   }

   public Bone(SceneNode parent, int id) {
      super(parent, id);
      this.initState();
   }

   private void initState() {
      this.boneIndex = -1;
      this.translation = new Vector3();
      this.scale = new Vector3(1.0F, 1.0F, 1.0F);
      this.rotation = new Vector3();
      this.matrix = new Matrix4();
      this.visible = true;
   }

   @Override
   public final int getTypeId() {
      return nodeType;
   }

   public final void setTranslation(float x, float y, float z) {
      this.translation.set(x, y, z);
      this.visible = true;
   }

   public final void setState(int value) {
      this.state = 1;
   }

   /**
    * Copies source into worldTransform; state 2 keeps setVisible from overwriting it from
    * translation, scale and rotation.
    */
   public final void setMatrix(Matrix4 source, int index) {
      this.worldTransform.set(source);
      this.boneIndex = (short)index;
      this.state = 2;
      this.visible = true;
   }

   public final void addRotation(Vector3 value) {
      this.rotation.copy(value);
   }

   public final void setTransform(Vector3 position, Vector3 angles, Vector3 scaling) {
      this.translation.copy(position);
      this.scale.copy(scaling);
      this.addRotation(angles);
      this.state = 1;
      this.visible = true;
   }

   @Override
   public final void dispose() {
      this.matrix = null;
      super.dispose();
   }

   public final void setScale(float x, float y, float z) {
      this.scale.set(x, y, z);
      this.visible = true;
   }

   @Override
   public final void setVisible(boolean force) {
      // Runs when forced or when visible is set, and every setter here sets visible.
      if(force || this.visible) {
         Matrix4 parentMatrix = SceneManager.peekMatrix();
         if((this.state & 1) == 1) {
            this.applyTransform(this.worldTransform);
         }

         // With a clip, this.matrix is sampled again only when the controller's frame moved and
         // the clip is resident; otherwise the previous sample is reused, and a clip that is not
         // resident is prefetched.
         AnimController controller = SceneManager.peekPending();
         if(controller != null && controller.hasClip()) {
            if(controller.hasMoved() && CurveCache.isResident(controller.getTag())) {
               controller.applyClip(this.boneIndex, this.matrix);
            } else if(!CurveCache.isResident(controller.getTag())) {
               CurveCache.prefetch(controller.getTag());
            }

            // The sampled matrix is combined with worldTransform through preMultiply, and then
            // with the parent matrix below.
            this.setLocalTransform(this.matrix);
            this.localTransform.preMultiply(this.worldTransform);
         } else {
            this.setLocalTransform(this.worldTransform);
         }

         this.localTransform.preMultiply(parentMatrix);
         this.visible = true;
      }

      // Rebuild the local matrix from the view matrix at the current position
      if(SceneManager.groupStack.size() != 0 && SceneManager.peekGroup().isDirty()) {
         Matrix4 local = this.localTransform;
         // The position is read from row 3 before local is overwritten by the view matrix.
         float x = local.get(3, 0);
         float y = local.get(3, 1);
         float z = local.get(3, 2);
         scratchMatrix.setPosition(x, y, z);
         local.set(SceneManager.getViewMatrix());
         local.preMultiply(scratchMatrix);
         local.multiply(scratchTransform.setScale(this.scale.x, this.scale.y, this.scale.z));
         local.multiply(scratchTransform.setRotation(this.rotation.x, this.rotation.y, this.rotation.z));
      }

      // Children read this matrix as their parent through peekMatrix until popMatrix.
      SceneManager.pushMatrix(this.localTransform);
      super.setVisible(force);
      SceneManager.popMatrix();
   }

   public final void setRotation(float x, float y, float z) {
      this.rotation.set(x, y, z);
      this.visible = true;
   }

   /**
    * Sets rotation first, then pre-multiplies scale and then translation; scratchTransform is
    * overwritten by each step.
    */
   public final void applyTransform(Matrix4 target) {
      target.setRotation(this.rotation.x, this.rotation.y, this.rotation.z);
      target.preMultiply(scratchTransform.setScale(this.scale.x, this.scale.y, this.scale.z));
      target.preMultiply(scratchTransform.setTranslation(this.translation.x, this.translation.y, this.translation.z));
   }

   public final Vector3 getTranslation() {
      return this.translation;
   }

   public final float getX() {
      return this.translation.x;
   }

   public final float getY() {
      return this.translation.y;
   }

   public final float getZ() {
      return this.translation.z;
   }

   public final Vector3 getScale() {
      return this.scale;
   }

   public final Vector3 getRotation() {
      return this.rotation;
   }

   public final int getBoneIndex() {
      return this.boneIndex;
   }

   public final int getState() {
      return this.state;
   }

   static {
      scratchMatrix = new Matrix4();
      nodeType = ResourceReader.crc16("FFTransformNode");
      scratchTransform = new Matrix4();
   }
}
