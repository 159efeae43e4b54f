/*
 * Posts an empty body reporting an XP progress value when onComplete runs. A transport failure
 * fails the given StringResult with the HTTP code and message. Otherwise the text is stored unless
 * the client's error check returns true, and the result completes.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class XpProgressRequest implements ResultListener {
	private MayhemClient conn;
	public int progressValue;

	public XpProgressRequest(MayhemClient conn, int progress) {
		this.conn = conn;
		progressValue = progress;
	}

	@Override
	public void onComplete(HttpResult result) {
		StringResult r = (StringResult) result;
		// A progress of 150 gives xpprogress/150/themeuser/ after baseUrl.
		String url = "xpprogress/" + progressValue + "/themeuser/";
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
