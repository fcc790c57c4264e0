/*
 * Robolectric tests for the daily reminder: the alarm screen opened from drawer row 2, the
 * notification that the alarm broadcast posts, and rescheduling after boot. The tests read the
 * default shared preferences. There, "alarme" holds the time as HH:mm, or the checkbox label when
 * the alarm is off, and "toque" holds the label of the chosen tone. The single AlarmManager entry
 * is checked through StartApp.assertNextDaily.
 */
package br.com.evrovia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notifications = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void alarmScreenSavesTheTimeAndToneOnLeavingAndTurnsTheAlarmOff() throws Exception {
		AppMensagesSelfHelpActivity main = StartApp.launch();
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// setup() runs create, start and resume. The launch above has already done the first
		// start, so the screen shows its defaults: checked, 08:00 and vibrate.
		ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class, intent).setup();
		AlarmActivity activity = controller.get();
		CheckBox box = (CheckBox) activity.findViewById(R.id.chkNotificar);
		TimePicker picker = (TimePicker) activity.findViewById(R.id.timeAlarm);
		RadioButton tocar = (RadioButton) activity.findViewById(R.id.radioTocar);
		RadioButton vibrar = (RadioButton) activity.findViewById(R.id.radioVibrar);
		assertTrue(box.isChecked());
		assertTrue(picker.is24HourView());
		assertEquals(8, (int) picker.getCurrentHour());
		assertEquals(0, (int) picker.getCurrentMinute());
		assertTrue(vibrar.isChecked());

		picker.setCurrentHour(21);
		picker.setCurrentMinute(30);
		tocar.performClick();
		// The preferences are read only after pause. The chosen time is stored as "21:30" and the
		// tone as the clicked radio's label.
		controller.pause();
		assertEquals("21:30", prefs.getString("alarme", null));
		assertEquals(tocar.getText().toString(), prefs.getString("toque", null));
		StartApp.assertNextDaily(21, 30);

		controller.resume();
		// Unchecking on a resumed screen removes the scheduled alarm, stores the checkbox label in
		// place of a time and disables the picker and both radios.
		box.performClick();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertEquals(context.getString(R.string.chkNotificar), prefs.getString("alarme", null));
		assertFalse(picker.isEnabled() || tocar.isEnabled() || vibrar.isEnabled());

		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	/** Fires the daily alarm through its own PendingIntent and returns the notification it posts. */
	private Notification fireAlarm() throws Exception {
		// Sending the scheduled PendingIntent delivers the same broadcast the system would. Idling
		// the main looper lets the receiver post the notification before the lookup by the id
		// R.string.app_name.
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(notifications).getNotification(R.string.app_name);
	}

	@Test
	public void dailyAlarmPostsTheNotificationThatOpensTheMessage() throws Exception {
		StartApp.launch();

		Notification notification = fireAlarm();
		assertEquals("Mensagem do dia...", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Clique para ler a mensagem do dia...", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(AppMensagesSelfHelpActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertArrayEquals(new long[] { 100, 200, 100, 500 }, notification.vibrate);

		// commit() writes synchronously, so the next firing reads the play tone. With that tone
		// the notification carries no vibration pattern.
		prefs.edit().putString("toque", context.getString(R.string.tocar)).commit();
		assertNull(fireAlarm().vibrate);

		// Starting the main screen again must clear the posted notification.
		StartApp.launch();
		assertNull(shadowOf(notifications).getNotification(R.string.app_name));
	}

	/**
	 * Formats the time that many hours from now as HH:mm. For example, -1 at 09:15 gives "08:15",
	 * and Calendar wraps the hour past midnight.
	 */
	private static String inHours(int hours) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, hours);
		return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	@Test
	public void bootSetsTheDailyAlarmAgainFromTheSavedTime() {
		// Fresh preferences hold no time, so boot schedules nothing.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		// An hour ago is a time already past today and must roll over to tomorrow, while an hour
		// ahead stays today. assertNextDaily accepts both only within the next day.
		for (int hours : new int[] { -1, 1 }) {
			String time = inHours(hours);
			prefs.edit().putString("alarme", time).commit();

			context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();

			String[] hm = time.split(":");
			StartApp.assertNextDaily(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
		}
	}
}
