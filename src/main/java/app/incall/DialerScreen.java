/*
 * Turns the phone-number editor into a dialer. canHandleIntent sets the editor up for phone input
 * and loads SIM labels, and key, gesture and menu commands all go to handleAction, which dials,
 * opens SMS or contacts, or closes. Dialing goes through dialNumber: it offers *##*…# codes to
 * handleSpecialCode, sends one-character input to showUssdResult, and otherwise maps selectedSim
 * to a subscription ID through simLabels before calling placeCall2. The static helpers store each
 * SIM as an "id`label" string. They match subscriptions to Telecom phone accounts by finding the
 * ICCID (or, from API 31, the subscription ID) inside the account ID, and IncomingCallScreen
 * reuses them to name the SIM of an incoming call.
 */
package app.incall;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;

import java.util.List;

import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.contacts.ContactsListActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.editor.EditorActivity;
import app.sms.SmsActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

/**
 * Dialer built on the editor screen; simLabels and selectedSim are shared by the command handlers,
 * menu building and dialNumber.
 */
public class DialerScreen extends EditorActivity
{
	/**
	 * SIM labels.
	 */
	public String[] simLabels = null;
	/**
	 * Selected sim.
	 */
	public int selectedSim = 0;

	/**
	 * Place call.
	 * @param context Context.
	 * @param number Phone number.
	 * @param subscriptionId Subscription ID (negative for default).
	 */
	public static void placeCall2(Context context, String number, int subscriptionId)
	{
		// Only '#' is percent-encoded, because a raw '#' would start the URI fragment and be
		// dropped from the dialed number; e.g. "*100#" becomes "tel:*100%23".
		Uri phoneUri = Uri.parse("tel:" + number.replace("#",  Uri.encode("#")));
		// TelecomManager.placeCall exists only from API 23, so older devices start ACTION_CALL and
		// the system picks the SIM.
		if(Build.VERSION.SDK_INT < 23)
		{
			//Just start call activity
			Intent intent = new Intent(Intent.ACTION_CALL, phoneUri);
			context.startActivity(intent);
		}
		else
		{
			//Set phone account
			Bundle extraBundle = null;
			// A negative subscription ID, or one with no matching account, leaves the extras null,
			// so Telecom uses its default account.
			PhoneAccountHandle phoneAccountHandle = (subscriptionId < 0) ? null : findPhoneAccount(context, subscriptionId);
			if(phoneAccountHandle != null)
			{
				extraBundle = new Bundle();
				extraBundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);
			}
			TelecomManager manager = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);
			manager.placeCall(phoneUri, extraBundle);
		}
	}

	/**
	 * Find phone account handle.
	 * @param context Context.
	 * @param subscriptionId Subscription ID.
	 * @return id.
	 */
	public static PhoneAccountHandle findPhoneAccount(Context context, int subscriptionId)
	{
		if(Build.VERSION.SDK_INT < 23) return null;
		SubscriptionManager subscriptionManager = (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
		SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(subscriptionId);
		if(subscriptionInfo == null) return null;
		// Before API 31 the search key is the SIM's ICCID; from 31 on it is the decimal
		// subscription ID as text, e.g. subscription 3 is sought as "3".
		String iccid = (Build.VERSION.SDK_INT < 31) ? subscriptionInfo.getIccId() : "" + subscriptionId;
		if(iccid == null) return null;
		TelecomManager telecomManager = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);
		@SuppressWarnings("all")
		List<PhoneAccountHandle> accountHandles = telecomManager.getCallCapablePhoneAccounts();
		// A null or empty account list gives no match; otherwise the first account whose ID
		// contains the key is returned.
		if(accountHandles == null || accountHandles.size() == 0) return null;
		for(PhoneAccountHandle item : accountHandles)
		{
			String id = (item == null) ? null : item.getId();
			if(id != null && id.contains(iccid)) return item;
		}
		return null;
	}

	/**
	 * Get subscription labels.
	 * @param context Context.
	 * @param forSMS For SMS call (default subscription to first position).
	 * @return Array of subscription labels.
	 */
	public static String[] getSubscriptionLabels(Context context, boolean forSMS)
	{
		// Below API 23 a single entry is built with ID 0 and the network operator name, so callers
		// still get the same "id`label" form.
		if(Build.VERSION.SDK_INT < 23)
		{
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			return new String[]{"0" + "`" + telephonyManager.getNetworkOperatorName()};
		}
		SubscriptionManager subscriptionManager = (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
		@SuppressWarnings({"all"})
		List<SubscriptionInfo> subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoList();
		if(subscriptionInfo == null || subscriptionInfo.size() == 0) return null;
		// Each entry is "subscriptionId`SIMn (displayName)" with a one-based slot n; e.g. ID 5 in
		// slot 0 named Work gives "5`SIM1 (Work)", and callers split on the backtick to get either
		// part.
		String[] result = new String[subscriptionInfo.size()];
		for(int i = 0; i < subscriptionInfo.size(); ++i)
		{
			SubscriptionInfo sub = subscriptionInfo.get(i);
			// A null entry discards the whole list rather than leaving a null element in the
			// array.
			if(sub == null) return null;
			result[i] = "" + sub.getSubscriptionId() + "`";
			result[i] += "SIM" + (sub.getSimSlotIndex() + 1);
			result[i] += " (" + sub.getDisplayName() + ")";
		}
		// With one SIM, or below API 24 where the default-subscription getters do not exist, the
		// system order is kept.
		if(result.length == 1 || Build.VERSION.SDK_INT < 24) return result;
		//Identify default subscription ID
		int defaultSubscriptionId = (forSMS) ? SubscriptionManager.getDefaultSmsSubscriptionId() : SubscriptionManager.getDefaultVoiceSubscriptionId();
		//Check current state
		if(defaultSubscriptionId == -1 || result[0].startsWith("" + defaultSubscriptionId + "`")) return result;
		//Find default subscription ID
		int altIndex = 0;
		// Finds the default's index; matching on the "id`" prefix keeps ID 1 from matching an
		// entry for ID 12.
		for( ; altIndex < result.length; ++altIndex)
		{
			if(result[altIndex].startsWith("" + defaultSubscriptionId + "`")) break;
		}
		// A default that is not in the list leaves the order unchanged.
		if(altIndex <= 0 || altIndex >= result.length) return result;
		//Swap
		String othText = result[0];
		// Moves the default into slot 0, which the first-SIM command dials; e.g. [A, B, C] with
		// default C becomes [C, B, A].
		result[0] = result[altIndex];
		result[altIndex] = othText;
		return result;
	}

	/**
	 * Find subscription for account.
	 * @param context Context.
	 * @param handle Phone account handle.
	 * @param onlyMulti Only multiple SIM to report back.
	 * @return Subscription.
	 */
	public static SubscriptionInfo findSubscriptionForAccount(Context context, PhoneAccountHandle handle, boolean onlyMulti)
	{
    	if(Build.VERSION.SDK_INT < 23) return null;
    	// Needs an account ID to search in; older platforms and missing handles yield null.
    	if(handle == null || handle.getId() == null) return null;
    	SubscriptionManager subscriptionManager = (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    	@SuppressWarnings({"all"})
    	List<SubscriptionInfo> subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoList();
    	// With onlyMulti, a device with fewer than two active SIMs reports no subscription, so
    	// callers can leave out SIM labels.
    	if(subscriptionInfo == null || (subscriptionInfo.size() < 2 && onlyMulti)) return null;
	    for(SubscriptionInfo item : subscriptionInfo)
		{
			String iccid = (item == null) ? null : item.getIccId();
	    	// Subscriptions without a readable ICCID are skipped; the first whose ICCID appears in
	    	// the account ID is returned.
	    	if(iccid == null || iccid.length() == 0) continue;
	    	if(handle.getId().contains(iccid)) return item;
		}
    	return null;
	}

	/**
	 * On activity called make call.
	 * @param requestCode The integer request code originally supplied to
	 *                    startActivityForResult(), allowing you to identify who this
	 *                    result came from.
	 * @param resultCode The integer result code returned by the child activity
	 *                   through its setResult().
	 * @param intent An Intent, which can return result data to the caller
	 *               (various data can be attached to Intent "extras").
	 */
	@Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent intent)
	{
    	super.onActivityResultHost(requestCode, resultCode, intent);
    	if(resultCode != Activity.RESULT_OK) return;
    	// Only successful results are handled. Request code 2 is the menu opened by
    	// onSpecialPress, and its chosen position is replayed as a command through handleAction.
    	switch(requestCode)
		{
			case 2:
				Bundle extras = intent.getExtras();
				int cmd = extras.getInt("position");
				handleAction(cmd);
				default:
		}
    }
	
	/**
	 * Can handle intent.
	 * @param activityIntent Activity intent object.
	 * @return true to handle.
	 */
	@Override
    public boolean canHandleIntent(Intent activityIntent)
	{
		if(activity == null) return false;
		this.ready = true;
		//Set permissions
		String buf = null;
		// ANSWER_PHONE_CALLS exists only from API 26, so on older devices that slot of the array
		// is null.
		if(Build.VERSION.SDK_INT >= 26) buf = Manifest.permission.ANSWER_PHONE_CALLS;
		// The pending list mixes permission names with a settings action string.
		this.pendingPermissions = new String[]{Manifest.permission.CALL_PHONE, buf,
				Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS};
		//Set 4-th label to call
		this.gestureHandler.fourthLabel = "\uF095";

		// These extras are written into the same intent before super.canHandleIntent is called
		// with it.
		activityIntent.putExtra("title", translate("title_activity_dialer"));
		activityIntent.putExtra("allowedkeyboards", ToneSequences.beepPattern);
		activityIntent.putExtra("kbdindex", 1);
		activityIntent.putExtra("inputtype", InputType.TYPE_CLASS_PHONE);
		String text = activityIntent.getDataString();
		// A tel: data URI prefills the editor, e.g. "tel:%2A123%23" decodes to "*123#".
		if(text != null) activityIntent.putExtra("text", Uri.decode(text).replace("tel:", ""));
		//Handle intent
		if(!super.canHandleIntent(activityIntent)) return false;
		//Ensure permissions on the editor screen
		if(!ensurePermissions()) return true;
		// When the window is not visible, the call is placed at once through onVolumeLongPress;
		// simLabels is loaded only after this, so such a call uses the default account.
		if(!windowVisible) onVolumeLongPress();
		//Get SIM labels
		this.simLabels = getSubscriptionLabels(getContextHost(), false);
		return true;
	}
	
	/**
	 * Handle action (keyboard OK).
	 * @param cmd action
	 */
	@Override
	public void handleAction(int cmd)
	{
		// 514 and 501 close before the editor text is read.
		if(cmd == 514 || cmd == 501)
		{
			//Close
			finishActivity();
			return;
		}
		// Read once here and used by every command below.
		final String number = this.editText.getText().toString();
		switch(cmd)
		{
			case 517:
				//Main menu screen
				Intent menuIntent = new Intent(getContextHost(), UIUniversalActivity.class);
				menuIntent.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
				menuIntent.putExtra("cmd", 117);
				startActivityHost(menuIntent);
				return;
			case 504:
				//SMS
				if(number == null || number.length() == 0) break;
				Intent smsIntent = new Intent(getContextHost(), UIUniversalActivity.class);
				smsIntent.putExtra("numbers", new String[]{number});
				smsIntent.putExtra("uiclassname", SmsActivity.class.getCanonicalName());
				startActivityHost(smsIntent);
				finishActivity();
				return;
			case 505:
				//Book
				if(number == null || number.length() == 0) break;
				Intent booksIntent = new Intent(getContextHost(), UIUniversalActivity.class);
				booksIntent.putExtra("cmd", 104);
				booksIntent.putExtra("arg1", number);
				booksIntent.putExtra("uiclassname", ContactsListActivity.class.getCanonicalName());
				startActivityHost(booksIntent);
				finishActivity();
				return;
			case 523:
				//Lookup number
				lookupNumberBooks(number);
				return;
			case 502:
				//Call first SIM
				if(number == null || number.length() == 0) break;
				// Index 0 holds the default voice subscription on API 24 and above when a default
				// is set.
				this.selectedSim = 0;
				dialNumber(number);
				break;
			case 503:
				//Call second SIM
				if(number == null || number.length() == 0) break;
				// With fewer than two labels, index 0 is used; dialNumber then switches to the
				// default account anyway.
				this.selectedSim = (this.simLabels == null || this.simLabels.length < 2) ? 0 : 1;
				dialNumber(number);
				break;
			default:
				//Other
				super.handleAction(cmd);
				return;
		}
		// Dialing and empty-number cases close the dialer here.
		finishActivity();
	}
	
	/**
	 * Long coupled press.
	 */
	@Override
	public void onVolumeLongPress()
	{
		// Nonzero states keep the editor's own behavior; in state 0 the gesture dials on the first
		// SIM, or closes if the editor is empty.
		if(this.state != 0)
		{
			//Base functionality
			super.onVolumeLongPress();
			return;
		}
		String num = this.editText.getText().toString();
		if(num.length() == 0)
		{
			finishActivity();
			return;
		}
		if(AppContext.instance.debug)
		{
			AppUtils.logDebug(this.logTag, "calling:" + num);
		}
		handleAction(502);
	}
	
	/**
	 * On special key.
	 */
	@Override
    public void onSpecialPress()
	{
		if(this.state != 0)
		{
			super.onSpecialPress();
			return;
		}
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("title", translate("title_activity_dialer"));

		intent.putExtra("position", 0);
		//Prepare and show context
		String[] strArrays = null;
		int[] strIds = null;
		// From API 23 the menu is built as strings so SIM names can be added; with two or more
		// SIMs, two call entries are placed before the rest.
		if(Build.VERSION.SDK_INT > 22)
		{
			if(this.simLabels == null || this.simLabels.length == 1)
			{
				strArrays = AppUtils.getStringArrays(new int[]{
						R.array.generaleventsonnumber,
						R.array.numbertocontactsevents, R.string.item_phone_findNumberInContacts,
						R.array.editcontextstr,
						R.array.viewcontextstr, R.string.item_universal_settings,
						R.array.exitstr});
			}
			else
			{
				strArrays = AppUtils.getStringArrays(new int[]{R.string.item_actionsOnNumber_call,
						R.string.item_actionsOnNumber_call,
						R.array.generaleventsonnumber,
						R.array.numbertocontactsevents, R.string.item_phone_findNumberInContacts,
						R.array.editcontextstr,
						R.array.viewcontextstr, R.string.item_universal_settings,
						R.array.exitstr});
			}
			if(this.simLabels != null && this.simLabels.length > 1)
			{
				// Labels take the text after the backtick, e.g. "5`SIM1 (Work)" adds "SIM1
				// (Work)", and the second copy's "502`" is turned into "503`" so it calls the
				// second SIM.
				strArrays[0] = strArrays[0] + ": " + this.simLabels[0].split("`")[1];
				strArrays[1] = strArrays[1] + ": " + this.simLabels[1].split("`")[1];
				strArrays[1] = strArrays[1].replace("502`", "503`");
			}
			intent.putExtra("stringarray", strArrays);
		}
		else
		{
			// Below API 23 only resource IDs are passed, with no SIM entries.
			strIds = new int[]{R.array.generaleventsonnumber,
					R.array.numbertocontactsevents, R.string.item_phone_findNumberInContacts,
					R.array.editcontextstr,
					R.array.viewcontextstr, R.string.item_universal_settings, R.array.exitstr};
			intent.putExtra("strings", strIds);
		}
		intent.putExtra("defaultitem", 502);
		intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		// Request code 2 brings the chosen item back through onActivityResultHost.
		startActivityForResultHost(intent, 2);
    }
	
	/**
	 * The hardware call key sends the second-SIM command on key down and consumes both down and
	 * up; with fewer than two SIMs that command uses the default account.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
	    int action = event.getAction();
	    int code = event.getKeyCode();
	    switch(code)
	    {
	    	case KeyEvent.KEYCODE_CALL:
	    		if(action == KeyEvent.ACTION_DOWN) handleAction(503);
	        	return true;
			default:
				break;
	    }
	    return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void speakText(String text, boolean onSrc)
	{
		super.speakText(text, onSrc);
		// Checks the number only when a typed '#' is echoed with onSrc false; a number over five
		// characters starting with *##*, such as "*##*12#", is dialed at once so dialNumber can
		// offer it to handleSpecialCode.
		if(onSrc || !"#".equals(text)) return;
		final String number = this.editText.getText().toString();
		if(number != null && number.length() > 5 && number.startsWith("*##*")) onVolumeLongPress();
	}
	
	/**
	 * Show USSD result.
	 * @param ussdCode Ussd code.
	 */
	public void showUssdResult(String ussdCode)
	{
		Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("cmd", 105);
		// selectedSim is passed as text and may be -1 after dialNumber resets it.
		intent.putExtra("arg1", "" + this.selectedSim);
		intent.putExtra("arg2", ussdCode);
		intent.putExtra("setvisible", false);
		intent.putExtra("uiclassname", ContactsListActivity.class.getCanonicalName());
		startActivityHost(intent);
	}
	
	/**
	 * Dial number.
	 * @param number Number.
	 */
	public void dialNumber(String number)
	{
		// A *##*…# code is offered to handleSpecialCode first; if that consumes it, the dialer
		// closes with no call.
		if(number.startsWith("*##*") && number.endsWith("#"))
		{
			if(handleSpecialCode(number))
			{
				finishActivity();
				return;
			}
		}
		// -1 stands for the default account, used when there is no second SIM to choose.
		if(this.simLabels == null || this.simLabels.length < 2) this.selectedSim = -1;
		// A one-character number goes to showUssdResult instead of a call.
		if(number.length() == 1) showUssdResult(number);
		else
		{
			// E.g. selectedSim 1 with labels ["5`SIM1 (A)", "7`SIM2 (B)"] dials on subscription 7.
			int subId = (this.selectedSim == -1) ? -1 : Integer.valueOf(this.simLabels[this.selectedSim].split("`")[0]);
			placeCall2(getContextHost(), number,   subId);
		}
	}

	/**
	 * Lookup number in books.
	 * @param number Number to find.
	 */
	public void lookupNumberBooks(String number)
	{
		// Numbers under 6 characters are rejected, and the notice appends the minimum length 6 to
		// the message.
		if(number.length() < 6)
		{
			showNotice(1, "", translate("msg_wronginput") + 6);
			return;
		}
		// A null result means no contact matched; otherwise the returned ids are shown in the
		// contacts list.
		String ids = ContactsListActivity.lookupKeyByPhone(number);
		if(ids == null)
		{
			showNotice(4, "", translate("msg_nobooks"));
			return;
		}
		Intent booksIntent = new Intent(getContextHost(), UIUniversalActivity.class);
		booksIntent.putExtra("uiclassname", ContactsListActivity.class.getCanonicalName());
		booksIntent.putExtra("idstoshow", ids);
		startActivityHost(booksIntent);
	}
}
