/*
 * Feeds ParkData.loadPark a hand-built theme-user string and a park resource document. It checks
 * the parsed entities, placements and vouchers, the config values that loadPark writes into
 * GameConfig statics, and the bits that it sets in Progression. The statics are reset before the
 * call because loadPark changes them and other tests may have set them. The last tests cover a
 * negative build time and the inputs for which loadPark returns null.
 */
package large.dk.progressivemedia.skeleton.requests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.game.Progression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The large copy's reading of a loaded park: the full park's resources and config, then the theme user. */
@RunWith(RobolectricTestRunner.class)
public class ParkDataTest
{
	/**
	 * Worked values: in scriptVariables "null" is expected to read as 0 and 300 as the byte 44
	 * (300 - 256). unlockStates 261 is 256 + 4 + 1. userDaysInARow is Integer.MIN_VALUE + 30, so
	 * the sign bit is set and 30 is expected to come out as gameMode 2.
	 */
	static final String USER = "<ThemeUser><cash>500</cash><xpLevel>3</xpLevel><scriptVariables>3,null,300</scriptVariables>"
			+ "<unlockStates>261</unlockStates><userDaysInARow>-2147483618</userDaysInARow></ThemeUser>";

	/**
	 * Builds two entities, two detailed world instances, ten bare ones (12 in all), one voucher
	 * with indexes 4 and 5, and three config entries.
	 */
	static String park()
	{
		StringBuilder s = new StringBuilder("<FullPark><Resources>");
		// Expected: isHidden 2 reads as hidden, "5, null,20" becomes { 5, 0, 20 }, and entrance
		// "3,4" becomes a pair with first 3 and second 4.
		s.append("<Entity><entityId>ferris</entityId><index>4</index><isHidden>2</isHidden>"
				+ "<earningsPerCollect>5, null,20</earningsPerCollect><entrance>3,4</entrance></Entity>");
		// The text "null" as entityId is expected to read as a null reference, and isHidden 3 as
		// not hidden.
		s.append("<Entity><entityId>null</entityId><index>9</index><isHidden>3</isHidden></Entity>");
		// This instance has no objectState; it is expected to come out paused, with nurtureTime
		// taken from nurturePauseTime (40) and build and upgrade times of 0.
		s.append("<WorldInstance><localId>17</localId><buildTime>-5</buildTime><nurtureTime>100</nurtureTime>"
				+ "<nurturePauseTime>40</nurturePauseTime><buildPauseTime>0</buildPauseTime><upgradeTime>7</upgradeTime></WorldInstance>");
		// With objectState 3 it is expected not paused, with times 5, 6 and 9 taken from the pause
		// fields and upgradeLevel 2 read as 1.
		s.append("<WorldInstance><localId>18</localId><objectState>3</objectState><upgradeLevel>2</upgradeLevel>"
				+ "<nurturePauseTime>5</nurturePauseTime><buildPauseTime>6</buildPauseTime><upgradeTime>9</upgradeTime></WorldInstance>");
		// more than the ten slots the list starts with
		for (int i = 0; i < 10; i++) s.append("<WorldInstance><localId>" + (100 + i) + "</localId></WorldInstance>");
		s.append("<AttractionVoucher><attractionIndex>4</attractionIndex><attractionIndex>5</attractionIndex></AttractionVoucher>");
		// The expected xpTable { 10, 20 } drops the first two entries of "a,b,10,20".
		s.append("<ConfigKeyValue><configName>XPTable</configName><configValue>a,b,10,20</configValue></ConfigKeyValue>");
		// Expected as 30000, a thousand times the configured 30.
		s.append("<ConfigKeyValue><configName>InteractionRewardTime</configName><configValue>30</configValue></ConfigKeyValue>");
		s.append("<ConfigKeyValue><configName>DailyBonusCash</configName><configValue>100,200</configValue></ConfigKeyValue>");
		return s.append("</Resources></FullPark>").toString();
	}

	@Test
	public void readsResourcesConfigAndUser()
	{
		// Reset first, because loadPark writes these statics and the later assertions read them.
		GameConfig.soundMuted = false;
		Progression.spareCounterN = 0;
		ParkData park = ParkData.loadPark(USER, park());

		assertEquals(2, park.entities.length);
		assertEquals("ferris", park.entities[0].entityId);
		assertTrue(park.entities[0].hidden);
		assertArrayEquals(new int[] { 5, 0, 20 }, park.entities[0].earningsPerCollect);
		assertEquals(3, park.entities[0].entrance.first);
		assertEquals(4, park.entities[0].entrance.second);
		assertNull(park.entities[1].entityId);
		assertFalse(park.entities[1].hidden);
		// voucher indexes become entity names; an unknown index stays null
		assertArrayEquals(new String[] { "ferris", null }, park.attractionVouchers);

		// 2 detailed + 10 bare instances = 12, so the last slot holds localId 100 + 9 = 109.
		assertEquals(12, park.entityLicenses.length);
		assertEquals(109, park.entityLicenses[11].localId);
		PlacementData paused = park.entityLicenses[0];
		assertTrue(paused.paused);
		assertEquals(40, paused.nurtureTime);
		assertEquals(0, paused.buildTime);
		assertEquals(0, paused.upgradeTime);
		PlacementData state3 = park.entityLicenses[1];
		assertFalse(state3.paused);
		assertEquals(5, state3.nurtureTime);
		assertEquals(6, state3.buildTime);
		assertEquals(9, state3.upgradeTime);
		assertEquals(1, state3.upgradeLevel);

		assertArrayEquals(new int[] { 10, 20 }, GameConfig.xpTable);
		assertEquals(30000, GameConfig.interactionRewardTime);
		assertArrayEquals(new int[] { 100, 200 }, GameConfig.dailyBonusCash);

		assertEquals(500, park.cash);
		assertEquals(3, park.xpLevel);
		// 300 does not fit a byte and comes out as 300 - 256 = 44.
		assertArrayEquals(new byte[] { 3, 0, 44 }, park.scriptVariables);
		assertTrue(park.unlockFlagOne);
		assertFalse(park.unlockFlagTwo);
		assertTrue(park.unlockFlagFour);
		// Only bit 0x100 is checked, because the counter may hold other bits.
		assertEquals(0x100, Progression.spareCounterN & 0x100);
		// the sign bit is the paused flag; the rest wraps into 1..28
		assertTrue(GameConfig.paused);
		assertEquals(2, GameConfig.gameMode);
	}

	@Test
	public void buildTimeBelowZeroIsMinusOne()
	{
		// A document with bare Resources and no FullPark is still read, and a missing localId does
		// not stop the instance being parsed.
		ParkData park = ParkData.loadPark(USER, "<Resources><WorldInstance><buildTime>-5</buildTime></WorldInstance></Resources>");
		assertEquals(-1, park.entityLicenses[0].buildTime);
	}

	@Test
	public void noParkWithoutUserOrWithAnEmptyConfigEntry()
	{
		// A user string with no ThemeUser, or a ConfigKeyValue with no content, makes loadPark
		// return null instead of a partial park.
		assertNull(ParkData.loadPark("<Error/>", "<Resources></Resources>"));
		assertNull(ParkData.loadPark(USER, "<Resources><ConfigKeyValue/></Resources>"));
	}
}
