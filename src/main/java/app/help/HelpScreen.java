package app.help;

import android.content.Intent;

import app.core.ListDialogActivity;
import app.core.MainMenuActivity;

import sk.rentario.corvus.R;

/**
 * Help topics (menu command 267): one row per help text; choosing a row shows that text through
 * its menu command.
 */
public class HelpScreen extends ListDialogActivity
{
	@Override
	public boolean canHandleIntent(Intent intent)
	{
		intent.putExtra("title", translate("title_activity_help"));
		intent.putExtra("strings", new int[] { R.array.help_listofgestures });
		return super.canHandleIntent(intent);
	}

	@Override
	public void selectItem(int item)
	{
		MainMenuActivity.startMenuCommand(getContextHost(), item, null, null, null);
	}
}
