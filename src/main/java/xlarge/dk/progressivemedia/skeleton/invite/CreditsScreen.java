/*
 * Slide-in credits screen built from a fixed, ordered list of heading and name lines, rendered
 * into a framed text panel. init fills the static list and the panel; release empties and drops
 * the list. update requests a HUD shake on every tick while state is 2, and onAction resets the
 * shake to zero when switching to page 12.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.popup.IdText;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.TextPanel;

public final class CreditsScreen extends SlidingScreen
{
    
    /**
     * Static, so it is shared by all instances; each init replaces it with a new list.
     */
    private static ObjectList credits;
    
    public CreditsScreen()
    {
    }
    
    @Override
    public final void onAction()
    {
        GameHud.switchPage( 12, 2 );
        // Zeroes the shake that update keeps setting while state is 2, so it stops when leaving.
        GameHud.setShake( 0.0F, 0.0F );
    }
    
    @Override
    public final void init()
    {
        super.setTitle( StringTable.getString( 1835041 ) );
        credits = new ObjectList();
        // Entries with id 6 and id 11 alternate between a heading and the lines listed under it;
        // the id is passed to addText, and empty id-11 entries leave a gap between sections.
        credits.push( new IdText( 6, StringTable.getString( 0x260000 ) ) );
        credits.push( new IdText( 11, "Paul Reed" ) );
        credits.push( new IdText( 11, "" ) );
        credits.push( new IdText( 6, StringTable.getString( 0x260001 ) ) );
        credits.push( new IdText( 11, "Mark Hollis" ) );
        credits.push( new IdText( 11, "Leo Grant" ) );
        credits.push( new IdText( 11, "Sam Doyle" ) );
        credits.push( new IdText( 11, "" ) );
        credits.push( new IdText( 6, StringTable.getString( 0x260002 ) ) );
        credits.push( new IdText( 11, "Ben Carver" ) );
        credits.push( new IdText( 11, "" ) );
        credits.push( new IdText( 6, StringTable.getString( 0x260003 ) ) );
        credits.push( new IdText( 11, "Erik Vos" ) );
        credits.push( new IdText( 11, "" ) );
        credits.push( new IdText( 6, StringTable.getString( 0x260004 ) ) );
        credits.push( new IdText( 11, "Karl M Lund" ) );
        credits.push( new IdText( 11, "Anders Holm" ) );
        credits.push( new IdText( 11, "Ole Berg Dahl" ) );
        credits.push( new IdText( 11, "" ) );
        credits.push( new IdText( 6, StringTable.getString( 0x260005 ) ) );
        credits.push( new IdText( 11, "Lars Moller" ) );
        credits.push( new IdText( 11, "" ) );
        credits.push( new IdText( 6, "Bluepeak Games" ) );
        credits.push( new IdText( 11, "Johan Ek" ) );
        credits.push( new IdText( 11, "Mads Kjaer" ) );
        credits.push( new IdText( 11, "Per Lind" ) );
        SpriteWidget frame = new SpriteWidget( false, SkinRenderer.sliderTiles, 255, 8, 8, listArea.getWidth() - 16, listArea.getHeight() - 16 );
        listArea.addChild( frame );
        TextPanel textPanel = new TextPanel( 8, 8, frame.getWidth() - 16, frame.getHeight() - 16 );
        textPanel.setPaddingY( 80 );
        // The last flag is true only for the final entry: with 26 entries it is set when k is 25.
        for( int k = 0; k < credits.size(); k++ )
        {
            IdText idtext = ( IdText ) credits.get( k );
            textPanel.addText( idtext.text, idtext.id, true, k == credits.size() - 1 );
        }

        frame.addChild( textPanel );
    }
    
    @Override
    public final void release()
    {
        // The null check means a release before init, or a second release, leaves the list alone.
        if( credits != null )
        {
            credits.clear();
            credits = null;
        }
        super.release();
    }
    
    @Override
    public final int update()
    {
        int i = super.update();
        switch( state )
        {
        case 2: // '\002'
            // Called on every update while state is 2, not just once on entering it.
            GameHud.setShake( 5F, 2.0F );
            break;

        default:
            break;
        }
        return i;
    }
}
