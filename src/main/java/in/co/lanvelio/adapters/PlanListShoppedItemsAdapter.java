/*
 * Binds purchased shopping items as struck-through name rows in the plan list.
 */
package in.co.lanvelio.adapters;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.local_model.ShopItemLocalModel;

public class PlanListShoppedItemsAdapter extends MyArrayAdapter<ShopItemLocalModel> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView == null) {
            convertView = MyApp.inflate(R.layout.buy_list_shopping_item, parent, false);
            tv = (TextView) convertView.findViewById(R.id.name);
            // The strike-through flag is set only when a view is inflated. Reused views keep it,
            // so every row this adapter binds is drawn struck through.
            tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            tv = (TextView) convertView.findViewById(R.id.name);
        }
        ShopItemLocalModel item = getItem(position);
        tv.setText(item.getDisplayString());
        return convertView;
    }
}
