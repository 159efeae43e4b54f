package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.ai.RideBase;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;

/**
 * Starts building an entity in a slot of a world instance, sending
 * slotID/instanceType/entityID/usingvoucher as a form body. On success the
 * listener's timers are paused when the listener is a ride.
 */
public final class BuildStartJob implements Completion {
	private MayhemClient api;
	public String token;
	public int worldInstanceId;
	public int slotId;
	public int instanceType;
	public String entityId;
	public boolean usingVoucher;
	private RideBase listener;

	public BuildStartJob(MayhemClient api, String token, int worldInstanceId, int slotId, int instanceType, String entityId, boolean usingVoucher, RideBase listener) {
		this.api = api; this.token = token; this.worldInstanceId = worldInstanceId;
		this.slotId = slotId; this.instanceType = instanceType;
		this.entityId = entityId; this.usingVoucher = usingVoucher;
		this.listener = listener;
	}

	@Override
	public final void onFinished(Task task) {
		StringResult r = (StringResult) task;
		String url = "build/start/worldinstance/" + worldInstanceId;
		// The fields are sent in a fixed order: slotID, instanceType, entityID, usingvoucher. The
		// entity id is not escaped.
		String param = "slotID=" + slotId + "&";
		param += "instanceType=" + instanceType + "&";
		param += "entityID=" + entityId + "&";
		param += "usingvoucher=" + (usingVoucher ? "true" : "false");
		StringResult http = HttpClient.postString(api.baseUrl + url, param, ContentTypes.plainTextContentType, api.headers);
		http.dispatch();
		if (http.isSucceeded()) {
			String text = http.text;
			if (!api.checkErrorWithOverrides(text, r, null))
				r.text = text;
				// Without braces, only the text assignment above depends on the error check. This
				// listener check runs on every HTTP success.
				if (this.listener != null && this.listener.accepts(RideBase.getTileSize())) {
					// The timers are paused only while the game is paused and the listener is a
					// ride.
					if (GameProgress.paused) {
						TaskQueue.getSession().pauseTimers(true, "" + this.listener.getId());
					}
				}
			r.complete();
		} else {
			// Fails with the transport code and message.
			r.fail(http.getCode(), http.getMessage());
		}
	}
}
