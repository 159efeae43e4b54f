/*
 * Slide-in social screen that lists friend cards in a FlowScroller. onEnter hides all ads, creates
 * or reshows one shared ad, and requests the friend list when the account state is 4. While state
 * is 1 or 2 and the account state is 4, update rebuilds the cards once refreshFriends is set. It
 * also consumes a finished pendingRequest by adding cards for the ids it returns, or shows an
 * error popup. hide and release hide the shared ad.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.burstly.BurstlyAd;
import xlarge.dk.progressivemedia.burstly.BurstlyManager;
import xlarge.dk.progressivemedia.burstly.ZoneIds;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.xml.XmlParser;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.NullSafeComparator;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import xlarge.dk.progressivemedia.skeleton.particle.StoreManager;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.popup.UserCardPanel;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.util.TextUtils2;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class SocialScreen extends SlidingScreen
{
    
    private static boolean initialized = false;
    /**
     * Polled by update; it is set back to null once done, whether it succeeded or failed.
     */
    private static AsyncTask2 pendingRequest = null;
    /**
     * Set from outside to request a rebuild; update clears it after one check, even if no friend
     * list was available yet.
     */
    public static boolean refreshFriends = false;
    /**
     * Shared by all instances: created on the first onEnter, then only shown and hidden.
     */
    private static BurstlyAd loader = null;
    
    public SocialScreen()
    {
    }
    
    @Override
    public final void onAction()
    {
        ParkSession.pushState( 5 );
    }
    
    @Override
    public final void init()
    {
        // A template card used only for measuring: its height sizes the layout and the scroller,
        // and its width sets the spacing, but it is never added.
        UserCardPanel usercardpanel = new UserCardPanel( null, 2, 0, 0 );
        usercardpanel.setAlpha( 129 );
        super.buildLayout( StringTable.getString( 0x80001 ), usercardpanel.getHeight() + 120 );
        rootLayer = new FlowScroller( 0xffffff, 0, 0, listArea.getWidth(), listArea.getHeight(), 8 );
        rootLayer.setScaleEnabled( false );
        listArea.addChild( rootLayer );
        rootLayer.setHeight( usercardpanel.getHeight() );
        // The spacing is a sixteenth of the card width, e.g. 320 gives 20.
        rootLayer.setSpacing( usercardpanel.getWidth() >> 4 );
    }
    
    @Override
    public final void release()
    {
        if( loader != null )
            loader.hide();
        super.release();
    }
    
    @Override
    public final int update()
    {
        int i = super.update();
        // Both the list rebuild and the request handling run only while the screen is in state 1
        // or 2 and the account state is 4.
        if( ( state == 1 || state == 2 ) && StoreManager.getAccountState() == 4 )
        {
            if( refreshFriends )
            {
                EASocialUser users[] = StoreManager.getFriends( false );
                // The rebuild runs only when a friend list exists and friendsRequested is false.
                if( users != null && !StoreManager.friendsRequested )
                {
                    // Existing cards are cleared first so a rebuild never duplicates them.
                    rootLayer.resetItems();
                    String username = StoreManager.getUsername();
                    for( int k = 0; k < users.length; k++ )
                        if( users[k].is_app_user && users[k].isFriend && NullSafeComparator.compare( username, users[k].username ) != 0 )
                        {
                            UserCardPanel card = new UserCardPanel( users[k], rootLayer.getItemCount(), 0, 0 );
                            // Alpha falls with the list index from 128, e.g. k 3 gives 125;
                            // skipped users still count, so the values can have gaps.
                            card.setAlpha( 128 - k );
                            rootLayer.addItem( card, true );
                        }

                }
                refreshFriends = false;
            }
            // Handled only once the task reports done; a failed task is dropped without any
            // message.
            if( pendingRequest != null && pendingRequest.isDone() )
            {
                if( pendingRequest.isSucceeded() )
                {
                    String response = pendingRequest.text;
                    // A null result from parseError means the response carried no error.
                    if( ParkService.parseError( response, false ) == null )
                    {
                        // add a card for every friend whose id is listed in the comma separated config value
                        EASocialUser users[] = StoreManager.getFriends( false );
                        // The configValue content is split on commas, e.g. "a,b" gives two ids.
                        // Each id is matched against every friend's mayhemId, so cards follow the
                        // id order.
                        String ids[] = TextUtils2.splitByDelimiter( XmlParser.findNode( new XmlParser( response ), "configValue" ).getContent(), "," );
                        for( int idIndex = 0; idIndex < ids.length; idIndex++ )
                        {
                            for( int userIndex = 0; userIndex < users.length; userIndex++ )
                                if( NullSafeComparator.compare( users[userIndex].mayhemId, ids[idIndex] ) == 0 )
                                {
                                    UserCardPanel card = new UserCardPanel( users[userIndex], rootLayer.getItemCount(), 0, 0 );
                                    // Alpha follows the id's position in the list, not the
                                    // friend's.
                                    card.setAlpha( 128 - idIndex );
                                    rootLayer.addItem( card, true );
                                }

                        }

                    } else
                    {
                        // On an error response, shows a popup and switches the HUD to page 0 with
                        // argument -1.
                        GameState.createWidget( StringTable.getString( 720915 ), StringTable.getString( 720934 ), null, 0, -1, false );
                        GameHud.switchPage( 0, -1 );
                    }
                }
                pendingRequest = null;
            }
        }
        switch( state )
        {
        case 2: // '\002'
            GameMain.isPaused();
            break;

        default:
            break;
        }
        return i;
    }
    
    @Override
    public final void onEnter()
    {
        // All ads are hidden first, so only this screen's ad shows.
        BurstlyManager.hideAll();
        if( loader == null )
        {
            loader = new BurstlyAd( 8 );
            // Configured only on the first enter; later enters reuse the same ad and just show it.
            loader.configure( 0, ZoneIds.zoneId( ZoneIds.SLOT_7 ) );
        } else
        {
            loader.show();
        }
        // The friend list is requested only when the account state is 4, the same state update
        // checks before using it.
        if( StoreManager.getAccountState() == 4 )
            StoreManager.getFriends( true );
    }
    
    @Override
    public final void hide()
    {
        // The shared ad is hidden along with the screen; the null check covers a hide before any
        // onEnter.
        super.hide();
        if( loader != null )
            loader.hide();
    }
}
