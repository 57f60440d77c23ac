/*
 * Saves a mail attachment to a file path given by the caller, reading from the stream the caller
 * has left in MailSession.instance.attachmentStream. readExtras checks the permissions, extras and
 * network, then starts a background thread whose run method copies the stream into the file. While
 * copying, run posts rough progress messages to progressHandler. On success run clears the shared
 * stream and finishes with OK. On failure it closes both streams and calls closeScreen, which
 * deletes the partly written file.
 */
package sk.rentario.corvus.mailclient;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.Utils;

public class MailAttachmentDownloaderActivity extends ListActivity implements Runnable {

	protected Thread downloadThread;
	protected String filePath;
	protected int fileSize;
	protected File targetFile;
	protected FileOutputStream outputStream=null;
	
	final Handler progressHandler=new AudioFileFilter(this);
	
	@Override
	protected void closeScreen() {
		try {
			if(MailSession.instance.attachmentStream!=null) {
				MailSession.instance.attachmentStream.close();
				MailSession.instance.attachmentStream=null;
			}
			if(outputStream!=null)outputStream.close();
		}catch(Exception e) {}
		if(targetFile!=null && targetFile.exists()) targetFile.delete();
		super.closeScreen();
	}
	@Override
	protected void readExtras(Bundle intentExtras) {
		// Needs the two storage permissions set in onCreate before anything is read.
		if(!ensurePermissions()) return;
		filePath=intentExtras.getString("filepath","");
		fileSize=intentExtras.getInt("filesize",0);
		// A missing stream, an empty path or a non-positive size clears the shared stream and ends
		// the screen without downloading.
		if(MailSession.instance.attachmentStream==null || filePath.equals("") || fileSize<=0) {
			MailSession.instance.attachmentStream=null;
			finish();
			return;
		}
		//check connection
		if(!Utils.isNetworkAvailable()) {
			showMessage(1,"",getStringResource("msg_netconnectionerror"), -1);
			finish();
			return;
		}
		//download data
		targetFile = new File(filePath);
		// The copy runs off the UI thread; this activity's run method is the thread body.
		downloadThread=new Thread(this, "downloader");
		downloadThread.start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		permissions=new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};

        Intent intent = getIntent();
        intent.putExtra("title", getStringResource("title_activity_downloader"));
        intent.putExtra("strings", new int[] {R.array.downloaderstr});
        intent.putExtra("position", 0);
        setIntent(intent);
		
		super.onCreate(savedInstanceState);
	}
	@Override
	public void run() {
	      // Copies in 4096-byte chunks and keeps the running byte count in pos2.
	      byte[] data = new byte[4096];
	      int pos2=0;
	      try {
	    	  //report progress about every tenth of the file
	    	  int printMod=Math.max(1,this.fileSize/10);

	          outputStream = new FileOutputStream(targetFile);
		        int tmpI;
		        while ((tmpI = MailSession.instance.attachmentStream.read(data)) != -1) 
		        {
		        	pos2 += tmpI;
		        	// A message is sent whenever the count falls within 5000 bytes past a tenth
		        	// boundary. With fileSize 100000, printMod is 10000: counts of 4096 and 12288
		        	// send 0 and 10, but 8192 sends nothing.
		        	if(pos2%printMod < 5000) {
		        		Message msg = progressHandler.obtainMessage();
		        		// what is the finished tenth times ten, which is about a percentage.
		        		msg.what=pos2/printMod*10;
		                progressHandler.sendMessage(msg);
		        	}
		        	outputStream.write(data,0, tmpI);
		        }
		        MailSession.instance.attachmentStream.close();outputStream.close();
	          
	      } catch (Exception e) {
	    	  try { MailSession.instance.attachmentStream.close(); } catch(Exception e2) {}
	    	  try { if(outputStream!=null) outputStream.close(); } catch(Exception e2) {}
	    	  showMessage(1, "", getStringResource("msg_downloaderror")+e.getMessage(), 0);
	    	  // The error message uses the exception's text, and closeScreen then removes the
	    	  // partial file.
	    	  closeScreen();
	      }
	      
	      setResult(Activity.RESULT_OK,new Intent());
	      MailSession.instance.attachmentStream=null;
	      finish();
	}
}
