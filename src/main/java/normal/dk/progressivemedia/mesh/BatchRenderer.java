/*
 * Collects draw requests during a frame and replays them in flush with as few OpenGL state changes
 * as possible. queue sorts each request into one of three passes, and within a pass into one
 * MaterialQueue per render slot, reusing DrawCall objects left from earlier frames. flush walks
 * passes 0, 1 and 2 in that order, binds each slot's texture page once and draws its calls through
 * MeshCache.draw. init must run after RenderState.slots is filled and before the first queue,
 * because the per-slot index table is sized from that array.
 */
package normal.dk.progressivemedia.mesh;

import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.util.ObjectList;

public final class BatchRenderer {
    /**
     * One ObjectList of MaterialQueue per pass. Entries stay across frames so their DrawCall
     * objects can be reused.
     */
    static ObjectList[] queues;
    // For each pass (0 = no alpha test, 1 and 2 = alpha tested), the position
    // of each slot's queue in that pass, or -1 if it has none yet.
    static int[][] queueIndex;
    /**
     * View matrix reused by flush; it holds either identity or the current offset translation.
     */
    static Matrix2 scratch = new Matrix2();

    public static void init() {
        queueIndex = new int[3][RenderState.slots.length];
        for (int i = 0; i < RenderState.slots.length; ++i) {
            BatchRenderer.queueIndex[0][i] = -1;
            BatchRenderer.queueIndex[1][i] = -1;
            BatchRenderer.queueIndex[2][i] = -1;
        }
        (BatchRenderer.queues = new ObjectList[3])[0] = new ObjectList();
        BatchRenderer.queues[1] = new ObjectList();
        BatchRenderer.queues[2] = new ObjectList();
    }

    public static void queue(final int group, final int part, final int slotIndex, final Matrix2 matrix, final Matrix2 matrix2, final int flags, final float offsetX, final float offsetY, int blendMode) {
        // Only the first mesh index listed for (group, part) is drawn. A negative index means
        // there is nothing to draw, and the request is dropped.
        final int meshIndex = MeshCache.indexTable[group][part][0];

        if (meshIndex < 0) {
            return;
        }
        // Uploads the mesh now, so its GL buffer exists before flush draws it.
        if (MeshCache.meshes[meshIndex] == null) {
            MeshCache.ensureLoaded(meshIndex);
        }

        final SlotInfo slotInfo = RenderState.slots[slotIndex];
        
        // Pass: -1 means derive it from the slot's weight and texture page
        int pass = slotInfo.owner;
        // A non-negative owner is used as the pass number itself, so it must be below 3, the
        // number of queues.
        if (pass == -1) {
            if (slotInfo.weight < 1.0f) {
                pass = 2;
            } else if (slotInfo.pageId == -1) {
                pass = 0;
            } else {
                // The page's format value becomes the pass directly; -1 falls back to pass 0 just
                // below.
                pass = TextureManager.getFormat(slotInfo.pageId);
            }
        }

        if (pass == -1) pass = 0;

        // Colors that are not fully opaque go to the last pass
        if ((flags & 0xFF000000) != 0xFF000000) {
            // Example: flags 0x80FFFFFF has alpha byte 0x80, so it goes to pass 2 whatever the
            // slot chose. Only an alpha byte of 0xFF keeps the chosen pass.
            pass = 2;
        }

        MaterialQueue materialQueue = null;
        // A slot can have a separate queue in each pass, so the lookup is per pass and per slot.
        int queuePos = BatchRenderer.queueIndex[pass][slotIndex];
        if (queuePos != -1) {
            materialQueue = (MaterialQueue) BatchRenderer.queues[pass].get(queuePos);
        }
        if (materialQueue == null) {
            materialQueue = new MaterialQueue();
            materialQueue.slotIndex = slotIndex;
            BatchRenderer.queues[pass].add(materialQueue);
            // Records the new queue's position so later calls for this slot find it without
            // scanning.
            BatchRenderer.queueIndex[pass][slotIndex] = BatchRenderer.queues[pass].size() - 1;
        }

        DrawCall drawCall;
        // capacity counts the DrawCall objects already allocated in items, and count how many hold
        // this frame's data. Once flush resets count to zero, the objects in between are reused.
        if (materialQueue.capacity > materialQueue.count) {
            drawCall = (DrawCall) materialQueue.items.get(materialQueue.count);
        } else {
            materialQueue.items.add(drawCall = new DrawCall());
            ++materialQueue.capacity;
        }

        ++materialQueue.count;
        // Marks the queue for flush; any queue left clean this frame is skipped.
        materialQueue.dirty = true;
        // The stored transform is a copy of matrix multiplied by matrix2, so callers may reuse
        // their matrices after queue returns.
        drawCall.transform.copyFrom(matrix);
        drawCall.transform.multiply(matrix2);
        drawCall.slot = slotIndex;
        drawCall.meshIndex = meshIndex;
        drawCall.flags = flags;
        drawCall.offsetX = offsetX;
        drawCall.offsetY = offsetY;
        drawCall.state = blendMode;
    }

