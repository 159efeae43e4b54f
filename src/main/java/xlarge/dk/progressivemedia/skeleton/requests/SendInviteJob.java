package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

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
		AsyncTask2 r = HttpRequests.postString(state.baseUrl + "sentinvite/friendFaced/themeuser/", "", ContentTypes.contentTypePlain, state.sessionParams);
		r.dispatch();
		// On transport failure the job only takes the error and is not completed.
		if (!r.isSucceeded())
		{
			j.finish(r.getResultCode(), r.getMessage());
		}
		else
		{
			String payload = r.text;
			// A server error in the response leaves the payload unset; the job is still completed.
			if (!state.applyError(payload, j, null))
			{
				j.text = payload;
			}
			j.succeed();
		}
	}
}
