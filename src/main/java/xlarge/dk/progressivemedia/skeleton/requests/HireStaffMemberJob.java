package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.core.task.AsyncTask2;
import xlarge.dk.progressivemedia.core.task.PendingRequest;
import xlarge.dk.progressivemedia.core.task.TaskBody;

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
		// The URL path is built from staffType and locale; staffId is stored but not sent.
		String url = state.sessionTokenUrl + "hire/" + staffType + "/staffmember/" + locale + "/";
		// The body is empty; all details travel in the URL and the session token.
		AsyncTask2 req = HttpRequests.postString(url, "", ContentTypes.contentTypePlain, state.sessionToken);
		req.run();
		// On transport failure the job takes the error and is not completed.
		if (!req.isSuccessful())
		{
			j.setError(req.getErrorCode(), req.getErrorMessage());
		}
		else
		{
			String response = req.payload;
			// When the response carries a server error, applyError records it and the payload
			// stays unset; the job is completed either way.
			if (!state.applyError(response, j, null)) j.payload = response;
			j.complete();
		}
	}
}
