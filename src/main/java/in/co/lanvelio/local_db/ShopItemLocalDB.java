package in.co.lanvelio.local_db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import in.co.lanvelio.exceptional.MyUtil;
import in.co.lanvelio.local_model.ShopItemHistoryLocalModel;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.DatabaseHelper;
import in.co.lanvelio.models.MyModelLocal;
import in.co.lanvelio.models.ShopItem;
import in.co.lanvelio.models.ShopItemHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the local shop item table, and mirrors added or updated items into the shopping
 * history table used for search suggestions.
 */
public class ShopItemLocalDB extends DatabaseHelper {

	public ShopItemLocalDB() {
	}


	public ShopItemLocalModel[] getAll(String orderBy) {
		// ORDER BY terms can't be bound as ? parameters, so the caller's text goes into the SQL as
		// it is and must be a valid ordering such as "name ASC".
		String selectQuery = "SELECT * FROM "+ getTableName() +" ORDER BY " + orderBy;
		return getAllShoppingItemsByQuery(selectQuery);
	}

	/**
	 * Return a ShopItemLocalModel with the provided id if any exists, returns null
	 * otherwise.
	 */
	public ShopItemLocalModel getById(long clientDbId) {
		String selectQuery = "SELECT * FROM "+ getTableName() +" WHERE primary_key_id= ?";
		ShopItemLocalModel[] models = getAllShoppingItemsByQuery(selectQuery,Long.toString(clientDbId)  );
		// Only the first matching row is returned; an empty result gives null rather than an empty
		// model.
		return (models.length < 1) ? null : models[0];
	}

	/** Gets all the shopping item  */
	public ShopItemLocalModel[] getAll() {
		return getAllOrderBy("name", " ASC ");
	}
	
	/** Gets all the shopping item  */
	public ShopItemLocalModel[] getAllOrderBy(String fieldName, String orderByType) {
		// The field name and direction are concatenated as SQL text, so both must already be valid
		// column and ASC/DESC tokens.
		String selectQuery = 
						"SELECT  * FROM "+ getTableName() +" ORDER BY " +
							fieldName +" "+ orderByType;

		return getAllShoppingItemsByQuery(selectQuery);
	}

