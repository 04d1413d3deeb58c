/*
 * Wraps a GroupMembers item in MyModelLocal for the group_member table and exposes its name and
 * email for display. Two static readers turn a query cursor into an array of wrappers, one per
 * row. getAll goes through the Cursor constructor. getFrom builds the item with
 * GroupMembers.getFrom and then stores the row's primary_key_id as the primary key.
 */
package in.co.lanvelio.local_model;

import android.database.Cursor;

import in.co.lanvelio.models.GroupMembers;
import in.co.lanvelio.models.MyModel;
import in.co.lanvelio.models.MyModelLocal;
import in.co.lanvelio.models.TableHelper;

import java.util.ArrayList;
import java.util.List;

/*
This class stands for all the users who may contribute to a group
 */
public class GroupMemberLocalModel extends MyModelLocal implements TableHelper {
    /**
     * Public and non-final, so reassigning it changes what getTableName returns for every
     * instance.
     */
    public static String NAME = "group_member";

    public GroupMemberLocalModel(MyModel item) {
        super(item);
    }


    public GroupMemberLocalModel() {
        this(new GroupMembers());
    }

    /**
     * super(cursor) runs first; then the item is set to a GroupMembers read from the cursor's
     * current row.
     */
    public GroupMemberLocalModel(Cursor cursor) {
        super(cursor);
        setItem(new GroupMembers(cursor));
    }


    public static GroupMemberLocalModel[] getAll(Cursor cursor) {
        List<GroupMemberLocalModel> ret = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ret.add(new GroupMemberLocalModel(cursor));
            } while (cursor.moveToNext());
        }
        return ret.toArray(new GroupMemberLocalModel[0]);
    }

    /**
     * Both display getters cast item to GroupMembers, so a wrapper built around another MyModel
     * type throws ClassCastException here.
     */
    public String getDisplayUserNameString()
    {
        return ((GroupMembers) item).getName();
    }

    public String getDisplayUserMailidString()
    {
        return ((GroupMembers) item).getEmail();
    }

    @Override
    public String getTableName() {
        return NAME;
    }
    /**
     * Prints the number of wrappers built to standard output before returning; a null or empty
     * cursor prints size 0 and returns an empty array.
     */
    public static GroupMemberLocalModel[] getFrom(Cursor cursor) {
        List<GroupMemberLocalModel> ret = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                GroupMemberLocalModel groupMemberLocalModel = new GroupMemberLocalModel(GroupMembers.getFrom(cursor));
                groupMemberLocalModel.setPrimaryKey(cursor.getLong(cursor.getColumnIndex("primary_key_id")));
                ret.add(groupMemberLocalModel);
            } while (cursor.moveToNext());
        }

        System.out.println("contributors size => "+ret.size());
        return ret.toArray(new GroupMemberLocalModel[0]);
    }

}
