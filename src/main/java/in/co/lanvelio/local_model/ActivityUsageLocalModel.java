/*
 * Wraps a MyModel item through MyModelLocal; getTableName returns null, so this wrapper reports no
 * table name.
 */
package in.co.lanvelio.local_model;

import in.co.lanvelio.models.MyModel;
import in.co.lanvelio.models.MyModelLocal;
import in.co.lanvelio.models.TableHelper;

public class ActivityUsageLocalModel extends MyModelLocal implements TableHelper {


    public ActivityUsageLocalModel(MyModel item) {
        super(item);
    }

    @Override
    public String getTableName() {
        return null;
    }
}
