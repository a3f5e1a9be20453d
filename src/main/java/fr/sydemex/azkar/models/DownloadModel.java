/*
 * Mutable per-song record shared by download rows and checkbox listeners.
 */
package fr.sydemex.azkar.models;

public class DownloadModel {
	public String songAddress;
	public String songName;
	public boolean isChecked = false;
    public boolean isDownloaded  = false;

}
