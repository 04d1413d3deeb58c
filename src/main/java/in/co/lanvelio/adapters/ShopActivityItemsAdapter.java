/*
 * Binds shopping items to shop-screen rows whose text is struck through when the item is
 * purchased.
 */
package in.co.lanvelio.adapters;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.local_model.ShopItemLocalModel;

public class ShopActivityItemsAdapter extends MyArrayAdapter<ShopItemLocalModel> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopItemLocalModel item = getItem(position);

        if (convertView == null) {
            convertView = MyApp.inflate(R.layout.activity_shop_listview_item, parent, false);
        }
        TextView tv = (TextView)convertView.findViewById(R.id.tx);
        tv.setText(item.getDisplayString());

        if (item.isPurchased()) {
            // Both branches are needed because a reused view still carries the strike-through
            // state of the item it last showed.
            tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            tv.getPaint().setStrikeThruText(false);
        }

        return convertView;
    }

}
