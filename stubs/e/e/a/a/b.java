// Stand-in for the obfuscated RTF-to-text converter bundled with the app. Written here: it reads
// the RTF groups and control words, keeps the document text (paragraphs, line breaks, tabs,
// hex-escaped and unicode-escaped characters) and skips destinations such as font and colour tables, pictures and
// other non-text groups.
package e.e.a.a;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;

import e.e.b.e_2;

public class b
{
	private static final HashSet<String> SKIPPED = new HashSet<>(Arrays.asList(
			"fonttbl", "colortbl", "stylesheet", "info", "pict", "object", "header", "footer",
			"headerl", "headerr", "headerf", "footerl", "footerr", "footerf", "listtable",
			"listoverridetable", "rsidtbl", "generator", "xmlnstbl", "themedata", "colorschememapping",
			"latentstyles", "datastore", "filetbl", "revtbl", "fldinst", "bkmkstart", "bkmkend"));

	private int pushback = -2;

	private int next(e_2 in) throws IOException
	{
		if (pushback != -2)
		{
			int c = pushback;
			pushback = -2;
			return c;
		}
		return in.read();
	}

	/** Converts the RTF input into plain text written to out in the given encoding. */
	public void k(e_2 in, OutputStream out, String encoding) throws IOException
	{
		Writer w = new OutputStreamWriter(out, Charset.forName(encoding));
		// Each group remembers whether it is skipped and how many characters follow a \\u.
		ArrayDeque<int[]> stack = new ArrayDeque<>();
		boolean skip = false;
		int uc = 1, ignoreNext = 0;
		Charset codepage = Charset.forName("windows-1252");
		int c;
		try
		{
			while ((c = next(in)) != -1)
			{
				if (c == '{')
				{
					stack.push(new int[] {skip ? 1 : 0, uc});
					continue;
				}
				if (c == '}')
				{
					if (!stack.isEmpty())
					{
						int[] state = stack.pop();
						skip = state[0] != 0;
						uc = state[1];
					}
					continue;
				}
				if (c == '\r' || c == '\n') continue;
				if (c != '\\')
				{
					if (ignoreNext > 0) ignoreNext--;
					else if (!skip) w.write(c);
					continue;
				}
				c = next(in);
				if (c == -1) break;
				if (!Character.isLetter(c))
				{
					if (c == '\'')
					{
						int value = Integer.parseInt("" + (char) next(in) + (char) next(in), 16);
						if (ignoreNext > 0) ignoreNext--;
						else if (!skip) w.write(new String(new byte[] {(byte) value}, codepage));
					}
					else if (c == '*')
						skip = true;
					else if (c == '~')
					{ if (!skip) w.write(' '); }
					else if (c == '_')
					{ if (!skip) w.write('-'); }
					else if (c == '\\' || c == '{' || c == '}')
					{ if (!skip) w.write(c); }
					else if ((c == '\r' || c == '\n') && !skip)
						w.write('\n');
					continue;
				}
				StringBuilder word = new StringBuilder();
				while (c != -1 && Character.isLetter(c))
				{
					word.append((char) c);
					c = next(in);
				}
				StringBuilder number = new StringBuilder();
				if (c == '-')
				{
					number.append('-');
					c = next(in);
				}
				while (c != -1 && Character.isDigit(c))
				{
					number.append((char) c);
					c = next(in);
				}
				// A single space ends a control word and belongs to it.
				if (c != ' ') pushback = c;
				String name = word.toString();
				int param = 0;
				boolean hasParam = number.length() > 0 && !"-".contentEquals(number);
				if (hasParam) param = Integer.parseInt(number.toString());
				if (SKIPPED.contains(name))
				{
					skip = true;
					continue;
				}
				if (skip) continue;
				switch (name)
				{
					case "par":
					case "line":
					case "sect":
					case "page":
						w.write('\n');
						break;
					case "tab":
					case "cell":
						w.write('\t');
						break;
					case "row":
						w.write('\n');
						break;
					case "emdash":
						w.write('\u2014');
						break;
					case "endash":
						w.write('\u2013');
						break;
					case "bullet":
						w.write('\u2022');
						break;
					case "lquote":
						w.write('\u2018');
						break;
					case "rquote":
						w.write('\u2019');
						break;
					case "ldblquote":
						w.write('\u201C');
						break;
					case "rdblquote":
						w.write('\u201D');
						break;
					case "uc":
						if (hasParam) uc = param;
						break;
					case "u":
						if (hasParam) w.write((char) (param < 0 ? param + 65536 : param));
						ignoreNext = uc;
						break;
					case "ansicpg":
						try {codepage = Charset.forName("windows-" + param);}
						catch (Exception e) {}
						break;
					default:
						break;
				}
			}
		}
		finally
		{
			w.flush();
			in.close();
			out.close();
		}
	}
}
