/*
 * The request layer is tested against a real in-process HttpServer whose answers are driven by
 * fields. Each case sets status and reply, calls the client, and reads seen for the request it
 * made. start builds the server on a free port, points the mayhem.url property at it and creates
 * one ParkService per test; stop undoes both. The parsing tests need no server: they feed literal
 * documents to SaveState.load and ParkService.parseError. The queue test adds a second context and
 * changes static flags of PMiPSP and Clock, restoring them in a finally block.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import dk.torlatro.android.HeldSaves;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.util.Crc32;

/**
 * The server's answers: loading a park from the full-park and theme-user documents through the
 * parsers SaveState feeds; parseError; a request job's success, known-error, error and failure
 * paths against a local server that answers what each case sets; and TaskQueue's saves.
 */
public class ParkServiceTest
{
	HttpServer server;
	/**
	 * These are the status and body the next request is answered with; a test sets them before
	 * calling the client.
	 */
	int status;
	String reply;
	/**
	 * This holds the last request as its method, URI, mh_client_version header and accounttype
	 * header, separated by spaces; a missing header shows as the text null.
	 */
	String seen;
	ParkService client;

	@Before
	public void start() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// URL property is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			seen = ex.getRequestMethod() + " " + ex.getRequestURI() + " "
					+ ex.getRequestHeaders().getFirst("mh_client_version") + " "
					+ ex.getRequestHeaders().getFirst("accounttype");
			byte[] body = reply.getBytes();
			// A zero length makes HttpServer use chunked encoding, so an empty reply still sends a
			// complete answer.
			ex.sendResponseHeaders(status, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		System.setProperty("mayhem.url", "http://127.0.0.1:" + server.getAddress().getPort());
		client = new ParkService();
		// Not signed in (state 2): the headers are built only when the game asks after sign-in
		assertNull(client.sessionParams);
		// Building the session headers here is what puts mh_client_version and accounttype on the
		// requests checked by the redeem test.
		client.refreshSessionParams();
	}

	@After
	public void stop()
	{
		server.stop(0);
		System.clearProperty("mayhem.url");
	}

	/**
	 * This runs one voucher job through AsyncTask2 and gives the answer text on success or null
	 * otherwise. The result is read straight after dispatch, so the test relies on dispatch
	 * finishing the job before it returns.
	 */
	String redeem()
	{
		AsyncTask2 task = new AsyncTask2();
		task.setExecutor(new RedeemVoucherJob(client, "AB12"));
		task.dispatch();
		return task.isSucceeded() ? task.text : null;
	}

	@Test
	public void parseErrorPadsTheCodeAndFallsBackToType()
	{
		// Code 7 is expected padded to three digits, 007. With an empty field, the description
		// falls back to the type attribute, voucher.
		ErrorInfo info = ParkService.parseError("<response><error code='7' field='' type='voucher'/></response>", false);
		assertEquals("007", info.code);
		assertEquals("voucher", info.description);
		// A four-digit code keeps all its digits and a non-empty field becomes the description;
		// the error element is found without any enclosing response.
		info = ParkService.parseError("<error code='1234' field='cash'></error>", false);
		assertEquals("1234", info.code);
		assertEquals("cash", info.description);
		// With no error element anywhere, there is no ErrorInfo.
		assertNull(ParkService.parseError("<ok/>", false));
	}

	@Test
	public void redeemReportsServerErrorsUnlessKnown()
	{
		status = 200;
		reply = "<ok/>";
		// A 200 answer is expected back as its body with a trailing newline.
		assertEquals("<ok/>\n", redeem());
		// The voucher code goes into the path, and both session headers are sent; accounttype
		// reads udid for this client.
		assertEquals("POST /mh/games/themepark/redeem/AB12/themeuser/ android_themepark_0.0.0 udid", seen);

		// An error with a message text replaces the answer
		reply = "<r><error code='12' field='Bad voucher'/></r>";
		// Code 12 is padded to 012 and joined to the field text with a colon and a space.
		assertEquals("012: Bad voucher", redeem());

		// 409 is registered as known and ignored, so the raw answer is kept
		reply = "<r><error code='409' field='again'/></r>";
		assertEquals(reply + "\n", redeem());

		// A 500 answer leaves the task done but not succeeded, keeping the HTTP status as its
		// result code instead of turning it into text.
		status = 500;
		reply = "down";
		AsyncTask2 task = new AsyncTask2();
		task.setExecutor(new RedeemVoucherJob(client, "AB12"));
		task.dispatch();
		assertTrue(task.isDone());
		assertFalse(task.isSucceeded());
		assertEquals(500, task.getResultCode());
	}

