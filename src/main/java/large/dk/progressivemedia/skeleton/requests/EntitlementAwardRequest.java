package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class EntitlementAwardRequest implements ResultListener {

	private MayhemClient server;
	
	public String worldName;
	public int instanceType;
	
	public EntitlementAwardRequest(MayhemClient server, String worldName, int instanceType) {
		this.server = server;
		this.worldName = worldName;
		this.instanceType = instanceType;
	}
	
	@Override
	public final void onComplete(HttpResult result) {
		StringResult r = (StringResult)result;
		
		// worldName "w" and instanceType 5 give "eaward/w/instancetype/5/entitylicense/"; the name
		// is inserted without encoding.
		String url = "eaward/" + worldName + "/instancetype/" + instanceType + "/entitylicense/";
		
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
