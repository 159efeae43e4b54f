/*
 * Popup for a Quest item that passes the item's timeLimit as the first setup argument and draws
 * that value as its icon. The first body line is logged as the popup opens. The icon is drawn
 * centred over a scaled backdrop sprite, and layout only defers to the parent.
 */
package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.util.FixedMath;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.widget.ImageDialog;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;

public final class IconPopup extends ImageDialog
{
    public IconPopup( Quest item, String title, Object data, boolean closeable )
    {
        super.setup( item.timeLimit, false, title, null, StringTable.getString( 983098 ), data, 0, -1, closeable, 107, false );
    }
    
    @Override
    public final void onShow()
    {
        // Logs the first body item's text with tag 32 before the parent shows the popup, so
        // bodyPanel must already hold at least one item here.
        GameLog.log( new LogEntry( 32L, bodyPanel.getItem( 0 ).getText() ) );
        super.onShow();
    }
    
    @Override
    public final void drawIcon( int icon, int x, int y, int width, int height )
    {
        // The centre is found by halving with a shift, so odd sizes round down: x 10 and width 51
        // give 35.
        int centerX = x + ( width >> 1 );
        int centerY = y + ( height >> 1 );
        // The scale is computed from a box 1.2 times the rect, truncated to int (width 100 gives
        // 120).
        int scale = FlowScroller.minScaledValue( 196, 251, ( int ) ( width * 1.2F ), ( int ) ( height * 1.2F ) );
        // backdrop sprite centred behind the icon
        TextureManager.draw( 307, centerX - ( FixedMath.multiply( scale, 6094848 ) >> 16 ), centerY - ( FixedMath.multiply( scale, 6094848 ) >> 16 ), scale );
        // Drawn after the backdrop so the icon appears on top, at the same centre and scale.
        SkinRenderer.drawScaled( icon, centerX, centerY, scale, 0.5F, 0.5F );
    }
    
    @Override
    public final void layout()
    {
        super.layout();
    }
}
