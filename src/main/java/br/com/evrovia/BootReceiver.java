/*
 * Schedules the daily message alarm again whenever the broadcast it is registered for arrives,
 * using the time the activity saved under "alarme". It builds the same ALARM_MSG PendingIntent as
 * the activity, so scheduling again replaces the existing alarm instead of adding another.
 */
package br.com.evrovia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

	private SharedPreferences prefs;

	private String strAlarm = "alarme";

	private String strToque = "toque";

	@Override
	public void onReceive(Context context, Intent intent) {

		agendar(context);

	}

	private void agendar(Context cont) {

		prefs = PreferenceManager.getDefaultSharedPreferences(cont);

		// Reads the saved "HH:MM" time; with none saved yet (default "") or notifications turned off
		// (the off marker) there is no alarm to set again.
		String[] mh = prefs.getString(strAlarm, "").split(":");
		if (mh.length < 2) {
			return;
		}

		Intent intent = new Intent("ALARM_MSG");

		PendingIntent pending = PendingIntent.getBroadcast(cont, 0, intent, 0);

		Calendar c = Calendar.getInstance();

		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mh[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(mh[1]));
		c.set(Calendar.SECOND, 0);
		long time = c.getTimeInMillis();

		AlarmManager alarme = (AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);

		// Example: with "21:15" saved and the broadcast received at 22:00, the first trigger is
		// 21:15 the next day, repeating every 24 hours.
		if (System.currentTimeMillis() < time) {
			alarme.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pending);
		} else {
			long total = time + AlarmManager.INTERVAL_DAY;
			alarme.setRepeating(AlarmManager.RTC_WAKEUP, total, AlarmManager.INTERVAL_DAY, pending);
		}

	}

}
