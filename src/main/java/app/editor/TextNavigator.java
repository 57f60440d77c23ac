/*
 * Moves the caret of an EditText by character, word, line or to either end, and speaks what lies
 * at the new position through the shared speech controller. Word and line moves rest on
 * findNextBoundary and findPreviousBoundary, which scan for separator characters. Callers treat a
 * result equal to the start as "no separator found". Other helpers read the character, word,
 * selection or laid-out line around the caret, and within this class autoTranslate changes only
 * speakCurrentLine.
 */
package app.editor;

import android.text.Editable;
import android.widget.EditText;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.SpeechController;
import app.core2.ToneSequences;

/**
 * Navigator used with EditText.
 */
public class TextNavigator implements ToneSequences
{
    public EditText editText = null;
    public boolean autoTranslate = false;


    public TextNavigator(EditText textView)
    {
        this.editText = textView;
    }


    /**
     * Find next word/line/paragraph/sentence/etc boundary.
     * @param start initial position
     * @param separators the separator to use
     * @param skipBlanks pass blank characters after word separator if true
     * @return next word boundary
     */
    public int findNextBoundary(int start, String separators, boolean skipBlanks)
    {
        // Returns the index just past the first separator at or after start, or start itself when
        // none remains. Example with text "ab  cd", separators " " and start 0: the scan stops at
        // 2 and steps to 3, and skipBlanks carries it past the second space to 4.
        CharSequence chars = editText.getText();
        int i = start;

        while ((i < chars.length()) && (!AppUtils.containsChar(chars.charAt(i), separators))) i++;
        if (i == chars.length()) return start;

        //skip the word separator we have found
        i++;
        if (skipBlanks) while ((i < chars.length()) && (AppUtils.containsChar(chars.charAt(i), separators))) i++;

        return i;
    }


    /**
     * Find previous word/line/paragraph/sentence/etc boundary.
     * @param start initial position
     * @param separators the separator to use
     * @param skipBlanks pass blank characters after word separator if true
     * @return previous word boundary
     */
    public int findPreviousBoundary(int start, String separators, boolean skipBlanks)
    {
        CharSequence chars = editText.getText();
        // Example with text "ab cd" and start 5: the scan walks back from 4 to the space at 2.
        // Without skipBlanks it returns 3, the start of "cd"; with skipBlanks it passes the space
        // and returns 1, the last character of "ab".
        int i = start-1;
        if (i >= chars.length()) i = chars.length()-1;

        if (start == 0) return 0;

        while ((i >= 0) && (!AppUtils.containsChar(chars.charAt(i), separators))) i--;
        if (i < 0) return 0;
        if (!skipBlanks)
        {
            //skip the separator char that was found
            i++;
        }
        else
            while ((i >= 0) && (AppUtils.containsChar(chars.charAt(i), separators))) i--;
        if (i < 0) return 0;

        return i;
    }


    /**
     * Get character before caret.
     * @return character string before caret
     */
    public String getPrecedingChar()
    {
        if (editText.getSelectionStart() == 0) return "";

        Editable esb = editText.getText();
        String letter;
        char c1, c2;

        int pos = editText.getSelectionStart();

        // Two chars are returned when they form a surrogate pair, so a character outside the Basic
        // Multilingual Plane is read as one.
        if (pos > 1)
        {
            c1 = esb.charAt(pos - 2);
            c2 = esb.charAt(pos-1);
            if (Character.isHighSurrogate(c1) && Character.isLowSurrogate(c2))
                letter = esb.subSequence(pos-2, pos).toString();
            else
                letter = "" + esb.charAt(pos-1);
        }
        else
            letter = "" + esb.charAt(pos-1);

        return letter;
    }


    /**
     * Get EditText control.
     * @return text view
     */
    public EditText getEditText()
    {
        return editText;
    }


    /**
     * Get auto-translate flag.
     * @return auto-translate flag
     */
    public boolean isAutoTranslate()
    {
        return autoTranslate;
    }


    /**
     * Get word left of caret.
     * @return word left of caret
     */
    public String getCurrentWord()
    {
        String text = editText.getText().toString();
        // Scanning from one before the caret keeps a separator directly left of the caret in the
        // result: with "ab cd" and the caret at 5 the result is "cd", and with "ab " and the caret
        // at 3 it is "ab ".
        int vstart = findPreviousBoundary(editText.getSelectionStart()-1, " \n.,?!", false);

        return text.substring(vstart, editText.getSelectionStart());
    }


