/*
 * Posts an empty body to remove a staff member by id when onComplete runs. A transport failure
 * fails the given StringResult with the HTTP code and message. Otherwise the text is stored unless
 * the client's error check returns true, and the result completes.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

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
	public void onComplete(HttpResult result) {
		StringResult r = (StringResult) result;
		// Staff id 5 gives remove/5/staffmember/ after baseUrl; sessionKey plays no part in the
		// path.
		String url = "remove/" + staffMemberId + "/staffmember/";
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
