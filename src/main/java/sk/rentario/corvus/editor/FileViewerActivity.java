/*
 * Pages through a text file too large to show at once. A background thread indexes the file into
 * pages of at most 61440 characters that break only at line ends, and records lines that start
 * with a heading marker taken from the nearest viewer.cfg. showPage re-reads one page from the
 * start of the shared fileStream, and the arrow, home and end handlers cross page edges or jump
 * between headings. currentPage is -1 until indexing finishes, and the page, cursor and encoding
 * go to a .bmark file next to the book.
 */
package sk.rentario.corvus.editor;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;

public class FileViewerActivity extends EditorActivity {

	protected String filePath;
	protected String fileName;
	protected String encoding = "UTF-8";

	protected FileInputStream fileStream = null;
	/**
	 * Each entry is a long[] of two character counts, where line terminators count as one
	 * character; entry 0 is always {0, 0}.
	 */
	protected ArrayList pageOffsets = new ArrayList(); // start offset, sum of previous page lengths
	protected int currentPage = -1;
	/**
	 * The offset is in characters from the start of that page, not from the start of the file.
	 */
	protected ArrayList headingMarks = new ArrayList(); // page, offset

	/**
	 * Total characters counted by indexPages, with one per line terminator; -1 before indexing or
	 * after it fails.
	 */
	protected long totalLength = -1;
	/**
	 * Sums cursor movement from updateReadPosition, so moving backwards lowers it; a bookmark is
	 * saved once it passes 4000.
	 */
	protected int scrollCounter = 0;

	@Override
	protected void closeScreen() {
		if (currentPage != -1)
			saveBookmark();
		super.closeScreen();
	}

	/**
	 * Clears currentPage to -1 so paging and bookmark saving stay off until the new index is
	 * ready. It also runs after an encoding change to rebuild the index under the new charset.
	 */
	protected void getDeviceCode() {
		editText.setText(sk.rentario.corvus.R.string.msg_loadingbook);
		currentPage = -1;
		onDismissRequested(false);
		new Thread(new BookLoader(this)).start();
	}

	@Override
	protected void updateReadPosition() {
		int oldPosition = readPosition;
		super.updateReadPosition();
		scrollCounter += (readPosition - oldPosition);
		if (scrollCounter > 4000) {
			scrollCounter = 0;
			saveBookmark();
		}
	}

	protected long indexPages() throws IOException {
		// One tone step per twelfth of the file's byte size; for a file under 12 bytes the step is
		// 0 and a tone plays on every line.
		long progressStep = fileStream.getChannel().size() / 12;
		fileStream.getChannel().position(0);
		LineReader r = new LineReader(new InputStreamReader(fileStream,
				getCharset()), 5000000, 1000);
		pageOffsets.clear();
		pageOffsets.add(new long[] { 0, 0 });
		headingMarks.clear();
		long totalNumberOfChars = 0;
		long nextProgress = 0;
		int currentProgress = 0;
		int currentLength = 0;
		long currentOffset = 0;
		String headingMarker = findViewerConfigLine();
		AppContext.instance.feedback.playTone(AppContext.instance.feedback.getProgressTone(0), 100);
		String line = null;
		while ((line = r.readLine()) != null) {
			totalNumberOfChars += line.length() + 1;
			// A page is closed only if it already holds text and the next line would push it past
			// 61440, so a single longer line forms its own oversized page. For example, lines of
			// 40000 and 30000 characters: the first gives currentLength 40001, the second would
			// reach 70002, so a page {40001, 40001} is added and currentLength restarts at 30001.
			if (currentLength > 0
					&& (currentLength + line.length() + 1 > 60 * 1024)) {
				pageOffsets
						.add(new long[] {
								currentOffset,
								((long[]) pageOffsets.get(pageOffsets.size() - 1))[1]
										+ currentLength });
				currentLength = line.length() + 1;
			} else {
				currentLength += line.length() + 1;
			}
			// Runs after any page break, so the recorded offset is where this line starts within
			// its page; a heading that opens a new page gets offset 0.
			if (headingMarker != null && line.startsWith(headingMarker))
				headingMarks.add(new long[] { pageOffsets.size() - 1,
						currentLength - (line.length() + 1) });
			currentOffset += line.length() + 1;
			if (currentOffset >= nextProgress) {
				AppContext.instance.feedback.playTone(AppContext.instance.feedback
						.getProgressTone(currentProgress), 100);
				nextProgress += progressStep;
				currentProgress++;
			}
		}
		currentPage = 0;
		return totalNumberOfChars;
	}