	static final String FULL_PARK = "<FullPark><Resources>"
			+ "<Entity><entityType>2</entityType><entityId>ride_a</entityId><index>7</index><isHidden>3</isHidden>"
			+ "<earningsPerCollect>5, null,7,</earningsPerCollect><entrance>3, 4</entrance><price>null</price></Entity>"
			+ "<Entity><entityId>shop_b</entityId><index>9</index><isHidden>0</isHidden><ignoreQuest>2</ignoreQuest></Entity>"
			+ "<AttractionVoucher><attractionIndex>9</attractionIndex><attractionIndex>8</attractionIndex></AttractionVoucher>"
			+ "<WorldInstance><localId>1</localId><slotId>4</slotId><entityId>ride_a</entityId><objectState>3</objectState>"
			+ "<upgradeLevel>2</upgradeLevel><buildTime>-5</buildTime><buildPauseTime>60</buildPauseTime>"
			+ "<nurturePauseTime>10</nurturePauseTime><upgradeTime>99</upgradeTime></WorldInstance>"
			+ "<WorldInstance><objectState>1</objectState><buildTime>-5</buildTime><upgradeTime>500</upgradeTime></WorldInstance>"
			+ "<WorldInstance><objectState>1</objectState><upgradePauseTime>30</upgradePauseTime><upgradeTime>500</upgradeTime></WorldInstance>"
			+ "<ConfigKeyValue><configName>XPTable</configName><configValue>0,0,100, 250,600</configValue></ConfigKeyValue>"
			+ "<ConfigKeyValue><configName>InteractionRewardTime</configName><configValue>30</configValue></ConfigKeyValue>"
			+ "<ConfigKeyValue><configName>DailyBonusCash</configName><configValue>10,20,30</configValue></ConfigKeyValue>"
			+ "</Resources></FullPark>";

	@Test
	public void readsDefinitionsInstancesConfigAndTotals()
	{
		// GameConfig's fields are static and outlive a test, so this flag is cleared before
		// loading; the test then expects dailyBonusCashTable to come from this document.
		GameConfig.dailyBonusLoaded = false;
		// Integer.MIN_VALUE + 56 sets the sign bit and leaves 56 in the low bits; the last two
		// assertions take these apart.
		SaveState state = SaveState.load("<r><ThemeUser><cash>500</cash><superTickets>3</superTickets>"
				+ "<scriptVariables>1, 300,null,200</scriptVariables><unlockStates>5</unlockStates>"
				+ "<userDaysInARow>" + (Integer.MIN_VALUE + 56) + "</userDaysInARow></ThemeUser></r>", FULL_PARK);

		EntityDefinition[] defs = state.entityDefinitions;
		assertEquals(2, defs.length);
		assertEquals(2, defs[0].entityType);
		assertEquals("ride_a", defs[0].entityId);
		// isHidden 3 is expected to give hidden false, while isHidden 0 on the second entity gives
		// true.
		assertFalse(defs[0].hidden);
		// In the list, null reads as 0 and the trailing comma adds no entry, so "5, null,7," gives
		// {5, 0, 7}.
		assertArrayEquals(new int[] { 5, 0, 7 }, defs[0].earningsPerCollect);
		assertEquals(3, defs[0].entrance.first);
		assertEquals(4, defs[0].entrance.second);
		assertTrue(defs[1].hidden);
		assertTrue(defs[1].ignoreQuest);
		// Voucher indexes resolve to the entity ids of the definitions with that index
		assertArrayEquals(new String[] { "shop_b", null }, state.attractionNames);

		EntityInstance[] inst = state.entityInstances;
		// Three WorldInstance elements give three instances, even though the last two have no
		// localId, slotId or entityId.
		assertEquals(3, inst.length);
		// State 3 takes build and nurture times from the pause times and is one level lower
		assertEquals(4, inst[0].slotId);
		assertEquals(60, inst[0].buildTime);
		assertEquals(10, inst[0].nurtureTime);
		assertEquals(99, inst[0].upgradeTime);
		assertEquals(1, inst[0].upgradeLevel);
		// Here the build and nurture pause times serve as the times and hasPause stays false; the
		// third instance, which has upgradePauseTime, is the one expected to set it.
		assertFalse(inst[0].hasPause);
		// A negative buildTime of -5 is expected as -1, and this state-1 instance keeps its
		// upgradeTime of 500.
		assertEquals(-1, inst[1].buildTime);
		assertEquals(500, inst[1].upgradeTime);
		assertTrue(inst[2].hasPause);
		// With a pause time present, upgradeTime is expected to be that pause time, 30, not the
		// 500 the element also gives.
		assertEquals(30, inst[2].upgradeTime);

		// XPTable "0,0,100, 250,600" is expected without its first two entries, and
		// InteractionRewardTime 30 is expected multiplied by 1000.
		assertArrayEquals(new int[] { 100, 250, 600 }, GameConfig.xpTable);
		assertEquals(30000, GameConfig.interactionRewardTime);
		assertArrayEquals(new int[] { 10, 20, 30 }, GameConfig.dailyBonusCashTable);

		assertEquals(500, state.cash);
		assertEquals(3, state.superTickets);
		// scriptVariables are bytes: 300 and 200 wrap to 44 and -56, and null reads as 0.
		assertArrayEquals(new byte[] { 1, 44, 0, -56 }, state.scriptVariables);
		// unlockStates 5 is binary 101, so bits 1 and 4 are set and bits 2 and 8 are clear.
		assertTrue(state.flagBit1);
		assertFalse(state.flagBit2);
		assertTrue(state.flagBit4);
		assertFalse(state.flagBit8);
		// The sign bit is a separate flag; the day count folds into 1..28
		assertTrue(GameConfig.streakBroken);
		// 56, which is twice 28, comes out as 28 at the top of the range rather than as 0.
		assertEquals(28, GameConfig.userDaysInARow);
	}

