/*
 * Posts a script body with a verifier query value when onComplete runs. A transport failure fails
 * the given StringResult with the HTTP code and message. Otherwise the response text is stored
 * unless the client's error check returns true, and the result completes.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;

public final class SavedScriptRequest implements ResultListener {
	public TutorialScript[] scriptSteps = null;
	public String scriptBody;
	private MayhemClient conn;
	public int verifier;

	public SavedScriptRequest(MayhemClient conn, String body, int verif) {
		scriptBody = body;
		this.conn = conn;
		verifier = verif;
	}

	@Override
	public void onComplete(HttpResult result) {
		StringResult r = (StringResult) result;
		// Verifier 7 gives savedscript/?verifier=7 after baseUrl.
		String url = "savedscript/?verifier=" + verifier;
		// Unlike most sibling requests, this one sends real content: scriptBody becomes the post
		// body unchanged.
		String data = scriptBody;
		StringResult res = HttpClient.postString(conn.baseUrl + url, data, ContentTypes.textPlain, conn.clientParams);
		res.dispatch();
		if (!res.isSuccess()) {
			r.fail(res.getCode(), res.getMessage());
		} else {
			final String resStr = res.text;
			if (!conn.applyErrorWithIgnores(resStr, r, null)) {
				r.text = resStr;
			}
			r.complete();
		}
	}
}
