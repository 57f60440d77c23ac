/*
 * Holds one queued utterance or, when silenceDuration is positive, a silence length in blocks,
 * plus its id and flags.
 */
package app.speech.espeak;

public class SpeechRequest {
	public String text = null;
	public boolean flush = false;
	public boolean append = false;
	public long silenceDuration = 0;
	public String utteranceId = null;

	public SpeechRequest(final String text, final boolean flush, final String utteranceId) {
		this.text = text;
		this.flush = flush;
		this.utteranceId = utteranceId;
	}
}
