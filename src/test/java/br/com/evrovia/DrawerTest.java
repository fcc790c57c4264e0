/*
 * Robolectric tests for the side drawer of the main screen: its six rows, with icons and labels
 * from Model, and what each row does. The rows lead to the favourites, an e-mail chooser, the
 * alarm screen, the store, a share chooser and the about screen. Every click goes through
 * clickRow, which opens the drawer without animation, clicks the row and drives the closing slide
 * to its end, so each test also checks that the drawer closes. Started activities are read from
 * Robolectric's record and not actually run.
 */
package br.com.evrovia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Opens the drawer, clicks a row and checks that the drawer closed again. */
	private static void clickRow(AppMensagesSelfHelpActivity activity, int position) {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// Passing false skips the animation, so one idle leaves the list laid out and clickable.
		drawer.openDrawer(Gravity.START, false);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		// performItemClick returns false when the list has no click listener, so an unhooked
		// drawer fails here.
		assertTrue(shadowOf(list).performItemClick(position));
		// Robolectric draws no frames: the closing slide is driven to its end as a frame would.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(drawer.isDrawerOpen(Gravity.START));
	}

	@Test
	public void drawerShowsSixRowsWithTheModelIconsAndLabels() throws Exception {
		AppMensagesSelfHelpActivity activity = StartApp.launch();
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);

		// The row count comes from the list itself, so an extra or missing row fails the label
		// comparison below.
		String[] labels = new String[list.getCount()];
		for (int i = 0; i < labels.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			labels[i] = ((TextView) row.findViewById(R.id.title)).getText().toString();
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			// Row i must show the icon of Model.Items at index i, so the adapter's ids and the
			// order of the list have to line up.
			assertEquals(Model.Items.get(i).IconFile, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertArrayEquals(new String[] { "Favoritas", "Sugerir mensagem", "Notificação", "Avaliar", "Recomendar",
				"Sobre" }, labels);
	}

	@Test
	public void favouritesAlertWhenNoneThenPickingOneShowsIt() throws Exception {
		AppMensagesSelfHelpActivity activity = StartApp.launch();

		// With no favourites yet, row 0 shows an alert that mentions the favourites list instead
		// of the list dialog.
		clickRow(activity, 0);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertTrue(shadowOf(alert).getMessage().toString().contains("lista de favoritos"));

		String favourite = activity.txtMsg.getText().toString();
		// Marking the shown message as favourite and then moving to another one makes the screen
		// differ from the favourite. The later click therefore proves that the dialog put the
		// favourite back.
		activity.menuApp.performIdentifierAction(R.id.action_favorito, 0);
		activity.menuApp.performIdentifierAction(R.id.action_nova_msg, 0);
		clickRow(activity, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(R.string.listafavoritas), shadowOf(dialog).getTitle().toString());
		ListView favourites = (ListView) dialog.findViewById(R.id.listfavorite);
		assertEquals(1, favourites.getCount());
		// The dialog holds one entry. Picking it shows that message on the main screen and
		// dismisses the dialog.
		assertTrue(shadowOf(favourites).performItemClick(0));
		assertEquals(favourite, activity.txtMsg.getText().toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void suggestionOpensAnEmailChooser() throws Exception {
		AppMensagesSelfHelpActivity activity = StartApp.launch();

		clickRow(activity, 1);

		// The chooser must carry the R.string.titulojanela title and wrap an ACTION_SEND with
		// subject, text and exactly one recipient.
		Intent email = StartApp.chosen(activity, R.string.titulojanela);
		assertEquals(context.getString(R.string.tituloemail), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(context.getString(R.string.textemail), email.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] { "feedback@mail.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void alarmRowOpensTheAlarmScreen() throws Exception {
		AppMensagesSelfHelpActivity activity = StartApp.launch();

		clickRow(activity, 2);

		assertEquals(AlarmActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rateOpensTheStoreOrSaysThereIsNone() throws Exception {
		AppMensagesSelfHelpActivity activity = StartApp.launch();

		clickRow(activity, 3);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=br.com.evrovia", store.getDataString());

		// checkActivities(true) makes startActivity throw when nothing resolves the intent. The
		// second click must then fall back to the market_no_found toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clickRow(activity, 3);
		assertEquals(context.getString(R.string.market_no_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recommendSharesTheStoreLink() throws Exception {
		AppMensagesSelfHelpActivity activity = StartApp.launch();

		clickRow(activity, 4);

		Intent send = StartApp.chosen(activity, R.string.enviandomsg);
		assertEquals("text/plain", send.getType());
		// The shared text is the store web page for the same package id as the market intent.
		assertEquals("https://play.google.com/store/apps/details?id=br.com.evrovia", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutRowOpensTheAboutScreenAndItsUpArrowGoesBack() throws Exception {
		AppMensagesSelfHelpActivity activity = StartApp.launch();

		clickRow(activity, 5);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

		// The about screen is built from the recorded intent, so it starts the way the drawer
		// would start it.
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, intent).setup();
		// The first child under android.R.id.content must be the text view that holds
		// R.string.sobre.
		TextView text = (TextView) ((ViewGroup) about.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(context.getString(R.string.sobre), text.getText().toString());
		// The up arrow goes through onBackPressed, which finishes the screen.
		shadowOf(about.get()).clickMenuItem(android.R.id.home);
		assertTrue(about.get().isFinishing());
	}
}
