/*
 * Robolectric tests for the main screen. They cover the first start, the new-message, favourite
 * and share actions, copying on long press, the rating prompt every tenth message, and leaving
 * with back. The helpers query TB_MENSAGEM through the activity's own db helper and drive the
 * options menu through menuApp. The expected messages come from R.array.mensagens, which the first
 * start copies into the table.
 */
package br.com.evrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final List<String> mensagens = Arrays.asList(context.getResources().getStringArray(R.array.mensagens));

	/**
	 * Counts the rows that match a raw SQL where clause, with ? bound from args. For example,
	 * "lida=1" counts read messages and "1" counts every row. The cursor is closed before
	 * returning.
	 */
	private static int count(AppMensagesSelfHelpActivity activity, String where, String... args) {
		Cursor c = activity.db.getReadableDatabase().rawQuery("select count(*) from TB_MENSAGEM where " + where, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private static int flag(AppMensagesSelfHelpActivity activity, String column) {
		// Returns 1 when the row whose msg equals the on-screen text has the 0/1 column set, and 0
		// when it does not. A larger value would mean the table holds duplicate texts.
		return count(activity, column + "=1 and msg=?", activity.txtMsg.getText().toString());
	}

	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Idling the main looper lets any work the click posted finish before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(AppMensagesSelfHelpActivity activity, int id) {
		activity.menuApp.performIdentifierAction(id, 0);
	}

	@Test
	public void firstStartWelcomesFillsTheTableSetsTheAlarmAndShowsAnUnreadMessage() throws Exception {
		AppMensagesSelfHelpActivity activity = StartApp.launch();

		AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());
		assertEquals(context.getString(R.string.msg_inicial), shadowOf(welcome).getMessage().toString());
		assertEquals(context.getString(R.string.informacao), shadowOf(welcome).getTitle().toString());
		assertEquals("08:00", prefs.getString("alarme", null));
		assertEquals("Vibrar", prefs.getString("toque", null));
		assertTrue(prefs.getBoolean("tutorial", false));
		StartApp.assertNextDaily(8, 0);
		assertEquals(mensagens.size(), count(activity, "1"));
		assertTrue(mensagens.contains(activity.txtMsg.getText().toString()));
		// The message shown at start is already marked read.
		assertEquals(1, flag(activity, "lida"));

		// A second launch must show no dialog, now that "tutorial" is true, and must not insert
		// the messages again.
		int dialogs = ShadowDialog.getShownDialogs().size();
		AppMensagesSelfHelpActivity again = StartApp.launch();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(mensagens.size(), count(again, "1"));
	}

	@Test
	public void newMessageShowsAnotherUnreadOneAndStartsOverWhenAllAreRead() throws Exception {
		AppMensagesSelfHelpActivity activity = StartApp.launch();
		int read = count(activity, "lida=1");
		String before = activity.txtMsg.getText().toString();

		select(activity, R.id.action_nova_msg);
		assertNotEquals(before, activity.txtMsg.getText().toString());
		assertEquals(1, flag(activity, "lida"));
		// Exactly one more row is read, so a new message is picked from the unread rows.
		assertEquals(read + 1, count(activity, "lida=1"));

		// Marking every row read forces the start-over path. The next message resets the flags and
		// marks only itself, which leaves size minus one unread.
		activity.db.getWritableDatabase().execSQL("update TB_MENSAGEM set lida=1");
		select(activity, R.id.action_nova_msg);
		assertEquals(mensagens.size() - 1, count(activity, "lida=0"));
		assertTrue(mensagens.contains(activity.txtMsg.getText().toString()));
	}

	@Test
	public void favouriteFlipsTheFlagAndTheIcon() throws Exception {
		AppMensagesSelfHelpActivity activity = StartApp.launch();
		MenuItem favorito = activity.menuApp.findItem(R.id.action_favorito);

		select(activity, R.id.action_favorito);
		assertEquals(1, flag(activity, "favorita"));
		// The menu icon follows the flag: favorite after the first click, notfavorite once the
		// second click clears it.
		assertEquals(R.drawable.favorite, shadowOf(favorito.getIcon()).getCreatedFromResId());

		select(activity, R.id.action_favorito);
		assertEquals(0, flag(activity, "favorita"));
		assertEquals(R.drawable.notfavorite, shadowOf(favorito.getIcon()).getCreatedFromResId());
	}

	@Test
	public void shareSendsTheMessageWithTheStoreLink() throws Exception {
		AppMensagesSelfHelpActivity activity = StartApp.launch();

		select(activity, R.id.action_share);

		assertEquals(context.getString(R.string.shareFace), ShadowToast.getTextOfLatestToast());
		Intent send = StartApp.chosen(activity, R.string.enviaMSG);
		assertEquals("text/plain", send.getType());
		// The shared text is the message, a newline and the store page link.
		assertEquals(activity.txtMsg.getText() + "\nhttps://play.google.com/store/apps/details?id=br.com.evrovia",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void longPressCopiesTheMessage() throws Exception {
		AppMensagesSelfHelpActivity activity = StartApp.launch();

		activity.txtMsg.performLongClick();

		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(activity.txtMsg.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(context.getString(R.string.msgCopiada), ShadowToast.getTextOfLatestToast());
	}

	/** Asks for new messages until the rating prompt opens, and returns how many that took. */
	private static int untilPrompt(AppMensagesSelfHelpActivity activity) {
		// At most ten tries, one full cycle, and -1 means no prompt came. Dialogs are compared by
		// identity, so any newly shown dialog counts.
		for (int i = 1; i <= 10; i++) {
			Dialog before = ShadowDialog.getLatestDialog();
			select(activity, R.id.action_nova_msg);
			if (ShadowDialog.getLatestDialog() != before) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void ratingPromptComesEveryTenthMessageUntilTheUserSaysNo() throws Exception {
		AppMensagesSelfHelpActivity activity = StartApp.launch();
		// "REFRESH" counts new messages toward the prompt, which opens on the tenth. With 3
		// already counted, it opens after 7 more.
		assertEquals(10 - prefs.getInt("REFRESH", 0), untilPrompt(activity));

		press(AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=br.com.evrovia", store.getDataString());

		assertEquals(10, untilPrompt(activity));
		// Answering neutral postpones the prompt like yes does: the counter restarts, and the next
		// prompt again takes ten messages.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(10, untilPrompt(activity));

		// No stores DIALOG_VALIDACAO as false. After that, ten messages bring no prompt and
		// "REFRESH" stays at 0.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("DIALOG_VALIDACAO", true));
		assertEquals(-1, untilPrompt(activity));
		assertEquals(0, prefs.getInt("REFRESH", -1));
	}

	@Test
	public void backLeavesTheScreenWhenNoInterstitialIsLoaded() throws Exception {
		AppMensagesSelfHelpActivity activity = StartApp.launch();

		// With the interstitial not loaded, back finishes the activity at once.
		activity.onBackPressed();

		assertTrue(activity.isFinishing());
	}
}
