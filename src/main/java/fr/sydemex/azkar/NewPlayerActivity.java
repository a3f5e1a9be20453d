/*
 * Builds a player screen from the intent's album name, start index and three lists, and keeps one
 * MediaPlayer for its whole life. Every change of song goes through playSong, which resets the
 * player, picks the local file or the link, starts it and reposts the 100 ms update task. Previous
 * and next call playSong with the neighbouring index and stop at both ends. The update task, the
 * seek bar callbacks and onDestroy share the handler and the player: dragging removes the task,
 * the end of a drag seeks and reposts it, and onDestroy removes it before the player is released.
 */
package fr.sydemex.azkar;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import fr.sydemex.azkar.util.Utilities;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays song pos of the album that DomParser opened, from its downloaded mp3 when that exists and
 * from its link otherwise, with previous and next within the album and a seek bar.
 */
public class NewPlayerActivity extends Activity implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * Left package-private; NewPlayerActivityTest reads the player's data source and playing state
	 * through it.
	 */
	MediaPlayer mp;
	private Handler mHandler = new Handler();
	private Utilities utils = new Utilities();
	private ImageButton btnPlay;
	private SeekBar songProgressBar;
	private TextView songTitleLabel;
	private TextView songAyatLabel;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;
	private String name_album;
	/**
	 * Index into all three lists below; playSong sets it, and next and previous read it to keep
	 * the move within 0 to size - 1.
	 */
	private int currentSongIndex;
	/**
	 * The three lists are parallel: one index gives a song's title, the text shown under it and
	 * its remote link, so every index played must exist in all three.
	 */
	private ArrayList<String> list_song;
	private ArrayList<String> list_song_ayat;
	private ArrayList<String> list;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
		songTitleLabel = (TextView) findViewById(R.id.songTitle);
		songAyatLabel = (TextView) findViewById(R.id.songAyat);
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);

		Intent intent = getIntent();
		name_album = intent.getStringExtra("ALBUM_NAME");
		// pos defaults to 0 when the intent lacks it, so the album's first song plays.
		currentSongIndex = intent.getIntExtra("pos", 0);
		list_song = (ArrayList<String>) intent.getSerializableExtra("list_song");
		list_song_ayat = (ArrayList<String>) intent.getSerializableExtra("list_song_ayat");
		list = (ArrayList<String>) intent.getSerializableExtra("list");

		// One player serves the whole activity: each song reuses it through reset, and onDestroy
		// releases it.
		mp = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer player)
			{
				// At the end of a song only the icon changes; no next song starts by itself.
				btnPlay.setImageResource(android.R.drawable.ic_media_play);
			}
		});
		songProgressBar.setOnSeekBarChangeListener(this);
		btnPlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The toggle follows the player's own state, so the icon matches whatever the
				// player is doing.
				if (mp.isPlaying())
				{
					mp.pause();
					btnPlay.setImageResource(android.R.drawable.ic_media_play);
				}
				else
				{
					mp.start();
					btnPlay.setImageResource(android.R.drawable.ic_media_pause);
				}
			}
		});
		findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// On the last song next is ignored; with 3 songs, a tap at index 2 does nothing.
				if (currentSongIndex < list_song.size() - 1)
				{
					playSong(currentSongIndex + 1);
				}
			}
		});
		findViewById(R.id.btnPrevious).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Previous is ignored at index 0, so the index never leaves the list.
				if (currentSongIndex > 0)
				{
					playSong(currentSongIndex - 1);
				}
			}
		});
		playSong(currentSongIndex);
	}

	/**
	 * Plays the song at index, from the mp3 that DomParser downloads when it exists, else from the
	 * song's link.
	 */
	private void playSong(int index)
	{
		// The index is stored before anything can fail, so next and previous still move from this
		// song when it can't be played.
		currentSongIndex = index;
		songTitleLabel.setText(list_song.get(index));
		songAyatLabel.setText(list_song_ayat.get(index));
		// Stops the previous song's ticks before reset, so no tick reads the player while it is
		// being reset.
		mHandler.removeCallbacks(mUpdateTimeTask);
		try
		{
			// reset returns a used player to idle, which setDataSource needs before it takes a new
			// source.
			mp.reset();
			File song = Utilities.getSongFile(this, name_album, list_song.get(index));
			// The local file is used only if it exists on disk; otherwise the remote link at the
			// same index is played.
			mp.setDataSource(song.exists() ? song.getPath() : list.get(index));
			// prepare is synchronous, so start can follow at once.
			mp.prepare();
			mp.start();
			btnPlay.setImageResource(android.R.drawable.ic_media_pause);
			// The bar restarts at 0, and the update chain removed above is posted again.
			songProgressBar.setProgress(0);
			updateProgressBar();
		}
		catch (Exception e)
		{
			// Any failure from reset to start lands here: the play icon and a toast show, and the
			// update task stays removed.
			btnPlay.setImageResource(android.R.drawable.ic_media_play);
			Toast.makeText(getApplicationContext(), "Song can't be played.", Toast.LENGTH_SHORT).show();
		}
	}

	private void updateProgressBar()
	{
		// The first tick comes 100 ms later; run reposts itself, so one post starts a chain that
		// lasts until removeCallbacks.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Moves the seek bar and the time labels with the player, every 100 ms.
	 */
	private Runnable mUpdateTimeTask = new Runnable()
	{
		public void run()
		{
			// Times are in milliseconds; Utilities turns them into text and a 0-100 value, e.g.
			// 2500 of 200000 ms shows 0:02 and sets the bar to 1.
			long totalDuration = mp.getDuration();
			long currentDuration = mp.getCurrentPosition();
			songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
			songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
			songProgressBar.setProgress(utils.getProgressPercentage(currentDuration, totalDuration));
			mHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Progress changes, from a drag or from the task, need no action; the seek happens only when
	 * the drag ends.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
	{
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// The updates stop while the user drags, so they don't move the bar under the finger.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// Removed again so that, with the post below, exactly one chain of ticks runs after the
		// drag.
		mHandler.removeCallbacks(mUpdateTimeTask);
		// The bar's 0-100 value is turned back into milliseconds of the current song, e.g. 50 of
		// 200000 ms seeks to 100000, shown as 1:40.
		mp.seekTo(utils.progressToTimer(seekBar.getProgress(), mp.getDuration()));
		updateProgressBar();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The task is removed before release, since a later tick would call getDuration on a
		// released player.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mp.release();
	}
}
