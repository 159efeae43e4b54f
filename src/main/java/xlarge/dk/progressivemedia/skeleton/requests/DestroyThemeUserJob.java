package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

/** Job: asks the server to destroy the theme user's data. The response is stored as the job's payload unless it reports an error. */
public final class DestroyThemeUserJob implements TaskBody
{
	private ParkService state;

	public DestroyThemeUserJob(ParkService state)
	{
		this.state = state;
	}
	
	@Override
	public final void execute(PendingRequest _job)
	{
		AsyncTask2 j = (AsyncTask2) _job;
		// The path is fixed; no per-call value is added.
		String url = state.baseUrl + "destroydata/8008135/themeuser";
		AsyncTask2 req = HttpRequests.postString(url, "", ContentTypes.contentTypePlain, state.sessionParams);
		req.dispatch();
		// On transport failure the job only takes the error and is not completed.
		if (!req.isSucceeded())
		{
			j.finish(req.getResultCode(), req.getMessage());
		}
		else
		{
			String body = req.text;
			// applyError records any server error in the response on the job.
			boolean errorPresent = state.applyError(body, j, null);
			if (!errorPresent)
			{
				j.text = body;
			}
			// The job is completed whether or not the response reported an error.
			j.succeed();
		}
	}
}
