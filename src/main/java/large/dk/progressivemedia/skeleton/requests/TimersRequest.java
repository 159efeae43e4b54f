package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.framework.async.HttpResult;
import large.dk.progressivemedia.framework.async.ResultListener;
import large.dk.progressivemedia.framework.async.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

/**
 * Posts timers/<name>/worldinstance/<id>/; both parts are strings inserted unescaped, so a null
 * becomes the text "null".
 */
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
	public void run(HttpResult result) {
		StringResult r = (StringResult) result;
		String url = "timers/" + timerName + "/worldinstance/" + worldInstanceId + "/";
		StringResult res = HttpClient.postString(conn.baseUrl + url, "", ContentTypes.textPlain, conn.clientParams);
		res.execute();
		if (!res.isSuccess()) {
			r.setError(res.getErrorCode(), res.getErrorMessage());
		} else {
			final String resStr = res.body;
			// Body is kept only when no server error is found; complete() always follows.
			if (!conn.applyErrorWithIgnores(resStr, r, null)) {
				r.body = resStr;
			}
			r.complete();
		}
	}
}
