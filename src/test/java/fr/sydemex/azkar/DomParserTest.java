/*
 * Drives the song list screen, DomParser, through Robolectric from the launcher by way of Screens:
 * its rows and download marks, the share button and options menu on both screens, and the download
 * dialog. The download tests set external storage through ShadowStatFs and the network through
 * ConnectivityManager's shadow. They then read what reached DownloadManager through its shadow and
 * what the screen saved in its preferences. Menu items are tapped on a RoboMenu that the activity
 * itself fills, so the test uses the screen's own item ids.
 */
package fr.sydemex.azkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fr.sydemex.azkar.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DomParserTest {
	/**
	 * Title of album 0 as the launcher lists it, and the album name under which Screens.mp3 places
	 * files.
	 */
	private static final String MORNING = "أذكار الصباح";

	/** Taps the options menu item with that id, as the menu that the screen itself builds. */
	private static Intent menu(Activity activity, int id) {
		// onCreateOptionsMenu fills a new menu on each call, so every tap works on a freshly built
		// menu.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.findItem(id)).click();
		// getNextStartedActivity also takes the intent off the shadow's queue, so each call sees
		// only what started since the last one, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void albumShowsItsSongsWithTheDownloadIconWhereTheMp3Exists() throws Exception {
		// Created before openAlbum, so the file is already on disk when the song list is built.
		Screens.mp3(MORNING, "المعوذات");
		DomParser activity = Screens.openAlbum(0);
		assertEquals(MORNING, ((TextView) activity.findViewById(R.id.title)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Album 0 has three songs; row 1 is the one given a file above, and row 0 has none.
		assertEquals(3, list.getAdapter().getCount());
		View downloaded = Screens.row(list, 1);
		assertEquals("المعوذات", ((TextView) downloaded.findViewById(R.id.tv_item_1)).getText().toString());
		assertEquals("3", ((TextView) downloaded.findViewById(R.id.imv_item_ayat)).getText().toString());
		assertEquals(View.VISIBLE, downloaded.findViewById(R.id.tv_item_download).getVisibility());
		assertEquals(View.GONE, Screens.row(list, 0).findViewById(R.id.tv_item_download).getVisibility());

		// Home finishes this screen.
		activity.findViewById(R.id.btn_home).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareOpensAChooserOfTheStoreLinkOnBothScreens() throws Exception {
		// The same checks run on the launcher and on an album screen, which both carry a view with
		// id title_share.
		for (Activity activity : new Activity[] {Screens.launch().get(), Screens.openAlbum(1)}) {
			activity.findViewById(R.id.title_share).performClick();
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertEquals("text/plain", share.getType());
			assertEquals("https://play.google.com/store/apps/details?id=fr.sydemex.azkar", share.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void menuRatesTheAppAndShowsThePublishersAppsOnBothScreens() throws Exception {
		for (Activity activity : new Activity[] {Screens.launch().get(), Screens.openAlbum(1)}) {
			// Ids 2, 3 and 4 are the screens' own menu ids: 2 rates the app, 3 searches the store,
			// and 4 opens the download dialog used below.
			Intent rate = menu(activity, 2);
			assertEquals(Intent.ACTION_VIEW, rate.getAction());
			assertEquals(Uri.parse("market://details?id=fr.sydemex.azkar"), rate.getData());
			Intent other = menu(activity, 3);
			assertEquals(Intent.ACTION_VIEW, other.getAction());
			// Only the scheme and host of the publisher search are checked, not its query.
			assertEquals("market", other.getData().getScheme());
			assertEquals("search", other.getData().getHost());
		}
	}

	/** Opens the download dialog from the menu, checks those songs and presses download. */
	private static ListView download(DomParser activity, int... songs) {
		// The dialog is taken as the latest one shown; each row is a fresh view from its adapter,
		// not one attached to the list.
		menu(activity, 4);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.lv_download);
		for (int song : songs) {
			Screens.row(list, song).findViewById(R.id.row_item_checkbox).performClick();
		}
		dialog.findViewById(R.id.btn_download).performClick();
		return list;
	}

	private static ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) Screens.application().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/**
	 * Mounts external storage and registers its root with 100000 blocks in all and the given count
	 * both free and available.
	 */
	private static void freeBlocks(int available) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, available, available);
	}

	@Test
	public void downloadEnqueuesEachCheckedSongToItsAlbumFolder() throws Exception {
		freeBlocks(2816); // 11 MB of 4096-byte blocks
		// Row 2 already has its mp3, so the dialog marks it as downloaded and leaves it out of the
		// checks.
		Screens.mp3(MORNING, "سيد الاستغفار");
		DomParser activity = Screens.openAlbum(0);
		ListView list = download(activity, 0, 1);
		// A downloaded song's row hides its checkbox and shows the downloaded mark instead.
		assertEquals(View.GONE, Screens.row(list, 2).findViewById(R.id.row_item_checkbox).getVisibility());
		assertEquals(View.VISIBLE, Screens.row(list, 2).findViewById(R.id.tv_item_download).getVisibility());

		ShadowDownloadManager downloads = downloads();
		// Only the two checked songs are enqueued, in row order, so request ids 0 and 1 match rows
		// 0 and 1.
		assertEquals(2, downloads.getRequestCount());
		String[] songs = {"آية الكرسي", "المعوذات"};
		for (int id = 0; id < 2; id++) {
			DownloadManager.Request request = downloads.getRequest(id);
			// Each link is the morning album's folder with the song's position plus one, and each
			// destination is the path that NewPlayerActivity checks with exists.
			assertEquals(Uri.parse("https://example.com/azkar/morning/" + (id + 1) + ".mp3"), shadowOf(request).getUri());
			assertEquals(Utilities.getSongFile(activity, MORNING, songs[id]).getPath(), shadowOf(request).getDestination().getPath());
			// The screen saves each download id under the song's title in its own preferences; -1
			// would mean nothing saved.
			assertEquals(id, activity.getPreferences(Context.MODE_PRIVATE).getLong(songs[id], -1));
		}
	}

	@Test
	public void downloadIsRefusedWithoutStorageSpaceOrConnection() throws Exception {
		// freeBlocks has not run yet, so storage is not reported as mounted and the first refusal
		// is about storage.
		DomParser activity = Screens.openAlbum(0);
		download(activity, 0);
		assertEquals("External Stroage not available.", ShadowToast.getTextOfLatestToast());

		freeBlocks(2815); // a block under 11 MB
		// One block under 11 MB is refused, so the limit lies between 2815 and 2816 blocks.
		download(activity, 0);
		assertEquals("Not enough free space.", ShadowToast.getTextOfLatestToast());

		freeBlocks(100000);
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network and both the mobile and wifi entries are disconnected, so a check on
		// any of them finds no connection.
		shadowOf(network).setActiveNetworkInfo(null);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		download(activity, 0);
		assertEquals(activity.getString(R.string.connecter_internet), ShadowToast.getTextOfLatestToast());
		// None of the three refusals enqueued a request.
		assertEquals(0, downloads().getRequestCount());
	}
}
