/*
 * When its task finishes, POSTs both stored volumes to the server in the path with an empty body
 * and puts the reply in the task's StringResult.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

/** Stores the theme user's music and sound effect volumes on the server. */
public final class MusicVolumeJob implements Completion {
	private MayhemClient api;
	public short sfxVolume;
	public short musicVolume;

	/**
	 * Parameter order is music then effects, the reverse of the field declarations.
	 */
	public MusicVolumeJob(MayhemClient api, short musicVolume, short sfxVolume) {
		this.api = api; this.musicVolume = musicVolume; this.sfxVolume = sfxVolume;
	}

	@Override
	public final void onFinished(Task task) {
		StringResult r = (StringResult) task;
		// Music 80 and effects 50 give musicvolume/80/sfxvolume/50/themeuser/; the int casts print
		// the same digits the shorts would.
		String url = "musicvolume/" + (int) musicVolume + "/sfxvolume/" + (int) sfxVolume + "/themeuser/";
		StringResult http = HttpClient.postString(api.baseUrl + url, "", ContentTypes.plainTextContentType, api.headers);
		http.dispatch();
		if (http.isSucceeded()) {
			String text = http.text;
			// An error reply leaves r.text unset but still completes.
			if (!api.checkErrorWithOverrides(text, r, null))
				r.text = text;
			r.complete();
		} else {
			r.fail(http.getCode(), http.getMessage());
		}
	}
}
