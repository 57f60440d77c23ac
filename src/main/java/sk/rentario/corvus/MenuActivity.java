/*
 * Drives the app's menus: each chosen item carries a numeric command, and returnResult turns it
 * into another screen, a nested menu, a settings list, a message or a follow-up screen whose
 * answer comes back through onActivityResult. Other code can also start it with a command through
 * launchCommand or launchWithArgs. readExtras stores that command's arguments in fields and runs
 * it at once. A field command other than -1 marks an instance started that way, and most paths
 * then finish it once the command or its follow-up result is handled. onCreate fills in a default
 * title and the main menu strings before the superclass builds the list.
 */
package sk.rentario.corvus;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;

import sk.rentario.corvus.audioplayer.MusicPlayerMainActivity;
import sk.rentario.corvus.audiorecorder.RecorderMainActivity;
import sk.rentario.corvus.beenode.BeenodeMainActivity;
import sk.rentario.corvus.bluetoothmanager.BluetoothManagerActivity;
import sk.rentario.corvus.booksdownloader.LibrariesListActivity;
import sk.rentario.corvus.calculator.CalculatorMainActivity;
import sk.rentario.corvus.colorrecognizer.ColorRecognizerMainActivity;
import sk.rentario.corvus.contacts.ContactsActivity;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.RequestTimer;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.editor.EditorActivity;
import sk.rentario.corvus.filemanager.FileManagerActivity;
import sk.rentario.corvus.game15.Game15Activity;
import sk.rentario.corvus.gameballs.GameBallsActivity;
import sk.rentario.corvus.hangman.HangmanMainActivity;
import sk.rentario.corvus.hrm.SportingMainActivity;
import sk.rentario.corvus.lightdetector.LightDetectorActivity;
import sk.rentario.corvus.locator.LocatorMainActivity;
import sk.rentario.corvus.magnifier.MagnifierMainActivity;
import sk.rentario.corvus.mailclient.MailAccountsListActivity;
import sk.rentario.corvus.medicines.MedicinesMainActivity;
import sk.rentario.corvus.nativeapps.NativeAppsManagerActivity;
import sk.rentario.corvus.notepad.NotepadMainActivity;
import sk.rentario.corvus.notes.NotesMainActivity;
import sk.rentario.corvus.notifications.NotificationsListActivity;
import sk.rentario.corvus.phone.PhoneActivity;
import sk.rentario.corvus.register.RegisterEventListActivity;
import sk.rentario.corvus.rssreader.RSSMainActivity;
import sk.rentario.corvus.settings.AdjustVerbosityActivity;
import sk.rentario.corvus.settings.SettingsActivity;
import sk.rentario.corvus.settings.UpdatesActivity;
import sk.rentario.corvus.settingsvizard.VizardActivity;
import sk.rentario.corvus.skn.SKNMainActivity;
import sk.rentario.corvus.sms.SmsMessageListActivity;
import sk.rentario.corvus.sms.SmsSendActivity;
import sk.rentario.corvus.tagger.QRActivity;
import sk.rentario.corvus.torch.TorchActivity;
import sk.rentario.corvus.tutorial.SwipeMasterStarterActivity;
import sk.rentario.corvus.tutorial.TutorialStarterActivity;
import sk.rentario.corvus.zsd.ZSDMainActivity;

/**
 * List screen whose items map to commands. The same class also serves the submenus it opens, by
 * passing another strings array.
 */
