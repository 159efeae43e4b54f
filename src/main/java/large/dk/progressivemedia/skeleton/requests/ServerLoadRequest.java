package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.HttpClient;

/**
 * Fetches the server load with a GET. The reply is passed through without an applyErrorWithIgnores
 * check.
 */
public final class ServerLoadRequest implements ResultListener {

	private MayhemClient server;
	
	public ServerLoadRequest(MayhemClient server) {
		this.server = server;
	}
	
	@Override
	public final void onComplete(HttpResult result) {
		StringResult r = (StringResult)result;
		
		String url = "serverload/x/themeuser/";
		
		StringResult data = HttpClient.getString(server.baseUrl + url, server.clientParams);
		data.dispatch();
		
		// On failure r gets the error and is not completed.
		if (!data.isSuccess()) {
			r.fail(data.getCode(), data.getMessage());
			return;
		}
	
		r.text = data.text;
		
		r.complete();
	}
	
}
