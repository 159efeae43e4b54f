/*
 * One long test drives a fresh park through building, hiring, buying and two restarts, checking
 * each step both in the game and in the server's server.Park maps. The helpers share the game's
 * static state, ParkSession, ParkManager.scene, GameMap and Progression, so their order matters.
 * ParkManager.scene holds whichever list was opened last. buyOfficePart needs the office menu
 * (page 7) already shown. startAgain destroys the activity and starts again against the kept
 * server. Every wait is Start.framesUntil with a frame budget, because the game reaches the server
 * several frames after a tap.
 */
package xlarge.dk.progressivemedia.skeleton.ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.skeleton.actions.EffectQueue;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.actions.ItemListScreen;
import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;
import xlarge.dk.progressivemedia.skeleton.actions.StatueHud;
import xlarge.dk.progressivemedia.skeleton.entity.Building;
import xlarge.dk.progressivemedia.skeleton.invite.HireAdvisorScreen;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.ParticleManager;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.Scores;
import xlarge.dk.progressivemedia.skeleton.particles.ScaffoldActor;
import xlarge.dk.progressivemedia.skeleton.territory.PathTile;
import xlarge.dk.progressivemedia.skeleton.territory.QueueRide;
import xlarge.dk.progressivemedia.skeleton.territory.ShopBuilding;
import xlarge.dk.progressivemedia.skeleton.territory.ThemeStatue;
import xlarge.dk.progressivemedia.skeleton.territory.Unit;
import xlarge.dk.progressivemedia.skeleton.territory.WanderingMob;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.widget.Node;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.Taps;
import xlarge.dk.progressivemedia.util.StringTable;

