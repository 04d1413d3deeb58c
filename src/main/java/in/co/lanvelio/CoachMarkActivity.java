/*
 * Shows a series of full-screen coach-mark images over a transparent window, one per tap, with a
 * row of dots that highlights the current position. The caller can limit how many images are shown
 * from the start of the list through an intent extra. nextImageId counts up from zero, and once it
 * reaches lastImageId the activity finishes.
 */
package in.co.lanvelio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CoachMarkActivity extends Activity
{
	
	Button btn;
	ImageView imgbtn;
	private static String BLACK_DOT = " \u25CF ";
	/**
	 * Intent extra key whose int value is how many images to show, counted from the first.
	 */
	public static String ACTIVITY_PARAMETER_SHOW_COACH_MARK = "show_coach_mark_image_id";
	
	FrameLayout imgview;
	
	int[] images = {R.drawable.add_item,R.drawable.edit_item, R.drawable.history, R.drawable.select_item, R.drawable.shop_by_store, R.drawable.shop_by_category};
	int nextImageId = 0;
	int lastImageId = 0;
	TextView []progressBarCircles  = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_mark);
		imgview=(FrameLayout)findViewById(R.id.coachmark_images);
		btn=(Button)findViewById(R.id.btngotit);
		imgbtn=(ImageView)findViewById(R.id.imgclosebtn);
	
		Intent intent = getIntent();
		
		// Defaults to the full image count when the extra is absent.
		lastImageId = intent.getIntExtra(ACTIVITY_PARAMETER_SHOW_COACH_MARK, images.length);
		//background transparent
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		initBubble();
		// Shows the first image immediately; null is passed because the view argument is never
		// read.
		ShowNextImage(null);
	}
	
	
	/**
	 * For example, with lastImageId 2 the first call shows index 0 and moves to 1, the second
	 * shows index 1 and moves to 2, and the third finishes.
	 */
	public  void ShowNextImage(View v)
	{
		if(lastImageId == nextImageId)
		{
			finish();
			return;
		}
		setBuuble(nextImageId);
		imgview.setBackgroundResource(images[nextImageId++]);
	}
	
	/*
	 * 
	 * setBubble(int setAtPosition)
	 * 
	 * Set the selected color of the bubble on the position specified
	 * 
	 */
	void setBuuble(int setAtPosition)
	{
		// Loops only up to lastImageId because initBubble creates just that many dots.
		for (int i = 0; i < lastImageId; i++) {
			if(i == setAtPosition)
			{
				progressBarCircles[i].setTextColor(getResources().getColor(R.color.coachmark_progress_active));
			}
			else
			{
				progressBarCircles[i].setTextColor(getResources().getColor(R.color.coachmark_progress_inactive));
			}
		}
	}
	
	public  void CloseCoachMark(View v)
	{
		finish();
		return;
	}
	
	private void initBubble() {
	    LinearLayout ll = (LinearLayout) findViewById(R.id.progress_bar);
	    // Sized for every image, but only the first lastImageId slots receive a dot view.
	    this.progressBarCircles = new TextView[this.images.length]; 
	    for (int i = 0; i < lastImageId; i++) {
	        TextView tv = new TextView(this);
	        tv.setText(BLACK_DOT);
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
	        tv.setLayoutParams(lp);
	        tv.setGravity(Gravity.CENTER);
	        ll.addView(tv);
	        this.progressBarCircles[i] = tv;
	    }
	}
}
