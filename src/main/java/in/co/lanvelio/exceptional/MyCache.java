package in.co.lanvelio.exceptional;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import in.co.lanvelio.network_connector.ApiUri;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyGet;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * 
 * This class sync the data from server with local
 * 
 */
public class MyCache {
	public static final String LOG_TAG = "LanveLio"
			+ MyCache.class.getSimpleName();
	public static final String DATA_FIELD_NAME = "data";
	/**
	 * The files written by save are named after each ApiUri's getUri() value.
	 */
	public static final ApiUri[] URL_LIST = {
			MyUrls.ITEM_CATEGORIES,
			MyUrls.STORE_LOCATIONS };

	/**
	 * Initialize data
	 */
	public static void init() {
		// Runs loadAll on an AsyncTask background thread, so the MyGet requests are started from
		// there.
		new InitializeService().execute();
	}

	/**
	 * Load all the url from the MyUrls.java
	 */
	private static void loadAll() {
		for (final ApiUri url : URL_LIST) {
			load(url);
		}
	}

	/**
	 * Load a 'uri'
	 * 
	 * @param url
	 */
	public static void load(final ApiUri url) {
		MyGet myGet = new MyGet(url, new ListenerAdapter() {
			@Override
			public void onSuccess(JSONObject res) {
				// Only a successful response writes the file, replacing the previous copy.
				// Failures leave the last saved copy in place.
				save(url.getUri(), res.toString());
			}
		});
		myGet.init();
	}

	/**
	 * Save a url to the internal storage
	 * 
	 * @param url
	 * @param data
	 */
	private static void save(String url, String data) {
		try {
			FileOutputStream fos = MyApp.getAppContext().openFileOutput(url,
					Context.MODE_PRIVATE);
			// Written with the platform default charset. get() reads with the same default, so the
			// two match.
			fos.write(data.getBytes());
			fos.close();
			Log.d(LOG_TAG, url + " has been saved.");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Return an json object from the internal storage
	 * 
	 * @param url
	 * @return
	 */
	public static JSONObject get(String url) {
		try {
			FileInputStream fis = MyApp.getAppContext().openFileInput(url);
			InputStreamReader isr = new InputStreamReader(fis);
			final BufferedReader bufferedReader = new BufferedReader(isr);
			final StringBuilder stringBuilder = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// readLine drops line breaks. The saved text comes from JSONObject.toString(), so
				// the JSON still parses.
				stringBuilder.append(line);
			}
			bufferedReader.close();
			isr.close();
			fis.close();
			return new JSONObject(stringBuilder.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface Listener {
		void onSuccess(JSONObject response);

		void onError(Exception e);
	}

	/**
	 * Initialize the data and the it load all the url from the MyUrls.java
	 * 
	 */
	private static class InitializeService extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Log.d(LOG_TAG, "Initializing...");
			loadAll();
			return null;
		}
	}

}
