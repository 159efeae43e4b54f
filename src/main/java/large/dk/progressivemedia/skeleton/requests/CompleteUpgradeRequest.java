package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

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
	public final void onComplete(HttpResult result) {
		StringResult r = (StringResult)result;
		
		// Only entityId goes into the path, so 7 gives "upgrade/complete/worldinstance/7"; the
		// body stays empty.
		String url = "upgrade/complete/worldinstance/" + entityId;
		
		String content = "";
		
		StringResult data = HttpClient.postString(server.baseUrl + url, 
			content, ContentTypes.textPlain, server.clientParams);
		data.dispatch();
		
		if (!data.isSuccess()) {
			r.fail(data.getCode(), data.getMessage());
			return;
		}
	
		content = data.text;
		if (!server.applyErrorWithIgnores(content, r, null)) {
			r.text = content;
		}
		
		r.complete();
	}
	
}
