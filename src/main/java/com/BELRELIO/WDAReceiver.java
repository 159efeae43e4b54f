/*
 * Decodes the "referrer" extra of the install broadcast as UTF-8 URL text, splits it into
 * key=value pairs and commits the pairs whose key is one of the five expected names into a private
 * preferences file named after the package. A missing extra or a failed decode returns before
 * anything is written.
 */
package com.BELRELIO;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

// Install referrer receiver (com.android.vending.INSTALL_REFERRER): saves the expected parameters
// of the "referrer" extra where ApplicationTracker.retrieveReferralParams reads them
public class WDAReceiver extends BroadcastReceiver {
	/**
	 * Only these keys are stored; any other key in the referrer is dropped.
	 */
	public static final String[] EXPECTED_PARAMETERS = { "utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign" };

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer == null) {
			return;
		}
		try {
			// Decoding comes before splitting, so an encoded "%26" inside a value becomes '&' and
			// splits the pair there; '+' also decodes to a space.
			referrer = URLDecoder.decode(referrer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return;
		}

		// the referrer is a query string: "utm_source=...&utm_medium=..."
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName() + "ReferralParamsFile", Context.MODE_PRIVATE).edit();
		String params[] = referrer.split("&");
		for (int i = 0; i < params.length; i++) {
			// The limit of 2 keeps later '=' inside the value, so "utm_term=a=b" stores "a=b"; a
			// part without '=' has length 1 and is skipped.
			String pair[] = params[i].split("=", 2);
			for (String key : EXPECTED_PARAMETERS) {
				// A key that appears twice is written twice, so the later value wins.
				if (pair.length == 2 && pair[0].equals(key)) {
					editor.putString(key, pair[1]);
				}
			}
		}
		// commit writes synchronously, so the values are on disk before onReceive returns.
		editor.commit();
	}
}
