/*
 * Debug-info tile of type 25 that accepts type 25 on top of TileObject's types and draws one text
 * line with its label.
 */
package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.entity.TileObject;

/**
 * Tile of type 25 that prints its name in its debug output.
 */
public final class BlockTile extends TileObject {
    public BlockTile() { super(); }
    public BlockTile(int x, int y) { super(x, y); }

    @Override
    public final boolean matchesType(int requestedType) {
        return requestedType == 25 || super.matchesType(requestedType);
    }

    @Override
    public final int getType() {
        return 25;
    }

    /**
     * Returns y advanced by one Font.ascent[12] line, so the next debug block starts below this
     * one.
     */
    @Override
    public final int computeTileOffset(int y) {
        Graphics.drawText(2, y, "BlockTile:", 0);
        y += Font.ascent[12];
        return y;
    }
}
