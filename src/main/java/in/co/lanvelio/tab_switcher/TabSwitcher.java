/*
 * Makes head/body view pairs act as tabs. Touching a head hides every body and clears every head's
 * background, then shows that head's body, gives the head a border drawable and passes the head's
 * id to the optional listener.
 */
package in.co.lanvelio.tab_switcher;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import in.co.lanvelio.R;

public class TabSwitcher
{

	Activity		activity;
	TabSwitcherItem	items[];
	Listener		listener;

	public TabSwitcher(Activity activity, TabSwitcherItem[] tabSwitcherItems)
	{
		this.activity = activity;
		this.items = tabSwitcherItems;
		start();
	}

	/**
	 * Only registers handlers; the layout decides which body shows before the first touch.
	 */
	private void start()
	{
		for (final TabSwitcherItem item : items)
		{
			item.getTabHeadView(activity).setOnTouchListener(
					new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							hideAllTabs();
							item.getTabBodyView(activity).setVisibility(
									View.VISIBLE);
							item.getTabHeadView(activity).setBackgroundResource(
									R.drawable.activity_shop_tab_header_border);
							if (listener != null)
								listener.onTabOpen(item.tabHead);
							// Returning false leaves the event unconsumed. onTouch runs for each
							// event of a gesture, so the switch and the callback repeat.
							return false;
						}
					});
		}
	}

	private void hideAllTabs()
	{

		for (TabSwitcherItem item : items)
		{
			item.getTabBodyView(activity).setVisibility(View.GONE);
			item.getTabHeadView(activity).setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void setListener(Listener l)
	{
		this.listener = l;
	}

	public static interface Listener
	{
		public void onTabOpen(int tabHead);
	}
}
