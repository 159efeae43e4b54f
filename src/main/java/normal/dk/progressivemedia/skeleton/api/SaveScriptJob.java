/*
 * When its task finishes, POSTs the stored script text as the request body, with the verifier as a
 * query parameter, and keeps the server reply in the task's StringResult.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.skeleton.script.TutorialScript;

/** Posts a saved script body to the server with its verifier. */
public final class SaveScriptJob implements Completion {
	private MayhemClient api;
	public String scriptBody;
	public TutorialScript[] scripts = null;
	public int verifier;

	public SaveScriptJob(MayhemClient api, String body, int verifier) {
		this.scriptBody = body;
		this.api = api; this.verifier = verifier;
	}

	@Override
	public final void onFinished(Task task) {
		StringResult r = (StringResult) task;
		// Verifier 7 gives savedscript/?verifier=7; the body is sent unchanged as plain text
		// content.
		String url = "savedscript/?verifier=" + verifier;
		String body = this.scriptBody;
		StringResult http = HttpClient.postString(api.baseUrl + url, body, ContentTypes.plainTextContentType, api.headers);
		http.dispatch();
		if (http.isSucceeded()) {
			String text = http.text;
			// On a reported error r.text is not set; r.complete() runs either way.
			if (!api.checkErrorWithOverrides(text, r, null))
				r.text = text;
			r.complete();
		} else {
			r.fail(http.getCode(), http.getMessage());
		}
	}
}
