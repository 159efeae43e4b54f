/*
 * Marks a tile as kind 25: getTypeId() returns 25, accepts() takes 25 on top of the base Tile's
 * kinds, and the debug readout is only its heading.
 */
package normal.dk.progressivemedia.skeleton.gamemap;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.skeleton.skin.Tile;

public final class BlockTile extends Tile {

    public BlockTile()
    {
    }

    public BlockTile(int x, int y)
    {
        super(x, y);
    }

    @Override
    public final boolean accepts(int kind)
    {
        return kind == 25 || super.accepts(kind);
    }

    @Override
    public final int getTypeId()
    {
        return 25;
    }

    /**
     * Draws one line and returns startY plus one FontMetrics.lineHeight[12], the y just below the
     * heading.
     */
    @Override
    public final int logTileInfo(int startY)
    {
        int y = startY;
        GraphicsCanvas.drawString(2, y, "BlockTile:", 0);
        y += FontMetrics.lineHeight[12];

        return y;
    }
}
