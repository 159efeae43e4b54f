package normal.dk.progressivemedia.skeleton.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import normal.dk.progressivemedia.burstlyads.BurstlyAd;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.skeleton.ai.RideBuilding;
import normal.dk.progressivemedia.skeleton.ai.Territory;
import normal.dk.progressivemedia.skeleton.button.Player;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.d.cache.IacPackStore;
import normal.dk.progressivemedia.skeleton.d.cache.ItemMenu;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.d.cache.StoreItemButton;
import normal.dk.progressivemedia.skeleton.dialog.ButtonMenuScreen;
import normal.dk.progressivemedia.skeleton.dialog.OptionsScreen;
import normal.dk.progressivemedia.skeleton.friends.widgets.FriendItemPanel;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;
import normal.dk.progressivemedia.skeleton.util.Point2;
import normal.dk.progressivemedia.util.StringTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Park;

/**
 * The park's menus on a 480x320 device, tapped as a player does: the options with their banner
 * and the volume, legal and credits pages; the store; an ad reward that comes while in the park;
 * the park's map, which a double tap leaves except on a locked zone; a quest log row of a quest
 * without an icon; the ride timer's breakdowns of two rides; the options' quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class ParkMenusTest
{
	@Test
	public void optionsStoreAdRewardMapAndQuit() throws Exception
	{
		// the ad network's currency server holds a reward for the player (an offer completed)
		System.setProperty("currency.balance", "5");
		Start.start("normal", 0);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 1 && MenuScreen.getPage(0).getState() == 2, 600));
		Park park = Start.server.parks().values().iterator().next();
		Player.closeDialogs();

		// options, and their banner: the ad view drops a load that comes while the banner is
		// hidden, so it shows once the options open again
		Player.tapPage(0, 6);
		Player.tapPage(3, 5);
		Player.tapPage(0, 6);
		BurstlyAd banner = Player.field(OptionsScreen.class, null, "banner");
		assertTrue(Start.framesUntil(banner::isVisible, 100));

		// the volume page turns the music a step up, and leaving it saves the levels on the server
		Player.tapPage(3, 2);
		Player.tapPage(15, 4);
		Player.tapPage(15, 1);
		assertTrue(Start.framesUntil(() -> String.valueOf(GameProgress.mixLeft).equals(park.user.get("musicVolume")), 100));
		assertEquals("131", park.user.get("musicVolume"));
		// legal, and from it the credits (scrolled into reach), each back to the one before; then
		// the options close
		Player.tapPage(3, 4);
		assertTrue(Start.framesUntil(() -> MenuScreen.getPage(12).getState() == 2 && !MenuScreen.isTransitioning(), 200));
		Player.drag(40, 170, 40, 20);
		Player.tapPage(12, 7);
		Player.tapPage(11, 1);
		Player.tapPage(12, 1);
		Player.tapPage(3, 5);
		assertTrue(Start.framesUntil(() -> MenuScreen.getPage(0).getState() == 2, 100));
		assertEquals(1, GameConfig.getMode());

		// the store lists the store's items; buying one with real money is refused
		Player.tap(((ButtonMenuScreen) MenuScreen.getPage(0)).getMoreButton);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 14 && Player.field(IacPackStore.class, null, "itemList") != null, 30));
		SnapScroller items = Player.field(IacPackStore.class, null, "itemList");
		assertTrue(Start.framesUntil(() -> items.getCount() == 3, 100));
		assertEquals("Small pack", ((StoreItemButton) items.getItemAt(0)).item.title);
		assertEquals("Large pack", ((StoreItemButton) items.getItemAt(2)).item.title);
		Player.tap(Player.button(items.getItemAt(0), 1));
		assertEquals(StringTable.getString(2228226), Player.closePopup());
		assertEquals("10", park.user.get("superTickets"));
		assertEquals("5000", park.user.get("cash"));
		Player.tap(IacPackStore.class, 0);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 1, 30));

		// back from the ad (the app paused and resumed), the reward reaches the server in the park
		Start.controller.pause();
		Start.frames(5);
		Start.controller.resume();
		assertTrue(Start.framesUntil(() -> "15".equals(park.user.get("superTickets")), 200));

		// the HUD's map button shows the park's map; a single tap on the map leaves it showing, and
		// so does a double tap on a tile of the free zone, still locked; a double tap on a tile of
		// the open office zone returns to the park with the camera there, where a ride slot's tap
		// opens its build list
		Player.tapPage(0, 7);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 3, 30));
		Player.afterLastTap();
		Player.tapDesign(GraphicsCanvas.designWidth / 2, GraphicsCanvas.designHeight / 2);
		Start.frames(10);
		assertEquals(3, GameConfig.getMode());
		Territory free = GameMap.getThemeSlotById(1);
		Point2 locked = Player.mapPoint((int) (free.minX + free.maxX) / 2, (int) (free.minY + free.maxY) / 2);
		Player.doubleTapDesign(locked.x, locked.y);
		Start.frames(10);
		assertEquals(3, GameConfig.getMode());
		Territory office = GameMap.themeSlots[0];
		int x = (int) (office.minX + office.maxX) / 2, y = (int) (office.minY + office.maxY) / 2;
		Point2 open = Player.mapPoint(x, y);
		Player.doubleTapDesign(open.x, open.y);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 1, 30));
		assertEquals(x * 32, GameConfig.cameraRig.getPosition().x, 0);
		assertEquals(-y * 32, GameConfig.cameraRig.getPosition().y, 0);
		Vector3 slot = GameMap.rideSlots[0].getWorldPos();
		Player.tapWorld(slot.x, slot.y);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 2 && ParkManager.parkPanel.getState() == 1, 100));
		Player.tap(ParkManager.parkPanel, 4);
		assertTrue(Start.framesUntil(() -> GameConfig.getMode() == 1, 100));

		// the quest log's row of a started quest without an icon of its own is built and drawn,
		// its frame alone in the icon's place
		QuestObjective quest = (QuestObjective) QuestManager.activeQuests.get(0);
		int icon = quest.iconId;
		quest.iconId = -1;
		new FriendItemPanel(quest, GraphicsCanvas.designWidth / 2, GraphicsCanvas.designHeight / 2).update();
		quest.iconId = icon;

		// the ride timer breaks an operating ride: a first ride, bought and finished, breaks; a
		// second one, finished while the first stands broken, is the one that breaks next
		Player.closeDialogs();
		Player.tap(ParkBuildTest.openSlot(0).actionButton);
		assertTrue(Start.framesUntil(() -> park.worldInstances.size() == 1, 300));
		Player.closeDialogs();
		ItemMenu list = ParkBuildTest.openSlot(2);
		Player.tap(list, 6);
		assertEquals("ride_small", list.getItemPanel(0, list.getSelectedIndex()).item.label);
		Player.tap(list.actionButton);
		assertTrue(Start.framesUntil(() -> park.worldInstances.size() == 2, 300));
		Player.closeDialogs();
		RideBuilding first = GameConfig.getRide(0), second = GameConfig.getRide(1);
		ParkBuildTest.finish(first);
		assertTrue(GameProgress.activateTopItems(1, 1));
		assertTrue(Start.framesUntil(() -> first.getState() == 15, 30));
		Player.closeDialogs();
		ParkBuildTest.finish(second);
		assertTrue(GameProgress.activateTopItems(1, 1));
		assertTrue(Start.framesUntil(() -> second.getState() == 15, 30));
		Player.closeDialogs();

		// the options' quit (action 8), confirmed: the game leaves the park and shuts down
		Player.tapPage(0, 6);
		Player.tapPage(3, 8);
		Player.closePopup();
		assertTrue(Start.framesUntil(() -> Start.controller.get().isFinishing(), 100));
	}
}
