/*
 * When its task finishes, POSTs an empty body with a ticket count in the path and keeps the server
 * reply in the task's StringResult.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

/** Sets the super ticket count of the theme user on the server. */
public final class SetSuperTicketsJob implements Completion {
	private MayhemClient api;
	public int ticketCount;
	public String token;

	public SetSuperTicketsJob(MayhemClient api, String token, int ticketCount) {
		this.api = api; this.token = token; this.ticketCount = ticketCount;
	}

	@Override
	public final void onFinished(Task task) {
		StringResult r = (StringResult) task;
		// Count 25 gives supertickets/25/themeuser/; a negative count prints with its minus sign.
		String url = "supertickets/" + ticketCount + "/themeuser/";
		StringResult http = HttpClient.postString(api.baseUrl + url, "", ContentTypes.plainTextContentType, api.headers);
		http.dispatch();
		if (http.isSucceeded()) {
			String text = http.text;
			// On an error reply r.text stays unset and r.complete() still runs.
			if (!api.checkErrorWithOverrides(text, r, null))
				r.text = text;
			r.complete();
		} else {
			r.fail(http.getCode(), http.getMessage());
		}
	}
}
