/*
 * Fetches image data for one locale, device and image id with a GET built on the park service's
 * base URL and session parameters, and logs the URL and any failure. A failed request finishes the
 * job with its code and message; otherwise the job succeeds.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;

/** Job: fetches dynamic image data for a locale, device and image id. The response is stored as the job's payload unless it reports an error. */
public final class DynamicImageJob implements TaskBody
{
	private ParkService state;
	private boolean isHighRes;
	private String imageId;
	private String locale;
	private String device;
	
	/**
	 * Device comes before locale in the parameters, so a caller that swaps them swaps the two URL
	 * segments.
	 */
	public DynamicImageJob(ParkService state, boolean isHighRes, String imageId, String device, String locale)
	{
		this.state = state;
		this.isHighRes = isHighRes;
		this.imageId = imageId;
		this.locale = locale;
		this.device = device;
	}

	private void logJob(String message)
	{
		Clock.log("DYNAMIC IMAGE JOB: " + imageId + " " + locale + " " + device + " : " + message);
	}
	
	@Override
	public final void execute(PendingRequest _job)
	{
		AsyncTask2 j = (AsyncTask2) _job;
		// For locale "en", device "d1" and image "42" this gives base +
		// "locale/en/device/d1/imagedata/42".
		String url = state.baseUrl + "locale/" + locale + "/device/" + device + "/imagedata/" + imageId;
		AsyncTask2 r = HttpRequests.getString(url, state.sessionParams);
		r.dispatch();
		logJob("Updating from: " + state.baseUrl + "locale/" + locale + "/device/" + device + "/imagedata/" + imageId);
		boolean err;
		if (!r.isSucceeded())
		{
			logJob("Error: (code:" + r.getResultCode() + ") " + r.getMessage());
			j.finish(r.getResultCode(), r.getMessage());
			err = true;
		}
		else
		{
			String response = r.text;
			if (!state.applyError(response, j, null)) j.text = response;
			err = false;
		}
		// err is set only when the request fails, so the job also succeeds when applyError flags
		// the body; its text is then left unset.
		if (!err) j.succeed();
	}
}
