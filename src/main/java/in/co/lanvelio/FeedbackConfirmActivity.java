/*
 * Shows a feedback confirmation screen with a back button; its image button opens the page whose
 * address is stored in a string resource.
 */
package in.co.lanvelio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import in.co.lanvelio.activities.NewBaseActivity;
import in.co.lanvelio.exceptional.MyApp;

public class FeedbackConfirmActivity extends NewBaseActivity {
	
	private ImageButton imagebutton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithBackButton(R.layout.activity_feedback_confirm, savedInstanceState);
		
		addListenerOnButton();
	}

	
	public void addListenerOnButton() {
		imagebutton=(ImageButton)findViewById(R.id.imagefbopen);
		
		imagebutton.setOnClickListener(new View.OnClickListener() {
			
			 @Override
			 public void onClick(View arg0) {  
				// ACTION_VIEW with the parsed address lets the system pick an app that can show
				// it.
				Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(MyApp.getResourceString(R.string.facebook_page_link)));
				startActivity(i);
				
			}
		});

	}

}
