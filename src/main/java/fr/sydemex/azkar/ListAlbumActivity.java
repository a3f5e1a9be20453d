/*
 * Lists the albums found in azkar.xml with the number of files already stored for each, and opens
 * DomParser for a tapped album, sometimes after an interstitial ad. onCreate may show a notice
 * dialog until dismissed, when the SIM or network country is in a fixed set or unknown, then loads
 * ads and starts getdataAsync, which reads album authors off the main thread and then builds the
 * adapter and click listener. A row's position is also the album's index among album elements,
 * which DomParser uses to find its songs. File counts are recomputed on every resume once data is
 * loaded, so downloads made in DomParser show on return.
 */
package fr.sydemex.azkar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import fr.sydemex.azkar.adapter.AlbumAdapter;
import fr.sydemex.azkar.util.Utilities;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListAlbumActivity extends Activity {
	
	/**
	 * Album labels taken from each album's author attribute, in document order, so a row index
	 * equals the album index.
	 */
	ArrayList<String>  mArrayListAlbum;
	AlbumAdapter mAdapter;
	ListView mListView;
	
	InterstitialAd mInterstitialAd;
	/**
	 * Stays -1 until a row is tapped; startNewActivity reads it, including after an ad closes.
	 */
	private int positionClicked=-1;
	/**
	 * Mirrors the "isFirstRun" preference, which is cleared only by tapping the close text.
	 */
	private boolean isFirstRun = true;
	private SharedPreferences prefs;
	/**
	 * Lower-case two-letter country code, or null when none could be read.
	 */
	String locale;
	
	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_album_layout);
		locale = getUserCountry(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Default shared preferences, so the flag outlives this activity instance.
		isFirstRun = prefs.getBoolean("isFirstRun", true);
		
		// checkEuropeanCountry is also true when no country is known, so the dialog shows then as
		// well.
		if(isFirstRun && checkEuropeanCountry())
		{
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_ad);
			TextView txtMessage = (TextView)dialog.findViewById(R.id.dialog_text_ad);
			TextView txt_close = (TextView)dialog.findViewById(R.id.dialog_close);
			txtMessage.setClickable(true);
			// Dismissing with back or an outside tap leaves the flag true, so the dialog returns
			// on the next launch.
			dialog.setCancelable(true);
			txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
			String text_ad = getResources().getString(R.string.message_ad_arabe);
			txtMessage.setText(Html.fromHtml(text_ad));
			txt_close.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
					prefs.edit().putBoolean("isFirstRun", false).commit();
				}
			});
			dialog.show();
		}
		
		
		// Create the interstitial
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// The first ad is requested at once; onAdClosed below loads the next one and then opens
		// the album.
		requestNewInterstitial();
			mInterstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					requestNewInterstitial();
					// Opens the album only after the ad closes, using the position stored when the
					// row was tapped.
					startNewActivity();
				}
			});
		
		AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("E33E0605BE37245342CCDBD460628CFE")
		.build();
        adView.loadAd(adRequest);
		ImageView button = (ImageView) this.findViewById(R.id.title_share); 
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		mListView=(ListView) findViewById(R.id.lv_album);
		mListView.setSelector(R.drawable.listselector);
		new getdataAsync().execute();
		
	}
	
	private void requestNewInterstitial()
	{
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("E33E0605BE37245342CCDBD460628CFE")
		.build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	/**
	 * False until the first load finishes, so onResume skips the adapter before mArrayListAlbum
	 * exists.
	 */
	private boolean dataloaded = false;
	@Override
	protected void onResume() 
	{
		super.onResume();
		if(dataloaded){
			loadAdapter();
		}
	}

	/**
	 * Counts every entry in <external storage>/<app name>/<album>, including non-mp3 files and
	 * subfolders; a missing folder makes listFiles return null and the count 0, e.g. three
	 * downloaded songs show "3".
	 */
	private void loadAdapter() {
		ArrayList<String>  mArrayListAlbumCount = new ArrayList<String>();
		
		if(mArrayListAlbum!= null && mArrayListAlbum.size()>0){
			for( int i = 0; i<  mArrayListAlbum.size(); i++){
				int count = 0;
				File albumDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + getResources().getString(R.string.app_name) + File.separator + mArrayListAlbum.get(i) + File.separator);
				File[] files = albumDir.listFiles();
				if(files != null)
				{
					for(int j=0; j<files.length; j++){
						count ++;
					}
				}
				mArrayListAlbumCount.add(String.valueOf(count));
			}
		}
		
		// With no albums loaded the adapter gets an empty count list.
		mAdapter = new AlbumAdapter(getApplicationContext(),mArrayListAlbum, mArrayListAlbumCount);
		mListView.setAdapter(mAdapter);
	}
	
	class getdataAsync extends AsyncTask<Void, Void, Void> 
	{

		/**
		 * Not cancelable, so the list stays blocked until parsing ends.
		 */
		ProgressDialog myprogress;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			myprogress = ProgressDialog.show(ListAlbumActivity.this,
					getResources().getString(R.string.app_name),
					getResources().getString(R.string.patientez_svp), true);
			myprogress.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread and sets mArrayListAlbum, which onPostExecute then reads on
			// the main thread.
			getListAlbum();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			if (ListAlbumActivity.this == null) {
					return;
				}
			if (myprogress != null && myprogress.isShowing()) 
				{
					myprogress.dismiss();
				}
			// The adapter is built before the flag is set, so later resumes rebuild it with fresh
			// counts.
			loadAdapter();
			dataloaded = true;
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			    {
			    	positionClicked=position;
					// Show the interstitial at most once every five minutes
					if(mInterstitialAd.isLoaded() && System.currentTimeMillis() - Utilities.getTime(ListAlbumActivity.this,"time") > 300000L)
					{
						// The time is stored before showing, so the five-minute window starts at
						// display.
						Utilities.storeTime(ListAlbumActivity.this, "time", System.currentTimeMillis());
						mInterstitialAd.show();
					} else {
						startNewActivity();
					}
			    	}
				});
			}
	}
	
	/**
	 * Starts new Activity
	 */
	private void startNewActivity(){
		// Sends ALBUM_ID as an int; positionClicked must already hold a valid row.
		Intent it = new Intent(ListAlbumActivity.this, DomParser.class);
	    it.putExtra("ALBUM_ID", positionClicked);
	    it.putExtra("ALBUM_NAME", mArrayListAlbum.get(positionClicked));
	    startActivity(it);
	}
    /**
	 * Get all Albums from the bundled XML
	 * */

    public void getListAlbum() 
    {
    	// A new list each call, so reloading never duplicates albums.
    	mArrayListAlbum = new ArrayList<String>();
    	InputStream inStream = null;
    		try {
    			inStream = ListAlbumActivity.this.getApplicationContext().getAssets().open("azkar.xml");
    			
    			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(inStream);
    			// Merges adjacent text nodes throughout the document before it is read.
    			doc.getDocumentElement().normalize();
    		 
    			
    			// Same document-order lookup DomParser uses, which keeps album indices matching
    			// between the two screens.
    			NodeList nList = doc.getElementsByTagName("album");
    			
    			for (int temp = 0; temp < nList.getLength(); temp++) {
    		      Node nNode = nList.item(temp);
    		 
    		      if (nNode.getNodeType() == Node.ELEMENT_NODE) {
    		 
    		         Element eElement = (Element) nNode;
    		         // An album without an author attribute still gets a row, with an empty label.
    		         mArrayListAlbum.add(eElement.getAttribute("author"));
    		         
    		      }
    		    }
    			
    		} 
    		catch (Exception e) {
    			// On failure the list keeps whatever was read, possibly nothing, and the empty
    			// list is still shown.
    			e.printStackTrace();
    		}
    		finally {
    			try { if (inStream != null) inStream.close(); } catch (Exception e) { e.printStackTrace(); }
    		}
    }
    
	/**
	 * Adds only the rate and other-apps items; this screen has no download item.
	 */
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menu.add(1, 2, 0,
				getResources().getString(R.string.noter_app)).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() 
				{
					public boolean onMenuItemClick(MenuItem item) 
					{
						rate();
						return false;
					}
				});
		menu.add(1, 3, 0,
				getResources().getString(R.string.other_app)).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						otherapp();
						return false;
					}
				});
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Opens this package's store details page through the market: URI scheme.
	 */
	public void rate() {

		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + this.getPackageName()));
				startActivity(intent);

		}

		/**
		 * Opens a store search for a fixed publisher query.
		 */
		public void otherapp() {

		Intent intent = new Intent(Intent.ACTION_VIEW,
		Uri.parse("market://search?q=pub:Sample+Studio"));
		startActivity(intent);
		}
	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		NotificationManager notificationManger = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManger.cancelAll();
	}
	
	/**
	 * Opens a chooser to send a plain-text store link for this package.
	 */
	private void share()
	{
		final String appPackageName = this.getPackageName();
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(R.string.share_this_app) + " " + getString(R.string.app_name));
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+appPackageName);
		startActivity(Intent.createChooser(sharingIntent,getString(R.string.share_this_app)));
	}
	
	/**
	 * Compares locale, ignoring case, against a fixed list of two-letter codes, e.g. "fr" matches
	 * "FR"; with no known locale the first check already returns true.
	 */
	@SuppressLint("DefaultLocale")
	private boolean checkEuropeanCountry()
	{
		return (checkEqual("AD") || checkEqual("AL") || checkEqual("AT")
				|| checkEqual("BA") || checkEqual("BE") || checkEqual("BG")
				|| checkEqual("BY") || checkEqual("CH") || checkEqual("CY")
				|| checkEqual("CZ") || checkEqual("DE") || checkEqual("DK")
				|| checkEqual("EE") || checkEqual("ES") || checkEqual("FI")
				|| checkEqual("FO") || checkEqual("FR") || checkEqual("GB") || checkEqual("GG")
				|| checkEqual("GI") || checkEqual("GR") || checkEqual("HR")
				|| checkEqual("HU") || checkEqual("IE") || checkEqual("IM")
				|| checkEqual("IS") || checkEqual("IT") || checkEqual("JE")
				|| checkEqual("LI") || checkEqual("LT") || checkEqual("LU")
				|| checkEqual("LV") || checkEqual("MC") || checkEqual("MD")
				|| checkEqual("MK") || checkEqual("MT") || checkEqual("NL")
				|| checkEqual("NO") || checkEqual("PL") || checkEqual("PT")
				|| checkEqual("RO") || checkEqual("RU") || checkEqual("SE")
				|| checkEqual("SI") || checkEqual("SJ") || checkEqual("SK")
				|| checkEqual("SM") || checkEqual("TR") || checkEqual("UA")
				|| checkEqual("UK") || checkEqual("VA") || checkEqual("YU"));
	}

	private boolean checkEqual(String check)
	{
		// An empty or null locale matches every code.
		return (!TextUtils.isEmpty(locale)) ? locale.equalsIgnoreCase(check) : true;
	}
	
	/**
	 * Tries the SIM country first, then the network country on non-CDMA phones, accepting only
	 * two-letter values lower-cased with Locale.US; any exception or missing code yields null.
	 */
	public static String getUserCountry(Context context) 
	{
	        try {
	        	final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        	final String simCountry = tm.getSimCountryIso();
	        	if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
	        		return simCountry.toLowerCase(Locale.US);
	        	}
	        	else if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is only used on non-CDMA phones
	        		String networkCountry = tm.getNetworkCountryIso();
	        		if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
	        				return networkCountry.toLowerCase(Locale.US);
	        		}
	        	}
	        }
	        catch (Exception e) { }
	        return null;
	    }
}
