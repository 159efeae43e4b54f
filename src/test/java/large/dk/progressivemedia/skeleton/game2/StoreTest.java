/*
 * Opens the store from the HUD's action button with two items configured through a system property
 * and checks their titles. It then taps the first item's icon to buy it and expects the refusal
 * dialog with nothing granted, then leaves the store. The store's list is read again from
 * PackStore's static itemList on every check, since it is null once the store has been left.
 */
package large.dk.progressivemedia.skeleton.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.button.SceneNode;
import large.dk.progressivemedia.skeleton.button.Taps;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialog.PackStore;
import large.dk.progressivemedia.skeleton.dialog.StoreItemView;
import large.dk.progressivemedia.skeleton.menu.MainMenuScreen;
import large.dk.progressivemedia.util.StringTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Park;

/** The in-game store (sub-state 14) on an 800x480 device: the store stand-in's items, a refused purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class StoreTest
{
	// Null once the store has been left, so callers check for null before using the list.
	static CarouselView storeItems()
	{
		return Taps.field(PackStore.class, null, "itemList");
	}

	@Test
	public void storeListsItemsAndRefusesARealMoneyPurchase() throws Exception
	{
		// Two items, each with its title last; those titles are what the list must show below.
		System.setProperty("store.items", "101:0.99:Small pack,102:4.99:Big pack");
		Park park = Taps.enterPark();
		// Snapshot of the server's tickets, which must still match after the refused purchase.
		String tickets = park.user.get("superTickets");

		// "Get More" on the HUD opens the store, which lists the store's items.
		Taps.tap(((MainMenuScreen) GameScreen.panelAt(0)).actionButton);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 14 && storeItems() != null && storeItems().getItemCount() == 2, 100));
		// Returns the first item only once the list holds both items and stays still, so the tap
		// below hits the item where it rests.
		StoreItemView item = Taps.waitStill(() -> storeItems().getItemCount() == 2 ? (StoreItemView) storeItems().getItem(0) : null);
		assertEquals("Small pack", item.item.title);
		assertEquals("Big pack", ((StoreItemView) storeItems().getItem(1)).item.title);

		// Buying it is refused: an error dialog says so and closes at its button, nothing is granted.
		Taps.tap(Taps.<Button>field(StoreItemView.class, item, "iconButton"));
		assertTrue(Start.framesUntil(() -> DialogQueue.hasCurrent(), 30));
		DialogView dialog = Taps.field(DialogQueue.class, null, "current");
		assertEquals(StringTable.getString(2228226), Taps.field(DialogView.class, dialog, "bodyText"));
		Taps.tapPrimary(dialog);
		assertTrue(Start.framesUntil(() -> !DialogQueue.hasCurrent(), 30));
		assertEquals(tickets, park.user.get("superTickets"));

		// The store's return button leaves it.
		Taps.tap(Taps.button(Taps.<SceneNode>field(PackStore.class, null, "rootPanel"), 0));
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1 && storeItems() == null, 30));
	}
}