public class MenuActivity extends ListActivity {
	/**
	 * Text prefilled into the phone screen for command 106. It is read from the "arg1" extra in
	 * readExtras and stays "" if that extra is absent.
	 */
	protected String phoneText="";
	/**
	 * -1 when the screen was opened as an ordinary menu. Otherwise it holds the "cmd" extra, and
	 * the finish() calls guarded by command!=-1 close such an externally started instance after
	 * the command is done.
	 */
	protected int command=-1;//external command
	/**
	 * Package and activity class of another app, set for command 153 from "arg1" and "arg2" and
	 * used by launchNativeApp.
	 */
	protected String nativePackage=null;
	protected String nativeActivity=null;
	/**
	 * Entries for command 216, either runtime permission names or settings actions.
	 * onActivityResult sorts them after the user confirms the request dialog.
	 */
	protected String[] argsArray=null;
	/**
	 * Starts this activity with a command from the app-wide context held in AppContext.settings
	 * rather than the caller's. When that context is not an Activity, Android requires
	 * FLAG_ACTIVITY_NEW_TASK, which createNewInstance sets.
	 */
	public static void launchCommand(int cmd,String arg1,String arg2,boolean createNewInstance){
		Intent intent=new Intent(AppContext.settings.context,MenuActivity.class);
		if(createNewInstance)intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("cmd",cmd);
		// Null arguments are left out, so readExtras falls back to null for "arg1"/"arg2" of
		// command 153 and to "" for command 106.
		if(arg1!=null)intent.putExtra("arg1",arg1);
		if(arg2!=null)intent.putExtra("arg2",arg2);
		AppContext.settings.context.startActivity(intent);
	}
	/**
	 * Always sends command 216, so the new instance opens the permission request dialog for the
	 * given entries.
	 */
	public static void launchWithArgs(Context context,String[] args){
		Intent intent=new Intent(context,MenuActivity.class);
		intent.putExtra("args",args);
		intent.putExtra("cmd",216);
		context.startActivity(intent);
	}
	/**Gets and displays device code*/
	protected void getDeviceCode(){
		
		// The inherited permissions field must be set before ensurePermissions, which checks it.
		// If the check fails the method returns without showing anything.
		permissions=new String[]{"android.permission.READ_PHONE_STATE"};
		if(!ensurePermissions())return;
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The message is an HTML fragment. Its header names the device maker and model, and each
		// later pair is a colored label and value separated by <br/> breaks.
		String message=Build.MANUFACTURER+" "+ Build.MODEL+":<br/><br/>";
		String code;
		code=manager.getDeviceId();
		if (code!= null && code.length()>1) message+=Utils.styled(palette.labelColor,"IMEI: ") +Utils.styled(palette.valueColor,code)+"<br/><br/>";
		code=manager.getLine1Number();
		if (code!= null && code.length()>1) message+=Utils.styled(palette.labelColor,getStringResource("msg_phone_number")+": ")+Utils.styled(palette.valueColor,code)+"<br/><br/>";
		code=manager.getNetworkOperatorName();
		if (code!= null && code.length()>1) message+=Utils.styled(palette.labelColor,getStringResource("msg_operator_name")+": ")+Utils.styled(palette.valueColor,code)+"<br/><br/>";
		code=manager.getNetworkOperator();
		if (code!= null && code.length()>1) message+=Utils.styled(palette.labelColor,getStringResource("msg_operator_id")+": ")+Utils.styled(palette.valueColor,code)+"<br/><br/>";
		code=manager.getSimCountryIso();
		if (code!= null && code.length()>1) message+=Utils.styled(palette.labelColor,getStringResource("msg_sim_country")+": ")+Utils.styled(palette.valueColor,code)+"<br/><br/>";
		code=manager.getSimSerialNumber();
		if (code!= null && code.length()>1) message+=Utils.styled(palette.labelColor,getStringResource("msg_sim_serial")+": ")+Utils.styled(palette.valueColor,code)+"<br/><br/>";
		showMessage(12,getStringResource("title_about_the_phone"), message, -1);
	}
	/**Displays basic license information*/
	protected void showLicenseInfo(){
		// A status of -1 means no license data. Any other status is a bit mask in which each set
		// bit adds one stored license field.
		int type;
		type=AppContext.settings.licenseChecker.getLicenseStatus();
		if(type==-1){showMessage(4 ,getStringResource("title_license_information"),getStringResource("msg_no_license_information"),-1);
		}else{String message="";
			// For an invalid or missing license, the reason from the checker is listed first,
			// ahead of the owner field.
			if(!AppContext.settings.licenseChecker.isValid()){//non exiztent or invalid
				message+=Utils.styled(palette.labelColor,getStringResource("msg_license_not_valid"))+" "+Utils.styled(palette.valueColor,AppContext.settings.licenseChecker.getInvalidLicenseInfo())+"<br/>";}
			message+=Utils.styled(palette.labelColor,getStringResource("msg_license_ovner")) +" "+ Utils.styled(palette.valueColor,AppContext.settings.licenseChecker.getLicenseField(10))+"<br/>";
			/*Gets Type used in license*/
			message+=Utils.styled(palette.labelColor,getStringResource("msg_license_type"))+"<br/>";
			// Bit-to-field mapping: 8 gives field 4, 4 gives field 3, 1 gives field 1, 0x10 gives
			// field 5 and 2 gives field 2. For example, a status of 12 (8|4) lists field 4 under
			// the IMEI label and field 3 under the operator id label. A status of 0 sets no bit
			// and shows only the demo line.
			if((type&8)==8) message+=Utils.styled(palette.labelColor,getStringResource("msg_imei"))+" "+Utils.styled(palette.valueColor,AppContext.settings.licenseChecker.getLicenseField(4))+"<br/>";
			if((type&4)==4)	message+=Utils.styled(palette.labelColor,getStringResource("msg_operator_id"))+" "+Utils.styled(palette.valueColor,AppContext.settings.licenseChecker.getLicenseField(3))+"<br/>";
			if((type&1)==1) message+=Utils.styled(palette.labelColor,getStringResource("msg_phone_number"))+" "+Utils.styled(palette.valueColor,AppContext.settings.licenseChecker.getLicenseField(1))+"<br/>";
			if((type&0x10)==0x10) message+=Utils.styled(palette.labelColor,getStringResource("msg_sim_country"))+" "+Utils.styled(palette.valueColor,AppContext.settings.licenseChecker.getLicenseField(5))+"<br/>";
			if((type&2)==2) message+=Utils.styled(palette.labelColor,getStringResource("msg_sim_serial"))+" "+Utils.styled(palette.valueColor,AppContext.settings.licenseChecker.getLicenseField(2))+"<br/>";
			if(type==0)message+=Utils.styled(palette.labelColor,getStringResource("msg_license_demo"))+"<br/>";
			
			// The expiry lines appear only for 0 to 36499 days left, so negative or century-long
			// values hide them. With 30 days left, the shown date is today plus 30 days in the
			// form day. month. year, followed by "30" as the remaining count.
			int days=AppContext.settings.licenseChecker.getDaysLeft();
			if(days>=0 && days<36500){
				Calendar date=Calendar.getInstance();
				date.add(Calendar.DAY_OF_MONTH,days);
				message+=Utils.styled(palette.labelColor,getStringResource("msg_licensed_till"))+Utils.styled(palette.valueColor,String.format(" %1$td. %1$tm. %1$tY<br/>",date));
				message+=Utils.styled(palette.labelColor,getStringResource("msg_license_expires"))+Utils.styled(palette.valueColor,String.valueOf(days));
			}
			
			showMessage(12 ,getStringResource("title_license_information"),message,-1);
		}
	}
	
	
	/**verifies license*/
		protected boolean verifyLicenseFile(){
			boolean verified=false;
			InputStream iL;
			byte[] inputObject;
			DataInputStream inputStream;
			try{
				iL=new FileInputStream(AppContext.settings.dataDir+"corvus.lic");
				inputStream=new DataInputStream(iL);
				inputObject=new byte[iL.available()];
				inputStream.readFully(inputObject);
				inputStream.close();
				verified=InternetAuthorisationVizardActivity.verifyLicense(this,inputObject);
				 
			}catch(Exception e){e.printStackTrace();showMessage(1 ,"",getStringResource("msg_license_initialization_failed"),-1);}
			
			return verified;
		}	
		/**
		 * With requestCode 41 and a user request, a cooldown applies. Another request within
		 * 180000 ms of RequestTimer.lastRequestTime only shows the already-sent message. Otherwise
		 * a price-warning dialog offers the license types, and its choice returns under request
		 * code 92. For example, a request 60000 ms after the last one is blocked because 60000 <
		 * 180000.
		 */
		protected void askLicenseType(int requestCode,boolean userAsked){
			if(userAsked && requestCode==41){
				if(180000L>(System.currentTimeMillis()-RequestTimer.lastRequestTime)  ){
					showStaticMessage(4, "", getStringResource("msg_requestallreadysend"));
				}else{
					showMessageDialog(2, "", getStringResource("msg_smspricewarning"), 92, getStringResource("title_licensetype"), sk.rentario.corvus.R.array.settingslicensechoosedemoorpaydstr, new int[0], true);
				}
				return;
			}
			// Every other call shows the license type list and waits for the result under
			// requestCode: 33 writes a request file and 109 opens the license wizard.
			Intent intent = new Intent(this,ListActivity.class);
			intent.putExtra("title",getStringResource("title_licensetype"));
			intent.putExtra("position",0);
			intent.putExtra("strings",new int[]{sk.rentario.corvus.R.array.settingslicensechoosedemoorpaydstr});
			startActivityForResult(intent,requestCode);
		}

