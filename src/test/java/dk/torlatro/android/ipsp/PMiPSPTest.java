package dk.torlatro.android.ipsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store and sign-in stand-in (stubs/native/EASPStoreUIExample.c), loaded from java.library.path. */
@RunWith(RobolectricTestRunner.class)
public class PMiPSPTest {
	private final List<int[]> events = nativetest.dk.progressivemedia.skeleton.ipsp.PMiPSP.events;

	@Before
	public void register() {
		events.clear();
		PMiPSP.registerHandler("nativetest/", "live", "com.eamobile.themepark_ro", true, "1.0", false);
	}

	@After
	public void shutdown() {
		PMiPSP.shutdownJNI();
		System.clearProperty("mayhem.url");
	}

	@Test
	public void signInEndsWithADeviceIdentityOnTheNextUpdate() {
		assertTrue(PMiPSP.IsLoggingIn());
		PMiPSP.onUpdate();
		assertEquals(1, events.size());
		assertArrayEquals(new int[] { 217, 0, 0 }, events.get(0));
		assertFalse(PMiPSP.IsLoggingIn());
		assertFalse(PMiPSP.IsLoggedIn());
		assertFalse(PMiPSP.GetMayhemUserId().isEmpty());
		assertFalse(PMiPSP.GetMayhemSessionKey().isEmpty());
	}

	@Test
	public void purchasesAreRefusedAndDownloadsFail() {
		PMiPSP.onUpdate();
		events.clear();
		int purchase = PMiPSP.PurchaseMTXItem(5);
		int download = PMiPSP.DownloadMTXItem(6);
		assertTrue(purchase != download);
		PMiPSP.onUpdate();
		assertEquals(2, events.size());
		assertArrayEquals(new int[] { 24, 5, -4444 }, events.get(0));
		assertArrayEquals(new int[] { 18, 6, 0 }, events.get(1));
	}

	@Test
	public void mayhemUrlComesFromTheSystemProperty() {
		assertEquals("http://127.0.0.1:8765/", PMiPSP.GetMayhemURL());
		System.setProperty("mayhem.url", "http://127.0.0.1:9000");
		assertEquals("http://127.0.0.1:9000", PMiPSP.GetMayhemURL());
	}

	@Test
	public void telemetrySettingIsKept() {
		PMiPSP.enableTelemetry(false);
		assertFalse(PMiPSP.telemetryEnabled());
		PMiPSP.enableTelemetry(true);
		assertTrue(PMiPSP.telemetryEnabled());
	}
}
