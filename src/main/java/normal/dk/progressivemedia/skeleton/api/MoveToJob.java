/*
 * When its task finishes, POSTs an empty body asking the server to move one world instance to a
 * destination, then stores the reply in the task's StringResult.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

/** Moves a world instance to a new destination on the server. */
public final class MoveToJob implements Completion {
	private MayhemClient api;
	public int destinationId;
	public int instanceId;

	/**
	 * Arguments come as instance then destination, but the path below lists the destination first.
	 */
	public MoveToJob(MayhemClient api, int instanceId, int destinationId) {
		this.api = api; this.instanceId = instanceId; this.destinationId = destinationId;
	}

	@Override
	public final void onFinished(Task task) {
		StringResult r = (StringResult) task;
		// Instance 4 moving to destination 9 gives moveto/9/worldinstance/4.
		String url = "moveto/" + destinationId + "/worldinstance/" + instanceId;
		StringResult http = HttpClient.postString(api.baseUrl + url, "", ContentTypes.plainTextContentType, api.headers);
		http.dispatch();
		if (http.isSucceeded()) {
			String text = http.text;
			// r.text is filled only when no error is reported; completion follows either way.
			if (!api.checkErrorWithOverrides(text, r, null))
				r.text = text;
			r.complete();
		} else {
			r.fail(http.getCode(), http.getMessage());
		}
	}
}
