/*
 * Reports an earned reward amount to the server. Only when the reply holds no error does it apply
 * the reward locally, adding that many super tickets and spending the same number of Burstly
 * credits. The request body carries the amount and a verifier hash built from the amount, a
 * constant string and the current super ticket count.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.burstlyads.BurstlyManager;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;

public final class TapjoyReward implements Completion {
    private MayhemClient client;

    public int amount;

    public TapjoyReward(MayhemClient ange, int amount) {
        this.client = ange;
        this.amount = amount;
    }

    @Override
    public final void onFinished(Task task) {

        StringResult stringResult = (StringResult)task;

        String text = "tapjoy/" + this.amount + "/themeuser/";
        // The ticket count is read before awardSuperTickets runs, so the verifier reflects the
        // balance before this reward.
        String text2 = this.amount + "VERIFIER_SECRET_PLACEHOLDER" + GameProgress.getSuperTickets(true);

        // For amount 5 the path is tapjoy/5/themeuser/, and the body is amount=5&verifier=
        // followed by Logger.hash of the joined text.
        String verify = "amount=" + this.amount + "&verifier=" + Logger.hash(text2);

        StringResult http = HttpClient.postString(this.client.baseUrl + text, verify, ContentTypes.plainTextContentType, this.client.headers);
        http.dispatch();

        if(http.isSucceeded()) {
            String str = http.text;

            if(!this.client.checkErrorWithOverrides(str, stringResult, null)) {
                stringResult.text = str;
                // A server error or an HTTP failure leaves tickets and credits unchanged, so local
                // changes follow only an error-free reply.
                GameProgress.awardSuperTickets(this.amount);
                BurstlyManager.spendCredits(this.amount);
            }

            stringResult.complete();

        }
        else stringResult.fail(http.getCode(), http.getMessage());

    }
}
