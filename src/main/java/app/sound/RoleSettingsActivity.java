/*
 * Lists each announced role from RoleSoundPlayer with its current mode: 1 speaks the name, 2 plays
 * a sound, 3 does both. onArgumentsLoaded builds one item per role from
 * RoleSoundPlayer.roleStringIds, updateItem reads each mode from the shared player, and selecting
 * an item opens a three-choice dialog. Its result, request code 107, is saved with setRoleMode for
 * the item that was highlighted.
 */
package app.sound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class RoleSettingsActivity extends ListDialogActivity
	{
	public RoleSoundPlayer soundPlayer = null;
	public String[] roleLabels = null;

	@Override public void onActivityResultHost(int requestCode, int resultCode, Intent data)
		{
		super.onActivityResultHost(requestCode, resultCode, data);
		if (resultCode!=Activity.RESULT_OK) return;
		switch (requestCode)
			{
			case 107: //values
				// The returned position is stored directly as the mode, defaulting to 1.
				soundPlayer.setRoleMode(currentItem,data.getIntExtra("position",1));
				break;
			}
		}


	@Override public boolean canHandleIntent(Intent intent)
		{
		intent.putExtra("title",translate("title_rolesandstatesannouncing"));
		intent.putExtra("strings",new int[] { R.array.nostrings });
		if (!super.canHandleIntent(intent)) return false;
		return true;
		}

	@Override public void updateItem(int position, boolean queue)
		{
		if (!moveAndShow(position,queue)) return;
		String color = KioskActivity.colors.listTextColor;
		String mode = null;
		int intmode = soundPlayer.getRoleMode(currentItem);
		switch (intmode)
			{
			case 1: mode = translate("msg_say"); break;
			case 2: mode = translate("msg_play"); break;
			case 3: mode = translate("msg_sayandplay"); break;
			default: mode = translate("msg_undefined"); break;
			}
		// Also covers a translation that came back empty.
		if (mode.length()==0) mode = translate("msg_undefined");

		if (!color.equals("")) color = "Color='"+color+"'";

		if (isDisabled(currentItem)) bodyView.setText(Html.fromHtml("<font color='"+KioskActivity.colors.disabledColor+"'>"+displayText+"<br/>"+mode+"</font>"));
			else bodyView.setText(Html.fromHtml(displayText+"<br/><font "+color+">"+mode+"</font>"));

		if (!queue) AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "")+currentText+mode+buildCountText());

		RoleSoundPlayer player = soundPlayer;
		// Bit 2 is set in modes 2 and 3, so those roles preview their sound while browsing.
		if ((intmode&2)>0) player.playRoleSound(currentItem);

		}

	@Override public void selectItem(int position)
		{
		// Built once; the "id`label" form lets indexOfIdPrefix preselect the current mode.
		if (roleLabels==null) roleLabels = new String[] { "1`"+translate("msg_say"), "2`"+translate("msg_play"), "3`"+translate("msg_sayandplay") };
		Intent intent = new Intent(getContextHost(),UIUniversalActivity.class);
		intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		intent.putExtra("title",currentText);
		intent.putExtra("stringarray",roleLabels);
		intent.putExtra("position",AppUtils.indexOfIdPrefix(roleLabels,soundPlayer.getRoleMode(currentItem)));
		startActivityForResultHost(intent,107);
		}

	@Override public void onArgumentsLoaded(Bundle arguments)
		{
		soundPlayer = RoleSoundPlayer.getInstance(getApplicationContext2());
		items  = new String[RoleSoundPlayer.roleStringIds.length];
		for (int i=0;i<items.length;i++)
			items[i] = i+"`"+getString2(RoleSoundPlayer.roleStringIds[i]).replaceAll("%1\\$.","X")+":";
		}
	}
