package dk.torlatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.QuestManager;

/** The large group's new park loads the placeholder catalogue, theme and ride slots and quests; the
 * second theme slot is a free one, holding no ride slot and locked until its quest opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class ParkDataLargeTest
{
	@Test
	public void theParkHoldsOneItemOfEachKindItsSlotsAndQuests() throws Exception
	{
		Start.start("large", 0);
		assertTrue(Start.framesUntil(() -> GameMap.rideSlots != null && ParkManager.wings != null, 900));
		assertEquals(2, ParkManager.wings.length);
		assertEquals(1, ParkManager.floorParts.length);
		assertEquals(1, ParkManager.signs.length);
		assertEquals(2, ParkManager.decorations.length);
		assertEquals("decor_bench", ParkManager.decorations[1].label);
		assertEquals(3, ParkManager.parkOffices.length);
		assertEquals(1, ParkManager.buildings.length);
		assertEquals(2, GameMap.themeSlots.length);
		assertTrue(GameMap.themeSlots[1].isUnlocked() && !GameMap.themeSlots[1].isBuilt());
		assertEquals(3, GameMap.rideSlots.length);
		assertEquals(ParkManager.wings[0].maxX, GameMap.rideSlots[0].getWidth());
		assertEquals(1, QuestManager.findQuestById(1).getRuleCount());
		assertEquals(1, QuestManager.findQuestById(2).getRuleCount());
	}
}
