/*
 * Update screen with two items: 141 checks for a newer APK and downloads it, and 142 installs the
 * downloaded file. With no release info and no file name given, item 141 runs checkTask on a new
 * thread. Once release info exists, or a file name was passed in, it picks a version and URL from
 * the testing or stable channel. It then starts FileDownloaderActivity to write corvus.apk in
 * dataDir. Results return through onActivityResult: 37 checks the downloaded version against a
 * license limit, and 38 or 39 go on with installation after checkSecurityCode.
 */
package sk.rentario.corvus.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;

import java.io.File;

import org.json.JSONObject;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.filemanager.FileManagerActivity;

public class UpdatesActivity extends ListActivity {

	private String currentVersion = "";
	private String newVersion = "";
	private String downloadName = null;
	private File apkFile;
	
	protected JSONObject releaseInfo = null;
	
	protected Runnable checkTask = new UpdateCheckTask(this);
	
	/**
	 * Recomputes the disabled items on every redraw: 141 without network, 142 when no downloaded
	 * APK exists.
	 */
	protected void getDeviceCode() {
		
		boolean noConnection = !Utils.isNetworkAvailable();
		boolean noApk = !(apkFile != null && apkFile.exists());
		
		if (noConnection && noApk)
			disabledItems = new int[] { 141, 142 };
		else if (noConnection)
			disabledItems = new int[] { 141 };
		else if (noApk)
			disabledItems = new int[] { 142 };
		else
			disabledItems = new int[0];
		
	}
	
	protected void checkForUpdate() {
		
		String url = null;
		
		// Nothing is known yet, so the loading state is drawn and the check runs off the UI
		// thread.
		if (downloadName == null && releaseInfo == null) {
			
			loading = true;
			
			updateView(0);
			
			(new Thread(checkTask)).start();
			
		} else {
			if (downloadName != null) {
				// The version is the file name text before "corvus.apk"; for example,
				// "2.5corvus.apk" gives "2.5".
				newVersion = downloadName.substring(0, downloadName.lastIndexOf("corvus.apk"));
				url = "https://updates.example/testing/"+downloadName;
			} else if (AppContext.settings.preferences.getInt("S_10038", 0) > 0) {
				newVersion = releaseInfo.optString("testingVersion", currentVersion);
				url = releaseInfo.optString("testingUrl", null);
			} else {
				newVersion = releaseInfo.optString("stableVersion", currentVersion);
				url = releaseInfo.optString("stableUrl", null);
			}
	        
	        // If the version is unchanged or there is no URL, nothing is downloaded; a screen
	        // opened for a specific file then closes.
	        if (currentVersion.equals(newVersion) || url == null) {
				showMessage(4, "", getStringResource("msg_no_new_version"), 0);
	
				if (downloadName != null)
					closeScreen();
	        } else {
	        
	        	Intent downloader = new Intent(this, FileDownloaderActivity.class);
	            
	            downloader.putExtra("title", getStringResource("title_activity_downloader"));
	            downloader.putExtra("strings", new int[] {R.array.downloaderstr});
	            downloader.putExtra("position", 0);
	            downloader.putExtra("url", url);
	            downloader.putExtra("filepath", apkFile.getAbsolutePath());
	            
	            // Request code 37 sends the finished download to onDownloaded.
	            startActivityForResult(downloader, 37);
	        }
		}
	}
	
	protected void onDownloaded() {

		int version = getApkVersionCode();

		// This limit applies when the license value is missing or is not an integer.
		int maxApkVersion = 1000000;
		
		try {
			maxApkVersion = Integer.valueOf(AppContext.settings.licenseChecker.getLicenseValue(8));
		} catch (Exception e) {}
		
		// An unreadable archive (-1) or one newer than the licensed limit is deleted rather than
		// kept for installation.
		if (version == -1 || version > maxApkVersion) {
			
			showMessage(1, "", getStringResource("msg_notenoughlicense"), -1);
			
			apkFile.delete();
			
		} else
			showMessage(4, "", String.format(getStringResource("msg_download_complete"), currentVersion, newVersion), 0);
		
	}
	
	protected int getApkVersionCode() {

		int version = -1;

		try {

			// getPackageArchiveInfo returns null for a file it cannot parse; the exception that
			// follows is caught and leaves -1.
			PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);

			version = packageInfo.versionCode;
		} catch (Exception e) {
		}

		return version;
	}
	
	@Override
    protected String buildCounterSuffix() {
    	return "";
    }
	
	@Override
    protected void readExtras(Bundle extras) {
		
    	// Without permissions apkFile stays null, so the install item stays disabled.
    	if(ensurePermissions()) {
	
			apkFile = new File(AppContext.settings.dataDir, "corvus.apk");
			
			downloadName = extras.getString("filetodownload", null);
			
			try {
				currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			if (downloadName != null) {
				
				// A file name passed in starts the check at once, as if item 141 had been chosen.
				returnResult(141);
					
			}
    	}
    }
	
	@Override
	protected void returnResult(int selectedId) {
		
		if (isItemDisabled(selectedId))
			return;
        
		switch (selectedId) {
			case 141:
				checkForUpdate();
				break;
			case 142:
				install(false);
				break;
		}
	}
	
	@Override
	protected void updateView(int step)  {
		
		if (moveCursor(step)) {
			
			getDeviceCode();
			
			// A disabled item is drawn in the shade color and spoken with a not-available prefix.
			if (hasDelimitedItems && isItemDisabled(selectedItem))
				messageView.setText(Html.fromHtml("<font color='"+palette.shadeView+"'>"+displayText+"</font>"));
			else
				messageView.setText(Html.fromHtml(displayText));
		
	        AppContext.settings.messageBox
	        	.speak((hasDelimitedItems && isItemDisabled(selectedItem) ? getStringResource("msg_not_available") : "") 
	        			+ itemText + buildCounterSuffix());
	    }
	}
	
	protected void install(boolean step) {
		
		if (!step) {
			
			// The message uses code 38, which onActivityResult handles by checking the security
			// code and running the second step.
			showMessage(4, "", getStringResource("msg_start_installation"), 38);
			
		} else {
		
			try {
				
				startActivity(FileManagerActivity.createInstallIntent(this, apkFile.getAbsolutePath()));
				
			} catch (Exception e) {
				showMessage(1, "", getStringResource("msg_not_available"), -1);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    // Check which request we're responding to
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Cancelled or failed results are ignored, so a failed download never reaches
	    // onDownloaded.
	    if (resultCode != RESULT_OK)
	    	return;
	    
    	
	    switch (requestCode) {
	    case 39:
	    	
	    	// Request 39 passes the entered text to the security check.
	    	if (checkSecurityCode(data.getExtras().getString("text", ""))) {
				
	    		install(true);
				
	    	}
	    	
	    break;
	    case 38:
	    	
	    	if (checkSecurityCode("")) {
				
	    		install(true);
				
	    	}
	    	
	    break;
	    case 37:
	    	
	    	onDownloaded();
	    	
	    break;
	    
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate because readExtras calls ensurePermissions.
		permissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
		
        Intent intent = getIntent();
        intent.putExtra("title", getStringResource("title_activity_settings_updates"));
        intent.putExtra("position", 0);
        intent.putExtra("strings", new int[] {R.array.settingsupdatesstr});
        setIntent(intent);
        
        super.onCreate(savedInstanceState);
	}
}
