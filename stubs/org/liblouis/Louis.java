// Stand-in for org.liblouis.Louis, the liblouis Android binding (native library, no registry
// serves it). It is a plain engine stand-in: it installs its own small table files and
// back-translates uncontracted six-dot braille (letters, capital sign, number sign, basic
// punctuation); contracted tables are not translated.
package org.liblouis;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import braille.louis.LouisTable;
import braille.louis.TranslationResult;

public class Louis {
	private static final String[][] TABLES = {
			{"sk-g1.ctb", "sk"}, {"cs.tbl", "cs"}, {"en-ueb-g1.ctb", "en"}};
	/** Dot masks (dot n = bit n-1) of the letters a to z. */
	private static final int[] LETTERS = {
			0x01, 0x03, 0x09, 0x19, 0x11, 0x0B, 0x1B, 0x13, 0x0A, 0x1A,
			0x05, 0x07, 0x0D, 0x1D, 0x15, 0x0F, 0x1F, 0x17, 0x0E, 0x1E,
			0x25, 0x27, 0x3A, 0x2D, 0x3D, 0x35};
	private static final int CAPITAL = 0x20, NUMBER = 0x3C;
	private static final HashMap<Integer, Character> SIGNS = new HashMap<>();

	static {
		SIGNS.put(0x02, ',');
		SIGNS.put(0x06, ';');
		SIGNS.put(0x12, ':');
		SIGNS.put(0x32, '.');
		SIGNS.put(0x16, '!');
		SIGNS.put(0x26, '?');
		SIGNS.put(0x04, '\'');
		SIGNS.put(0x24, '-');
	}

	private final File tablesDir;

	public Louis(Context context) {
		tablesDir = new File(context.getDir("louis", Context.MODE_PRIVATE), "liblouis/tables");
		tablesDir.mkdirs();
		for (String[] table : TABLES) {
			File file = new File(tablesDir, table[0]);
			if (file.exists()) continue;
			try (FileWriter writer = new FileWriter(file)) {
				writer.write("#+language: " + table[1] + "\n#+type: literary\n#+contraction: no\n#+dots: 6\n#+direction: both\n");
			} catch (Exception e) {
			}
		}
	}

	/** Full paths of the installed tables. */
	public String[] listTables() {
		ArrayList<String> paths = new ArrayList<>();
		File[] files = tablesDir.listFiles();
		if (files != null)
			for (File file : files)
				if (file.isFile()) paths.add(file.getPath());
		String[] result = paths.toArray(new String[0]);
		Arrays.sort(result);
		return result;
	}

	public void releaseMemory() {
	}

	/**
	 * Back-translates braille cells (U+2800 patterns) to text. Input and end positions count output
	 * characters, so a trailing capital or number sign gives no new output until the next cell.
	 */
	public TranslationResult f(LouisTable table, CharSequence cells) {
		StringBuilder text = new StringBuilder();
		boolean capital = false, number = false;
		for (int i = 0; i < cells.length(); i++) {
			int dots = cells.charAt(i) - 0x2800;
			if (dots < 0 || dots > 0xFF) {
				text.append(cells.charAt(i));
				continue;
			}
			if (dots == 0) {
				text.append(' ');
				number = false;
			} else if (dots == CAPITAL) {
				capital = true;
			} else if (dots == NUMBER) {
				number = true;
			} else {
				int letter = -1;
				for (int l = 0; l < LETTERS.length; l++)
					if (LETTERS[l] == dots) letter = l;
				if (number && letter >= 0 && letter < 10) {
					text.append((char) ('0' + (letter + 1) % 10));
				} else if (letter >= 0) {
					char c = (char) ('a' + letter);
					text.append(capital ? Character.toUpperCase(c) : c);
					number = false;
				} else if (SIGNS.containsKey(dots)) {
					text.append(SIGNS.get(dots));
					number = false;
				} else {
					text.append('?');
				}
				capital = false;
			}
		}
		return new TranslationResult(text.toString(), text.length(), text.length());
	}
}
