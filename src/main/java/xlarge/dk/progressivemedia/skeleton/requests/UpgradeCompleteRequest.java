/*
 * Posts an empty-bodied upgrade-complete call for one world instance and reports on the pending
 * request. On transport failure the response code and message are copied over. Otherwise the reply
 * is stored only when applyError returns false, and the request succeeds either way.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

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
    AsyncTask2 aRequest = (AsyncTask2)pPendingRequest;

    // Unlike the build requests, the id travels only in the path: 12 gives
    // upgrade/complete/worldinstance/12 with an empty body.
    String aQuery = "upgrade/complete/worldinstance/" + this.instanceId;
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
