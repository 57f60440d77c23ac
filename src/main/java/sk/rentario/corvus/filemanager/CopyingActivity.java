/*
 * Copies or moves a list of relative paths from a source folder to a destination folder on a
 * background thread while the list screen shows "item n of total" progress. readExtras checks the
 * extras, makes both folders end in "/" and starts the worker, which runs run(). When a target
 * already exists or a copy fails, the worker posts message 1 or 2 to the handler and blocks on
 * lock. It stays blocked until onActivityResult stores the user's answer from request 56 or 57 in
 * action or errorAction and notifies it. At the end the activity finishes with an "error" extra,
 * true when any answer was action 3, 4 or -1 or errorAction 2, 3 or -1.
 */
package sk.rentario.corvus.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import sk.rentario.corvus.ListActivity;

public class CopyingActivity extends ListActivity implements Runnable {

	protected String source;
	protected String destination;
	/**
	 * Position in paths of the item being processed; the worker writes it and updateView reads it
	 * for the progress text.
	 */
	protected int index = 0;
	/**
	 * Monitor the worker waits on while a dialog is open; onActivityResult notifies it after
	 * storing the answer.
	 */
	protected Object lock = new Object();
	/**
	 * Answer for an existing target: 1 and 3 are reset at the next item, while 2 and 4 stay in
	 * force; 3 and 4 skip the target, and -1 stops the loop.
	 */
	protected int action = 0;
	/**
	 * Answer for a failed item: 1 retries it, 2 moves on and is reset, and 3 stays set so no later
	 * error dialog is shown.
	 */
	protected int errorAction = 0;
	protected boolean hasError = false;
	/**
	 * Time of the last progress message, so message 0 is sent at most once per 5000 ms of work.
	 */
	protected long startTime;
	protected String[] paths;
	protected boolean cut;
	protected Thread worker;
	final Handler handler = new CopyingHandler(this);

	@Override
	protected void closeScreen() {
		// Setting -1 makes the worker leave its loop at its next check instead of closing the
		// screen here.
		action = -1;
	}

	@Override
	protected String buildCounterSuffix() {
		return "";
	}

	@Override
	protected void readExtras(Bundle extras) {
		paths = extras.getStringArray("pathes");
		source = extras.getString("source", "");
		destination = extras.getString("destination", "");
		cut = extras.getBoolean("cut", false);
		if (source.equals("") || destination.equals("") || paths == null || paths.length == 0) {
			finish();
			return;
		}
		if (!source.endsWith("/"))
			source += "/";
		if (!destination.endsWith("/"))
			destination += "/";
		// For example, the third of five items gives index 2 and the counts 3 and 5.
		items[0] = String.format("1`%s %d %s %d", getStringResource("msg_copying"), index + 1, getStringResource("msg_of"), paths.length);
		worker = new Thread(this, "copyer");
		index = 0;
		startTime = System.currentTimeMillis();
		worker.start();
	}

	@Override
	protected void updateView(int position) {
		// Without a path list readExtras has already closed the screen.
		if (paths == null) return;
		items[0] = String.format("1`%s %d %s %d", getStringResource("msg_copying"), index + 1, getStringResource("msg_of"), paths.length);
		super.updateView(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled dialog of either kind sets -1, so the woken worker stops.
		if (resultCode != RESULT_OK) {
			action = -1;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
		else {
			switch (requestCode) {
				case 56:
					action = data.getExtras().getInt("position");
					if (action == 3 || action == 4 || action == -1)
						hasError = true;
					synchronized (lock) {
						lock.notifyAll();
					}
					break;
				case 57:
					errorAction = data.getExtras().getInt("position");
					if (errorAction == 2 || errorAction == 3 || errorAction == -1)
						hasError = true;
					synchronized (lock) {
						lock.notifyAll();
					}
					break;
			}
		}
	}

	@Override
	public void run() {
		index = 0;
		while (index < paths.length) {
			if (action == 3 || action == 1) {
				action = 0;
			}
			File currentFile = new File(source + paths[index]);
			File nextFile = new File(destination + paths[index]);
			boolean exists = nextFile.exists();
			// No question is asked while 2 (keep going over existing targets) or 4 (skip them all)
			// is in force.
			if (exists && action != 2 && action != 4) {
				synchronized (lock) {
					try {
						handler.sendEmptyMessage(1);
						lock.wait();
					}
					catch (Exception e) {
					}
				}
			}
			if (action == -1)
				break;
			if (exists && (action == 3 || action == 4)) {
				index++;
				continue;
			}
			if (System.currentTimeMillis() - startTime > 5000) {
				handler.sendEmptyMessage(0);
				startTime = System.currentTimeMillis();
			}
			boolean wasopen = true;
			if (!nextFile.getParentFile().exists()) {
				wasopen = nextFile.getParentFile().mkdirs();
			}
			// a directory is only created; files are copied, failures go to the error dialog
			if (!wasopen || !currentFile.isDirectory() || !(wasopen = nextFile.mkdir() || nextFile.isDirectory())) {
				try {
					// A failed parent mkdirs, or a directory that could not be created, arrives
					// here with wasopen false and is handled as a copy failure.
					if (!wasopen)
						throw (new Exception());
					FileInputStream src = new FileInputStream(currentFile);
					FileOutputStream dst = new FileOutputStream(nextFile);
					FileChannel srcChannel = src.getChannel();
					FileChannel dstChannel = dst.getChannel();
					long size = srcChannel.size(), done = 0, n;
					// transferTo may move fewer bytes than asked, so the loop repeats until done
					// reaches size or a call moves nothing.
					while (done < size && (n = srcChannel.transferTo(done, size - done, dstChannel)) > 0)
						done += n;
					src.close();
					dst.close();
					if (done < size)
						throw (new Exception());
					// For a move the source is deleted only after a full copy; if that delete
					// fails, the copy is removed so the file stays only in the source.
					if (cut && !currentFile.delete()) {
						nextFile.delete();
						throw (new Exception());
					}

				}
				catch (Exception e) {
					if (errorAction != 3) {
						synchronized (lock) {
							try {
								handler.sendEmptyMessage(2);
								lock.wait();
							}
							catch (Exception e1) {
							}
						}
					}
					// Decrementing cancels the index++ below, so the same path is tried again.
					if (errorAction == 1)
						index--;
					if (errorAction == 2 || errorAction == 1)
						errorAction = 0;
				}
				if (action == -1)
					break;
			}
			index++;
		}

		Intent intent = new Intent();
		intent.putExtra("error", hasError);
		setResult(RESULT_OK, intent);
		finish();
	}
}
