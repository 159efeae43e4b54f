package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.framework.async.HttpResult;
import large.dk.progressivemedia.framework.async.ResultListener;
import large.dk.progressivemedia.framework.async.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

/**
 * Posts setbroke/<true|false>/worldinstance/<id>, with no trailing slash; sessionKey is not sent.
 */
public final class SetBrokeRequest implements ResultListener {
	private MayhemClient conn;
	public String sessionKey;
	public int worldInstanceId;
	public boolean broke;

	public SetBrokeRequest(MayhemClient conn, String sess, int instId, boolean state) {
		this.conn = conn;
		sessionKey = sess;
		worldInstanceId = instId;
		broke = state;
	}

	@Override
	public void run(HttpResult result) {
		StringResult r = (StringResult) result;
		// The flag is written as literal text, e.g. broke on instance 4 gives
		// "setbroke/true/worldinstance/4".
		String url = "setbroke/" + (broke ? "true" : "false") + "/worldinstance/" + worldInstanceId;
		StringResult res = HttpClient.postString(conn.baseUrl + url, "", ContentTypes.textPlain, conn.clientParams);
		res.execute();
		if (!res.isSuccess()) {
			r.setError(res.getErrorCode(), res.getErrorMessage());
		} else {
			final String resStr = res.body;
			// Body is kept only without a server error; the result is completed in both cases.
			if (!conn.applyErrorWithIgnores(resStr, r, null)) {
				r.body = resStr;
			}
			r.complete();
		}
	}
}
