/*
 * Reacts to balance updates from the Burstly currency feature. When the new balance is nonzero, it
 * logs two events through PMiPSP and queues a "Tapjoy" message through TaskQueue. Failed updates
 * are ignored.
 */
package normal.dk.progressivemedia.burstlyads;

import com.burstly.lib.currency.event.BalanceUpdateEvent;
import com.burstly.lib.feature.currency.ICurrencyListener;

import dk.torlatro.android.ipsp.PMiPSP;

import normal.dk.progressivemedia.skeleton.api.TapjoyReward;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.skeleton.TaskQueue;

public final class BalanceListener implements ICurrencyListener {
	@Override
	public void didFailToUpdateBalance(BalanceUpdateEvent event) {
		
	}

	@Override
	public void didUpdateBalance(BalanceUpdateEvent event) {

		int number = event.getNewBalance();

		// A zero balance skips both the logging and the reward message.
		if (number != 0)
        {
            // The first log carries BurstlyAd's offer episode; the second carries the current
            // level as a string.
            PMiPSP.LogEAServer(40023, 15, number + " Paid Credits", 15, BurstlyAd.offerEpisode);
            PMiPSP.LogEAServer(40024, 15, number + " Paid Credits", 21, GameProgress.getLevel() + "");
            
            MayhemClient mm = TaskQueue.getSession();
			StringResult result = new StringResult();
			// The same TapjoyReward, built from the session and the new balance, is both the
			// result's callback and the task that is sent.
			TapjoyReward tj = new TapjoyReward(mm, number);
			result.setCallback(tj);
			TaskQueue.sendMessage("Tapjoy", result, tj);
        }
	}
}