/**
 * Jobs of the park on a 1280x800 device, tapped as a player does: the map opened from the HUD and
 * left by a tap on it; a ride and two shops bought from the build lists of the office zone's three
 * slots, built and finished; a ride dearer than the cash refused; staff hired in the park office,
 * whose menu a tap still opens with every slot of its zone built (each completes the quest the
 * tutorial started for it; the staff quest opens the free theme slot) and a part bought for the
 * office's west wing; the ride nurtured and collected at its popup; guests let in at the gate as
 * the ride draws them, and walking on, as many after leaving the park and entering it again, placed
 * as it loads and walking along its path. Then the player leaves and starts again: the park loads
 * from the server as it was left, its guests placed and walking again, the ride asks for its
 * nurture and collect again, a theme statue is bought from the open slot's list and
 * rethemed from its own list, and a part is bought for the office's ground floor; after another
 * start both stand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class ParkBuildTest
{
	/** Taps a slot (dragged toward the view first) within its hit radius; its build list opens (state). */
	private static ItemListScreen openSlot(Unit slot, int state) throws Exception
	{
		// The slot is dragged into view first so the world tap lands on screen; tapWorldUntil
		// keeps tapping within a radius of 40 until the state is reached.
		Vector3 at = slot.getWorldPosition();
		Taps.dragIntoView(at.x, at.y, at.z);
		assertTrue(Taps.tapWorldUntil(at.x, at.y, at.z, 40, () -> ParkSession.getState() == state));
		// The list opened is the static scene, so the returned screen stays valid only until
		// another list opens.
		return ParkManager.scene;
	}

	/** Taps the list's entry of the item on the row's tab and waits for it to be chosen. */
	private static void choose(ItemListScreen list, int row, String label) throws Exception
	{
		// Scans the row from index 0 until the label matches; the index is then copied to the
		// effectively final chosen, because the lambda below cannot capture the changing i.
		int i = 0;
		while (!label.equals(list.getEntryAt(row, i).item.label)) i++;
		Node entry = (Node) list.getEntryAt(row, i);
		Taps.tapAt(entry.getCenterX(), entry.getCenterY());
		int chosen = i;
		assertTrue(Start.framesUntil(() -> list.selectedItemIndex() == chosen, 30));
	}

	/** Whether the statue's HUD has slid in within the frames. */
	private static boolean hudShown(int frames) throws InterruptedException
	{
		// slideState is private, so it is read by reflection and unboxed from Integer before the
		// compare.
		return Start.framesUntil(() -> (Integer) Taps.staticField(StatueHud.class, "slideState") == 4, frames);
	}

	/** Once the statue's HUD has slid in, its bottom bar's statue button opens the statue's list (state 17). */
	private static ItemListScreen statueList() throws Exception
	{
		assertTrue(hudShown(300));
		Taps.tap(Taps.find((Node) Taps.staticField(StatueHud.class, "bottomPanel"), 4));
		// Both the state and a non-null scene are awaited, because the scene is returned and used
		// right away.
		assertTrue(Start.framesUntil(() -> ParkSession.getState() == 17 && ParkManager.scene != null, 30));
		return ParkManager.scene;
	}

	/**
	 * The HUD's map button opens the park's map; a double tap at its centre moves the camera there
	 * and returns to the park.
	 */
	private static void mapAndBack() throws Exception
	{
		Taps.tapPage(0, 7);
		assertEquals(3, ParkSession.getState());
		// At most five double taps, stopping as soon as the map's state 3 is left; the assert
		// after the loop then demands state 1.
		for (int i = 0; i < 5 && ParkSession.getState() == 3; i++) Taps.doubleTapAt(Graphics.designWidth / 2, Graphics.designHeight / 2);
		assertEquals(1, ParkSession.getState());
		// The camera must stop before returning, or later world taps would aim at positions that
		// are still moving on screen.
		assertTrue(Start.framesUntil(() -> !ParkSession.engine.isMoving, 300));
	}

	/** Once the building's site has counted its time down, a tap on its label finishes it. */
	private static void finish(Building building) throws Exception
	{
		// buildTimer and its sprite are private fields read by reflection; the site may take up to
		// 3000 frames to count down.
		Object site = Taps.field(Building.class, building, "buildTimer");
		assertTrue(Start.framesUntil(() -> ((ScaffoldActor) site).getTime() <= 0, 3000));
		Taps.tap((StateButton) Taps.field(ScaffoldActor.class, site, "sprite"));
		assertTrue(Start.framesUntil(() -> building.isCompleted(), 30));
	}

	/**
	 * Waits for the coins of a finished building to fly home and be counted (a touch near a
	 * flying coin picks it up instead).
	 */
	private static void coinsHome() throws InterruptedException
	{
		// A null particle list counts as no particles; both the particles and the effect queue
		// must be empty, so all coins have been counted.
		assertTrue(Start.framesUntil(() -> (ParticleManager.particles == null || ParticleManager.particles.size() == 0)
				&& EffectQueue.effects.size() == 0, 900));
	}

	@Test
	public void builtHiredPaidOutAndReloaded() throws Exception
	{
		Start.start("xlarge", 0);
		Taps.enterPark();
		// A new server holds a single park, so the first one is taken.
		server.Park park = Start.server.parks().values().iterator().next();
		// the tutorial's dialogs; its last step opens the park office and starts the staff quest
		Taps.closeDialogs();
		// Quest "2" is the staff quest: "1" once started, and "3" after the hire further down.
		assertTrue(Start.framesUntil(() -> "1".equals(park.quests.get("2")), 300));

		// the map and back; the park's slots take taps again
		mapAndBack();

		// a ride: the first slot's list offers the rides first; the first one bought
		ItemListScreen list = openSlot(GameMap.rideSlots[0], 2);
		// The list preselects an entry, and the first row's preselected entry must be ride_small.
		assertEquals("ride_small", list.getEntryAt(0, list.selectedItemIndex()).item.label);
		Taps.tap(list.primaryButton);
		assertTrue(Start.framesUntil(() -> park.worldInstances.size() == 1, 300));
		Map<String, String> ride = park.worldInstances.values().iterator().next();
		assertEquals("ride_small", ride.get("entityId"));
		// A bought building is "1" on the server, and "4" once finished, as the wait after finish
		// shows.
		assertEquals("1", ride.get("objectState"));
		// 4500 is the starting 5000 less the ride's 500, as in the cash sum further down.
		assertEquals(4500, Progression.getPoints(true));
		assertTrue(Start.framesUntil(() -> "4500".equals(park.user.get("cash")), 30));
		// the quest of a standing ride completes (its reward dialog closed)
		Taps.closeDialogs();
		assertTrue(Start.framesUntil(() -> "3".equals(park.quests.get("1")), 300));
		finish(ParkSession.getRide(0));
		assertTrue(Start.framesUntil(() -> "4".equals(ride.get("objectState")), 300));
		coinsHome();
		guestsAsDrawn();
		// a guest the gate let in walks on over the next frames
		WanderingMob guest = ParkSession.guests[0];
		// Copied to locals so the lambda compares against the position the guest had before the
		// wait.
		float x = guest.getPosition().x, y = guest.getPosition().y;
		assertTrue(Start.framesUntil(() -> guest.getPosition().x != x || guest.getPosition().y != y, 300));

		// the second slot: a ride dearer than the cash is refused by the game's own check, and
		// nothing is sent; then its shop row, the shop bought and finished
		int cash = Progression.getPoints(true);
		ItemListScreen second = openSlot(GameMap.rideSlots[1], 2);
		Node dear = (Node) second.getEntryAt(0, 1);
		Taps.tapAt(dear.getCenterX(), dear.getCenterY());
		assertTrue(Start.framesUntil(() -> second.selectedItemIndex() == 1, 30));
		assertEquals("ride_big", second.getEntryAt(0, 1).item.label);
		Taps.tap(second.primaryButton);
		assertTrue(Start.framesUntil(() -> Taps.dialog() != null, 30));
		// The dialog's tag must be the string table entry 720953, and the state stays 2, so the
		// list is still open behind it.
		assertEquals(StringTable.getString(720953), Taps.dialogField(Taps.dialog(), "tag"));
		assertEquals(2, ParkSession.getState());
		assertTrue(Progression.getPoints(true) >= cash);
		// Thirty frames give a request time to arrive; the server must still hold only the first
		// ride.
		Start.frames(30);
		assertEquals(1, park.worldInstances.size());
		Taps.cancelDialog();
		buildShop(second, park);
		// the third slot, the last of the office's zone: a shop too (the office still opens below)
		buildShop(openSlot(GameMap.rideSlots[2], 2), park);

		// the free theme slot is still locked (its quest is the staff's, and no link leads to it):
		// a tap on it opens nothing
		Vector3 free = GameMap.themeSlots[1].getWorldPosition();
		Taps.dragIntoView(free.x, free.y, free.z);
		// assertFalse: the taps never move the state off 1 in the park, so the locked slot opens
		// nothing.
		assertFalse(Taps.tapWorldUntil(free.x, free.y, free.z, 40, () -> ParkSession.getState() != 1));

		// staff: a tap on the office opens its menu, its first button the staff screen; the first
		// advisor slot, the card of a hire without a friend, the hire confirmed
		hireStaff(park);
		assertTrue(HireAdvisorScreen.isHired(0));
		// the staff quest completes: its reward dialog, then the server has it done; the cash is
		// the start's less the ride and the two shops, with the two quests' rewards and the finished
		// ride's and shops' coins, in the game and on the server
		Taps.closeDialogs();
		assertTrue(Start.framesUntil(() -> "3".equals(park.quests.get("2")), 300));
		coinsHome();
		// 5000 − 500 − 300 − 300 + 100 + 100 + 10 + 10 + 10 = 4130: the start less the ride and
		// two shops, plus two quest rewards and three buildings' coins.
		assertEquals(5000 - 500 - 300 - 300 + 100 + 100 + 10 + 10 + 10, Progression.getPoints(true));
		assertTrue(Start.framesUntil(() -> String.valueOf(Progression.getPoints(true)).equals(park.user.get("cash")), 300));
		// the office's floors: before a part, the ground floor shows the office's own sprite (the
		// catalogue's park office record); the west wing's part bought alone
		int home = ParkManager.decorations[ParkManager.indexOfName(6, "park_office")].subObjects;
		assertEquals(home, GameMap.parkOffice.tiles[2].spriteId);
		// From the staff page, button 1 shows the office menu, page 7, which buyOfficePart needs
		// first.
		Taps.tapPage(9, 1);
		assertTrue(Taps.pageShown(7));
		buyOfficePart(park, 0, "office_west", 250);
		// The west wing's sprite is recorded so the reload can be compared against it.
		int west = GameMap.parkOffice.tiles[0].spriteId;
		// Buying floor 0's part must leave tile 2 unchanged.
		assertEquals(home, GameMap.parkOffice.tiles[2].spriteId);
		// back in the park, the free theme slot opens, its quest (the staff's) done, and says so
		// in a dialog
		assertTrue(Start.framesUntil(() -> "1".equals(park.slotLicenses.get("1")), 300));
		Taps.closeDialogs();
		nurtureAndCollect(ParkSession.getRide(0), park);

		// the HUD's leave button takes the player to the front end, and the park is entered again:
		// its counters start anew, the ride draws as much and the park again holds as many guests,
		// placed as it loads, who walk along its path
		assertTrue(Start.framesUntil(() -> !GameHud.hasPendingWork(), 300));
		Taps.tapPage(0, 5);
		assertTrue(Start.framesUntil(() -> ParkSession.getState() == 0, 100));
		Taps.enterPark();
		guestsAsDrawn();
		placedGuestsWalk();

		// the player starts again: the park comes back from the server with the ride, the shop,
		// the staff, the free theme slot open and the office's west wing part alone (the ground
		// floor shows the office's own sprite), and the cash and tickets the player had; its guests,
		// as many, placed as it loads, walk along its path
		int cashLeft = Progression.getPoints(true), ticketsLeft = Progression.getBonusPoints(true);
		startAgain();
		assertEquals("ride_small", ParkSession.getRide(0).config.label);
		ShopBuilding shop = ParkSession.getShop(0);
		assertEquals("shop_food", shop.config.label);
		assertTrue(Start.framesUntil(() -> shop.isCompleted(), 30));
		assertTrue(HireAdvisorScreen.isHired(0));
		// Tile type 1 marks a floor with a part, as buyOfficePart asserts after each buy.
		assertEquals(1, GameMap.parkOffice.getTileType(0));
		assertEquals(west, GameMap.parkOffice.tiles[0].spriteId);
		assertEquals(home, GameMap.parkOffice.tiles[2].spriteId);
		// parkOfficeString is comma-separated with one field per floor; field 0 is the west
		// wing's.
		assertEquals("1", park.user.get("parkOfficeString").split(",")[0]);
		assertEquals(cashLeft, Progression.getPoints(true));
		assertEquals(ticketsLeft, Progression.getBonusPoints(true));
		guestsAsDrawn();
		placedGuestsWalk();
		// the map shows the reloaded park; the reloaded ride asks for its nurture and collect again
		mapAndBack();
		nurtureAndCollect(ParkSession.getRide(0), park);

		// a theme statue: the free theme slot, open, lists the theme items on its decoration tab;
		// the statue bought stands in the park, and the server has it, its price taken once
		int beforeStatue = Progression.getPoints(true);
		// The open theme slot's list is state 12, and its preselected row is 2, the row choose
		// searches.
		ItemListScreen themes = openSlot(GameMap.themeSlots[1], 12);
		assertEquals(2, themes.selectedRow());
		choose(themes, 2, "theme_statue");
		Taps.tap(themes.primaryButton);
		// Each themeStatues value is an array whose element 1 holds the item's label.
		assertTrue(Start.framesUntil(() -> park.themeStatues.values().stream().anyMatch(t -> "theme_statue".equals(t[1])), 300));
		// The statue costs 200: if the cash was 4000 before, 3800 must be left, here and on the
		// server.
		assertEquals(beforeStatue - 200, Progression.getPoints(true));
		assertTrue(Start.framesUntil(() -> String.valueOf(beforeStatue - 200).equals(park.user.get("cash")), 30));
		ThemeStatue statue = ParkSession.getStatue(0);
		assertEquals("theme_statue", statue.config.label);
		Taps.closeDialogs();

		// a tap on the statue opens its HUD, whose button opens the statue's list; the list's close
		// returns to the HUD; from the list again, the bench chosen rethemes the statue, its price
		// taken once in the game and on the server; the HUD's close returns to the park
		Vector3 at = statue.getAnimation().getWorldPosition();
		Taps.dragIntoView(at.x, at.y, at.z);
		// Radius 0 here: the taps land on the statue's own position, unlike the 40 used for slots.
		assertTrue(Taps.tapWorldUntil(at.x, at.y, at.z, 0, () -> ParkSession.getState() == 13));
		// Button 4 of the list closes it, and the state goes back to the HUD's 13.
		Taps.tap(Taps.find(statueList(), 4));
		assertTrue(Start.framesUntil(() -> ParkSession.getState() == 13, 30));
		ItemListScreen retheme = statueList();
		choose(retheme, 2, "decor_bench");
		// Read after choose, so only the retheme's price of 100 is checked.
		int before = Progression.getPoints(true);
		Taps.tap(retheme.primaryButton);
		assertTrue(Start.framesUntil(() -> park.themeStatues.values().stream().anyMatch(t -> "decor_bench".equals(t[1])), 300));
		assertEquals("decor_bench", statue.config.label);
		assertEquals(before - 100, Progression.getPoints(true));
		assertTrue(Start.framesUntil(() -> String.valueOf(before - 100).equals(park.user.get("cash")), 30));
		// the retheme's camera shot (the placeholder's model has no camera path) ends at a tap, and
		// the HUD comes back
		for (int i = 0; i < 5 && !hudShown(60); i++) Taps.tapAt(Graphics.designWidth / 2, Graphics.designHeight / 2);
		assertTrue(hudShown(1));
		Taps.tap(Taps.find((Node) Taps.staticField(StatueHud.class, "sidePanel"), 5));
		assertTrue(Start.framesUntil(() -> ParkSession.getState() == 1, 60));
		Taps.closeDialogs();
		// the camera, left on the statue, goes back over the park by the map
		mapAndBack();

		// the office's ground floor part, next to the west wing's
		openOffice();
		buyOfficePart(park, 2, "office_ground", 150);
		// After the ground floor's part, tile 2 shows sprite 259, and the restart below must show
		// the same.
		assertEquals(259, GameMap.parkOffice.tiles[2].spriteId);

		// started again: the statue stands rethemed to the bench, both office parts on their floors
		startAgain();
		assertEquals("decor_bench", ParkSession.getStatue(0).config.label);
		assertEquals(1, GameMap.parkOffice.getTileType(0));
		assertEquals(1, GameMap.parkOffice.getTileType(2));
		assertEquals(259, GameMap.parkOffice.tiles[2].spriteId);
	}

	/** The list's shop row, its shop bought, built and finished: every building on the server stands. */
	private static void buildShop(ItemListScreen list, server.Park park) throws Exception
	{
		// The building count before the buy; exactly one more must reach the server.
		int built = park.worldInstances.size();
		// Button 7 of the list switches to row 1, whose preselected entry must be shop_food.
		Taps.tap(Taps.find((Node) list, 7));
		assertTrue(Start.framesUntil(() -> list.selectedRow() == 1, 30));
		assertEquals("shop_food", list.getEntryAt(1, list.selectedItemIndex()).item.label);
		Taps.tap(list.primaryButton);
		assertTrue(Start.framesUntil(() -> park.worldInstances.size() == built + 1, 300));
		Taps.closeDialogs();
		// The shop just bought is the last one ParkSession holds, at index count − 1.
		finish(ParkSession.getShop(ParkSession.getShopCount() - 1));
		// allMatch covers every building on the server, so earlier ones must still be "4" as well.
		assertTrue(Start.framesUntil(() -> park.worldInstances.values().stream().allMatch(w -> "4".equals(w.get("objectState"))), 300));
		coinsHome();
	}

	/** A tap on the park office opens its menu (page 7). */
	static void openOffice() throws Exception
	{
		Vector3 office = GameMap.parkOffice.getAnimation().getWorldPosition();
		Taps.dragIntoView(office.x, office.y, office.z);
		// The menu counts as open once page 7 reaches state 2; radius 0 taps the office's own
		// position.
		assertTrue(Taps.tapWorldUntil(office.x, office.y, office.z, 0, () -> GameHud.getPage(7).getState() == 2));
	}

	/**
	 * The office's staff page, its first advisor slot and the card of a hire without a friend: the
	 * hire confirmed, and on the server.
	 */
	static void hireStaff(server.Park park) throws Exception
	{
		// The order is fixed: office menu, button 0 to the staff page 9, button 3 to the cards on
		// page 5, button 6 to hire; FriendStaffTest reuses this for its first slot.
		openOffice();
		Taps.tapPage(7, 0);
		assertTrue(Taps.pageShown(9));
		Taps.tapPage(9, 3);
		assertTrue(Taps.pageShown(5));
		Taps.tapPage(5, 6);
		Taps.closeDialog();
		// Staff slot "0" holds "-1" for a hire with no friend.
		assertTrue(Start.framesUntil(() -> "-1".equals(park.staff.get("0")), 300));
	}

	/**
	 * From the office's menu, its floors page and a floor's button open the floor's list of office
	 * parts; the part bought stands on that floor, its price taken in the game and on the server,
	 * which keeps the purchase and the office's new state; the pages closed, the park again.
	 */
	private static void buyOfficePart(server.Park park, int floor, String label, int price) throws Exception
	{
		Taps.tapPage(7, 1);
		assertTrue(Taps.pageShown(8));
		// Floor buttons start at 4: floor 0 is button 4 and floor 2 is button 6.
		Taps.tapPage(8, 4 + floor);
		// State 15 with a non-null scene is the parts list, read right after.
		assertTrue(Start.framesUntil(() -> ParkSession.getState() == 15 && ParkManager.scene != null, 30));
		ItemListScreen parts = ParkManager.scene;
		choose(parts, 3, label);
		int before = Progression.getPoints(true);
		Taps.tap(parts.primaryButton);
		// The list closes by itself after the buy, so leaving state 15 is the sign the purchase
		// went through.
		assertTrue(Start.framesUntil(() -> ParkSession.getState() != 15, 30));
		assertEquals(1, GameMap.parkOffice.getTileType(floor));
		assertEquals(before - price, Progression.getPoints(true));
		// The office's own encoding is what the server must store, and the bought floor's field in
		// it must be "1".
		String officeState = GameMap.parkOffice.encodeState();
		assertTrue(Start.framesUntil(() -> officeState.equals(park.user.get("parkOfficeString"))
				&& String.valueOf(before - price).equals(park.user.get("cash")), 300));
		assertEquals("1", officeState.split(",")[floor]);
		// oneTimePurchases entries carry the label at element 0.
		assertTrue(park.oneTimePurchases.stream().anyMatch(o -> label.equals(o[0])));
		// Button 3 leaves the floors page for the menu, and the menu's button 3 returns to the
		// park, state 1.
		Taps.tapPage(8, 3);
		assertTrue(Taps.pageShown(7));
		Taps.tapPage(7, 3);
		assertTrue(Start.framesUntil(() -> ParkSession.getState() == 1, 30));
	}

	/**
	 * The player leaves (the activity destroyed) once the HUD has counted the coins in, and starts
	 * again on the same server: the park loads from it.
	 */
	private static void startAgain() throws Exception
	{
		assertTrue(Start.framesUntil(() -> !GameHud.hasPendingWork(), 300));
		// The Robolectric controller runs the activity's pause, stop and destroy in that order
		// before the new start.
		Start.controller.pause().stop().destroy();
		Start.start("xlarge", 0);
		assertTrue(Start.framesUntil(() -> ParkSession.getState() == 0, 100));
		Taps.enterPark();
		// loadedFromSave proves the park came from the server rather than being set up new.
		assertTrue(ParkSession.loadedFromSave);
	}

	/**
	 * The park's guests as the ride draws them: the park's draw is the ride's visitorsServed (4 for
	 * ride_small in the server's entities.xml, at level 0), and the park holds as many guests, and no
	 * more (a new park's come in at the gate, a park entered again places them as it loads).
	 */
	private static void guestsAsDrawn() throws InterruptedException
	{
		// rideCapacity is the park's draw; with the single ride_small at level 0 it must be 4.
		assertEquals(4, Scores.rideCapacity);
		assertTrue(Start.framesUntil(() -> Scores.guestCount == 4, 900));
		// assertFalse: for 60 frames the count never goes above 4.
		assertFalse(Start.framesUntil(() -> Scores.guestCount > 4, 60));
	}

	/**
	 * The guests that the park placed as it loaded walk along its path: each comes to a path tile
	 * other than the one it stood on.
	 */
	private static void placedGuestsWalk() throws InterruptedException
	{
		// The first four guests, as many as guestsAsDrawn requires; Arrays.copyOf keeps this set
		// of guests fixed while the wait runs.
		WanderingMob[] placed = Arrays.copyOf(ParkSession.guests, 4);
		Vector2[] from = new Vector2[placed.length];
		for (int i = 0; i < placed.length; i++) from[i] = new Vector2(placed[i].getPosition());
		boolean[] walked = new boolean[placed.length];
		assertTrue(Start.framesUntil(() -> {
			for (int i = 0; i < placed.length; i++)
			{
				Vector2 at = placed[i].getPosition();
				// Sticky with |=, so a guest counts once it stands exactly on the corner of a
				// different 32-unit cell that holds a path tile, even if it moves on later.
				walked[i] |= (at.x != from[i].x || at.y != from[i].y) && at.x % 32 == 0 && at.y % 32 == 0
						&& GameMap.findObject((int) at.x / 32, (int) at.y / 32, PathTile.getLayer(), false) != null;
			}
			// The wait ends only when every placed guest has walked.
			for (boolean w : walked) if (!w) return false;
			return true;
		}, 900));
	}

	/**
	 * The ride's payout cycle, as the server's entity and settings give it: a nurture asked at
	 * the popup over the ride (it costs 20 and pays 40), then the collect (it pays 10); each
	 * tapped, the cash changing in the game and on the server.
	 */
	private static void nurtureAndCollect(QueueRide ride, server.Park park) throws Exception
	{
		Vector3 at = ride.getAnimation().getWorldPosition();
		Taps.dragIntoView(at.x, at.y, at.z);
		// Net +20 for the nurture: it costs 20 and pays 40; harvestCount goes to 1, and the
		// collect sets it back to 0.
		answerPopup(ride, park, 17, -20 + 40);
		assertEquals(1, ride.harvestCount);
		answerPopup(ride, park, 18, 10);
		assertEquals(0, ride.harvestCount);
	}

	/** Taps the ride's popup once the ride asks in the state; the cash changes by change, in the game and on the server. */
	private static void answerPopup(QueueRide ride, server.Park park, int state, int change) throws Exception
	{
		// The ride may take up to 2000 frames to ask.
		assertTrue(Start.framesUntil(() -> ride.getState() == state, 2000));
		// Coins still flying would change the cash after it is read, so they are counted in first.
		coinsHome();
		int cash = Progression.getPoints(true);
		// popupMenu is a private field of the territory package's Building, a class other than the
		// entity Building imported above.
		Taps.tap((StateButton) Taps.field(xlarge.dk.progressivemedia.skeleton.particle.territory.Building.class, ride, "popupMenu"));
		assertTrue(Start.framesUntil(() -> ride.getState() == 4, 30));
		// Counted again so the popup's own coins are in the cash before the compare.
		coinsHome();
		assertEquals(cash + change, Progression.getPoints(true));
		assertTrue(Start.framesUntil(() -> String.valueOf(cash + change).equals(park.user.get("cash")), 300));
	}
}
