package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.framework.async.HttpResult;
import large.dk.progressivemedia.framework.async.ResultListener;
import large.dk.progressivemedia.framework.async.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

/**
 * Posts moveto/<slot>/worldinstance/<id>, with the slot before the instance and no trailing slash.
 */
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
	public void run(HttpResult result) {
		StringResult r = (StringResult) result;
		// Order matters: slot 3 in instance 12 gives "moveto/3/worldinstance/12".
		String url = "moveto/" + targetSlot + "/worldinstance/" + worldInstanceId;
		StringResult res = HttpClient.postString(conn.baseUrl + url, "", ContentTypes.textPlain, conn.clientParams);
		res.execute();
		if (!res.isSuccess()) {
			r.setError(res.getErrorCode(), res.getErrorMessage());
		} else {
			final String resStr = res.body;
			// Server errors leave body unset; the result is completed regardless.
			if (!conn.applyErrorWithIgnores(resStr, r, null)) {
				r.body = resStr;
			}
			r.complete();
		}
	}
}
