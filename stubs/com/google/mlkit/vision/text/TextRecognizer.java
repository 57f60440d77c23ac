// Stand-in for ML Kit's TextRecognizer. The recognition engine runs on Google Play services, which is not here: this plain stand-in engine reads no image; it
// answers each recognition with the next result a run has given it (given), else with empty text.
package com.google.mlkit.vision.text;

import java.io.Closeable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public class TextRecognizer implements Closeable
{
	/** Results that a run gives the engine, handed out one per recognition, oldest first. */
	public static final java.util.concurrent.ConcurrentLinkedQueue<Text> given = new java.util.concurrent.ConcurrentLinkedQueue<>();

	public final TextRecognizerOptions options;
	public boolean closed = false;

	public TextRecognizer(TextRecognizerOptions options)
	{
		this.options = options;
	}

	/** Recognizes the text of an image. */
	public Task<Text> process(InputImage image)
	{
		if (closed) return Tasks.forException(new IllegalStateException("recognizer closed"));
		if (image == null) return Tasks.forException(new IllegalArgumentException("no image"));
		Text result = given.poll();
		return Tasks.forResult(result != null ? result : new Text(""));
	}

	@Override
	public void close()
	{
		closed = true;
	}
}
