/*
 * A map unit read from an int record whose visible form switches between a preview marker, a move
 * model and an idle model, all attached to the camera controller. load reads the record, and
 * updateState then builds the move or idle model. attach hands the unit to a Building and drops
 * every model. activeCount is a static tally that activate raises and that deactivate and attach
 * lower, while gameState.completedChildren goes up in attach and down in detach.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.entity.Building;
import xlarge.dk.progressivemedia.skeleton.entity.GameObject;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;

public class Unit extends GameObject {

    public static int activeCount = 0;
    /**
     * Rows are the animation frame plus one, so frame -1 uses row 0; columns are the width cases
     * 4, 5, 6 and 16. Thirteen rows cover frames -1 to 11.
     */
    public static int[][] meshFrames = {{623, 624, 625, 626}, {639, 624, 640, 641}, {651, 624, 652, 653}, {633, 624, 634, 635}, {627, 624, 628, 629}, {657, 624, 658, 659}, {645, 624, 646, 647}, {623, 624, 625, 626}, {663, 624, 664, 665}, {669, 624, 670, 671}, {675, 624, 676, 677}, {685, 624, 686, 687}, {685, 624, 686, 687}};
    protected int type;
    protected int tileX;
    protected int tileY;
    protected int width;
    protected int height;
    protected int flags;
    protected int variant;
    public int tileIndex;
    public int state;
    protected boolean active;
    protected Model previewMesh;
    protected Model moveMesh;
    protected Model idleMesh;
    protected Building owner;
    public Territory gameState = null;

    private void releaseIdleMesh() {
        if (idleMesh != null) {
            idleMesh.detach();
            idleMesh.reset();
            idleMesh = null;
        }
    }

    /**
     * Reads ten consecutive ints in field order and returns the offset past them, e.g. offset 20
     * returns 30. The tenth value is a flag: the unit is active only when it is 1 and the tile
     * slot is usable.
     */
    public int load(int[] data, int offset) {
        type = data[(offset++)];
        tileX = data[(offset++)];
        tileY = data[(offset++)];
        width = data[(offset++)];
        height = data[(offset++)];
        flags = data[(offset++)];
        variant = data[(offset++)];
        tileIndex = data[(offset++)];
        state = data[(offset++)];

        if ((data[(offset++)] == 1) && (GameMap.isSlotUsable(tileIndex))) {
            active = true;
        } else {
            active = false;
        }

        GameMap.linkRideSlot(this, tileIndex);
        return offset;
    }

    public void releaseMeshes() {
        if (moveMesh != null) {
            moveMesh.detach();
            moveMesh.reset();
            moveMesh = null;
        }

        if (idleMesh != null) {
            idleMesh.detach();
            idleMesh.reset();
            idleMesh = null;
        }
    }

    /**
     * Rebuilds the preview marker unless the unit is already previewing and mode is 0; mode
     * becomes the z coordinate. The marker sits at the footprint centre, e.g. tileX 3 and width 4
     * give x = 96 + 64 = 160.
     */
    public final void showPreview(float mode) {
        if ((!isPreviewing()) || (mode != 0.0F)) {
            if (previewMesh != null) {
                previewMesh.detach();
                previewMesh.reset();
            }
            previewMesh = new Model();
            previewMesh.playLooped(681, false);
            previewMesh.attachTo(ParkSession.cameraController);
            previewMesh.startAnimation(166);
            float px = tileX * 32 + (width * 32 >> 1);
            float py = -(tileY * 32 + (height * 32 >> 1));
            previewMesh.setPosition(px, py, mode);
        }
    }

    /**
     * Counts the unit out of activeCount and into gameState's completed children, then removes the
     * preview, move and idle models.
     */
    public final void attach(Building host) {
        active = true;
        activeCount -= 1;

        if (gameState != null) {
            gameState.completedChildren += 1;
        }

        owner = host;
        clearPreview();
        clearMoveMesh();
        releaseIdleMesh();
    }

    /**
     * Does nothing unless a move model exists or resetMesh is set. Row is the theme slot's frame
     * plus one and column depends on width; for widths other than 4, 5, 6 and 16 no model is made.
     * The model gets a random quarter turn (0, 90, 180 or 270) and is centred on the footprint:
     * tileX 2 and width 5 give x = 64 + 80 = 144.
     */
    public final void updateMoveMesh(boolean resetMesh) {
        if ((moveMesh != null) || (resetMesh)) {
            clearMoveMesh();

            int frameIndex = getAnimationFrame();
            int meshId = -1;
            
            if (frameIndex == -1) {
                frameIndex = -1;
            }

            switch (width) {
                case 4:
                    meshId = meshFrames[(++frameIndex)][0];
                    break;
                case 5:
                    meshId = meshFrames[(++frameIndex)][1];
                    break;
                case 6:
                    meshId = meshFrames[(++frameIndex)][2];
                    break;
                case 16:
                    meshId = meshFrames[(++frameIndex)][3];
            }

            if (meshId != -1) {
                moveMesh = new Model();
                moveMesh.playLooped(meshId, true);

                int randomRotation = MathUtils.randomInRange(0, 3) * 90;

                moveMesh.scale(0.0F, 0.0F, randomRotation);
                moveMesh.attachTo(ParkSession.cameraController);

                float anchorX = tileX * 32.0F + width * 32.0F / 2.0F;
                float anchorY = -(tileY * 32.0F) - height * 32.0F / 2.0F;

                moveMesh.setPosition(anchorX, anchorY, 0.0F);
            }
        }
    }

    @Override
    public boolean matchesType(int supportType) {
        return ((supportType == 28) || (super.matchesType(supportType)));
    }

    @Override
    public int getType() {
        return 28;
    }

    public final void setOwner(Building newOwner) {
        owner = newOwner;
    }

    public final int getUnitType() {
        return type;
    }

    /**
     * Called after load to build the model that matches the loaded active flag.
     */
    public final void updateState() {
        if (active) {
            activate();
        } else {
            deactivate();
        }
    }

    public final void clearMoveMesh() {
        if (moveMesh != null) {
            moveMesh.detach();
            moveMesh.reset();
            moveMesh = null;
        }
    }

   /**
    * Scripts are refreshed only when a preview actually existed.
    */
   public final void clearPreview() {
        if (previewMesh != null) {
            previewMesh.detach();
            previewMesh.reset();
            previewMesh = null;
            ScriptManager.updateAll();
        }
    }

    /**
     * Undoes attach's completedChildren increment, then activate marks the unit active and builds
     * a fresh move model.
     */
    public final void detach() {
        if (gameState != null) {
            gameState.completedChildren -= 1;
        }

        activate();
    }

    public void activate() {
        active = true;
        releaseIdleMesh();
        updateMoveMesh(true);
        activeCount += 1;
    }

    /**
     * activeCount drops only if the unit was active, so repeated calls don't count twice. Widths 4
     * and 5 share one idle model id, and the move model is removed after the idle one is placed.
     */
    public final void deactivate() {
        if (active) activeCount -= 1;
        active = false;
        clearPreview();
        releaseIdleMesh();

        int resourceId = -1;
        switch (width) {
            case 4:
            case 5:
                resourceId = 620;

                break;
            case 6:
                resourceId = 621;

                break;
            case 16:
                resourceId = 622;
        }

        idleMesh = new Model();
        idleMesh.playLooped(resourceId, true);
        idleMesh.attachTo(ParkSession.cameraController);

        int randomRotation = MathUtils.randomInRange(0, 3) * 90;

        idleMesh.scale(0.0F, 0.0F, randomRotation);
        idleMesh.attachTo(ParkSession.cameraController);

        float anchorX = tileX * 32.0F + width * 32.0F / 2.0F;
        float anchorY = -(tileY * 32.0F) - height * 32.0F / 2.0F;

        idleMesh.setPosition(anchorX, anchorY, 0.0F);

        clearMoveMesh();
    }

    /**
     * Hit test against a circle around the move model, or else the idle model, with radius half
     * the smaller footprint side in world units: width 4 and height 6 give min(128, 192) / 2 = 64,
     * so the squared distance must be under 4096. A hit also clears the preview; with neither
     * model there is no hit.
     */
    public final boolean isClicked() {
        Vector3 touchPoint = GestureTracker.getSecondaryArc();

        if (moveMesh != null) {
            touchPoint.subtract(moveMesh.getWorldPosition());
        } else if (idleMesh != null) {
            touchPoint.subtract(idleMesh.getWorldPosition());
        } else {
            return false;
        }

        int minDim = Math.min(width * 32, height * 32);

        minDim >>= 1;

        float distSq = Math.abs(touchPoint.lengthSquared());
        if (distSq < minDim * minDim) {
            clearPreview();
            return true;
        }

        return false;
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * True while active but before a move model has been built.
     */
    public final boolean isPreviewing() {
        return (active) && (moveMesh == null);
    }

    /**
     * Centre tile by integer halving: width 5 adds 2.
     */
    public final Vector2 getTilePosition() {
        return new Vector2(tileX + (width >> 1), tileY + (height >> 1));
    }

    /**
     * Same integer centre scaled by 32, so for odd sizes it lies half a tile from the models'
     * anchor (tileX 0, width 5 gives 64, not 80).
     */
    public final Vector3 getWorldPosition() {
        return new Vector3((tileX + (width >> 1)) * 32, -(tileY + (height >> 1)) * 32, 0.0F);
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getX() {
        return tileX;
    }

    public final int getY() {
        return tileY;
    }

    public final int getTileIndex() {
        return tileIndex;
    }

    /**
     * Reads the frame from the theme slot with this unit's tileIndex, which must exist.
     */
    public int getAnimationFrame() {
        return GameMap.findThemeSlotById(tileIndex).getAnimationFrame();
    }

    public final Building getOwner() {
        return owner;
    }
}
