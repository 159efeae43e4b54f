package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.util.TextUtils2;

/** Job: records a friend interaction in the ";"-separated "friendId,value" list and posts the whole list. The response is stored as the job's payload unless it reports an error. */
public final class SetFriendInteractionJob implements TaskBody
{
	private ParkService state;
	private String friendId;
	private int value;
	
	public SetFriendInteractionJob(ParkService state, String friendId, int value)
	{
		this.state = state;

		this.friendId = friendId;
		this.value = value;
		
		// Entries are ";"-separated "friendId,value" pairs held in GameConfig.friendInteractionData.
		String[] userNameArray = TextUtils2.splitByDelimiter(GameConfig.friendInteractionData, ";");
		String newUserName = "";
		int writeIdx = 0;
		boolean updated = false;
		// The whole list is rebuilt, keeping order and replacing the value of every entry whose
		// first field matches friendId.
		for (writeIdx=0; writeIdx<userNameArray.length; writeIdx++)
		{
			// add the delimiter (except first)
			if (writeIdx>0) newUserName += ";";
			
			// Compare friendId -> found
			String[] fieldArray = TextUtils2.splitByDelimiter(userNameArray[writeIdx], ",");
			if (friendId.equals(fieldArray[0]))
			{
				// Replace the value
				newUserName += friendId + "," + value;
				updated = true;
			}
			else
			{
				// Keep All Fields
				newUserName += userNameArray[writeIdx];
			}
		}
		
		// Not in List - Add Entry
		if (!updated)
		{
			// writeIdx equals the old entry count here. If userName was "a,1" and friendId is "b"
			// with value 2, it becomes "a,1;b,2".
			if (writeIdx>0) newUserName += ";";
			newUserName += friendId + "," + value;
		}
		// The list is changed when the job is built, before the request is sent.
		GameConfig.friendInteractionData = newUserName;
	}

	@Override
	public final void execute(PendingRequest _job)
	{
		AsyncTask2 j = (AsyncTask2) _job;
		// The posted body is the whole list as it stands when the job runs.
		String body = GameConfig.friendInteractionData;
		AsyncTask2 r = HttpRequests.postString(state.baseUrl + "setfriendinteraction/x/themeuser/", body, ContentTypes.contentTypePlain, state.sessionParams);
		r.dispatch();
		// On transport failure the job only takes the error and is not completed; the local list
		// keeps the change.
		if (!r.isSucceeded())
		{
			j.finish(r.getResultCode(), r.getMessage());
		}
		else
		{
			String payload = r.text;
			if (!state.applyError(payload, j, null))
			{
				j.text = payload;
			}
			j.succeed();
		}
	}
}
