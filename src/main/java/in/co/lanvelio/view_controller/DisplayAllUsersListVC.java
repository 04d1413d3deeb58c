/*
 * Fills a list view with an AddUsersAdapter created and loaded at construction. refresh reloads
 * that same adapter, so the list updates in place.
 */
package in.co.lanvelio.view_controller;

import android.app.Activity;
import android.widget.ListView;

import in.co.lanvelio.adapters.AddUsersAdapter;

public class DisplayAllUsersListVC {
	
	private AddUsersAdapter displayAllUsersAdapter;
	Activity activity;
	int displayAllUsersListViewId;

	public DisplayAllUsersListVC(Activity activity, int displayAllUsersListViewId, String[] categoryIds){
		this.activity = activity;
		this.displayAllUsersListViewId = displayAllUsersListViewId;
		init();
	}
	
	public DisplayAllUsersListVC(Activity activity, int displayAllUsersListViewId){
		this(activity, displayAllUsersListViewId, null);
	}
	
	
	private void init(){
		initDisplayAllUsersListView();
	}
	
	private void initDisplayAllUsersListView() {
		ListView list = (ListView) activity.findViewById(displayAllUsersListViewId);
		displayAllUsersAdapter = new AddUsersAdapter(activity);
		// The adapter is loaded before it is attached, so the list shows data on its first layout.
		displayAllUsersAdapter.reload();
		list.setAdapter(displayAllUsersAdapter);
	}
	
	/**
	 * Reuses the adapter built in the constructor; no new adapter is set on the list.
	 */
	public void refresh(){
		displayAllUsersAdapter.reload();
	}
}
