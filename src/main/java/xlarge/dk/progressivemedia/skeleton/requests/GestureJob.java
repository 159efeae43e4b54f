/*
 * Posts an empty plain-text body to send a gesture to a world instance, using the park service's
 * base URL and session parameters. A failed request finishes the job with its code and message;
 * otherwise the job succeeds.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

/** Job: submits a gesture against a world instance. The response is stored as the job's payload unless it reports an error. */
public final class GestureJob implements TaskBody
{
	private ParkService state;
	
	public String baseUrl;
	
	public int gestureId;
	
	public GestureJob(ParkService state, String baseUrl, int gestureId)
	{
		this.state = state;
		this.baseUrl = baseUrl;
		this.gestureId = gestureId;
	}

	@Override
	public final void execute(PendingRequest _job)
	{
		AsyncTask2 j = (AsyncTask2) _job;
		// Gesture 7 gives base + "gesture/7/worldinstance/", with nothing after the final slash.
		String url = state.baseUrl + "gesture/" + gestureId + "/worldinstance/";
		AsyncTask2 req = HttpRequests.postString(url, "", ContentTypes.contentTypePlain, state.sessionParams);
		req.dispatch();
		if (!req.isSucceeded())
		{
			j.finish(req.getResultCode(), req.getMessage());
		}
		else
		{
			String response = req.text;
			// The job succeeds even when applyError flags the body; its text is then left unset.
			if (!state.applyError(response, j, null)) j.text = response;
			j.succeed();
		}
	}
}
