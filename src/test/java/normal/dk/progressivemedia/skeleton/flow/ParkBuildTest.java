package normal.dk.progressivemedia.skeleton.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import java.util.Arrays;
import java.util.Map;

import normal.dk.progressivemedia.device.FrameController;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.skeleton.ai.FlowLevel;
import normal.dk.progressivemedia.skeleton.ai.PipeTile;
import normal.dk.progressivemedia.skeleton.ai.RideBase;
import normal.dk.progressivemedia.skeleton.ai.Territory;
import normal.dk.progressivemedia.skeleton.ai.Wanderer;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.Player;
import normal.dk.progressivemedia.skeleton.d.cache.GameOverlay;
import normal.dk.progressivemedia.skeleton.d.cache.ItemMenu;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.dialog.AdvisorHireScreen;
import normal.dk.progressivemedia.skeleton.effects.ScaffoldWorkers;
import normal.dk.progressivemedia.skeleton.entity.Kiosk;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.StoreDefaults;
import normal.dk.progressivemedia.skeleton.skin.Building;
import normal.dk.progressivemedia.skeleton.util.Point2;
import normal.dk.progressivemedia.util.StringTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Park;

/**
 * Building in a new park on a 480x320 device: a ride and a shop bought from slot taps, built and
 * finished on the server, a ride dearer than the cash refused by the game's own check; the quests
 * the tutorial starts complete; staff hired in the park office, which opens the free theme slot,
 * and a part bought for the office's west wing; the ride's payout and its own screen; the park
 * loaded again on the next start, the office part on its floor, the guests it places walking, a
 * decoration bought in the open theme slot and the theme item swapped in from its panel's list,
 * the panel then left for the park, a part bought for the ground floor and the ride paying out
 * again; then after another start the theme item and both office parts stand, the guests walking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class ParkBuildTest
{
	private Park park;

	/** Taps a ride slot where the park shows it; returns its build list. */
	static ItemMenu openSlot(int slot) throws InterruptedException
	{
		Vector3 at = GameMap.rideSlots[slot].getWorldPos();
		Player.tapWorld(at.x, at.y);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 2 && ParkManager.parkPanel.getState() == 1, 100));
		Start.frames(10);
		return ParkManager.parkPanel;
	}

	/**
	 * From the office menu: its floors page opens a floor (its button), whose list offers the
	 * floor's part: bought, it stands on that floor, its price taken in the game and on the server,
	 * which holds the office's new state; then the floors page and the office menu close.
	 */
	private Kiosk buyPart(int button, int floor, String label, int price, String office) throws InterruptedException
	{
		Player.landCoins();
		int before = GameProgress.getCash(true);
		Player.tapPage(7, 1);
		Player.tapPage(8, button);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 15 && ParkManager.parkPanel.getState() == 1, 100));
		Start.frames(10);
		ItemMenu list = ParkManager.parkPanel;
		Kiosk part = (Kiosk) list.getItemPanel(3, list.getSelectedIndex()).item;
		assertEquals(label, part.label);
		Player.tap(list.actionButton);
		assertTrue(Start.framesUntil(() -> office.equals(park.user.get("parkOfficeString")), 300));
		assertEquals(FlowLevel.findIndex(floor, part.typeCode), GameMap.parkOffice.getSegmentState(floor));
		assertEquals(part.typeCode, GameMap.parkOffice.segments[floor].effectId);
		assertEquals(before - price, GameProgress.getCash(true));
		assertTrue(Start.framesUntil(() -> String.valueOf(before - price).equals(park.user.get("cash")), 300));
		assertTrue(park.oneTimePurchases.stream().anyMatch(o -> label.equals(o[0])));
		Player.tapPage(8, 3);
		Player.tapPage(7, 3);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 1 && MenuScreen.getPage(0).getState() == 2, 100));
		return part;
	}

	/** The player leaves and starts again on the same server (a returning player). */
	private void startAgain() throws Exception
	{
		Start.controller.pause().stop().destroy();
		// (the process ends with the activity, and with it the menu pages that list the staff)
		MenuScreen.dispose();
		// (the last park's mode and phase stand until the new start enters the park, which makes
		// its guests anew)
		Wanderer[] last = GameConfig.wanderers;
		Start.start("normal", 0);
		// (60: LoginFlow.startGame's phase for a saved park.)
		assertTrue(Start.framesUntil(() -> GameConfig.wanderers != last && FrameController.currentAction == 60 && GameConfig.getMode() == 1, 900));
	}

	/**
	 * Waits for a building's scaffold to retreat (its build time over), brings it into view and taps
	 * its label, as a player collects a finished build.
	 */
	static void finish(Building building) throws InterruptedException
	{
		ScaffoldWorkers site = Player.field(Building.class, building, "constructionTimer");
		assertTrue(Start.framesUntil(() -> !site.isActive(), 3000));
		Vector3 at = building.getSprite().getPosition();
		Player.show(at.x, at.y);
		Start.frames(5);
		Player.tap(site.sprite);
		assertTrue(Start.framesUntil(() -> building.getState() == 4, 100));
	}

	/**
	 * The ride's payout cycle, as the server's entity gives it: a nurture asked first, then the
	 * collect, each answered at the popup over the ride; then its coins land (the cash with them).
	 */
	private void payout(RideBase ride) throws InterruptedException
	{
		assertTrue(Start.framesUntil(() -> ride.getState() == 17, 3000));
		Vector3 at = ride.getSprite().getPosition();
		Player.show(at.x, at.y);
		Player.tap(Player.<AnimatedButton>field(RideBase.class, ride, "button"));
		assertTrue(Start.framesUntil(() -> ride.counter == 1 && ride.getState() == 18, 3000));
		Player.tap(Player.<AnimatedButton>field(RideBase.class, ride, "button"));
		assertTrue(Start.framesUntil(() -> ride.counter == 0 && ride.getState() == 4, 30));
		Player.landCoins();
	}

	/**
	 * The guests that the park placed as it loaded walk along its path: each comes to a path tile
	 * other than the one it stood on.
	 */
	private static void placedGuestsWalk() throws InterruptedException
	{
		Wanderer[] placed = Arrays.stream(GameConfig.wanderers).filter(w -> w != null).toArray(Wanderer[]::new);
		Point2[] from = Arrays.stream(placed).map(w -> new Point2(w.getPosition())).toArray(Point2[]::new);
		boolean[] walked = new boolean[placed.length];
		assertTrue(Start.framesUntil(() -> {
			for (int i = 0; i < placed.length; i++)
			{
				Point2 at = placed[i].getPosition();
				walked[i] |= (at.x != from[i].x || at.y != from[i].y) && at.x % 32 == 0 && at.y % 32 == 0
						&& GameMap.findObjectAt((int) at.x / 32, (int) at.y / 32, PipeTile.getLayer(), false) != null;
			}
			for (boolean w : walked) if (!w) return false;
			return true;
		}, 900));
	}

	@Test
	public void buildsStaffPayoutAndLoadedAgain() throws Exception
	{
		Start.start("normal", 0);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 1 && MenuScreen.getPage(0).getState() == 2, 600));
		park = Start.server.parks().values().iterator().next();
		// the first quest's popup and the tutorial's dialogs; its last step opens the park office
		// and starts the staff quest
		Player.closeDialogs();
		assertEquals("1", park.quests.get("1"));
		assertTrue(Start.framesUntil(() -> "1".equals(park.quests.get("2")), 300));

		// a ride: the first slot's list shows the rides first; the first one bought
		ItemMenu list = openSlot(0);
		assertEquals("ride_small", list.getItemPanel(0, list.getSelectedIndex()).item.label);
		Player.tap(list.actionButton);
		assertTrue(Start.framesUntil(() -> park.worldInstances.size() == 1, 300));
		Map<String, String> ride = park.worldInstances.values().iterator().next();
		assertEquals("ride_small", ride.get("entityId"));
		assertEquals("1", ride.get("objectState"));
		assertEquals(4500, GameProgress.getCash(true));
		assertTrue(Start.framesUntil(() -> "4500".equals(park.user.get("cash")), 30));
		// the quest of a standing ride completes (its reward dialog closed)
		Player.closeDialogs();
		assertTrue(Start.framesUntil(() -> "3".equals(park.quests.get("1")), 300));

		// a shop: the second slot's shop tab, its shop bought
		list = openSlot(1);
		Player.tap(list, 7);
		assertEquals("shop_food", list.getItemPanel(1, list.getSelectedIndex()).item.label);
		Player.tap(list.actionButton);
		assertTrue(Start.framesUntil(() -> park.worldInstances.size() == 2, 300));
		Player.closeDialogs();

		// both built, then finished on the server
		finish(GameConfig.getRide(0));
		finish(GameConfig.getShop(0));
		assertTrue(Start.framesUntil(() -> park.worldInstances.values().stream().allMatch(w -> "4".equals(w.get("objectState"))), 300));
		// the gate lets the finished ride's draw in, each guest counted a walker of its own
		RideBase drawing = GameConfig.getRide(0);
		assertTrue(Start.framesUntil(() -> StoreDefaults.priority == drawing.bonus, 3000));
		assertEquals(drawing.bonus, Arrays.stream(GameConfig.wanderers).filter(w -> w != null && w.isFixed()).count());
		// and walks: a placed walker moves over the next frames
		Wanderer walker = Arrays.stream(GameConfig.wanderers).filter(w -> w != null && w.isFixed()).findFirst().get();
		float x = walker.getPosition().x, y = walker.getPosition().y;
		assertTrue(Start.framesUntil(() -> walker.getPosition().x != x || walker.getPosition().y != y, 100));

		// the free theme slot is locked while its quest (staff) is pending: a tap on it opens no
		// list (the finished buildings' coins first fly home)
		Player.landCoins();
		Player.closeDialogs();
		Territory slot = GameMap.getThemeSlotById(1);
		Player.tapWorld(slot.getWorldPos().x, slot.getWorldPos().y);
		Start.frames(10);
		assertEquals(1, GameConfig.getMode());

		// the third slot: a ride dearer than the cash is refused by the game's own check, and
		// nothing is sent
		Player.closeDialogs();
		int cash = GameProgress.getCash(true);
		list = openSlot(2);
		Player.tap(list, 6);
		Player.tap(list.getItemPanel(0, 1));
		assertTrue(Start.framesUntil(() -> ParkManager.parkPanel.getSelectedIndex() == 1, 30));
		assertEquals("ride_big", list.getItemPanel(0, 1).item.label);
		Player.tap(list.actionButton);
		assertTrue(Start.framesUntil(() -> Player.popup() != null, 30));
		assertEquals(StringTable.getString(720953), Player.title(Player.popup()));
		assertEquals(2, GameConfig.getMode());
		assertEquals(cash, GameProgress.getCash(true));
		Start.frames(30);
		assertEquals(2, park.worldInstances.size());
		Player.cancelPopup();
		Player.tap(list, 4);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 1, 100));

		// staff: a tap on the office opens its menu, its first button the staff screen; the first
		// advisor slot, the card of a hire without a friend, the hire confirmed
		Vector3 office = GameMap.parkOffice.getSprite().getPosition();
		Player.tapWorld(office.x, office.y);
		Player.tapPage(7, 0);
		Player.tapPage(9, 3);
		Player.tapPage(5, 6);
		Player.closePopup();
		assertTrue(AdvisorHireScreen.isSlotActive(0));
		assertTrue(Start.framesUntil(() -> "-1".equals(park.staff.get("0")), 300));
		// the staff quest completes (its reward dialog, then the server has it done) and opens the
		// free theme slot, its licence on the server
		Player.closeDialogs();
		assertTrue(Start.framesUntil(() -> "3".equals(park.quests.get("2")), 300));
		assertTrue(Start.framesUntil(() -> slot.isAlive() && park.slotLicenses.containsKey("1"), 300));
		// the staff page's close returns to the office menu; the west wing's part (button 4) alone
		Player.tapPage(9, 1);
		int west = buyPart(4, 0, "office_west", 250, "1,-2,-2,-2,-2,").typeCode;

		// the ride's payout cycle; then the ride, tapped, opens its own screen over the park, and
		// its close button leaves it
		Building built = GameConfig.getRide(0);
		payout((RideBase) built);
		Vector3 at = built.getSprite().getPosition();
		Player.tapWorld(at.x, at.y);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 13 && GameOverlay.scene == built, 30));
		assertTrue(Start.framesUntil(() -> Player.<Integer>field(GameOverlay.class, null, "state") == 4, 200));
		Player.tap(GameOverlay.class, 5);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 1, 100));

		// the player leaves and starts again: the ride, the shop and the staff are back, with the
		// cash and tickets the player had; the west part stands on floor 0, and the server keeps it
		int cashLeft = GameProgress.getCash(true);
		int ticketsLeft = GameProgress.getSuperTickets(true);
		startAgain();
		assertEquals(cashLeft, GameProgress.getCash(true));
		assertEquals(ticketsLeft, GameProgress.getSuperTickets(true));
		RideBase again = GameConfig.getRide(0);
		assertEquals("ride_small", again.config.label);
		assertEquals("shop_food", GameConfig.getShop(0).config.label);
		assertTrue(AdvisorHireScreen.isSlotActive(0));
		assertEquals(FlowLevel.findIndex(0, west), GameMap.parkOffice.getSegmentState(0));
		assertEquals(west, GameMap.parkOffice.segments[0].effectId);
		assertEquals("1,-2,-2,-2,-2,", park.user.get("parkOfficeString"));
		// the guests that the park placed as it loaded, on the office slot's and the open free
		// slot's path tiles, walk
		placedGuestsWalk();

		// a decoration: a tap on the free theme slot, open since its quest, opens its list, whose
		// decorations tab offers the bench first; it is bought and stands in the slot, its price
		// taken once in the game and on the server
		Player.closeDialogs();
		int before = GameProgress.getCash(true);
		Vector3 free = GameMap.getThemeSlotById(1).getWorldPos();
		Player.tapWorld(free.x, free.y);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 12 && ParkManager.parkPanel.getState() == 1, 100));
		Start.frames(10);
		list = ParkManager.parkPanel;
		Player.tap(list, 8);
		assertEquals("decor_bench", list.getItemPanel(2, list.getSelectedIndex()).item.label);
		Player.tap(list.actionButton);
		assertTrue(Start.framesUntil(() -> park.themeStatues.values().stream().anyMatch(t -> "1".equals(t[0]) && "decor_bench".equals(t[1])), 300));
		assertTrue(Start.framesUntil(() -> String.valueOf(before - 100).equals(park.user.get("cash")), 30));
		assertEquals(before - 100, GameProgress.getCash(true));
		assertEquals("decor_bench", GameConfig.getTerritory(0).config.label);
		Player.closeDialogs();

		// the bench, tapped, opens its panel, whose button 4 opens its list (the bench left out):
		// the statue swapped in takes its price once in the game and on the server; the panel comes
		// back, and its exit returns to the park, where a ride slot opens its build list again
		Vector3 bench = GameConfig.getTerritory(0).getSprite().getPosition();
		Player.tapWorld(bench.x, bench.y);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 13 && Player.<Integer>field(GameOverlay.class, null, "state") == 4, 200));
		Player.tap(GameOverlay.class, 4);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 17 && ParkManager.parkPanel.getState() == 1, 100));
		Start.frames(10);
		list = ParkManager.parkPanel;
		assertEquals("theme_statue", list.getItemPanel(2, list.getSelectedIndex()).item.label);
		int swap = GameProgress.getCash(true);
		Player.tap(list.actionButton);
		assertTrue(Start.framesUntil(() -> park.themeStatues.values().stream().anyMatch(t -> "1".equals(t[0]) && "theme_statue".equals(t[1])), 300));
		assertTrue(Start.framesUntil(() -> String.valueOf(swap - 200).equals(park.user.get("cash")), 30));
		assertEquals(swap - 200, GameProgress.getCash(true));
		// the swap's camera shot (the placeholder's model has no camera path) ends at a tap
		assertTrue(Start.framesUntil(() -> !GameConfig.cameraRig.isMoving, 300));
		Player.tapDesign(GraphicsCanvas.designWidth / 2, GraphicsCanvas.designHeight / 2);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 13 && Player.<Integer>field(GameOverlay.class, null, "state") == 4, 200));
		Player.tap(GameOverlay.class, 5);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 1, 100));
		Player.tap(openSlot(2), 4);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 1, 100));

		// the ground floor's part (button 6) next to the west one: the office string keeps both
		office = GameMap.parkOffice.getSprite().getPosition();
		Player.tapWorld(office.x, office.y);
		int ground = buyPart(6, 2, "office_ground", 150, "1,-2,1,-2,-2,").typeCode;
		// the ride stands again and asks for nurture and collect again
		payout(again);

		// after another start the statue and both office parts stand, and the placed guests walk
		startAgain();
		placedGuestsWalk();
		assertEquals("theme_statue", GameConfig.getTerritory(0).config.label);
		assertEquals(FlowLevel.findIndex(0, west), GameMap.parkOffice.getSegmentState(0));
		assertEquals(west, GameMap.parkOffice.segments[0].effectId);
		assertEquals(FlowLevel.findIndex(2, ground), GameMap.parkOffice.getSegmentState(2));
		assertEquals(ground, GameMap.parkOffice.segments[2].effectId);
	}
}
