/*
 * Base activity that places a screen's layout inside one of two frames and wires up the title bar.
 * setViewWithMenu uses the drawer frame: it fills the menu table, highlights the current screen,
 * sets the drawer button and creates the auth box. setViewWithBackButton uses the back-button
 * frame, which sets no drawer, so closeMenu and initAuthBox do nothing there. goAction maps a
 * tapped menu view to its activity through the table filled by setMenu, and openActivity starts
 * that activity. Every subclass also reports onStart and onStop to EasyTracker.
 */
package in.co.lanvelio.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import in.co.lanvelio.AddNewStoreActivity;
import in.co.lanvelio.PlanListActivity;
import in.co.lanvelio.PrivacyPolicyActivity;
import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUtil;
import in.co.lanvelio.view_controller.ViewAuthBox;

import java.util.ArrayList;
import java.util.List;

public class NewBaseActivity extends Activity {

	/**
	 * Pairs a drawer menu item's view id with the activity class it opens.
	 */
	private class ActivityClass {
		
		Class<?> classObject;
		int id;
		public int getId() {
			return id;
		}

		public Class<?> getClassObject() {
			return classObject;
		}

		ActivityClass(int id, Class<?> classObjcet) {
			this.classObject = classObjcet;
			this.id = id;
		}
	}
	

	/**
	 * Filled only by setMenu and read by setMenuHighlight and goAction. It stays empty on
	 * back-button screens, so goAction finds no match there.
	 */
	private List<ActivityClass> actions = new ArrayList<ActivityClass>();

	private ScrollView drawerMenu;
	private int menuLayout = R.layout.main_layout_with_menu;
	private int backButtonLayout = R.layout.main_layout_witho_back_button;
	private View layoutSwipeLeftButton;
	private DrawerLayout drawerLayout;
	private static int CLOSE_MENU_DURATION = 700;
	/**
	 * 700 + 900 gives 1600 ms.
	 */
	protected static int SHOW_MENU_FISRT_TIME_DURATION = CLOSE_MENU_DURATION + 900;
	/**
	 * Compares the running class name with each entry and colours the first matching menu view. If
	 * nothing matches, the menu is left unchanged.
	 */
	private void setMenuHighlight(){
		String name = this.getClass().getName();
		for(int i=0; i <actions.size();i++){
			ActivityClass item = actions.get(i);
			if( item.getClassObject().getName()== name){
				View v = findViewById(item.getId());
				v.setBackgroundColor(this.getResources().getColor(R.color.selected_main_menu_item_bg));  
				break;
			}
		}
	}

