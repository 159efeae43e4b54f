/*
 * Global static state for the scene: view, matrix, group, modifier and pending-controller stacks,
 * the current camera and the frame counter. initialize must run first: it loads the slot and mesh
 * tables through ResourceReader, creates the stacks, and seeds the view stack with the root's
 * transform, which cameras read as its bottom entry. Each frame, update advances timelines,
 * snapshots the current camera and runs the root's visibility pass. renderFrame then locks queued
 * models, draws through the quad tree or the root's update pass, and increments frameCount. Nodes
 * push onto these stacks during traversal and must pop in matching order.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.mesh.CurveCache;
import large.dk.progressivemedia.mesh.GlState;
import large.dk.progressivemedia.mesh.RenderQueue;
import large.dk.progressivemedia.mesh.Slot;
import large.dk.progressivemedia.mesh.SlotTable;
import large.dk.progressivemedia.engine.system.FrameClock;
import large.dk.progressivemedia.engine.scene.BaseNode;

public final class SceneManager
{
    public static CameraNode currentCamera;
    private static GroupNode currentGroup;
    private static Vector3 tempPosition;
    public static boolean syncPending;
    public static boolean transformDirty;
    public static boolean lightingEnabled;
    private static BaseNode rootNode;
    /**
     * Non-null after createFrustum, which switches renderFrame to the quad-tree path.
     */
    private static QuadTree activeFrustum;
    public static CameraNode cameraSnapshot;
    public static boolean snapshotEnabled;
    public static ObjectStack pendingStack;
    public static ObjectStack matrixStack;
    public static ObjectStack groupStack;
    public static ObjectStack auxStack;
    public static ObjectStack viewStack;
    public static ObjectStack modifierStack;
    /**
     * Inverse of the top view with its translation removed, refreshed by pushViewMatrix only when
     * its flag is true.
     */
    public static Matrix4 viewMatrix;
    public static Matrix4 baseMatrix;
    /**
     * Outermost GroupNodes queue their models here during the visibility pass; renderFrame locks
     * them and then clears the list.
     */
    public static ObjectList pendingNodes;
    public static int frameCount;
    public static boolean inited;
    
    public static int getFrameCount() {
        return SceneManager.frameCount;
    }
    
    public static void createFrustum(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final boolean b) {
        // Replaces any previous quad tree without clearing it.
        SceneManager.activeFrustum = new QuadTree(null, 0, -6000, 6000, 6000, 3, 0, false);
    }
    
    public static void pushPending(final AnimController animController) {
        SceneManager.pendingStack.push(animController);
    }
    
    public static void setCurrentCamera(final CameraNode currentCamera) {
        SceneManager.currentCamera = currentCamera;
    }
    
    public static void pushGroup(final GroupNode groupNode) {
        SceneManager.groupStack.push(groupNode);
    }
    
    public static void pushModifier(final ModifierNode modifierNode) {
        SceneManager.modifierStack.push(modifierNode);
    }
    
    public static void saveNodeState(final AnimatedModel animatedModel) {
        // The parent field doubles as the saved slot, so a second call while the node is detached
        // keeps the first saved parent.
        if (animatedModel.parent == null) {
            animatedModel.parent = animatedModel.node.getParent();
            animatedModel.node.setParent(null);
        }
    }
    
    public static void initialize(final ProjectionNode rootNode) {
        large.dk.progressivemedia.mesh.MeshCache.init(64);
        ResourceReader.seek((short)(-26933));
        // A count followed by that many weight and use pairs fills the slot table; the reader is
        // reset before the later reads.
        final short short1 = ResourceReader.readShort();
        SlotTable.slots = new Slot[short1];
        for (int i = 0; i < short1; ++i) {
            SlotTable.slots[i] = new Slot();
            final Slot slot;
            (slot = SlotTable.slots[i]).weight = ResourceReader.readFloat();
            slot.uses = ResourceReader.readShort();
        }
        ResourceReader.reset();
        CurveCache.load();
        RenderQueue.initQueues();
        MeshCache.cache = new MeshDef[703];
        MeshCache.offsets = ResourceReader.readShortArray((short)1450);
        SceneManager.matrixStack = new ObjectStack();
        SceneManager.baseMatrix = new Matrix4();
        SceneManager.baseMatrix.setIdentity();
        // Pushed first, so the identity base matrix is the bottom entry of the matrix stack.
        SceneManager.matrixStack.push(SceneManager.baseMatrix);
        SceneManager.viewMatrix = new Matrix4();
        SceneManager.groupStack = new ObjectStack();
        SceneManager.auxStack = new ObjectStack();
        SceneManager.pendingStack = new ObjectStack();
        SceneManager.viewStack = new ObjectStack();
        SceneManager.modifierStack = new ObjectStack();
        SceneManager.pendingNodes = new ObjectList();
        large.dk.progressivemedia.mesh.MeshCache.verbose = false;
        SceneManager.lightingEnabled = false;
        SceneManager.syncPending = false;
        SceneManager.transformDirty = false;
        SceneManager.snapshotEnabled = true;
        SceneManager.rootNode = rootNode;
        // The root transform becomes the bottom of the view stack, which CameraNode reads for its
        // planes, so initialize must precede any camera setVisible or copy.
        pushViewMatrix(rootNode.getLocalTransform(), true);
        TimelineRegistry.tracks = new ObjectList();
        SceneManager.frameCount = 0;
    }
    
    public static void pushMatrix(final Matrix4 e) {
        SceneManager.matrixStack.push(e);
    }
    
    public static void pushViewMatrix(final Matrix4 e, final boolean b) {
        SceneManager.viewStack.push(e);
        if (b) {
            // With b true, viewMatrix becomes the inverse of the new top after its translation is
            // cleared, leaving only the inverse of the remaining part.
            SceneManager.viewMatrix.set(peekView());
            SceneManager.viewMatrix.clearTranslation();
            SceneManager.viewMatrix.invert();
        }
    }
    
    public static void flushGraphics() {
        CurveCache.releaseUnused();
    }
    
    public static void restoreNodeState(final AnimatedModel animatedModel) {
        if (animatedModel.parent != null) {
            animatedModel.node.setParent(animatedModel.parent);
            animatedModel.parent = null;
        }
    }
    
    public static void update() {
        // The frame time shifted right by 16 bits is passed to every registered timeline before
        // the camera snapshot and the traversal.
        final long n = FrameClock.getFrameTime() >> 16;
        for (int i = 0; i < TimelineRegistry.tracks.size(); ++i) {
            ((AnimTimeline)TimelineRegistry.tracks.get(i)).advance(n);
        }
        if (SceneManager.snapshotEnabled) {
            // currentCamera must be set while snapshots are enabled; the copy leaves the view
            // stack unchanged.
            SceneManager.cameraSnapshot = SceneManager.currentCamera.copy();
        }
        // Visibility pass from the root, in which cameras rebuild their transforms and planes.
        SceneManager.rootNode.setVisible(false);
    }
    
    public static void renderFrame() {
        // Locks each queued model's node before drawing, then clears the queue so the next
        // visibility pass rebuilds it.
        for (int i = 0; i < SceneManager.pendingNodes.size(); ++i) {
            final AnimatedModel animatedModel;
            if ((animatedModel = (AnimatedModel)SceneManager.pendingNodes.get(i)).node != null) {
                animatedModel.node.lockNode();
            }
        }
        SceneManager.pendingNodes.clear();
        GlState.begin3D();
        if (SceneManager.activeFrustum != null) {
            final QuadTree activeFrustum = SceneManager.activeFrustum;
            ((ProjectionNode)SceneManager.rootNode).flush();
            // This push by prepareRender is popped by CameraNode.clearState after the render queue
            // flushes.
            SceneManager.currentCamera.prepareRender();
            activeFrustum.update(true, 63);
            RenderQueue.flush();
            CameraNode.clearState();
        }
        else {
            // Without a quad tree, the root's update pass does the drawing.
            SceneManager.rootNode.update();
        }
        GlState.end3D();
        // Incremented after drawing, so values recorded during this frame hold the old count.
        ++SceneManager.frameCount;
    }
    
    public static BaseNode getRoot() {
        return SceneManager.rootNode;
    }
    
    public static Matrix4 peekMatrix() {
        return (Matrix4)SceneManager.matrixStack.peek();
    }
    
    public static void popMatrix() {
        SceneManager.matrixStack.pop();
    }
    
    public static GroupNode peekGroup() {
        return (GroupNode)SceneManager.groupStack.peek();
    }
    
    public static void popGroup() {
        SceneManager.groupStack.pop();
    }
    
    public static AnimController peekPending() {
        return (AnimController)SceneManager.pendingStack.peek();
    }
    
    public static void popPending() {
        SceneManager.pendingStack.pop();
    }
    
    public static Matrix4 peekView() {
        return (Matrix4)SceneManager.viewStack.peek();
    }
    
    public static Matrix4 peekViewBottom() {
        // The bottom entry is the root transform pushed by initialize.
        return (Matrix4)SceneManager.viewStack.bottom();
    }
    
    public static void popView() {
        SceneManager.viewStack.pop();
    }
    
    public static void clearModifiers() {
        // Pops only the top entry, matching one pushModifier.
        SceneManager.modifierStack.pop();
    }
    
    public static QuadTree getActiveFrustum() {
        return SceneManager.activeFrustum;
    }
    
    public static void releaseFrustum() {
        // The active frustum must be non-null here.
        SceneManager.activeFrustum.clear();
        SceneManager.activeFrustum = null;
    }
    
    public static CameraNode getCurrentCamera() {
        return SceneManager.currentCamera;
    }
    
    public static Matrix4 getViewMatrix() {
        return SceneManager.viewMatrix;
    }
    
    public static CameraNode getSnapshot() {
        return SceneManager.cameraSnapshot;
    }
    
    static {
        SceneManager.currentGroup = null;
        SceneManager.tempPosition = new Vector3();
        SceneManager.syncPending = false;
        SceneManager.transformDirty = false;
        SceneManager.lightingEnabled = false;
    }
}
