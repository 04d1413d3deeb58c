/*
 * Describes one table column as a name plus an SQL type fragment, and toString joins them into the
 * text of a column definition.
 */
package in.co.lanvelio.models;

public class TableField {
	String name, type;
	public static final String COLLATE_NOCASE = " collate nocase ";
	public static final String FIELD_SEPRATOR = ",";
	public static final String CONSTRAINT_NOT_NULL = " NOT NULL ";
	public static final String DEFAULT = " DEFAULT ";
	public static final String CONSTRAINT_UNIQUE = " UNIQUE ";
	/**
	 * Each fragment carries its own padding spaces, so fragments can be concatenated;
	 * DATA_TYPE_INTEGER + CONSTRAINT_NOT_NULL gives " INTEGER  NOT NULL ".
	 */
	public static final String DATA_TYPE_INTEGER = " INTEGER ";
	public static final String DATA_TYPE_REAL = " REAL ";
	public static final String DATA_TYPE_PRIMARY_KEY = DATA_TYPE_INTEGER
			+ " PRIMARY KEY";
	public static final String DATA_TYPE_TEXT_NOCASE = " TEXT" + COLLATE_NOCASE;
	public static final String DATA_TYPE_TEXT = " TEXT";
	public static final String INTEGER_DEFAULT = DEFAULT + " 0 ";

	public TableField(String name, String type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public String toString() {
		return name + " " + type;
	}
}
