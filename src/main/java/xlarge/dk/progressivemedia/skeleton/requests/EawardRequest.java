/*
 * Posts an empty-bodied call that names an award id and an instance type in the path, then reports
 * on the pending request. A transport failure copies the response code and message. Otherwise the
 * reply becomes the request text only when applyError returns false, and succeed follows either
 * way.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

public final class EawardRequest
  implements TaskBody
{
  private ParkService context;
  public String awardId;
  public int instanceType;

  public EawardRequest(ParkService pParkService, String pAwardId, int pInstanceType)
  {
    this.context = pParkService;
    this.awardId = pAwardId;
    this.instanceType = pInstanceType;
  }

  @Override
  public final void execute(PendingRequest pPendingRequest) {
    AsyncTask2 aRequest = (AsyncTask2)pPendingRequest;

    // awardId is concatenated as given, so it must already be valid in a URL path; "a1" with type
    // 3 gives eaward/a1/instancetype/3/entitylicense/.
    String aQuery = "eaward/" + this.awardId + "/instancetype/" + this.instanceType + "/entitylicense/";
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
