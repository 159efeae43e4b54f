/*
 * Posts an empty plain-text body to hire staff of a given type for a locale, using the park
 * service's base URL and session parameters. A failed request finishes the job with its code and
 * message; otherwise the job succeeds.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

/** Job: hires a staff member through the park service. The response is stored as the job's payload unless it reports an error. */
public final class HireStaffMemberJob implements TaskBody
{
	private ParkService state;
	public String staffId;
	public int staffType;
	public String locale;
	
	public HireStaffMemberJob(ParkService state, String staffId, int staffType, String locale)
	{
		this.state = state;
		this.staffId = staffId;
		this.staffType = staffType;
		this.locale = locale;
	}

	@Override
	public final void execute(PendingRequest _job)
	{
		AsyncTask2 j = (AsyncTask2) _job;
		// Staff type 3 with locale "en" gives base + "hire/3/staffmember/en/".
		String url = state.baseUrl + "hire/" + staffType + "/staffmember/" + locale + "/";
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
