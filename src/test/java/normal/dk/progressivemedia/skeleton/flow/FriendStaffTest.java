/*
 * Drives one signed-in session from start to finish through the shared Start and Player helpers.
 * The game starts with the account property set, and a paid hire fills the first staff slot. The
 * staff page's friend mode is then read and used to hire the friend. Finally a friend removal on
 * the account side is watched until the server's staff map drops that slot. Every wait runs
 * through Start.framesUntil with a frame budget, so each step must reach its state within that
 * many frames or the assert fails.
 */
package normal.dk.progressivemedia.skeleton.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.skeleton.button.Player;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.dialog.AdvisorHireScreen;
import normal.dk.progressivemedia.skeleton.dialog.BaseDialog;
import normal.dk.progressivemedia.skeleton.friends.widgets.UserCard;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Park;

/**
 * A player signed in with the publisher's account on a 480x320 device: the staff page's friend
 * mode lists the account's friends, a friend is hired next to a paid hire, and when the friend
 * leaves, the game removes that staff member on the server and keeps the paid one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class FriendStaffTest
{
	@Test
	public void friendListedHiredAndRemovedWhenGone() throws Exception
	{
		// Set before Start.start so the started game sees it; the ACCOUNT_ORIGIN check below
		// depends on it.
		System.setProperty("origin.account", "player");
		Start.start("normal", 0);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 1 && MenuScreen.getPage(0).getState() == 2, 600));
		assertEquals(PMiPSP.ACCOUNT_ORIGIN, PMiPSP.getAccountState());
		// The park is looked up by the id the account layer reports, so the staff map read below
		// is this player's park.
		Park park = Start.server.parks().get(PMiPSP.GetMayhemID());
		Player.closeDialogs();

		// the office's staff page; the first slot filled by a paid hire (card 0, no friend)
		Vector3 office = GameMap.parkOffice.getSprite().getPosition();
		Player.tapWorld(office.x, office.y);
		Player.tapPage(7, 0);
		Player.tapPage(9, 3);
		Player.tapPage(5, 6);
		Player.closePopup();
		// The server's staff map is keyed by slot number as a string; the paid hire in slot "0" is
		// stored as "-1", which the last check uses to show it survived.
		assertTrue(Start.framesUntil(() -> "-1".equals(park.staff.get("0")), 300));
		Player.closeDialogs();

		// the second slot: the friend mode lists card 0 and the account's one friend, who is hired
		Player.tapPage(9, 4);
		// The scroller is read from page 5's dialog through its field; a count of 2 means card 0
		// plus exactly one friend, so item 1 is the friend's card.
		SnapScroller list = Player.field(BaseDialog.class, MenuScreen.getPage(5), "scroller");
		assertTrue(Start.framesUntil(() -> list.getCount() == 2, 100));
		assertEquals("Friend 1", ((EASocialUser) ((UserCard) list.getItemAt(1)).getUser()).username);
		Player.tapPage(5, 7);
		Player.closePopup();
		// The friend's hire lands in slot "1" with "0"; it is polled because the server answers on
		// a later frame.
		assertTrue(Start.framesUntil(() -> "0".equals(park.staff.get("1")), 300));

		// the friend leaves the account's friends: the staff page, still open, takes the new list
		// and removes the friend's slot on the server; the paid hire stays
		PMiPSP.RemoveFriend();
		// RemoveFriend changes only the account side; the test does not touch the page, so the
		// removal must come from the open staff page reacting on its own.
		assertTrue(Start.framesUntil(() -> !park.staff.containsKey("1"), 300));
		assertEquals("-1", park.staff.get("0"));
		// The game's own slot state agrees with the server: slot 1 is no longer active.
		assertFalse(AdvisorHireScreen.isSlotActive(1));
	}
}
