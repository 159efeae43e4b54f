package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class SwapThemeStatueRequest implements ResultListener {

	private MayhemClient server;
	
	public int statueId;
	public String statueName;
	
	public SwapThemeStatueRequest(MayhemClient server, int statueId, String statueName) {
		this.server = server;
		this.statueId = statueId;
		this.statueName = statueName;
	}
	
	@Override
	public final void onComplete(HttpResult result) {
		StringResult r = (StringResult)result;
		
		// statueId 9 and statueName "b" give "swap/9/themestatue/b".
		String url = "swap/" + statueId + "/themestatue/" + statueName;
		
		String content = "";
		
		StringResult data = HttpClient.postString(server.baseUrl + url, content, ContentTypes.textPlain, server.clientParams);
		data.dispatch();
		
		if (!data.isSuccess()) {
			r.fail(data.getCode(), data.getMessage());
			return;
		}
	
		content = data.text;
		// Text is copied only when applyErrorWithIgnores returns false.
		if (!server.applyErrorWithIgnores(content, r, null)) {
			r.text = content;
		}
		
		r.complete();
	}
	
}
