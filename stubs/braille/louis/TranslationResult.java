// Stand-in for the liblouis Android binding's translation result (braille.louis.TranslationResult):
// the translated text and how far the translation got.
package braille.louis;

public class TranslationResult {
	private final String text;
	private final int inputLength;
	private final int endPosition;

	public TranslationResult(String text, int inputLength, int endPosition) {
		this.text = text;
		this.inputLength = inputLength;
		this.endPosition = endPosition;
	}

	public String getText() { return text; }

	/** How much of the input produced output. */
	public int getInputLength() { return inputLength; }

	/** The position up to which the output is final. */
	public int getEndPosition() { return endPosition; }
}
