package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.core.task.AsyncTask2;
import xlarge.dk.progressivemedia.core.task.PendingRequest;
import xlarge.dk.progressivemedia.core.task.TaskBody;

/** Job: reports a sent invite for the theme user. The response is stored as the job's payload unless it reports an error. */
public final class SendInviteJob implements TaskBody
{
	private ParkService state;

	public SendInviteJob(ParkService state)
	{
		this.state = state;
	}

	@Override
	public final void execute(PendingRequest _job)
	{
		AsyncTask2 j = (AsyncTask2) _job;
		// The body is empty; the path segments are fixed.
		AsyncTask2 r = HttpRequests.postString(state.sessionTokenUrl + "sentinvite/friendFaced/themeuser/", "", ContentTypes.contentTypePlain, state.sessionToken);
		r.run();
		// On transport failure the job only takes the error and is not completed.
		if (!r.isSuccessful())
		{
			j.setError(r.getErrorCode(), r.getErrorMessage());
		}
		else
		{
			String payload = r.payload;
			// A server error in the response leaves the payload unset; the job is still completed.
			if (!state.applyError(payload, j, null))
			{
				j.payload = payload;
			}
			j.complete();
		}
	}
}
