/*
 * Contract for a model that names its table and lists its columns as TableField entries.
 */
package in.co.lanvelio.models;

import java.util.List;

public interface TableHelper {
	List<TableField> getTableFields();

	String getTableName();
}
