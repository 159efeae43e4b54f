package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.framework.async.HttpResult;
import large.dk.progressivemedia.framework.async.ResultListener;
import large.dk.progressivemedia.framework.async.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

/**
 * Posts supertickets/<count>/themeuser/ with an empty body; sessionKey is stored but not part of
 * the request.
 */
public final class SuperTicketsRequest implements ResultListener {
	private MayhemClient conn;
	public String sessionKey;
	public int ticketCount;

	public SuperTicketsRequest(MayhemClient conn, String sess, int count) {
		this.conn = conn;
		sessionKey = sess;
		ticketCount = count;
	}

	@Override
	public void run(HttpResult result) {
		StringResult r = (StringResult) result;
		String url = "supertickets/" + ticketCount + "/themeuser/";
		StringResult res = HttpClient.postString(conn.baseUrl + url, "", ContentTypes.textPlain, conn.clientParams);
		res.execute();
		if (!res.isSuccess()) {
			r.setError(res.getErrorCode(), res.getErrorMessage());
		} else {
			final String resStr = res.body;
			// When the response carries a server error, body stays unset but the result is still
			// completed.
			if (!conn.applyErrorWithIgnores(resStr, r, null)) {
				r.body = resStr;
			}
			r.complete();
		}
	}
}
