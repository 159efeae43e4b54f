/*
 * Posts an empty body setting a world instance's broke state when onComplete runs. A transport
 * failure fails the given StringResult with the HTTP code and message. Otherwise the text is
 * stored unless the client's error check returns true, and the result completes.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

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
	public void onComplete(HttpResult result) {
		StringResult r = (StringResult) result;
		// A true flag for instance 9 gives setbroke/true/worldinstance/9, with no trailing slash;
		// false writes the word false.
		String url = "setbroke/" + (broke ? "true" : "false") + "/worldinstance/" + worldInstanceId;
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
