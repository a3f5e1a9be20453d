/*
 * Shows the songs of one album read from the bundled azkar.xml asset, opens the player screen for
 * a tapped song, and queues chosen songs for download through the system DownloadManager. onCreate
 * reads the album index and name from the launching intent, shows a progress dialog and starts
 * BackgroundThread, which fills three parallel lists (song addresses, names, ayat numbers) and
 * then messages handler on the main thread, where the list view and its click listener are set up.
 * The three lists share indices: row i in the view maps to list, list_song and list_song_ayat at
 * i, and both the player screen and the download dialog rely on that.
 */
package fr.sydemex.azkar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import fr.sydemex.azkar.adapter.AlbumListAdapter;
import fr.sydemex.azkar.adapter.DownloadListAdapter;
import fr.sydemex.azkar.models.DownloadModel;
import fr.sydemex.azkar.util.Utilities;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomParser extends Activity 
{
	/**
	 * Song addresses (the text content of each song element), index-aligned with list_song and
	 * list_song_ayat; parseXMLResponceDomParser replaces all three with new lists on each call.
	 */
	private ArrayList<String> list ;
	/**
	 * Indeterminate dialog shown by onCreate and cancelled by handler once parsing has finished.
	 */
	ProgressDialog myprogress;
	BackgroundThread backgroundThread;
	String name_album;
	String surahName;
	ListView listView;
	/**
	 * Zero-based position of the album element in azkar.xml, read from the ALBUM_ID int extra; a
	 * missing extra gives 0, the first album.
	 */
	int id_album = 0;
	/**
	 * Row last tapped, passed on to the player as the "pos" extra.
	 */
	private int pos;
	private ArrayList<String> list_song ;
	private ArrayList<String> list_song_ayat ;
	/**
	 * Address of the tapped song, taken from list at pos.
	 */
	private String LINK = null;
	private DownloadManager downloadManager;
	/**
	 * Activity-private preferences that map a downloaded song name to its DownloadManager id.
	 */
	private SharedPreferences preferences;
	private File path;
	private String fileName;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.dom);
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("E33E0605BE37245342CCDBD460628CFE")
		.build();
        adView.loadAd(adRequest);
        ImageView button = (ImageView) this.findViewById(R.id.title_share);
        TextView txtTitle = (TextView) findViewById(R.id.title);
		preferences = getPreferences(MODE_PRIVATE);
        downloadManager=(DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        ImageView mBtnHome = (ImageView) findViewById(R.id.btn_home);
        mBtnHome.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) {
				DomParser.this.onBackPressed();
			}
		});
        
        button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				share();
			}
		});
        id_album = getIntent().getIntExtra("ALBUM_ID", 0);
        name_album = getIntent().getStringExtra("ALBUM_NAME");
        txtTitle.setText(name_album);
        // The dialog is cancelable, so the user can close it before the list appears; the parse
        // keeps running regardless.
        myprogress = ProgressDialog.show(this,
				this.getResources().getString(R.string.app_name),
				this.getResources().getString(R.string.patientez_svp), true);
		myprogress.setCancelable(true);
		// Parsing runs off the main thread; its results reach the views only through handler.
		backgroundThread = new BackgroundThread();
        backgroundThread.start();
    }

	/**
	 * Adds three items in group 1 with ids 2 to 4; each listener returns false, so the click is
	 * not consumed and normal menu handling still runs.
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
		menu.add(1, 4, 0,
				getResources().getString(R.string.download)).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						showDownloadDialog();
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

	/**
	 * Back is routed to onBackPressed and reported as handled; every other key falls through to
	 * the default handling.
	 */
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Fills list and the two song lists in the background, then signals handler whether or not
	 * parsing threw.
	 */
	public class BackgroundThread extends Thread 
	{
		@Override
		public void run() 
		{
			try 
			{
				list = parseXMLResponceDomParser(id_album);
			} 
			catch (Exception exception) 
			{
				
			}
			// The empty message only marks completion; handler reads the results straight from the
			// fields.
			handler.sendMessage(handler.obtainMessage());
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main looper and handleMessage may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 // The adapter shows names and ayat numbers; addresses stay in list and are read only
			 // on click.
			 AlbumListAdapter adapter = new AlbumListAdapter(getApplicationContext(),list_song,list_song_ayat, name_album);
			 listView= (ListView) findViewById(R.id.listView1);
			 listView.setSelector(R.drawable.listselector);
			 listView.setAdapter(adapter);
			 // The user may already have cancelled the dialog, hence the isShowing check.
			 if (myprogress != null && myprogress.isShowing()) {
					myprogress.cancel();
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{
				    @Override
				    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				    {
				    	pos=position;
				    	try
				    	{
				    		// If list is shorter than the tapped position the exception is caught
				    		// and logged and no screen opens.
				    		LINK = list.get(pos);
				    		gotoNextScreen();
				    	}
				    	catch(Exception e)
				    	{
				    		e.printStackTrace();
				    	}
					}
				});
		}
	};

	/****************** Start Parse Response XML Data *****************/
	
	
	public ArrayList<String> parseXMLResponceDomParser(int id_album) {
		// The lists are replaced before parsing, so a repeated call never appends to earlier
		// results.
		list = new ArrayList<String>();
		list_song = new ArrayList<String>();
		list_song_ayat = new ArrayList<String>();
		
		
		InputStream inStream = null;
		try {
			inStream = DomParser.this.getApplicationContext().getAssets().open("azkar.xml");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(inStream, null);
			// getElementsByTagName returns album elements in document order, the same order
			// ListAlbumActivity uses to number albums.
			NodeList nl = doc.getElementsByTagName("album");
			
			// id_album picks the album by position, e.g. 2 selects the third album; an
			// out-of-range index yields null and the resulting exception is caught below, leaving
			// the lists empty.
			NodeList nl1 = nl.item(id_album).getChildNodes();
			
			// Only direct children are scanned; whitespace text nodes and other children fail the
			// name test and are skipped.
			for (int i = 0; i < nl1.getLength(); i++) {
				Node cd = nl1.item(i);
				if (cd.getNodeName().equalsIgnoreCase("song")) {
					list_song.add(((Element) cd).getAttribute("name"));
					list_song_ayat.add(((Element) cd).getAttribute("ayat_number"));
					// The address is the song's first child node value, so the text must come
					// first inside the element; a song with no child throws and ends the loop,
					// keeping what was collected before it.
					list.add(cd.getFirstChild().getNodeValue());
				}
			}
			
			return list;
		} catch (Exception e) {
			// On any failure the partly filled list is returned rather than null.
			e.printStackTrace();
		} finally {
			// The stream is closed on both the success and failure paths.
			try { if (inStream != null) inStream.close(); } catch (Exception e) { e.printStackTrace(); }
		}
		
		return list;

	}

