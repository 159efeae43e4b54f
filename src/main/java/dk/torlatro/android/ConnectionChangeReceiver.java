package dk.torlatro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;

/**
 * Re-checks the network status whenever connectivity changes.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Every connectivity broadcast triggers a full status check; no filtering happens here.
		PMiPSP.checkNetworkStatus(context);

	}
}
