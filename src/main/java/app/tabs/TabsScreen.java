package app.tabs;

import android.content.Intent;

import app.core.ListDialogActivity;

/**
 * Screen of menu command 236. Only its menu entry names it; it opens as a titled list with no
 * entries.
 */
public class TabsScreen extends ListDialogActivity
{
	@Override
	public boolean canHandleIntent(Intent intent)
	{
		intent.putExtra("title", translate("title_tabs"));
		intent.putExtra("stringarray", new String[0]);
		return super.canHandleIntent(intent);
	}
}
