package app.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.mqtt.MqttManager;
import app.call.CallManager;

import sk.rentario.corvus.R;

// registration activity 
public class RegistrationActivity extends ListDialogActivity {

	// copy of the profile being edited
	public JSONObject editedProfile = null;
	public boolean changed = false;	// set when the edited profile was changed
	public String verifyToken = null;	// not empty while verifying
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		// most of activity results are just text results
		if(resultCode != Activity.RESULT_OK)
		{
			// no cancelation before verification
			// if verification is in progress
			if(verifyToken == null)
			{
				// cancel conditional on failed verification
				finishActivity();
			}
			return;
		}
		switch(requestCode)
		{
		case 1:
			try {
				editedProfile.put("1", data.getExtras().getString("text", ""));
			}
			catch (Exception x)
			{
			}
			break;
			
		case 2:
			try {
				editedProfile.put("5", data.getExtras().getString("text", ""));
			}
			catch (Exception x)
			{
			}
			break;
			
		case 3:
			try {
				editedProfile.put("6", data.getExtras().getString("text", ""));
			}
			catch (Exception x)
			{
			}
			break;
			
		case 5:
		{
			// this seems what we are interested in
			final String userinput = data.getExtras().getString("text", "");
			// check for the validity of the mail !
			if(userinput == null || !Patterns.EMAIL_ADDRESS.matcher(userinput).matches())
			{
				// display a text input activity, this should enforce keeping the position
				showTextInput(currentText,
						userinput,
						6,
						5);
				showNotice(1, "", translate("msg_wronginput2"));
				// disallow this operation
				return;
			}
			// go on - start verification process
			startVerification(userinput.toLowerCase(Locale.ROOT));
		}
			
			break;
			
		case 107:
		{
			// only the confirming answer deletes the profile
			if(data.getExtras().getInt("position") != 500)
				break;
			final ProfileManager pm = ProfileManager.getInstance();
			// reset
			CallManager.getInstance().unsubscribe();
			pm.clearProfile();
			editedProfile = pm.getProfileCopy(true);
			// disconnect
			MqttManager.getInstance().disconnect();
			// show form again
			selectItem(5);
		}
			break;
		}
		// and update
		updateItem(0, false);
	}
	
	@Override
	public boolean canHandleIntent(Intent intent)
	{
		intent.putExtra("title", translate("title_registrationform"));
		intent.putExtra("strings", new int[]{
			R.array.registrationformitemsstr
		});

		return super.canHandleIntent(intent);
	}

	@Override
	// update item must respect disabling state itself
	public void updateItem(int direction, boolean quiet)
	{
		if(!moveAndShow(direction, quiet))
			return;
		String indent = KioskActivity.colors.titleBackground;
		String displayedvalue = " ";
		switch(currentItem)
		{
			case 5:
				displayedvalue = editedProfile.optString("2", "");
				break;
				
			case 518:
				break;
				
			case 1:
				displayedvalue = editedProfile.optString("1", "");
				break;
				
			case 2:
				displayedvalue = editedProfile.optString("5", "");
				break;
				
			case 3:
				displayedvalue = editedProfile.optString("6", "");
				break;
		}
		// no name
		if(displayedvalue.length() == 0)
		{
			displayedvalue = translate("msg_undefined");
		}

		if(!indent.equals(""))
			indent = "Color='" + indent + "'";
		
		if(isDisabled(currentItem))
		{
			// display disabled message
			bodyView.setText(Html.fromHtml("<font color='" + 
					KioskActivity.colors.bodyBackground + "'>" + displayText +
					"<br/>" + TextUtils.htmlEncode(displayedvalue) + "</font>"));
		}
		else
		{
			bodyView.setText(Html.fromHtml(displayText + "<br/>" +
					"<font " + indent + ">" +
					TextUtils.htmlEncode(displayedvalue) + "</font>"));
		}
		if(!quiet)
		{
			// speech the message
			AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + 
				currentText + displayedvalue + 
					buildCountText());
		}
	}
	
	@Override
	// decides what to do with selected item
	public void selectItem(int item)
	{
		if(isDisabled(item))
			return;

		// go on, select item
		switch(item)
		{
		case 5:
			// a verified profile has to be deleted first
			if(ProfileManager.getInstance().isVerified())
			{
				showDialog(4,
						currentText,
						translate("msg_activeprofilequestion"),
						107,
						currentText,
						R.array.okcancelstr,
						new int[0], true);
				return;
			}
			else
			// probably new profile (or unverified)
			{
				showTextInput(translate("title_enter_email"),
						editedProfile.optString("2", ""),
						6,
						item);
			}
			return;
			
		case 518:
			if(ProfileManager.getInstance().saveProfile(editedProfile, true) &&
				ProfileManager.getInstance().uploadProfile())
			{
				finishActivity();
				return;
			}
			// some error is evident
			showNotice(1, "",
					translate("msg_netconnectionerror"));
			break;
			
		case 3:
			showTextInput(currentText,
					editedProfile.optString("6", ""),
					0,
					item);
			return;
			
		case 1:
			showTextInput(currentText,
					editedProfile.optString("1", ""),
					0,
					item);
			return;
			
		case 2:
			showTextInput(currentText,
					editedProfile.optString("5", ""),
					0,
					item);			
			return;
		}
	}
	
	// the save item is disabled until a name is filled in
	@Override
	public boolean isDisabled(int item)
	{
		if(item == 518)
		{
			return !ProfileManager.hasDisplayName(editedProfile);
		}
		return false;
	}
	
	@Override
	public void onArgumentsLoaded(Bundle arguments)
	{
		// profile copy may be null
		if((editedProfile = ProfileManager.getInstance().getProfileCopy(true)) == null)
		{
			finishActivity();
			return;
		}
		// check if we are not already in token
		verifyToken = ProfileManager.getInstance().getProfileField("4");
		if(verifyToken == null || verifyToken.length() < 20)
			startVerification(null);
	}
	
	
	// finish verification block, check for proper IDs
	public void finishVerify(String token)
	{
		// most common error
		String errorstr = "msg_netconnectionerror";
		if("WRONGMAIL".equals(token))
		{
			// this is mentionable error, start from scratch
			errorstr = "msg_wrongmailaddress";
			startVerification(null);
		}
		else
		// normal proceeding
		if(token != null && token.length() == 20)
		{
			try {
				editedProfile.put("4", "_" + token);
				ProfileManager.getInstance().saveProfile(editedProfile, true);
				// fetch in operation
				ProfileManager.getInstance().fetchRemoteProfile();
				// connect now
				MqttManager.getInstance().connect();
				showNotice(4, "", translate("msg_verifyemailinprogress"));
				finishActivity();
			}
			catch (Exception x)
			{
			}
			return;
		}
		showNotice(1, "", translate(errorstr));
	}
	
	// requests the verification mail, runs off the UI thread
	public void sendVerifyMail(final String verifyaddress)
	{
		try {		
			// create url - build parameters
			Uri.Builder urib = new Uri.Builder()
				.scheme("https")
				.authority("api.service.example")
				.path("profile")
				.appendPath("verifyMail")
				.appendQueryParameter("address", verifyaddress)
				.appendQueryParameter("language", Locale.getDefault().getLanguage());
	
			URL api = new URL(urib.build().toString());
			final String result = AppUtils.fetchUrl(api);
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					finishVerify(result);
				}
			});
		}
		catch (Exception x)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// simulate failed verification
					finishVerify(null);
				}
			});
		}
	}
	
	// starts verification process
	public void startVerification(String emailaddress)
	{
		if(emailaddress == null)
		{
			// set the current selection on e-Mail
			// - needs validation
			selectItem(5);
			showNotice(4, translate("title_verifymail"), translate("msg_verifyemailintro"));
			return;
		}
		try {
			editedProfile.put("2", emailaddress);
			changed = true;
			updateItem(0, false);
			new Thread(new Runnable()
			{
				public void run()
				{
					sendVerifyMail(emailaddress);
				}
			}).start();
		}
		catch (Exception x)
		{
			finishActivity();
		}
	}
}
