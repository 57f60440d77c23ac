/*
 * Shows the top-level social menu from a string array and opens the friends list, a notification
 * list limited to the domains array, or a main-menu command. For entry 211, the second line shows
 * the unread message count for those domains; other entries show a blank line.
 */
package app.corvus.social;

import android.content.Intent;
import android.text.Html;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.notifications.MessageStore;
import app.notifications.NotificationListFragment;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class MyCorvusActivity extends ListDialogActivity
{
	/**
	 * Domain filter shared by the unread count and the notification list opened from entry 211.
	 */
	public static String[] domains = new String[] {"my.social.example"};

	public boolean canHandleIntent(Intent intent)
	{
		ready = true;
		intent.putExtra("strings", new int[] {R.array.mycorvusmainstr});
		intent.putExtra("title", translate("title_mycorvus"));
		return super.canHandleIntent(intent);
	}

	public void updateItem(int action, boolean autoNavigation) {
		if(!moveAndShow(action, autoNavigation))
			return;
		
		String unreadCount = "",
				fontStartTag = "";
		switch(currentItem) {
		case 211:
			fontStartTag = KioskActivity.colors.valueColor;
			unreadCount += MessageStore.getInstance(getContextHost()).getUnreadCount(domains, null);
			break;
		default:
			unreadCount = " ";
			break;
		}

		if(unreadCount.length() == 0)
			unreadCount = translate("msg_undefined");

		// Turns the color value into a font attribute; other entries keep an empty tag, so their
		// font element has no color.
		if(!fontStartTag.equals(""))
			fontStartTag = "Color='"+fontStartTag+"'";
		
		if(isDisabled(currentItem)) {
			bodyView.setText(Html.fromHtml("<font color='"+KioskActivity.colors.accentColor+"'>"+displayText
										 +"<br/>"
										 +unreadCount+"</font>"));
		} else {
			bodyView.setText(Html.fromHtml(displayText+"<br/><font "+fontStartTag+">"+unreadCount+"</font>"));
		}

		if(!autoNavigation) {
			// Speech joins the "not available" prefix, the item text, the unread count (a space
			// for other entries) and the count text.
			AppContext.instance.speech.speak(
						((!hasCodes || !isDisabled(currentItem)) ? "" : translate("msg_not_available"))
						+currentText+unreadCount+buildCountText()
					);	
		}
	}
	
	public void selectItem(int code)
	{
		Intent i;
		switch(code) {
		case 1: i = new Intent(getContextHost(), UIUniversalActivity.class); i.putExtra("uiclassname", FriendsActivity.class.getCanonicalName());break;
		case 211: i = new Intent(getContextHost(), UIUniversalActivity.class);
				  i.putExtra("domains", domains);
				  i.putExtra("title", currentText+":");
				  i.putExtra("uiclassname", NotificationListFragment.class.getCanonicalName());break;
		// Code 266 runs a main-menu command without opening a screen; unknown codes do nothing.
		case 266: MainMenuActivity.startMenuCommand(getContextHost(), code, null, null, null);return;
		default:  return;
		}
		
		startActivityHost(i);
	}

	public boolean handleMenuAction(int action)
	{
		switch(action) {
		case 267: case 517:
			// 267 is passed through unchanged, and 517 is mapped to menu command 270.
			MainMenuActivity.startMenuCommand(getContextHost(), action == 267 ? 267: 270, null, null, null);
			return true;
		default: return super.handleMenuAction(action);
		}
	}
	
	public void onKeyActionS1()
	{		
		showIntList(translate("title_menu"), R.array.mycorvusmaincontextstr, 103);
	}

}
