package in.co.lanvelio.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * NumberPicker usable from layouts under this name.
 */
public class NumberPickerWidget extends NumberPicker {

	public NumberPickerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
