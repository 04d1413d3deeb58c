/*
 * Records one visit to a store location: the location id, the visit time, and the latitude,
 * longitude and accuracy of the position fix. It loads from a Cursor row and writes through
 * getContentValues on top of the MyModel values. getTableSubFields declares all five columns as
 * NOT NULL.
 */
package in.co.lanvelio.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class VisitedStoreLocation extends MyModel {
	private long storeLocationId = 0;

	public static final String KEY_STORE_LOCATION_ID = "store_location_id";
	public static final String KEY_LOCATION_ACCURACY = "location_accuracy";
	public static final String KEY_LOCATION_LAT = "location_latitude";
	public static final String KEY_LOCATION_LNG = "location_longitude";
	public static final String KEY_VISITED_TIME = "visited_time";
	
	public long getVisitedTime() {
		return visitedTime;
	}

	public void setVisitedTime(long visitedTime) {
		this.visitedTime = visitedTime;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Every field starts at zero, so getContentValues never puts a null into the NOT NULL columns,
	 * even for an unset visit.
	 */
	private long visitedTime = 0;
	private float accuracy = 0.0f;
	private double latitude = 0.0;
	private double longitude = 0.0;

	public VisitedStoreLocation() {
		super();
	}
	/**
	 * Calls the no-argument MyModel constructor instead of passing the cursor up as the other
	 * Cursor constructors here do, so only these five columns are read from the row.
	 */
	public VisitedStoreLocation(Cursor c) {
		this.setLatitude(c.getDouble(c.getColumnIndex(KEY_LOCATION_LAT)));
		this.setLongitude(c.getDouble(c.getColumnIndex(KEY_LOCATION_LNG)));
		this.setAccuracy(c.getFloat(c.getColumnIndex(KEY_LOCATION_ACCURACY)));
		this.setVisitedTime(c.getLong(c.getColumnIndex(KEY_VISITED_TIME)));
		this.setStoreLocationId(c.getLong(c.getColumnIndex(KEY_STORE_LOCATION_ID)));
	}
	@Override
	public ContentValues getContentValues() {
		ContentValues values = super.getContentValues();
		// Accuracy goes in as a float and the coordinates as doubles, matching the REAL columns
		// declared below.
		values.put(KEY_LOCATION_ACCURACY, this.getAccuracy());
		values.put(KEY_LOCATION_LAT, this.getLatitude());
		values.put(KEY_LOCATION_LNG, this.getLongitude());
		values.put(KEY_STORE_LOCATION_ID, this.getStoreLocationId());
		values.put(KEY_VISITED_TIME, this.getVisitedTime());
		return values;
	}

	@Override
	public List<TableField> getTableSubFields() {
		List<TableField> ret = new ArrayList<TableField>();
		// Through TableField's toString this column renders as "store_location_id  INTEGER  NOT
		// NULL ".
		ret.add(new TableField(KEY_STORE_LOCATION_ID,
				TableField.DATA_TYPE_INTEGER + TableField.CONSTRAINT_NOT_NULL));
		ret.add(new TableField(KEY_VISITED_TIME,
				TableField.DATA_TYPE_INTEGER + TableField.CONSTRAINT_NOT_NULL));
		ret.add(new TableField(KEY_LOCATION_ACCURACY,
				TableField.DATA_TYPE_REAL
						+ TableField.CONSTRAINT_NOT_NULL));
		ret.add(new TableField(KEY_LOCATION_LAT, TableField.DATA_TYPE_REAL
				+ TableField.CONSTRAINT_NOT_NULL));
		ret.add(new TableField(KEY_LOCATION_LNG, TableField.DATA_TYPE_REAL
				+ TableField.CONSTRAINT_NOT_NULL));
		return ret;
	}

	public long getStoreLocationId() {
		return storeLocationId;
	}

	public void setStoreLocationId(long storeLocationId) {
		this.storeLocationId = storeLocationId;
	}
}
