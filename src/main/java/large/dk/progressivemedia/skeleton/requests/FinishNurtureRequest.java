package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class FinishNurtureRequest implements ResultListener {

	private MayhemClient server;
	
	public int worldInstanceId;
	
	private String forceThru;
	
	public FinishNurtureRequest(MayhemClient server, int worldInstanceId, String forceThru) {
		this.server = server;
		this.worldInstanceId = worldInstanceId;
		
		this.forceThru = forceThru;
	}
	
	@Override
	public final void onComplete(HttpResult result) {
		StringResult r = (StringResult)result;
		
		String url = "nurture/finish/worldinstance/" + worldInstanceId;
		
		String content = "";
		// forceThru must not be null. An empty string sends an empty body, while any other value,
		// such as "1", sends "forcethru=1".
		if (!forceThru.equals("")) {
			content = "forcethru=" + forceThru;
		}
		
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
