/*
 * Static scene state shared by the node classes: the root node, cameras, a frame counter and
 * stacks of transforms, groups, modifiers, effects and local transforms that nodes push and pop
 * around their children. init must run first; it loads cache tables from ArchiveReader and
 * allocates every stack. Each frame, updateAll advances timelines, snapshots the current camera
 * and runs the visibility pass from the root. renderAll then suspends pooled skeletons, draws
 * through the quad node when one exists or by ticking the root, and increments frameCount.
 */
package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.device.FrameTimer;
import xlarge.dk.progressivemedia.gfx.cache.Entry;
import xlarge.dk.progressivemedia.gfx.cache.GlState;
import xlarge.dk.progressivemedia.gfx.cache.MeshBatch;
import xlarge.dk.progressivemedia.gfx.cache.MeshCache;
import xlarge.dk.progressivemedia.gfx.cache.Records;
import xlarge.dk.progressivemedia.gfx.cache.SampleCache;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.math.Vector3;

public final class SceneManager {
   private static TransformNode2 rootNode;
   private static GroupNode activeGroup = null;
   public static ObjectStack groups;
   private static Vector3 scratchVector = new Vector3();
   public static ObjectStack modifiers;
   public static ObjectStack materials;
   private static QuadNode quadNode;
   public static boolean paused = false;
   public static ObjectStack transforms;
   /**
    * Inverse of the rotation part of the current camera's matrix, refreshed by pushLocalTransform.
    */
   public static Matrix4 globalTransform;
   /**
    * Models added by outermost groups during the visibility pass; renderAll suspends their
    * skeletons and clears it.
    */
   public static ObjectList pool;
   public static boolean initialized;
   public static int frameCount;
   /**
    * Must be set before updateAll once initialized, since updateAll copies it.
    */
   private static CameraNode currentCamera;
   public static boolean useCulling = false;
   private static CameraNode lastCamera;
   public static ObjectStack localTransforms;
   public static ObjectStack effects;
   public static boolean pendingAction;
   /**
    * Read by GroupNode.tick to force edge computation; init resets it.
    */
   public static boolean renderPending = false;
   public static Matrix4 initialTransform;

   public static int getFrameCount() {
      return frameCount;
   }

   public static void createCamera(int x, int y, int width, int height, int levels, int mode, boolean flag) {
      // Replaces any previous quad node with one built from fixed arguments; while it exists,
      // renderAll draws through it instead of ticking the root.
      quadNode = new QuadNode((QuadNode)null, 0, -6000, 6000, 6000, 3, 0, false);
   }

   public static void pushTransform(Matrix4 transform) {
      transforms.push(transform);
   }

   public static void addEffect(AnimController effect) {
      effects.push(effect);
   }

   public static void setCurrentCamera(CameraNode camera) {
      currentCamera = camera;
   }

   public static void addGroup(GroupNode group) {
      groups.push(group);
   }

   public static void addModifier(MaterialModifier modifier) {
      modifiers.push(modifier);
   }

   /**
    * With updateGlobal, the new top is copied, its translation dropped and the result inverted, so
    * globalTransform undoes only the rotation and scale; nodes pass true only when they are the
    * current camera.
    */
   public static void pushLocalTransform(Matrix4 transform, boolean updateGlobal) {
      localTransforms.push(transform);
      if(updateGlobal) {
         globalTransform.set(getTopLocalTransform());
         globalTransform.clearTranslation();
         globalTransform.invert();
      }

   }

   public static void suspendNode(Model model) {
      // The null check keeps a second suspend from overwriting the stashed parent; resumeNode
      // reattaches and clears it.
      if(model.parentNode == null) {
         model.parentNode = model.skeleton.getParent();
         model.skeleton.setParent((SceneNode)null);
      }

   }

