/*
 * Lists items still to be bought for a set of categories, each row showing name and quantity with
 * unit. A select control and an edit icon are optional, chosen at construction. reload queries the
 * local shop item table by category ids; getView binds recycled rows and routes taps, long presses
 * and edit touches to one Listener. getAll returns a snapshot of the current rows as an array.
 */
package in.co.lanvelio.adapters;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ShopItem;

public class BuyListShoppingItemsAdapter extends MyArrayAdapter<ShopItemLocalModel> {
    Listener listener;
    /**
     * Fixed for the adapter's lifetime; when false, the edit icon keeps the visibility set in the
     * layout.
     */
    private boolean needEditButton = false;
    private boolean needSelectCheckbox = false;

    public BuyListShoppingItemsAdapter(Context c, boolean needEditButton, boolean needSelectCheckbox) {
        this.needEditButton = needEditButton;
        this.needSelectCheckbox = needSelectCheckbox;
    }

    public void reload(String[] categoryIds) {
        ShopItemLocalDB sildb = new ShopItemLocalDB();
        reload(sildb.getAllShoppingItemsByCategory(categoryIds));
        sildb.close();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = MyApp.inflate(R.layout.buy_list_shopping_item, parent, false);
        }

        TextView text = (TextView) convertView.findViewById(R.id.name);
        TextView quanity = (TextView) convertView.findViewById(R.id.quantity);
        ImageView edit = (ImageView) convertView.findViewById(R.id.edit);
        final ShopItemLocalModel item = getItem(position);

        text.setText(item.getDisplayString());

        // The cast expects every model to wrap a ShopItem; any other item type throws
        // ClassCastException here.
        quanity.setText(((ShopItem) item.getItem()).getQuantityAndUnitText());

        // Visibility is only ever set to VISIBLE, never reset, which matches recycled rows because
        // the flag cannot change after construction.
        if (needSelectCheckbox) {
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (null != listener) {
                        listener.onSelect(item);
                    }

                }
            };
            View select = convertView.findViewById(R.id.select);
            select.setOnClickListener(onClickListener);
            select.setVisibility(View.VISIBLE);
        }

        // A long press on the text area asks for the item menu; returning true consumes the press
        // so no click follows it.
        convertView.findViewById(R.id.text).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                if (null != listener)
                    listener.onMenu(item);
                return true;
            }
        });
        if (needEditButton) {
            edit.setVisibility(View.VISIBLE);
            // onEdit runs for each touch event the icon receives, not once per click, and
            // returning false leaves the event to the view's own handling.
            edit.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if (null != listener) {
                        listener.onEdit(item);
                    }
                    return false;
                }
            });
        }
        return convertView;
    }


    /**
     * Replaces any earlier listener; row events are dropped while it is null.
     */
    public void addListner(Listener listner) {
        this.listener = listner;
    }

    public interface Listener {
        void onEdit(ShopItemLocalModel item);

        void onSelect(ShopItemLocalModel item);

        void onMenu(ShopItemLocalModel item);
    }

    /**
     * Copies the current rows into a new array, so a later reload does not change the returned
     * array.
     */
    public ShopItemLocalModel[] getAll() {
        return _getAll().toArray(new ShopItemLocalModel[0]);
    }
}
