package dk.torlatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;

/** The xlarge group's new park loads the placeholder catalogue, theme and ride slots and quests; the
 * second theme slot is a free one, holding no ride slot and locked until its quest opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class ParkDataXlargeTest
{
	@Test
	public void theParkHoldsOneItemOfEachKindItsSlotsAndQuests() throws Exception
	{
		Start.start("xlarge", 0);
		assertTrue(Start.framesUntil(() -> GameMap.rideSlots != null && ParkManager.rooms != null, 900));
		assertEquals(2, ParkManager.rooms.length);
		assertEquals(1, ParkManager.furniture.length);
		assertEquals(1, ParkManager.fixtures.length);
		assertEquals(2, ParkManager.walls.length);
		assertEquals("decor_bench", ParkManager.walls[1].label);
		assertEquals(3, ParkManager.decorations.length);
		assertEquals(1, ParkManager.flooring.length);
		assertEquals(2, GameMap.themeSlots.length);
		assertTrue(GameMap.themeSlots[1].allChildrenDone() && !GameMap.themeSlots[1].isActive());
		assertEquals(3, GameMap.rideSlots.length);
		assertEquals(ParkManager.rooms[0].level, GameMap.rideSlots[0].getWidth());
		assertEquals(1, QuestManager.findQuestById(1).getRuleCount());
		assertEquals(1, QuestManager.findQuestById(2).getRuleCount());
	}
}
