package dk.torlatro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-checks the network status whenever connectivity changes. Each copy of the game keeps its own
 * network state; the running copy's is the one read.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Every connectivity broadcast triggers a full status check; no filtering happens here.
		normal.dk.progressivemedia.skeleton.ipsp.PMiPSP.checkNetworkStatus(context);
		large.dk.progressivemedia.skeleton.ipsp.PMiPSP.checkNetworkStatus(context);
		xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP.checkNetworkStatus(context);

	}
}
