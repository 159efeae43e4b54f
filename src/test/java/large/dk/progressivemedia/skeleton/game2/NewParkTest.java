package large.dk.progressivemedia.skeleton.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.StandInGL;
import dk.torlatro.android.Start;

import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.menu.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Park;

/** A new player's park on an 800x480 device: recorded on the server, played from the HUD. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class NewParkTest
{
	@Test
	public void newPark() throws Exception
	{
		Start.start("large", 0);
		assertTrue(Start.framesUntil(() -> StateInGame.getCurrentState() == 1 && GameScreen.panelAt(0).getState() == 2, 600));

		// The server records the new park with its starting cash, and the HUD shows that cash.
		Park park = Start.server.parks().values().iterator().next();
		assertEquals("1", park.user.get("xpLevel"));
		assertEquals(CommonUtils.formatIntWithPrefix(Integer.parseInt(park.user.get("cash")), "$"),
				((MainMenuScreen) GameScreen.panelAt(0)).countText.getText());
	}
}
