/*
 * Copies or moves a list of relative paths from a source folder to a destination folder on a
 * background thread while the screen shows progress. onArgumentsLoaded adds trailing slashes to
 * both folders and starts a thread that runs run(). The worker posts messages to handler so the UI
 * thread can show progress or a dialog. For a dialog it then waits on lock until
 * onActivityResultHost stores the answer in existsChoice or errorChoice and notifies. Directories
 * are only created, files are copied through FileChannel, and in cut mode each source file is
 * deleted after its copy; the returned intent flags whether anything was skipped or cancelled.
 */
package app.files;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import app.core.ListScreen;

import sk.rentario.corvus.R;

public class FileCopyTask  extends ListScreen implements Runnable {

	public String paths[];
	public String sourceDir;
	public String destDir;
	public int currentIndex=0;
	public Object lock=new Object();
	/**
	 * existsChoice carries over between paths: 2 and 4 answer every later conflict, 1 and 3 are
	 * reset at the top of each loop pass so the next conflict asks again, and -1 stops the loop.
	 */
	public int existsChoice = 0; //0=zatial neslo choice, 1=prepise tento, 2=prepise vsetky, 3=preskoci tento, 4=preskoci vsetky, -1= zrus
	public int errorChoice = 0; //0=zatial neslo choice, 1=opakuj, 2=preskoci, 3=preskoci vsetky
	public Thread copyThread;
	public long lastProgressTime;
	public boolean cut; 
	public boolean hadError=false; 
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		// Any non-OK result, such as a dismissed dialog, counts as cancel; the notify wakes the
		// waiting worker, which sees -1 and breaks out.
		if (resultCode!=Activity.RESULT_OK){
			existsChoice =-1;
			synchronized (lock) {
				lock.notifyAll();
			}
			return;
		}
		switch (requestCode){
		case 56: //existuje file/folder
			int pos = data.getExtras().getInt("position");
			existsChoice  = pos;
			// Skipping or cancelling leaves some paths uncopied, so the final result reports an
			// error.
			if (existsChoice==3 || existsChoice ==4 || existsChoice == -1) 
				hadError = true;
			synchronized (lock) {
				lock.notifyAll();
			}
			break;
		case 57: //chyba pri kopirovani
			pos = data.getExtras().getInt("position");
			errorChoice  = pos;
			if (errorChoice== 2 || errorChoice==3 || errorChoice==-1)
				hadError = true;
			synchronized (lock) {
				lock.notifyAll();
			}
			break;
		}		
	}
	
	
	public final Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 0: //info
	  			// Progress is shown one-based, e.g. currentIndex 2 of 5 paths shows 3 of 5.
	  			items[0] = String.format("1`%s %d %s %d",translate("msg_copying"),currentIndex+1,translate("msg_of"), paths.length);
	  			updateItem(0,false);
				break;
			case 1: //objektexists
				// Request code 56 sends the answer back to the existsChoice branch of
				// onActivityResultHost.
				showDialog(2, translate("title_fileexists"), String.format(translate("msg_fileexists"), sourceDir + paths[currentIndex]), 56, translate("title_fileexists"), R.array.objectexistsstr, null, false);
				break;
			case 2: //error copying
				showDialog(1, translate("title_fileerror"), String.format(translate("msg_errorcopying"), sourceDir + paths[currentIndex]), 57, translate("title_fileerror"), R.array.fileerrorsstr, null, false);
				break;
			}
		}
	};
	
	@Override
	public void updateItem(int i, boolean selectionChanged) {
		// Without a path list onArgumentsLoaded has already closed the screen.
		if (paths == null) return;
		items[0] = String.format("1`%s %d %s %d",translate("msg_copying"),currentIndex+1,translate("msg_of"), paths.length);
		super.updateItem(i, selectionChanged);
	}
	
	public FileCopyTask() {
		super();
	}
	
	@Override
	public String buildCountText() {
		return "";
	}
	
	@Override
	public void onArgumentsLoaded(Bundle extras) {
		//sprieskumat argumenty
		paths = extras.getStringArray("pathes");
		sourceDir = extras.getString("source","");
		destDir = extras.getString("destination","");
		cut = extras.getBoolean("cut",false);
		// Without both folders and at least one path there is nothing to copy, so the screen
		// closes and no thread starts.
		if (sourceDir.equals("") ||destDir.equals("") || paths == null || paths.length==0){
			super.finishActivity();
			return;
		}
		// Trailing slashes let the loop build full paths by plain concatenation of folder and
		// relative path.
		if (!sourceDir.endsWith("/")) sourceDir += "/";
		if (!destDir.endsWith("/")) destDir += "/";
		items[0] = String.format("1`%s %d %s %d",translate("msg_copying"),currentIndex+1,translate("msg_of"), paths.length);		
		copyThread = new Thread(this,"copyer");
		currentIndex = 0;
		lastProgressTime = System.currentTimeMillis();
		copyThread.start();
	}
	
	@Override
	public void finishActivity() {
		// Only sets the cancel flag, so the worker stops at its next check; the screen actually
		// closes through super.finishActivity at the end of run.
		existsChoice=-1;
	}
	
	@Override
	public void run() {
		currentIndex=0;
		while (currentIndex<paths.length){
			if (existsChoice == 3 || existsChoice == 1) existsChoice=0;
			File src = new File(sourceDir + paths[currentIndex]);
			File dst = new File(destDir + paths[currentIndex]);
			boolean exists = dst.exists(); 
			if (exists){ 
				//pokial nevieme co spravit, tak sa opytame
				if (existsChoice != 2 && existsChoice != 4){
					// The message is sent while holding lock, and onActivityResultHost must take
					// lock to notify, so the notify can't arrive before wait releases it.
					synchronized (lock) {
						try{
							handler.sendEmptyMessage(1);lock.wait();
						}catch(Exception e){
						}
					}
				}
			}
			//zrus
			if (existsChoice ==-1) break;
			//preskoc
			if (exists && (existsChoice == 3 || existsChoice == 4)){
				currentIndex++;
				continue;
			}else{
				// Progress messages are throttled to at most one per 5000 ms.
				if (System.currentTimeMillis()-lastProgressTime>5000){
					handler.sendEmptyMessage(0);
					lastProgressTime=System.currentTimeMillis();
				}
			}
			
			boolean ok = true;
			//ak neexistuje adresar dest pre subor/adresar, tak skus vytvorit
			if (!dst.getParentFile().exists()){
				//pokusi sa ho vytvorit
				ok = dst.getParentFile().mkdirs();
			}
			//adresar sa len vytvori, kopiruju sa iba subory
			if (!ok || !src.isDirectory() || !(ok = dst.mkdir() || dst.isDirectory())){
				
				//ok vytvori kopiu
				try{
					// A failed folder creation goes to the same error dialog as a failed copy.
					if (!ok) throw new Exception();

					FileInputStream  fileInputStream  = new FileInputStream(src);
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(dst);
						try {
							FileChannel inChannel = fileInputStream.getChannel(); 
							FileChannel outChannel = fileOutputStream.getChannel(); 
							long size = inChannel.size(), done = 0, n;
							// transferTo may move fewer bytes than asked, so it loops; a zero
							// return ends the loop short and the next line raises an error.
							while (done < size && (n = inChannel.transferTo(done, size - done, outChannel)) > 0)
								done += n;
							if (done < size) throw new Exception();
						} finally {
							fileOutputStream.close();
						}
					} finally {
						fileInputStream.close(); 
					}

					// If the source can't be deleted, the copy is removed so the file isn't left
					// in both places, and the error dialog follows.
					if (cut){
						//skusi zmazat source
						if (!src.delete()){
							//nepodarilo sa zmazat, zmaz destination
							dst.delete();
							throw new Exception();
						}
					}
				}catch(Exception e){
					//nepodaril sa prikaz, spytaj sa user by continue? 
					if (errorChoice!=3){
						synchronized (lock) {
							try{
								handler.sendEmptyMessage(2);lock.wait();
							}catch(Exception e1){
							}
						}
					}
					//ak retry,decrementuj index
					if (errorChoice==1) currentIndex--; 
					// Retry and skip apply to one failure only; skip-all stays set.
					if (errorChoice==2 || errorChoice==1) errorChoice = 0;
				}
				//ak cancel, exituj
				if (existsChoice ==-1) break;
			}
			currentIndex++;
		} 
		//vrat potvrdenie
		Intent i = new Intent();
		i.putExtra("error",hadError);
		setResultHost(Activity.RESULT_OK, i);
		super.finishActivity();
	};
}
