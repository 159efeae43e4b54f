/*
 * Draws a three-line debug readout (a heading, then the current boredom and bins values) and
 * reports type id 26, both through the static typeId() and the getTypeId() override. accepts()
 * takes kind 26 and anything the base Tile accepts.
 */
package normal.dk.progressivemedia.skeleton.gamemap;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.skeleton.skin.Tile;

public final class AttributeTile extends Tile {

    private int boredom;
    private int bins;

    public static int typeId()
    {
        return 26;
    }

    @Override
    public final boolean accepts(int kind)
    {
        return kind == 26 || super.accepts(kind);
    }

    @Override
    public final int getTypeId()
    {
        return 26;
    }

    /**
     * Each line is drawn at x = 2 and moves y down by FontMetrics.lineHeight[12], so the return
     * value is startY plus three line heights, where the caller can draw its next line.
     */
    @Override
    public final int logTileInfo(int startY)
    {
        int y = startY;
        GraphicsCanvas.drawString(2, y, "AttributeTile:", 0);
        y += FontMetrics.lineHeight[12];
        GraphicsCanvas.drawString(2, y, "boredom -> " + boredom, 0);
        y += FontMetrics.lineHeight[12];
        GraphicsCanvas.drawString(2, y, "bins -> " + bins, 0);
        y += FontMetrics.lineHeight[12];

        return y;
    }
}
