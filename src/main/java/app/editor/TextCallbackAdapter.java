/*
 * Receives recognized text from the voice recognizer and passes it straight to the reader host's
 * speak method.
 */
package app.editor;

import app.speech.VoiceRecognizer;

/**
 * Voice recognizer adapter for reader.
 */

public class TextCallbackAdapter extends VoiceRecognizer
{
    public ReaderHost readerHost;

    public TextCallbackAdapter(ReaderHost readerHost)
    {
        this.readerHost = readerHost;
    }


    @Override
    public void handleText(String text)
    {
        readerHost.speak(text);
    }
}
