/*
 * Marks purchased shop items last modified before local midnight as archived, at most once per
 * hour in each process.
 */
package in.co.lanvelio.exceptional;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import in.co.lanvelio.local_db.ShopItemLocalDB;

public class ArchiveShopItemDaily{

	static final long ONE_HOUR = 60*60*1000L; //1000 for miliseconds to seconds, 60 for seconds to minutes, 60 for minnutes to hours.
	static final String LOG_TAG = "LanveLio" + MyUtil.class.getSimpleName();
	/**
	 * Static, so the hourly throttle is shared by all instances; its start value of 0 lets the
	 * first run proceed.
	 */
	static long lastDownloaded = 0;
	
	
	public void run()
	{
		long now = System.currentTimeMillis();
		if (now-lastDownloaded>=ONE_HOUR)
		{
			lastDownloaded = now;
			Log.i(LOG_TAG, "Archive yesterday purchased items...");
			ContentValues cv = new ContentValues();
			cv.put("archived", true);
			cv.put("modified", MyUtil.getUnixTime());
			ShopItemLocalDB db = new ShopItemLocalDB();
			SQLiteDatabase dbw = db.getReadableDatabase();
			// The update also sets modified to now, so an archived row's time no longer matches
			// the cutoff it was selected by.
			dbw.update(db.getTableName(), cv, "purchased=1 AND modified< ?", new String[]{String.valueOf(MyUtil.getLocalMidnightTimeInGMT())});
			db.close();
		}
	}
	
}
