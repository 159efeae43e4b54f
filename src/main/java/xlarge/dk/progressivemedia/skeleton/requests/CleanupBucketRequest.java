/*
 * Sends a plain-text POST with an empty body to a fixed cleanup path, using the shared base URL
 * and session parameters. On transport failure the response code and message are copied to the
 * pending request and the method returns. Otherwise the reply is stored as the request text only
 * when applyError returns false, and succeed is called either way.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

public final class CleanupBucketRequest
  implements TaskBody
{
  private ParkService context;

  public CleanupBucketRequest(ParkService pParkService)
  {
    this.context = pParkService;
  }

  @Override
  public final void execute(PendingRequest pPendingRequest) {
    AsyncTask2 aRequest = (AsyncTask2)pPendingRequest;

    String aQuery = "cleanuppuke/sickbucket/themeuser/";
    AsyncTask2 aResponse = HttpRequests.postString(this.context.baseUrl + aQuery, "", ContentTypes.contentTypePlain, this.context.sessionParams);
    aResponse.dispatch();
    if (!aResponse.isSucceeded()) {
      aRequest.finish(aResponse.getResultCode(), aResponse.getMessage());
      return;
    }
    String aResult = aResponse.text;
    if (!this.context.applyError(aResult, aRequest, null))
      aRequest.text = aResult;
    aRequest.succeed();
  }
}
