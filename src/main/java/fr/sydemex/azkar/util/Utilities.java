package fr.sydemex.azkar.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import fr.sydemex.azkar.R;

import java.io.File;

public class Utilities {

	/**
	 * Function to get Progress percentage
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public int getProgressPercentage(long currentDuration, long totalDuration){
		// Seconds are truncated before dividing: 1999 ms out of 4000 ms gives 1/4 = 25.
		Double percentage = (double) 0;

		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		// calculating percentage
		percentage =(((double)currentSeconds)/totalSeconds)*100;

		// return percentage
		return percentage.intValue();
	}

	/**
	 * Function to convert milliseconds to a timer string
	 * @param milliseconds
	 * */
	public String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";
		// Convert total duration into time
		int hours = (int)( milliseconds / (1000*60*60));
		// Minutes and seconds are taken from what is left after whole hours: 3 725 000 ms gives
		// "1:02:05", and 65 000 ms gives "1:05" with no hour part.
		int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		// Add hours if there
		if(hours > 0){
			finalTimerString = finalTimerString + hours + ":";
			// Minutes are two digits after an hour part
			if(minutes < 10){
				finalTimerString = finalTimerString + "0";
			}
		}

		// Prepending 0 to seconds if it is one digit
		if(seconds < 10){
			secondsString = "0" + seconds;
		}else{
			secondsString = "" + seconds;}

		finalTimerString = finalTimerString  + minutes + ":" + secondsString;

		// return timer string
		return finalTimerString;
	}

	/**
	 * Function to get Progress at different percentage
	 * @param progress - should be in percentage
	 * @param totalDuration
	 * returns current duration in milliseconds
	 * */
	public int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		// The total is cut down to whole seconds and the result is returned in whole seconds too:
		// 50% of 5 500 ms gives 2 000 ms.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);

		// return current duration in milliseconds
		return currentDuration * 1000;
	}
    public static void storeTime(Context c,String key, long value){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key,value);
        // commit writes synchronously and blocks the calling thread until the preferences are
        // saved.
        editor.commit();
    }
    /**
     * The mp3 that DomParser downloads for a song: external storage / app name / album / song + ".mp3".
     */
    public static File getSongFile(Context c, String album, String song){
        return new File(Environment.getExternalStorageDirectory().getPath() + File.separator + c.getString(R.string.app_name) + File.separator + album + File.separator + song + ".mp3");
    }
    public static long getTime(Context c,String key){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        // A key that was never stored reads back as 0.
        return preferences.getLong(key,0);
    }
}
