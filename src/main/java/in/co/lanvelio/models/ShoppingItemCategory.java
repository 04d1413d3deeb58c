/*
 * Builds shopping item categories, each an id and a name, either from the default_item_categories
 * string-array resource or from JSON text holding an array of objects with id and name fields.
 */
package in.co.lanvelio.models;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingItemCategory implements Serializable {
	static ItemCategory[] ret;
	private static final long serialVersionUID = 1L;
	public static ShoppingItemCategory[] shoppingItemCategories = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ShoppingItemCategory(int id, String name) {
		this.id = id;
		this.name = name;
	}

	private int id;
	private String name;

	public ShoppingItemCategory(JSONObject jobj) {
		try {
			// A missing or non-numeric id jumps to the catch before name is read, which leaves id
			// 0 and name null; the error is only printed.
			this.id = jobj.getInt("id");
			this.name = jobj.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return getName();
	}

	public static ItemCategory[] getAll() {
		return null;
	}

	public static ShoppingItemCategory[] getStaticAll() {
		String[] cat = MyApp.getResourceStringArray(R.array.default_item_categories);
		int catLength = cat.length;
		ShoppingItemCategory[] sic = new ShoppingItemCategory[catLength];
		for (int i = 0; i < catLength; i++) {
			// Resource entries all get id 0, so only the name tells them apart; a three-entry
			// array gives three categories with id 0, in resource order.
			sic[i] = new ShoppingItemCategory(0, cat[i]);
		}
		return sic;
	}

	public static ShoppingItemCategory[] JsonStrToArray(String jsonStr) {
		try {
			// Returns null when the text is not a JSON array or an element is not an object; "[]"
			// gives a zero-length array.
			JSONArray jsonArray = new JSONArray(jsonStr);
			int totalItems = jsonArray.length();
			ShoppingItemCategory[] categorys = new ShoppingItemCategory[totalItems];
			for (int i = 0; i < totalItems; i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				categorys[i] = new ShoppingItemCategory(jo);
			}
			return categorys;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
