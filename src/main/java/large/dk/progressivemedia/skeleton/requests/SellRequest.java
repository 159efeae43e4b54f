package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.framework.async.HttpResult;
import large.dk.progressivemedia.framework.async.ResultListener;
import large.dk.progressivemedia.framework.async.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

/**
 * Posts sell/<id>/worldinstance/ with an empty body; sessionKey is stored but not sent.
 */
public final class SellRequest implements ResultListener {
	private MayhemClient conn;
	public String sessionKey;
	public int worldInstanceId;

	public SellRequest(MayhemClient conn, String sess, int instId) {
		this.conn = conn;
		sessionKey = sess;
		worldInstanceId = instId;
	}

	@Override
	public void run(HttpResult result) {
		StringResult r = (StringResult) result;
		String url = "sell/" + worldInstanceId + "/worldinstance/";
		StringResult res = HttpClient.postString(conn.baseUrl + url, "", ContentTypes.textPlain, conn.clientParams);
		res.execute();
		if (!res.isSuccess()) {
			r.setError(res.getErrorCode(), res.getErrorMessage());
		} else {
			final String resStr = res.body;
			// Body is set only without a server error; complete() follows regardless.
			if (!conn.applyErrorWithIgnores(resStr, r, null)) {
				r.body = resStr;
			}
			r.complete();
		}
	}
}
