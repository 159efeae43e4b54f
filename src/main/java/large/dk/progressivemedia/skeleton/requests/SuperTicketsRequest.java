/*
 * Posts an empty body with a super ticket count when onComplete runs. A transport failure fails
 * the given StringResult with the HTTP code and message. Otherwise the text is stored unless the
 * client's error check returns true, and the result completes.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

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
	public void onComplete(HttpResult result) {
		StringResult r = (StringResult) result;
		// A count of 25 gives supertickets/25/themeuser/; sessionKey plays no part in the request.
		String url = "supertickets/" + ticketCount + "/themeuser/";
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
