/*
 * Drives the game under Robolectric with the GL shadows as a signed-in player. It reuses
 * OfficeTest.hireFirstSlot for a paid hire in slot 0, then hires the account's one friend into
 * slot 1 from the staff page. It then removes that friend from the account and checks both the
 * server's staff map and the game's own hire flags. The server's Park is read directly, so its
 * maps show what the game has sent.
 */
package large.dk.progressivemedia.skeleton.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.button.Taps;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.leaderboard.UserAvatarPanel;
import large.dk.progressivemedia.skeleton.menu.AdvisorScreen;
import large.dk.progressivemedia.skeleton.menu.TextDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Park;

/**
 * A player signed in with the publisher's account on an 800x480 device: the staff page's friend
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
		// Set before enterPark, because the account state asserted next must already be in place
		// once the park is entered.
		System.setProperty("origin.account", "player");
		Park park = Taps.enterPark();
		assertEquals(PMiPSP.ACCOUNT_ORIGIN, PMiPSP.getAccountState());

		// the office's staff page; the first slot filled by a paid hire (card 0, no friend)
		OfficeTest.hireFirstSlot(park);
		Taps.closeDialogsUntil(() -> "3".equals(park.quests.get("2")), 300);

		// the second slot: the friend mode lists card 0 and the account's one friend, who is hired
		Taps.tap(Taps.button(Taps.page(9), 4));
		Taps.page(5);
		CarouselView list = Taps.field(TextDialog.class, GameScreen.panelAt(5), "transition");
		// Two items are expected: card 0 at index 0 and the friend at index 1.
		assertTrue(Start.framesUntil(() -> list.getItemCount() == 2, 100));
		assertEquals("Friend 1", ((EASocialUser) ((UserAvatarPanel) list.getItem(1)).getUser()).username);
		Taps.tap(Taps.button(Taps.page(5), 7));
		// Slot 1's server entry becomes "0", where the paid hire in slot 0 holds "-1".
		Taps.closeDialogsUntil(() -> "0".equals(park.staff.get("1")), 100);

		// the friend leaves the account's friends: the staff page, still open, takes the new list
		// and removes the friend's slot on the server; the paid hire stays
		PMiPSP.RemoveFriend();
		assertTrue(Start.framesUntil(() -> !park.staff.containsKey("1"), 100));
		assertEquals("-1", park.staff.get("0"));
		// The game's own flag for slot 1 is cleared too, not only the server's entry.
		assertFalse(AdvisorScreen.isHired(1));
	}
}
