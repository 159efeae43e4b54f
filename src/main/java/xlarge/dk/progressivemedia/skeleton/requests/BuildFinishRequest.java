/*
 * Posts a build-finish call for one world instance to the service's base URL and reports the
 * outcome on the pending request this body runs for. If the transport fails, the response's code
 * and message are copied onto the request and the method returns. Otherwise the reply text is
 * stored only when applyError returns false, and succeed is called in both cases.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

public final class BuildFinishRequest
  implements TaskBody
{
  private ParkService context;
  public String label;
  public int entityId;

  public BuildFinishRequest(ParkService pParkService, String pLabel, int pEntityId)
  {
    this.context = pParkService;
    this.label = pLabel;
    this.entityId = pEntityId;
  }

  @Override
  public final void execute(PendingRequest pPendingRequest) {
    // The pending request must be an AsyncTask2, or the cast throws ClassCastException.
    AsyncTask2 aRequest = (AsyncTask2)pPendingRequest;

    String aQuery = "build/finish/worldinstance/" + this.entityId;
    // The id goes both in the path and in a newline-terminated plain-text body: id 42 posts to
    // build/finish/worldinstance/42 with body "entityID=42\n".
    String aParams = "entityID=" + this.entityId + "\n";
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