	public ShopItemLocalModel[] getAllShoppingItemsByQuery( String selectQuery, String... strings) {
		// The trailing strings bind to the ? placeholders in order; pass none when the query has
		// no placeholders.
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, strings);
		ShopItemLocalModel[] ret = ShopItemLocalModel.getFrom(cursor);
		// The cursor is closed right after conversion, so getFrom must read every row it needs
		// before returning.
		cursor.close();
		return ret;
	}

	/** Returns the items id or 0 if it doesn't exist. */
	public long getShoppingItemId(String itemName, String itemCategoryName) {

		Cursor cursor = this.getReadableDatabase().rawQuery(
				"SELECT  primary_key_id FROM "+ getTableName() +" WHERE " +
						"name=? AND "+
						"item_category=?",
				new String[] { itemName, itemCategoryName });
		// 0 is the "not found" value, so a real primary key of 0 can't be told apart from a
		// missing item.
		long retId = 0;
		if (cursor.moveToFirst()) {
			// The key is parsed as an int and then widened to long, so keys beyond the int range
			// throw a NumberFormatException.
			retId = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		return retId;
	}

	/**
	 * Insert/update set of items into the db. Old items not matched by the
	 * given ones are deleted, matched ones are updated and the rest are
	 * inserted keeping their history for search suggestions.
	 */
	public void insertAllShoppingItems(ShopItemLocalModel[] sis) {
		String ids = "";
		for (ShopItemLocalModel si : sis) {
			ShopItem shopItem = si.getShopItem();
			long id = getShoppingItemId(shopItem.getName(),
					shopItem.getCategoryId());
			// Builds a comma list of matched ids, for example 3, 8 and 12 give "3,8,12"; unmatched
			// items add nothing.
			if (!ids.equals("") && id != 0) {
				ids += ",";
			}
			if (id != 0)
				ids += id;

		}
		// This runs before the update/insert loop, so rows about to be inserted are never removed
		// by it.
		deleteAllShoppingItems(ids);
		// iterate either to update or to add an item
		for (ShopItemLocalModel si : sis) {
			ShopItem shopItem = si.getShopItem();
			long id = getShoppingItemId(shopItem.getName(),
					shopItem.getCategoryId());
			if (id != 0)
				setShoppingItemById(id, si);
			else
				insertKeepingHistory(si);
		}

	}

	private void setShoppingItemById(long id, ShopItemLocalModel itemModel) {
		// updating row
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = itemModel.getContentValues();
		// The row keeps its own key.
		values.remove(MyModelLocal.KEY_PRIMARY);

		db.update(getTableName(), values, "primary_key_id=?",
				new String[] { String.valueOf(id) });
	}

	/** Deletes all except the ids supplied. */
	private void deleteAllShoppingItems(String ids) {
		SQLiteDatabase db = getReadableDatabase();

		// The ids string is spliced into NOT IN (...). An empty string gives NOT IN (), which
		// SQLite treats as true for every row, so every row is deleted.
		db.delete(getTableName(), "primary_key_id NOT IN (" + ids + ")", null);
	}
	
	/** And take care of the history as well. */  
	public void updateByIdKeepingHistory(long clientDbId, ShopItemLocalModel si){
		
		update(clientDbId, si);
		
		// History is written only after the item row has been changed, through a helper opened and
		// closed just for this call.
		ShopItemHistoryLocalDB sihldb = new ShopItemHistoryLocalDB();
		sihldb.add(getShopItemHistoryLocalModel(si.getShopItem()));
		sihldb.close();
	}
	
	/** And take care of the history adding to the shopping history local db. */
	public void insertKeepingHistory(ShopItemLocalModel si){
		insert(si);

		ShopItemHistoryLocalDB sihldb = new ShopItemHistoryLocalDB();
		sihldb.add(getShopItemHistoryLocalModel(si.getShopItem()));
		sihldb.close();
	}
	
	/** Gives a ShopItemHistoryLocalModel for a given ShopItem. */
	public ShopItemHistoryLocalModel getShopItemHistoryLocalModel(ShopItem shopItem){
		ShopItemHistory sih = new ShopItemHistory();
		sih.setName(shopItem.getName());
		sih.setCategoryIds(shopItem.getCategoryId());
		return new ShopItemHistoryLocalModel(sih);
	}

	@Override
	public String getTableName() {
		// A throwaway model supplies the table name, so this class and ShopItemLocalModel always
		// agree on it.
		return (new ShopItemLocalModel()).getTableName();
	}

	public ShopItemLocalModel[] getAllShoppedItems() {
		String selectQuery = "SELECT * FROM "+getTableName()+" WHERE purchased=1";
		return getAllShoppingItemsByQuery(selectQuery);
	}

	/** Gets all the shopping item for this category id. */
	public ShopItemLocalModel[] getAllShoppingItemsByCategory(String[] categoryIds) {
		String productNotPurchased = "0";
		return getAllByCategory(categoryIds, productNotPurchased);
	}

	/** Gets all the shopped item for this category id. */
	public ShopItemLocalModel[] getAllShoppedItemsByCategory(String[] categoryIds) {
		String productPurchased = "1";
		return getAllByCategory(categoryIds, productPurchased);
	}
	
	public ShopItemLocalModel[] getAllByCategory(String[] categoryIds, String purchased) {
		List<String> categoryIdConditions = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		// purchased is added first because its ? comes before the category placeholders in the
		// final query.
		args.add(purchased);
		if(categoryIds != null){
			// item_category holds a comma separated list of category ids
			for(String categoryId : categoryIds){
				// Four patterns cover each position of the id in the comma list. For "7": "7"
				// alone, "7,%" at the start, "%,7,%" in the middle, "%,7" at the end. "3,7,12"
				// matches, but "17" and "71" don't.
				categoryIdConditions.add("item_category LIKE ?");
				args.add(categoryId);
				categoryIdConditions.add("item_category LIKE ?");
				args.add(categoryId + ",%");
				categoryIdConditions.add("item_category LIKE ?");
				args.add("%," + categoryId + ",%");
				categoryIdConditions.add("item_category LIKE ?");
				args.add("%," + categoryId);
			}
		}
		String whereClause = " WHERE purchased"+
				"= ? "+ "AND archived = 0";
		// With null or empty categoryIds there is no category filter, so every non-archived row
		// with the given purchased flag is returned.
		if(!categoryIdConditions.isEmpty()){
			whereClause += " AND ("+ TextUtils.join(" OR ", categoryIdConditions) +")"; 
		}
		String selectQuery = "SELECT * FROM "+getTableName()
				+ whereClause + " ORDER BY name";
		return getAllShoppingItemsByQuery(selectQuery, args.toArray(new String[0]));
	}

	/* Returns the ShopItemLocalModel if any or null otherwise. */
	public ShopItemLocalModel getBy(String itemName, String itemCategoryName) {

		Cursor cursor = this.getReadableDatabase().rawQuery(
				"SELECT  * FROM "+ getTableName() + " WHERE " +
						"name=? AND "+
						"item_category=?",
				new String[] { itemName, itemCategoryName });
		ShopItemLocalModel model = null;
		// A null cursor is treated as "no item" and gives null.
		if(cursor == null){
			return model;
		}
		if (cursor.moveToFirst()) {
			model = new ShopItemLocalModel(cursor);
		}
		cursor.close();
		return model;
	}

	/* Resets the ids of all the items that are not archived. */
	public void removeIds() {
		ContentValues values = new ContentValues();
		// Only rows whose archived value isn't "1" are reset; SQL NULL compares as unknown, so
		// rows with a NULL archived value are skipped too.
		values.put("id", 0);
		SQLiteDatabase db = getWritableDatabase();

		// updating row
		db.update(getTableName(), values, "archived!= ?",
				new String[] { "1" });

	}


	public void markToDelete(ShopItemLocalModel item) {
		ShopItem mainitem = (ShopItem) item.getItem();
		mainitem.setArchived(true);
		mainitem.setModified(MyUtil.getUnixTime());
		// The row is kept and only flagged archived and deleted, with a fresh modified time.
		mainitem.setDeleted(true);
		update(item.getPrimaryKey(), item);

	}
	
	public void markAsPurchased(ShopItemLocalModel item, boolean purchased) {
		ShopItem mainitem = (ShopItem) item.getItem();
		mainitem.setModified(MyUtil.getUnixTime());
		mainitem.setPurchased(purchased);
		update(item.getPrimaryKey(),item);
	}




	/**
	 * Unlike getBy, archived rows are excluded. The item's category id must equal the whole
	 * item_category text, so it won't match one id inside a longer comma list.
	 */
	public ShopItemLocalModel inList(ShopItem item) {

		Cursor cursor = this.getReadableDatabase().rawQuery(
				"SELECT  * FROM "+ getTableName() + " WHERE " + 
						"name=? AND "+ 
						"item_category=?" + " AND " + 
						"archived=0" , 
						new String[] { item.getName(), item.getCategoryId() });
		ShopItemLocalModel model = null;
		if(cursor == null){
			return model;
		}
		if (cursor.moveToFirst()) {
			model = new ShopItemLocalModel(cursor);
		}
		cursor.close();
		return model;
		
		
	}

}
