/*
 * Backs the track list of one album, where each row shows a track name, the entry at the same
 * position of a second text list, and a downloaded marker. For each bound row it builds the
 * expected mp3 path from the album name and the track name through Utilities.getSongFile. It shows
 * the marker only when that file exists, so the file system is checked on every bind. Rows are
 * recycled through a ViewHolder kept in the view's tag, which keeps lookups to the first
 * inflation.
 */
package fr.sydemex.azkar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.sydemex.azkar.R;
import fr.sydemex.azkar.util.Utilities;

import java.io.File;
import java.util.ArrayList;

public class AlbumListAdapter extends BaseAdapter {

    /**
     * Eleven background drawables from which getRandomBackground picks one.
     */
    int[] bgr_btn = new int[]{R.drawable.bgr_btn_1,
            R.drawable.bgr_btn_2, R.drawable.bgr_btn_3,
            R.drawable.bgr_btn_4, R.drawable.bgr_btn_5,
            R.drawable.bgr_btn_6, R.drawable.bgr_btn_7,
            R.drawable.bgr_btn_8, R.drawable.bgr_btn_9,
            R.drawable.bgr_btn_10, R.drawable.bgr_btn_11};
    private Context mContext;
    private ArrayList<String> mListAblum;
    private ArrayList<String> mListAblumAyat;
    private LayoutInflater mInflater;
    private File songFile = null;
    private String name_album;

    /**
     * list_song_ayat is read at the same positions as list_song, so it needs at least as many
     * entries.
     */
    public AlbumListAdapter(Context c, ArrayList<String> list_song, ArrayList<String> list_song_ayat, String name_album) {
        mContext = c;
        this.mListAblum = list_song;
        this.mListAblumAyat = list_song_ayat;
        mInflater = LayoutInflater.from(mContext);
        this.name_album = name_album;
    }

    @Override
    public int getCount() {
        return mListAblum.size();
    }

    @Override
    public Object getItem(int position) {
        return mListAblum.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * random background for all views
     */
    public int getRandomBackground() {
        // Math.random() is in [0,1), so the truncated product runs 0..10 for eleven entries. For
        // example, 0.3 × 11 = 3.3 gives index 3.
        int count = (int) (Math.random() * bgr_btn.length);
        return bgr_btn[count];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Only a new row is inflated and wired to its holder. A recycled row reuses its
            // holder, so no lookup is repeated.
            convertView = mInflater.inflate(R.layout.row_item_list, null);
            holder.mRowItem1 = (TextView) convertView.findViewById(R.id.tv_item_1);
            holder.mRowItem2 = (TextView) convertView.findViewById(R.id.imv_item_ayat);
            holder.imgViewDownload = (ImageView) convertView.findViewById(R.id.tv_item_download);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        holder.mRowItem1.setText(mListAblum.get(position));
        holder.mRowItem2.setText(mListAblumAyat.get(position));

        // The path is external storage / app name / album / track name + ".mp3", and the track
        // name is used exactly as shown in the row.
        // Kept in a field but replaced on every getView call, so it only ever describes the row
        // bound most recently.
        songFile = Utilities.getSongFile(mContext, name_album, mListAblum.get(position));

        // Both branches are needed because a recycled row keeps the visibility set for its
        // previous track. GONE also frees the marker's space rather than leaving a blank gap.
        if (!songFile.exists()) {
            holder.imgViewDownload.setVisibility(View.GONE);
        } else {
            holder.imgViewDownload.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView imgViewDownload;
        TextView mRowItem1;
        TextView mRowItem2;
    }

    /**
     * Left-pads a number to three digits. For example, 7 becomes "007", 42 becomes "042", and 123
     * or any longer value is returned unchanged.
     */
    private String appendDigits(int i) {
        if (String.valueOf(i).length() == 1) {
            return "00" + String.valueOf(i);
        } else if (String.valueOf(i).length() == 2) {
            return "0" + String.valueOf(i);
        } else {
            return String.valueOf(i);
        }

    }
}