	protected void openMenu(){
		drawerLayout.openDrawer(drawerMenu);
	}
	protected void closeMenu(){		
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(drawerMenu);
		}
	}	

	/**
	 * Runs again in onResume, so a new ViewAuthBox is created each time a drawer screen resumes.
	 */
	private void initAuthBox() {
		if (drawerLayout != null) {
			new ViewAuthBox(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initAuthBox();
	}

	public void addTitleBarChild(int view) {
		LinearLayout l = (LinearLayout) findViewById(R.id.main_layout_title_bar);
		View v = MyApp.inflate(view, this);
		l.addView(v);
	}
	
	protected void setTitleLayout(int activityRegistration) {
		
	}

	/**
	 * setView must run first because the later steps look up views in the inflated frame.
	 * initAuthBox comes last because it needs drawerLayout, which initSwipeLeftButton assigns.
	 */
	protected void setViewWithMenu(int view) {
		setView(menuLayout, view);
		setMyTitle();
		setMenu();
		initSwipeLeftButton();
		initAuthBox();
	}
	
	private void setMenu() {
		actions.add(new ActivityClass(R.id.action_plan, PlanListActivity.class));
		actions.add(new ActivityClass(R.id.action_shop, NewShopActivity.class));
		actions.add(new ActivityClass(R.id.action_feedback, ServiceRatingActivity.class));		
		actions.add(new ActivityClass(R.id.action_add_users, AddUserActivity.class));
		actions.add(new ActivityClass(R.id.action_login, LoginActivity.class));
		actions.add(new ActivityClass(R.id.action_add_new_store, AddNewStoreActivity.class));
		actions.add(new ActivityClass(R.id.action_enroll_store, EnrollMyStoreActivity.class));
		actions.add(new ActivityClass(R.id.action_settings, SettingsActivity.class));
		actions.add(new ActivityClass(R.id.action_policy, PrivacyPolicyActivity.class));
		setMenuHighlight();
	}
	
	/**
	 * A fresh start (null bundle) uses the enter/leave pair; a recreated activity uses the pair
	 * swapped.
	 */
	protected void setViewWithBackButton(int view, Bundle savedInstance) {
		if(savedInstance == null) {
			overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);    
		}
		else {
			overridePendingTransition(R.anim.animation_leave, R.anim.animation_enter);
		}
		setLayout(view);
		this.setBackButton();
	}

	private void setBackButton() {
		View view = findViewById(R.id.layout_title_button);
		view.setBackgroundResource(R.drawable.header_icon_back);
		// finish() runs for any touch action delivered here, and performClick only on ACTION_UP.
		// Returning false does not consume the event.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isTouchEventExpired = false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.performClick();
				}
				finish();
				return isTouchEventExpired;
			}
		});
	}

	
	/**
	 * The frame must contain R.id.layout_container. The child is inflated into it and stretched to
	 * MATCH_PARENT in both directions.
	 */
	protected void setView(int mainLayout, int view) {
		setContentView(mainLayout);
		ViewGroup container = (ViewGroup) findViewById(R.id.layout_container);
		View childView = MyApp.inflate(view, this);
		container.addView(childView);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		childView.setLayoutParams(lp);
	}
	
	protected void setLayout(int view) {
		this.setView(backButtonLayout, view);
		setMyTitle();
	}
	
	protected void setMyTitle(){
		  // Uses the activity's current title as the text of the page title view.
		  String title = this.getTitle().toString();
		  setMyTitle(title);
	}

	protected void setMyTitle(String title){
		  TextView pageTitle = (TextView) findViewById(R.id.page_title);
		  pageTitle.setText(title);
	}
	
	private void initSwipeLeftButton() {
		layoutSwipeLeftButton = findViewById(R.id.layout_title_button);
		layoutSwipeLeftButton.setBackgroundResource(R.drawable.header_icon);	 	
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerMenu = (ScrollView) findViewById(R.id.left_drawer);
		layoutSwipeLeftButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for down and move keeps the later events, ACTION_UP included,
				// coming to this listener. ACTION_UP opens the drawer and returns false.
				boolean isTouchEventExpired = true;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					openMenu();
					isTouchEventExpired = false;
				}
				return isTouchEventExpired;
			}
		});
		
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {			
			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// The soft keyboard is hidden once the drawer is fully open.
				MyUtil.hideSoftKeyboard(NewBaseActivity.this);
			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}
		});
	}

	public void goAction(View view) {
		int id = view.getId();
		// The share item has no entry in actions, so it is checked first. An id that matches
		// nothing does nothing.
		if (id == R.id.action_shareapp) {
			Sharedata();
			return;
		}
		for (int i = 0; i < actions.size(); i++) {
			ActivityClass item = actions.get(i);
			if (item.getId() == id) {
				// The current screen is finished unless it is a PlanListActivity. Example: Plan →
				// Shop keeps Plan in the back stack, while Shop → Settings finishes Shop.
				openActivity(item.getClassObject(), !(this instanceof PlanListActivity));
				return;
			}
		}
	}

	protected void Sharedata()
	{	  
        Log.i("Send email", "");
	    // Recipients are left empty for the user to fill in the chosen app.
	    String[] TO = {""};
	    String[] CC = {""};
	    
	    Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    emailIntent.setData(Uri.parse("mailto:"));
	    emailIntent.setType("text/plain");
	    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
	    emailIntent.putExtra(Intent.EXTRA_CC, CC);
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "LanveLio app link");
	    emailIntent.putExtra(Intent.EXTRA_TEXT, "I am using "+"LanveLio Android App"+" for all my shopping needs. It is a new way to organize all your shopping items. It "+ " locates the store you are in and brings the list relevant to that store. It also sends home delivery order from your local grocery store. You should try this App: www.app-download.example/d");

	    try {
	       startActivity(Intent.createChooser(emailIntent, "Share LanveLio App ..."));
	       Log.i("Finished sending email...", "");
	    }
	    catch (ActivityNotFoundException ex) 
	    {
	        Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
	    }
	}

	
	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of that activity forward instead
	 * of creating another one.
	 */
	private void openActivity(Class<?> activityClass) {
		Intent shopIntent = new Intent(this, activityClass);
		shopIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(shopIntent);
	}
	
	
	/**
	 * Returns true only when a different activity was started; choosing the current class just
	 * closes the drawer. When the current screen is kept, the drawer is closed 700 ms later
	 * through a Handler on this thread.
	 */
	protected boolean openActivity(Class<?> activityClass, boolean finishCurrent) {
		boolean opened = false;
		if (this.getClass() == activityClass) {
			this.closeMenu();
		} else { 
			this.openActivity(activityClass);
			if( finishCurrent) {
				this.finish();
			} else {
				Handler handler = new Handler();
				Runnable r= new Runnable(){
					@Override
					public void run() {
						NewBaseActivity.this.closeMenu();
					}			
				};
				handler.postDelayed(r, CLOSE_MENU_DURATION);
			}
			opened = true;
		}
		return opened;
	}

	 /**
	  * Analytics start and stop are paired with the onStart and onStop lifecycle calls.
	  */
	 @Override
	  public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	  }
	 
	  @Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  }

}
