package large.dk.progressivemedia.skeleton.game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import java.util.Arrays;
import java.util.stream.IntStream;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.attraction.Bench;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.button.SceneNode;
import large.dk.progressivemedia.skeleton.button.Taps;
import large.dk.progressivemedia.skeleton.dialog.GameHud;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.Quest;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.leaderboard.SummaryPanel;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.menu.AdvisorScreen;
import large.dk.progressivemedia.skeleton.menu.OfficeFloorMenu;
import large.dk.progressivemedia.skeleton.menu.SlideMenuScreen;
import large.dk.progressivemedia.skeleton.menu.TextDialog;
import large.dk.progressivemedia.skeleton.screens.shop.AttractionPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Park;

/**
 * The park office and a returning player on an 800x480 device: staff hired from the office's menu
 * complete the quest that the tutorial started, which opens the free theme slot; a part bought from a
 * floor's list stands on that floor; with a ride and a shop built too, the next start loads the park
 * as the server keeps it, with the cash and tickets that the player had and the office part on its
 * floor, and the ride's payout cycle runs again; a theme item bought on the slot, swapped from its
 * panel's list for the other item, and a second office part stand after another start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class OfficeTest
{
	/** A tap on the office, where the camera shows it, opens its menu. */
	static void openOffice() throws InterruptedException
	{
		Taps.collectRewards();
		Vector2 office = Taps.bringIntoView(GameMap.parkOffice.getSprite().getCenter());
		Taps.tapDesign((int) office.x, (int) office.y);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 16 && GameScreen.panelAt(7).getState() == 2, 100));
	}

	/**
	 * The office's menu; its first button the staff page, whose first slot is filled by a hire
	 * without a friend, confirmed in its dialog; the hire reaches the server.
	 */
	static void hireFirstSlot(Park park) throws InterruptedException
	{
		openOffice();
		Taps.tap(((SlideMenuScreen) GameScreen.panelAt(7)).prevButton);
		Taps.tap(Taps.button(Taps.page(9), 3));
		Taps.tap(Taps.button(Taps.page(5), 6));
		assertEquals(0, AdvisorScreen.selectedIndex);
		Taps.closeDialogsUntil(() -> "-1".equals(park.staff.get("0")), 100);
		assertTrue(AdvisorScreen.isHired(0));
	}

	/** From the office menu, the close button returns to the park, its HUD shown. */
	static void closeOffice() throws InterruptedException
	{
		assertTrue(Start.framesUntil(() -> GameScreen.panelAt(7).getState() == 2, 100));
		Taps.tap(Taps.button(Taps.<SceneNode>field(SlideMenuScreen.class, GameScreen.panelAt(7), "slider"), 3));
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1 && GameScreen.panelAt(0).getState() == 2, 100));
	}

	/**
	 * From the office menu, the floors page opens a floor (its button's action); its list offers the
	 * floor's part, which is bought and placed on that floor, its price taken once in the game and on
	 * the server, the office's new state saved.
	 */
	static void buyPart(Park park, int action, int floor, String part, int price) throws InterruptedException
	{
		assertTrue(Start.framesUntil(() -> GameScreen.panelAt(7).getState() == 2, 100));
		Taps.tap(((SlideMenuScreen) GameScreen.panelAt(7)).nextButton);
		assertTrue(Start.framesUntil(() -> GameScreen.panelAt(8).getState() == 2, 100));
		Taps.tap(Taps.button(Taps.<SceneNode>field(OfficeFloorMenu.class, GameScreen.panelAt(8), "root"), action));
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 15 && ParkManager.screen.getState() == 1, 60));
		AttractionPanel parts = ParkManager.screen;
		assertEquals(3, parts.getCurrentTab());
		assertEquals(part, parts.getEntry(3, parts.getFocusedIndex()).item.label);
		Taps.closeDialogsUntil(() -> ScriptQueue.queueSize() == 0 && Progression.getXpPoints(false) == Progression.getXpPoints(true), 600);
		int cash = Progression.getXpPoints(true), serverCash = Integer.parseInt(park.user.get("cash")), bought = park.oneTimePurchases.size();
		Taps.tap(parts.buyButton);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 16 && park.oneTimePurchases.size() == bought + 1 && ScriptQueue.queueSize() == 0, 100));
		assertEquals(part, park.oneTimePurchases.get(bought)[0]);
		assertEquals(1, GameMap.parkOffice.getSlotValue(floor));
		assertTrue(GameMap.parkOffice.isSlotActive(floor));
		assertEquals(cash - price, Progression.getXpPoints(true));
		assertEquals(serverCash - price, Integer.parseInt(park.user.get("cash")));
		assertEquals(GameMap.parkOffice.encodeState(), park.user.get("parkOfficeString"));
		// The floors page's close button returns to the office menu.
		Taps.tap(Taps.button(Taps.<SceneNode>field(OfficeFloorMenu.class, GameScreen.panelAt(8), "root"), 3));
	}

	/** Whether a building's panel (sub-state 13) has slid in within the frames. */
	private static boolean panelShown(int frames) throws InterruptedException
	{
		return Start.framesUntil(() -> StateInGame.getCurrentState() == 13 && Taps.<Integer>field(GameHud.class, null, "state") == 4, frames);
	}

	/**
	 * Once the rewards are picked up, the HUD has counted them in and the server has every change,
	 * the player leaves and starts again on the same server; the park is loaded.
	 */
	static void startAgain() throws Exception
	{
		Taps.collectRewards();
		Taps.closeDialogsUntil(() -> ScriptQueue.queueSize() == 0 && Progression.getXpPoints(false) == Progression.getXpPoints(true)
				&& Progression.getMoneyPoints(false) == Progression.getMoneyPoints(true), 600);
		Start.controller.pause().stop().destroy();
		Start.start("large", 0);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1 && GameScreen.panelAt(0).getState() == 2, 600));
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

		// The office menu's quest page has a card for the staff quest, also when the quest has no
		// target image (-1); the page's button returns to the office menu.
		Quest staff = QuestManager.findQuestById(2);
		int image = staff.targetValue;
		staff.targetValue = -1;
		openOffice();
		Taps.tap(Taps.button(Taps.<SceneNode>field(SlideMenuScreen.class, GameScreen.panelAt(7), "slider"), 2));
		Taps.page(10);
		CarouselView cards = Taps.field(TextDialog.class, GameScreen.panelAt(10), "transition");
		assertTrue(IntStream.range(0, cards.getItemCount()).anyMatch(i -> ((SummaryPanel) cards.getItem(i)).getQuest() == staff));
		staff.targetValue = image;
		Taps.tap(Taps.button(Taps.page(10), 1));
		closeOffice();
		hireFirstSlot(park);
		Taps.closeDialogsUntil(() -> "3".equals(park.quests.get("2")), 300);

		// Back from the staff page, the floors page opens the west wing (0), whose part is bought
		// before any ground floor part (2, which shows the office's own sprite).
		Taps.tap(Taps.button(Taps.page(9), 1));
		Bench office = Arrays.stream(ParkManager.allOffices).filter(o -> "park_office".equals(o.label)).findFirst().get();
		assertEquals(office.subObjects, GameMap.parkOffice.slots[2].layerId);
		buyPart(park, 4, 0, "office_west", 250);
		assertEquals("1,-2,-2,-2,-2,", park.user.get("parkOfficeString"));

		// Back in the park, the completed quest opens the free theme slot, on the server too.
		closeOffice();
		Taps.closeDialogsUntil(() -> "1".equals(park.slotLicenses.get("1")), 300);
		assertTrue(GameMap.themeSlots[1].isBuilt());
		int cash = Progression.getXpPoints(true), tickets = Progression.getMoneyPoints(true);

		// The next start loads the park as the server keeps it: its buildings, staff, quests, cash
		// and tickets, the west wing's part on its floor; the guests placed on its paths walk.
		startAgain();
		String placed = BuildTest.guestPlaces();
		assertTrue(Start.framesUntil(() -> !placed.equals(BuildTest.guestPlaces()), 300));
		assertEquals("ride_small", StateInGame.getGuest(0).buildingType.label);
		assertEquals("shop_food", StateInGame.getObject(0).buildingType.label);
		assertTrue(AdvisorScreen.isHired(0));
		assertTrue(QuestManager.findQuestById(1).isVerified());
		assertTrue(QuestManager.findQuestById(2).isVerified());
		assertEquals(cash, Progression.getXpPoints(true));
		assertEquals(tickets, Progression.getMoneyPoints(true));
		assertEquals(1, GameMap.parkOffice.getSlotValue(0));
		assertTrue(GameMap.parkOffice.isSlotActive(0));
		assertEquals("1,-2,-2,-2,-2,", park.user.get("parkOfficeString"));

		// The slot, open from its licence, takes a tap: its list's theme item is bought, its price
		// taken once in the game and on the server.
		AttractionPanel items = BuildTest.openThemeSlot();
		Taps.tapNode(items.getEntry(2, 1));
		assertTrue(Start.framesUntil(() -> items.getFocusedIndex() == 1, 30));
		assertEquals("theme_statue", items.getEntry(2, 1).item.label);
		Taps.closeDialogsUntil(() -> ScriptQueue.queueSize() == 0 && Progression.getXpPoints(false) == Progression.getXpPoints(true), 600);
		cash = Progression.getXpPoints(true);
		int serverCash = Integer.parseInt(park.user.get("cash")), slot = GameMap.themeSlots[1].getBuildingId();
		Taps.tap(items.buyButton);
		assertTrue(Start.framesUntil(() -> StateInGame.findSign(slot) != null && park.themeStatues.size() == 1 && ScriptQueue.queueSize() == 0, 100));
		assertArrayEquals(new String[] { String.valueOf(slot), "theme_statue" }, park.themeStatues.values().iterator().next());
		assertEquals(cash - 200, Progression.getXpPoints(true));
		assertEquals(serverCash - 200, Integer.parseInt(park.user.get("cash")));

		// A tap on the item opens its panel, whose theme button opens its list: the bench swapped in
		// takes its price once in the game and on the server, where the ride and shop stay. The panel's
		// exit returns to the park, where the free ride slot's tap opens its build list again.
		Taps.collectRewards();
		Vector2 item = Taps.bringIntoView(StateInGame.findSign(slot).getSprite().getCenter());
		Taps.tapDesign((int) item.x, (int) item.y);
		assertTrue(panelShown(100));
		Taps.tap(Taps.button(Taps.<SceneNode>field(GameHud.class, null, "leftPanel"), 4));
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 17 && ParkManager.screen.getState() == 1, 60));
		AttractionPanel themes = ParkManager.screen;
		assertEquals("decor_bench", themes.getEntry(2, themes.getFocusedIndex()).item.label);
		Taps.closeDialogsUntil(() -> ScriptQueue.queueSize() == 0 && Progression.getXpPoints(false) == Progression.getXpPoints(true), 600);
		int swapCash = Progression.getXpPoints(true), swapServerCash = Integer.parseInt(park.user.get("cash"));
		Taps.tap(themes.buyButton);
		assertTrue(Start.framesUntil(() -> "decor_bench".equals(park.themeStatues.values().iterator().next()[1]) && ScriptQueue.queueSize() == 0, 100));
		assertEquals(swapCash - 100, Progression.getXpPoints(true));
		assertEquals(swapServerCash - 100, Integer.parseInt(park.user.get("cash")));
		assertEquals(2, park.worldInstances.size());
		// The swap's camera shot (the placeholder's model has no camera path) ends at a tap, and the
		// panel comes back.
		for (int i = 0; i < 5 && !panelShown(60); i++) Taps.tapDesign(TextRenderer.designWidth / 2, TextRenderer.designHeight / 2);
		assertTrue(panelShown(1));
		Taps.tap(Taps.button(Taps.<SceneNode>field(GameHud.class, null, "rightPanel"), 5));
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1, 100));
		Taps.tap(Taps.<Button>field(AttractionPanel.class, BuildTest.openSlot(2), "closeButton"));
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1, 60));

		// The office's ground floor part is bought next to the west wing's.
		openOffice();
		buyPart(park, 6, 2, "office_ground", 150);
		assertEquals("1,-2,1,-2,-2,", park.user.get("parkOfficeString"));

		// After another start both parts stand on their floors and the bench on its slot; the
		// ride asks to be nurtured and collected again.
		startAgain();
		assertEquals(1, GameMap.parkOffice.getSlotValue(0));
		assertEquals(1, GameMap.parkOffice.getSlotValue(2));
		assertEquals("decor_bench", StateInGame.findSign(slot).buildingType.label);
		BuildTest.goOnMap(0);
		BuildTest.nurtureAndCollect(StateInGame.getGuest(0));
	}
}
