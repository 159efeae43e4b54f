/*
 * Builds a version-check path from an array of level numbers and fetches it with a GET using the
 * shared client settings. The reply text is copied into the result passed to onComplete, or that
 * result is failed with the reply's code and message.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.HttpClient;

public final class CheckVersionRequest implements ResultListener {

	private MayhemClient server;
	
	private int[] levels;
	
	public CheckVersionRequest(MayhemClient server, int[] levels) {
		this.server = server;
		this.levels = levels;
	}
	
	@Override
	public final void onComplete(HttpResult result) {
		StringResult r = (StringResult)result;
		
		// Joins the levels with dots: {1, 4, 2} gives "1.4.2", and an empty array gives an empty
		// segment.
		String levelsString = "";
		for (int i = 0; i < levels.length; i++) {
			levelsString += levels[i];
			if (i < levels.length - 1) levelsString += ".";
		}
		String url = "checkversionandroid/" + levelsString + "/themeuser/";
		
		StringResult data = HttpClient.getString(server.baseUrl + url, server.clientParams);
		data.dispatch();
		
		if (!data.isSuccess()) {
			r.fail(data.getCode(), data.getMessage());
			return;
		}
	
		r.text = data.text;
		
		r.complete();
	}
	
}