	@Test
	public void missingThemeUserOrEmptyConfigGivesNull()
	{
		// The theme-user document decides: without a ThemeUser element nothing is loaded, even
		// with a full park.
		assertNull(SaveState.load("<r><Other/></r>", FULL_PARK));
		// A ThemeUser paired with a ConfigKeyValue that has no name or value also gives null.
		assertNull(SaveState.load("<ThemeUser><cash>1</cash></ThemeUser>",
				"<Resources><ConfigKeyValue/></Resources>"));
	}

	/** A save queued while the save before it is on its way is sent after it, with its own script. */
	@Test
	public void saveQueuedWhileTheSaveBeforeIsSentReachesTheServer() throws Exception
	{
		HeldSaves saves = new HeldSaves();
		// HttpServer sends each request to the context with the longest matching path, so save
		// requests reach HeldSaves while everything else still goes to the handler from start.
		server.createContext("/mh/games/themepark/savedscript/", saves);
		// Signed in on the device (account state 3), so the queue sends
		Field signedIn = PMiPSP.class.getDeclaredField("deviceLoggedIn");
		signedIn.setAccessible(true);
		signedIn.set(null, true);
		Clock.deviceLogEnabled = false;
		// The CRC table is built before any save job is made, and clear drops anything an earlier
		// test left queued.
		Crc32.buildTable();
		TaskQueue.clear();
		try
		{
			save("first", 1);
			// One step of the queue sends the first save. firstArrived then waits up to 10 seconds
			// for HeldSaves to receive it, so the second save is queued while the first is still
			// unanswered.
			TaskQueue.processNextResponse();
			assertTrue(saves.firstArrived.await(10, TimeUnit.SECONDS));
			save("second", 2);
			// Releasing lets the first answer go. The loop steps the queue every 10 ms, at most
			// 1000 times, until it is empty, and the list must show both scripts in queue order.
			saves.release();
			for (int i = 0; i < 1000 && TaskQueue.getQueueSize() > 0; i++)
			{
				TaskQueue.processNextResponse();
				Thread.sleep(10);
			}
			assertEquals(List.of("first", "second"), saves.saved);
		}
		finally
		{
			saves.release();
			TaskQueue.clear();
			signedIn.set(null, false);
			Clock.deviceLogEnabled = true;
		}
	}

	/** Queues a save as ScriptManager does. */
	void save(String script, int verifier)
	{
		AsyncTask2 task = new AsyncTask2();
		SaveScriptJob job = new SaveScriptJob(client, script, verifier);
		task.setExecutor(job);
		TaskQueue.enqueue("SaveScriptState", task, job, true);
	}
}
