package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.core.task.AsyncTask2;
import xlarge.dk.progressivemedia.core.task.PendingRequest;
import xlarge.dk.progressivemedia.core.task.TaskBody;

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
		String url = state.sessionTokenUrl + "destroydata/8008135/themeuser";
		AsyncTask2 req = HttpRequests.postString(url, "", ContentTypes.contentTypePlain, state.sessionToken);
		req.run();
		// On transport failure the job only takes the error and is not completed.
		if (!req.isSuccessful())
		{
			j.setError(req.getErrorCode(), req.getErrorMessage());
		}
		else
		{
			String body = req.payload;
			// applyError records any server error in the response on the job.
			boolean errorPresent = state.applyError(body, j, null);
			if (!errorPresent)
			{
				j.payload = body;
			}
			// The job is completed whether or not the response reported an error.
			j.complete();
		}
	}
}
