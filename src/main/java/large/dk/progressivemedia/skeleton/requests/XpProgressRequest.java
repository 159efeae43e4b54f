package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.framework.async.HttpResult;
import large.dk.progressivemedia.framework.async.ResultListener;
import large.dk.progressivemedia.framework.async.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

/**
 * Posts xpprogress/<value>/themeuser/ with an empty body; a negative value is sent as written,
 * e.g. "xpprogress/-5/themeuser/".
 */
public final class XpProgressRequest implements ResultListener {
	private MayhemClient conn;
	public int progressValue;

	public XpProgressRequest(MayhemClient conn, int progress) {
		this.conn = conn;
		progressValue = progress;
	}

	@Override
	public void run(HttpResult result) {
		StringResult r = (StringResult) result;
		String url = "xpprogress/" + progressValue + "/themeuser/";
		StringResult res = HttpClient.postString(conn.baseUrl + url, "", ContentTypes.textPlain, conn.clientParams);
		res.execute();
		if (!res.isSuccess()) {
			r.setError(res.getErrorCode(), res.getErrorMessage());
		} else {
			final String resStr = res.body;
			// Body is set only without a server error; complete() follows in both cases.
			if (!conn.applyErrorWithIgnores(resStr, r, null)) {
				r.body = resStr;
			}
			r.complete();
		}
	}
}