	/**
	 * The view styler is applied to the items before anything else, so an immediately run command
	 * sees the styled list.
	 */
	@Override
	protected void readExtras(Bundle extras)
	{items=AppContext.settings.viewStyler.applyStyle(items);
		
		// A command found here runs right away through returnResult. An externally started
		// instance therefore acts without the user picking an item.
		command=extras.getInt("cmd",-1);//check for external command
		if (AppContext.settings.debug) Utils.log(logTag,"externalcmd="+command);
		if(command==153){//launch native application
			nativePackage=extras.getString("arg1",null);
			nativeActivity=extras.getString("arg2",null);
		}else if(command==106){
			phoneText=extras.getString("arg1","");
		}else if(command==216){
			argsArray=extras.getStringArray("args");
			// Command 216 without an args array closes the screen and returns before the command
			// runs, since there would be nothing to request.
			if(argsArray==null){
				closeScreen();
				return;
			}
		}
		
		 if (command!=-1){
			 returnResult(command);
		}}
	
	/**
	 * Opens the settings screen for the given string array ids, with position as the initially
	 * selected row.
	 */
	protected void openSettings(String title,int[] strings, int position){
		Intent intent = new Intent(this,SettingsActivity.class);
		intent.putExtra("title",title);
		intent.putExtra("strings",strings);
		intent.putExtra("position",position);
		startActivity(intent);
	}

	/**
	 * Maps commands 166 to 174 onto system settings actions. Any other command leaves the action
	 * null and does nothing. With mandatoryAuthorisation, checkSecurityCode("") must pass first.
	 * returnResult and onActivityResult do their own check and pass false.
	 */
	protected void openSystemSettings(boolean mandatoryAuthorisation, int command){
		if(mandatoryAuthorisation && !checkSecurityCode(""))	return;
		String action=null;
		switch (command){
			case 166:
				action = Settings.ACTION_HOME_SETTINGS;
				break;
			case 167:
				action = Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT;
				break;
			case 168:
				action = Settings.ACTION_ACCESSIBILITY_SETTINGS;
				break;
			case 169:
				action = Settings.ACTION_SECURITY_SETTINGS;
				break;
			case 170:
				action = Settings.ACTION_DATA_ROAMING_SETTINGS;
				break;
			case 171:
				action = Settings.ACTION_DATE_SETTINGS;

				break;
			case 172:
				action = Settings.ACTION_SETTINGS;
				break;
			case 173:
				action = Settings.ACTION_WIRELESS_SETTINGS;

				break;
			case 174:
				// The text-to-speech settings are reached through a literal action string rather
				// than a Settings constant.
				action = "com.android.settings.TTS_SETTINGS";
				break;
		}
		// Exceptions from startActivity are ignored, so a device with no screen for the action
		// simply shows nothing.
		if(action!=null) {
			try{ startActivity(new Intent(action));}catch (Exception e){}
		}

	}

