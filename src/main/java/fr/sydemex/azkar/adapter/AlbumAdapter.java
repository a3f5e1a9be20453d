/*
 * Backs a list of albums where each row shows an album name and, beside it, the entry at the same
 * position of a parallel count list with a space and a fixed Arabic word appended. Rows are
 * recycled through a ViewHolder stored in the view's tag, so the child views are looked up only
 * when a row is first inflated. getCount reads only the album list, so the count list needs at
 * least as many entries.
 */
package fr.sydemex.azkar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.sydemex.azkar.R;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

	private ArrayList<String> mListAblum;
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<String> mArrayListAlbumCount;

	/**
	 * Eleven background drawables from which getRandomBackground picks one.
	 */
	int[] bgr_btn = new int[] {R.drawable.bgr_btn_1,
			R.drawable.bgr_btn_2, R.drawable.bgr_btn_3,
			R.drawable.bgr_btn_4, R.drawable.bgr_btn_5,
			R.drawable.bgr_btn_6, R.drawable.bgr_btn_7,
			R.drawable.bgr_btn_8, R.drawable.bgr_btn_9,
			R.drawable.bgr_btn_10, R.drawable.bgr_btn_11 };

	public AlbumAdapter(Context c, ArrayList<String> listAlbum,
			ArrayList<String> listAlbumCount) {
		mContext = c;
		this.mListAblum = listAlbum;
		this.mArrayListAlbumCount = listAlbumCount;
		mInflater = LayoutInflater.from(mContext);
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
		// The position doubles as the id.
		return position;
	}

	/*
	 * random background for all views
	 */
	public int getRandomBackground() {
		// Math.random() is in [0,1), so the truncated product runs 0..10 for eleven entries and
		// stays in bounds. For example, 0.95 × 11 = 10.45 becomes 10.
		int count = (int) (Math.random() * bgr_btn.length);
		return bgr_btn[count];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.row_item, null);
			holder.mRowItem1 = (TextView)convertView.findViewById(R.id.tv_item_1);
			holder.mRowItem2 = (TextView)convertView.findViewById(R.id.tv_download_count);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder)convertView.getTag();
		}

		holder.mRowItem1.setText(mListAblum.get(position));
		// Forced visible on every bind, whatever the layout's initial state.
		holder.mRowItem2.setVisibility(View.VISIBLE);
		// Reads the count list at the album's position.
		holder.mRowItem2.setText(mArrayListAlbumCount.get(position)+" ملف");
		return convertView;

	}

	private class ViewHolder {

		TextView mRowItem1;
		TextView mRowItem2;
	}

}
