package dk.torlatro.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The renderer stand-in (stubs/native/rflib.c), loaded from java.library.path. */
@RunWith(RobolectricTestRunner.class)
public class PMGraphicsTest {
	@Test
	public void keepsTheStateItCanGiveBack() {
		PMGraphics.init();
		assertEquals(0, PMGraphics.getTexture());
		PMGraphics.setColor(0x12, 0x34, 0x56);
		assertEquals(0x123456, PMGraphics.getColor());
		PMGraphics.setColor(0xff654321);
		assertEquals(0x654321, PMGraphics.getColor());
		PMGraphics.setTexture(7);
		PMGraphics.fillRect(0, 0, 10, 10);
		PMGraphics.flushBuffer();
		assertEquals(7, PMGraphics.getTexture());
		PMGraphics.resetStates();
		assertEquals(0, PMGraphics.getTexture());
	}
}
