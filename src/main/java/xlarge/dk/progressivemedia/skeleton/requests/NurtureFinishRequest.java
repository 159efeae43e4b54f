/*
 * Posts a nurture-finish call for one world instance, optionally with a forcethru value in the
 * body, and reports the result on the pending request. Transport failures pass the response code
 * and message through. Otherwise the reply becomes the request text only when applyError returns
 * false, and the request succeeds either way.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

public final class NurtureFinishRequest
  implements TaskBody
{
  private ParkService context;
  public int worldInstanceId;
  private String forceThru;

  public NurtureFinishRequest(ParkService pParkService, int pWorldInstanceId, String pForceThru)
  {
    this.context = pParkService;
    this.worldInstanceId = pWorldInstanceId;
    this.forceThru = pForceThru;
  }

  @Override
  public final void execute(PendingRequest pPendingRequest) {
    AsyncTask2 aRequest = (AsyncTask2)pPendingRequest;

    String aQuery = "nurture/finish/worldinstance/" + this.worldInstanceId;
    String aParams = "";
    // forceThru must not be null, since equals is called on it; an empty string sends an empty
    // body, while "1" sends "forcethru=1".
    if (!this.forceThru.equals(""))
      aParams = "forcethru=" + this.forceThru;
    AsyncTask2 aResponse = HttpRequests.postString(this.context.baseUrl + aQuery, aParams, ContentTypes.contentTypePlain, this.context.sessionParams);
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
