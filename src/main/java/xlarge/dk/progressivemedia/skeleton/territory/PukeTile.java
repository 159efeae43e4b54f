/*
 * A spill left on a map tile. The three-argument constructor draws splatter meshes for the sides
 * in dirMask and then registers the tile. onReset adds the frame delta on each call and removes
 * objects of type 11 at the cell once the total reaches 60000, and detach frees the meshes. Each
 * of the four mesh slots holds at most one model.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.entity.TileObject;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;

public final class PukeTile extends TileObject {

    /**
     * Incremented once per spawnSplatter call; as a byte it wraps to -128 after 127.
     */
    public byte amount;
    public int connections;
    private int timer = 0;
    private Model[] meshes;

    public PukeTile() {
        super(0, 0);
        meshes = new Model[4];
        needsRedraw = true;
    }

    public PukeTile(int tileX, int tileY, int dirMask) {
        super(tileX, tileY);
        this.amount = 0;
        meshes = new Model[4];

        spawnSplatter(dirMask);
        GameMap.addObject(tileX, tileY, this);

        needsRedraw = true;
    }

    /**
     * Same id as getType, matchesType and the removal in onReset.
     */
    public static int getClassId() {
        return 11;
    }

    @Override
    public final void onReset() {
        timer = (int) (timer + GameMain.frameDelta);

        if (timer >= 60000) {
            GameMap.removeObjectOfType(tileX, tileY, 11, true);
        }
    }

    /**
     * Each model is detached and reset before its slot is cleared, so a second detach finds
     * nothing to free.
     */
    @Override
    public final void detach() {
        super.detach();
        for (int i = 0; i < 4; i++) {
            if (meshes[i] != null) {
                meshes[i].detach();
                meshes[i].reset();
                meshes[i] = null;
            }
        }
    }

    @Override
    public final boolean matchesType(int supportType) {
        return (supportType == 11) || super.matchesType(supportType);
    }

    @Override
    public final int getType() {
        return 11;
    }

    /**
     * Adds a model for each bit of direction that connections lacks, rotated by side (1 gives 270,
     * 2 gives 180, 4 gives 90, 8 gives 0) and placed at the tile centre at z 0.02. If the slot for
     * a bit already has a model, the method returns at once and later bits are not handled.
     */
    public final void spawnSplatter(int direction) {
        amount = (byte) (amount + 1);
        for (int i = 0; i < 4; i++) {
            if (((1 << i & direction) != 0) && ((connections & 1 << i) == 0)) {
                float rotation;
                // Rotation and slot come from the current direction bit.
                switch (1 << i) {
                    case 1:
                        rotation = 270.0F;
                        break;
                    case 2:
                        rotation = 180.0F;
                        break;
                    case 4:
                        rotation = 90.0F;
                        break;
                    default:
                        rotation = 0.0F;
                }

                int slot = GameMap.directionIndexForBit[1 << i];
                if (meshes[slot] != null) {
                    return;
                }
                meshes[slot] = new Model();
                meshes[slot].playWithBlend(330, true, 16.0F);
                meshes[slot].attachTo(ParkSession.cameraController);
                meshes[slot].setPosition(tileX * 32 + 16.0F, -(tileY * 32 + 16), 0.02F);
                meshes[slot].scale(0.0F, 0.0F, rotation);
            }
        }
    }

    /**
     * World position of the lowest-numbered slot holding a model, or null when all four are empty.
     */
    public final Vector3 getFirstMesh() {
        for (int i = 0; i < 4; i++) {
            if (meshes[i] != null) {
                return meshes[i].getWorldPosition();
            }
        }

        return null;
    }

    @Override
    public final int computeTileOffset(int y) {
        Graphics.drawText(2, y, "Puke:", 0);
        y += Font.ascent[12];
        Graphics.drawText(2, y, "amount -> " + amount, 0);
        return y + Font.ascent[12];
    }
}
