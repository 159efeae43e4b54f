/*
 * Posts an empty-bodied call naming a theme id and a statue id in the path, and reports the
 * outcome on the pending request. A transport failure copies the response code and message and
 * returns. Otherwise the reply is kept as the request text only when applyError returns false, and
 * succeed is called in both cases.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

public final class SwapStatueRequest
  implements TaskBody
{
  private ParkService context;
  public int themeId;
  public String statueId;

  public SwapStatueRequest(ParkService pParkService, int pThemeId, String pStatueId)
  {
    this.context = pParkService;
    this.themeId = pThemeId;
    this.statueId = pStatueId;
  }

  @Override
  public final void execute(PendingRequest pPendingRequest) {
    AsyncTask2 aRequest = (AsyncTask2)pPendingRequest;

    // statueId is inserted as given: theme 2 with statue "s9" gives swap/2/themestatue/s9.
    String aQuery = "swap/" + this.themeId + "/themestatue/" + this.statueId;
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
