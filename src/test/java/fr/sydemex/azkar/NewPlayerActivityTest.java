/*
 * Tests NewPlayerActivity as reached from the song list: each test opens an album and taps a song
 * through Screens, then starts the player with the intent that DomParser started.
 * ShadowMediaPlayer plays no sound; @Before gives every source 200000 ms, and each test reads
 * through the shadow which source the player took. Time labels are checked by idling the main
 * looper, which runs the player's 100 ms update task.
 */
package fr.sydemex.azkar;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NewPlayerActivityTest {
	/**
	 * Link of album 0's first song.
	 */
	private static final String FIRST_MORNING_LINK = "https://example.com/azkar/morning/1.mp3";

	@Before
	public void everySongLastsThreeMinutesTwenty() {
		// 200000 ms is 3:20; the 0 is the preparation delay, so prepare completes at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
	}

	/** Opens the album at that position from the launcher and taps the song on DomParser's list. */
	private static NewPlayerActivity play(int album, int song) throws Exception {
		DomParser songs = Screens.openAlbum(album);
		Screens.tap((ListView) songs.findViewById(R.id.listView1), song);
		return Screens.next(songs, NewPlayerActivity.class);
	}

	private static String text(NewPlayerActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private static DataSource source(NewPlayerActivity player) {
		// Reads the package-private player field directly.
		return shadowOf(player.mp).getDataSource();
	}

	@Test
	public void tappingASongPlaysItsLink() throws Exception {
		// Album 1, song 1 has no mp3, so its link is the source.
		NewPlayerActivity player = play(1, 1);
		assertEquals("التسبيح", text(player, R.id.songTitle));
		assertEquals("100", text(player, R.id.songAyat));
		assertEquals(DataSource.toDataSource("https://example.com/azkar/evening/2.mp3"), source(player));
		assertTrue(player.mp.isPlaying());
	}

	@Test
	public void theDownloadedMp3IsPlayedBeforeTheLink() throws Exception {
		// Song 0 of album 1 gets a file and song 1 has none, so next falls back to the link.
		File mp3 = Screens.mp3("أذكار المساء", "خواتيم البقرة");
		NewPlayerActivity player = play(1, 0);
		assertEquals(DataSource.toDataSource(mp3.getPath()), source(player));
		player.findViewById(R.id.btnNext).performClick();
		assertEquals(DataSource.toDataSource("https://example.com/azkar/evening/2.mp3"), source(player));
	}

	@Test
	public void previousAndNextStopAtTheEndsOfTheAlbum() throws Exception {
		// Starting at the last of three songs, next is ignored; two previous taps reach index 0,
		// and the third is ignored.
		NewPlayerActivity player = play(0, 2);
		player.findViewById(R.id.btnNext).performClick();
		assertEquals("سيد الاستغفار", text(player, R.id.songTitle));
		player.findViewById(R.id.btnPrevious).performClick();
		assertEquals("المعوذات", text(player, R.id.songTitle));
		player.findViewById(R.id.btnPrevious).performClick();
		player.findViewById(R.id.btnPrevious).performClick();
		assertEquals("آية الكرسي", text(player, R.id.songTitle));
		assertEquals(DataSource.toDataSource(FIRST_MORNING_LINK), source(player));
		assertTrue(player.mp.isPlaying());
	}

	@Test
	public void timeLabelsFollowThePlayerAndDraggingTheBarSeeks() throws Exception {
		NewPlayerActivity player = play(0, 0);
		// 2500 ms of looper time runs about 25 ticks; 2500 of 200000 ms shows as 0:02 and gives 1
		// on the bar.
		ShadowLooper.idleMainLooper(2500, MILLISECONDS);
		assertEquals("0:02", text(player, R.id.songCurrentDurationLabel));
		assertEquals("3:20", text(player, R.id.songTotalDurationLabel));
		SeekBar bar = (SeekBar) player.findViewById(R.id.songProgressBar);
		assertEquals(1, bar.getProgress());

		// setProgress alone does not seek; onStopTrackingTouch is called by hand so the player
		// reads 50 and seeks to 100000 ms.
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// One 100 ms tick is needed before the label shows the new position, 1:40.
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		assertEquals("1:40", text(player, R.id.songCurrentDurationLabel));
	}

	@Test
	public void aSongThatCannotBeSetShowsAToastAndTheOthersStillPlay() throws Exception {
		// The first link throws from setDataSource; the player catches it, and next still plays
		// song 1 because the index was set before the failure.
		ShadowMediaPlayer.addException(DataSource.toDataSource(FIRST_MORNING_LINK), new IOException());
		NewPlayerActivity player = play(0, 0);
		assertEquals("Song can't be played.", ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.btnNext).performClick();
		assertTrue(player.mp.isPlaying());
	}
}
