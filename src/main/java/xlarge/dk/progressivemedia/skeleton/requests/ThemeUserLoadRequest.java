/*
 * Fetches a fixed server-load path with a GET using the session parameters and stores the reply
 * text on the pending request. The reply is not run through applyError, so any delivered text
 * leads to succeed, and only a transport failure sets a failing code and message.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

public final class ThemeUserLoadRequest
  implements TaskBody
{
  private ParkService context;

  public ThemeUserLoadRequest(ParkService pParkService)
  {
    this.context = pParkService;
  }

  @Override
  public final void execute(PendingRequest pPendingRequest) {
    AsyncTask2 aRequest = (AsyncTask2)pPendingRequest;

    String aQuery = "serverload/x/themeuser/";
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
