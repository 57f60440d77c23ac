/*
 * Extracts every entry of a zip archive into a folder on a background thread while the list shows
 * the current entry name. readExtras picks a free folder name next to the archive. It then either
 * starts at once (autostart) or asks the user through request 103, after which startInFolder fixes
 * targetDir and getDeviceCode creates it and starts ExtractRunnable. extractAll writes each entry,
 * skipping any whose resolved path leaves targetDir. It checks cancelled after every chunk, so an
 * interrupt confirmed through request 44 stops it. The archive is deleted afterwards only when
 * deleteafterunzip was set and the run was not cancelled.
 */
package sk.rentario.corvus.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import sk.rentario.corvus.ListActivity;

public class UnzipActivity extends ListActivity {

	protected String zipPath;
	protected String targetDir = "";
	protected Handler handler = new Handler();
	/**
	 * Volatile because the extraction thread polls it while the UI thread sets it.
	 */
	protected volatile boolean cancelled = false;
	/**
	 * 0 asks the user, 1 extracts into the new subfolder, and any other value extracts next to the
	 * archive.
	 */
	protected int autoStart = 0;
	protected boolean deleteAfter = false;

	@Override
	protected void closeScreen() {
		// While extraction may still run, closing first needs confirmation through request 44;
		// once cancelled is set, the next close goes through.
		if (!cancelled)
			openResourceList(getStringResource("title_reallyinterruptunzipoperation"), sk.rentario.corvus.R.array.okcancelstr, 44);
		else
			super.closeScreen();
	}

	protected void getDeviceCode() {
		File targetFolder = new File(targetDir);
		if (!targetFolder.exists()) {
			targetFolder.mkdirs();
		}
		new Thread(new ExtractRunnable(this)).start();
	}

	protected boolean extractAll() {
		try {
			ZipFile zipFile = new ZipFile(zipPath);
			try {
			File baseDir = new File(targetDir);
			// A 100 KB copy buffer reused for every entry.
			byte[] buffer = new byte[100 * 1024];
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry zipEntry = entries.nextElement();
				String name = zipEntry.getName();
				items[0] = "0`" + name;
				handler.post(new ProgressRunnable(this));
				File target = new File(targetDir + "/" + name);
				// Entries whose canonical path falls outside targetDir, such as a name starting
				// with "../", are skipped without a message.
				if (!isInsideFolder(baseDir, target))
					continue;
				if (zipEntry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				else {
					File parent = target.getParentFile();
					if (parent != null && !parent.exists())
						parent.mkdirs();
					FileOutputStream targetFile = new FileOutputStream(target);
					try {
					InputStream zippedFile = zipFile.getInputStream(zipEntry);
					try {
					int readCount;
					while ((readCount = zippedFile.read(buffer)) != -1) {
						targetFile.write(buffer, 0, readCount);
						// Stopping here leaves the current entry partly written.
						if (cancelled)
							break;
					}
					}
					finally {
						zippedFile.close();
					}
					}
					finally {
						targetFile.close();
					}
				}
				if (cancelled)
					break;
			}
			}
			finally {
				zipFile.close();
			}
			// true is returned after a full or a cancelled run; only an IOException leads to the
			// error message and false.
			if (!cancelled && deleteAfter)
				deleteZip();
			return true;
		}
		catch (IOException e) {
			showStaticMessage(1, "", getStringResource("msg_unziperror") + e.getMessage());
		}
		return false;
	}

	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String folderPath = folder.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Appending the separator keeps "/a/bc" from counting as inside "/a/b".
		String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
		return targetPath.equals(folderPath) || targetPath.startsWith(prefix);
	}

	protected void deleteZip() {
		File zip = new File(zipPath);
		try {
			zip.delete();
		}
		catch (Exception e) {
		}
	}

	@Override
	protected void readExtras(Bundle extras) {
		zipPath = extras.getString("zipfile", "");
		autoStart = extras.getInt("autostart", 0);
		deleteAfter = extras.getBoolean("deleteafterunzip", false);
		if ("".equals(zipPath) || !new File(zipPath).exists()) {
			finish();
			return;
		}
		// targetDir becomes the archive's folder; for example, "/sdcard/docs.zip" gives "/sdcard"
		// and the base name "docs".
		targetDir = zipPath.substring(0, zipPath.lastIndexOf("/"));
		String[] targets = new String[2];
		String zipName = zipPath.substring(zipPath.lastIndexOf("/") + 1);
		targets[0] = zipName.lastIndexOf(".") >= 0 ? zipName.substring(0, zipName.lastIndexOf(".")) : zipName;
		targets[1] = "2`" + getStringResource("msg_extracttocurentfolder");
		int i = 0;
		File nextTarget;
		// Probes name, name1, name2 and so on until one is free; with docs and docs1 present, i
		// ends at 3 and the suffix becomes 2, giving docs2.
		do {
			nextTarget = new File(targetDir, targets[0] + (i == 0 ? "" : i));
			i++;
		}
		while (nextTarget.exists());
		if (i > 1)
			targets[0] += (i - 1);
		if (autoStart != 0)
			startInFolder(autoStart == 1 ? targets[0] : null);
		else {
			// selectFolder
			targets[0] = "1`" + targets[0];
			Intent intent = new Intent(this, ListActivity.class);
			intent.putExtra("stringarray", targets);
			intent.putExtra("title", getStringResource("title_extractto"));
			startActivityForResult(intent, 103);
		}
	}

	protected void startInFolder(String targetDirExt) {
		if (targetDirExt != null)
			targetDir += "/" + targetDirExt;
		getDeviceCode();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			finish();
		}
		else {
			switch (requestCode) {
				case 103:
					// Position 1 uses the "value" extra as the subfolder name; any other position
					// extracts next to the archive.
					startInFolder(data.getExtras().getInt("position") == 1 ? data.getExtras().getString("value", "") : null);
					break;
				case 44:
					// Position 0 of the confirmation list sets cancelled, which the extraction
					// loop checks after each chunk.
					if (data.getExtras().getInt("listposition") == 0)
						cancelled = true;
			}
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		Intent intent = getIntent();
		// A single placeholder row and the title are put on the launching intent before
		// super.onCreate runs.
		intent.putExtra("stringarray", new String[] { "0`..." });
		intent.putExtra("title", getStringResource("title_unzip"));
		setIntent(intent);
		super.onCreate(icicle);

	}

	@Override
	protected void onDefaultHelp() {

	}

}
