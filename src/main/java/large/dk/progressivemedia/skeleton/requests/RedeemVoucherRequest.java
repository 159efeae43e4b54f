/*
 * Redeems a voucher code by posting an empty body when onComplete runs. A transport failure fails
 * the given StringResult with the HTTP code and message. Otherwise the response is checked against
 * the client's error handling with an ignore list, stored when the check returns false, and the
 * result completes. The public milestoneKeys table holds fixed key names shared as a static array.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.RequestMessage;

public final class RedeemVoucherRequest implements ResultListener {
	public static String[] milestoneKeys = new String[] { "tutorialST", "friendsquestST", "gettingstockST", "trashcanST", "tiaacenturyST", "tiaaquestST", "tiaaultimateST", "tiaauniverseST", "walktheplankST", "TIAACollectprecomplete", "TIAAAddedAFriend", "givejollyjoyride" };
	private MayhemClient conn;
	public String voucherCode;

	public RedeemVoucherRequest(MayhemClient conn, String code) {
		this.conn = conn;
		voucherCode = code;
	}

	@Override
	public void onComplete(HttpResult result) {
		StringResult r = (StringResult) result;
		// The code is inserted as is, so ABC123 gives redeem/ABC123/themeuser/. The codes free and
		// playstore would give the same paths as the receipt redeem endpoints.
		String url = "redeem/" + voucherCode + "/themeuser/";
		StringResult res = HttpClient.postString(conn.baseUrl + url, "", ContentTypes.textPlain, conn.clientParams);
		res.dispatch();
		if (!res.isSuccess()) {
			r.fail(res.getCode(), res.getMessage());
		} else {
			final String resStr = res.text;
			// server errors that are not reported: an already redeemed voucher
			ObjectList ignores = new ObjectList();
			RequestMessage.send(ignores, 409, "Voucher has already been redeemed once.", true);
			// The ignore list is what separates this from the plain checks in sibling requests,
			// which pass null.
			if (!conn.applyErrorWithIgnores(resStr, r, ignores)) {
				r.text = resStr;
			}
			r.complete();
		}
	}
}
