/*
 * Presents a checklist of DownloadModel items, where each row shows the song name and either a
 * checkbox, for items not yet downloaded, or a downloaded marker in its place. Ticking a checkbox
 * writes the new state straight back into the model at that position, so the caller reads
 * selections from the same list it passed in. The row's position travels in the checkbox tag,
 * which lets one listener body serve whichever item a recycled row currently shows.
 */
package fr.sydemex.azkar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import fr.sydemex.azkar.R;
import fr.sydemex.azkar.models.DownloadModel;

import java.util.ArrayList;

public class DownloadListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DownloadModel> arrayList;

	public DownloadListAdapter(Context context, ArrayList<DownloadModel> arrayList) {
		super();
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched from the system service on each call, even when the row is
		// recycled.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Holder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.row_item_multiple, null);

			holder = new Holder();
			holder.text = (TextView) convertView.findViewById(R.id.row_item_multiple_item_1);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.row_item_checkbox);
			holder.downloaded = (ImageView) convertView.findViewById(R.id.tv_item_download);
			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();
		}

		// Must be set before setChecked. The listener from the row's previous bind is still
		// attached, and setChecked fires it. With the tag already updated, that listener writes
		// the new item's own state back to the new item. It no longer overwrites the item the row
		// used to show.
		holder.checkBox.setTag(position);
		holder.text.setText(arrayList.get(position).songName);

		if (arrayList.get(position).isChecked) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		// Downloaded items hide the checkbox, so they cannot be ticked from the row. Their
		// isChecked keeps whatever value the model already holds.
		if(arrayList.get(position).isDownloaded)
        {
            holder.downloaded.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }
        else
        {
            holder.downloaded.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
        }

		// Replaces the listener from any earlier bind of this row. The position comes from the tag
		// rather than being captured, so it follows later rebinds.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Unboxes the Integer stored by setTag.
				int pos = (Integer) compoundButton.getTag();
				arrayList.get(pos).isChecked = isChecked;
			}
		});

		return convertView;
	}

	private class Holder {
		private TextView text;
		private CheckBox checkBox;
		private ImageView downloaded;
	}

}
