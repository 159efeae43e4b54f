/*
 * Posts a nurture-complete call for one world instance with a balance multiplier. If the reply
 * holds a timeOverflow node, the overflow, entity id and instance type are read from it. The
 * overflow is then reported through PMiPSP.EventCustom with the stored event tag. A transport
 * failure copies the code and message to the pending request. When applyError returns true, none
 * of the overflow handling runs and the text is left unset, but the request still succeeds.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.territory.QueueRide;
import xlarge.dk.progressivemedia.skeleton.territory.ShopBuilding;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.xml.XmlParser;

public final class NurtureCompleteRequest
  implements TaskBody
{
  private ParkService context;
  public int worldInstanceId;
  public float balanceMultiplier;
  private String eventTag;

  public NurtureCompleteRequest(ParkService pParkService, int pWorldInstanceId, float pBalanceMultiplier, String pEventTag)
  {
    this.context = pParkService;
    this.worldInstanceId = pWorldInstanceId;
    this.balanceMultiplier = pBalanceMultiplier;
    this.eventTag = pEventTag;
  }

  @Override
  public final void execute(PendingRequest pPendingRequest) {
    AsyncTask2 aRequest = (AsyncTask2)pPendingRequest;

    String aQuery = "nurture/complete/worldinstance/" + this.worldInstanceId;
    // The float is appended with Java's default formatting, so 1.5f posts "balanceMultiplier=1.5"
    // with no trailing newline.
    String aParams = "balanceMultiplier=" + this.balanceMultiplier;
    AsyncTask2 aResponse = HttpRequests.postString(this.context.baseUrl + aQuery, aParams, ContentTypes.contentTypePlain, this.context.sessionParams);
    aResponse.dispatch();
    if (!aResponse.isSucceeded()) {
      aRequest.finish(aResponse.getResultCode(), aResponse.getMessage());
      return;
    }
    String aResult = aResponse.text;
    if (!this.context.applyError(aResult, aRequest, null))
    {
      // Handle the optional timeOverflow block in the response
      XmlParser aOverflowXml = XmlParser.findNode(new XmlParser(aResult), "timeOverflow");
      if (aOverflowXml != null)
      {
        // Each lookup builds a fresh XmlParser over the whole reply, so every node is searched for
        // from the start of the text.
        XmlParser aIdXml = XmlParser.findNode(new XmlParser(aResult), "entityId");
        XmlParser aTypeXml = XmlParser.findNode(new XmlParser(aResult), "instanceType");
        // Integer.parseInt throws NumberFormatException if the node content is not a plain
        // integer.
        int aOverflow = Integer.parseInt(aOverflowXml.getContent());
        String aEntityId = aIdXml.getContent();
        int aInstanceType = Integer.parseInt(aTypeXml.getContent());

        // A negative overflow is clamped: "-3" becomes 0, so the event below receives "0".
        if (aOverflow < 0)
          aOverflow = 0;
        if (aInstanceType != QueueRide.getFootprint())
          ShopBuilding.getFootprint();
        ParkManager.findByName(aEntityId);
        // Concatenating with "" turns the clamped overflow into the string argument the call
        // takes.
        PMiPSP.EventCustom(1488, 7, aOverflow + "", 15, this.eventTag);
      }
      // The raw reply is stored whether or not a timeOverflow node was present.
      aRequest.text = aResult;
    }
    aRequest.succeed();
  }
}
