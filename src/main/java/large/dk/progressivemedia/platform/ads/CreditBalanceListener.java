/*
 * Handles balance updates from the currency manager. A nonzero new balance logs two server events,
 * one with the offer endpoint and one with the current level. It then queues a Tapjoy task
 * carrying that credit amount on the script queue.
 */
package large.dk.progressivemedia.platform.ads;

import com.burstly.lib.currency.event.BalanceUpdateEvent;
import com.burstly.lib.feature.currency.ICurrencyListener;

import dk.torlatro.android.ipsp.PMiPSP;

import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.requests.TapjoyTask;

public final class CreditBalanceListener implements ICurrencyListener {

	public final void didUpdateBalance(BalanceUpdateEvent balanceUpdateEvent) {
		final int paidCredits = balanceUpdateEvent.getNewBalance();
		// A balance of zero does nothing; negative values pass this check too.
		if (paidCredits != 0) { // Paid Credits Awarded
			PMiPSP.LogEAServer(40023, 15, paidCredits+" Paid Credits", 15, BurstlyAdController.offerEndpoint);
			PMiPSP.LogEAServer(40024, 15, paidCredits+" Paid Credits", 21, ""+Progression.getLevel());					
			MayhemClient client = ScriptQueue.getSession();
			StringResult tapjoy = new StringResult();
            TapjoyTask task = new TapjoyTask(client, paidCredits);
            // The task is both the result's callback and the queued work, so it receives its own
            // result.
            tapjoy.setCallback(task);
            ScriptQueue.enqueue("Tapjoy", tapjoy, task);
		}
	}

	/**
	 * Failed balance updates are ignored.
	 */
	public final void didFailToUpdateBalance(BalanceUpdateEvent balanceUpdateEvent) {		
	}
}
