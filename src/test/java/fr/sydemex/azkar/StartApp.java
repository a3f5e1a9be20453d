package fr.sydemex.azkar;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, from the manifest's launcher entry, and prints the
 * album list that it shows: mvn test -Dtest=StartApp (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Starts the same screen as the launcher, with its albums already loaded.
		ListAlbumActivity activity = Screens.launch().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_album);
		Adapter adapter = list.getAdapter();
		System.out.println(activity.getClass().getName() + " shows " + adapter.getCount() + " albums:");
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows come straight from the adapter, so printing needs no layout pass.
			View row = Screens.row(list, i);
			System.out.println("  " + ((TextView) row.findViewById(R.id.tv_item_1)).getText()
					+ "    " + ((TextView) row.findViewById(R.id.tv_download_count)).getText());
		}
	}
}
