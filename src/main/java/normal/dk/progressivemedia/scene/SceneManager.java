/*
 * Holds the global render state as static fields and drives each frame. init must run first. It
 * loads the render slot table from the bundle, creates the matrix, group, modifier and layer
 * stacks, and pushes the projection's transform as the bottom of the transform stack, where camera
 * plane extraction reads it. update advances every active timer, snapshots the active camera and
 * runs the visibility pass from the root. render then hides bodies queued during that pass and
 * either draws the cull tree between a camera push and pop or resets the root, before counting the
 * frame.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.device.FrameClock;
import normal.dk.progressivemedia.mesh.BatchRenderer;
import normal.dk.progressivemedia.mesh.GlState;
import normal.dk.progressivemedia.mesh.PageCache;
import normal.dk.progressivemedia.mesh.MeshCache;
import normal.dk.progressivemedia.mesh.RenderState;
import normal.dk.progressivemedia.mesh.SlotInfo;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.engine.scene.BaseNode;

public final class SceneManager {
    public static boolean busy;
    public static CameraNode activeCamera;
    public static CameraNode cameraSnapshot;
    public static boolean ready;
    public static ObjectStack cameraList;
    public static ObjectStack viewStack;
    public static ObjectStack groupStack;
    public static ObjectStack nodeStack;
    public static ObjectStack transformStack;
    public static ObjectStack modifierStack;
    /**
     * Inverse of the top transform with its translation cleared; only pushTransform calls that ask
     * for it recompute it.
     */
    public static Matrix2 frameMatrix;
    public static Matrix2 identityMatrix;
    public static ObjectList objectList;
    /**
     * Incremented at the end of each render; GroupContainer.reset and CameraNode.setVisible record
     * it.
     */
    public static int frameCount;
    private static BaseNode root;
    /**
     * When initCull has set this, render draws through the tree instead of calling root.reset.
     */
    private static QuadTree cullContext;
    private static GroupContainer currentGroup = null;
    private static Vector3 tmpVector = new Vector3();
    public static boolean skipCull = false;
    public static boolean skipMaterial = false;
    /**
     * Read by GroupContainer.reset: when true, every enabled group rebuilds its box corners.
     */
    public static boolean dirty = false;

    public static int getFrameCount() {
        return frameCount;
    }

    /**
     * Builds the cull tree with fixed arguments, switching render to the tree path until
     * clearCull.
     */
    public static void initCull(int x1, int y1, int x2, int y2, int levels, int flags, boolean enabled) {
        cullContext = new QuadTree(null, 0, -6000, 6000, 6000, 3, 0, false);
    }

    public static void pushLayer(AnimController controller) {
        cameraList.push(controller);
    }

    public static void setCamera(CameraNode camera) {
        activeCamera = camera;
    }

    public static void pushGroup(GroupContainer group) {
        groupStack.push(group);
    }

    public static void pushModifier(MaterialModifier modifier) {
        modifierStack.push(modifier);
    }

    /**
     * Detaches the actor's body from its parent and remembers that parent on the actor. A second
     * call does nothing while a parent is remembered, and detachNode undoes it.
     */
    public static void attachNode(Actor actor) {
        if (actor.parent == null) {
            actor.parent = actor.body.getParent();
            actor.body.setParent(null);
        }

    }

    public static void init(ProjectionNode projection) {
        MeshCache.loadData(64);
        BundleReader.seekTo((short) -26933);
        // The bundle section is a count followed by that many pairs of float weight and short page
        // id.
        short slotCount = BundleReader.readShort();
        RenderState.slots = new SlotInfo[slotCount];

        for(int i = 0; i < slotCount; ++i) {
            RenderState.slots[i] = new SlotInfo();
            SlotInfo slot = RenderState.slots[i];
            slot.weight = BundleReader.readFloat();
            slot.pageId = BundleReader.readShort();
        }

        BundleReader.release();
        PageCache.init();
        BatchRenderer.init();
        MeshDataRegistry.meshes = new MeshData[703];
        MeshDataRegistry.meshSpecs = BundleReader.readShorts((short)1450);
        viewStack = new ObjectStack();
        identityMatrix = new Matrix2();
        identityMatrix.setIdentity();
        // The identity stays at the bottom of the view stack, so getViewMatrix has an entry before
        // anything is pushed.
        viewStack.push(identityMatrix);
        frameMatrix = new Matrix2();
        groupStack = new ObjectStack();
        nodeStack = new ObjectStack();
        cameraList = new ObjectStack();
        transformStack = new ObjectStack();
        modifierStack = new ObjectStack();
        objectList = new ObjectList();
        MeshCache.initialized = false;
        dirty = false;
        skipCull = false;
        skipMaterial = false;
        ready = true;
        root = projection;
        // Pushed with updateFrame true, so frameMatrix is valid from the start. This entry stays
        // at the bottom of the stack, where peekTransform finds it.
        pushTransform(projection.getLocalTransform(), true);
        TimerRegistry.active = new ObjectList();
        frameCount = 0;
    }

    public static void pushMatrix(Matrix2 matrix) {
        viewStack.push(matrix);
    }

    /**
     * When updateFrame is true, frameMatrix becomes the inverse of the new top with translation
     * removed, so only its rotation and scale are undone.
     */
    public static void pushTransform(Matrix2 transform, boolean updateFrame) {
        transformStack.push(transform);
        if (updateFrame) {
            frameMatrix.copyFrom(getTopTransform());
            frameMatrix.clearTranslation();
            frameMatrix.invert();
        }

    }

    public static void endFrame() {
        PageCache.clearPins();
    }

    public static void detachNode(Actor actor) {
        if (actor.parent != null) {
            actor.body.setParent(actor.parent);
            actor.parent = null;
        }

    }

    public static void update() {
        // The smoothed delta is shifted right by 16, dropping its low 16 bits before timers see
        // it.
        long delta = FrameClock.getSmoothedDelta() >> 16;

        for(int i = 0; i < TimerRegistry.active.size(); ++i) {
            ((AnimTimer)TimerRegistry.active.get(i)).advance(delta);
        }

        if (ready) {
            // The snapshot is a detached copy, so later changes to the active camera do not alter
            // it.
            cameraSnapshot = activeCamera.copy();
        }

        // Visibility pass: GroupContainers add their actors to objectList here for render to hide.
        root.setVisible(false);
    }

    public static void render() {
        for(int i = 0; i < objectList.size(); ++i) {
            Actor actor = (Actor)objectList.get(i);
            // Actors whose body is null are skipped.
            if (actor.body != null) {
                actor.body.hide();
            }
        }

        objectList.clear();
        GlState.enable3D();
        if (cullContext != null) {
            QuadTree tree = cullContext;
            ((ProjectionNode)root).applyProjection();
            activeCamera.prepareDraw();
            // 63 enables all six frustum planes for the tree's culling.
            tree.updateState(true, 63);
            BatchRenderer.flush();
            // Pops the transform that activeCamera.prepareDraw pushed above.
            CameraNode.clearCameraStack();
        } else {
            root.reset();
        }

        GlState.disable3D();
        ++frameCount;
    }

    public static BaseNode getRoot() {
        return root;
    }

    public static Matrix2 getViewMatrix() {
        return (Matrix2)viewStack.peek();
    }

    public static void popViewMatrix() {
        viewStack.pop();
    }

    public static void popGroup() {
        groupStack.pop();
    }

    public static GroupContainer getTopGroup() {
        return (GroupContainer)groupStack.peek();
    }

    public static void popLayer() {
        cameraList.pop();
    }

    public static AnimController getTopLayer() {
        return (AnimController)cameraList.peek();
    }

    public static void popMaterial() {
        modifierStack.pop();
    }

    public static Matrix2 getTopTransform() {
        return (Matrix2)transformStack.peek();
    }

    /**
     * Returns the bottom entry, not the top; CameraNode.updateFrustum relies on this.
     */
    public static Matrix2 peekTransform() {
        return (Matrix2)transformStack.bottom();
    }

    public static void popTransform() {
        transformStack.pop();
    }

    public static QuadTree getCullContext() {
        return cullContext;
    }

    /**
     * Requires an earlier initCull; afterwards render falls back to root.reset.
     */
    public static void clearCull() {
        cullContext.clear();
        cullContext = null;
    }

    public static CameraNode getCamera() {
        return activeCamera;
    }

    public static Matrix2 getFrameMatrix() {
        return frameMatrix;
    }

    public static CameraNode getLastCamera() {
        return cameraSnapshot;
    }
}
