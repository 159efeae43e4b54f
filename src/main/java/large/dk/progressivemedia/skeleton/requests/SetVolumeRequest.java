/*
 * Posts an empty body saving music and effects volume when onComplete runs. A transport failure
 * fails the given StringResult with the HTTP code and message. Otherwise the text is stored unless
 * the client's error check returns true, and the result completes.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class SetVolumeRequest implements ResultListener {
	private MayhemClient conn;
	public short musicVolume;
	public short sfxVolume;

	public SetVolumeRequest(MayhemClient conn, short music, short sfx) {
		this.conn = conn;
		musicVolume = music;
		sfxVolume = sfx;
	}

	@Override
	public void onComplete(HttpResult result) {
		StringResult r = (StringResult) result;
		// The shorts are written in decimal, so 80 and 50 give
		// musicvolume/80/sfxvolume/50/themeuser/; no range is enforced here.
		String url = "musicvolume/" + musicVolume + "/sfxvolume/" + sfxVolume + "/themeuser/";
		StringResult res = HttpClient.postString(conn.baseUrl + url, "", ContentTypes.textPlain, conn.clientParams);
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
