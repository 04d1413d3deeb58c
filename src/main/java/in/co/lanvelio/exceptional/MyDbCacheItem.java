/*
 * Wraps one ServerToAppUpdate so MyDbCache can hold a list of them and close each one, since close
 * calls the wrapped object's close.
 */
package in.co.lanvelio.exceptional;

public class MyDbCacheItem {

	private ServerToAppUpdate serverToAppUpdate;

	/**
	 * @param item
	 */
	public MyDbCacheItem(ServerToAppUpdate item) {
		setServerToAppUpdate(item);
	}

	public ServerToAppUpdate getServerToAppUpdate() {
		return serverToAppUpdate;
	}

	public void setServerToAppUpdate(ServerToAppUpdate serverToAppUpdate) {
		this.serverToAppUpdate = serverToAppUpdate;
	}

	public void close() {
		this.serverToAppUpdate.close();
	}

}
