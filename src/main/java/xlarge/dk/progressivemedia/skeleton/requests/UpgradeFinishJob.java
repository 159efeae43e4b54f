package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.core.task.AsyncTask2;
import xlarge.dk.progressivemedia.core.task.PendingRequest;
import xlarge.dk.progressivemedia.core.task.TaskBody;

/** Job: finishes a pending upgrade on a world instance. The response is stored as the job's payload unless it reports an error. */
public final class UpgradeFinishJob implements TaskBody
{
	private ParkService state;
	public String baseUrl;
	public int worldInstanceId;
	
	public UpgradeFinishJob(ParkService state, String baseUrl, int worldInstanceId)
	{
		this.state = state;
		this.baseUrl = baseUrl;
		this.worldInstanceId = worldInstanceId;
	}

	@Override
	public final void execute(PendingRequest _job)
	{
		AsyncTask2 j = (AsyncTask2) _job;
		// baseUrl is stored but the request always uses the session token URL.
		String url = state.sessionTokenUrl + "upgrade/finish/worldinstance/" + worldInstanceId;
		// The body is empty; the world instance id is carried in the URL path.
		AsyncTask2 req = HttpRequests.postString(url, "", ContentTypes.contentTypePlain, state.sessionToken);
		req.run();
		// On transport failure the job only takes the error and is not completed.
		if (!req.isSuccessful())
		{
			j.setError(req.getErrorCode(), req.getErrorMessage());
		}
		else
		{
			String response = req.payload;
			// A server error reported in the body leaves the payload unset, but the job is still
			// completed.
			if (!state.applyError(response, j, null)) j.payload = response;
			j.complete();
		}
	}
}