   public static void init(ProjectionNode root) {
      MeshCache.init(64);
      // Reads a count followed by that many (float time, short frame) entries from a fixed archive
      // position.
      ArchiveReader.seek((short)-26933);
      short count = ArchiveReader.readShort();
      Records.entries = new Entry[count];

      for(int index = 0; index < count; ++index) {
         Records.entries[index] = new Entry();
         Entry entry = Records.entries[index];
         entry.time = ArchiveReader.readFloat();
         entry.frame = ArchiveReader.readShort();
      }

      ArchiveReader.nothing();
      SampleCache.init();
      MeshBatch.initialize();
      MeshTemplateCache.cache = new MeshTemplate[703];
      MeshTemplateCache.templateIds = ArchiveReader.readShortArray((short)1450);
      // The identity matrix is the permanent base of the transform stack.
      transforms = new ObjectStack();
      initialTransform = new Matrix4();
      initialTransform.identity();
      transforms.push(initialTransform);
      globalTransform = new Matrix4();
      groups = new ObjectStack();
      materials = new ObjectStack();
      effects = new ObjectStack();
      localTransforms = new ObjectStack();
      modifiers = new ObjectStack();
      pool = new ObjectList();
      MeshCache.ready = false;
      renderPending = false;
      paused = useCulling = false;
      initialized = true;
      rootNode = root;
      // The root's world matrix becomes the bottom entry that peekLocalTransform returns to
      // CameraNode.updatePlanes.
      pushLocalTransform(root.getWorldMatrix(), true);
      TimelineRegistry.timelines = new ObjectList();
      frameCount = 0;
   }

   public static void flushQueue() {
      SampleCache.flushPending();
   }

   public static void resumeNode(Model model) {
      if(model.parentNode != null) {
         model.skeleton.setParent(model.parentNode);
         model.parentNode = null;
      }

   }

   public static void updateAll() {
      // Drops the low 16 bits of the timer step.
      long step = FrameTimer.getStep() >> 16;

      // size is re-read on each iteration, so timelines registered while advancing also advance
      // this frame.
      for(int index = 0; index < TimelineRegistry.timelines.size(); ++index) {
         ((Timeline)TimelineRegistry.timelines.get(index)).advance(step);
      }

      if(initialized) {
         // Snapshots the camera before the visibility pass runs; currentCamera must be non-null
         // here.
         lastCamera = currentCamera.copy();
      }

      // Starts the visibility pass at the root; group and camera nodes push and pop the shared
      // stacks along the way.
      rootNode.setVisible(false);
   }

   public static void renderAll() {
      // Each pooled model's skeleton, if any, is suspended before drawing, then the pool is
      // emptied for the next pass.
      for(int index = 0; index < pool.size(); ++index) {
         Model model;
         if((model = (Model)pool.get(index)).skeleton != null) {
            model.skeleton.suspend();
         }
      }

      pool.clear();
      GlState.use3D();
      if(quadNode != null) {
         QuadNode quad = quadNode;
         ((ProjectionNode)rootNode).applyProjection();
         currentCamera.prepareRender();
         quad.update(true, 63);
         MeshBatch.flush();
         CameraNode.popCameraTransform();
      } else {
         rootNode.tick();
      }

      GlState.use2D();
      // Advances the counter only after drawing ends.
      ++frameCount;
   }

   public static TransformNode2 getRootNode() {
      return rootNode;
   }

   public static Matrix4 getTopTransform() {
      return (Matrix4)transforms.peek();
   }

   public static void popTransform() {
      transforms.pop();
   }

   public static GroupNode getTopGroup() {
      return (GroupNode)groups.peek();
   }

   public static void popGroup() {
      groups.pop();
   }

   public static AnimController getTopEffect() {
      return (AnimController)effects.peek();
   }

   public static void popEffect() {
      effects.pop();
   }

   public static Matrix4 getTopLocalTransform() {
      return (Matrix4)localTransforms.peek();
   }

   /**
    * Returns the bottom entry, the root matrix pushed by init, not the top.
    */
   public static Matrix4 peekLocalTransform() {
      return (Matrix4)localTransforms.bottom();
   }

   public static void popLocalTransform() {
      localTransforms.pop();
   }

   /**
    * Pops only the most recent modifier.
    */
   public static void clearModifiers() {
      modifiers.pop();
   }

   public static QuadNode getCamera() {
      return quadNode;
   }

   /**
    * Requires an existing quad node; afterwards renderAll falls back to ticking the root.
    */
   public static void releaseCamera() {
      quadNode.clear();
      quadNode = null;
   }

   public static CameraNode getCurrentCamera() {
      return currentCamera;
   }

   public static Matrix4 getGlobalTransform() {
      return globalTransform;
   }

   public static CameraNode getLastCamera() {
      return lastCamera;
   }
}
