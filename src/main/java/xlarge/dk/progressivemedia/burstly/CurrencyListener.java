/*
 * Handles currency balance updates: a failed update is ignored, while a nonzero new balance is
 * logged twice to the server and then wrapped in a reward request that is queued for background
 * execution under the "Tapjoy" key.
 */
package xlarge.dk.progressivemedia.burstly;

import com.burstly.lib.currency.event.BalanceUpdateEvent;
import com.burstly.lib.feature.currency.ICurrencyListener;

import dk.torlatro.android.ipsp.PMiPSP;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.TapjoyRewardRequest;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;

public final class CurrencyListener implements ICurrencyListener {
   @Override
   public final void didFailToUpdateBalance(BalanceUpdateEvent event) {
   }

   @Override
   public final void didUpdateBalance(BalanceUpdateEvent event) {
      int newBalance = event.getNewBalance();
      // A zero balance skips both logs and the request; any other value, including a negative one,
      // goes through.
      if(newBalance != 0) {
         PMiPSP.LogEAServer(40023, 15, "" + newBalance + " Paid Credits", 15, BurstlyAd.offerWallPlacement);
         PMiPSP.LogEAServer(40024, 15, "" + newBalance + " Paid Credits", 21, "" + Progression.getLevel());
         ParkService state = TaskQueue.getSessionState();
         AsyncTask2 group = new AsyncTask2();
         TapjoyRewardRequest request = new TapjoyRewardRequest(state, newBalance);
         // The request becomes the group's executor and is then enqueued alongside it.
         group.setExecutor(request);
         TaskQueue.enqueue("Tapjoy", group, request);
      }
   }
}
