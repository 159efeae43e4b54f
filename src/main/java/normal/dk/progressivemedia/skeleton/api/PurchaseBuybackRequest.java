/*
 * Restores the daily bonus through a buyback call when its task finishes and applies what the
 * server returns. After a successful post and a clean owner error check, the body is stored and
 * each child of the ThemeUser element is scanned. Positive cash and ticket amounts are reported to
 * PMiPSP and credited through GameProgress, and a voucher id adds one voucher to the matching
 * entity. The task completes unless parsing throws, and it fails instead if the HTTP call fails.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.skeleton.entity.Entity;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.xml.XmlElement;

public final class PurchaseBuybackRequest implements Completion
{
    private MayhemClient owner;

    public PurchaseBuybackRequest(MayhemClient client)
    {
        this.owner = client;
    }

    @Override
    public final void onFinished(final Task task)
    {
        StringResult result = (StringResult)task;

        String api = "purchasebuyback/themeparkisawesome/themeuser/";
        StringResult response = HttpClient.postString(owner.baseUrl + api, "",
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
                // The text is set before parsing, so an exception below leaves it set on a task
                // that never completes.
                result.text = xml;

                XmlElement elements = XmlElement.findElement(new XmlElement(xml), "ThemeUser");
                // There is no null check here, so a reply lacking ThemeUser throws at this line if
                // findElement returns null.
                elements = elements.getChild();
                while (elements.parseNext())
                {
                    String name = elements.getName();
                    if (name.equals("dailyBonusCash"))
                    {
                        // Zero or negative cash is ignored. An amount of 50 is reported, passed to
                        // awardCash and also added through addMoney.
                        int dailyBonusCash = Integer.parseInt(elements.getText());
                        if (dailyBonusCash > 0)
                        {
                            PMiPSP.EventEarnedFreeCredits(dailyBonusCash, "Restored Daily Bonus");
                            GameProgress.awardCash(dailyBonusCash, false);
                            if (dailyBonusCash > 0)
                            {
                                GameProgress.addMoney(dailyBonusCash);
                            }
                        }
                    }
                    else if (name.equals("dailyBonusSuperTickets"))
                    {
                        int dailyBonusTickets = Integer.parseInt(elements.getText());
                        if (dailyBonusTickets > 0)
                        {
                            PMiPSP.EventEarnedPaidCredits(dailyBonusTickets, "Restored Daily Bonus");
                            GameProgress.awardSuperTickets(dailyBonusTickets);
                        }
                    }
                    else if (name.equals("dailyBonusVoucher"))
                    {
                        // The text is taken as an entity id. An unknown id is skipped, and a
                        // non-numeric one throws.
                        Entity rideBuilding = ParkManager.findById(Integer.parseInt(elements.getText()));
                        if (rideBuilding != null)
                            rideBuilding.addVoucher(1);
                    }
                }
            }

            result.complete();
        }
    }
}