/****************** End Parse Response XML Data *****************/
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		NotificationManager notificationManger = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManger.cancelAll();
	}
	
	/**
	 * Checks whether there is any usable method of connecting to the internet.
	 */
	@SuppressWarnings("deprecation")
	private boolean hasConnection() {

		boolean isInternetPresent = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// We need to first check if there is either mobile or wifi connectivity in the first place
		if (mConnectivityManager != null) 
		{
			boolean mobileNetworkAvailable = false, wifiNetworkAvailable = false;
			boolean wifiNetworkConnecetd = false, mobileNetworkConnecetd = false;
			// Either lookup can return null, for example when the device lacks that kind of
			// network, so both are checked before use.
			NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Check if we have access to the mobile network
			if (mobileInfo != null) {
				mobileNetworkAvailable = mobileInfo.isAvailable();
			}
			// check if we have access to wifi network
			if (wifiInfo != null) {
				wifiNetworkAvailable = wifiInfo.isAvailable();
			}

			// try to compute if we are actually connected
			if (wifiNetworkAvailable || mobileNetworkAvailable) {
				if (mobileInfo != null) {
					mobileNetworkConnecetd = mobileInfo.isConnectedOrConnecting();
				}
				if (wifiInfo != null) {
					wifiNetworkConnecetd = wifiInfo.isConnectedOrConnecting();
				}
			}
			// A network still connecting counts as present.
			if (mobileNetworkConnecetd || wifiNetworkConnecetd) {
				isInternetPresent = true;
			} 
			else 
			{
				isInternetPresent = false;
			}
		}
		return isInternetPresent;
	}
	
	/**
	 * Opens a chooser to send a plain-text store link for this package.
	 */
	private void share(){
		final String appPackageName = this.getPackageName();
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.share_this_app) + " " + getString(R.string.app_name));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+appPackageName);
		startActivity(Intent.createChooser(sharingIntent,getString(R.string.share_this_app)));
	}
	
	/**
	 * Hands the player the album, the tapped position and all three lists so it can move between
	 * songs.
	 */
	private void gotoNextScreen(){
		
		Intent intent = new Intent(DomParser.this, NewPlayerActivity.class);
		// ALBUM_ID leaves as a String, unlike the int this activity reads, so the receiver must
		// read it as a string.
		intent.putExtra("ALBUM_ID", String.valueOf(id_album));
		intent.putExtra("ALBUM_NAME", name_album);
		intent.putExtra("LINK", LINK);
		intent.putExtra("pos", pos);
		intent.putExtra("list_song", list_song);
		intent.putExtra("list_song_ayat", list_song_ayat);
		intent.putExtra("list", list);
		startActivity(intent);
		
	}
	
	/**
	 * Lets the user check songs of the album and downloads each checked one; songs whose mp3
	 * already exists show the icon in place of the checkbox.
	 */
	private void showDownloadDialog(){
		final ArrayList<DownloadModel> models = new ArrayList<DownloadModel>();
		// Iterates over list's size, so list_song must be at least as long.
		for (int i = 0; i < list.size(); i++) {
			DownloadModel model = new DownloadModel();
			model.songAddress = list.get(i);
			model.songName = list_song.get(i);
			// A song counts as downloaded when the file Utilities.getSongFile resolves for album
			// and song name already exists.
			model.isDownloaded = Utilities.getSongFile(this, name_album, model.songName).exists();
			models.add(model);
		}
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_download);
		((ListView) dialog.findViewById(R.id.lv_download)).setAdapter(new DownloadListAdapter(this, models));
		dialog.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				for (DownloadModel model : models) {
					if (model.isChecked) {
						// The song name serves both as the notification title and as the file
						// name.
						downloadLink(Uri.parse(model.songAddress), model.songName, model.songName);
					}
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Checks in order: connection, then the album folder is created, then external storage is
	 * mounted, then more than 10 MB is free; each failed check shows a toast and queues nothing.
	 */
	private void downloadLink(Uri mUri, String message, String downloadFileName){
		
		try {
			
			if (hasConnection()) {
				// Target folder is <external storage>/<app name>/<album>, created ahead of the
				// request so it already exists.
				path = new File(Environment.getExternalStorageDirectory(),"/"+getString(R.string.app_name) + File.separator + name_album);
				if (!path.exists()) {
					path.mkdirs();
				}

				if (isSdPresent()) {

					if (getAvailableSpaceInMB() > 10) {
						
						fileName = downloadFileName;
						
						DownloadManager.Request request = new DownloadManager.Request(mUri);
				    	request.setDescription(getResources().getString(R.string.telechargement_encours_one_surah));
				    	request.setTitle(message);
				    	// Saves to <app name>/<album>/<song name>.mp3 under the external storage
				    	// root, the same folder created above.
				    	request.setDestinationInExternalPublicDir("/"+getResources().getString(R.string.app_name), name_album + File.separator + downloadFileName + ".mp3");
				        long download_id = downloadManager.enqueue(request);
				        
				        Toast.makeText(getApplicationContext(),
								"Surah is downloading.", Toast.LENGTH_SHORT)
								.show();
				        SharedPreferences.Editor PrefEdit = preferences.edit();
				        // Keyed by song name, so downloading the same song again overwrites the
				        // stored id.
				        PrefEdit.putLong(fileName, download_id);
				        PrefEdit.commit();
					} else {
						Toast.makeText(getApplicationContext(),
								"Not enough free space.", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"External Stroage not available.",
							Toast.LENGTH_SHORT).show();
				}
			} 
			else
			{
				Toast.makeText(getApplicationContext(), R.string.connecter_internet, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	private boolean isSdPresent() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
	
	private float getAvailableSpaceInMB() {
		final long SIZE_KB = 1024L;
		final long SIZE_MB = SIZE_KB * SIZE_KB;
		long availableSpace = -1L;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		// Both factors are widened to long before multiplying, e.g. 1,000,000 blocks of 4096 bytes
		// is 4,096,000,000, beyond int range.
		availableSpace = (long) stat.getAvailableBlocks()
				* (long) stat.getBlockSize();
		// Long division truncates to whole MB before the float return, e.g. 10.9 MB free returns
		// 10 and fails the > 10 check.
		return availableSpace / SIZE_MB;
	}
	
}
