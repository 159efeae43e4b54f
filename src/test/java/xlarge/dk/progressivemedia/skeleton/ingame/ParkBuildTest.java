package xlarge.dk.progressivemedia.skeleton.ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.skeleton.invite.HireAdvisorScreen;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.widget.Taps;

/**
 * Jobs of the park on a 1280x800 device, tapped as a player does: staff hired in the park office,
 * which completes the quest the tutorial started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class ParkBuildTest
{
	private static void closeDialogs() throws Exception
	{
		while (Start.framesUntil(() -> Taps.dialog() != null, 60))
		{
			Taps.closeDialog();
		}
	}

	@Test
	public void staffHiredCompletesItsQuest() throws Exception
	{
		Start.start("xlarge", 0);
		Taps.enterPark();
		server.Park park = Start.server.parks().values().iterator().next();
		// the tutorial's dialogs; its last step opens the park office and starts the staff quest
		closeDialogs();
		assertTrue(Start.framesUntil(() -> "1".equals(park.quests.get("2")), 60));

		// a tap on the office opens its menu; its first button the staff screen
		Vector3 office = GameMap.parkOffice.getAnimation().getWorldPosition();
		Taps.dragIntoView(office.x, office.y, office.z);
		Taps.tapWorld(office.x, office.y, office.z);
		assertTrue(Taps.pageShown(7));
		Taps.tapPage(7, 0);
		assertTrue(Taps.pageShown(9));
		// the first advisor slot, then the card of a hire without a friend, then the hire confirmed
		Taps.tapPage(9, 3);
		assertTrue(Taps.pageShown(5));
		Taps.tapPage(5, 6);
		Taps.closeDialog();
		assertTrue(HireAdvisorScreen.isHired(0));
		assertTrue(Start.framesUntil(() -> "-1".equals(park.staff.get("0")), 60));
		// the staff quest completes: its reward dialog, then the server has it done and paid
		closeDialogs();
		assertTrue(Start.framesUntil(() -> "3".equals(park.quests.get("2")), 100));
		assertEquals("5100", park.user.get("cash"));
	}
}
