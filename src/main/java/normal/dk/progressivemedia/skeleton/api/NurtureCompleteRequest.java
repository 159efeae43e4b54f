/*
 * Reports a finished nurture for one world instance, sending a balance multiplier, and reacts to a
 * time overflow in the reply. After a successful post and a clean owner error check, the reply is
 * searched for timeOverflow. If it is found, its entity and type are read, the overflow is clamped
 * at zero and passed to PMiPSP.EventCustom with the constructor's source, and the body is stored.
 * If the HTTP call fails, the task fails instead.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.skeleton.ai.RideBuilding;
import normal.dk.progressivemedia.skeleton.ai.ShopBuilding;
import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.xml.XmlElement;

public final class NurtureCompleteRequest implements Completion
{
    private MayhemClient owner;

    public int nurtureInstanceId;
    public float balanceMultiplier;
    private String eventSource;

    public NurtureCompleteRequest(MayhemClient client, int nurtureInstanceId, float balanceMultiplier, String source)
    {
        this.owner = client;
        this.nurtureInstanceId = nurtureInstanceId;
        this.balanceMultiplier = balanceMultiplier;
        this.eventSource = source;
    }

    @Override
    public final void onFinished(final Task task)
    {
        StringResult result = (StringResult)task;

        String api = "nurture/complete/worldinstance/" + nurtureInstanceId;
        // This uses Java's float-to-string form, so 1.5f becomes "balanceMultiplier=1.5" and 2f
        // becomes "balanceMultiplier=2.0".
        String postData = "balanceMultiplier=" + balanceMultiplier;
        StringResult response = HttpClient.postString(owner.baseUrl + api, postData,
                ContentTypes.plainTextContentType, owner.headers);
        response.dispatch();

        if (!response.isSucceeded())
        {
            result.fail(response.getCode(), response.getMessage());
        }
        else
        {
            String xml = response.text;

            if (!owner.checkErrorWithOverrides(xml, result, null))
            {
                // Each lookup parses a fresh XmlElement from the whole reply rather than reusing a
                // cursor.
                XmlElement element = XmlElement.findElement(new XmlElement(xml), "timeOverflow");
                if (element != null)
                {
                    // When timeOverflow is present, entityId and instanceType must be present too,
                    // or getText on a null element throws.
                    XmlElement entityElement = XmlElement.findElement(new XmlElement(xml), "entityId");
                    XmlElement typeElement = XmlElement.findElement(new XmlElement(xml), "instanceType");
                    int timeOverflow = Integer.parseInt(element.getText());
                    String entityId = entityElement.getText();
                    int instanceType = Integer.parseInt(typeElement.getText());
                    if (instanceType != RideBuilding.getStaticTypeId())
                        ShopBuilding.getBuildingType();
                    ParkManager.itemByKey(entityId);
                    // An overflow of -30 is reported as "0", while 45 stays "45".
                    if (timeOverflow < 0)
                        timeOverflow = 0;
                    String value = timeOverflow + "";
                    PMiPSP.EventCustom(1488, 7, value, 15, eventSource);
                }
                // The text is stored whether or not an overflow was found.
                result.text = xml;
            }

            result.complete();
        }
    }
}
