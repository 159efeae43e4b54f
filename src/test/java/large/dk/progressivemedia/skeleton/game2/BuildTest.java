package large.dk.progressivemedia.skeleton.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import java.util.Map;

import large.dk.progressivemedia.skeleton.actor.Building;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.button.Button2;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.button.Taps;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.particles.ScaffoldController;
import large.dk.progressivemedia.skeleton.screens.shop.AttractionPanel;
import large.dk.progressivemedia.util.StringTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Park;

/**
 * Building on an 800x480 device: a ride and a shop bought from a slot's build menu, built and
 * finished on the server, the first quest completed by the ride; a ride dearer than the cash refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class BuildTest
{
	/** Taps ride slot i where the camera shows it; the build menu opens on it. */
	static AttractionPanel openSlot(int i) throws InterruptedException
	{
		Vector2 p = Taps.bringIntoView(GameMap.rideSlots[i].getWorldPos());
		Taps.tapDesign((int) p.x, (int) p.y);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 2 && ParkManager.screen.getState() == 1, 60));
		assertEquals(GameMap.rideSlots[i].getTypeIndex(), GameMap.getSelectedRideSlotId());
		return ParkManager.screen;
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

	/** Waits for the building's site to finish, then taps the sign the site shows over it to open it. */
	static void finishBuild(Building building) throws InterruptedException
	{
		ScaffoldController site = Taps.field(Building.class, building, "buildTimer");
		assertTrue(Start.framesUntil(() -> site.getLabelId() != -1, 300));
		Taps.bringIntoView(building.getSprite().getCenter());
		Start.frames(5);
		Taps.tap(Taps.<Button2>field(ScaffoldController.class, site, "statusLabel"));
	}

	@Test
	public void rideAndShopBoughtAndBuiltAndATooDearRideRefused() throws Exception
	{
		Start.start("large", 0);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1 && GameScreen.panelAt(0).getState() == 2, 600));
		Start.framesUntil(() -> Taps.closeDialogs().size() > 2, 300);
		Park park = Start.server.parks().values().iterator().next();
		assertEquals("1", park.quests.get("1"));

		// The first slot's menu lists the rides; the cheaper one is bought and its site goes up.
		AttractionPanel menu = openSlot(0);
		assertEquals(0, menu.getCurrentTab());
		assertEquals("ride_small", menu.getEntry(0, menu.getFocusedIndex()).item.label);
		Taps.tap(menu.buyButton);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1 && StateInGame.getGuestCount() == 1, 60));
		int slot = GameMap.rideSlots[0].getTypeIndex();
		assertTrue(Start.framesUntil(() -> instanceOn(park, slot) != null, 100));
		assertEquals("ride_small", instanceOn(park, slot).get("entityId"));
		Taps.closeDialogs();
		// Built and finished: the game completes the build on the server, and the ride meets the first quest.
		finishBuild(StateInGame.getGuest(0));
		assertTrue(Start.framesUntil(() -> "2".equals(instanceOn(park, slot).get("objectState")), 600));
		assertTrue(Start.framesUntil(() -> "3".equals(park.quests.get("1")), 300));
		Taps.closeDialogs();
		// Its payout cycle, as the server's entity gives it: first a nurture is asked, then the collect,
		// each answered at the popup over the ride.
		CarouselRide ride = StateInGame.getGuest(0);
		assertTrue(Start.framesUntil(() -> ride.getState() == 17, 2000));
		Taps.tap(Taps.<Button2>field(large.dk.progressivemedia.skeleton.game.building.Building.class, ride, "popup"));
		assertTrue(Start.framesUntil(() -> ride.harvestCount == 1 && ride.getState() == 18, 2000));
		Taps.tap(Taps.<Button2>field(large.dk.progressivemedia.skeleton.game.building.Building.class, ride, "popup"));
		assertTrue(Start.framesUntil(() -> ride.harvestCount == 0 && ride.getState() == 4, 30));

		// The second slot's shop tab: the shop is bought and built.
		AttractionPanel shops = openSlot(1);
		Taps.tap((Button2) shops.tabButtons.get(1));
		assertTrue(Start.framesUntil(() -> shops.getCurrentTab() == 1, 30));
		assertEquals("shop_food", shops.getEntry(1, shops.getFocusedIndex()).item.label);
		Taps.tap(shops.buyButton);
		int shopSlot = GameMap.rideSlots[1].getTypeIndex();
		assertTrue(Start.framesUntil(() -> StateInGame.getObjectCount() == 1 && instanceOn(park, shopSlot) != null, 100));
		assertEquals("shop_food", instanceOn(park, shopSlot).get("entityId"));
		finishBuild(StateInGame.getObject(0));
		assertTrue(Start.framesUntil(() -> "2".equals(instanceOn(park, shopSlot).get("objectState")), 600));
		Taps.closeDialogs();

		// The third slot: the dearer ride is more than the cash; the game's own check refuses it.
		AttractionPanel rides = openSlot(2);
		Taps.tap((Button2) rides.tabButtons.get(0));
		assertTrue(Start.framesUntil(() -> rides.getCurrentTab() == 0, 30));
		Taps.tapNode(rides.getEntry(0, 1));
		assertTrue(Start.framesUntil(() -> rides.getFocusedIndex() == 1, 30));
		assertEquals("ride_big", rides.getEntry(0, 1).item.label);
		Taps.tap(rides.buyButton);
		assertTrue(Start.framesUntil(() -> DialogQueue.hasCurrent(), 30));
		DialogView refusal = Taps.field(DialogQueue.class, null, "current");
		assertEquals(StringTable.getString(720950), Taps.field(DialogView.class, refusal, "bodyText"));
		Taps.tapSecondary(refusal);
		Start.frames(30);
		assertEquals(1, StateInGame.getGuestCount());
		assertEquals(null, instanceOn(park, GameMap.rideSlots[2].getTypeIndex()));
	}
}
