/*
 * Reads text one line at a time while capping both how many lines may be read and how many
 * characters one line may hold, so a long or endless input cannot grow memory without bound.
 * readLine replaces the buffered version and checks every call against the line cap. It cuts any
 * line at the length cap, and the rest of a cut line comes back from the following call.
 */
package app.editor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Bounded line reader that protects against memory overflow.
 * Limits number of read lines and length of the longest line.
 */
public class BoundedLineReader extends BufferedReader
{
    /**
     * Starts at 1 and is checked before it is incremented, so exactly maxLines calls pass and the
     * next call throws.
     */
    public int lineCount = 1;
    public int maxLines;
    public int maxLineLength;


    public BoundedLineReader(InputStreamReader charReader, int maxLines, int maxLineLen)
    {
        super(charReader);
        if ((maxLines <= 0) || (maxLineLen <= 0))
            throw new IllegalArgumentException("BoundedBufferedReader - maxLines and maxLineLen must be greater than 0");
        this.maxLines = maxLines;
        this.maxLineLength = maxLineLen;
    }


    @Override
    public String readLine() throws IOException
    {
        if (lineCount > maxLines)
            throw new IOException("BoundedBufferedReader - Line read limit has been reached.");
        lineCount++;

        char[] chars = new char[maxLineLength];
        int charCnt = 0;
        char c;
        int ic = read();

        // Example with maxLineLength 4 and input "abcdef\n": this call returns "abcd", the peek
        // below finds 'e' and resets, and the next call returns "ef" and consumes the newline.
        while((ic != '\r') && (ic != '\n') && (ic >= 0))
        {
            chars[charCnt++] = (char)ic;
            if (charCnt >= maxLineLength) break;
            ic = read();
        }

        if (ic < 0)
        {
            if (charCnt > 0) return new String(chars, 0, charCnt);
            return null;
        }

        // CR, CRLF and LF each end a line; the one-character mark lets a character after a lone CR
        // be pushed back for the next call.
        if (ic == '\r')
        {
            mark(1);
            c = (char)read();
            if (c != '\n') reset();
        }
        else if (ic != '\n')
        {
            mark(1);
            c = (char)read();
            if (c == '\r')
            {
                mark(1);
                c = (char)read();
                if (c != '\n') reset();
            }
            else if (c != '\n') reset();
        }

        return new String(chars, 0, charCnt);
    }

}
