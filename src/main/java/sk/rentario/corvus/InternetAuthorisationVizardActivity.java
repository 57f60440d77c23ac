/*
 * Runs a license activation screen. Choosing item 0 sets loading and runs licenseTask on a new
 * thread. getDeviceCode reads license data from the license checker, queries the license server
 * and acts on the status string in its JSON reply. The static licenseResponse keeps the first
 * server reply across calls and is reset in readExtras. verifyCode becomes non-null once SMS
 * verification is requested and is then sent as the "verify" parameter. For non-zero license types
 * an SMS receiver is registered in readExtras, and closeScreen unregisters it and cancels
 * smsTimer.
 */
package sk.rentario.corvus;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;

import java.net.URL;

import org.json.JSONObject;

import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.settingsvizard.VizardActivity;

public class InternetAuthorisationVizardActivity extends ListActivity
{
	public static String licenseResponse = "";
	protected int licenseType = -1;
	protected String verifyCode = null;
	
	/**
	 * Returns true only when the checker accepts the data and also reports licensed and active.
	 * Success also clears the styler's applied flag. On failure the detail line with the checker's
	 * error info is appended only when getStatus is not -1.
	 */
	public static boolean verifyLicense(BasicActivity activity, byte[] data)
	{
		boolean success = false;
		if (AppContext.Settings2.LicenseChecker.isValidData(data) && AppContext.Settings2.LicenseChecker.isLicensed() && AppContext.Settings2.LicenseChecker.isActive())
		{
			activity.showMessage(4, "", Utils.getText("msg_licensing_successfull"), -1);
			AppContext.Settings2.ViewStyler.setStyleApplied(false);
			success = true;
		}
		else
		{
			activity.showMessage(1, "", Utils.getText("msg_licensing_failed") +
					(AppContext.Settings2.LicenseChecker.getStatus() != -1 ? "\n" + Utils.getText("msg_license_not_valid") + AppContext.Settings2.LicenseChecker.getErrorInfo() + "\n" : ""), -1);
		}
		return success;
	}

	Runnable licenseTask = new InputHandler(this);

	BroadcastReceiver smsReceiver = new SpeechRecognizerHelper(this);
	
	CountDownTimer smsTimer = new SmsWaitTimer(this, 60000, 60000);

	/**
	 * unregisterReceiver throws if the receiver was never registered, for example for license type
	 * 0 or when readExtras stopped early, so that exception is swallowed and the timer is still
	 * cancelled.
	 */
	@Override
	protected void closeScreen()
	{
        try {
        	unregisterReceiver(smsReceiver);
        }
        catch (Exception e){}
		smsTimer.cancel();
		super.closeScreen();
	}
	
	protected void getDeviceCode()
	{
		if (!Utils.isNetworkAvailable())
		{
			showStaticMessage(1, "", getStringResource("msg_nointernet"));
			closeScreen();
		}
		else
		{
			// License type 0 asks for data with 0 and every other type with 64. A result that is
			// null or shorter than 10 characters falls to the license-file-creation failure
			// branch.
			String licenseData = AppContext.Settings2.LicenseChecker.getLicenseData(licenseType == 0 ? 0 : 64);
			if (licenseData != null && licenseData.length() >= 10)
			{
			    String sim = AppContext.Settings2.Preferences.getString("S_10105", "");
			    // verifyCode only moves from null to "" here, for a non-zero type with a non-empty
			    // S_10105 preference and wizard steps 2 and 7 complete, so the first data request
			    // already carries an empty verify parameter.
			    if (licenseType != 0 && !"".equals(sim) && verifyCode == null && (VizardActivity.isStepComplete(2) && VizardActivity.isStepComplete(7)))
			    {
			    	verifyCode = "";
			    }
			    // The preliminary request runs only while licenseResponse is empty. A failed fetch
			    // resets it to "", so the next call tries again.
			    if ("".equals(licenseResponse))
				{
					try
					{
						licenseResponse = Utils.fetchUrl(new URL("https://license-server.example/api/?sender"));
					}
					catch (Exception e)
					{
						licenseResponse = "";
					}
				}
				if (licenseResponse == null || licenseResponse.length() < 10)
				{
					showStaticMessage(1, "", getStringResource("msg_unknownlicenseerror"));
					closeScreen();
				}
				else
				{
					Uri.Builder builder = new Uri.Builder().scheme("https").authority("license-server.example").path("/api/")
							.appendQueryParameter("data", licenseData);
					if (verifyCode != null)
					{
						builder.appendQueryParameter("verify", verifyCode);
					}
					JSONObject json;
					try
					{
						json = new JSONObject(Utils.fetchUrl(new URL(builder.build().toString())));
					}
					catch (Exception e)
					{
						showStaticMessage(1, "", getStringResource("msg_netconnectionerror"));
						closeScreen();
						return;
					}
					// A missing status reads as "ERROR" and missing data as "", so a reply lacking
					// both fields lands in the error branch with empty data.
					String result = json.optString("status", "ERROR"), license = json.optString("data", "");
					if ("OK".equals(result))
					{
						if ("".equals(license))
						{
							showStaticMessage(1, "", getStringResource("msg_unknownlicenseerror"));
							closeScreen();
						}
						else
						{
							verifyLicense(this, license.getBytes());
							closeScreen();
						}
					}
					else if ("EXPIRED".equals(result))
					{
						showStaticMessage(1, "", getStringResource("msg_licenseexpired"));
						closeScreen();
					}
					else if ("ERROR".equals(result))
					{
						showStaticMessage(1, "", getStringResource("msg_unknownlicenseerror") + " Data: \"" + license + "\"");
						// Only this exact server text keeps the screen open. Clearing loading lets
						// item 0 be chosen again, and WrongLicenseTask runs on the UI thread.
						if ("Wrong license, please try again or contact your seller.".equals(license))
						{
							loading = false;
							runOnUiThread(new WrongLicenseTask(this));
						}
						else
						{
							closeScreen();
						}
					}
					else if ("NEEDVERIFICATION".equals(result))
					{
						// If isSmsReady fails, it has already shown a message and either closed
						// the screen or cleared loading. Otherwise the request repeats with an
						// empty verify code.
						if (isSmsReady())
						{
							verifyCode = "";
							getDeviceCode();
						}
					}
					else if ("WAITFORSMS".equals(result))
					{
						// WAITFORSMS only starts the timer, leaving the screen open and loading
						// still true. A status not listed here changes nothing.
						smsTimer.start();
					}
					else if ("UNKNOWN".equals(result))
					{
						loading = false;
						showStaticMessage(4, "", getStringResource("msg_enterlicense"));
					}
				}
			}
			else
			{
				showMessage(4, "", getStringResource("msg_lic_file_creation_failed"), -1);
				closeScreen();
			}
		}
	}

