package fr.sydemex.azkar;

import android.app.DownloadManager;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host is Android 15, which takes only its standard public folders here; the app was written
 * for devices before Android 10, whose public dir is external storage / dirType for any dirType.
 */
@Implements(DownloadManager.Request.class)
public class ShadowLegacyDownloadRequest extends ShadowDownloadManager.ShadowRequest {
	@RealObject
	private DownloadManager.Request request;

	@Implementation
	@Override
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
		// dirType becomes a folder under the external storage root, and subPath is placed inside
		// it.
		setDestinationFromBase(new File(Environment.getExternalStorageDirectory(), dirType), subPath);
		// Returns the real request so chained calls on it go on.
		return request;
	}
}
