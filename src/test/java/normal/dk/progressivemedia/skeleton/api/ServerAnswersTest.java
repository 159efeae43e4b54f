/*
 * Tests how MayhemClient and ParkState read server answers. parseError turns an error element into
 * a padded code and a description. checkError and checkErrorWithOverrides write that error into a
 * result's text. LockAttractionCall sends requests to a local HttpServer and gets a success, an
 * error in the body and an HTTP failure. ParkState.parse fills GameConfig and GameProgress statics
 * along with the player values.
 */
package normal.dk.progressivemedia.skeleton.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import normal.dk.progressivemedia.http.Header;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.MessagePacket;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.tasks.StringResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the normal copy reads the server's answers: error elements, a request's outcomes, the park state. */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswersTest
{
	@Test
	public void errorElementsBecomeCodeAndReason()
	{
		// The code "9" is padded to "009", while getErrorCode gives the number 9 back.
		ErrorResponse e = MayhemClient.parseError("<r><error code=\"9\" type=\"Auth\"/></r>", false);
		assertEquals("009", e.code);
		assertEquals("Auth", e.description);
		assertEquals(9, e.getErrorCode());
		// With no error element there is no ErrorResponse: null.
		assertNull(MayhemClient.parseError("<ok/>", false));

		MayhemClient client = new MayhemClient();
		StringResult r = new StringResult();
		// No error: checkError returns false and leaves the text untouched.
		assertFalse(client.checkError("<ok>1</ok>", r));
		assertNull(r.text);
		// With a field the reason is the field, so code 42 and field cash give "042: cash".
		assertTrue(client.checkError("<error code=\"42\" field=\"cash\"/>", r));
		assertEquals("042: cash", r.text);

		// An override of the code replaces the reason, or, when reliable, drops the error.
		ObjectList overrides = new ObjectList();
		MessagePacket other = new MessagePacket();
		other.messageId = 7;
		other.text = "other";
		overrides.add(other);
		MessagePacket text = new MessagePacket();
		text.messageId = 42;
		text.text = "not enough";
		overrides.add(text);
		assertTrue(client.checkErrorWithOverrides("<error code=\"42\" field=\"cash\"/>", r, overrides));
		assertEquals("042: not enough", r.text);
		// A reliable override makes checkErrorWithOverrides return false and leaves the text null.
		text.reliable = true;
		r.text = null;
		assertFalse(client.checkErrorWithOverrides("<error code=\"42\" field=\"cash\"/>", r, overrides));
		assertNull(r.text);
	}

	@Test
	public void lockRequestSucceedsReportsErrorsAndFails() throws IOException
	{
		final List<String> seen = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange x) throws IOException
			{
				String path = x.getRequestURI().getPath();
				seen.add(x.getRequestMethod() + " " + path + " " + x.getRequestHeaders().getFirst("mh_uid"));
				// Paths holding "small" get an OK body with a CRLF line break; all others get an
				// error element, and paths holding "medium" are sent with status 500.
				byte[] body = (path.contains("small") ? "<ok/>\r\nmore" : "<error code=\"5\" field=\"slot\"/>").getBytes();
				x.sendResponseHeaders(path.contains("medium") ? 500 : 200, body.length);
				OutputStream o = x.getResponseBody();
				o.write(body);
				o.close();
			}
		});
		server.start();
		try
		{
			MayhemClient client = new MayhemClient();
			client.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/mh/";
			client.headers = new Header[] { new Header("mh_uid", "42") };

			// The worked example of the request: a shop menu lock at size 8.
			StringResult ok = new StringResult();
			// Expected paths from the checks below: (4, true, 8) sends lshopmenusmall, (1, false,
			// -2) sends uridemenuall and (1, true, 21) sends lridemenumedium.
			ok.setCallback(new LockAttractionCall(client, 4, true, 8));
			ok.dispatch();
			assertTrue(ok.isSucceeded());
			// The CRLF becomes "\n", and every line, the last one too, ends in "\n".
			assertEquals("<ok/>\nmore\n", ok.text);

			StringResult refused = new StringResult();
			refused.setCallback(new LockAttractionCall(client, 1, false, -2));
			refused.dispatch();
			assertTrue(refused.isSucceeded());
			// An error inside a 200 body still counts as succeeded, with the error as the text.
			assertEquals("005: slot", refused.text);

			StringResult failed = new StringResult();
			failed.setCallback(new LockAttractionCall(client, 1, true, 21));
			failed.dispatch();
			// A 500 finishes the result without success; the code is 500 and the text stays null.
			assertTrue(failed.isDone());
			assertFalse(failed.isSucceeded());
			assertEquals(500, failed.getCode());
			assertNull(failed.text);

			assertEquals("POST /mh/unlock/lshopmenusmall/themeuser/ 42", seen.get(0));
			assertEquals("POST /mh/unlock/uridemenuall/themeuser/ 42", seen.get(1));
			assertEquals("POST /mh/unlock/lridemenumedium/themeuser/ 42", seen.get(2));
		}
		finally
		{
			server.stop(0);
		}
	}

	static String config(String name, String value)
	{
		return "<ConfigKeyValue><configName>" + name + "</configName><configValue>" + value + "</configValue></ConfigKeyValue>";
	}

	@Test
	public void parkStateTakesConfigAndPlayerValues()
	{
		// These statics are reset because parse writes them; spinCounter starts at 257 (256 | 1)
		// and is expected to end at 1.
		GameConfig.isReady = false;
		GameConfig.isLocked = false;
		GameProgress.spinCounter = 256 | 1;
		GameProgress.tierCounter = 0;
		// Four attraction vouchers of three attractions each (more than the first ten places).
		String voucher = "<AttractionVoucher><attractionIndex>1</attractionIndex><attractionIndex>2</attractionIndex>"
			+ "<attractionIndex>3</attractionIndex></AttractionVoucher>";
		// The expected xpTable { 10, 20, 30 } drops the first two entries; the reward time 30 is
		// expected as 30000, and the Unknown entry is passed over.
		String resources = "<Resources>" + config("XPTable", "a,b,10,20,30") + config("InteractionRewardTime", "30")
			+ config("DailyBonusCash", "5,6") + config("Unknown", "x") + voucher + voucher + voucher + voucher + "</Resources>";
		// Worked values: userId " u7 " is expected trimmed; "null" reads as 0 and 200 as the byte
		// (byte)200. unlockStates is 1 | 8 | 128 | 512 | 67108864, and the days are
		// Integer.MIN_VALUE + 56.
		String user = "<ThemeUser><cash>150</cash><userId> u7 </userId><scriptVariables>1, null, 200</scriptVariables>"
			+ "<unlockStates>" + (1 | 8 | 128 | 512 | 67108864) + "</unlockStates>"
			+ "<userDaysInARow>" + (Integer.MIN_VALUE + 56) + "</userDaysInARow><userLastLvlUp>100</userLastLvlUp></ThemeUser>";

		ParkState p = ParkState.parse(user, resources);
		assertArrayEquals(new int[] { 10, 20, 30 }, GameConfig.xpTable);
		assertEquals(30000, GameConfig.interactionRewardTime);
		assertArrayEquals(new int[] { 5, 6 }, GameConfig.dailyBonusCashTable);
		assertEquals(150, p.cash);
		assertEquals("u7", GameConfig.playerId);
		assertArrayEquals(new byte[] { 1, 0, (byte)200 }, p.scriptVariables);
		// Bits 1 and 8 of unlockStates are set and 2 and 4 are clear, matching the four flags.
		assertTrue(p.unlockBit1);
		assertFalse(p.unlockBit2);
		assertFalse(p.unlockBit4);
		assertTrue(p.unlockBit8);
		assertTrue(normal.dk.progressivemedia.skeleton.flow.GameConfig.frozen);
		assertEquals(1, GameProgress.spinCounter);
		assertEquals(512, GameProgress.tierCounter);
		assertTrue(GameProgress.dirtyFlag);
		// The sign bit is a separate flag; 56 days come down to 28.
		assertTrue(GameConfig.isLocked);
		assertEquals(28, GameConfig.daysInARow);
		// userLastLvlUp 100 is expected as 100000, a thousand times the value.
		assertEquals(100000L, GameConfig.lastLevelUpTime);
		// No WorldInstance elements give an empty array, not null.
		assertEquals(0, p.worldInstances.length);
		assertEquals(12, p.attractionNames.length);

		// No ThemeUser, or a ConfigKeyValue without content: no park.
		assertNull(ParkState.parse("<Other/>", "<Resources></Resources>"));
		assertNull(ParkState.parse(user, "<Resources><ConfigKeyValue/></Resources>"));
	}
}
