/*
 * Handles the scheduled alarm broadcast by building a notification that opens
 * AppMensagesSelfHelpActivity, applying the saved sound choice and then posting it. The choice
 * comes from the default preferences, where AlarmActivity stores it under the same key.
 */
package br.com.evrovia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

public class Alarm extends BroadcastReceiver {
	// configuracoes salvas da aplicacao
	private SharedPreferences prefs;
	private String strToque = "toque";

	NotificationManager mNM;
	Notification notification;

	@Override
	public void onReceive(Context context, Intent intent) {

		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Obtem o servico de notificacoes
		mNM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// instancia uma notificacao
		int icon = R.drawable.imageicon;
		CharSequence tickerText = "Mensagem do Dia!!";
		long when = System.currentTimeMillis();

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, AppMensagesSelfHelpActivity.class), 0);

		CharSequence contentTitle = "Mensagem do dia...";
		CharSequence contentText = "Clique para ler a mensagem do dia...";

		// informacoes da notificao
		notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();

		// Runs before notify so that a vibration pattern lands on the notification that gets
		// posted; the ringtone branch instead plays at once.
		alert(getToque(), context);

		// mostra
		mNM.notify(R.string.app_name, notification);
	}

	private void alert(String typeVibrate, Context context) {
		// tenta tocar um toque do celular

		try {

			// decide entre tocar mensagem ou vibrar
			if (typeVibrate.equalsIgnoreCase("Vibrar")) {
				// Alternates off and on durations in milliseconds: wait 100, vibrate 200, pause
				// 100, vibrate 500.
				long[] pattern = { 100, 200, 100, 500 };
				notification.vibrate = pattern;
			} else {
				Uri notificationT = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(context,
						notificationT);
				r.play();
			}
		} catch (Exception e) {
		}
	}

	// retorna o tipo de toque salvo
	private String getToque() {
		// The empty default, used when nothing is saved, is not "Vibrar", so alert plays the
		// ringtone.
		return prefs.getString(strToque, "");
	}
}
