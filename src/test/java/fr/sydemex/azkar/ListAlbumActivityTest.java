/*
 * Tests the launcher screen, ListAlbumActivity: its album rows and their file counts, the notice
 * dialog that depends on the first-run preference and the SIM country, and the tap that opens an
 * album through the interstitial. Each launch goes through Screens.launch, so the activity is
 * built from the manifest's launcher intent and set up through resume. Dialogs are read from
 * ShadowDialog's list of shown dialogs, which ShadowDialog.reset clears before a launch whose
 * dialogs must be seen alone.
 */
package fr.sydemex.azkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import fr.sydemex.azkar.util.Utilities;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListAlbumActivityTest {

	private static String row(ListView list, int position, int id) {
		return ((TextView) Screens.row(list, position).findViewById(id)).getText().toString();
	}

	/** The notice dialog, if the last launch showed one. */
	private static Dialog notice() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.dialog_close) != null) {
				return dialog;
			}
		}
		return null;
	}

	/**
	 * Sets the SIM country on the TelephonyManager shadow for the launches that follow; the first
	 * notice test never calls this.
	 */
	private static void simCountry(String iso) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
	}

	@Test
	public void startListsEachAlbumWithItsFileCountRefreshedOnResume() throws Exception {
		ActivityController<ListAlbumActivity> controller = Screens.launch();
		ListView list = (ListView) controller.get().findViewById(R.id.lv_album);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("أذكار الصباح", row(list, 0, R.id.tv_item_1));
		assertEquals("أذكار النوم", row(list, 2, R.id.tv_item_1));
		// No album folder exists yet, so each count reads 0.
		assertEquals("0 ملف", row(list, 0, R.id.tv_download_count));

		File album = new File(Environment.getExternalStorageDirectory(), "azkar/أذكار الصباح");
		assertTrue(album.mkdirs());
		assertTrue(new File(album, "آية الكرسي.mp3").createNewFile());
		// Pause and resume refresh the counts without a relaunch; album 1 stays at 0.
		controller.pause().resume();
		assertEquals("1 ملف", row(list, 0, R.id.tv_download_count));
		assertEquals("0 ملف", row(list, 1, R.id.tv_download_count));
	}

	@Test
	public void noticeShowsForUnknownCountryUntilClosed() throws Exception {
		Screens.launch();
		Dialog dialog = notice();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_text_ad)).getText().length() > 0);

		dialog.findViewById(R.id.dialog_close).performClick();
		assertFalse(dialog.isShowing());
		// Closing stores isFirstRun as false in the default preferences, and the next launch then
		// shows no notice.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("isFirstRun", true));
		// Clears the shown-dialog list, so notice() after the next launch sees only that launch's
		// dialogs.
		ShadowDialog.reset();
		Screens.launch();
		assertNull(notice());
	}

	@Test
	public void noticeFollowsTheSimCountry() throws Exception {
		// A sa SIM hides the notice, while FR and gb both show it.
		simCountry("sa");
		Screens.launch();
		assertNull(notice());

		simCountry("FR");
		Screens.launch();
		assertTrue(notice().isShowing());

		// Reset here, because the dialog from the FR launch would otherwise satisfy notice().
		ShadowDialog.reset();
		simCountry("gb");
		Screens.launch();
		assertTrue(notice().isShowing());
	}

	@Test
	public void tappingAnAlbumOpensItThroughTheInterstitialAtMostEveryFiveMinutes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ListAlbumActivity activity = Screens.launch().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_album);

		Screens.tap(list, 1);
		// The first tap goes through the interstitial and stores its time under the key time, so
		// the value is no longer 0.
		long shown = Utilities.getTime(context, "time");
		assertNotEquals(0, shown);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DomParser.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("ALBUM_ID", -1));
		assertEquals("أذكار المساء", intent.getStringExtra("ALBUM_NAME"));

		// Within five minutes the second tap opens the album directly: the stored time is
		// unchanged, and the intent still names the album.
		Screens.tap(list, 2);
		assertEquals(shown, Utilities.getTime(context, "time"));
		assertEquals("أذكار النوم", shadowOf(activity).getNextStartedActivity().getStringExtra("ALBUM_NAME"));
	}
}
