/*
 * Asks the server, with a GET, about a client version given as an int array and hands the reply
 * text to the pending request. Unlike the POST bodies here, the reply is not passed through
 * applyError, so any delivered text leads to succeed once the transport works.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

public final class CheckVersionRequest
  implements TaskBody
{
  private ParkService context;
  private int[] versionParts;

  public CheckVersionRequest(ParkService pParkService, int[] pVersionParts)
  {
    this.context = pParkService;
    this.versionParts = pVersionParts;
  }

  @Override
  public final void execute(PendingRequest pPendingRequest) {
    AsyncTask2 aRequest = (AsyncTask2)pPendingRequest;

    // Joins the parts with dots and no trailing dot: {1, 4, 2} gives "1.4.2", and an empty array
    // gives "" and the path checkversionandroid//themeuser/.
    String aVersion = "";
    for (int i = 0; i < this.versionParts.length; i++) {
      aVersion = aVersion + this.versionParts[i];
      if (i < this.versionParts.length - 1)
        aVersion = aVersion + ".";
    }
    String aQuery = "checkversionandroid/" + aVersion + "/themeuser/";
    AsyncTask2 aResponse = HttpRequests.getString(this.context.baseUrl + aQuery, this.context.sessionParams);
    aResponse.dispatch();
    if (!aResponse.isSucceeded()) {
      aRequest.finish(aResponse.getResultCode(), aResponse.getMessage());
      return;
    }
    String aResult = aResponse.text;
    aRequest.text = aResult;
    aRequest.succeed();
  }
}
