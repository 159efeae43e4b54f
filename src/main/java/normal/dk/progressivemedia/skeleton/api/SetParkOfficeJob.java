/*
 * When its task finishes, POSTs an empty body with a park office id in the path and keeps the
 * server reply in the task's StringResult.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

/** Sets the park office of the theme user on the server. */
public final class SetParkOfficeJob implements Completion {
	private MayhemClient api;
	public String parkOfficeId;
	public String token;

	public SetParkOfficeJob(MayhemClient api, String token, String officeId) {
		this.api = api; this.token = token; this.parkOfficeId = officeId;
	}

	@Override
	public final void onFinished(Task task) {
		StringResult r = (StringResult) task;
		// Office id X gives setparkoffice/X/themeuser/; the id string is inserted as given.
		String url = "setparkoffice/" + parkOfficeId + "/themeuser/";
		StringResult http = HttpClient.postString(api.baseUrl + url, "", ContentTypes.plainTextContentType, api.headers);
		http.dispatch();
		if (http.isSucceeded()) {
			String text = http.text;
			// Error replies leave r.text untouched, but the result is still completed.
			if (!api.checkErrorWithOverrides(text, r, null))
				r.text = text;
			r.complete();
		} else {
			r.fail(http.getCode(), http.getMessage());
		}
	}
}
