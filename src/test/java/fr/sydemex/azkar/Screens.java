package fr.sydemex.azkar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import fr.sydemex.azkar.util.Utilities;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app's screens the way the app itself joins them, from the launcher on. */
final class Screens {
	private Screens() {
	}

	static Context application() {
		return RuntimeEnvironment.getApplication();
	}

	/** ListAlbumActivity, built from the launcher entry of the manifest, with its albums loaded. */
	@SuppressWarnings("unchecked")
	static ActivityController<ListAlbumActivity> launch() throws Exception {
		// AsyncTasks run inline on the calling thread, so the albums are loaded when setup
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context context = application();
		// The screen is the manifest's launcher entry; the cast assumes it is ListAlbumActivity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		return (ActivityController<ListAlbumActivity>) Robolectric.buildActivity(launcher, launch).setup();
	}

	/** The row view that the list's adapter gives for position. */
	static View row(ListView list, int position) {
		// A new row view each time, not the one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a row, with the row view that its adapter gives. */
	static void tap(ListView list, int position) {
		// The row id passed is the position.
		list.performItemClick(row(list, position), position, position);
	}

	/** Puts an empty mp3 where DomParser downloads that song of that album. */
	static File mp3(String album, String song) throws Exception {
		File file = Utilities.getSongFile(application(), album, song);
		// Fails if the album folder already exists, since mkdirs then returns false: one mp3 per
		// album per test.
		assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
		return file;
	}

	/** Starts the screen that activity asked for last, with the intent that it gave. */
	static <T extends Activity> T next(Activity activity, Class<T> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps album position on the launcher and waits for DomParser to list its songs. */
	static DomParser openAlbum(int position) throws Exception {
		ListAlbumActivity albums = launch().get();
		tap((ListView) albums.findViewById(R.id.lv_album), position);
		DomParser songs = next(albums, DomParser.class);
		ListView list = (ListView) songs.findViewById(R.id.listView1);
		// Polls for up to 500 × 10 ms = 5 s, idling the main looper each time so DomParser's
		// posted result is applied.
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("songs not listed", list.getAdapter());
		return songs;
	}
}
