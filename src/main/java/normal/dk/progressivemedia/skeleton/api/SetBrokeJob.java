/*
 * When its task finishes, POSTs an empty body whose path carries the broken flag and a world
 * instance id, then stores the reply in the task's StringResult.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

/** Sets the broken state of a world instance on the server. */
public final class SetBrokeJob implements Completion {
	private MayhemClient api;
	public int worldInstanceId;
	public boolean broke;
	public String token;

	public SetBrokeJob(MayhemClient api, String token, int worldInstanceId, boolean broke) {
		this.api = api; this.token = token; this.worldInstanceId = worldInstanceId; this.broke = broke;
	}

	@Override
	public final void onFinished(Task task) {
		StringResult r = (StringResult) task;
		// Broke true on instance 5 gives setbroke/true/worldinstance/5, with no trailing slash.
		String url = "setbroke/" + (broke ? "true" : "false") + "/worldinstance/" + worldInstanceId;
		StringResult http = HttpClient.postString(api.baseUrl + url, "", ContentTypes.plainTextContentType, api.headers);
		http.dispatch();
		if (http.isSucceeded()) {
			String text = http.text;
			// r.text is only set when no error is reported; completion happens regardless.
			if (!api.checkErrorWithOverrides(text, r, null))
				r.text = text;
			r.complete();
		} else {
			r.fail(http.getCode(), http.getMessage());
		}
	}
}
