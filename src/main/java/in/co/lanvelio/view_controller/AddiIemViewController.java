/*
 * Manages a pop-up area near a search box that holds two lists, a suggestion list and a category
 * list, and a control that opens them. viewStatus records which list was last shown, or hidden,
 * and each show method hides the other list. Tapping the control toggles between the lists.
 * Touching the blank screen area or the title bar hides both lists. The control is visible only
 * while the search box has text. All listeners are wired once, from the constructor.
 */
package in.co.lanvelio.view_controller;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import in.co.lanvelio.R;

public class AddiIemViewController {
	private final static String LOG_TAG = "LanveLio" + AddiIemViewController.class.getSimpleName();
	public static final String VIEW_STATUS_SUGGESTION = "suggestion";
	public static final String VIEW_STATUS_CATEGORY = "category";
	public static final String VIEW_STATUS_HIDDEN = "hidden";
	/**
	 * Holds one of the three constants above; the touch handler and
	 * showSuggestionListIfNoCategoryListDisplaying decide what to show from it.
	 */
	private String viewStatus = VIEW_STATUS_HIDDEN;
	private View titleBarView;
	private View controllerView;
	private View suggestListView;
	private View categoryListView;
	private View blankScreenView;
	private EditText searchEditText;
	private Activity activity;

	/**
	 * Views are looked up once here, so the activity's layout must already contain these ids,
	 * including the title bar and the add-item control.
	 */
	public AddiIemViewController(Activity activity, int suggestListViewId,
			int categoryListViewId, int blankScreenId, EditText searchEditText) {
		this.activity = activity;
		suggestListView = this.activity.findViewById(suggestListViewId);
		categoryListView = this.activity
				.findViewById(categoryListViewId);
		blankScreenView = this.activity.findViewById(blankScreenId);
		this.searchEditText = searchEditText;
		titleBarView = this.activity.findViewById(R.id.main_layout_title_bar);
		controllerView = this.activity.findViewById(R.id.add_item);
		init();
		// The click listener only logs the control's on-screen coordinates; the list toggling
		// happens in the touch listener set by init.
		controllerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int []values = new int[2];
				v.getLocationOnScreen(values);
				Log.d("X & Y", values[0] + " " + values[1]);

			}
		});
	}

	/**
	 * Changes state and visibility directly on the calling thread, unlike the show methods, which
	 * post to the UI thread.
	 */
	public void hideList() {
		Log.v(LOG_TAG, "Hidding suggestion box.");
		viewStatus = VIEW_STATUS_HIDDEN;
		categoryListView.setVisibility(View.GONE);
		suggestListView.setVisibility(View.GONE);
	}

	/**
	 * viewStatus changes only when the posted runnable runs, not when this method returns.
	 */
	private void showSuggestionList() {
		Log.v(LOG_TAG, "Showing name-suggestion box.");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				viewStatus = VIEW_STATUS_SUGGESTION;
				categoryListView.setVisibility(View.GONE);
				suggestListView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Leaves an open category list in place, so only a hidden or suggestion state switches to the
	 * suggestion list.
	 */
	public void showSuggestionListIfNoCategoryListDisplaying() {
		if (viewStatus != VIEW_STATUS_CATEGORY) {
			showSuggestionList();
			Log.v(LOG_TAG,
					"ShowSuggestionListIfNoCategoryListDisplaying: done");
		} else
			Log.v(LOG_TAG,
					"ShowSuggestionListIfNoCategoryListDisplaying: skipped");

	}

	private void showCategoryList() {
		Log.v(LOG_TAG, "Showing category-list.");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				viewStatus = VIEW_STATUS_CATEGORY;
				suggestListView.setVisibility(View.GONE);
				categoryListView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void init() {
		// Tapping the control toggles between the two lists, and from hidden it opens the category
		// list. The control is clickable, so it gets every event of a tap; only the lift toggles.
		// Returning false lets the view still process the touch, so the click listener also runs.
		controllerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// From category this goes to suggestion; from suggestion or hidden it goes to
				// category.
				if (viewStatus == VIEW_STATUS_CATEGORY) {
					showSuggestionList();
				} else {
					showCategoryList();
				}
				return false;
			}
		});
		// Returns false so the touch still reaches the touched view's own handling after the lists
		// are hidden.
		View.OnTouchListener hideList = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideList();
				return false;
			}
		};

		blankScreenView.setOnTouchListener(hideList);
		// Consumes every touch on this view, so touches there neither hide the lists nor reach the
		// views beneath.
		activity.findViewById(R.id.hide_blank_screen).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						return true;
					}
				});
		titleBarView.setOnTouchListener(hideList);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE keeps the control's layout space while hiding it. Clearing the text
				// also hides both lists, so no list stays open without the control that toggles
				// it.
				int visibility;
				if (s.length() > 0) {
					visibility = View.VISIBLE;
				} else {
					visibility = View.INVISIBLE;
					hideList();
				}
				final int visibilityFinal = visibility;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						controllerView.setVisibility(visibilityFinal);
					}
				});
			}
		});
	}
}
