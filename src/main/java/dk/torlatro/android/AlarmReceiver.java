/*
 * Turns an alarm broadcast into a status-bar notification: the "alarm_message" extra becomes its
 * text and the app label its title. Tapping it opens the game activity with a "notif" extra set.
 * Any exception, for example from an intent without extras, is caught and shown as a short toast
 * instead.
 */
package dk.torlatro.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.eamobile.themepark_ro.PMGameActivity;

/**
 * Receives alarm broadcasts and shows them as notifications.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Static, so the counter is shared across receptions; each notification gets a fresh id and
	 * does not replace earlier ones. It restarts at zero when the process does.
	 */
	private static int notificationId = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			PackageManager pm = context.getPackageManager();
			Bundle bundle = intent.getExtras();

			ApplicationInfo ai;
			ai = pm.getApplicationInfo(context.getPackageName(), 0);

			// Uses "(unknown)" as the title when no application info is returned.
			final String appName = (String) (ai != null ? pm
					.getApplicationLabel(ai) : "(unknown)");
			final NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent notificationIntent = new Intent(context,
					PMGameActivity.class);

			notificationIntent.putExtra("notif", true);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);

			// notification icon drawable resource
			int icon = 2130837505;
			CharSequence tickerText = bundle.getString("alarm_message"); 
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);
			notification.setLatestEventInfo(context, appName,
					bundle.getString("alarm_message"), contentIntent);
			// Post-increment: the first alarm uses id 0, the next 1, and so on.
			notificationManager.notify(notificationId++, notification);

		} catch (Exception ex) {

			// Also catches the NameNotFoundException that getApplicationInfo can throw.
			Toast.makeText(context, "There was an error somewhere, but we still received an alarm.",
					Toast.LENGTH_SHORT).show();

			ex.printStackTrace();
		}

	}

}
