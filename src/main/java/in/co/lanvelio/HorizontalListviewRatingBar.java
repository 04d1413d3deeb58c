package in.co.lanvelio;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.co.lanvelio.exceptional.MyApp;

/**
 * Five-star rating control built from an inflated layout. The rating stays 0 until a star is
 * tapped.
 */
public class HorizontalListviewRatingBar extends LinearLayout {
	
	TextView ratingvalue;
	ImageView imv1;
	ImageView imv2;
	ImageView imv3;
	ImageView imv4;
	ImageView imv5;
	
	OnRatingBarChangeListener onRatingBarChangeListener = null;
	
	/**
	 * Ranges from 0 to 5, where 0 means no star has been picked.
	 */
	int Starvalue = 0;
	
	Context c;
	
	public HorizontalListviewRatingBar(Context context, AttributeSet as) {
		super(context, as);
		c = context;
		
		 onLayout1() ;
	}
	
	public int getRating(){
		return Starvalue;
	}
	
	
	
	/**
	 * 
	 * Displays number of stars selected by user
	 * @param v
	 */
	public void  DisplayValue(View v)
	{
		// An unknown view id leaves the previous rating unchanged.
		switch (v.getId()) 
		{
			case R.id.image1:
				Starvalue = 1;
				break;
				
			case R.id.image2:
				Starvalue = 2;
				break;
				
			case R.id.image3:
				Starvalue = 3;
				break;
				
			case R.id.image4:
				Starvalue = 4;
				break;
				
			case R.id.image5:
				Starvalue = 5;
				break;
	
			default:
			break;
		}
		
		//fill stars
		setImages(v);
		
		ratingvalue.setText(String.valueOf(Starvalue));
		if (onRatingBarChangeListener != null)
			onRatingBarChangeListener.onRatingChanged(this, Starvalue, true);
	}

	/*
	 * 
	 * setImages(View v)
	 * 
	 * For star fill/unfill when user selects
	 */
	private void setImages(View v) {
		// Falls through on purpose, so tapping star n fills stars n down to 1. For example, image3
		// fills stars 3, 2 and 1.
		switch (v.getId()) 
		{
			case R.id.image5:
				setImage(imv5, R.drawable.five);
			case R.id.image4:
				setImage(imv4, R.drawable.four);
			case R.id.image3:
				setImage(imv3, R.drawable.three);
			case R.id.image2:
				setImage(imv2, R.drawable.two);
			case R.id.image1:
				setImage(imv1, R.drawable.one);
				break;

			default:
				break;
		}
		// Falls through on purpose to blank the stars above the tapped one. For example, image3
		// blanks stars 4 and 5. image5 matches no case, so nothing is cleared.
		switch (v.getId()) 
		{
			case R.id.image1:
				setImage(imv2, R.drawable.no_star);
			case R.id.image2:
				setImage(imv3, R.drawable.no_star);
			case R.id.image3:
				setImage(imv4, R.drawable.no_star);
			case R.id.image4:
				setImage(imv5, R.drawable.no_star);
				break;

			default:
				break;
		}

	}

	/*
	 * 
	 * setImage(ImageView img, int resId)
	 * Sets the drawable of the given image view
	 * 
	 */
	private void setImage(ImageView img, int resId) {
		img.setImageDrawable(getResources().getDrawable(resId));
	}

	/*
	 * 
	 * onLayout1()
	 * Sets up the ImageView and onclick listeners
	 * 
	 */
	protected void onLayout1() {
		
		LinearLayout xview = (LinearLayout)MyApp.getLayoutInflater().inflate(R.layout.feedbackviewgroup, null);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		addView(xview);
		
		// Looked up after addView because these ids live in the inflated child.
		ratingvalue = (TextView)findViewById(R.id.rating);
		
		imv1 = (ImageView)findViewById(R.id.image1);
		imv2 = (ImageView)findViewById(R.id.image2);
		imv3 = (ImageView)findViewById(R.id.image3);
		imv4 = (ImageView)findViewById(R.id.image4);
		imv5 = (ImageView)findViewById(R.id.image5);
		
		OnClickListener listner = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DisplayValue(v);
				
			}
		};
		
		imv1.setOnClickListener(listner);
		imv2.setOnClickListener(listner);
		imv3.setOnClickListener(listner);
		imv4.setOnClickListener(listner);
		imv5.setOnClickListener(listner);
		Log.d("zzz", "123##");
	}
	
	/*
	 * 
	 * setOnRatingBarChangeListener(OnRatingBarChangeListener l)
	 * 
	 * Stores the listener, which is told of each rating a tap on a star sets
	 * 
	 */
	
	public void setOnRatingBarChangeListener(OnRatingBarChangeListener l) {
        this.onRatingBarChangeListener = l;
    }
	
	/**
     * A callback for clients interested in rating changes.
     */
    public interface OnRatingBarChangeListener {
        /**
         * Notification that the rating has changed.
         * 
         * @param ratingBar The rating bar whose rating has changed.
         * @param rating The current rating.
         * @param fromUser True if the rating change was initiated by the user.
         */
        void onRatingChanged(HorizontalListviewRatingBar ratingBar, float rating, boolean fromUser);
    }

    
}
