/*
 * When its task finishes, POSTs the voucher code in the path with an empty body, then checks the
 * reply with a 409 message override before storing it in the task's StringResult.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.MessagePacket;

/** Redeems a voucher code for the theme user. */
public final class RedeemVoucherJob implements Completion {
	/**
	 * Public static, mutable array of twelve flag names, shared by all callers.
	 */
	public static String[] oneTimeFlags = new String[] {
		"tutorialST",
		"friendsquestST",
		"gettingstockST",
		"trashcanST",
		"tiaacenturyST",
		"tiaaquestST",
		"tiaaultimateST",
		"tiaauniverseST",
		"walktheplankST",
		"TIAACollectprecomplete",
		"TIAAAddedAFriend",
		"givejollyjoyride"
	};

	private MayhemClient api;
	public String voucherCode;

	public RedeemVoucherJob(MayhemClient api, String voucherCode) {
		this.api = api;
		this.voucherCode = voucherCode;
	}

	@Override
	public final void onFinished(Task task) {
		StringResult r = (StringResult) task;
		// Code X gives redeem/X/themeuser/; the code is inserted without changes.
		String url = "redeem/" + this.voucherCode + "/themeuser/";
		StringResult http = HttpClient.postString(api.baseUrl + url, "",
				ContentTypes.plainTextContentType, this.api.headers);
		http.dispatch();

		if (!http.isSucceeded()) {
			r.fail(http.getCode(), http.getMessage());
		} else {
			String text = http.text;

			// Vouchers can only be redeemed once, so a 409 means this one
			// was already used -- report that rather than a generic error.
			ObjectList overrides = new ObjectList();
			// The override list is new on each call, so it holds only this 409 entry.
			MessagePacket.send(overrides, 409,
					"Voucher has already been redeemed once.", true);

			// A reported error, including the 409, leaves r.text unset yet still completes; only a
			// failed HTTP request calls r.fail.
			if (!this.api.checkErrorWithOverrides(text, r, overrides)) {
				r.text = text;
			}
			r.complete();
		}
	}
}
