/*
 * Shared test helpers plus a runnable test that launches the app and prints its title, message,
 * menu items, drawer labels and any showing dialog. launch starts the manifest's launcher
 * activity. assertNextDaily checks the one daily alarm kept in AlarmManager, and chosen unwraps
 * the ACTION_SEND offered by the latest chooser.
 */
package br.com.evrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/**
 * Starts the app in Robolectric as a launcher does and prints what the main screen shows.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Resolves the launcher activity from the manifest and starts it, as the home screen does. */
	static AppMensagesSelfHelpActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The package manager supplies the launcher entry. The cast below fails if that entry
		// stops being the main screen.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<?> launcher = Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, resume and visible, so first-start work such as the welcome
		// dialog and the alarm is done on return.
		return (AppMensagesSelfHelpActivity) Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** The alarm the app keeps: a daily ALARM_MSG broadcast whose first trigger is the next hour:minute. */
	static void assertNextDaily(int hour, int minute) {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		// There is exactly one alarm, so scheduling again must replace the earlier one and not add
		// a second.
		assertEquals(1, scheduled.size());
		ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals("ALARM_MSG", shadowOf(alarm.operation).getSavedIntent().getAction());
		long now = System.currentTimeMillis();
		// The first trigger must fall within the next day. At 10:00, for example, 08:00 is
		// expected tomorrow and 21:30 today.
		assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
		Calendar trigger = Calendar.getInstance();
		trigger.setTimeInMillis(alarm.triggerAtTime);
		// Calendar.getInstance uses the default time zone, the same local clock the hour and
		// minute were set in.
		assertEquals(hour, trigger.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, trigger.get(Calendar.MINUTE));
	}

	/** Checks the chooser that the activity started last and returns the ACTION_SEND intent it offers. */
	static Intent chosen(Activity activity, int title) {
		// getNextStartedActivity consumes the record, so each call sees the next started intent
		// only once.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, offered.getAction());
		return offered;
	}

	@Test
	public void start() throws Exception {
		AppMensagesSelfHelpActivity activity = launch();
		System.out.println("Título: " + activity.getSupportActionBar().getTitle());
		System.out.println("Mensagem: " + activity.txtMsg.getText());
		// menuApp stays null until the options menu is created, hence the null check in the loop
		// condition.
		for (int i = 0; activity.menuApp != null && i < activity.menuApp.size(); i++) {
			System.out.println("Menu: " + activity.menuApp.getItem(i).getTitle());
		}
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			TextView label = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.title);
			System.out.println("Menu lateral: " + label.getText());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing is printed, and its text is read from the platform's
		// android.R.id.message view.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Diálogo: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
		}
	}
}