    public static void flush() {
        // The color and blend trackers start at the state set just below. The offset trackers
        // start at -1, so the first call with any other offset sets the view matrix.
        int flags = -1;
        int boundPage = -1;
        int blendState = 0;
        float offsetX = -1.0f;
        float offsetY = -1.0f;
        BatchRenderer.scratch.setIdentity();
        GlState.setColor(-1);
        GlState.resetBlend();
        GlState.setViewMatrix(BatchRenderer.scratch);
        
        // Passes draw in order 0, 1, 2, so pass 2 (low-weight slots and colors that are not
        // opaque) lands last. Blending enabled for pass 0 is not turned off in passes 1 and 2.
        for (int j = 0; j < BatchRenderer.queues.length; ++j) {
            switch (j) {
                case 1: {
                    GlState.setAlphaTest(true);
                    // Pass 1 uses alpha reference 0.75 and pass 2 uses 0.1, with the same
                    // comparison code in both.
                    GlState.alphaFunc(0.75f, 518);
                    break;
                }
                case 2: {
                    GlState.setAlphaTest(true);
                    GlState.alphaFunc(0.1f, 518);
                    break;
                }
                case 0: {
                    GlState.setBlend(true);
                    GlState.setAlphaTest(false);
                    break;
                }
            }
            
            // Main batch drawing loop: binds textures, transforms, and draws per material
            for (int k = 0; k < BatchRenderer.queues[j].size(); ++k) {
                final MaterialQueue materialQueue = (MaterialQueue)BatchRenderer.queues[j].get(k);
                if (!materialQueue.dirty) {
                    continue;
                }
                final SlotInfo slotInfo = RenderState.slots[materialQueue.slotIndex];
                
                // boundPage carries across queues and passes, so consecutive slots on the same
                // page bind it once.
                if (slotInfo.pageId != boundPage) {
                    TextureManager.bindFrame(slotInfo.pageId);
                    boundPage = slotInfo.pageId;
                }
                
                for (int l = 0; l < materialQueue.count; ++l) {
                    final DrawCall drawCall = (DrawCall)materialQueue.items.get(l);
                    
                    // Optimization: Minimize viewMatrix changes by checking if offsets changed
                    if (offsetX != drawCall.offsetX || offsetY != drawCall.offsetY) {
                        offsetX = drawCall.offsetX;
                        offsetY = drawCall.offsetY;
                        BatchRenderer.scratch.setTranslation(drawCall.offsetX, drawCall.offsetY, 0.0f);
                        GlState.setViewMatrix(BatchRenderer.scratch);
                    }
                    
                    // Optimization: Minimize color changes
                    if (flags != drawCall.flags) {
                        GlState.setColor(drawCall.flags);
                        flags = drawCall.flags;
                    }
                    
                    // Optimization: Minimize blend state changes
                    if (blendState != drawCall.state) {
                        blendState = drawCall.state;
                        // State 0 restores the default blend. Any other value uses blendFunc(1,
                        // 1), which in OpenGL is GL_ONE, GL_ONE additive blending.
                        if (blendState == 0) {
                            GlState.resetBlend();
                        } else {
                            GlState.blendFunc(1, 1);
                        }
                    }
                    
                    MeshCache.draw(drawCall.meshIndex, drawCall.transform);
                }
                
                // Resetting count keeps the DrawCall objects for reuse next frame. Clearing dirty
                // skips this queue until queue fills it again.
                materialQueue.count = 0;
                materialQueue.dirty = false;
            }
        }
    }
}
