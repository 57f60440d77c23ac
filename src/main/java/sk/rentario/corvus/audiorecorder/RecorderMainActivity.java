/*
 * Records microphone audio to an MPEG-4/AAC file from a list screen where item 0 starts or stops
 * recording, item 1 edits the file name, item 2 picks the target directory and item 3 plays the
 * recording. onCreate either takes root, dir, name, quality and autostart from the launching
 * intent, or, when root or name is empty, loads directory and quality from preferences and builds
 * a timestamp name. startRecording and stopRecording own the MediaRecorder, while toggleRecording,
 * onError and onStop go through them and then refresh the disabled items and the label of item 0.
 * Changing name or directory resets outputFile to null, so the next start rebuilds the path. With
 * autostart, recording begins at once and the screen finishes as soon as no recording is running.
 */
package sk.rentario.corvus.audiorecorder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.Html;

import java.io.File;
import java.util.Calendar;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.MenuActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.audioplayer.PlaybackActivity;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.editor.EditorActivity;
import sk.rentario.corvus.filemanager.FileManagerActivity;

public class RecorderMainActivity extends ListActivity implements MediaRecorder.OnErrorListener
{
	// {sampling rate, bit rate} for each quality level
	protected int[][] qualityTable = new int[][]{{11025, 32000}, {22050, 32000}, {22050, 64000}, {44100, 64000}, {44100, 128000}, {44100, 160000}};
	protected String rootDir;
	protected String subDir;
	protected String fileName;
	protected File outputFile;
	protected MediaRecorder recorder;
	protected String startLabel;
	protected String stopLabel;
	/**
	 * Set when the main menu is opened, so the next startRecording or updateStatus rereads
	 * directory settings from preferences before using them.
	 */
	protected boolean needsDirCheck;
	/**
	 * Row of qualityTable and so must stay within 0..5; the default 3 gives 44100 Hz at 64000
	 * bit/s.
	 */
	protected int qualityIndex;
	/**
	 * True only when the launching intent supplied both root and name; the target is then fixed
	 * and items 1, 2 and 4 stay disabled.
	 */
	protected boolean hasOutputTarget;
	protected boolean autoStart;

	public RecorderMainActivity()
	{
		super();
		this.rootDir = "";
		this.subDir = "";
		this.fileName = "";
		this.outputFile = null;
		this.recorder = null;
		this.needsDirCheck = false;
		this.qualityIndex = 3;
		this.hasOutputTarget = false;
		this.autoStart = false;
	}

	/**
	 * Reads root, subdirectory and quality from preferences; if either path part is missing or
	 * does not name an existing directory, falls back to dataDir plus "recordings" with an empty
	 * subdirectory, saves that and warns. The fallback directory is not created here, so the
	 * result is false when it does not exist.
	 */
	protected boolean loadDirectorySettings()
	{
		File f;
		rootDir = AppContext.instance.preferences.getString("S_10074", null);
		subDir = AppContext.instance.preferences.getString("S_10075", null);
		qualityIndex = AppContext.instance.preferences.getInt("S_10076", 3);

		f = (rootDir != null && subDir != null)? new File(rootDir, subDir) : null;
		if (f == null || !f.exists() || !f.isDirectory())
		{
			rootDir = AppContext.instance.dataDir + "recordings";
			subDir = "";
			AppContext.instance.preferences.edit().putString("S_10074", rootDir).putString("S_10075", subDir).commit();
			showMessage(1, "", getStringResource("msg_recorderrootdirproblem"), -1);
		}
		// Year, month, day, hour, minute and second digits run together, followed by ".mp4".
		fileName = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS.mp4", Calendar.getInstance());
		// Cleared so the next start builds the file from the new name.
		outputFile = null;
		f = new File(rootDir, subDir);
		return f.exists() && f.isDirectory();
	}

	// Items that cannot be chosen in the current recording state
	protected void updateAvailableActions()
	{
		if (hasOutputTarget)
		{
			if (outputFile == null || !outputFile.exists())
			{
				// Fixed target: play (3) becomes available only once the file exists.
				disabledItems = new int[]{1, 2, 3, 4};
			}
			else
			{
				disabledItems = new int[]{1, 2, 4};
			}
		}
		else
		{
			if (recorder != null)
			{
				// While recording, only the start/stop item stays usable.
				disabledItems = new int[]{1, 2, 3, 4};
			}
			else
			{
				if (outputFile == null || !outputFile.exists())
				{
					// Idle with nothing recorded yet: only play is blocked.
					disabledItems = new int[]{3};
				}
				else
				{
					disabledItems = new int[]{};
				}
			}
		}
	}

