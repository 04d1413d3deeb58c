/*
 * A model with an empty field list, built either blank or from a database Cursor row.
 */
package in.co.lanvelio.models;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no columns of its own.
 */
public class Features extends MyModel {

	public Features() {
		super();
	}

	public Features(Cursor c) {
		super(c);
	}

	@Override
	public List<TableField> getTableSubFields() {
		// A new list on each call, so a caller that adds to it changes nothing shared.
		return new ArrayList<TableField>();
	}
}
