/*
 * Claims a reward worth amount points by posting the amount and a verifier digest to a per-amount
 * themeuser path using the service's headers. When the reply has no error node, it adds the points
 * to Progression and deducts the same amount through deductBalance.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.burstly.BurstlyManager;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;

public final class TapjoyRewardRequest
implements TaskBody {

    private ParkService service;
    public int amount;

    public TapjoyRewardRequest(ParkService service, int amount) {
        this.service = service;
        this.amount = amount;
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncTask2 task = (AsyncTask2) request;
        String path = "tapjoy/" + this.amount + "/themeuser/";
        // The server checks the reward against a digest of amount, shared secret and bonus points.
        String verifierSource = this.amount + "VERIFIER_SECRET_PLACEHOLDER" + Progression.getBonusPoints(true);
        // Bonus points are read when the job runs, so the digest reflects progression at send
        // time; the body looks like "amount=50&verifier=...".
        String body = "amount=" + this.amount + "&verifier=" + Clock.digest(verifierSource);
        AsyncTask2 response = HttpRequests.postString(this.service.baseUrl + path, body, ContentTypes.contentTypePlain, this.service.sessionParams);
        response.dispatch();
        if (!response.isSucceeded()) {
            int errorCode = response.getResultCode();
            String errorMessage = response.getMessage();
            task.finish(errorCode, errorMessage);
        } else {
            String result = response.text;
            // Points are added and the balance reduced only when no error node is found. E.g.
            // amount 50 adds 50 points and deducts 50, while an error reply changes neither yet
            // still ends in succeed.
            if(!service.applyError(result, task, null)) {
                task.text = result;
                Progression.addPoints(this.amount);
                BurstlyManager.deductBalance(this.amount);
            }
            task.succeed();
        }
    }

}
