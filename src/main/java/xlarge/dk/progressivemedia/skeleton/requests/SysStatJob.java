package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.xml.XmlParser;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.util.TextUtils2;

/** Job: fetches the system status. Unless the response reports an error, the last dot-separated segment of its mayhemVersion becomes the job's payload and is stored as a number. */
public final class SysStatJob implements TaskBody
{
	private ParkService state;

	public SysStatJob(ParkService state)
	{
		this.state = state;
	}
	
	@Override
	public final void execute(PendingRequest _job)
	{
		AsyncTask2 j = (AsyncTask2) _job;
		// This request goes to the base URL rather than the session token URL.
		AsyncTask2 r = HttpRequests.getString(PMiPSP.GetMayhemBaseURL() + "mh/sysstat/", state.sessionParams);
		r.dispatch();
		if (!r.isSucceeded())
		{
			j.finish(r.getResultCode(), r.getMessage());
		}
		else
		{
			String payload = r.text;
			if (!state.applyError(payload, j, null))
			{
				// A response without a mayhemVersion node fails here when the content is read.
				String versionStr = XmlParser.findNode(new XmlParser(payload), "mayhemVersion").getContent();
				// For a version "1.2.34" the parts are 1, 2 and 34.
				String[] parts = TextUtils2.splitByDelimiter(versionStr, ".");
				// With that version, "34" becomes the payload and gameLevel is set to 34.
				j.text = parts[parts.length - 1];
				// A last segment that is not a plain integer makes parseInt throw.
				GameConfig.versionBuild = Integer.parseInt(parts[parts.length - 1]);
			}
			j.succeed();
		}
	}
}
