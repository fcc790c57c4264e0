/*
 * Shows one text message at a time, picked at random from the unread rows of a DbHelper store.
 * Each shown message is marked read, and the whole set is recycled once every row has been read.
 * onCreate syncs the database with the message string array, starts the ads, schedules a daily
 * 08:00 alarm broadcast on first run and fills the navigation drawer. The first message appears
 * only when the options menu is prepared, because its favourite icon lives in menuApp. The field
 * mensagem is shared by the share, favourite and favourites-list paths, and SharedPreferences hold
 * the first-run flag, the alarm settings and a counter that triggers a rating prompt.
 */
package br.com.evrovia;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class AppMensagesSelfHelpActivity extends AppCompatActivity {

	// ArrayList with your items
	public static ArrayList<Item> Items;

	Animation myAnimation;
	TextView txtMsg;
	Button btnSugestao, btnAlarm, btnAbout, btnMenu, btnCopy;
	// Parte do layout do tutorial
	Button btnOkTutorial;
	// Parte de textos da aplicacao
	String[] msgsTXT;
	// banco de dados
	DbHelper db;
	// variável para guardar uma mensagem
	Mensagem mensagem;
	/**
	 * Preference key of the first-run flag, read by initTutorial and set by tutorialIniciado.
	 */
	private String strTutorial = "tutorial";
	// Código para o Alarme
	static final int TIME_DIALOG_ID = 1111;
	int hour;
	int minute;
	InterstitialAd interstitial;
	Menu menuApp;
	private SharedPreferences prefs;
	/**
	 * Filled by listarMSGFavoritas; returnMSGSelected searches this array, so it must be loaded
	 * before a tapped favourite is matched.
	 */
	Mensagem[] msgsFavoritas;
	String[] msgs;
	ArrayAdapter<String> adapter;
	Dialog dialogFavorite;
	// lista de configurações
	private CharSequence mTitle;
	private String[] mItens;
	private DrawerLayout mDrawerLayout;

	private ListView list;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;

	/**
	 * Six drawables in the same order as the drawer positions handled by callMetodo: favourites,
	 * suggestion, alarm, rating, recommendation, about.
	 */
	Integer[] imageId = { R.drawable.favorite, R.drawable.sugestaomsg, R.drawable.alarm, R.drawable.avalia,
			R.drawable.recomend, R.drawable.about };

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		mDrawerTitle = "Mensagem";

		mTitle = "Mensagem";

		mItens = getResources().getStringArray(R.array.itens_array);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		list = (ListView) findViewById(R.id.left_drawer);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setHomeButtonEnabled(true);

		// Ties the action bar home button to the drawer; the empty open and close callbacks add
		// nothing to the toggle's default behaviour.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

			public void onDrawerClosed(View view) {

			}

			public void onDrawerOpened(View drawerView) {

			}

		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		if (savedInstanceState == null) {

			Log.e("", "(savedInstanceState == null");

		}

		// Inclusão das Propagandas no APP

		AdRequest adRequest = new AdRequest.Builder().build();

		AdView adView = (AdView) this.findViewById(R.id.adView);

		adView.loadAd(adRequest);

		// Obter todas as mensagens
		msgsTXT = getResources().getStringArray(R.array.mensagens);

		// Criar instancia de base de dados

		db = new DbHelper(this, msgsTXT);

		// Atualizar informações.

		db.atualizarBanco();

		// Loads the interstitial early so it may be ready when the back key is pressed;
		// onBackPressed shows it only once it has loaded.
		createInterstitial();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Verificar se existe uma notificação do alarme, se tiver essa
		// notificação deve ser removida.

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The app_name resource id serves as the notification id, so the alarm notification must
		// be posted under that same id for this cancel to remove it.
		nm.cancel(R.string.app_name);
		// verificar se já passei no tutorial
		// se passei não preciso fazer a tutorial novamente.
		if (!initTutorial()) {
			// Verificar se eu já executei alguma vez esse aplicativo.

			// Montar
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

			// First run only: an information dialog is shown, default alarm settings are saved and
			// the daily alarm is scheduled; tutorialIniciado then sets the flag so this block is
			// skipped afterwards.
			dlgAlert.setMessage(getText(R.string.msg_inicial));
			dlgAlert.setTitle(getText(R.string.informacao));
			dlgAlert.setPositiveButton(android.R.string.ok, null);

			dlgAlert.create().show();

			// guardar informações do alarme a serem acessadas em outros
			// momentos.
			SharedPreferences.Editor editor = prefs.edit();

			// Same "HH:MM" form that BootReceiver splits on ':' to schedule the alarm again.
			editor.putString("alarme", "08:00");
			editor.putString("toque", "Vibrar");
			editor.commit();

			// Chamar alarm manager

			Intent intent = new Intent("ALARM_MSG");

			// Action ALARM_MSG with request code 0 is the same pair BootReceiver uses, so both
			// build an equal PendingIntent and a later setRepeating replaces this alarm instead of
			// adding a second one.
			PendingIntent pending = PendingIntent.getBroadcast(AppMensagesSelfHelpActivity.this, 0, intent, 0);

			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 8);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			long time = c.getTimeInMillis();

			AlarmManager alarme = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			tutorialIniciado();

			// If 08:00 today has already passed, the first trigger moves one day ahead; for
			// example, opened at 09:30, the alarm first fires at 08:00 tomorrow and then every 24
			// hours.
			if (System.currentTimeMillis() < time) {
				alarme.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pending);
			} else {
				long total = time + AlarmManager.INTERVAL_DAY;
				alarme.setRepeating(AlarmManager.RTC_WAKEUP, total, AlarmManager.INTERVAL_DAY, pending);
			}
		}

		myAnimation = AnimationUtils.loadAnimation(this, R.anim.myanimation);

		txtMsg = (TextView) findViewById(R.id.txtMsg);

		// Model must be loaded here because the size of Model.Items sets how many drawer rows are
		// created.
		Model.LoadModel(this);

		String[] ids = new String[Model.Items.size()];

		// Row labels are 1-based strings, one per model item; for example, three items give "1",
		// "2", "3".
		for (int i = 0; i < ids.length; i++) {
			ids[i] = Integer.toString(i + 1);
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				callMetodo(position);
			}
		});

		ItemAdapter adapter = new ItemAdapter(AppMensagesSelfHelpActivity.this, R.layout.row, ids);
		list.setAdapter(adapter);

		txtMsg.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				switch (v.getId()) {

				case R.id.txtMsg:
					copyMsg();
					break;
				}

				// Returning false leaves the long press marked as not handled.
				return false;
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Kept so that verifyFavorite can set the favourite icon outside onOptionsItemSelected.
		menuApp = menu;
		inflater.inflate(R.menu.mainmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The first message is drawn once menuApp exists; later preparations (opening the overflow,
		// an invalidated menu) keep the shown message and only set its favourite icon again.
		if (mensagem == null) {
			newMSG();
		} else {
			verifyFavorite();
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The drawer toggle gets the first chance, so the home button opens or closes the drawer
		// instead of reaching the switch.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.action_share:

			Toast toast = Toast.makeText(AppMensagesSelfHelpActivity.this, getString(R.string.shareFace),
					Toast.LENGTH_LONG);
			toast.show();

			// Shares the current message text followed by this package's Play Store link.
			compartilhar(mensagem.getMsg() + "\n" + "https://play.google.com/store/apps/details?id=" + this.getPackageName());
			return super.onOptionsItemSelected(item);

		case R.id.action_nova_msg:

			newMSG();
			return super.onOptionsItemSelected(item);
		case R.id.action_favorito:

			// Flips the flag between 1 and 0 and updates the tapped item's icon; the new value is
			// then written to the row so the favourites list sees it.
			if (mensagem.getFavorita() == 1) {
				item.setIcon(R.drawable.notfavorite);
				mensagem.setFavorita(0);
			} else if (mensagem.getFavorita() == 0) {
				item.setIcon(R.drawable.favorite);
				mensagem.setFavorita(1);
			}

			db.updateMsgFavorita(mensagem.getFavorita(), mensagem.getId());

			return super.onOptionsItemSelected(item);

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void setTitle(CharSequence title) {

		mTitle = title;

		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);

		// Matches the toggle indicator to the drawer's restored open or closed state once creation
		// has finished.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void copyMsg() {

		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		// Copies what the text view currently shows, so a favourite picked from the list is copied
		// as well.
		clipboard.setText(txtMsg.getText());

		Toast.makeText(AppMensagesSelfHelpActivity.this, getString(R.string.msgCopiada), Toast.LENGTH_SHORT).show();

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	private void verifyFavorite() {

		if (mensagem.getFavorita() == 1) {
			// Relies on the favourite action being item 1 of mainmenu, and on menuApp, which
			// exists only after onCreateOptionsMenu has run.
			menuApp.getItem(1).setIcon(R.drawable.favorite);
		} else if (mensagem.getFavorita() == 0) {
			menuApp.getItem(1).setIcon(R.drawable.notfavorite);

		}
	}

	private void newMSG() {

		// While the rating prompt is enabled, every tenth new message shows it and resets the
		// counter; for example, a stored count of 9 becomes 10, the dialog opens and the count
		// goes back to 0.
		if (isDialogAtivado()) {
			// Guardar dados em SharedPreference
			incrementarRefresh();

			if (qtdRefresh() == 10) {
				chamarDialogAvaliacao();
				zerarRefresh();
			}
		}

		Mensagem[] msgsNaoLidas = db.getMsgNaoLidas();

		// Once every row is read, all rows are marked unread again and the query is repeated, so
		// the messages cycle; this relies on atualizarBanco having put at least one row in the
		// table.
		if (msgsNaoLidas.length == 0) {
			db.resetMSG();
		}

		msgsNaoLidas = db.getMsgNaoLidas();
		// Gerar rotatividade

		int numberMsg = getValueRandom(msgsNaoLidas.length);

		// Obtendo mensagem

		mensagem = msgsNaoLidas[numberMsg];

		// The message is marked read only after it is displayed, so it is not picked again until
		// the set is reset.
		setMensagemInterface();

		db.updateMsgLida(msgsNaoLidas[numberMsg].getId());

	}

	private void chamarDialogAvaliacao() {

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle("Obrigado por usar o Mensagem do Dia!");

		alertDialog.setMessage("Gostaria de nos ajudar avaliando este app?");

		// Later only resets the counter, so the prompt returns after ten more messages; No turns
		// it off for good; Yes opens the store page.
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "ME LEMBRE DEPOIS", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				zerarRefresh();

			}
		});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.nao), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				desativarDialogAvaliacao();

			}
		});

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "SIM", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				avaliar(AppMensagesSelfHelpActivity.this);

			}
		});

		alertDialog.show();
	}

	/**
	 * Shows mensagem in txtMsg with the loaded animation and sets the favourite icon to match;
	 * mensagem must be non-null and menuApp must already exist.
	 */
	private void setMensagemInterface() {
		// animação no textView

		txtMsg.setAnimation(myAnimation);

		// Setando mensagem para o usuário.

		txtMsg.setText(mensagem.getMsg());

		// Setar cor do coração
		// verificando o item menu (que são acessados
		// constantemente)

		verifyFavorite();

	}

	private int getValueRandom(int size) {

		// Gerando random

		Random ra = new Random();

		// Picks from 0 to size - 1, so every unread message can be chosen. Example: size 5 gives
		// indices 0 to 4.
		return ra.nextInt(size);
	}

	private void compartilhar(String msg) {

		Intent picMessageIntent = new Intent(Intent.ACTION_SEND);

		picMessageIntent.setType("text/plain");

		picMessageIntent.putExtra(Intent.EXTRA_TEXT, msg);

		startActivity(Intent.createChooser(picMessageIntent, getString(R.string.enviaMSG)));
	}

	/**
	 * Reloads msgsFavoritas from the database and returns their texts in the same order, so a list
	 * position and an array index refer to the same message.
	 */
	private String[] listarMSGFavoritas() {

		msgsFavoritas = db.getMsgsFavoritas();

		msgs = new String[msgsFavoritas.length];

		for (int i = 0; i < msgsFavoritas.length; i++) {
			msgs[i] = msgsFavoritas[i].getMsg();
		}

		return msgs;

	}

	// Sobrescrevendo botão nativo do celular
	@Override
	public void onBackPressed() {

		// When the ad is ready it is shown instead of leaving; its listener finishes the activity
		// once the ad closes, so the back key still exits.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		} else {

			super.onBackPressed();

		}

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	private void createInterstitial() {

		interstitial = new InterstitialAd(this);

		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");

		AdRequest adRequest = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();

				AppMensagesSelfHelpActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * False until the first-run block in onCreate has completed.
	 */
	private boolean initTutorial() {

		// Verificando se já houve uma primeira execução

		return prefs.getBoolean(strTutorial, false);

	}

	private void tutorialIniciado() {

		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(strTutorial, true);

		editor.commit();
	}

	/**
	 * Maps drawer positions to actions: 0 favourites, 1 feedback e-mail, 2 alarm screen, 3 rating,
	 * 4 recommendation, and any other position opens the about screen. The drawer is closed first
	 * so it is not left open behind the dialog or screen that follows.
	 */
	private void callMetodo(int position) {

		mDrawerLayout.closeDrawers();

		switch (position) {

		// Chamar dialog para os favoritos
		case 0:
			listFavorite();
			break;

		case 1:
			Intent itEmail = new Intent(Intent.ACTION_SEND);
			itEmail.setType("plain/text");

			itEmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tituloemail));

			itEmail.putExtra(Intent.EXTRA_TEXT, getString(R.string.textemail));

			itEmail.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
			startActivity(Intent.createChooser(itEmail, getString(R.string.titulojanela)));
			break;
		case 2:
			startActivity(new Intent(AppMensagesSelfHelpActivity.this, AlarmActivity.class));
			break;
		case 3:
			avaliar(AppMensagesSelfHelpActivity.this);
			break;
		// Recomendar o aplicativo para algum amigo.
		case 4:
			recomendar(AppMensagesSelfHelpActivity.this);
			break;
		default:
			startActivity(new Intent(AppMensagesSelfHelpActivity.this, AboutActivity.class));
			break;
		}
	}

	private void avaliar(Context context) {

		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());

		Intent i = new Intent(Intent.ACTION_VIEW);

		i.setData(uri);

		try {

			context.startActivity(i);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getString(R.string.market_no_found), Toast.LENGTH_LONG).show();
		}

	}

	private void recomendar(Context context) {

		// Shares only the store link of this package, unlike the share action, which also sends
		// the message text.
		String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();

		Intent picMessageIntent = new Intent(Intent.ACTION_SEND);

		picMessageIntent.setType("text/plain");

		picMessageIntent.putExtra(Intent.EXTRA_TEXT, url);

		startActivity(Intent.createChooser(picMessageIntent, getString(R.string.enviandomsg)));

	}

	private void listFavorite() {

		// Crie uma caixa de diálogo

		dialogFavorite = new Dialog(this);

		// especifique para usar o layout listfavorite.xml

		dialogFavorite.setContentView(R.layout.listfavorite);

		// define o título

		dialogFavorite.setTitle(getString(R.string.listafavoritas));

		// Applies the dialog_animation style to this dialog's window transitions.
		dialogFavorite.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

		ListView listFavorite = (ListView) dialogFavorite.findViewById(R.id.listfavorite);

		// Listando MSG favoritas.

		String[] lista = listarMSGFavoritas();

		// An empty favourites list shows a notice instead of the list dialog.
		if (lista == null || lista.length == 0) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

			dlgAlert.setMessage("Voc\u00ef\u00bf\u00bd ainda n\u00ef\u00bf\u00bdo adicionou mensagens na lista de favoritos. =/");
			dlgAlert.setTitle("Aten\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo!");
			dlgAlert.setPositiveButton(android.R.string.ok, null);

			dlgAlert.create().show();
		} else {

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.itemfavorite, R.id.textFavorite, lista);

			listFavorite.setAdapter(adapter);

			dialogFavorite.show();

			// Tapping a row looks the message up by its text and shows it; a favourite chosen this
			// way is not marked read.
			listFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

					TextView textSelecionado = ((TextView) view.findViewById(R.id.textFavorite));

					// Obtendo mensagem selecionada.

					mensagem = returnMSGSelected(textSelecionado.getText().toString());

					setMensagemInterface();

					dialogFavorite.dismiss();
				}
			});
		}
	}

	/**
	 * Reads and writes the REFRESH key, committing at once so that qtdRefresh sees the new value
	 * within the same newMSG call.
	 */
	private void incrementarRefresh() {

		SharedPreferences.Editor editor = prefs.edit();

		int refresh = prefs.getInt("REFRESH", 0);

		editor.putInt("REFRESH", refresh + 1);

		editor.commit();

	}

	private void zerarRefresh() {

		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("REFRESH", 0);

		editor.commit();
	}

	private int qtdRefresh() {

		Log.e("", "Quantidade Salvo : " + prefs.getInt("REFRESH", 0));

		return prefs.getInt("REFRESH", 0);
	}

	private void desativarDialogAvaliacao() {

		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("DIALOG_VALIDACAO", false);

		editor.commit();

	}

	private boolean isDialogAtivado() {

		// Defaults to true, so the prompt stays enabled until the user answers No.
		return prefs.getBoolean("DIALOG_VALIDACAO", true);

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Compares texts without regard to case and returns the first favourite that matches, or null
	 * when none does.
	 */
	private Mensagem returnMSGSelected(String msg) {

		for (Mensagem m : msgsFavoritas) {

			if (m.getMsg().equalsIgnoreCase(msg)) {

				return m;

			}
		}

		return null;
	}
}
