package xlarge.dk.progressivemedia.skeleton.ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.skeleton.actions.ItemListScreen;
import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;
import xlarge.dk.progressivemedia.skeleton.entity.Building;
import xlarge.dk.progressivemedia.skeleton.invite.HireAdvisorScreen;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.ParticleManager;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particles.ScaffoldActor;
import xlarge.dk.progressivemedia.skeleton.widget.Node;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.Taps;
import xlarge.dk.progressivemedia.util.StringTable;

/**
 * Jobs of the park on a 1280x800 device, tapped as a player does: a ride and a shop bought from a
 * slot's build list, built and finished; a ride dearer than the cash refused; staff hired in the
 * park office. Each completes the quest the tutorial started for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class ParkBuildTest
{
	/** Taps a ride slot (dragged toward the view first) within its hit radius; its build list opens. */
	private static ItemListScreen openSlot(int index) throws Exception
	{
		Vector3 slot = GameMap.rideSlots[index].getWorldPosition();
		Taps.dragIntoView(slot.x, slot.y, slot.z);
		Taps.tapWorld(slot.x, slot.y, slot.z, 40);
		assertTrue(Start.framesUntil(() -> ParkSession.getState() == 2, 30));
		return ParkManager.scene;
	}

	/** Once the building's site has counted its time down, a tap on its label finishes it. */
	private static void finish(Building building) throws Exception
	{
		Object site = Taps.field(Building.class, building, "buildTimer");
		assertTrue(Start.framesUntil(() -> ((ScaffoldActor) site).getTime() <= 0, 3000));
		Taps.tap((StateButton) Taps.field(ScaffoldActor.class, site, "sprite"));
		assertTrue(Start.framesUntil(() -> building.isCompleted(), 30));
	}

	/** Waits for the coins of a finished building to fly home: a touch near a flying coin picks it up instead. */
	private static void coinsHome() throws InterruptedException
	{
		assertTrue(Start.framesUntil(() -> ParticleManager.particles == null || ParticleManager.particles.size() == 0, 900));
	}

	@Test
	public void rideAndShopBuiltTooDearRefusedStaffHired() throws Exception
	{
		Start.start("xlarge", 0);
		Taps.enterPark();
		server.Park park = Start.server.parks().values().iterator().next();
		// the tutorial's dialogs; its last step opens the park office and starts the staff quest
		Taps.closeDialogs();
		assertTrue(Start.framesUntil(() -> "1".equals(park.quests.get("2")), 300));

		// a ride: the first slot's list offers the rides first; the first one bought
		ItemListScreen list = openSlot(0);
		assertEquals("ride_small", list.getEntryAt(0, list.selectedItemIndex()).item.label);
		Taps.tap(list.primaryButton);
		assertTrue(Start.framesUntil(() -> park.worldInstances.size() == 1, 300));
		Map<String, String> ride = park.worldInstances.values().iterator().next();
		assertEquals("ride_small", ride.get("entityId"));
		assertEquals("1", ride.get("objectState"));
		assertEquals(4500, Progression.getPoints(true));
		assertTrue(Start.framesUntil(() -> "4500".equals(park.user.get("cash")), 30));
		// the quest of a standing ride completes (its reward dialog closed)
		Taps.closeDialogs();
		assertTrue(Start.framesUntil(() -> "3".equals(park.quests.get("1")), 300));
		finish(ParkSession.getGuest(0));
		assertTrue(Start.framesUntil(() -> "2".equals(ride.get("objectState")), 300));
		coinsHome();

		// the second slot: a ride dearer than the cash is refused by the game's own check, and
		// nothing is sent; then its shop row, the shop bought and finished
		int cash = Progression.getPoints(true);
		ItemListScreen second = openSlot(1);
		Node dear = (Node) second.getEntryAt(0, 1);
		Taps.tapAt(dear.getCenterX(), dear.getCenterY());
		assertTrue(Start.framesUntil(() -> second.selectedItemIndex() == 1, 30));
		assertEquals("ride_big", second.getEntryAt(0, 1).item.label);
		Taps.tap(second.primaryButton);
		assertTrue(Start.framesUntil(() -> Taps.dialog() != null, 30));
		assertEquals(StringTable.getString(720953), Taps.dialogField(Taps.dialog(), "tag"));
		assertEquals(2, ParkSession.getState());
		assertTrue(Progression.getPoints(true) >= cash);
		Start.frames(30);
		assertEquals(1, park.worldInstances.size());
		Taps.cancelDialog();
		Taps.tap(Taps.find((Node) second, 7));
		assertTrue(Start.framesUntil(() -> second.selectedRow() == 1, 30));
		assertEquals("shop_food", second.getEntryAt(1, second.selectedItemIndex()).item.label);
		Taps.tap(second.primaryButton);
		assertTrue(Start.framesUntil(() -> park.worldInstances.size() == 2, 300));
		Taps.closeDialogs();
		finish(ParkSession.getBuilding(0));
		assertTrue(Start.framesUntil(() -> park.worldInstances.values().stream().allMatch(w -> "2".equals(w.get("objectState"))), 300));
		coinsHome();

		// staff: a tap on the office opens its menu, its first button the staff screen; the first
		// advisor slot, the card of a hire without a friend, the hire confirmed
		Vector3 office = GameMap.parkOffice.getAnimation().getWorldPosition();
		Taps.dragIntoView(office.x, office.y, office.z);
		Taps.tapWorld(office.x, office.y, office.z);
		assertTrue(Taps.pageShown(7));
		Taps.tapPage(7, 0);
		assertTrue(Taps.pageShown(9));
		Taps.tapPage(9, 3);
		assertTrue(Taps.pageShown(5));
		Taps.tapPage(5, 6);
		Taps.closeDialog();
		assertTrue(HireAdvisorScreen.isHired(0));
		assertTrue(Start.framesUntil(() -> "-1".equals(park.staff.get("0")), 300));
		// the staff quest completes: its reward dialog, then the server has it done; the cash is
		// the start's less the ride and the shop, with the two quests' rewards (and the little
		// the visitors paid meanwhile)
		Taps.closeDialogs();
		assertTrue(Start.framesUntil(() -> "3".equals(park.quests.get("2")), 300));
		int spent = 5000 - 500 - 300 + 100 + 100;
		assertTrue(Progression.getPoints(true) >= spent && Progression.getPoints(true) < spent + 100);
	}
}
