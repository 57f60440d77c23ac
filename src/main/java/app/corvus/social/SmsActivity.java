/*
 * Composes a text message to friends and publishes it over MQTT. launchSmsComposer starts it with
 * "text", "data" and an optional comma-separated "to"; onArgumentsLoaded checks messaging support,
 * setup and network, fills the fields and opens the first step. Each step (picking a recipient
 * through FriendsActivity in chooser mode, or editing the body in EditorActivity) reports back
 * through onActivityResultHost, which stores the value, advances the cursor and selects the next
 * item, so the steps chain on their own. A cancelled step closes the composer.
 */
package app.corvus.social;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashSet;

import org.json.JSONObject;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.editor.EditorActivity;
import app.mqtt.MqttManager;
import app.profile.ProfileManager;
import app.settingscheck.SettingsCheckScreen;
import app.toast.CorvusToast;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;
import sk.rentario.corvus.screenreader.MyAccessibilityService;

public class SmsActivity extends ListDialogActivity
{
	public String messageBody = null,
		   attachmentData = null;
	
	/**
	 * A set, so a recipient picked or listed twice is messaged once; "a,b,a" yields two
	 * recipients.
	 */
	public HashSet<String> recipients = new HashSet<>();
	
	/**
	 * Same as launchSmsComposer without a preset recipient.
	 */
	public static boolean sendText(Context ctx, String text, String data)
	{
		return launchSmsComposer(ctx, null, text, data);
	}
	
	public static boolean launchSmsComposer(Context ctx, String to, String text, String data)
	{
		Intent intent = new Intent(ctx, UIUniversalActivity.class);
		intent.putExtra("uiclassname", SmsActivity.class.getCanonicalName());
		intent.putExtra("text", text);
		intent.putExtra("data", data);
		if(to != null)
			intent.putExtra("to", to);
			
		ctx.startActivity(intent);
		return true;
	}
	
	public void onActivityResultHost(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResultHost(requestCode, resultCode, intent);
		// Any non-OK result, including backing out of the chooser or the editor, finishes the
		// whole composer.
		if(resultCode != -1) {
			finishActivity();
			return;
		}
		
		switch(requestCode) {
		case 1:
			// "value" is the contact key that FriendsActivity returns in chooser mode.
			recipients.add(intent.getExtras().getString("value"));
			break;
		case 2: 
			messageBody = intent.getExtras().getString("text", "");
			break;
		}

		// Moves the cursor one step with automatic navigation and immediately triggers that item.
		updateItem(1, true);
		selectItem(currentItem);
	}
	
	public boolean canHandleIntent(Intent intent)
	{	
		intent.putExtra("title", translate("title_mycorvus"));

		intent.putExtra("strings", new int[] {R.string.item_smsNewMessage_addRecipientsFromContacts,
				R.string.item_smsNewMessage_editText, R.string.item_smsNewMessage_send});
		return super.canHandleIntent(intent);
	}

	public void selectItem(int code)
	{
		Intent intent;
		switch(code) {
		case 1:
			intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("uiclassname", FriendsActivity.class.getCanonicalName());
			intent.putExtra("chooser", true);
			intent.putExtra("title", translate("item_mailComposeMessage_to").split("`")[1]);
			startActivityForResultHost(intent, code);
			break;
		case 2:
			intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("title", displayText);
			intent.putExtra("text", messageBody);
			intent.putExtra("kbdindex", 0);
			intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
			startActivityForResultHost(intent, code);
			break;
		case 0:
			sendMessage();
			break;
		}
	}

	public void onArgumentsLoaded(Bundle args)
	{
		if(!AppContext.instance.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING)) {
			showNotice(1, "", translate("msg_notavailableonyourdevice"));
			finishActivity();
			return;
		}
		
		if(!SettingsCheckScreen.isSetupOk(10)) {
			SettingsCheckScreen.startSettingsCheck(AppContext.instance.context, 10);
			finishActivity();
			return;
		}
		
		if(!AppUtils.isNetworkConnected()) {
			AppUtils.showDialog(1, "", translate("msg_nointernet"));
			finishActivity();
			return;
		}
		
		messageBody = args.getString("text", "");
		// Missing extras become empty strings, so each message carries body and attachment text.
		attachmentData = args.getString("data", "");
		
		String to = args.getString("to", null);
		
		if(to != null) {
			String[] items = to.split(",");
			
			for(int i = 0; i < items.length; i++)
				recipients.add(items[i]);
		}
		
		// Without preset recipients the cursor moves with action 0, with them by action 10; the
		// item it lands on is then selected.
		updateItem(recipients.size() <= 0 ? 0 : 10, true);
		selectItem(currentItem);
	}

	public void sendMessage()
	{
		// A disconnected MQTT client fails the send at once, before loading is set.
		if(!MqttManager.getInstance().isConnected()) {
			showNotice(1, "", translate("msg_operationfailed"));	
			return;
		}
		
		loading = true;
		
		try {
			// Every recipient in the set gets its own copy of the message.
			// With an empty set, nothing is sent and the failure notice is shown.
			if(recipients.isEmpty())
				throw new IllegalStateException();
			
			for(String s : recipients) {
				JSONObject message = new JSONObject();
				message.put("recipient", s);
				message.put("sender", ProfileManager.getInstance().getDisplayName());
				message.put("subject", "");
				message.put("body", messageBody);
				message.put("attachment", attachmentData);			
				message.put("date", System.currentTimeMillis() / 1000);
				
				// Each copy is published retained to "users/<recipient>/CALLME/<own profile field
				// 2>/<millis>" with payload "no" plus the JSON; the date field is in seconds, the
				// topic suffix in milliseconds. A false publish result jumps to the failure
				// notice.
				if(!MqttManager.getInstance().publishRetained("users/"+s+"/CALLME/"+ProfileManager.getInstance().getProfileField("2")+"/"+System.currentTimeMillis(), "no"+message.toString(), true))
					throw new IllegalStateException();
			}
			
			AppContext.instance.speech.speak(translate("msg_operationcomplete"));
			// The toast is shown only while the accessibility service instance exists.
			if(MyAccessibilityService.getServiceInstance() != null)
				new CorvusToast(MyAccessibilityService.getServiceInstance(), AppUtils.getLocalizedString("msg_operationcomplete"), 1000).show();
			
			// A success waits 1.5 s before finishing; a failure clears loading and keeps the
			// composer open.
			Thread.sleep(1500);
		} catch(Exception e) {
			loading = false;
			showNotice(1, "", translate("msg_operationfailed"));
			return;
		}
		
		finishActivity();
	}

}
