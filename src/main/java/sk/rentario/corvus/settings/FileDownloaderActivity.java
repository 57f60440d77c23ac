/*
 * Downloads a URL to a file path on a background thread and finishes with RESULT_OK once the whole
 * body is written. readExtras starts the thread only when the permissions are granted and both
 * extras are non-empty. While copying, the thread posts progress in tens of percent through the
 * handler. The stream fields are shared between the download thread and closeScreen, so closing
 * the screen also ends the copy and removes the partly written file.
 */
package sk.rentario.corvus.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

import sk.rentario.corvus.ListActivity;

public class FileDownloaderActivity extends ListActivity implements Runnable {
	
	protected String url;
	protected String filePath;
	protected File targetFile;
	protected Thread downloadThread;
	
	
	protected DataInputStream input = null;
    protected FileOutputStream output = null;
    
    /**
     * Receives progress messages whose what field holds a percentage in steps of ten.
     */
    final Handler progressHandler = new ProgressHandler(this);
	
	@Override
	protected void closeScreen() {
		
		try {
			if (input != null)
				input.close();
			if (output != null)
				output.close();
		} catch (Exception e) {}
		// Deletes whatever has been written, so an interrupted download leaves no partial file.
		if (targetFile != null && targetFile.exists())
			targetFile.delete();
		
		super.closeScreen();
	}
	
	@Override
	protected void readExtras(Bundle extras) {
		
		permissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
		// Without permissions nothing is read and no thread starts.
		if(ensurePermissions()) {
		
			url = extras.getString("url", "");
			filePath = extras.getString("filepath", "");
			
			if (!url.equals("") && !filePath.equals("")) {
				
				targetFile = new File(filePath);
				
				downloadThread = new Thread(this, "downloader");
				
				downloadThread.start();
				
			}
		}
	}

	@Override
	public void run() {

		byte[] buffer = new byte[4096];
		
		try {
			
			URL urlConnection = new URL(url);
			// This connection supplies only the length; openStream below reads the data over its
			// own connection.
			URLConnection connection = urlConnection.openConnection();
			
			int count = 0;
            // One tenth of the length; an unknown length of -1 becomes 0 in integer division, and
            // progress reports are then skipped.
            int contentLength = connection.getContentLength() / 10;
            int bytesRead = 0;
            
            input = new DataInputStream(urlConnection.openStream());

            output = new FileOutputStream(targetFile);
            		
            while ((bytesRead = input.read(buffer)) != -1) {
            	
            	count += bytesRead;
            
            	// report progress roughly every tenth of the file
            	if ( contentLength > 0 && count % contentLength < 5000 ) {
					Message msg = progressHandler.obtainMessage();
					// Example: length 100000 gives a tenth of 10000; at count 20480 the remainder
					// is 480, which is below 5000, so 20 is sent; the same tenth may be reported
					// more than once.
					msg.what = (int)(count / contentLength) * 10;
					progressHandler.sendMessage(msg);
            	}
            	
                output.write(buffer, 0, bytesRead);
            }
            
            input.close();
            output.close();
			
		} catch(Exception e) {
			
			// On any failure the message includes the exception text and the screen finishes
			// without setting a result.
			showMessage(1, "", getStringResource("msg_downloaderror")+e.getMessage(), 0);
			
			finish();
			
			return;
			
		}
		
        setResult(Activity.RESULT_OK, new Intent());
		
		finish();
	}
}
