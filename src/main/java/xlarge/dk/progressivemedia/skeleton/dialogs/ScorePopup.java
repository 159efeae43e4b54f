/*
 * Popup showing up to three amounts as "+n" labels, each with its own icon, in a three-cell grid
 * beside a header label. Amounts of zero or less keep their label in the grid but hidden. layout
 * places the header and grid below bodyPanel, then grows the popup to fit the grid.
 */
package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.widget.GridPanel;
import xlarge.dk.progressivemedia.skeleton.widget.IconLabel;
import xlarge.dk.progressivemedia.skeleton.widget.LayoutSpacer;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;

public final class ScorePopup extends Widget
{
    
    IconLabel header;
    GridPanel rows;
    
    public ScorePopup( String title, int middleAmount, int bottomAmount, int topAmount, Object data, int layoutHint, int styleHint, boolean closeable )
    {
        super.configure( title, StringTable.getString( 720977 ), data, 23, 0, true, 71, true );
        header = new IconLabel( 0, StringTable.getString( 720983 ), 8, 0 );
        rows = new GridPanel( false, 3, 0, 0, getWidth(), 32 );
        IconLabel topLabel = new IconLabel( LayoutSpacer.byId( 290 ), 0, "+" + topAmount, 0, 0, Graphics.designWidth );
        // The label is still created and added when hidden, so each amount always keeps its own
        // cell index.
        if( topAmount <= 0 )
            topLabel.setVisible( false );
        IconLabel middleLabel = new IconLabel( LayoutSpacer.byId( 293 ), 0, "+" + middleAmount, 0, 0, Graphics.designWidth );
        if( middleAmount <= 0 )
            middleLabel.setVisible( false );
        IconLabel bottomLabel = new IconLabel( LayoutSpacer.byId( 305 ), 0, "+" + bottomAmount, 0, 0, Graphics.designWidth );
        if( bottomAmount <= 0 )
            bottomLabel.setVisible( false );
        // Cells run top, middle, bottom (0 to 2), unlike the constructor's parameter order of
        // middle, bottom, top.
        rows.addChild( 0, topLabel, false );
        rows.addChild( 1, middleLabel, false );
        rows.addChild( 2, bottomLabel, false );
        addChild( header );
        addChild( rows );
    }

    @Override
    public final void layout()
    {
        super.layout();
        header.setX( bodyPanel.getLeft() );
        header.setY( bodyPanel.getBottom() + 8 );
        rows.setX( header.getRight() + 8 );
        rows.setY( bodyPanel.getBottom() + 8 );
        // Both edges are absolute, so the width spans from the header's right edge to the body's
        // right edge, less the 8 gap.
        rows.setWidth( bodyPanel.getAbsoluteRight() - header.getAbsoluteRight() - 8 );
        rows.layoutCells();
        // The height is set last because it depends on the grid's bottom, which is only final
        // after layoutCells; 16 adds a bottom margin.
        setHeight( rows.getBottom() + 16 );
    }
}
