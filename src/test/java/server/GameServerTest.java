package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import normal.dk.progressivemedia.http.Header;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.skeleton.api.BuildStartJob;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.ParkState;
import normal.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.HttpHeader;
import large.dk.progressivemedia.skeleton.requests.HireStaffJob;
import large.dk.progressivemedia.skeleton.requests.ParkData;
import large.dk.progressivemedia.skeleton.requests.QuestStateRequest;
import large.dk.progressivemedia.skeleton.requests.RemoveStaffMemberRequest;
import large.dk.progressivemedia.skeleton.requests.StartQuestTask;
import large.dk.progressivemedia.skeleton.requests.UnlockParkOfficeTask;
import large.dk.progressivemedia.tasks.ResultListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game server stand-in against the copies' own request classes: what the requests change comes
 * back when the park is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServerTest
{
	GameServer server;
	MayhemClient client;

	@Before
	public void start() throws Exception
	{
		server = GameServer.start(0);
		client = new MayhemClient();
		client.baseUrl = server.url() + "/mh/games/themepark/";
		client.headers = new Header[] { new Header("mh_uid", "42"), new Header("mh_session_key", "s") };
	}

	@After
	public void stop()
	{
		server.stop();
	}

	String get(String path)
	{
		StringResult r = HttpClient.getString(client.baseUrl + path, client.headers);
		r.dispatch();
		return r.text;
	}

	@Test
	public void buildIsKeptAndLoadedBack()
	{
		StringResult build = new StringResult();
		build.setCallback(new BuildStartJob(client, "", 17, 4, 3, "12", false, null));
		build.dispatch();
		assertNotNull(build.text);

		ParkState park = ParkState.parse(get("themeuser/42"), get("fullpark/42/themeuser"));
		assertEquals(1, park.worldInstances.length);
		assertEquals(17, park.worldInstances[0].localId);
		assertEquals(4, park.worldInstances[0].slotId);
		assertEquals("12", park.worldInstances[0].entityId);
	}

	@Test
	public void joinedQuestsStaffByPositionAndUnlocksAreLoadedBack()
	{
		large.dk.progressivemedia.skeleton.requests.MayhemClient large = new large.dk.progressivemedia.skeleton.requests.MayhemClient();
		large.baseUrl = client.baseUrl;
		large.clientParams = new HttpHeader[] { new HttpHeader("mh_uid", "42") };
		// the large copy's ScriptQueue joins the ids of requests waiting together with commas
		for (ResultListener request : new ResultListener[] { new StartQuestTask(large, "129,127,130"),
				new QuestStateRequest(large, "127,130", "3,2"), new HireStaffJob(large, "", 4, "-1"),
				new HireStaffJob(large, "", 5, "-1"), new RemoveStaffMemberRequest(large, "", 4),
				new UnlockParkOfficeTask(large, "") })
		{
			large.dk.progressivemedia.tasks.StringResult r = new large.dk.progressivemedia.tasks.StringResult();
			r.setCallback(request);
			r.dispatch();
			assertTrue(r.text, r.isSuccess() && r.text != null);
		}

		ParkData park = ParkData.loadPark(get("themeuser/42"), get("fullpark/42/themeuser"));
		assertEquals(3, park.quests.length);
		assertEquals("129:1 127:3 130:2", park.quests[0].slotIndex + ":" + park.quests[0].flag + " " + park.quests[1].slotIndex + ":"
				+ park.quests[1].flag + " " + park.quests[2].slotIndex + ":" + park.quests[2].flag);
		assertEquals(1, park.staffMembers.length);
		assertEquals(5, park.staffMembers[0].code);
		assertTrue(park.unlockFlagFour && !park.unlockFlagOne && !park.unlockFlagTwo && !park.unlockFlagEight);
	}
}
