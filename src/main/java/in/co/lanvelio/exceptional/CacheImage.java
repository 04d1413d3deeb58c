/*
 * Loads images, first from a file cache on external storage and otherwise by downloading them from
 * the get_images API on an AsyncTask. A downloaded image is saved as PNG and passed to a Listener.
 * Files are named by id and modified time inside a folder for each image name. Each save first
 * deletes older versions with the same id. Instances made by getCacheRecentImage also trim their
 * folder to the most recently used files, and reading a cached file updates its time so that it
 * counts as recent.
 */
package in.co.lanvelio.exceptional;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import in.co.lanvelio.network_connector.ApiUri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CacheImage {
	private final static String LOG_TAG = "LanveLio" + CacheImage.class.getSimpleName();
	private final static String IMAGE_CACHE = ".lanvelio_image_cache_dir";
	private static final String ID_MODIFIER_SEPARTOR = "__";
	public static final String CATEGROY_NORMAL = "item_category_normal";
	public static final String CATEGROY_SELECTED = "item_category_select";
	public static final String CATEGROY_UNSELECTED = "item_category_unselect";
	public static final String STORE_LOCATION_IMAGE = "store_location_image";
	private static final String LOCAL_IMAGE_EXTENTION = ".lanvelio";
	/**
	 * With trimming, a folder keeps this many files: 8 others plus the one being saved.
	 */
	private static final int IMAGE_RECENT_COUNT = 9;
	private Data data;
	/**
	 * 0 turns off both the time update on read and the trimming.
	 */
	private int imageCount;

	private CacheImage(Data d, int imageCount) {
		this.data = d;
		this.imageCount = imageCount;
	}

	
	public CacheImage(Data d) {
		this.data = d;
		imageCount = 0;
	}


	public CacheImage() {
	}


	public static CacheImage getCacheRecentImage(Data d)
	{
		return new CacheImage(d, IMAGE_RECENT_COUNT);
	}
	
	/**
	 * On a cache hit the listener is called on the caller's thread; on a miss it is called from
	 * the task's background thread.
	 */
	public void load(Listener listener) {
		Bitmap bitmap = getImage();
		if (bitmap==null)
		{
			new LoadImages(listener).execute();
		}
		else {
			listener.onLoad(bitmap);
		} 
	}

	/**
	 * Returns null on any failure, including a file that can't be decoded, so load falls back to
	 * downloading.
	 */
	private Bitmap getImage() {
		Bitmap bitmap = null;
		try{
			String fileNameWithPath = getFileNameWithPath();
			File file = new File(fileNameWithPath);
			if (file.exists()) {
				if (imageCount!=0)
				{
					// Updating the file time marks it as recently used for keepOnlyRecentImages.
					file.setLastModified(new Date().getTime());
				}
				bitmap = BitmapFactory.decodeFile(fileNameWithPath); 
			}
		}
		catch (Exception e) {
		}
		return bitmap;
	}

	private class LoadImages extends AsyncTask<Void, Void, Void>{

		Listener listener;
		private String url;

		public LoadImages( Listener listener)
		{
			this.listener = listener;
			// Device resolution, id, name and modified go straight into the query string.
			ApiUri apiUri = ApiUri.createUnauthorized("get_images?device_type="+MyUtil.getDeviceResolution()+"&image_id="+data.id+"&image_name="+data.name+"&modified="+data.modified);
			url = apiUri .getUrl();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try (InputStream in = new URL(url).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// The image is saved before the listener gets it.
				saveImage(bitmap);
				listener.onLoad(bitmap);
			} catch (SocketException e) {
				listener.onOffline();
			} catch (Exception e) {
				// Other failures are printed and reported like being offline.
				e.printStackTrace();
				listener.onOffline();
			}
			
			return null;
		}
	}
	public interface Listener{
		public void onLoad(Bitmap bitmap);

		void onOffline();
	}
	public static class Data{
		public void setId(long id) {
			this.id = id;
		}
		private String name;
		private long id;
		private long modified;
		public long getId() {
			return id;
		}
		public Data( String n, long i, long m)
		{
			name = n;
			id = i;
			modified = m;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public long getModified() {
			return modified;
		}
		public void setModified(long modified) {
			this.modified = modified;
		}
	}
	/**
	 * Old versions are deleted first. If the folder can't be created nothing is written, and
	 * errors on close are ignored.
	 */
	private void saveImage(Bitmap bmp){    
		FileOutputStream out = null;
		deleteOldFiles();
		try {
			String dirName = getStorageDir();
			File dir = new File(dirName);
			if(!dir.exists())
			{
				if (!dir.mkdirs()) {
					Log.w(LOG_TAG, "Couldn't create cache directory " + dir + "in external storage.");
					return;
				}
				else
					Log.i(LOG_TAG, "Creating cache directory " + dir + "in external storage.");

			}
			out = new FileOutputStream(getFileNameWithPath());
			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);       
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{ 
				out.close();
			} catch(Throwable ignore) {}
		}
	} 




	private void deleteOldFiles() {
		String path = getStorageDir();
		final File folder = new File(path);
		// The prefix "42__" matches every version of image 42 but not image 142, because it is
		// matched with startsWith.
		String filterActiveName = data.getId()+ID_MODIFIER_SEPARTOR;
		File[] files = folder.listFiles();
		List<File> remainFiles = new ArrayList<File>();
		for (int i=0;files!=null && i<files.length;i++)
		{
			if (files[i].getName().startsWith(filterActiveName) && files[i].isFile())
			{
				files[i].delete();
			}
			else
				remainFiles.add(files[i]);
		}
		if (imageCount!=0){
			keepOnlyRecentImages(remainFiles);
		}
	}
	private void keepOnlyRecentImages(List<File> remainFiles) {
		Collections.sort(remainFiles, new Comparator<File>() {

			@Override
			public int compare(File f1, File f2) {
				// Sorts newest first by file time.
				return Long.compare(f2.lastModified(), f1.lastModified());
			}
		});

		// Keeps the first imageCount-1 files. Example: 12 other files with imageCount 9 deletes
		// indices 8 to 11, leaving 8 plus the new file.
		for (int i=imageCount-1; i<remainFiles.size();i++)
		{
			remainFiles.get(i).delete();
		}
	}

	private String getFileNameWithPath()
	{
		return getStorageDir()+File.separator+getFileName();
	}




	/**
	 * Example: id 42 and modified 7 give "42__7.lanvelio". A new modified value gives a new file
	 * name, so an old version is never read back.
	 */
	private String getFileName() {
		// Example: id 42, modified 7 gives "42__7.lanvelio". A new modified value gives a new
		// file, so stale versions are never reused.
		return data.getId()+ID_MODIFIER_SEPARTOR+data.getModified()+LOCAL_IMAGE_EXTENTION;
	}
	

	/**
	 * One folder for each image name, so trimming counts only the files of that name.
	 */
	private String getStorageDir()
	{
		return  Environment.getExternalStorageDirectory()+File.separator
				+ Environment.DIRECTORY_PICTURES +
				File.separator + IMAGE_CACHE + File.separator + data.getName();
	}
}
