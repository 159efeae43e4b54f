package large.dk.progressivemedia.skeleton.game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import java.util.Map;

import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.actor.Building;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.building.Guest;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.button.SceneNode;
import large.dk.progressivemedia.skeleton.button.Taps;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.ParkSettings;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.menu.PlayScreen;
import large.dk.progressivemedia.skeleton.particles.ScaffoldController;
import large.dk.progressivemedia.skeleton.screens.shop.AttractionPanel;
import large.dk.progressivemedia.util.StringTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Park;

/**
 * Building on an 800x480 device: the map opened from the HUD, a ride and a shop bought from a
 * slot's build menu, built and finished on the server, the first quest completed by the ride, the
 * ride nurtured and collected; a decoration bought on the theme slot that the staff quest opens; the
 * park left and entered again with the same ride draw and guests, who walk; a ride dearer than the
 * cash refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class BuildTest
{
	/**
	 * Opens the park's map with the HUD's map button and double-taps ride slot i there: the camera
	 * moves to the slot and the park is back.
	 */
	static void goOnMap(int i) throws InterruptedException
	{
		Taps.collectRewards();
		Taps.tap(Taps.button(Taps.<SceneNode>field(PlayScreen.class, GameScreen.panelAt(0), "rightLayer"), 7));
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 3, 30));
		Vector2 tile = GameMap.rideSlots[i].getTilePos(), onMap = Taps.onMap((int) tile.x, (int) tile.y);
		Taps.doubleTapDesign((int) onMap.x, (int) onMap.y);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1, 30));
		assertEquals(GameMap.rideSlots[i].getWorldPos().x, StateInGame.engine.getPosition().x, 1);
		assertEquals(GameMap.rideSlots[i].getWorldPos().y, StateInGame.engine.getPosition().y, 1);
	}

	/** Taps ride slot i where the camera shows it; the build menu opens on it. */
	static AttractionPanel openSlot(int i) throws InterruptedException
	{
		Taps.collectRewards();
		Vector2 p = Taps.bringIntoView(GameMap.rideSlots[i].getWorldPos());
		Taps.tapDesign((int) p.x, (int) p.y);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 2 && ParkManager.screen.getState() == 1, 60));
		assertEquals(GameMap.rideSlots[i].getTypeIndex(), GameMap.getSelectedRideSlotId());
		return ParkManager.screen;
	}

	/**
	 * Taps the free theme slot where the camera shows it, once the map has brought the camera to the
	 * third ride slot next to it; its list opens on the theme items' tab.
	 */
	static AttractionPanel openThemeSlot() throws InterruptedException
	{
		goOnMap(2);
		Taps.collectRewards();
		Vector2 free = Taps.bringIntoView(GameMap.themeSlots[1].getWorldPos());
		Taps.tapDesign((int) free.x, (int) free.y);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 12 && ParkManager.screen.getState() == 1 && ScriptQueue.queueSize() == 0, 60));
		assertEquals(2, ParkManager.screen.getCurrentTab());
		return ParkManager.screen;
	}

	/** Where the park's guests stand, to tell whether they move. */
	static String guestPlaces()
	{
		StringBuilder places = new StringBuilder();
		for (Guest guest : StateInGame.guests)
		{
			if (guest != null) places.append(guest.getPosition().x).append(',').append(guest.getPosition().y).append(' ');
		}
		return places.toString();
	}

	/** The park's building on the slot, as the server keeps it, or null. */
	static Map<String, String> instanceOn(Park park, int slot)
	{
		for (Map<String, String> w : park.worldInstances.values())
		{
			if (String.valueOf(slot).equals(w.get("slotId"))) return w;
		}
		return null;
	}

	/**
	 * Buys the entity from a tab of ride slot i's build menu and taps the sign that its finished
	 * site shows; the building, finished on the server.
	 */
	static Building build(Park park, int i, int tab, String entity) throws InterruptedException
	{
		AttractionPanel menu = openSlot(i);
		Taps.tap((Button) menu.tabButtons.get(tab));
		assertTrue(Start.framesUntil(() -> menu.getCurrentTab() == tab, 30));
		assertEquals(entity, menu.getEntry(tab, menu.getFocusedIndex()).item.label);
		Taps.tap(menu.buyButton);
		int slot = GameMap.rideSlots[i].getTypeIndex();
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1 && StateInGame.findEntity(slot) != null && instanceOn(park, slot) != null, 100));
		assertEquals(entity, instanceOn(park, slot).get("entityId"));
		Building building = StateInGame.findEntity(slot);
		ScaffoldController site = Taps.field(Building.class, building, "buildTimer");
		Taps.closeDialogsUntil(() -> site.getLabelId() != -1, 600);
		Taps.bringIntoView(building.getSprite().getCenter());
		Taps.collectRewards();
		Taps.tap(Taps.<Button>field(ScaffoldController.class, site, "statusLabel"));
		assertTrue(Start.framesUntil(() -> building.isBuilt() && "-1".equals(instanceOn(park, slot).get("buildTime")), 600));
		return building;
	}

	/** Answers the ride's payout cycle at the popup over it: first a nurture is asked, then the collect. */
	static void nurtureAndCollect(CarouselRide ride) throws InterruptedException
	{
		Taps.closeDialogsUntil(() -> ride.getState() == 17, 2000);
		Taps.bringIntoView(ride.getSprite().getCenter());
		Taps.collectRewards();
		Taps.tap(Taps.<Button>field(large.dk.progressivemedia.skeleton.game.building.Building.class, ride, "popup"));
		assertTrue(Start.framesUntil(() -> ride.harvestCount == 1, 30));
		Taps.closeDialogsUntil(() -> ride.getState() == 18, 2000);
		Taps.collectRewards();
		Taps.tap(Taps.<Button>field(large.dk.progressivemedia.skeleton.game.building.Building.class, ride, "popup"));
		assertTrue(Start.framesUntil(() -> ride.harvestCount == 0 && ride.getState() == 4, 30));
	}

	@Test
	public void rideAndShopBoughtAndBuiltAndATooDearRideRefused() throws Exception
	{
		Park park = Taps.enterPark();
		assertEquals("1", park.quests.get("1"));

		// The HUD's map button opens the park's map; a double tap there on the first ride slot moves
		// the camera to it and returns to the park.
		goOnMap(0);

		// The first slot's menu lists the rides; the cheaper one is bought, built and finished: the
		// game completes the build on the server, and the ride meets the first quest. Its payout
		// cycle runs as the server's entity gives it.
		CarouselRide ride = (CarouselRide) build(park, 0, 0, "ride_small");
		assertTrue(Start.framesUntil(() -> "3".equals(park.quests.get("1")), 300));
		// The park's gate lets guests in, one at a time, until the park holds as many as its ride draws.
		assertTrue(Start.framesUntil(() -> ParkSettings.rideDraw > 0 && ParkSettings.guestCount >= ParkSettings.rideDraw, 1000));
		int draw = ParkSettings.rideDraw, guests = ParkSettings.guestCount;
		nurtureAndCollect(ride);

		// The second slot's shop tab: the shop is bought and built.
		build(park, 1, 1, "shop_food");

		// Staff hired at the office complete the staff quest, which opens the free theme slot. Back in
		// the park, the slot's list opens on its decorations' tab; the decoration is bought: the
		// server records it on the slot with its price taken, and it stands on the slot.
		OfficeTest.hireFirstSlot(park);
		Taps.tap(Taps.button(Taps.page(9), 1));
		OfficeTest.closeOffice();
		Taps.closeDialogsUntil(() -> "1".equals(park.slotLicenses.get("1")), 300);
		AttractionPanel decorations = openThemeSlot();
		assertEquals("decor_bench", decorations.getEntry(2, decorations.getFocusedIndex()).item.label);
		int cash = Integer.parseInt(park.user.get("cash")), themeSlot = GameMap.themeSlots[1].getBuildingId();
		Taps.tap(decorations.buyButton);
		assertTrue(Start.framesUntil(() -> StateInGame.findSign(themeSlot) != null && park.themeStatues.size() == 1, 100));
		assertArrayEquals(new String[] { String.valueOf(themeSlot), "decor_bench" }, park.themeStatues.values().iterator().next());
		assertEquals(cash - 100, Integer.parseInt(park.user.get("cash")));
		assertEquals("decor_bench", StateInGame.findSign(themeSlot).buildingType.label);

		// The HUD's help button leaves the park and enters it again: the one ride draws as many as on
		// the first entry, and as many guests are placed on the park's paths as it loads; they walk.
		Taps.collectRewards();
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1 && GameScreen.panelAt(0).getState() == 2, 60));
		Object before = StateInGame.scene;
		Taps.tap(Taps.button(Taps.<SceneNode>field(PlayScreen.class, GameScreen.panelAt(0), "rightLayer"), 5));
		assertTrue(Start.framesUntil(() -> StateInGame.scene != before && StateInGame.getCurrentState() == 1 && GameScreen.panelAt(0).getState() == 2, 600));
		Taps.closeDialogsUntil(() -> ParkSettings.rideDraw > 0 && ParkSettings.guestCount >= ParkSettings.rideDraw, 1000);
		assertEquals(draw, ParkSettings.rideDraw);
		assertEquals(guests, ParkSettings.guestCount);
		String placed = guestPlaces();
		assertTrue(Start.framesUntil(() -> !placed.equals(guestPlaces()), 300));

		// The third slot, reached on the map: the dearer ride is more than the cash; the game's own
		// check refuses it.
		goOnMap(2);
		AttractionPanel rides = openSlot(2);
		Taps.tap((Button) rides.tabButtons.get(0));
		assertTrue(Start.framesUntil(() -> rides.getCurrentTab() == 0, 30));
		Taps.tapNode(rides.getEntry(0, 1));
		assertTrue(Start.framesUntil(() -> rides.getFocusedIndex() == 1, 30));
		assertEquals("ride_big", rides.getEntry(0, 1).item.label);
		Taps.tap(rides.buyButton);
		assertTrue(Start.framesUntil(() -> DialogQueue.hasCurrent(), 30));
		DialogView refusal = Taps.field(DialogQueue.class, null, "current");
		assertEquals(StringTable.getString(720950), Taps.field(DialogView.class, refusal, "bodyText"));
		Taps.tapSecondary(refusal);
		assertTrue(Start.framesUntil(() -> !DialogQueue.hasCurrent(), 30));
		assertEquals(1, StateInGame.getGuestCount());
		assertEquals(null, instanceOn(park, GameMap.rideSlots[2].getTypeIndex()));

		// The cheaper ride on the third slot runs while the first waits for its nurture: the ride
		// timer's event (one ride) breaks down the running one.
		Taps.tap(Taps.<Button>field(AttractionPanel.class, rides, "closeButton"));
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1, 60));
		CarouselRide first = StateInGame.getGuest(0);
		CarouselRide second = (CarouselRide) build(park, 2, 0, "ride_small");
		assertTrue(Start.framesUntil(() -> first.getState() == 17 && second.isBreakdownState(), 600));
		assertEquals(1, CarouselRide.getActiveCount());
		assertTrue(Progression.reclaimItems(1, 1));
		assertTrue(Start.framesUntil(() -> second.getState() == 15, 30));
	}
}
