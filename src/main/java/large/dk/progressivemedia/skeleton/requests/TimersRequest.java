/*
 * Posts an empty body naming a timer on a world instance when onComplete runs. A transport failure
 * fails the given StringResult with the HTTP code and message. Otherwise the text is stored unless
 * the client's error check returns true, and the result completes.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class TimersRequest implements ResultListener {
	private MayhemClient conn;
	public String timerName;
	public String worldInstanceId;

	public TimersRequest(MayhemClient conn, String tname, String instId) {
		this.conn = conn;
		timerName = tname;
		worldInstanceId = instId;
	}

	@Override
	public void onComplete(HttpResult result) {
		StringResult r = (StringResult) result;
		// Both strings are inserted as is, so timer build on instance 12 gives
		// timers/build/worldinstance/12/; the instance id is a String here.
		String url = "timers/" + timerName + "/worldinstance/" + worldInstanceId + "/";
		StringResult res = HttpClient.postString(conn.baseUrl + url, "", ContentTypes.textPlain, conn.clientParams);
		res.dispatch();
		if (!res.isSuccess()) {
			r.fail(res.getCode(), res.getMessage());
		} else {
			final String resStr = res.text;
			if (!conn.applyErrorWithIgnores(resStr, r, null)) {
				r.text = resStr;
			}
			r.complete();
		}
	}
}
