package xlarge.dk.progressivemedia.skeleton.ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.dialogs.CounterPopup;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;
import xlarge.dk.progressivemedia.skeleton.invite.MenuScreen;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.popup.BadgePanel;
import xlarge.dk.progressivemedia.skeleton.widget.Taps;
import xlarge.dk.progressivemedia.util.StringTable;

/**
 * A new player's park on a 1280x800 device: recorded on the server, its office built, the HUD
 * showing the starting cash and the tutorial's first step; a counter popup showing its slot's
 * icon; left for the front end and entered again; and loaded from the server on the next start
 * of the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class ParkStartTest
{
	@Test
	public void newParkIsRecordedLeftAndLoadedAgain() throws Exception
	{
		Start.start("xlarge", 0);
		Taps.enterPark();
		server.Park park = Start.server.parks().values().iterator().next();
		assertEquals("1", park.user.get("xpLevel"));
		assertEquals("5000", park.user.get("cash"));
		assertTrue(Start.framesUntil(() -> !park.user.get("parkOfficeString").isEmpty(), 100));
		assertNotNull(GameMap.parkOffice);
		Start.frames(10);
		assertEquals("$5,000", ((MenuScreen) GameHud.getPage(0)).primaryLabel.getText());

		// the first quest starts with the park, and its tutorial shows its first step: a dialog
		assertEquals("1", park.quests.get("1"));
		List<Object> shown = new ArrayList<Object>();
		while (Start.framesUntil(() -> Taps.dialog() != null, 30))
		{
			shown.add(Taps.dialogField(Taps.dialog(), "tag"));
			Taps.closeDialog();
		}
		assertTrue(shown.toString(), shown.contains(StringTable.getString(720897)));

		// a counter popup, as the tutorial queues one for an office part, draws its slot's icon,
		// image 187, over its frame (the image's texture coordinates are computed at its first draw)
		assertEquals(-1, TextureManager.infos[187].u0);
		GameState.enqueue(new CounterPopup(187, true, "unlocked", "office part", 0, true));
		assertTrue(Start.framesUntil(() -> TextureManager.infos[187].u0 != -1, 30));
		Taps.closeDialog();

		// the quests page's card of a quest (as its list builds it), also of a quest without its own
		// image (image id -1)
		Quest quest = new Quest(-1);
		quest.copyFrom((Quest) QuestManager.activeQuests.get(0));
		quest.timeLimit = -1;
		assertNotNull(new BadgePanel(quest, 300, 500));

		// the HUD's leave button takes the player to the front end, which brings the park back
		Taps.tapPage(0, 5);
		assertTrue(Start.framesUntil(() -> ParkSession.getState() == 0, 100));
		Taps.enterPark();
		assertTrue(ParkSession.loadedFromSave);
		assertNotNull(GameMap.parkOffice);

		// the next start of the app loads the park the server keeps
		Start.controller.pause().stop().destroy();
		Start.start("xlarge", 0);
		assertTrue(Start.framesUntil(() -> ParkSession.getState() == 0, 100));
		Taps.enterPark();
		assertTrue(ParkSession.loadedFromSave);
		assertEquals(1, Start.server.parks().size());
		assertEquals("1", park.user.get("xpLevel"));
		assertFalse(park.user.get("parkOfficeString").isEmpty());
	}
}
