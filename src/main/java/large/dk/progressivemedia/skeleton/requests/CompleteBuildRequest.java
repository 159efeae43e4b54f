package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class CompleteBuildRequest implements ResultListener {

	private MayhemClient server;
	
	public String worldName;
	public int entityId;
	
	public CompleteBuildRequest(MayhemClient server, String worldName, int entityId) {
		this.server = server;
		this.worldName = worldName;
		this.entityId = entityId;
	}
	
	@Override
	public final void onComplete(HttpResult result) {
		StringResult r = (StringResult)result;
		
		// The entity id goes into both the path and the body: 42 gives ".../worldinstance/42" and
		// "entityID=42\n".
		String url = "build/complete/worldinstance/" + entityId;
		
		String content = "entityID=" + entityId + "\n";
		
		StringResult data = HttpClient.postString(server.baseUrl + url, content, ContentTypes.textPlain, server.clientParams);
		data.dispatch();
		
		if (!data.isSuccess()) {
			r.fail(data.getCode(), data.getMessage());
			return;
		}
	
		content = data.text;
		// When applyErrorWithIgnores returns true, the reply text is not copied, yet the result is
		// still completed.
		if (!server.applyErrorWithIgnores(content, r, null)) {
			r.text = content;
		}
		
		r.complete();
	}
	
}