	/**
	 * True only when wizard steps 7 and 2 are both complete. A missing step 7 closes the screen,
	 * while a missing step 2 keeps it open and clears loading.
	 */
	protected boolean isSmsReady()
	{
		boolean result = false;
		if (!VizardActivity.isStepComplete(7))
		{
			showStaticMessage(1, "", getStringResource("msg_nosimcard"));
			closeScreen();
		}
		else
		{
			if (VizardActivity.isStepComplete(2))
			{
				result = true;
			}
			else
			{
				showStaticMessage(1, "", getStringResource("msg_activationfailednodefaultsms"));
				loading = false;
			}
		}
		return result;
	}

	protected void onPhoneVerificationFailed()
	{
		if (hasWindowFocus())
		{
			showStaticMessage(1, "", getStringResource("msg_phonenumverificationfailed"));
		}
	}

	/**
	 * Runs only when permissionsGranted is true. Without a licensetype extra the screen closes.
	 * Below API 29, or once step 2 is complete, the state is reset and returnResult(0) starts
	 * activation at once. Otherwise a dialog with request code 107 is shown, using the second
	 * backtick field of the settings item text.
	 */
	@Override
	protected void readExtras(Bundle extras)
	{
		if (permissionsGranted())
		{
			licenseType = extras.getInt("licensetype", -1);
			if (licenseType == -1)
			{
				closeScreen();
			}
			else if (Build.VERSION.SDK_INT < 29 || VizardActivity.isStepComplete(2))
			{
				if (licenseType != 0)
				{
					registerReceiver(smsReceiver, new IntentFilter("action_smscode"));
				}
				verifyCode = null;
				licenseResponse = "";
				returnResult(0);
			}
			else
			{
				// From Android 10 the app has to be the default SMS application
				showMessage(1, "", getStringResource("msg_needtobedefaultsmsapp"), 107, getStringResource("item_settingsNative_defaultSmsApplication").split("`")[1], R.array.okcancelstr, null, false);
			}
		}
	}

	@Override
	protected void returnResult(int index)
	{
		// Item 0 sets loading before updateView, so the list shows the wait text and further
		// selections are ignored while the thread runs. Item 1 opens MenuActivity with command
		// 207, and item 2 opens the settings for wizard step 2.
		if (!loading && !isItemDisabled(index))
		{
			Intent intent;
			switch (index)
			{
				case 0:
				{
					loading = true;
					updateView(0);
					new Thread(licenseTask).start();
					break;
				}
				case 1:
				{
					intent = new Intent(this, MenuActivity.class);
					intent.putExtra("setvisible", false);
					intent.putExtra("cmd", 207);
					startActivity(intent);
					break;
				}
				case 2:
				{
					VizardActivity.openSettingsForStep(2);
					break;
				}
			}
		}
	}

	@Override
	protected boolean isItemDisabled(int index)
	{
		// Item 2 only leads to step-2 settings, so it is disabled once that step is complete.
		return index == 2 && VizardActivity.isStepComplete(2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 107:
				{
					// Position 500 from the request-107 dialog opens the step-2 settings. The
					// screen closes in either case.
					if (data.getExtras().getInt("position", 0) == 500)
					{
						VizardActivity.openSettingsForStep(2);
					}
					closeScreen();
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// These extras must be set before super.onCreate, because ListActivity's onCreate reads
		// the intent through initFromIntent. Passing a resource id array marks the items as
		// delimited.
		permissions = new String[]{"android.permission.READ_PHONE_STATE"};
		Intent intent = getIntent();
		intent.putExtra("strings", new int[]{R.array.internetauthorisationstr});
		intent.putExtra("title", getStringResource("title_internetauthorisation"));
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}
}