	protected void playRecording()
	{
		Intent i;
		if (outputFile != null && outputFile.exists())
		{
			i = new Intent(this, PlaybackActivity.class);
			i.putExtra("filestoplay", new String[]{outputFile.getAbsolutePath()});
			startActivity(i);
		}
	}

	protected boolean startRecording()
	{
		// Pending reload runs first so the output path uses current settings.
		if (needsDirCheck)
		{
			loadDirectorySettings();
			needsDirCheck = false;
		}

		// Kept across stop and start unless name or directory changed, so a second recording
		// targets the same path.
		if (outputFile == null)
			outputFile = new File(rootDir + "/" + subDir, fileName);
		// MediaRecorder needs the source before the output format and the encoder after it, all
		// before prepare.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(outputFile.getAbsolutePath());
		// For example qualityIndex 3 reads row {44100, 64000}: 44100 Hz sampling, 64000 bit/s.
		recorder.setAudioSamplingRate(qualityTable[qualityIndex][0]);
		recorder.setAudioEncodingBitRate(qualityTable[qualityIndex][1]);
		recorder.setOnErrorListener(this);

		// Speech output is silenced before the microphone opens.
		if (AppContext.instance.speech != null)
			AppContext.instance.speech.stopSpeaking();

		try
		{
			recorder.prepare();
			recorder.start();
		}
		catch (Exception ex)
		{
			// The recorder stays non-null on failure; toggleRecording releases it.
			return false;
		}
		AppContext.instance.eventNotifier.notifyEvent(10, true);
		setKeepScreenOn(true);
		return true;
	}

	protected void stopRecording()
	{
		setKeepScreenOn(false);
		if (recorder != null)
		{
			try
			{
				// stop throws a RuntimeException when no valid audio was captured, such as right
				// after start; it is ignored so release still runs.
				recorder.stop();
			}
			catch (RuntimeException ex) {}
			recorder.release();
			recorder = null;
			AppContext.instance.eventNotifier.notifyEvent(11, true);
		}
	}

	protected void toggleRecording()
	{
		if (recorder != null)
		{
			stopRecording();
		}
		else if (recorder != null || !startRecording())
		{
			showMessage(1, "", getStringResource("msg_recordingfailed"), -1);
			if (recorder != null)
				recorder.release();
			recorder = null;
			if (autoStart)
				finish();
		}
		updateAvailableActions();
		// List entries use the form "index`label"; item 0 shows the stop label only while a
		// recorder exists.
		items[0] = "0`" + (recorder == null ? startLabel : stopLabel);
		updateStatus(0, true);
		// In autostart mode the screen closes once nothing is recording, after a stop or a failed
		// start.
		if (autoStart && recorder == null)
			finish();
	}

	/**
	 * Moves to the item, then shows its text plus a value line: the file name for item 1, the
	 * directory for item 2, nothing otherwise. Disabled items are drawn wholly in the disabled
	 * color, and unless silent the text is also spoken.
	 */
	protected void updateStatus(int index, boolean silent)
	{
		String v;
		String c;

		if (!moveCursor(index))
			return;

		v = "";
		c = "";
		if (needsDirCheck)
		{
			loadDirectorySettings();
			needsDirCheck = false;
		}
		switch(selectedItem)
		{
			case 1 :
				v = fileName;
				c = palette.valueColor;
				break;
			case 2 :
				// With an empty subdirectory the last segment of root is shown with its slash,
				// e.g. "/data/recordings" gives "/recordings".
				v = "".equals(subDir) ? rootDir.substring(rootDir.lastIndexOf("/")) : subDir;
				c = palette.valueColor;
				break;
			default :
				v = "";
				c = "";
		}

		// Without a value color the font tag gets no attribute.
		if (!c.equals(""))
			c = "Color='" + c + "'";
		messageView.setText(Html.fromHtml(isItemDisabled(selectedItem) ? "<font color='" + palette.disabledColor + "'>" + displayText + "<br/>" + v + "</font>" : displayText + "<br/><font " + c + ">" + v + "</font>"));
		if (!silent)
			AppContext.instance.speech.speak(((hasDelimitedItems && isItemDisabled(selectedItem)) ? getStringResource("msg_not_available") : "") + itemText + v + buildCounterSuffix());
	}

