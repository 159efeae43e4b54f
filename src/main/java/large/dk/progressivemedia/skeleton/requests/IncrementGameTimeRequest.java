package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.framework.async.HttpResult;
import large.dk.progressivemedia.framework.async.ResultListener;
import large.dk.progressivemedia.framework.async.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

/**
 * Posts incrementgametime/<seconds>/themeuser/; the value is sent as given, including zero or
 * negative.
 */
public final class IncrementGameTimeRequest implements ResultListener {
	private MayhemClient conn;
	public int secondsToAdd;

	public IncrementGameTimeRequest(MayhemClient conn, int seconds) {
		this.conn = conn;
		secondsToAdd = seconds;
	}

	@Override
	public void run(HttpResult result) {
		StringResult r = (StringResult) result;
		String url = "incrementgametime/" + secondsToAdd + "/themeuser/";
		StringResult res = HttpClient.postString(conn.baseUrl + url, "", ContentTypes.textPlain, conn.clientParams);
		res.execute();
		if (!res.isSuccess()) {
			r.setError(res.getErrorCode(), res.getErrorMessage());
		} else {
			final String resStr = res.body;
			// Server errors leave body unset; complete() runs either way.
			if (!conn.applyErrorWithIgnores(resStr, r, null)) {
				r.body = resStr;
			}
			r.complete();
		}
	}
}
