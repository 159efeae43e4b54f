package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.tasks.AsyncTask2;
import xlarge.dk.progressivemedia.tasks.PendingRequest;
import xlarge.dk.progressivemedia.tasks.TaskBody;

/**
 * Task body that posts an empty upgrade-completion request for one world instance; label is kept
 * but never sent.
 */
public final class UpgradeCompleteRequest
  implements TaskBody
{
  private ParkService context;
  public String label;
  public int instanceId;

  public UpgradeCompleteRequest(ParkService pParkService, String pLabel, int pInstanceId)
  {
    this.context = pParkService;
    this.label = pLabel;
    this.instanceId = pInstanceId;
  }

  @Override
  public final void execute(PendingRequest pPendingRequest) {
    AsyncTask2 aAsyncTask2 = (AsyncTask2)pPendingRequest;

    String aQuery = "upgrade/complete/worldinstance/" + this.instanceId;
    AsyncTask2 aResponse = HttpRequests.postString(this.context.baseUrl + aQuery, "", ContentTypes.contentTypePlain, this.context.sessionParams);
    aResponse.run();
    if (!aResponse.isSuccessful()) {
      aAsyncTask2.fail(aResponse.getErrorCode(), aResponse.getErrorMessage());
      return;
    }
    String aResult = aResponse.result;
    // The result is stored only when applyError reports no error; complete always follows.
    if (!this.context.applyError(aResult, aAsyncTask2, null))
      aAsyncTask2.result = aResult;
    aAsyncTask2.complete();
  }
}