	@Override
	protected void returnResult(int index)
	{
		Intent i;

		if (isItemDisabled(selectedItem))
			return;

		switch (index)
		{
			case 0 :
				toggleRecording();
				break;
			case 2 :
				i = new Intent(this, FileManagerActivity.class);
				i.putExtra("directorybrowser", true);
				i.putExtra("chooser", true);
				// Concatenated without separator because subDir keeps its leading slash, e.g. root
				// "/x/rec" and subDir "/talks" give "/x/rec/talks".
				i.putExtra("path", rootDir + subDir);
				i.putExtra("root", rootDir);
				startActivityForResult(i, 77);
				break;
			case 1 :
				i = new Intent(this, EditorActivity.class);
				i.putExtra("min_length", 1);
				i.putExtra("text", fileName);
				i.putExtra("title", getStringResource("msg_filename"));
				i.putExtra("kbdindex", 1);
				startActivityForResult(i, 52);
				break;
			case 517 :
				i = new Intent(this, MenuActivity.class);
				i.putExtra("title", getStringResource("title_menu"));
				i.putExtra("strings", new int[]{R.array.mainmenustr});
				i.putExtra("position", 0);
				i.putExtra("cmd", 160);
				i.putExtra("setvisible", false);
				startActivity(i);
				needsDirCheck = true;
				break;
			case 3 :
				playRecording();
				break;
		}
	}

	@Override
	protected void onVolumeUpLongRelease(boolean upByScreen)
	{
		toggleRecording();
	}

	@Override
	protected void updateView(int index)
	{
		updateStatus(index, false);
	}

	protected void setFileName(String fn)
	{
		// Only letters, digits, dots and hyphens pass; an empty string also matches the pattern.
		if (fn == null || !fn.matches("[a-zA-Z0-9.-]*"))
		{
			showMessage(1, "", getStringResource("msg_filecreationfailed"), -1);
			return;
		}
		fileName = fn;
		outputFile = null;
	}

	protected void setSubPath(String path)
	{
		// Paths not beginning with rootDir are ignored; "/x/rec/talks" under root "/x/rec" yields
		// subDir "/talks".
		if (path == null || !path.startsWith(rootDir))
			return;
		if (path.equals(rootDir) || path.length() == 0)
			subDir = "";
		else
			subDir = path.substring(rootDir.length());
		outputFile = null;
		updateAvailableActions();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 77 :
					setSubPath(data.getExtras().getString("path"));
					break;
				case 52 :
					setFileName(data.getExtras().getString("text"));
					// Re-renders and speaks item 0 after the name change.
					updateView(0);
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Extras are placed on the intent before super.onCreate runs.
		Intent intent = getIntent();
		intent.putExtra("title", getStringResource("title_recorder"));
		intent.putExtra("position", 0);
		intent.putExtra("strings", new int[]{R.array.recordermainscreenstr});
		setIntent(intent);

		super.onCreate(savedInstanceState);

		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH))
		{
			showMessage(4, "", getStringResource("msg_missingrequiredsensor"), -1);
			finish();
		}

		permissions = new String[]{
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
		};

		// Setup runs only when ensurePermissions returns true.
		if (ensurePermissions())
		{
			startLabel = getString(R.string.msg_startrecording);
			stopLabel = getString(R.string.msg_stoprecording);
			items[0] = "0`" + startLabel;

			Bundle b = getIntent().getExtras();
			rootDir = b.getString("root", "");
			subDir = b.getString("dir", "");
			fileName = b.getString("name", "");
			// Intent value first, then the stored preference, then 3.
			qualityIndex = b.getInt("quality", AppContext.instance.preferences.getInt("S_10076", 3));
			autoStart = b.getBoolean("autostart", false);
			hasOutputTarget = true;
			// A fixed target needs both root and name; otherwise preferences supply the directory.
			if ("".equals(rootDir) || "".equals(fileName))
				hasOutputTarget = false;
			if (!hasOutputTarget && !loadDirectorySettings())
			{
				showMessage(4, "", "problem s inicializaciou adresara", -1);
				finish();
				return;
			}
			updateAvailableActions();
			if (autoStart)
				toggleRecording();
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra)
	{
		showMessage(1, "", getStringResource("msg_recordingfailed"), -1);
		try
		{
			recorder.stop();
		}
		catch (Exception ex) {}
		try
		{
			recorder.release();
		}
		catch (Exception ex) {}
		recorder = null;
		setKeepScreenOn(false);
		updateAvailableActions();
		items[0] = "0`" + startLabel;
		updateStatus(0, true);
		if (autoStart)
			finish();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Leaving the screen stops a running recording; in autostart mode this also finishes the
		// activity.
		if (recorder != null)
			toggleRecording();
	}
}
