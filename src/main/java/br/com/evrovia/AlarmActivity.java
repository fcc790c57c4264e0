package br.com.evrovia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class AlarmActivity extends ActionBarActivity {

	// botoes sobre alarme
	private Button btnAbout;
	private RadioGroup radio;
	private RadioButton radioTipoToque;
	private RadioButton radioTipoVibrar;
	// horarios do alarme
	TimePicker alarm;
	int hour;
	int minute;
	String txtAlarmPersis;
	CheckBox chkNotificar;

	// configuracoes salvas da aplicacao
	private SharedPreferences prefs;
	private String strAlarm = "alarme";
	private String strToque = "toque";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		chkNotificar = (CheckBox) findViewById(R.id.chkNotificar);
		chkNotificar.setText(getString(R.string.chk2Alarm));
		alarm = (TimePicker) findViewById(R.id.timeAlarm);
		alarm.setIs24HourView(true);
		radioTipoToque = (RadioButton) findViewById(R.id.radioTocar);
		radioTipoVibrar = (RadioButton) findViewById(R.id.radioVibrar);
		radio = (RadioGroup) findViewById(R.id.radio);

		// le o horario da notificao salvo
		if (getAlarm().equalsIgnoreCase(
				getResources().getString(R.string.chkNotificar))
				|| getAlarm().equalsIgnoreCase("")) {
			// Stores the off marker so later reads find a known value instead of empty.
			setAlarm(getResources().getString(R.string.chkNotificar));
			chkNotificar.setChecked(false);
			radioTipoToque.setEnabled(false);
			radioTipoVibrar.setEnabled(false);
			alarm.setEnabled(false);
		} else {
			// atualiza horario
			setMinuteHour();
			chkNotificar.setChecked(true);
			radioTipoToque.setEnabled(true);
			radioTipoVibrar.setEnabled(true);
			alarm.setEnabled(true);
		}

		// verifica opcoes de toque salvas
		if (!getToque().equalsIgnoreCase("")) {
			// The saved value is the text of a radio button, so it is matched against the button
			// label; anything other than the ring label selects vibrate.
			if (radioTipoToque.getText().toString().equalsIgnoreCase(getToque())){
				radioTipoToque.setChecked(true);
			}else{
				radioTipoVibrar.setChecked(true);
			}
		}else{
			// With nothing saved, vibrate becomes the default and is persisted.
			setToque(radioTipoVibrar.getText().toString());
		}

		// admob
		AdRequest adRequest = new AdRequest.Builder().build();
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(adRequest);

		//participacao do usuario
		chkNotificar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (chkNotificar.isChecked()) {
					radioTipoToque.setEnabled(true);
					radioTipoVibrar.setEnabled(true);
					alarm.setEnabled(true);
				} else {
					cancelarAlarm();
					setAlarm(getResources().getString(R.string.chkNotificar));
					radioTipoToque.setEnabled(false);
					radioTipoVibrar.setEnabled(false);
					alarm.setEnabled(false);
				}
			}
		});

		radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				salvarToque();

			}
		});
	}

	@Override
	protected void onPause() {
		// The alarm is scheduled and saved when the screen is left, not when the picker changes,
		// so the last picked time wins.
		if (chkNotificar.isChecked()) {
			// agenda notificao
			hour = alarm.getCurrentHour();
			minute = alarm.getCurrentMinute();
			agendar();

			// Example: hour 7 and minute 5 are saved as "07:05".
			txtAlarmPersis = new StringBuilder().append(pad(hour)).append(":")
					.append(pad(minute)).toString();
			// salva horario
			setAlarm(txtAlarmPersis);
		}
		super.onPause();
	}

	// botao back do android
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	private void salvarToque() {
		int selectedId = radio.getCheckedRadioButtonId();

		RadioButton selected = (RadioButton) findViewById(selectedId);

		setToque(selected.getText().toString());
	}

	private void agendar() {

		// Clears any earlier schedule first so only one daily alarm stays registered.
		cancelarAlarm();
		salvarToque();

		// cria o Intent e o PendingIntent que sera usado pelo AlarmManager
		Intent intent = new Intent("ALARM_MSG");
		// The action and request code must match cancelarAlarm exactly, or the cancel will not
		// find this alarm.
		PendingIntent p = PendingIntent.getBroadcast(this, 0, intent, 0);

		// pega o objeto Calendar correspondente a data atual e a altera para o
		// horario escolhido
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, alarm.getCurrentHour());
		c.set(Calendar.MINUTE, alarm.getCurrentMinute());
		// Keeps today's date and only moves the time of day, so the result may already be in the
		// past.
		c.set(Calendar.SECOND, 0);
		long time = c.getTimeInMillis();

		// Pega a instancia do AlarmManager
		AlarmManager alarme = (AlarmManager) getSystemService(ALARM_SERVICE);

		Log.e("", "--- > " + System.currentTimeMillis() + " -- " + time);

		// verifica se sera nesse dia ou somente amanha
		if (System.currentTimeMillis() < time) {
			/*
			 * registra o alarme para tocar no horario escolhido e repetir
			 * todo dia apartir de entao
			 */
			alarme.setRepeating(AlarmManager.RTC_WAKEUP, time,
					AlarmManager.INTERVAL_DAY, p);
			Log.e("", " System.currentTimeMillis() < time ");
		} else {
			// soma um dia
			time += AlarmManager.INTERVAL_DAY;

			/*
			 * registra o alarme para tocar no horario escolhido de amanha e
			 * repetir todo dia apartir de entao
			 */
			alarme.setRepeating(AlarmManager.RTC_WAKEUP, time,
					AlarmManager.INTERVAL_DAY, p);
			Log.e("", " ELSE : " + time);
		}

	}

	private void cancelarAlarm() {

		// cria o Intent e o PendingIntent que sera usado pelo AlarmManager
		Intent intent = new Intent("ALARM_MSG");
		// Built the same way as in agendar so AlarmManager treats it as the same PendingIntent.
		PendingIntent p = PendingIntent.getBroadcast(this, 0, intent, 0);

		// Pega a instancia do AlarmManager
		AlarmManager alarme = (AlarmManager) getSystemService(ALARM_SERVICE);

		// cancela o alarme
		alarme.cancel(p);
	}

	// dois digitos
	private static String pad(int c) {
		// Values below 10 get a leading zero, so 5 becomes "05" and 12 stays "12".
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	// retorna o horario salvo
	private String getAlarm() {
		return prefs.getString(strAlarm, "");
	}

	// salva o horario escolhido
	private void setAlarm(String alarm) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(strAlarm, alarm);
		editor.commit();
	}

	// retorna o tipo de toque salvo
	private String getToque() {
		return prefs.getString(strToque, "");
	}

	// salva o tipo de toque escolhido
	private void setToque(String toque) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(strToque, toque);
		editor.commit();
	}

	private void setMinuteHour() {
		String[] mh = getAlarm().split(":");


		alarm.setCurrentHour(Integer.parseInt(mh[0]));
		alarm.setCurrentMinute(Integer.parseInt(mh[1]));
	}

}
