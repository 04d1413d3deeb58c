package in.co.lanvelio.view_controller;

import android.app.Activity;
import android.view.View;

/**
 * Tapping the button expands or collapses the body and shows the matching icon.
 */
public class ViewMaxmize {

	private View body;
	private View maximizedIcon;
	private View minimizedIcon;

	public ViewMaxmize(Activity activity, int buttonId, int bodyId, int maximizedIconId, int minimizedIconId) {
		body = activity.findViewById(bodyId);
		maximizedIcon = activity.findViewById(maximizedIconId);
		minimizedIcon = activity.findViewById(minimizedIconId);
		activity.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	/**
	 * The body's current visibility decides the new state, so the layout sets the initial one.
	 */
	private void toggle() {
		boolean maximize = body.getVisibility() != View.VISIBLE;
		body.setVisibility(maximize ? View.VISIBLE : View.GONE);
		maximizedIcon.setVisibility(maximize ? View.VISIBLE : View.GONE);
		minimizedIcon.setVisibility(maximize ? View.GONE : View.VISIBLE);
	}
}
