package large.dk.progressivemedia.skeleton.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import large.dk.progressivemedia.skeleton.button.SceneNode;
import large.dk.progressivemedia.skeleton.button.Taps;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.menu.AdvisorScreen;
import large.dk.progressivemedia.skeleton.menu.MainMenuScreen;
import large.dk.progressivemedia.skeleton.menu.SlideMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Park;

/**
 * The park office on an 800x480 device: staff hired from its menu complete the quest that the
 * tutorial started; the next start loads the saved park with its staff and quests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class OfficeTest
{
	@Test
	public void staffHiredFromTheOfficeAndTheParkLoadedAgain() throws Exception
	{
		Start.start("large", 0);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1 && GameScreen.panelAt(0).getState() == 2, 600));
		// The tutorial's last step opens the park office and starts the staff quest.
		Start.framesUntil(() -> Taps.closeDialogs().size() > 2, 300);
		Park park = Start.server.parks().values().iterator().next();
		assertEquals("1", park.quests.get("2"));

		// A tap on the office opens its menu; its first button the staff page, whose first slot is free.
		Vector2 office = Taps.bringIntoView(GameMap.parkOffice.getSprite().getCenter());
		Taps.tapDesign((int) office.x, (int) office.y);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 16 && GameScreen.panelAt(7).getState() == 2, 100));
		Taps.tap(((SlideMenuScreen) GameScreen.panelAt(7)).prevButton);
		Taps.tap(Taps.button(Taps.page(9), 3));
		// The hire without a friend, confirmed in its dialog, reaches the server under the slot.
		Taps.tap(Taps.button(Taps.page(5), 6));
		assertEquals(0, AdvisorScreen.selectedIndex);
		assertTrue(Start.framesUntil(() -> DialogQueue.hasCurrent(), 30));
		Taps.closeDialogs();
		assertTrue(AdvisorScreen.isHired(0));
		assertTrue(Start.framesUntil(() -> "-1".equals(park.staff.get("0")), 100));

		// The staff quest completes, on the server too, with its reward.
		assertTrue(Start.framesUntil(() -> "3".equals(park.quests.get("2")), 100));
		Start.frames(30);
		Taps.closeDialogs();
		String cash = park.user.get("cash");
		assertEquals(5100, Integer.parseInt(cash));

		// The next start loads the park as the server keeps it: its office, its staff, its quests and cash.
		Start.controller.pause().stop().destroy();
		Start.start("large", 0);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1 && GameScreen.panelAt(0).getState() == 2, 600));
		assertTrue(GameMap.parkOffice != null);
		assertTrue(AdvisorScreen.isHired(0));
		assertTrue(QuestManager.findQuestById(2).isVerified());
		assertFalse(QuestManager.findQuestById(1).isVerified());
		// (the park earns as it runs, so the HUD shows at least the saved cash)
		assertTrue(Integer.parseInt(((MainMenuScreen) GameScreen.panelAt(0)).countText.getText().replaceAll("[^0-9]", "")) >= Integer.parseInt(cash));
	}
}
