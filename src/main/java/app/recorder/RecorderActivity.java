/*
 * Records microphone audio to an MP4/AAC file from a small list menu. canHandleIntent checks for a
 * microphone and permissions, then takes the folder, name and quality from the intent; if root or
 * name is missing, prepareDirectory supplies stored settings and a timestamp name. Item 0 starts
 * or stops recording through toggleRecording, items 1 and 2 open a name editor and a folder
 * chooser whose results return through onActivityResultHost, and item 3 plays the last file.
 * Clearing outputFile whenever the name or folder changes makes the next start build a new path,
 * and updateMenuItems recomputes the disabled items after each change.
 */
package app.recorder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.Html;

import java.io.File;
import java.util.Calendar;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.editor.EditorActivity;
import app.files.FileBrowserActivity;
import app.musicplayer.AudioPlayerActivity;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class RecorderActivity extends ListDialogActivity implements MediaRecorder.OnErrorListener
	{
	public String recordLabel,stopLabel;
	/**
	 * Rows are {sampling rate in Hz, bit rate in bps} indexed by quality, so quality 3 gives 44100
	 * Hz at 64000 bps; startRecording indexes it directly, so quality must lie in 0..5.
	 */
	public int[][] qualityTable = new int[][] { { 11025, 32000 }, { 22050, 32000 }, { 22050, 64000 }, { 44100, 64000 }, { 44100, 128000 }, { 44100, 160000} };

	public String rootDir = "";
	public String subDir = "";
	public String fileName = "";

	public File outputFile = null;
	public MediaRecorder recorder = null;

	/**
	 * dirReady is true only when the caller supplied both root and name; needsDirCheck asks the
	 * next updateItem or startRecording to rerun prepareDirectory.
	 */
	public boolean needsDirCheck = false, dirReady = false, autoStart = false;
	public int quality = 3;

	@Override public void onActivityResultHost(int requestCode, int resultCode, Intent data)
		{
		super.onActivityResultHost(requestCode, resultCode, data);
		// Cancelled dialogs leave the name and folder unchanged.
		if (resultCode!=Activity.RESULT_OK) return;
		switch (requestCode)
			{
			case 77: //values
				onDirectorySelected(data.getExtras().getString("path"));
				break;
			case 52: //file name
				onFileNameEntered(data.getExtras().getString("text"));
				// Runs even when the name was rejected, so item 0 is shown and spoken again either
				// way.
				updateItem(0,false);
				break;
			}
		}

	@Override public boolean canHandleIntent(Intent intent)
		{
		if (activity==null) return false;
		intent.putExtra("title",translate("title_recorder"));
		intent.putExtra("position",0);
		intent.putExtra("strings",new int[] { R.array.recordermainscreenstr });
		if (!super.canHandleIntent(intent)) return false;
		if (!getPackageManager2().hasSystemFeature(PackageManager.FEATURE_MICROPHONE))
			{ showNoticeCode(4,"",translate("msg_missingrequiredsensor"),-1); finishActivity(); return false; }
		// The permission list must be set before ensurePermissions; if that returns false, setup
		// stops and nothing below runs.
		pendingPermissions = new String[] { Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE };
		if (!ensurePermissions()) return false;

		recordLabel = getString2(R.string.msg_startrecording);
		stopLabel = getString2(R.string.msg_stoprecording);
		// Entries use the "id`label" form; item 0 starts with the start label.
		items[0] = "0`"+recordLabel;

		Bundle extras = intent.getExtras();
		rootDir = extras.getString("root","");
		subDir = extras.getString("dir","");
		fileName = extras.getString("name","");

		// An intent quality wins over stored setting S_10076, but prepareDirectory later
		// overwrites it from the setting when it runs.
		quality = extras.getInt("quality",AppContext.instance.settings.getInt("S_10076",3));
		// Command 242 counts as an autostart request too.
		autoStart = extras.getBoolean("autostart",false) || extras.getInt("cmd",-1)==242;

		dirReady = true;
		if ("".equals(rootDir) || "".equals(fileName)) dirReady = false;

		// Without a caller-supplied location, the stored folder and a fresh timestamp name are
		// used; setup fails only if that folder does not exist.
		if (!dirReady && !prepareDirectory()) { showNoticeCode(4,"","problem s inicializaciou adresara",-1); finishActivity(); return false; }

		updateMenuItems();
		// The recorder and views are touched only on the UI thread, so the 300 ms wait happens on
		// a worker thread that then posts the toggle back.
		if (autoStart) new Thread(() -> toggleRecordingDelayed()).start();
		return true;
		}

	private void toggleRecordingDelayed()
		{
		try { Thread.sleep(300); } catch (Exception e) {}
		runOnUiThread(() -> toggleRecordingNow());
		}

	private void toggleRecordingNow()
		{
		toggleRecording();
		}

	@Override public void updateItem(int position, boolean queue)
		{
		if (!moveAndShow(position,queue)) return;
		// Returning from the main menu re-reads the stored folder and replaces the file name with
		// a new timestamp.
		if (needsDirCheck) { prepareDirectory(); needsDirCheck = false; }

		String mode = "";
		String color = "";
		switch (currentItem)
			{
			case 1: mode = fileName; color = KioskActivity.colors.valueColor; break;
			case 2:
				// With no subfolder, the last segment of rootDir is shown with its slash, e.g.
				// "/data/recordings" gives "/recordings".
				mode = "".equals(subDir) ? rootDir.substring(rootDir.lastIndexOf("/")) : subDir;
				color = KioskActivity.colors.valueColor;
				break;
			}

		// Items 0 and 3 keep color and mode empty, giving a font tag with no attribute and no
		// value line.
		if (!color.equals("")) color = "Color='"+color+"'";

		if (isDisabled(currentItem)) bodyView.setText(Html.fromHtml("<font color='"+KioskActivity.colors.disabledColor+"'>"+displayText+"<br/>"+mode+"</font>"));
			else bodyView.setText(Html.fromHtml(displayText+"<br/><font "+color+">"+mode+"</font>"));

		if (!queue) AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "")+currentText+mode+buildCountText());
		}

	@Override public void selectItem(int position)
		{
		// Checks the highlighted item rather than position.
		if (isDisabled(currentItem)) return;
		Intent intent = null;
		switch (position)
			{
			case 0: toggleRecording(); return;
			case 1:
				intent = new Intent(getContextHost(),UIUniversalActivity.class);
				intent.putExtra("min_length",1);
				intent.putExtra("text",fileName);
				intent.putExtra("title",translate("msg_filename"));
				intent.putExtra("kbdindex",1);
				intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
				startActivityForResultHost(intent,52);
				return; 
			case 2:
				intent = new Intent(getContextHost(),UIUniversalActivity.class);
				intent.putExtra("directorybrowser",true);
				intent.putExtra("chooser",true);
				intent.putExtra("path",rootDir+subDir);
				intent.putExtra("root",rootDir);
				intent.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
				startActivityForResultHost(intent,77);
				return;
			case 3: openPlayback(); break;
			case 517:
				intent = new Intent(getContextHost(),UIUniversalActivity.class);
				intent.putExtra("title",translate("title_menu"));
				intent.putExtra("strings",new int[] { R.array.mainmenustr });
				intent.putExtra("position",0);
				intent.putExtra("cmd",160);
				intent.putExtra("setvisible",false);
				intent.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
				startActivityHost(intent);
				// The main menu may change the stored folder, so it is re-read on the next update
				// or start.
				needsDirCheck = true;
				break;
			}
		}

	@Override public void onDestroyHost()
		{
		super.onDestroyHost();
		// Stops and releases a running recorder; in autostart mode toggleRecording also calls
		// finishActivity.
		if (recorder!=null) toggleRecording();
		}

	public void updateMenuItems()
		{
		// With a caller-supplied location, items 1, 2 and 4 stay disabled and playback unlocks
		// once the file exists. Otherwise everything except item 0 is locked while recording, all
		// are enabled once a file exists, and only playback is disabled before any file exists.
		if (dirReady)
			{
			if (outputFile!=null && outputFile.exists()) disabledItems = new int[] { 1,2,4 };
				else disabledItems = new int[] { 1,2,3,4 };
			return;
			}
		if (recorder!=null) disabledItems = new int[] { 1,2,3,4 };
			else if (outputFile!=null && outputFile.exists()) disabledItems = new int[] {};
				else disabledItems = new int[] { 3 };
		}

	public void toggleRecording()
		{
		// startRecording has already released a failed recorder; clearing the field makes the
		// state read as stopped.
		if (recorder!=null) stopRecording();
			else if (recorder==null && !startRecording())
			{
			showNoticeCode(1,"",translate("msg_recordingfailed"),-1);
			recorder = null;
			if (autoStart) finishActivity();
			}
		updateMenuItems();
		if (recorder==null) items[0] = "0`"+recordLabel;
			else items[0] = "0`"+stopLabel;
		updateItem(0,true);
		// In autostart mode the screen closes as soon as recording stops or fails, so it serves
		// one recording.
		if (autoStart && recorder==null) finishActivity();
		}

	public boolean prepareDirectory()
		{
		AppContext ctx = AppContext.instance;
		rootDir = ctx.settings.getString("S_10074",null);
		subDir = ctx.settings.getString("S_10075",null);
		quality = ctx.settings.getInt("S_10076",3);

		File file = null;
		// Both stored values must be present to be tried.
		if (rootDir!=null && subDir!=null) file = new File(rootDir,subDir);
		// A missing or non-directory location falls back to dataDir+"/recordings", which is saved.
		// It is not created here; the return value reports whether it exists.
		if (file==null || !file.exists() || !file.isDirectory())
			{
			rootDir = ctx.dataDir+"/recordings";
			subDir = "";
			SettingsStore store = ctx.settings;
			store.setString("S_10074",rootDir);
			store.setString("S_10075",subDir);
			store.commit();
			}

		// The name is the current local time as yyyyMMddHHmmss followed by ".mp4".
		fileName = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS.mp4", Calendar.getInstance());
		outputFile = null;
		file = new File(rootDir,subDir);
		// Only existence is reported; the directory is never created here.
		return file.exists() && file.isDirectory();
		}

	@Override public void onPowerHoldEnd(boolean pulse)
		{
		toggleRecording();
		}

	public void openPlayback()
		{
		// Does nothing until a recording file exists.
		if (outputFile==null || !outputFile.exists()) return;
		Intent intent = new Intent(getContextHost(),UIUniversalActivity.class);
		intent.putExtra("filestoplay",new String[] { outputFile.getAbsolutePath() } );
		intent.putExtra("uiclassname", AudioPlayerActivity.class.getCanonicalName());
		startActivityHost(intent);
		}

	public void onDirectorySelected(String dir)
		{
		// Only folders under rootDir are accepted, and the subfolder keeps its leading slash, e.g.
		// root "/a/rec" and "/a/rec/x" give subDir "/x".
		if (dir==null || !dir.startsWith(rootDir)) return;
		subDir = dir.equals(rootDir) || dir.length()==0 ? "" : dir.substring(rootDir.length());
		outputFile = null;

		updateMenuItems();
		}

	public void onFileNameEntered(String text)
		{
		// Only letters, digits, dots and hyphens are allowed; an empty string also matches.
		if (text==null || !text.matches("[a-zA-Z0-9.-]*"))
			{ showNoticeCode(1,"",translate("msg_filecreationfailed"),-1); return; }
		fileName = text;
		outputFile = null;
		}

	public boolean startRecording()
		{
		if (needsDirCheck) { prepareDirectory(); needsDirCheck = false; }
		// A path built here is reused until the name or folder changes, so a second recording with
		// the same settings writes to the same path.
		if (outputFile==null) outputFile = new File(rootDir+"/"+subDir,fileName);
		AppContext ctx = AppContext.instance;
		recorder = new MediaRecorder();
		// The audio source comes from setting S_10203, defaulting to the microphone.
		recorder.setAudioSource(ctx.settings.getInt("S_10203",MediaRecorder.AudioSource.MIC));
		recorder.setAudioChannels(2);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(outputFile.getAbsolutePath());
		recorder.setAudioSamplingRate(qualityTable[quality][0]);
		recorder.setAudioEncodingBitRate(qualityTable[quality][1]);
		recorder.setOnErrorListener(this);
		// Speech output is stopped before recording begins.
		if (ctx.speech!=null) ctx.speech.stopSpeaking();
		try { recorder.prepare(); recorder.start(); }
		catch (Exception e) { recorder.release(); return false; }
		setKeepScreenOn(true);
		return true;
		}

	public void stopRecording()
		{
		setKeepScreenOn(false);
		if (recorder==null) return;
		// MediaRecorder.stop throws a RuntimeException when no valid audio was captured; it is
		// swallowed so release still runs.
		try { recorder.stop(); } catch (RuntimeException e) {}
		recorder.release();
		recorder = null;
		}

	@Override public void onError(MediaRecorder mr, int what, int extra)
		{
		showNoticeCode(1,"",translate("msg_recordingfailed"),-1);
		// Same cleanup as stopRecording, plus resetting the start label and closing the screen in
		// autostart mode.
		try { recorder.stop(); } catch (Exception e) {}
		try { recorder.release(); } catch (Exception e) {}
		recorder = null;
		setKeepScreenOn(false);
		updateMenuItems();
		items[0] = "0`"+recordLabel;
		updateItem(0,true);
		if (autoStart) finishActivity();
		}
	}
