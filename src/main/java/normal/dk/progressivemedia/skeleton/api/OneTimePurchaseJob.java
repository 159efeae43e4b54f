/*
 * When its task finishes, POSTs an empty body naming one purchase id in the path and stores the
 * server reply in the task's StringResult.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

/** Sends a one-time purchase request to the server. */
public final class OneTimePurchaseJob implements Completion {
	private MayhemClient api;
	public String purchaseId;

	public OneTimePurchaseJob(MayhemClient api, String purchaseId) {
		this.api = api; this.purchaseId = purchaseId;
	}

	@Override
	public final void onFinished(Task task) {
		StringResult r = (StringResult) task;
		// Purchase id X gives onetimepurchase/X/; the id is inserted as given, so null becomes the
		// text null.
		String url = "onetimepurchase/" + purchaseId + "/";
		StringResult http = HttpClient.postString(api.baseUrl + url, "", ContentTypes.plainTextContentType, api.headers);
		http.dispatch();
		if (http.isSucceeded()) {
			String text = http.text;
			// Error replies skip this assignment but still reach r.complete().
			if (!api.checkErrorWithOverrides(text, r, null))
				r.text = text;
			r.complete();
		} else {
			r.fail(http.getCode(), http.getMessage());
		}
	}
}
