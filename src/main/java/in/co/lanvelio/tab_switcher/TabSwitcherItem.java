/*
 * Holds one tab's head and body view ids and looks the views up in the given activity on every
 * call.
 */
package in.co.lanvelio.tab_switcher;

import android.app.Activity;
import android.view.View;

public class TabSwitcherItem
{
	int	tabBody;
	int	tabHead;

	public View getTabHeadView(Activity activity)
	{
		return activity.findViewById(tabHead);
	}

	public View getTabBodyView(Activity activity)
	{
		return activity.findViewById(tabBody);
	}

	public TabSwitcherItem(int tabHead, int tabBody)
	{
		this.tabBody = tabBody;
		this.tabHead = tabHead;
	}
}
