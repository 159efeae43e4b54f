/*
 * When its task finishes, POSTs an empty body naming a timer and a world instance in the path,
 * then stores the reply in the task's StringResult.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

/** Sends a timer request for a world instance to the server. */
public final class TimerJob implements Completion {
	private MayhemClient api;
	public String timerName;
	public String worldInstanceId;

	public TimerJob(MayhemClient api, String timerName, String worldInstanceId) {
		this.api = api; this.timerName = timerName; this.worldInstanceId = worldInstanceId;
	}

	@Override
	public final void onFinished(Task task) {
		StringResult r = (StringResult) task;
		// Timer T on instance 8 gives timers/T/worldinstance/8/; both parts are strings inserted
		// as given.
		String url = "timers/" + timerName + "/worldinstance/" + worldInstanceId + "/";
		StringResult http = HttpClient.postString(api.baseUrl + url, "", ContentTypes.plainTextContentType, api.headers);
		http.dispatch();
		if (http.isSucceeded()) {
			String text = http.text;
			// An error reply skips this assignment, yet the result is completed anyway.
			if (!api.checkErrorWithOverrides(text, r, null))
				r.text = text;
			r.complete();
		} else {
			r.fail(http.getCode(), http.getMessage());
		}
	}
}
