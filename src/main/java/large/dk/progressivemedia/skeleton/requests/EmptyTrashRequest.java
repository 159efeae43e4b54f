package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class EmptyTrashRequest implements ResultListener {

	private MayhemClient server;
	
	public EmptyTrashRequest(MayhemClient server) {
		this.server = server;
	}
	
	@Override
	public final void onComplete(HttpResult result) {
		StringResult r = (StringResult)result;
		
		String url = "emptytrash/1/themeuser/";
		String content = "";
		
		StringResult data = HttpClient.postString(server.baseUrl + url, 
			content, ContentTypes.textPlain, server.clientParams);
		data.dispatch();
		
		if (!data.isSuccess()) {
			r.fail(data.getCode(), data.getMessage());
			return;
		}
	
		content = data.text;
		// A true return from applyErrorWithIgnores leaves the text unset but still completes the
		// result.
		if (!server.applyErrorWithIgnores(content, r, null)) {
			r.text = content;
		}
		
		r.complete();
	}
	
}
