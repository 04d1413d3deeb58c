package in.co.lanvelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.activities.EnrollMyStoreActivity;

import java.util.ArrayList;

/**
 * Multi-select list of store categories. The checked state lives in
 * EnrollMyStoreActivity.checkSelected, at the same index as items.
 */
public class DropDownListAdapter extends BaseAdapter {

	/**
	 * Checked items joined with ", ", kept static so the activity can read it after the popup is
	 * gone.
	 */
	private static String selected = "";
	private ArrayList<String> items;
	private TextView selectedTv;
	private LayoutInflater inflater;

	public DropDownListAdapter(Context context, ArrayList<String> items, TextView tv) {
		this.items = items;
		this.selectedTv = tv;
		inflater = LayoutInflater.from(context);
	}

	public static String getSelected() {
		return selected;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drop_down_list_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.textview);
		tv.setText(items.get(position));

		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		checkBox.setChecked(EnrollMyStoreActivity.checkSelected[position]);
		// A click listener, not a checked-change one, so setChecked on a recycled row does not
		// toggle the flag.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EnrollMyStoreActivity.checkSelected[position] = !EnrollMyStoreActivity.checkSelected[position];
				updateSelected();
			}
		});
		return convertView;
	}

	private void updateSelected() {
		selected = "";
		for (int i = 0; i < items.size(); i++) {
			if (EnrollMyStoreActivity.checkSelected[i]) {
				if (!selected.equals("")) {
					selected += ", ";
				}
				selected += items.get(i);
			}
		}
		selectedTv.setText(selected);
	}
}
