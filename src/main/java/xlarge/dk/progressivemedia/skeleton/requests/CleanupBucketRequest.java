package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.tasks.AsyncTask2;
import xlarge.dk.progressivemedia.tasks.PendingRequest;
import xlarge.dk.progressivemedia.tasks.TaskBody;

/**
 * Task body that posts an empty plain-text cleanup request for the theme user.
 */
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
    AsyncTask2 aAsyncTask2 = (AsyncTask2)pPendingRequest;

    String aQuery = "cleanuppuke/sickbucket/themeuser/";
    AsyncTask2 aResponse = HttpRequests.postString(this.context.baseUrl + aQuery, "", ContentTypes.contentTypePlain, this.context.sessionParams);
    aResponse.run();
    if (!aResponse.isSuccessful()) {
      aAsyncTask2.fail(aResponse.getErrorCode(), aResponse.getErrorMessage());
      return;
    }
    String aResult = aResponse.result;
    // The result stays unset when applyError finds an error in the body, but the task still
    // completes.
    if (!this.context.applyError(aResult, aAsyncTask2, null))
      aAsyncTask2.result = aResult;
    aAsyncTask2.complete();
  }
}
