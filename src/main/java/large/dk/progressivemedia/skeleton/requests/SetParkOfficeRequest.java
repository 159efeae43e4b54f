/*
 * Posts an empty body choosing the park office by id when onComplete runs. A transport failure
 * fails the given StringResult with the HTTP code and message. Otherwise the text is stored unless
 * the client's error check returns true, and the result completes.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class SetParkOfficeRequest implements ResultListener {
	private MayhemClient conn;
	public String sessionKey;
	public String parkOfficeId;

	public SetParkOfficeRequest(MayhemClient conn, String sess, String oid) {
		this.conn = conn;
		sessionKey = sess;
		parkOfficeId = oid;
	}

	@Override
	public void onComplete(HttpResult result) {
		StringResult r = (StringResult) result;
		// Office id abc gives setparkoffice/abc/themeuser/; the id is inserted as is and
		// sessionKey is not sent.
		String url = "setparkoffice/" + parkOfficeId + "/themeuser/";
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
