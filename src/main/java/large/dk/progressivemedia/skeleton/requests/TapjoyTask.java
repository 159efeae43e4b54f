/*
 * Reports an earned amount to the server, signing it together with the player's money points; on a
 * reply without an error element it adds that amount as XP and spends the same number of ad
 * credits.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.platform.ads.AdManager;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.game.Progression;

public final class TapjoyTask implements ResultListener {

    private MayhemClient client;
    public int amount;

    public TapjoyTask(MayhemClient client, int amount) {
        this.client = client;
        this.amount = amount;
    }

    @Override
    public final void onComplete(HttpResult result) {
        StringResult strResult = (StringResult) result;

        String url = "tapjoy/" + amount + "/themeuser/";


        String m_strVerKey = "YOUR_VERIFIER_KEY";
        // The verifier is the amount, then the fixed key, then the current money points,
        // concatenated as text; LevelManager.sign turns it into the value that is sent.
        String verifier = amount + m_strVerKey + Progression.getMoneyPoints(true);


        verifier = LevelManager.sign(verifier);

        // e.g. amount 5 gives "amount=5&verifier=" followed by the signed value.
        String contents = "amount=" + amount + "&verifier=" + verifier;

        StringResult r = HttpClient.postString(client.baseUrl + url, contents,
                ContentTypes.textPlain, client.clientParams);
        r.dispatch();

        if (!r.isSuccess()) {
            
            strResult.fail(r.getCode(), r.getMessage());

        } else {
            String response = r.text;
            // XP and credits change only when no error element is found; on an error the result
            // still completes, but with the error text and no local change.
            if (!client.applyErrorWithIgnores(response, strResult, null)) {

                strResult.text = response;
                Progression.addXp(amount);
                AdManager.spendCredits(amount);


            }

            strResult.complete();

        }

    }
    
}
