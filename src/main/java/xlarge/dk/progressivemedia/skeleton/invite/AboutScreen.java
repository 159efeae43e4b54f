/*
 * Slide-in about screen that shows one text block, with the version number substituted into a
 * localized string, inside a framed text panel. The action returns to HUD page 12 with argument 2.
 * release and update only defer to the parent.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.TextPanel;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;

public final class AboutScreen extends SlidingScreen
{
    
    public AboutScreen()
    {
    }
    
    @Override
    public final void onAction()
    {
        GameHud.switchPage( 12, 2 );
    }
    
    @Override
    public final void init()
    {
        super.setTitle( StringTable.getString( 1835043 ) );
        // The frame is inset 8 on each side of listArea, so 16 is taken from its width and height.
        SpriteWidget frame = new SpriteWidget( false, SkinRenderer.sliderTiles, 255, 8, 8, listArea.getWidth() - 16, listArea.getHeight() - 16 );
        listArea.addChild( frame );
        int version[] = Clock.getVersion();
        // Joins the first three elements with dots, e.g. {1, 4, 2} gives "1.4.2", so getVersion
        // must return at least three values.
        String version_str = version[0] + "." + version[1] + "." + version[2];
        TextWidget aboutText = new TextWidget( 0, 0, frame.getWidth(), 0, 0, MathUtils.replacePlaceholder( StringTable.getString( 1835049 ), version_str ), 12 );
        TextPanel textPanel = new TextPanel( 8, 8, frame.getWidth() - 16, frame.getHeight() - 16 );
        // The text panel sits inset 8 inside the frame, with vertical padding added around its
        // items.
        textPanel.setPaddingY( 80 );
        textPanel.addItem( aboutText, true );
        frame.addChild( textPanel );
    }
    
    @Override
    public final void release()
    {
        super.release();
    }
    
    @Override
    public final int update()
    {
        int i = super.update();
        return i;
    }
}
