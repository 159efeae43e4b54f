package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import normal.dk.progressivemedia.http.Header;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.skeleton.api.BuildStartJob;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.ParkState;
import normal.dk.progressivemedia.tasks.StringResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game server stand-in against the normal copy's own request classes: what a build request
 * changes comes back when the park is loaded.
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
}
