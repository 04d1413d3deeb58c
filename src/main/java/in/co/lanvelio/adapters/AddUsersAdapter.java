/*
 * Lists group members from the local users table, showing each name and mail id in a recycled row;
 * reload reads every user and replaces the adapter contents.
 */
package in.co.lanvelio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.local_db.AddUsersLocalDB;
import in.co.lanvelio.local_model.GroupMemberLocalModel;

public class AddUsersAdapter extends MyArrayAdapter<GroupMemberLocalModel> {

    /**
     * Relies on the no-argument MyArrayAdapter constructor, which binds to the application context
     * and simple_list_item.
     */
    public AddUsersAdapter(Context c) {
    }

    public void reload() {
        AddUsersLocalDB audb = new AddUsersLocalDB();
        reload(audb.getAllUsers());
        // The DB helper is closed as soon as the rows have been loaded into the adapter.
        audb.close();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = MyApp.inflate(R.layout.display_user_item, parent, false);
        }

        TextView username = (TextView) convertView.findViewById(R.id.display_user_name);
        TextView usermailid = (TextView) convertView.findViewById(R.id.display_user_mailid);
        GroupMemberLocalModel user = getItem(position);
        username.setText(user.getDisplayUserNameString());
        // A mail id stored as the text "null" shows as empty; the test calls equals on the value,
        // so a real null here throws a NullPointerException.
        if (!user.getDisplayUserMailidString().equals("null")) {
            usermailid.setText(user.getDisplayUserMailidString());
        } else {
            usermailid.setText("");
        }
        return convertView;
    }


}
