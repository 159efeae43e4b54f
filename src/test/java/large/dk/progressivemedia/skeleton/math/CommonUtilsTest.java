/*
 * Checks CommonUtils' formatting, rounding and byte helpers and the Base64 codec as plain JUnit
 * tests without the Robolectric runner, each assertion a worked example. English is selected once
 * before all tests, so all text is formed in one language.
 */
package large.dk.progressivemedia.skeleton.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import large.dk.progressivemedia.util.LanguageSelector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The large copy's number and time formatting and rounding, with the worked examples of its comments. */
public class CommonUtilsTest
{
	@BeforeClass
	public static void english()
	{
		// language 0 is English (no string data needed to select it)
		LanguageSelector.setLanguage(0);
	}

	@Test
	public void timersShowHoursMinutesSeconds()
	{
		// The expected text counts one second more than ms/1000: 4261000 ms is 4261 s, shown as
		// 4262 s, which is 1 h 11 min 2 s, and 4000 ms shows as 5 s.
		assertEquals("1:11:02", CommonUtils.formatDuration(4261000L));
		assertEquals("1:00", CommonUtils.formatDuration(59500L));
		assertEquals("0:05", CommonUtils.formatDuration(4000L));
		// 184199000 ms gives 184200 s, which is 2 days, 3 h and 10 min, with days as a fourth
		// field; a negative time shows "0".
		assertEquals("2:3:10:00", CommonUtils.formatDuration(184200000L - 1000L));
		assertEquals("0", CommonUtils.formatDuration(-2000L));
	}

	@Test
	public void moneyIsAbbreviatedWithTheRoundingAsked()
	{
		// The first argument picks the rounding of the one decimal: 1 cuts 1.29 to 1.2, 2 rounds
		// 1.25 up and 1.24 down, and 3 raises 1.21 to 1.3.
		assertEquals("$1.2K", CommonUtils.formatAbbreviatedWithPrefix(1, 1290, "$"));
		assertEquals("$1.3K", CommonUtils.formatAbbreviatedWithPrefix(2, 1250, "$"));
		assertEquals("$1.2K", CommonUtils.formatAbbreviatedWithPrefix(2, 1240, "$"));
		assertEquals("$1.3K", CommonUtils.formatAbbreviatedWithPrefix(3, 1210, "$"));
		assertEquals("$10K", CommonUtils.formatAbbreviatedWithPrefix(2, 9960, "$"));
		assertEquals("$2M", CommonUtils.formatAbbreviatedWithPrefix(1, 2000000, "$"));
		assertEquals("-1.5K", CommonUtils.formatAbbreviated(1, -1500));
		assertEquals("999", CommonUtils.formatAbbreviated(1, 999));
		assertEquals("$1,234,567", CommonUtils.formatIntWithPrefix(1234567, "$"));
		assertEquals("1.3", CommonUtils.formatFloat(1.25f, 1, 0, 0));
	}

	@Test
	public void roundingWrappingAndFixedPoint()
	{
		// Halves round away from zero: 2.5 becomes 3 and -2.5 becomes -3.
		assertEquals(3, CommonUtils.roundToInt(2.5));
		assertEquals(-3, CommonUtils.roundToInt(-2.5));
		assertEquals(-2, CommonUtils.roundToInt(-2.4));
		// Any fraction goes away from zero: 2.1 becomes 3 and -2.1 becomes -3, while whole values
		// stay.
		assertEquals(3f, CommonUtils.roundFloat(2.1f), 0f);
		assertEquals(-3f, CommonUtils.roundFloat(-2.1f), 0f);
		assertEquals(2f, CommonUtils.roundFloat(2f), 0f);
		assertEquals(10, CommonUtils.wrapIntoPeriod(10, 0, 10));
		assertEquals(5, CommonUtils.wrapIntoPeriod(25, 0, 10));
		// Indexes wrap over the inclusive range 0 to 3, four values, so -1 becomes 3 and 5 becomes
		// 1.
		assertEquals(3, CommonUtils.wrapIndex(-1, 0, 3));
		assertEquals(1, CommonUtils.wrapIndex(5, 0, 3));
		assertEquals(7, CommonUtils.stepTowardsInt(5, 3, 7));
		// 0x8000 is half of 1 << 16, so 10 scaled by it gives 5.
		assertEquals(5, CommonUtils.fixedPointLimit(10, 0x8000));
		// A negative value too wide for 16 bits, written at offset 1, must read back whole.
		byte[] b = CommonUtils.writeInt(-70000, new byte[6], 1);
		assertEquals(-70000, CommonUtils.readInt(b, 1));
	}

	@Test
	public void base64PadsAndDecodes()
	{
		byte[] data = { 'A', 'B', 'C', 'D' };
		assertEquals("QUJDRA==", Base64.encode(data, false));
		assertArrayEquals(data, Base64.decode("QUJDRA==", false));
		// With the flag true, a line break and missing padding are accepted.
		assertArrayEquals(data, Base64.decode("QUJD\nRA", true));
		byte[] all = new byte[256];
		for (int i = 0; i < 256; i++) all[i] = (byte) i;
		assertArrayEquals(all, Base64.decode(Base64.encode(all, false), false));
	}
}