	/*Called after choice was done*/
	@Override
	protected void returnResult(int command){
		// Cases that break fall through to the finish check at the end. Cases that return (113,
		// 145, 146, 153, 182, 206, 207, 216, part of 203, and a failed security code in 166-174)
		// keep the screen open because a result or further step is pending.
		switch(command){
			case 100:{
				openSettings(getStringResource("title_activity_settings_environment"),new int[]{sk.rentario.corvus.R.array.settingsenvironmentstr},0);
				break;}
			case 101:{
				openSettings(getStringResource("title_activity_settings_display"),new int[]{sk.rentario.corvus.R.array.settingsdisplaystr},0);
				break;}
			case 102:{
				openSettings(getStringResource("title_activity_settings_speech"),new int[]{sk.rentario.corvus.R.array.settingsspeechstr},0);
				break;}
			case 103:{
				openSettings(getStringResource("title_activity_settings_sound"),new int[]{sk.rentario.corvus.R.array.settingssoundsstr},0);
				break;}
			// The phone screen gets the text read from "arg1" in readExtras, or "" when the
			// command came from the menu.
			case 106:{
				Intent intent  = new Intent(this,PhoneActivity.class);
				intent.putExtra("text",phoneText);
				startActivity(intent);
				break;}
			// Both keyboard commands share one settings screen. Command 107 picks the drawing
			// keyboard title and model 1 array, and 162 picks the buttons keyboard title and model
			// 0 array.
			case 107:
			case 162:{
				Intent intent  = new Intent(this,SettingsActivity.class);
				intent.putExtra("title",(command==107)?getStringResource("title_drawingkeyboard"):getStringResource("title_buttonskeyboard"));
				intent.putExtra("position",0);
				intent.putExtra("strings",new int[]{(command==107)?sk.rentario.corvus.R.array.settingskeyboardmodel1str:sk.rentario.corvus.R.array.settingskeyboardmodel0str});
				startActivity(intent);
				break;}
			case 108:{
				openSettings(getStringResource("title_tonesettings"),new int[]{sk.rentario.corvus.R.array.settingstonesstr},0);
				break;}
			case 109:{
				startActivity(new Intent(this,ContactsActivity.class));
				break;}
			case 110:{
				
				// Opens this same class as a submenu. Its items' commands are dispatched again by
				// returnResult in the new instance.
				Intent intent  = new Intent(this,MenuActivity.class);
				intent.putExtra("title",getStringResource("title_activity_sms_main"));
				intent.putExtra("position",0);
				intent.putExtra("strings",new int[]{sk.rentario.corvus.R.array.smsboxesstr});
				intent.putExtra("iconsmode",true);
				startActivity(intent);
				break;}
			case 111:{
				Intent intent  = new Intent(this,MenuActivity.class);
				intent.putExtra("title",getStringResource("title_activity_register_main"));
				intent.putExtra("position",0);
				intent.putExtra("strings",new int[]{sk.rentario.corvus.R.array.registerstr});
				intent.putExtra("iconsmode",true);
				startActivity(intent);
				break;}
			case 112:{
				Intent intent  = new Intent(this,TimeAndCalendarActivity.class);
				intent.putExtra("title",getStringResource("title_activity_time_and_calendar"));
				intent.putExtra("position",0);
				intent.putExtra("strings",new int[]{sk.rentario.corvus.R.array.timecalendarstr});
				startActivity(intent);
				break;}
			case 113:{
				Intent intent  = new Intent(this,ListActivity.class);
				intent.putExtra("title",getStringResource("title_profiles"));
				intent.putExtra("position",0);
				intent.putExtra("strings",new int[]{sk.rentario.corvus.R.array.profilesstr});
				intent.putExtra("iconsmode",true);
				// The chosen profile returns under request code 23 and goes to applyRingerProfile.
				// The return keeps this screen alive until then.
				startActivityForResult(intent,23);
				return;
				}
			case 114:{
				Intent intent  = new Intent(this,MenuActivity.class);
				intent.putExtra("title",getStringResource("title_activity_settings_main"));
				intent.putExtra("position",0);
				intent.putExtra("strings",new int[]{sk.rentario.corvus.R.array.settingsmainstr});
				intent.putExtra("iconsmode",true);
				startActivity(intent);
				break;}
			case 115:{
				Intent intent  = new Intent(this,FileManagerActivity.class);
				intent.putExtra("path",AppContext.settings.dataDir);
				startActivity(intent);
				break;}
			case 116:{
				Intent intent  = new Intent(this,MenuActivity.class);
				intent.putExtra("title",getStringResource("title_applications"));
				intent.putExtra("strings",new int[]{sk.rentario.corvus.R.array.applicationsstr});
				intent.putExtra("position",0);
				intent.putExtra("iconsmode",true);
				startActivity(intent);
				break;}
			case 117:{
				openSettings(getStringResource("title_duringcallsettings"),new int[]{sk.rentario.corvus.R.array.settingsduringcallstr},0);
				break;}
			case 118:{
				startActivity(new Intent(this,Game15Activity.class));
				break;}
			case 119:{
				openSettings(getStringResource("title_screenreadersettings"),new int[]{sk.rentario.corvus.R.array.settingsscreenreaderstr},0);
				break;}
			case 120:{
				startActivity(new Intent(this,NativeAppsManagerActivity.class));
				break;}
			case 121:{
				startActivity(new Intent(this,SmsSendActivity.class));
				break;}
			case 122:{
				Intent intent  = new Intent(this,SmsMessageListActivity.class);
				intent.putExtra("uri","content://sms/inbox");
				intent.putExtra("title",getStringResource("title_activity_sms_inbox"));
				startActivity(intent);
				break;}
			case 123:{
				Intent intent  = new Intent(this,SmsMessageListActivity.class);
				intent.putExtra("uri","content://sms/sent");
				intent.putExtra("title",getStringResource("title_activity_sms_sent"));
				startActivity(intent);
				break;}
			case 124:{
				Intent intent  = new Intent(this,SmsMessageListActivity.class);
				intent.putExtra("uri","content://sms/failed");
				intent.putExtra("title",getStringResource("title_activity_sms_failed"));
				startActivity(intent);
				break;}
			case 125:{
				Intent intent  = new Intent(this,RegisterEventListActivity.class);
				intent.putExtra("eventtype",2);
				intent.putExtra("title",getStringResource("title_activity_register_outgoing"));
				startActivity(intent);
				break;}
			case 126:{
				Intent intent  = new Intent(this,RegisterEventListActivity.class);
				intent.putExtra("eventtype",3);
				intent.putExtra("title",getStringResource("title_activity_register_missed"));
				startActivity(intent);
				break;}
			case 127:{
				Intent intent  = new Intent(this,RegisterEventListActivity.class);
				intent.putExtra("eventtype",1);
				intent.putExtra("title",getStringResource("title_activity_register_received"));
				startActivity(intent);
				break;}
			case 128:{
				Intent intent  = new Intent(this,RegisterEventListActivity.class);
				intent.putExtra("eventtype",-1);
				intent.putExtra("title",getStringResource("title_activity_register_other"));
				startActivity(intent);
				break;}
			case 135:{getDeviceCode();break;}
			case 136:{
				try{
				// The app version name is formatted into the about text. If the package info
				// cannot be read, the exception is swallowed and no message appears.
				showMessage(4,getStringResource("title_about"),String.format(getStringResource("app_about"),getPackageManager().getPackageInfo(getPackageName(), 0).versionName),-1);}
				catch(Exception e){}
				
				break;}
			
			case 137:{
				
				Intent intent  = new Intent(this,MenuActivity.class);
				intent.putExtra("title",getStringResource("title_activity_settings_license"));
				intent.putExtra("position",0);
				intent.putExtra("strings",new int[]{sk.rentario.corvus.R.array.settingslicensestr});
				startActivity(intent);
				break;}
			
			case 138:{
				startActivity(new Intent(this,UpdatesActivity.class));
				break;}
			case 139:{
				// Both location permissions must be granted before the wireless settings list
				// opens. Otherwise nothing opens here.
				permissions=new String[]{"android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION"};
				if(ensurePermissions())openSettings(getStringResource("title_wirelesssettings"),new int[]{sk.rentario.corvus.R.array.wirelessstr},0);
				break;}
			
			case 143:{
				
				Intent intent  = new Intent(this,MenuActivity.class);
				intent.putExtra("title",getStringResource("title_activity_help"));
				intent.putExtra("position",0);
				intent.putExtra("strings",new int[]{sk.rentario.corvus.R.array.helpstr});
				intent.putExtra("iconsmode",true);
				startActivity(intent);
				break;}
			case 144:{showLicenseInfo();break;}
			case 145:{
				// Goes through the 180000 ms cooldown and price-warning dialog, with the choice
				// handled under request code 92.
				askLicenseType(41,true);
				return;}
			// The chosen license type returns under 33, where a request code is generated and
			// written to the request file.
			case 146:{askLicenseType(33,false);return;}
			case 147:{verifyLicenseFile();break;}
			case 148:{
				// Removes the stored license data first, so the checker's reset and reload start
				// from an empty stored license.
				AppContext.settings.preferences.edit().remove("licensedata").commit();
				AppContext.settings.licenseChecker.reset();
				AppContext.settings.licenseChecker.reload();
				showStaticMessage(4, "", "ok");
				break;}
			case 149:{
				startActivity(new Intent(this,LightDetectorActivity.class));
				break;}
			case 150:{
				startActivity(new Intent(this, NotesMainActivity.class));
				break;}
			case 151:{
				Intent intent  = new Intent(this,TorchActivity.class);
				intent.putExtra("title",getStringResource("title_torch"));
				intent.putExtra("strings",new int[]{sk.rentario.corvus.R.array.torchstr});
				intent.putExtra("position",0);
				startActivity(intent);
				
				break;}
			case 152:{
				openSettingsList(getStringResource("title_mainscreenshortcutssettings"),sk.rentario.corvus.R.array.mainscreengesturesstr,0);
				break;}//shortcut
			case 153:{
				// Checks that the package is installed and asks for the security code before
				// starting the app.
				launchNativeApp(true);
				return;}
			case 154:{
				Intent intent  = new Intent(this,FileManagerActivity.class);
				// The file manager starts in the library folder and only lists names ending in
				// .txt, in any letter case.
				intent.putExtra("regex","^(?i).*\\.txt$");
				intent.putExtra("path",AppContext.settings.dataDir+"library");
				intent.putExtra("root",AppContext.settings.dataDir+"library");
				startActivity(intent);
				break;}
			case 155:{
				openSettingsList(getStringResource("title_keyboardsettings"),sk.rentario.corvus.R.array.settingskeyboardmainstr,0);
				break;}
			case 156:{
				startActivity(new Intent(this,MusicPlayerMainActivity.class));
				break;}
			case 157:{
				openSettingsList(getStringResource("title_musicplayersettings"),sk.rentario.corvus.R.array.settingsmusicplayerstr,0);
				break;}
			case 158:{
				startActivity(new Intent(this,CalculatorMainActivity.class));
				break;}
			case 159:{startActivity(new Intent(this,RecorderMainActivity.class));
				break;}
			case 160:{openSettingsList(getStringResource("title_recordersettings"),sk.rentario.corvus.R.array.settingsrecorderstr,0);
				break;}
			case 161:{
				startActivity(new Intent(this,GameBallsActivity.class));
				break;}
			case 163:{startActivity(new Intent(this,MailAccountsListActivity.class));
				break;}
			case 164:{startActivity(new Intent(this,SportingMainActivity.class));
				break;}
			case 165:{
				Intent intent  = new Intent(this,MenuActivity.class);
				intent.putExtra("title",getStringResource("title_nativesettings"));
				intent.putExtra("strings",new int[]{sk.rentario.corvus.R.array.androidnativesettingsstr});
				intent.putExtra("iconsmode",false);
				intent.putExtra("position",0);
				startActivity(intent);
				break;}
			case 166://run settings.home_settings
			case 167://smstoselectdefaultapp
			case 168://accessibility_settings
			case 169://security_settings
			case 170://data_roaming_settings
			case 171://DATE_SETTINGS
			case 172://SETTINGS
			case 173://WIRELESS_SETTINGS
			case 174://speach_settings
			{
				// A failed security code returns before the finish check, so the screen stays
				// open. openSystemSettings is then called with false to avoid a second check.
				if(!checkSecurityCode(""))	return;
				openSystemSettings(false,command);
				break;
			}
			case 175:{startActivity(new Intent(this,QRActivity.class));
				break;}
			case 176:{openSettingsList(getStringResource("title_taggersettings"),sk.rentario.corvus.R.array.taggersettingsstr,0);
				break;}
			case 178:{//shortcut
				openSettingsList(getStringResource("title_mainscreenshortcutssettings"),sk.rentario.corvus.R.array.granularitiesshortcuts,0);
				break;}
			case 179:{startActivity(new Intent(this,VizardActivity.class));
				break;}
			case 180:{startActivity(new Intent(this,ZSDMainActivity.class));
				break;}
			case 181:{startActivity(new Intent(this,LibrariesListActivity.class));
				break;}
			case 182:{
				Intent intent  = new Intent(this,EditorActivity.class);
				intent.putExtra("kbdindex",0);
				// The entered activation string returns under 105 and is verified as license
				// bytes.
				intent.putExtra("title","Enter activation string:");
				startActivityForResult(intent,105);
				return;}
			case 183:{Intent intent  = new Intent(this,MenuActivity.class);
				intent.putExtra("title",getStringResource("title_activity_help"));
				intent.putExtra("position",0);
				intent.putExtra("strings",new int[]{sk.rentario.corvus.R.array.help_listofgestures});
				startActivity(intent);
			break;}
			case 184:{showMessage(4,getStringResource("title_activity_help"),
					getStringResource("msg_help_listactivity")+getStringResource("msg_help_basicactivity"),0);
				break;}
			case 185:{showMessage(4,getStringResource("title_activity_help"),
					getStringResource("msg_help_editor")+getStringResource("msg_help_basicactivity"),0);
				break;}
			case 186:{showMessage(4,getStringResource("title_activity_help"),
					getStringResource("msg_help_calendar")+getStringResource("msg_help_listactivity")+getStringResource("msg_help_basicactivity"),0);
				break;}
			case 187:{showMessage(4,getStringResource("title_activity_help"),
					getStringResource("msg_help_game15")+getStringResource("msg_help_basicactivity"),0);
				break;}
			case 188:{showMessage(4,getStringResource("title_activity_help"),
					getStringResource("msg_help_gameballs")+getStringResource("msg_help_listactivity")+getStringResource("msg_help_basicactivity"),0);
				break;}
			case 189:{showMessage(4,getStringResource("title_activity_help"),
					getStringResource("msg_help_audioplayback")+getStringResource("msg_help_basicactivity"),0);
				break;}
			case 190:{showMessage(4,getStringResource("title_activity_help"),
					getStringResource("msg_help_calculator")+getStringResource("msg_help_editor")+getStringResource("msg_help_basicactivity"),0);
				break;}
			case 191:{startActivity(new Intent(this,RSSMainActivity.class));
				break;}
			case 192:{startActivity(new Intent(this,MagnifierMainActivity.class));
				break;}
			case 193:{startActivity(new Intent(this,LocatorMainActivity.class) );
				break;}
			case 194:{openSettingsList(getStringResource("title_locatorsettings"),sk.rentario.corvus.R.array.locatorsettingsstr,0);
				break;}
			case 195:{startActivity(new Intent(this,HangmanMainActivity.class) );
			break;}
			case 196:{showMessage(4,getStringResource("title_activity_help"),
					getStringResource("msg_help_gamehangman")+getStringResource("msg_help_basicactivity"),0);
				break;}
			case 197:{startActivity(new Intent(this,ThanksActivity.class) );
			break;}
			case 198:{startActivity(new Intent(this,BluetoothManagerActivity.class) );
			break;}
			case 199:{
				Intent intent  = new Intent(this,MenuActivity.class);
				intent.putExtra("title",getStringResource("title_gesturessettings"));
				intent.putExtra("position",0);
				intent.putExtra("strings",new int[]{sk.rentario.corvus.R.array.settings_gesturesstr});
				startActivity(intent);
				break;}
			case 200:{
				openSettingsList(getStringResource("title_environmentgesturessettings"),sk.rentario.corvus.R.array.settingsenvironmentgesturetweaksstr,0);
				break;}
			case 201:{
				openSettingsList(getStringResource("title_screenreadergesturessettings"),sk.rentario.corvus.R.array.settingsscreenreadergesturesstr,0);
				break;}
			case 202:{
				openSettingsList(getStringResource("title_universalgesturessettings"),sk.rentario.corvus.R.array.settings_universalgesturesstr,0);
				break;}
			case 203:{
				// When speech output is stopped and preference S_10101 is set, the user is first
				// asked through a list under request code 203. Otherwise it is marked not running
				// and started.
				if (AppContext.settings.messageBox != null) {
					if (!AppContext.settings.messageBox.isRunning() && AppContext.settings.preferences.getBoolean("S_10101", false)) {
						Intent intent = new Intent(this, ListActivity.class);
						intent.putExtra("title", getStringResource("title_deactivatespeech"));
						intent.putExtra("position", 0);
						intent.putExtra("strings", new int[]{R.array.restartsynthstr});
						startActivityForResult(intent, 203);
						return;
					}
					AppContext.settings.messageBox.setRunning(false);
					AppContext.settings.messageBox.start();
				}
				break;}
			case 204:{
				startActivity(new Intent(this,AdjustVerbosityActivity.class) );
			break;}
			case 205:{
				startActivity(new Intent(this,BeenodeMainActivity.class) );
			break;}
			case 206:{
				// Since 109 is not 41, this skips the cooldown and shows the license type list.
				// The choice opens the license wizard.
				askLicenseType(109,true);
				return;
				}
			case 207:{
				// The editor is prefilled with the stored S_10105 string, and onActivityResult
				// saves the edited text back under the same key.
				Intent intent  = new Intent(this,EditorActivity.class);
				intent.putExtra("kbdindex",1);
				intent.putExtra("text",AppContext.settings.preferences.getString("S_10105","") );
				intent.putExtra("title",getStringResource("title_enterlicensestring"));
				startActivityForResult(intent,207);
				return;
				}
			case 208:{
				openSettingsList(getStringResource("title_magnifiersettings"),sk.rentario.corvus.R.array.magnifiersettingsstr,0);
			break;}
			case 209:{showMessage(4,getStringResource("title_activity_help"),
					getStringResource("msg_help_magnifier")+getStringResource("msg_help_basicactivity"),0);
				break;}
			case 210:{startActivity(new Intent(this,SKNMainActivity.class) );
			break;}
			case 211:{startActivity(new Intent(this,NotificationsListActivity.class) );
			break;}
			case 212:{
				openSettingsList(getStringResource("title_notificationssettings"),sk.rentario.corvus.R.array.notificationssettingsstr,0);
				break;}
			case 213:{
				startActivity(new Intent(this,ColorRecognizerMainActivity.class));
			break;}
			case 214:{
				startActivity(new Intent(this,TutorialStarterActivity.class));
			break;}
			case 215:{
				startActivity(new Intent(this,SwipeMasterStarterActivity.class));
			break;}
			case 216:{
				// Asks the user to confirm the permission request. onActivityResult case 216 only
				// continues when the returned position is 500.
				showMessageDialog(2,getStringResource("title_missingPermissions"),getStringResource("msg_askPermissions"),216,getStringResource("title_missingPermissions"),R.array.okcancelstr,null,false);
				return;}
			case 217:{
				startActivity(new Intent(this,MedicinesMainActivity.class));
				break;}
			case 218:{
				openSettingsList(getStringResource("title_calendarsettings"),sk.rentario.corvus.R.array.calendarsettingsstr,0);
				break;}
			case 219:{
				startActivity(new Intent(this,NotepadMainActivity.class));
			break;}
		}
		// Here command is the method parameter, which shadows the field. Any breaking case with a
		// command other than -1 finishes this screen, whether it was opened from a menu or from
		// outside.
		if (command!=-1) finish();
}
	/**
	 * Shortcut to openSettings for a single string array.
	 */
	protected void openSettingsList(String title,int strid,int selected){
		openSettings(title,new int[]{strid},selected);
	}
	
