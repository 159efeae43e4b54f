/*
 * Debug-info tile of type 26 that accepts type 26 on top of whatever TileObject accepts and draws
 * three text lines: its label and the values of boredom and bins.
 */
package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.entity.TileObject;

/**
 * Tile of type 26 that holds two numeric attributes and prints them in its debug output.
 */
public final class AttributeTile extends TileObject {
    private int boredom;
    private int bins;

    public static int getTileId() {
        return 26;
    }

    @Override
    public final boolean matchesType(int requestedType) {
        return requestedType == 26 || super.matchesType(requestedType);
    }

    @Override
    public final int getType() {
        return 26;
    }

    /**
     * Each line is drawn at x=2, and y grows by Font.ascent[12] after each one, so the caller gets
     * y plus three line heights back and can keep drawing below.
     */
    @Override
    public final int computeTileOffset(int y) {
        Graphics.drawText(2, y, "AttributeTile:", 0);
        y += Font.ascent[12];
        Graphics.drawText(2, y, "boredom -> " + boredom, 0);
        y += Font.ascent[12];
        Graphics.drawText(2, y, "bins -> " + bins, 0);
        y += Font.ascent[12];
        return y;
    }
}
