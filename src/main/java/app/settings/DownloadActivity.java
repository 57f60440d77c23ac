/*
 * Downloads the url argument to the filepath argument on a background thread and tags the request
 * with the device's primary ABI. The thread posts percentages to a handler that rewrites the first
 * list item. On success the host gets RESULT_OK and the file is kept; on failure the streams are
 * closed and the partial file deleted.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.core.ListDialogActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadActivity extends ListDialogActivity implements Runnable {

	public Thread downloadThread;
	public File targetFile;
	public String url, filePath;
	/**
	 * Shared with finishActivity so it can close streams the download thread still holds.
	 */
	public DataInputStream input = null;
	public FileOutputStream output = null;

	@Override
	public void selectItem(int position) {
		// nothing here
	}
	
	@Override
	public void onArgumentsLoaded(Bundle args) {
		pendingPermissions = new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Without storage permissions this returns before the arguments are read, so no download
		// starts.
		if (!ensurePermissions()) return;
		
		url = args.getString("url", "");
		filePath = args.getString("filepath", "");

		if (url.equals("") || filePath.equals("")) {
			return;
		}

		targetFile = new File(filePath);
		downloadThread = new Thread(this, "downloader");
		downloadThread.start();
	}
	
	@Override
	public void finishActivity() {
		try {
			if (input != null) input.close();
			if (output != null) output.close();
		}
		catch (Exception e) {}
		
		// Any call to this override deletes the target file, whether it is complete or not.
		if (targetFile != null && targetFile.exists()) {
			targetFile.delete();
		}
		
		super.finishActivity();
	}

	public final Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			items[0] = "1`" + String.valueOf(msg.what) + "%";
			updateItem(0, false);
		}
	};

	@Override
	public void run() {
		int progress = 0, read = 0, max = 0;
		String abi = null;
		byte buf[] = new byte[4096];
		
		try {
			if (Build.VERSION.SDK_INT >= 21) {
				abi = Build.SUPPORTED_ABIS[0];
			}
			else {
				abi = Build.CPU_ABI;
			}
		} catch (Exception e) {}
		
		try {
			URL connectURL = new URL(url + (abi != null && abi.length() > 0 ? "?platform=" + abi : ""));
			URLConnection urlcon = connectURL.openConnection();
			
			// one tenth of the file size, progress is reported in steps of ten percent
			max = urlcon.getContentLength() / 10;
			input = new DataInputStream(connectURL.openStream());
			output = new FileOutputStream(targetFile);
			
			while ((read = input.read(buf)) != -1) {
				progress += read;
				
				// Reports only when the running total is less than 5000 bytes past a multiple of
				// max. A 1,000,000-byte file gives max 100,000, and 250,000 bytes give 250000 /
				// 100000 * 10 = 20. An unknown length (-1) gives max 0, which turns reporting off.
				if (max > 0 && progress % max < 5000) {
					Message msg = progressHandler.obtainMessage();
					msg.what = progress / max * 10;
					progressHandler.sendMessage(msg);
				}
				
				output.write(buf, 0, read);
			}
			
			input.close();
			output.close();
		} catch (Exception e) {
			showNoticeCode(1, "", translate("msg_downloaderror"), 0);
			finishActivity();
			return;
		}
		
		setResultHost(Activity.RESULT_OK, new Intent());
		// Goes straight to the superclass so the override does not delete the finished file.
		super.finishActivity();
	}
}
