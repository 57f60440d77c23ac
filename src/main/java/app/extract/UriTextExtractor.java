/*
 * Runs ML Kit text recognition on a single image file and writes the recognized text to the output
 * file. extract loads the image from a file Uri, checks the output path, then submits one
 * recognition request and returns at once. onSuccess or onFailure then closes the recognizer and
 * posts -1 or -2 to the listener.
 */
package app.extract;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class UriTextExtractor extends BaseExtractor implements OnSuccessListener<Text>, OnFailureListener
{
	public	File	outputFile	= null;
	public	TextRecognizer	task		= null;

	public UriTextExtractor(Context context, String path)
	{
		super(context, path);
	}

	@Override
	public boolean extract(final String fileOut)
	{
		InputImage source;
		try {source = InputImage.fromFilePath(context, Uri.fromFile(file));}
		catch (Exception e) {return false;}
		// The image is loaded first, so an unreadable image returns false before the output path
		// is looked at.
		if ((outputFile = prepareOutput(fileOut)) == null) return false;
		task = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
		task.process(source).addOnSuccessListener(this).addOnFailureListener(this);
		return true;
	}

	@Override
	public void onSuccess(Text result)
	{
		task.close();
		String text = result.getText();
		// Empty recognition counts as success, and no output file is written.
		if (text == null || text.length() == 0)
		{
			listener.postExtractStatus(-1);
			return;
		}
		// Whitespace-only text is still written but is not added to length.
		if (!text.matches("^[\r\n\t ]*$")) length += text.length();
		try (BufferedWriter fo = new BufferedWriter(new FileWriter(outputFile)))
		{
			fo.write(text);
			fo.close();
			listener.postExtractStatus(-1);
			return;
		}
		catch (Exception e) {}
		listener.postExtractStatus(-2);
	}

	@Override
	public void onFailure(Exception e)
	{
		task.close();
		listener.postExtractStatus(-2);
	}
}