	/**
	 * The failure tone and -1 length replace an exception, and IndexDoneRunnable is posted to
	 * uiHandler either way so the UI side always hears back.
	 */
	protected void startIndexing() {
		try {
			totalLength = indexPages();
		} catch (Exception e) {
			totalLength = -1;
			AppContext.instance.toneGenerator.startTone(0, 1000);
		}
		uiHandler.post(new IndexDoneRunnable(this));
	}

	/**
	 * Writes "page,cursor,encoding", for example "3,1250,UTF-8"; write errors are ignored.
	 */
	protected void saveBookmark() {
		File f = new File(filePath, fileName + ".bmark");
		try {
			FileWriter fw = new FileWriter(f);
			fw.write("" + currentPage + "," + editText.getSelectionStart() + ","
					+ encoding);
			fw.close();
		} catch (Exception e) {}
	}

	protected boolean restoreBookmark() {
		File f = new File(filePath, fileName + ".bmark");
		// Anything over 30 bytes is treated as not a bookmark; this check and the page check below
		// leave the viewer unchanged on bad data.
		if (!f.exists() || f.isDirectory() || f.length() > 30)
			return false;
		try {
			FileReader fr = new FileReader(f);
			char[] head = new char[(int) f.length()];
			fr.read(head);
			fr.close();
			String[] data = new String(head).split(",");
			if (data.length != 3)
				return false;
			int page = Integer.valueOf(data[0]);
			int selection = Integer.valueOf(data[1]);
			String encoding = data[2];
			// The page must already exist in the index, so this only succeeds after indexPages has
			// run.
			if (page >= pageOffsets.size())
				return false;
			this.encoding = encoding;
			getCharset();
			currentPage = page;
			showPage(currentPage);
			if (selection < editText.length())
				editText.setSelection(selection);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Walks up from the book's directory and uses the first line of the nearest viewer.cfg under
	 * 20 bytes. The loop stops once the path is no longer longer than rootPath: with rootPath "/r"
	 * and filePath "/r/a/b", it checks /r/a/b and /r/a but not /r.
	 */
	protected String findViewerConfigLine() {
		String dir = filePath;
		File f = null;
		while (dir.length() > AppContext.instance.rootPath.length()) {
			f = new File(dir, "viewer.cfg");
			if (f.exists() && f.isFile() && f.length() < 20)
				break;
			f = null;
			dir = dir.substring(0, dir.lastIndexOf("/"));
		}
		String value = null;
		if (f == null)
			return value;
		try {
			RandomAccessFile raf = new RandomAccessFile(f, "r");
			value = raf.readLine();
			raf.close();
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

	protected Charset getCharset() {
		Charset charset = null;
		try {
			charset = Charset.forName(encoding);
		} catch (Exception e) {
			// An unknown or malformed encoding name falls back to the platform default charset.
			charset = Charset.defaultCharset();
		}
		return charset;
	}

	protected void jumpToPercent(double value) {
		// A negative value asks for the percentage instead; the reply comes back as request 107.
		if (value < 0) {
			openNumberEditor(getStringResource("title_jumptopercentage"), 0, 0,
					107);
			return;
		}
		// The result is a character offset, and the loop picks the last page starting at or before
		// it. With totalLength 200000, 50% gives 100000; pages at 0, 61000 and 122000 leave
		// selection at 1 and an in-page offset of 39000.
		long offset = (long) ((double) totalLength / (double) 100 * value);
		int selection = 0;
		while (selection < pageOffsets.size()
				&& ((long[]) pageOffsets.get(selection))[0] <= offset) {
			selection++;
		}
		selection--;
		offset -= ((long[]) pageOffsets.get(selection))[0];
		showPage(selection);
		editText.setSelection((int) offset);
		cursorReader.readAtCursor();
	}

	@Override
	protected void setKeepScreenOn(boolean longState, int status) {
		// The second clause reduces to !longState && status != 0; in that case, and off the last
		// page, the next page is loaded and speaking goes on from its start.
		if (currentPage != pageOffsets.size() - 1
				&& (!longState && (longState || (status != 0)))) {
			currentPage++;
			showPage(currentPage);
			editText.setSelection(0);
			startSpeaking();
		} else {
			super.setKeepScreenOn(longState, status);
		}
	}

	@Override
	public void onDismissRequested(boolean inSpeech) {
		// Bit flags choose what is announced, and the default 0xff turns them all on: 0x4 vibrates
		// when blocked, 0x1 adds the title, 0x40 the role and 0x10 the keyboard name.
		final int m = AppContext.instance.preferences.getInt("S_10103", 0xff);
		if (blocked && ((m & 0x4) > 0))
			AppContext.instance.feedback.vibrate(20, true);
		StringBuffer message = new StringBuffer();
		if ((m & 0x1) > 0)
			message.append(titleView.getText() + " ");
		if ((m & 0x40) > 0)
			message.append(getStringResource("role_edit") + ", ");
		message.append(Utils.getStatusText() + ", ");
		if ((m & 0x10) > 0)
			message.append(keyboard.getName() + ", ");
		if (minLength > 0)
			message.append(getStringResource("msg_canotbeempty") + ", ");
		if (headingMarks.size() > 0)
			message.append("nadpisy:" + headingMarks.size());
		int length = editText.length();
		// Short text is read out whole; for longer text the cursor's file position is given as a
		// percentage. With totalLength 200000 the divisor is 2000, so page start 61000 plus cursor
		// 1000 reports 31.
		if (length > 500) {
			if (totalLength > 0 && currentPage > -1
					&& pageOffsets.size() > currentPage)
				message.append(String
						.format(getStringResource("msg_textinfo"),
								(int) ((((long[]) pageOffsets
										.get(currentPage))[0] + editText
										.getSelectionStart()) / (totalLength / 100)),
								totalLength));
		} else {
			message.append(editText.getText());
		}
		AppContext.instance.notifier.announce(message.toString());
	}

	@Override
	public void onUpKey() {
		if (mode != 0) {
			super.onUpKey();
			return;
		}
		int currentPosition = editText.getSelectionStart();
		super.onUpKey();
		// Moves on to the next page only when the base handling left the cursor where it was, and
		// never past the last page.
		if (currentPage != -1 && currentPosition == editText.getSelectionStart()
				&& currentPage != pageOffsets.size() - 1) {
			currentPage++;
			showPage(currentPage);
			cursorReader.readAtCursor();
		}
	}

	protected void showPage(int page) {
		if (page < 0 || page >= pageOffsets.size())
			return;
		AppContext.instance.feedback.playTone(1000.0, 100);
		try {
			// Each call rewinds the stream and skips whole lines. Pages always start on a line
			// boundary, so the skipped count lands exactly on the page start.
			fileStream.getChannel().position(0);
			LineReader r = new LineReader(new InputStreamReader(fileStream,
					getCharset()), 5000000, 1000);
			if (((long[]) pageOffsets.get(page))[0] > 0) {
				long currentOffset = 0;
				long offset = ((long[]) pageOffsets.get(page))[0];
				String line = null;
				while (currentOffset < offset
						&& (line = r.readLine()) != null) {
					currentOffset += line.length() + 1;
				}
			}
			// The page width in characters is the gap to the next page's start; the last page has
			// no limit and reads to the end of the file.
			long width = page == pageOffsets.size() - 1 ? -1
					: ((long[]) pageOffsets.get(page + 1))[0]
							- ((long[]) pageOffsets.get(page))[0];
			StringBuilder b = new StringBuilder();
			String line = null;
			while ((line = r.readLine()) != null) {
				b.append(line + "\n");
				// Reading stops once the builder has reached the page width, so the page ends on
				// the same line break the index used.
				if (width != -1 && b.length() >= width)
					break;
			}
			editText.setText(b);
			markPosition = -1;
			currentPage = page;
		} catch (Exception e) {
			showMessage(1, "", e.toString(), -1);
		}
	}

	@Override
	public void onDownKey() {
		if (mode != 0) {
			super.onDownKey();
			return;
		}
		int currentPosition = editText.getSelectionStart();
		super.onDownKey();
		// The reverse of onUpKey: an unchanged cursor on any page but the first loads the previous
		// page and puts the cursor before its final newline.
		if (currentPage != -1 && currentPosition == editText.getSelectionStart()
				&& currentPage != 0) {
			currentPage--;
			showPage(currentPage);
			editText.setSelection(editText.length() - 1);
			cursorReader.readAtCursor();
		}
	}

	protected void handleMenu(int position) {
		switch (position) {
		case 0:
		case 1:
			// Item 0 edits the viewer.cfg in the book's own directory and item 1 the one under
			// rootPath/library; the replies return as 69 and 70.
			File f = position == 0 ? new File(filePath, "viewer.cfg")
					: new File(AppContext.instance.rootPath + "/library", "viewer.cfg");
			String headingMark = "";
			if (f.exists() && f.isFile() && f.length() < 20) {
				try {
					RandomAccessFile raf = new RandomAccessFile(f, "r");
					headingMark = raf.readLine();
					raf.close();
				} catch (Exception e) {}
			}
			Intent i = new Intent(this, EditorActivity.class);
			i.putExtra("title", sk.rentario.corvus.R.string.title_headingmark);
			i.putExtra("text", headingMark);
			startActivityForResult(i, position == 0 ? 69 : 70);
			break;
		case 2:
			SortedMap c = Charset.availableCharsets();
			Iterator i1 = c.keySet().iterator();
			int sel= 0;
			String[] a = new String[c.size()];
			for (int i2 = 0; i1.hasNext(); i2++) {
				String charsetName = (String) i1.next();
				// Entries use the index`name form that the list expects, and sel preselects the
				// current encoding; the choice returns as request 71.
				a[i2] = i2 + "`" + charsetName;
				if (charsetName.equals(encoding))
					sel = i2;
			}
			Intent i2 = new Intent(this, ListActivity.class);
			i2.putExtra("title", getStringResource("title_charsets"));
			i2.putExtra("stringarray", a);
			i2.putExtra("position", sel);
			startActivityForResult(i2, 71);
			break;
		}
	}

	@Override
	public void onMoveHome() {
		if (mode != 0) {
			super.onMoveHome();
			return;
		}
		// With no heading marks, home goes to the first page before the base handling moves the
		// cursor.
		if (headingMarks.size() == 0 || mode != 0) {
			if (mode == 0 && pageOffsets.size() > 0 && currentPage > 0)
				showPage(0);
			super.onMoveHome();
			return;
		}
		int markIndex = headingMarks.size() - 1;
		long[] mark = null;
		// Scans from the last mark back to the nearest heading that starts before the cursor,
		// either earlier on this page or on an earlier page. If there is none, the base handling
		// runs instead.
		while (markIndex >= 0) {
			mark = ((long[]) headingMarks.get(markIndex));
			if ((currentPage == mark[0] && editText.getSelectionStart() > mark[1])
					|| currentPage > mark[0])
				break;
			markIndex--;
		}
		if (markIndex < 0) {
			super.onMoveHome();
			return;
		}
		if (currentPage != mark[0])
			showPage((int) mark[0]);
		editText.setSelection((int) mark[1]);
		cursorReader.readAtCursor();
	}

	@Override
	public void onMoveEnd() {
		if (mode != 0) {
			super.onMoveEnd();
			return;
		}
		if (headingMarks.size() == 0 || mode != 0 || currentPage == -1) {
			if (mode == 0 && currentPage != -1 && pageOffsets.size() > 0
					&& currentPage < pageOffsets.size() - 1)
				showPage(pageOffsets.size() - 1);
			super.onMoveEnd();
			return;
		}
		int markIndex = 0;
		long[] mark = null;
		// The mirror of onMoveHome: scans forward to the first heading after the cursor, and
		// without marks goes to the last page.
		while (markIndex < headingMarks.size()) {
			mark = ((long[]) headingMarks.get(markIndex));
			if ((currentPage == mark[0] && editText.getSelectionStart() < mark[1])
					|| currentPage < mark[0])
				break;
			markIndex++;
		}
		if (markIndex >= headingMarks.size()) {
			super.onMoveEnd();
			return;
		}
		if (currentPage != mark[0])
			showPage((int) mark[0]);
		editText.setSelection((int) mark[1]);
		cursorReader.readAtCursor();
	}

	@Override
	protected void onHelpRequested() {
		if (mode != 0) {
			super.onHelpRequested();
			return;
		}
		Intent i = new Intent(this, ListActivity.class);
		i.putExtra("title", getStringResource("title_notes"));
		i.putExtra("position", 0);
		i.putExtra("strings", new int[] { sk.rentario.corvus.R.array.viewcontextstr,
				sk.rentario.corvus.R.array.textviewercontextstr });
		startActivityForResult(i, 13);
	}

	@Override
	public void onCenterClick() {
		if (mode != 0) {
			super.onCenterClick();
			return;
		}
		startSpeaking();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == 13
				&& resultIntent.getExtras().getInt("position") == 12) {
			Intent i2 = new Intent(this, ListActivity.class);
			i2.putExtra("title", getStringResource("title_viewersettings"));
			i2.putExtra("strings", new int[] { sk.rentario.corvus.R.array.textviewersettingsstr });
			startActivityForResult(i2, 68);
		} else if (requestCode == 13
				&& resultIntent.getExtras().getInt("position") == 514) {
			finish();
		} else {
			if (requestCode == 13
					&& resultIntent.getExtras().getInt("position") == 13) {
				jumpToPercent(-1);
			}
			if (requestCode == 68) {
				handleMenu(resultIntent.getExtras().getInt("position", -1));
			}
			if (requestCode == 69 || requestCode == 70) {
				String value = resultIntent.getExtras().getString("text");
				File f = requestCode == 69 ? new File(filePath, "viewer.cfg")
						: new File(AppContext.instance.rootPath + "/library", "viewer.cfg");
				// An empty marker deletes the config file, so findViewerConfigLine then falls back
				// to one higher up the tree.
				if (value.equals("")) {
					f.delete();
				} else {
					try {
						RandomAccessFile raf = new RandomAccessFile(f, "rw");
						raf.setLength(0);
						raf.writeBytes(value);
						raf.close();
					} catch (Exception e) {
						showMessage(4, "", e.toString(), -1);
					}
				}
				findViewerConfigLine();
			}
			if (requestCode == 71) {
				// The bookmark is saved with the new encoding before getDeviceCode rebuilds the
				// index under it.
				encoding = resultIntent.getExtras().getString("value");
				saveBookmark();
				getDeviceCode();
			}
			if (requestCode == 107) {
				double per = -1;
				try {
					per = Double.valueOf(resultIntent.getExtras().getString(
							"text"));
				} catch (Exception e) {
				}
				// Input that is unparsable or outside 0 to 100 shows an error and does not move.
				if (per < 0 || per > 100)
					showStaticMessage(1, "",
							getStringResource("msg_wronginput2"));
				else
					jumpToPercent(per);
				return;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
			return;
		}
		filePath = extras.getString("filepath", null);
		fileName = extras.getString("filename", null);
		if (fileName == null || filePath == null) {
			finish();
			return;
		}
		try {
			fileStream = new FileInputStream(new File(filePath, fileName));
			// A zero-length file is handled the same as one that cannot be opened: the stream is
			// closed and the screen finishes.
			if (fileStream.getChannel().size() == 0)
				throw new Exception();
		} catch (Exception e) {
			closeFileStream();
			showMessage(1, "", getStringResource("msg_emptyfile"), -1);
			finish();
			return;
		}
		getDeviceCode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeFileStream();
	}

	private void closeFileStream() {
		try {
			if (fileStream != null)
				fileStream.close();
		} catch (IOException e) {}
	}

}