    /**
     * Get the selected text.
     * @return text between the selection ends, "" when nothing is selected
     */
    public String getSelectedText()
    {
        // The ends are ordered because a selection made backwards has its start after its end; a
        // start of -1 yields "".
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start < 0) return "";
        return editText.getText().subSequence(start, end).toString();
    }


    /**
     * Get the displayed line holding the caret.
     * @return text of the current line
     */
    public String getCurrentLine()
    {
        // Lines come from the text layout, so a wrapped paragraph gives only the visual row that
        // holds the caret.
        int line = editText.getLayout().getLineForOffset(editText.getSelectionStart());
        return editText.getText().subSequence(editText.getLayout().getLineStart(line),
                editText.getLayout().getLineEnd(line)).toString();
    }


    /**
     * Move caret to beginning.
     */
    public void moveToStart()
    {
        SpeechController speech = AppContext.instance.speech;

        editText.setSelection(0);
        speech.speak(AppUtils.getLocalizedString("pos_begining"));
    }


    /**
     * Move caret to end.
     */
    public void moveToEnd()
    {
        SpeechController speech = AppContext.instance.speech;

        if (editText.length() > 0)
            editText.setSelection(editText.length());
        speech.speak(AppUtils.getLocalizedString("pos_end"));
    }


    /**
     * Move caret by one character.
     * @param forward forward flag
     */
    public void moveByChar(boolean forward)
    {
        String text = "";
        int newPos = editText.getSelectionStart();

        CharSequence chars = editText.getText();
        if (chars == null) return;

        if (forward)
        {
            // A high/low surrogate pair is skipped as a whole so the caret never lands between its
            // halves; at either end the caret stays and the localized position text is spoken
            // instead.
            if ((newPos + 1 < chars.length()) && (Character.isHighSurrogate(chars.charAt(newPos))) &&
                    (Character.isLowSurrogate(chars.charAt(newPos + 1))))
                newPos += 2;
            else if (newPos < chars.length())
                newPos++;
            else
                text = AppUtils.getLocalizedString("pos_end");
        }
        else
        {
            if ((newPos > 1) && (Character.isLowSurrogate(chars.charAt(newPos - 1))) &&
                Character.isHighSurrogate(chars.charAt(newPos - 2)))
                newPos -= 2;
            else if (newPos > 0)
                newPos--;
            else
                text = AppUtils.getLocalizedString("pos_begining");
        }

        if (text.length() == 0)
        {
            try
            {
                // A pair that starts at the new position is selected as a two-char range and
                // spoken; otherwise the caret collapses there and the character after it, or the
                // end text, is spoken.
                if ((chars.length() > newPos + 1) && (Character.isHighSurrogate(chars.charAt(newPos))) &&
                        (Character.isLowSurrogate(chars.charAt(newPos + 1))))
                {
                    text = chars.subSequence(newPos, newPos + 2).toString() + text;
                    editText.setSelection(newPos, newPos + 2);
                }
                else
                {
                    editText.setSelection(newPos);
                    text = newPos < chars.length()? chars.subSequence(newPos, newPos+1).toString() + text: AppUtils.getLocalizedString("pos_end");
                }
            } catch (Exception e) { }
        }

        AppContext.instance.speech.speak(text);
    }


    /**
     * Move caret by one line
     * @param forward forward flag
     */
    public void moveByLine(boolean forward)
    {
        CharSequence chars = editText.getText();

        int initPos = editText.getSelectionStart();
        int newPos;
        if (forward)
        {
            // With no newline left, the boundary equals initPos, so the caret jumps to the end of
            // the text.
            newPos = findNextBoundary(initPos, "\n", false);
            if (newPos == initPos) newPos = chars.length();
        }
        else
        {
            newPos = findPreviousBoundary(initPos, "\n", false);
            // If the caret already sits at a line start, the inner call with skipBlanks lands on
            // the last character of the previous line and the outer call returns that line's
            // start. Example: with "one\ntwo" and the caret at 4, the caret moves to 0.
            if ((newPos > 0) && (newPos == initPos))
                newPos = findPreviousBoundary(findPreviousBoundary(newPos, "\n", true), "\n", false);
        }
        editText.setSelection(newPos);

        if (newPos != chars.length())
        {
            // The spoken range runs to just past the next newline, or to the text end on the last
            // line; in the example it is "one\n".
            int aftWord = findNextBoundary(newPos, "\n", false);
            if (aftWord == newPos) aftWord = chars.length();
            AppContext.instance.speech.speak(chars.subSequence(newPos, aftWord).toString());
        } else
            AppContext.instance.speech.speak(AppUtils.getLocalizedString("pos_end"));
    }


    /**
     * Move caret by one word
     * @param forward forward flag
     */
    public void moveByWord(boolean forward)
    {
        CharSequence chars = editText.getText();

        int initPos = editText.getSelectionStart();
        int newPos;
        if (forward)
        {
            // Forward skips the whole run of separators so the caret lands on the next word.
            // Example: with "hi, you" and the caret at 0, the scan stops at ',' and skips ", " to
            // 4, then speaks "you".
            newPos = findNextBoundary(initPos, " \n.,?!", true);
            if (newPos == initPos) newPos = chars.length();
        }
        else
        {
            newPos = findPreviousBoundary(initPos, " \n.,?!", false);
            if ((newPos > 0) && (newPos == initPos))
                newPos = findPreviousBoundary(findPreviousBoundary(newPos, " \n.,?!", true), " \n.,?!", false);
        }
        editText.setSelection(newPos);

        if (newPos != chars.length())
        {
            int aftWord = findNextBoundary(newPos, " \n.,?!", false);
            if (aftWord == newPos) aftWord = chars.length();
            AppContext.instance.speech.speak(chars.subSequence(newPos, aftWord).toString());
        }
        else
            AppContext.instance.speech.speak(AppUtils.getLocalizedString("pos_end"));
    }


    /**
     * Speak current line.
     */
    public void speakCurrentLine()
    {
        int line = editText.getLayout().getLineForOffset(editText.getSelectionStart());
        int startOff = editText.getLayout().getLineStart(line);
        int endOff = editText.getLayout().getLineEnd(line);
        try
        {
            CharSequence chars = editText.getText();
            // With autoTranslate on, the line passes through expandSymbolsSpaced before it is
            // spoken.
            if (autoTranslate)
                AppContext.instance.speech.speak(AppContext.instance.speech.expandSymbolsSpaced(chars.subSequence(
                    startOff, endOff).toString(), true));
            else
                AppContext.instance.speech.speak(chars.subSequence(startOff, endOff).toString());
        } catch (Exception e) { }
    }


    /**
     * Set auto-translate flag.
     * @param autoTranslate auto-translate flag
     */
    public void setAutoTranslate(boolean autoTranslate)
    {
        this.autoTranslate = autoTranslate;
    }

}
