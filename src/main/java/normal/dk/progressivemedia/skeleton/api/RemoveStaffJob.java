/*
 * When its task finishes, POSTs an empty body naming a staff id in the path and stores the server
 * reply in the task's StringResult.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

/** Removes a staff member on the server. */
public final class RemoveStaffJob implements Completion {
	private MayhemClient api;
	public int staffId;
	public String token;

	public RemoveStaffJob(MayhemClient api, String token, int staffId) {
		this.api = api; this.token = token; this.staffId = staffId;
	}

	@Override
	public final void onFinished(Task task) {
		StringResult r = (StringResult) task;
		// Staff id 12 gives remove/12/staffmember/, appended to api.baseUrl.
		String url = "remove/" + staffId + "/staffmember/";
		StringResult http = HttpClient.postString(api.baseUrl + url, "", ContentTypes.plainTextContentType, api.headers);
		http.dispatch();
		if (http.isSucceeded()) {
			String text = http.text;
			// An error reply leaves r.text unset, but r.complete() still runs; an HTTP failure
			// instead calls r.fail with its code and message.
			if (!api.checkErrorWithOverrides(text, r, null))
				r.text = text;
			r.complete();
		} else {
			r.fail(http.getCode(), http.getMessage());
		}
	}
}
