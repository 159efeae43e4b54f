package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.framework.async.HttpResult;
import large.dk.progressivemedia.framework.async.ResultListener;
import large.dk.progressivemedia.framework.async.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

/**
 * Posts remove/<id>/staffmember/ with an empty body; sessionKey is kept but not sent.
 */
public final class RemoveStaffMemberRequest implements ResultListener {
	private MayhemClient conn;
	public String sessionKey;
	public int staffMemberId;

	public RemoveStaffMemberRequest(MayhemClient conn, String sess, int id) {
		this.conn = conn;
		sessionKey = sess;
		staffMemberId = id;
	}

	@Override
	public void run(HttpResult result) {
		StringResult r = (StringResult) result;
		String url = "remove/" + staffMemberId + "/staffmember/";
		StringResult res = HttpClient.postString(conn.baseUrl + url, "", ContentTypes.textPlain, conn.clientParams);
		res.execute();
		if (!res.isSuccess()) {
			r.setError(res.getErrorCode(), res.getErrorMessage());
		} else {
			final String resStr = res.body;
			// Server errors leave body unset; the result is completed in both cases.
			if (!conn.applyErrorWithIgnores(resStr, r, null)) {
				r.body = resStr;
			}
			r.complete();
		}
	}
}
