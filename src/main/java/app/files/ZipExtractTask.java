/*
 * Extracts every entry of a zip archive into a folder on a background thread. onArgumentsLoaded
 * picks the target: in autostart mode it extracts right away, otherwise a chooser opens and its
 * answer (request 103) reaches extractInto through onActivityResultHost. startWorker runs
 * extractAll on a new thread, which shows each entry name, skips entries that would land outside
 * the target, and stops once cancelled is set. While extraction runs, finishActivity asks for
 * confirmation instead of closing; the answer (request 44) may set cancelled, and the worker then
 * closes the screen itself.
 */
package app.files;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.core.ListScreen;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class ZipExtractTask extends ListScreen {
	public String zipPath;
	public String extractDir = "";
	public Handler handler = new Handler();
	/**
	 * volatile because the UI thread writes it from the cancel prompt while the worker reads it
	 * between buffer writes.
	 */
	public volatile boolean cancelled = false;
	public int autoStartMode = 0; // 0=opytaj sa, 1=do priecinka podla nazvu, ine=do aktualneho priecinka
	public boolean deleteAfterExtract = false;
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		// A dismissed dialog closes the screen at once, bypassing the confirmation prompt of the
		// override.
		if (resultCode!=Activity.RESULT_OK){
			super.finishActivity();
			return;
		}			
		switch (requestCode){
		case 44:
			if(data.getExtras().getInt("listposition")==0)
				cancelled = true;
			break;
		case 103:
			// Position 1 is the named-subfolder row, whose text arrives in "value"; any other
			// choice extracts straight into the archive's own folder.
			if(data.getExtras().getInt("position")==1){
				String destDirName = data.getExtras().getString("value", "");
				extractInto(destDirName);
			}else
				extractInto(null);
			break;
		}
	}
	
	@Override
	public boolean canHandleIntent(Intent intent) {
		if (activity==null) return false;
		//nastav defaultne
		intent.putExtra("stringarray", new String[]{"0`..."});
		intent.putExtra("title", translate("title_unzip"));
		return super.canHandleIntent(intent);
	}
	
	@Override
	public void onKeyActionS1() {}
	
	@Override
	public void onArgumentsLoaded(Bundle extras) {
		zipPath = extras.getString("zipfile","");
		autoStartMode = extras.getInt("autostart", 0);
		deleteAfterExtract = extras.getBoolean("deleteafterunzip",false);
		if ("".equals(zipPath) || !(new File(zipPath).exists())){
			super.finishActivity();
			return;
		}	
		
		// For /sdcard/a/b.zip this gives extractDir /sdcard/a and the candidate name b.
		extractDir = zipPath.substring(0,zipPath.lastIndexOf("/"));
		String possibleName = zipPath.substring(zipPath.lastIndexOf("/")+1);
		if (possibleName.lastIndexOf(".")>=0) possibleName = possibleName.substring(0,possibleName.lastIndexOf("."));
		String possibleDirs[] = new String[]{possibleName,"2`" + translate("msg_extracttocurentfolder")};
		int i=0;
		while (new File(extractDir, possibleDirs[0] + ( i==0?"":""+i)).exists()) i++;
		if (i>0) possibleDirs[0] = possibleDirs[0] + i;
		if (autoStartMode!=0){
			extractInto((autoStartMode==1)?possibleDirs[0]:null);
		}else{
			possibleDirs[0] = "1`"+possibleDirs[0];
			Intent destinationChooser = new Intent(getContextHost(), UIUniversalActivity.class);
			destinationChooser.putExtra("stringarray", possibleDirs);
			destinationChooser.putExtra("title", translate("title_extractto"));
			destinationChooser.putExtra("uiclassname",ListScreen.class.getCanonicalName());
			startActivityForResultHost(destinationChooser, 103);
		}
	}
	
	public void deleteZip(){
		File f = new File(zipPath);
		try{
			f.delete();
		}catch(Exception e){			
		}
	}
	
	public void extractInto(String destDirName){
		// null keeps extractDir as the archive's folder; a name appends a subfolder.
		if (destDirName!=null) extractDir+="/"+destDirName;
		startWorker();
	}
	
	public void startWorker(){
		File f = new File(extractDir);
		if (!f.exists()) f.mkdirs();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (extractAll()){
					if (autoStartMode==0){
						showNotice(4, "", translate("msg_extractingdone"));
					}
					Intent i = new Intent();
					setResultHost(Activity.RESULT_OK, i);
				}
				// Setting cancelled first makes finishActivity close the screen instead of
				// prompting.
				cancelled = true;
				finishActivity();				
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
	
	public boolean extractAll(){
		ZipFile arch = null;
		try {
			arch = new ZipFile(zipPath);
			//skus precitat nazvy poloziek
			Enumeration<? extends ZipEntry> entries = arch.entries();
			// This pass only walks the entries to force name decoding; if that throws, the archive
			// is reopened with the ISO-8859-2 charset.
			try{
				while (entries.hasMoreElements()){
					ZipEntry item = entries.nextElement();
				}
			}catch (Exception e) {
				//nepodarilo sa dekodovat nazvy, skus iso-8859-2
				arch.close();
				arch = new ZipFile(zipPath, Charset.forName("iso-8859-2"));
			} 
			final byte[] buf = new byte[102400];
			int readed=0;
			//prejdi jednotlive subory
			entries = arch.entries();
			// The trailing separator keeps a sibling such as /sdcard/a/b2 from matching the prefix
			// /sdcard/a/b.
			String extractRoot = new File(extractDir).getCanonicalPath() + File.separator;
			while (entries.hasMoreElements()){
				ZipEntry item = entries.nextElement();
				String nazovsuboru = item.getName();
				items[0]="0`"+nazovsuboru;
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateItem(0, false); 
					}
				});
				//polozky mimo cieloveho adresara preskoc
				if (!new File(extractDir+"/"+nazovsuboru).getCanonicalPath().startsWith(extractRoot)) continue;
				if (item.isDirectory()){
					//vytvaraj adresare
					File f = new File(extractDir+"/"+nazovsuboru);
					f.mkdirs();
					continue;
				}
				File f;
				//vytvor nadradeny adresar
				f=new File(extractDir+"/"+nazovsuboru);
				f = f.getParentFile();
				if (f!=null && !f.exists()) f.mkdirs();
				FileOutputStream fos = null;
				InputStream in = null;
				try {
					fos = new FileOutputStream(extractDir+"/"+nazovsuboru);
					in = arch.getInputStream(item);
					while ((readed=in.read(buf))!=-1){
						fos.write(buf, 0, readed);
						// Cancel is checked after each buffer, and the outer loop stops once the
						// file is closed.
						if (cancelled) break;
					}
				} catch (Exception e) {
					if (fos!=null) try { fos.close(); } catch (Exception e2) {}
					if (in!=null) try { in.close(); } catch (Exception e2) {}
					// On a read or write error the streams and archive are closed before
					// rethrowing, and the outer catch shows the message.
					arch.close();
					throw e;
				}
				fos.close();
				in.close();
				if (cancelled)	break;
			}
			//vyhob sa zo streamu
			arch.close();
			// The archive is deleted only after a full, uncancelled extraction, and only if
			// requested.
			if (!cancelled && deleteAfterExtract) deleteZip();
			return !cancelled;
		}catch(Exception e){
			if (arch!=null) try { arch.close(); } catch (Exception e2) {}
			// Returning false means the worker sets no OK result.
			showNotice(1, "", translate("msg_unziperror")+e.toString());
			return false;
		}
	}
	
	
	@Override
	public void finishActivity() {
		// Until cancelled is set, a close request becomes a confirmation list answered via request
		// 44.
		if (!cancelled)
			showIntList(translate("title_reallyinterruptunzipoperation"), R.array.okcancelstr, 44);
		else super.finishActivity();
	}
}
