/*
 * Asks the park server to place a theme statue. execute builds a create path from the parcel, slot
 * and statue type, posts an empty plain-text body with the session parameters, and hands the reply
 * text to this task once the session's error check accepts it.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

public final class CreateThemeStatueTask implements TaskBody
{

	private ParkService parkSession;

	public int parcelId;

	public int slotId;

	public String statueType;

	public CreateThemeStatueTask(final ParkService parkSession, final int parcelId,
			final int slotId, final String statueType)
	{
		this.parkSession = parkSession;
		this.parcelId = parcelId;
		this.slotId = slotId;
		this.statueType = statueType;
	}

	@Override
	public final void execute(final PendingRequest request)
	{
		final AsyncTask2 thisTask = (AsyncTask2) request;
		// For parcelId 4, slotId 2 and statueType "x" the path is create/4/in/2/themestatue/x,
		// appended to the session's base URL.
		String url = "create/" + parcelId + "/in/" + slotId + "/themestatue/"
				+ statueType;
		final AsyncTask2 task = HttpRequests.postString(parkSession.baseUrl + url, "",
				ContentTypes.contentTypePlain, parkSession.sessionParams);
		task.dispatch();
		// A transport failure ends this task with the inner request's code and message, and the
		// reply is never checked.
		if (!task.isSucceeded())
		{
			thisTask.finish(task.getResultCode(), task.getMessage());
			return;
		}
		String result = task.text;
		// When applyError reports an error, this task's text stays unset, yet succeed is still
		// called below.
		final boolean error = parkSession.applyError(result, thisTask, null);
		if (!error)
		{
			thisTask.text = result;
		}
		thisTask.succeed();
	}
}