	/**
	 * Writes the code and a line separator to the request file in the data directory. PrintWriter
	 * creates the file or truncates an existing one. Any exception makes the result false.
	 */
	protected boolean writeRequestFile(String code){boolean result;
		try{
			PrintWriter s=new PrintWriter(AppContext.settings.dataDir+"corvus.req");
			s.println(code);
			s.close();
			result=true;
		}catch(Exception e){result=false;}
	return result;}
	/**
	 * The position is the chosen profile command: 132 vibrate, 133 silent and 134 normal ringer
	 * mode. Any other value changes nothing.
	 */
	protected void applyRingerProfile(int position){

		if(AppContext.settings.debug)Utils.log(logTag,"setting profile:"+position);
		switch(position){
		case 132:AppContext.settings.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);break;
		case 133:
			// The silent mode is set only after ensurePermissions passes for the listed entry.
			permissions=new String[]{"android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"};
			if(ensurePermissions()) AppContext.settings.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);break;
		case 134:AppContext.settings.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);break;
		}}
	
	protected void sendLicenseRequest(int licenseType){
		
		
			// An empty request code means generation failed, and only the failure message is
			// shown.
			String req=AppContext.settings.licenseChecker.generateRequestCode(licenseType);
			if(req.equals("")){showMessage(4,"",getStringResource("msg_lic_file_creation_failed"),-1);
			}else{
				
				// On success the message depends on the type (0 for demo, else paid), and the SMS
				// screen opens prefilled with the "CrvLcRq" prefix plus the code and a fixed
				// recipient.
				showMessage(4,"",(licenseType==0)?getStringResource("msg_demolic_file_creation_successfull"):getStringResource("msg_paidlic_file_creation_successfull"),-1);
				Intent intent  = new Intent(this,SmsSendActivity.class);
				intent.putExtra("message","CrvLcRq"+req);
				intent.putExtra("numbers", new String[]{"+421000000000"});
				startActivity(intent);
			}
	}
	protected void openLicenseWizard(int type){

		
		
		// Starts the internet license wizard for the chosen license type position.
		Intent intent=new Intent(this,InternetAuthorisationVizardActivity.class);
		intent.putExtra("licensetype",type);
		startActivity(intent);
	}
	/**
	 * With validatePackage, the package is looked up first. getApplicationInfo throws when it is
	 * not installed, which shows the not-found message and ends an external instance. Then
	 * checkSecurityCode("") must pass. onActivityResult case 39 calls this with false after
	 * checking the entered code, skipping both steps.
	 */
	protected void launchNativeApp(boolean validatePackage){
	if(validatePackage){
		PackageManager pc=getPackageManager();
		try{ApplicationInfo info=pc.getApplicationInfo(nativePackage, 0);
			if(info==null) throw new Exception();
		}catch(Exception e){showMessage(1 ,"",getStringResource("msg_nativeapplicationnotfound"),	-1);
			if (command!=-1) finish();return;
		}
		if(!checkSecurityCode(""))return;}
		// An explicit component with ACTION_MAIN and FLAG_ACTIVITY_NEW_TASK starts the other app
		// in its own task.
		Intent intent= new Intent();
		intent.setClassName(nativePackage,nativeActivity);
		intent.setAction(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try{startActivity(intent);}catch(Exception e){showMessage(1 ,"",getStringResource("msg_nativeapplicationnotfound"),	-1);}
		if (command!=-1) finish();
}
	@Override
	protected void onActivityResult (int requestCode,int resultCode,Intent intent){super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			// The returned position is a profile command (132 to 134) passed on to
			// applyRingerProfile.
			case 23:{applyRingerProfile(intent.getExtras().getInt("position"));if (command!=-1) finish();break;}
			// Because of short-circuit evaluation, the request file is written only when a
			// non-empty code was generated. Either an empty code or a failed write shows the
			// failure message.
			case 33:{int type=intent.getExtras().getInt("position",0);
					String req=AppContext.settings.licenseChecker.generateRequestCode(type);
				if(req.equals("") || !writeRequestFile(req)){showMessage(4,"",getStringResource("msg_lic_file_creation_failed"),-1);
				}else{
					showMessage(4,"",getStringResource("msg_lic_file_creation_successfull"),-1);
				}break;}
			case 41:{sendLicenseRequest(intent.getExtras().getInt("position",0));break;}
			// The request time is recorded before sending, which starts the 180000 ms cooldown in
			// askLicenseType. Position 0 sends a demo request (type 0), position 1 sends type 64,
			// and any other position only records the time.
			case 92:{int type=intent.getExtras().getInt("position",0);
				RequestTimer.lastRequestTime=System.currentTimeMillis();
				if(type==0)sendLicenseRequest(0);//demo
				else if(type==1)sendLicenseRequest(64);
			break;}
			// Stores the edited text under S_10105. commit() writes it synchronously before an
			// external instance finishes.
			case 207:{String code= intent.getExtras().getString("text","");
				AppContext.settings.preferences.edit().putString("S_10105",code).commit();
				if (command!=-1) finish();
			break;}
			// The text typed into the security code prompt is checked here. A wrong code ends an
			// external instance. A right one either launches the stored app without revalidation
			// or opens the system settings for the external command, or for the selected item when
			// there is none.
			case 39:{if(!checkSecurityCode(intent.getExtras().getString("text","")))	{if (command!=-1) finish();return;}
				if(command==153) launchNativeApp(false);
				else openSystemSettings(false, (command!=-1)?command:selected);
				
			break;}
			case 109:{openLicenseWizard(intent.getExtras().getInt("position",0));break;}
			// A tone plays on every OK result. An empty string then stops, and otherwise its bytes
			// go through the same verifyLicense path as the license file contents.
			case 105:{String code= intent.getExtras().getString("text","");
				AppContext.settings.feedback.playTone(1500,300);
				if(code.length()==0) break;
				InternetAuthorisationVizardActivity.verifyLicense(this,code.getBytes());
			break;}
			// Position 0 starts speech output, and any other position only marks it as running.
			case 203:{
				if(AppContext.settings.messageBox!=null)
				{if(intent.getExtras().getInt("position",0)==0) AppContext.settings.messageBox.start();
				else AppContext.settings.messageBox.setRunning(true);
				}
				if (command!=-1) finish();
				break;}
			// Null entries are skipped and the rest fall into three groups. The notification
			// policy action is dropped when access is already granted. WRITE_SETTINGS is pulled
			// out when the app cannot write settings. Everything else is requested as a runtime
			// permission. For example, {CAMERA, WRITE_SETTINGS} without write access requests
			// CAMERA and also opens the write-settings screen for this package.
			case 216:{
				if(intent.getExtras().getInt("position",0)!=500){if (command!=-1) finish();break;}
				ArrayList<String> permissionsList=new ArrayList<String>();
				boolean policyAccess=false;
				boolean canWrite=false;
				for(int i=0;i<argsArray.length;i++){
					if(argsArray[i]==null) continue;
					if(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS.equals(argsArray[i])){
						NotificationManager mNotificationManager =
								(NotificationManager) AppContext.settings.context.getSystemService(Context.NOTIFICATION_SERVICE);
						if (mNotificationManager.isNotificationPolicyAccessGranted())continue;
						policyAccess=true;
					}else if(Manifest.permission.WRITE_SETTINGS.equals(argsArray[i]) && !Settings.System.canWrite(AppContext.settings.context)){
						canWrite=true;
					}else permissionsList.add(argsArray[i]);}
				// Runtime permissions are requested together under code 1. The answer arrives in
				// onRequestPermissionsResult, which closes an external instance.
				if(permissionsList.size()>0){
					String[] permArray = permissionsList.toArray(new String[permissionsList.size()]);
					 requestPermissions(permArray,1);}
				if(policyAccess){
					Intent notificationIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
					try{AppContext.settings.context.startActivity(notificationIntent);}catch(Exception e){}}
				if(canWrite){
					Intent notificationIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					notificationIntent.setData(Uri.parse("package:sk.rentario.corvus"));
					try{AppContext.settings.context.startActivity(notificationIntent);}catch(Exception e){}}
				break;}
			
		}
		}else{if (command!=-1) finish();}}
	
	@Override
	protected void onCreate(Bundle b){
		// Defaults must be placed in the intent before super.onCreate, which reads the title and
		// strings from it. If the intent had no extras, putExtra creates them, so the later
		// getExtras() is non-null.
		Intent intent=getIntent();
		if(intent.getExtras()==null || intent.getExtras().getString("title",null)==null){
			intent.putExtra("title",getStringResource("title_menu"));
		}boolean reorderButtons=false;
		if(intent.getExtras().getIntArray("strings")==null){
			intent.putExtra("strings",new int[]{sk.rentario.corvus.R.array.mainmenustr});
			// The phone/contacts reorder preference applies only to the default main menu, not to
			// submenus that pass their own strings.
			reorderButtons=AppContext.settings.preferences.getBoolean("reorderphoneandcontacts",false);
			intent.putExtra("iconsmode",true);
		}setIntent(intent);
		super.onCreate(b);
		// Each item starts with its command followed by a backtick. If the first item is command
		// 106 (phone), the first two items swap and the view refreshes, so that "106`…","109`…"
		// becomes "109`…","106`…".
		if(reorderButtons && items[0].startsWith("106`")){
			String buffer=items[0];
			items[0]=items[1];
			items[1]=buffer;
			updateView(0);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
			super.onRequestPermissionsResult(requestCode,permissions,grantResults);
			if (command!=-1) closeScreen();
	}
}
