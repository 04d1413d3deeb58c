/*
 * Shows a list of string arrays as rows inflated from an item layout and added directly as child
 * views, without an adapter.
 */
package in.co.lanvelio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.co.lanvelio.exceptional.MyApp;

import java.util.List;

public class LinearLayoutListView extends LinearLayout {

	
	private LinearLayout getItemlayout(){
		return (LinearLayout) MyApp.getLayoutInflater().inflate(R.layout.send_order_shopping_list_item, null);
	}

	public LinearLayoutListView(Context context, AttributeSet as) {
		super(context,as);
	}

	/**
	 * Each array needs at least three entries: index 0 fills the name and index 2 the quantity,
	 * while index 1 is not read, so {"Milk","x","2"} shows Milk and 2. Existing rows are kept, and
	 * the first row of each call has its border hidden.
	 */
	public void add(List<String[]> items) {
		boolean isFirst = true;
		for (String [] item : items) {
			LinearLayout convertView = getItemlayout();
			
			if(isFirst){
				convertView.findViewById(R.id.border).setVisibility(View.GONE);
				isFirst = false;
			}
			
			TextView text = (TextView) convertView.findViewById(R.id.name);
			TextView quanity = (TextView) convertView.findViewById(R.id.quantity);
			text.setText(item[0]);
			quanity.setText(item[2]);
			addView(convertView);
		}
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
}
