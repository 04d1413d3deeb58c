/*
 * Keeps the local group-member table in step with the server and reads it back. As a
 * ServerToAppUpdate, it names its endpoint in getUpdateApiUri and receives the reply in
 * updateByServerId. Each member in the reply's "data" array is upserted by its server oid. Reads
 * run raw SQL and convert the cursor into GroupMemberLocalModel objects.
 */
package in.co.lanvelio.local_db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.exceptional.ServerToAppUpdate;
import in.co.lanvelio.local_model.GroupMemberLocalModel;
import in.co.lanvelio.models.DatabaseHelper;
import in.co.lanvelio.models.GroupMembers;
import in.co.lanvelio.network_connector.ApiUri;

import org.json.JSONObject;

public class AddUsersLocalDB extends DatabaseHelper implements ServerToAppUpdate {
    @Override
    public String getTableName() {
        return new GroupMemberLocalModel().getTableName();
    }

    @Override
    public void updateByServerId(JSONObject data) {
        // optJSONArray gives null rather than throwing when "data" is missing.
        GroupMembers[] users = GroupMembers.get(data.optJSONArray("data"));
        Log.d("test","got " +  users.length);
        for (GroupMembers user : users) {
            // Upserts by server oid, so receiving the same member twice updates one row instead of
            // adding another.
            updateOrInsertByOid(user);
        }
    }

    @Override
    public ApiUri getUpdateApiUri() {
       return MyUrls.GET_ALL_USERS_FROM_CONTRIBUTORS;
    }

    public GroupMemberLocalModel[] getAllUsers() {
        String selectQuery = "SELECT  * FROM " + getTableName();
        return getAllUsersByQuery(selectQuery);
    }
    /**
     * The varargs values bind to "?" placeholders in order. The cursor is closed once its rows
     * have been copied into models.
     */
    public GroupMemberLocalModel[] getAllUsersByQuery(String selectQuery, String... strings) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, strings);
        GroupMemberLocalModel[] ret = GroupMemberLocalModel.getFrom(cursor);
        cursor.close();
        return ret;
    }

}
