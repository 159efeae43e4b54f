/*
 * Sends a build-start call for a slot of a world instance when onComplete runs, and reports the
 * outcome through the StringResult passed in. A transport failure fails that result with the HTTP
 * code and message. Otherwise the response text is kept unless the client's error check returns
 * true. The owning Building may then pause its entity's timers before the result completes.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.building.Building;

public final class BuildStartRequest implements ResultListener {
	private MayhemClient conn;
	public String prefix;
	public int worldInstanceId;
	public int slotId;
	public int instanceType;
	public String entityId;
	public boolean usingVoucher;
	/**
	 * Building that issued the request; when null, the timer step after a successful post is
	 * skipped.
	 */
	private Building listener;

	public BuildStartRequest(MayhemClient conn, String data, int instId, int slot, int type, String entity, boolean voucher, Building building) {
		this.conn = conn;
		prefix = data;
		worldInstanceId = instId;
		slotId = slot;
		instanceType = type;
		entityId = entity;
		usingVoucher = voucher;
		listener = building;
	}

	@Override
	public void onComplete(HttpResult result) {
		// The incoming result must be a StringResult; it only receives the outcome, while the post
		// itself happens here.
		StringResult r = (StringResult) result;
		String url = "build/start/worldinstance/" + worldInstanceId;
		// Body example: slot 3, type 1, entity abc and no voucher give
		// slotID=3&instanceType=1&entityID=abc&usingvoucher=false.
		String data = "slotID=" + slotId + "&";
		data += "instanceType=" + instanceType + "&";
		data += "entityID=" + entityId + "&";
		data += "usingvoucher=" + (usingVoucher ? "true" : "false");
		StringResult res = HttpClient.postString(conn.baseUrl + url, data, ContentTypes.textPlain, conn.clientParams);
		res.dispatch();
		if (!res.isSuccess()) {
			r.fail(res.getCode(), res.getMessage());
		} else {
			final String resStr = res.text;
			// A true return means the response carried an error that was applied to r, so r.text
			// stays unset.
			if (!conn.applyErrorWithIgnores(resStr, r, null)) {
				r.text = resStr;
			}
			if (listener != null) {
				// Timers for this building's entity are paused only if it accepts the building kind
				// and a rebuild is pending.
				if (listener.accepts(Building.getBuildingKind()) && Progression.autoRestart) {
					ScriptQueue.getSession().pauseTimers(true, "" + listener.getEntityId());
				}
			}
			// Completion also happens when the error check applied an error, so callers on this
			// path always see completion.
			r.complete();
		}
	}
}
