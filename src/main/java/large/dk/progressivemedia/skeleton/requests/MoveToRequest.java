/*
 * Posts an empty body to move a world instance to a target slot when onComplete runs. A transport
 * failure fails the given StringResult with the HTTP code and message. Otherwise the response text
 * is stored unless the client's error check returns true, and the result completes.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class MoveToRequest implements ResultListener {
	private MayhemClient conn;
	public int worldInstanceId;
	public int targetSlot;

	public MoveToRequest(MayhemClient conn, int instId, int slot) {
		this.conn = conn;
		worldInstanceId = instId;
		targetSlot = slot;
	}

	@Override
	public void onComplete(HttpResult result) {
		StringResult r = (StringResult) result;
		// Slot 4 of instance 12 gives moveto/4/worldinstance/12, a path with no trailing slash.
		String url = "moveto/" + targetSlot + "/worldinstance/" + worldInstanceId;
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
