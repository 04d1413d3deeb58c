/*
 * Base class for the app's list adapters, adding bulk loading from an array, replacement at a
 * position and a list snapshot on top of ArrayAdapter. The no-argument constructor binds to the
 * application context and simple_list_item, so subclasses that draw their own rows in getView can
 * be created without a context.
 */
package in.co.lanvelio.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;

import java.util.ArrayList;
import java.util.List;

public abstract class MyArrayAdapter<T> extends ArrayAdapter<T> {
    public static final int SIMPLE_LIST_ITEM = R.layout.simple_list_item;

    public MyArrayAdapter() {
        super(MyApp.getAppContext(), SIMPLE_LIST_ITEM);
    }

    public MyArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void add(T[] items) {
        for (T item: items) {
            add(item);
        }
    }

    public void reload(T[] items) {
        // clear and each add fire a change notification while ArrayAdapter's notifyOnChange is on.
        clear();
        add(items);
    }

    public void replace(T item, int position) {
        // Removes by value, not by index, so if an equal item sits earlier in the list that one is
        // removed, while the new item still goes in at position.
        remove(getItem(position));
        insert(item, position);
    }

    /**
     * Copies the rows into a new list in adapter order, so callers can convert it without touching
     * the adapter's own storage.
     */
    protected List<T> _getAll() {
        int totalItems = getCount();
        final List<T> items = new ArrayList<T>();
        for (int i = 0; i < totalItems; ++i) {
            items.add(getItem(i));
        }
        return items;
    }
}
