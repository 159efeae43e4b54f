package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.async.HttpResult;
import large.dk.progressivemedia.async.ResultListener;
import large.dk.progressivemedia.async.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

/**
 * Posts an upgrade-complete request with an empty body. worldName is not used in the request.
 */
public final class CompleteUpgradeRequest implements ResultListener {

	private MayhemClient server;
	
	public String worldName;
	public int entityId;
	
	public CompleteUpgradeRequest(MayhemClient server, String worldName, int entityId) {
		this.server = server;
		this.worldName = worldName;
		this.entityId = entityId;
	}
	
	@Override
	public final void execute(HttpResult result) {
		StringResult r = (StringResult)result;
		
		String url = "upgrade/complete/worldinstance/" + entityId;
		
		String content = "";
		
		StringResult data = HttpClient.postString(server.baseUrl + url, 
			content, ContentTypes.textPlain, server.clientParams);
		data.run();
		
		// On HTTP failure the error is copied to r and r is not completed.
		if (!data.isSuccessful()) {
			r.setError(data.getErrorCode(), data.getErrorMessage());
			return;
		}
	
		content = data.text;
		// The reply text is kept only when no error applies. r is completed either way.
		if (!server.applyErrorWithIgnores(content, r, null)) {
			r.text = content;
		}
		
		r.complete();
	}
	
}
