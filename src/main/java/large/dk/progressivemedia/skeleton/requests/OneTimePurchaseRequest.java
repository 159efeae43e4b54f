/*
 * Posts an empty body to trigger a one-time purchase by id when onComplete runs. A transport
 * failure fails the given StringResult with the HTTP code and message. Otherwise the text is
 * stored unless the client's error check returns true, and the result completes.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class OneTimePurchaseRequest implements ResultListener {
	private MayhemClient conn;
	public String purchaseId;

	public OneTimePurchaseRequest(MayhemClient conn, String pid) {
		this.conn = conn;
		purchaseId = pid;
	}

	@Override
	public void onComplete(HttpResult result) {
		StringResult r = (StringResult) result;
		// The id is inserted as is; a null id produces the path onetimepurchase/null/.
		String url = "onetimepurchase/" + purchaseId + "/";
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
