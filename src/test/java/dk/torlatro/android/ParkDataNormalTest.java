package dk.torlatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;

/** The normal group's new park loads the placeholder catalogue, theme and ride slots and quests; the
 * second theme slot is a free one, holding no ride slot and locked until its quest opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class ParkDataNormalTest
{
	@Test
	public void theParkHoldsOneItemOfEachKindItsSlotsAndQuests() throws Exception
	{
		Start.start("normal", 0);
		assertTrue(Start.framesUntil(() -> GameMap.rideSlots != null && ParkManager.rides != null, 900));
		assertEquals(2, ParkManager.rides.length);
		assertEquals(1, ParkManager.shops.length);
		assertEquals(1, ParkManager.sceneryItems.length);
		assertEquals(2, ParkManager.staffItems.length);
		assertEquals("decor_bench", ParkManager.staffItems[1].label);
		assertEquals(3, ParkManager.officeItems.length);
		assertEquals(1, ParkManager.fences.length);
		assertEquals(2, GameMap.themeSlots.length);
		assertTrue(GameMap.themeSlots[1].isFullyBuilt() && !GameMap.themeSlots[1].isAlive());
		assertEquals(3, GameMap.rideSlots.length);
		assertEquals(ParkManager.rides[0].scale, GameMap.rideSlots[0].getWidth());
		assertEquals(1, QuestManager.findQuestById(1).getRuleCount());
		assertEquals(1, QuestManager.findQuestById(2).getRuleCount());
	}
}
