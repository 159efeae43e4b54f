package large.dk.progressivemedia.skeleton.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import java.util.Arrays;

import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.attraction.Bench;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.button.SceneNode;
import large.dk.progressivemedia.skeleton.button.Taps;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.menu.AdvisorScreen;
import large.dk.progressivemedia.skeleton.menu.OfficeFloorMenu;
import large.dk.progressivemedia.skeleton.menu.SlideMenuScreen;
import large.dk.progressivemedia.skeleton.screens.shop.AttractionPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Park;

/**
 * The park office and a returning player on an 800x480 device: staff hired from the office's menu
 * complete the quest that the tutorial started; a part bought from a floor's list stands on that
 * floor; with a ride and a shop built too, the next start loads the park as the server keeps it,
 * with the cash and tickets that the player had and the office part on its floor, and the ride's
 * payout cycle runs again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class OfficeTest
{
	/**
	 * A tap on the office opens its menu; its first button the staff page, whose first slot is
	 * filled by a hire without a friend, confirmed in its dialog; the hire reaches the server.
	 */
	static void hireFirstSlot(Park park) throws InterruptedException
	{
		Taps.collectRewards();
		Vector2 office = Taps.bringIntoView(GameMap.parkOffice.getSprite().getCenter());
		Taps.tapDesign((int) office.x, (int) office.y);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 16 && GameScreen.panelAt(7).getState() == 2, 100));
		Taps.tap(((SlideMenuScreen) GameScreen.panelAt(7)).prevButton);
		Taps.tap(Taps.button(Taps.page(9), 3));
		Taps.tap(Taps.button(Taps.page(5), 6));
		assertEquals(0, AdvisorScreen.selectedIndex);
		Taps.closeDialogsUntil(() -> "-1".equals(park.staff.get("0")), 100);
		assertTrue(AdvisorScreen.isHired(0));
	}

	@Test
	public void staffHiredFromTheOfficeAndTheParkLoadedAgain() throws Exception
	{
		// A ride and a shop are built. The tutorial's last step has started the staff quest; the hire
		// completes it, on the server too.
		Park park = Taps.enterPark();
		BuildTest.build(park, 0, 0, "ride_small");
		BuildTest.build(park, 1, 1, "shop_food");
		assertEquals("1", park.quests.get("2"));
		hireFirstSlot(park);
		Taps.closeDialogsUntil(() -> "3".equals(park.quests.get("2")), 300);

		// Back from the staff page, the office menu's floors page opens the ground floor (2); its list
		// offers the floor's part, which is bought and placed on that floor, its price taken, the
		// office's new state saved.
		Taps.tap(Taps.button(Taps.page(9), 1));
		assertTrue(Start.framesUntil(() -> GameScreen.panelAt(7).getState() == 2, 100));
		Taps.tap(((SlideMenuScreen) GameScreen.panelAt(7)).nextButton);
		assertTrue(Start.framesUntil(() -> GameScreen.panelAt(8).getState() == 2, 100));
		Taps.tap(Taps.button(Taps.<SceneNode>field(OfficeFloorMenu.class, GameScreen.panelAt(8), "root"), 6));
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 15 && ParkManager.screen.getState() == 1, 60));
		AttractionPanel parts = ParkManager.screen;
		assertEquals(3, parts.getCurrentTab());
		assertEquals("office_ground", parts.getEntry(3, parts.getFocusedIndex()).item.label);
		Taps.closeDialogsUntil(() -> ScriptQueue.queueSize() == 0 && Progression.getXpPoints(false) == Progression.getXpPoints(true), 600);
		int cashBefore = Progression.getXpPoints(true), serverCash = Integer.parseInt(park.user.get("cash"));
		// Before the part is bought, the ground floor shows the office's own sprite.
		Bench office = Arrays.stream(ParkManager.allOffices).filter(o -> "park_office".equals(o.label)).findFirst().get();
		assertEquals(office.subObjects, GameMap.parkOffice.slots[2].layerId);
		Taps.tap(parts.buyButton);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 16 && park.oneTimePurchases.size() == 1 && ScriptQueue.queueSize() == 0, 100));
		assertEquals("office_ground", park.oneTimePurchases.get(0)[0]);
		assertEquals(1, GameMap.parkOffice.getSlotValue(2));
		assertTrue(GameMap.parkOffice.isSlotActive(2));
		assertEquals(cashBefore - 150, Progression.getXpPoints(true));
		assertEquals(serverCash - 150, Integer.parseInt(park.user.get("cash")));
		assertEquals(GameMap.parkOffice.encodeState(), park.user.get("parkOfficeString"));
		assertEquals("1", park.user.get("parkOfficeString").split(",")[2]);

		// Once the rewards are picked up, the HUD has counted them in and the server has every
		// change, the player leaves.
		Taps.collectRewards();
		Taps.closeDialogsUntil(() -> ScriptQueue.queueSize() == 0 && Progression.getXpPoints(false) == Progression.getXpPoints(true)
				&& Progression.getMoneyPoints(false) == Progression.getMoneyPoints(true), 600);
		int cash = Progression.getXpPoints(true), tickets = Progression.getMoneyPoints(true);
		Start.controller.pause().stop().destroy();

		// The next start loads the park as the server keeps it: its buildings, staff, quests, cash
		// and tickets; the ride asks to be nurtured and collected again.
		Start.start("large", 0);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1 && GameScreen.panelAt(0).getState() == 2, 600));
		assertEquals("ride_small", StateInGame.getGuest(0).buildingType.label);
		assertEquals("shop_food", StateInGame.getObject(0).buildingType.label);
		assertTrue(AdvisorScreen.isHired(0));
		assertTrue(QuestManager.findQuestById(1).isVerified());
		assertTrue(QuestManager.findQuestById(2).isVerified());
		assertEquals(cash, Progression.getXpPoints(true));
		assertEquals(tickets, Progression.getMoneyPoints(true));
		assertEquals(1, GameMap.parkOffice.getSlotValue(2));
		assertTrue(GameMap.parkOffice.isSlotActive(2));
		BuildTest.goOnMap(0);
		BuildTest.nurtureAndCollect(StateInGame.getGuest(0));
	}
}
