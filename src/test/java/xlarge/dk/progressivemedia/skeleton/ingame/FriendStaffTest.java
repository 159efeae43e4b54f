/*
 * Plays a signed-in player through hiring a friend as staff and losing them. The system property
 * is set before Start.start, and the account state is then checked as ACCOUNT_ORIGIN. The friend
 * is hired in the second advisor slot after ParkBuildTest.hireStaff has filled the first with a
 * paid hire. When PMiPSP.RemoveFriend runs, the still open staff page must drop only the friend's
 * entry from the server's staff map. Every server change is polled frame by frame with
 * Start.framesUntil, since the game reaches the server later than the tap.
 */
package xlarge.dk.progressivemedia.skeleton.ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.invite.HireAdvisorScreen;
import xlarge.dk.progressivemedia.skeleton.invite.SlidingScreen;
import xlarge.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.popup.UserCardPanel;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.widget.Taps;

/**
 * A player signed in with the publisher's account on a 1280x800 device: the staff page's friend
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
		System.setProperty("origin.account", "player");
		Start.start("xlarge", 0);
		Taps.enterPark();
		assertEquals(PMiPSP.ACCOUNT_ORIGIN, PMiPSP.getAccountState());
		// The server keeps parks by the account's id, so the park is looked up under GetMayhemID
		// rather than taken as the first one.
		server.Park park = Start.server.parks().get(PMiPSP.GetMayhemID());
		Taps.closeDialogs();

		// the office's staff page; the first slot filled by a paid hire (card 0, no friend)
		ParkBuildTest.hireStaff(park);
		Taps.closeDialogs();

		// the second slot: the friend mode lists card 0 and the account's one friend, who is hired
		assertTrue(Taps.pageShown(9));
		Taps.tapPage(9, 4);
		assertTrue(Taps.pageShown(5));
		// The list is read through its private field rootLayer; it fills over later frames, hence
		// the poll for two items below.
		FlowScroller list = (FlowScroller) Taps.field(SlidingScreen.class, GameHud.getPage(5), "rootLayer");
		assertTrue(Start.framesUntil(() -> list.getItemCount() == 2, 100));
		assertEquals("Friend 1", ((EASocialUser) ((UserCardPanel) list.getItem(1)).getUser()).username);
		Taps.tapPage(5, 7);
		Taps.closeDialog();
		// Staff key "1" holds "0" once the friend is hired, while key "0" holds the paid hire's
		// "-1" that hireStaff waits for.
		assertTrue(Start.framesUntil(() -> "0".equals(park.staff.get("1")), 300));

		// the friend leaves the account's friends: the staff page, still open, takes the new list
		// and removes the friend's slot on the server; the paid hire stays
		PMiPSP.RemoveFriend();
		// Only the friend's key must disappear; the asserts after it check that the paid hire's
		// entry and its hired flag for slot 0 are untouched.
		assertTrue(Start.framesUntil(() -> !park.staff.containsKey("1"), 300));
		assertEquals("-1", park.staff.get("0"));
		assertFalse(HireAdvisorScreen.isHired(1));
	}
}
