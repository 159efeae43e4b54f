package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class CreateThemeStatueRequest implements ResultListener {

	private MayhemClient server;
	
	public int worldId;
	public int instanceType;
	public String statueId;
	
	public CreateThemeStatueRequest(MayhemClient server, int worldId, int instanceType, String statueId) {
		this.server = server;
		this.worldId = worldId;
		this.instanceType = instanceType;
		this.statueId = statueId;
	}
	
	@Override
	public final void onComplete(HttpResult result) {
		StringResult r = (StringResult)result;
		
		// worldId 3, instanceType 12 and statueId "a" give "create/3/in/12/themestatue/a"; the
		// statue id is appended as is, without encoding.
		String url = "create/" + worldId + "/in/" + instanceType + "/themestatue/" + statueId;
		
		String content = "";
		
		StringResult data = HttpClient.postString(server.baseUrl + url, content, ContentTypes.textPlain, server.clientParams);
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
