/*
 * Asks the server to advance game time by secondsToAdd, posting an empty body when onComplete
 * runs. A transport failure fails the given StringResult with the HTTP code and message. Otherwise
 * the response text is stored unless the client's error check returns true, and the result
 * completes.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class IncrementGameTimeRequest implements ResultListener {
	private MayhemClient conn;
	public int secondsToAdd;

	public IncrementGameTimeRequest(MayhemClient conn, int seconds) {
		this.conn = conn;
		secondsToAdd = seconds;
	}

	@Override
	public void onComplete(HttpResult result) {
		StringResult r = (StringResult) result;
		// For example, 3600 gives incrementgametime/3600/themeuser/ after baseUrl, and a negative
		// count is written with its minus sign.
		String url = "incrementgametime/" + secondsToAdd + "/themeuser/";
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
