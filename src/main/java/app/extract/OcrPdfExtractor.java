/*
 * Extracts text from a PDF by rendering each page at 300 dpi and running ML Kit text recognition
 * on it. extractPdf, started on a background thread by the inherited extract, opens the document
 * and the writer and then requests page 0. Each result arrives in onSuccess, which appends the
 * text and calls renderNextPage for the next page. Pages are therefore handled in order, with one
 * request in flight at a time. The fields carry the page index, the progress counters and the open
 * document, writer and recognizer across these callbacks.
 */
package app.extract;

import android.content.Context;
import android.graphics.Bitmap;

import app.core2.AppUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.PrintWriter;

public class OcrPdfExtractor extends PdfExtractor implements OnSuccessListener<Text>, OnFailureListener
{
	public PDDocument		document	= null;
	public double			mcnt		= 0;
	/**
	 * Zero-based index of the page being recognized. It is advanced only in onSuccess, so it also
	 * counts finished pages.
	 */
	public int				j			= 0;
	public double			jcnt		= 0;
	public File				outputFile;

	public PrintWriter		out			= null;
	public TextRecognizer	ocr			= null;
	public PDFRenderer		renderer	= null;

	public OcrPdfExtractor(Context context, String path)
	{
		super(context, path);
	}

	@Override
	public void onFailure(Exception e)
	{
		// Closes recognizer, output and document, deletes the partial file, and posts -2.
		ocr.close();
		out.close();
		try {document.close();}
		catch (Exception e1) {}
		deleteFile(outputFile);
		listener.postExtractStatus(-2);
	}

	@Override
	public void extractPdf(final File fileOut)
	{
		outputFile = fileOut;
		document = openDocument();
		if (document == null)
		{
			listener.postExtractStatus(-2);
			return;
		}
		int t = document.getNumberOfPages();
		// Progress is reported only above five pages. With 40 pages mcnt is 2, so a report follows
		// every third finished page; the first one sends (int)(3 / 0.4) = 7.
		if (t > 5) mcnt = t / 20.0;
		try
		{
			// A cancel before the writer exists closes only the document and posts no status.
			if (cancelled)
			{
	    		deleteFile(null);
	    		try {document.close();}
	    		catch (Exception e) {}
	    		return;
			}
			out = new PrintWriter(fileOut);
		}
		catch (Exception e)
		{
			listener.postExtractStatus(-2);
			try {document.close();}
			catch (Exception e1) {}
			return;
		}
		ocr = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
		renderer = new PDFRenderer(document);
		renderNextPage();
	}

	public void renderNextPage()
	{
		InputImage source;
		if (cancelled)
		{
			ocr.close();
			out.close();
			try {document.close();}
			catch (Exception e) {}
    		deleteFile(outputFile);
    		listener.postExtractStatus(-2);
    		return;
		}
		try
		{
			// Page j is rendered at 300 dpi in RGB.
			Bitmap bitmap = renderer.renderImageWithDPI(j, 300.0F, ImageType.RGB);
			// The page's rotation is passed so that the recognizer reads rotated pages upright.
			source = InputImage.fromBitmap(bitmap, document.getPage(j).getRotation());
			ocr.process(source).addOnSuccessListener(this).addOnFailureListener(this);
		}
		catch (Exception e)
		{
			AppUtils.showDialog(1, "", e.toString());
			ocr.close();
			out.close();
			try {document.close();}
			catch (Exception e1) {}
    		deleteFile(outputFile);
    		listener.postExtractStatus(-2);
		}
	}

	@Override
	public void onSuccess(Text result)
	{
		int i;
		String s = result.getText();
		// Whitespace-only text is still written but is not added to length.
		if (s != null && !s.matches("^[\r\n\t ]*$")) length += s.length();
		if (s != null && s.length() > 0) out.println(s);
		i = ++j;
		if (mcnt > 0 && ++jcnt > mcnt)
		{
    		i = (int)(i / (((float)document.getNumberOfPages()) / 100.0));
    		jcnt = 0;
    		listener.postExtractStatus(i);
		}
		// Stopping here requires j to reach the page count. Any failure ends the chain through
		// onFailure or the catch in renderNextPage instead.
		if (j < document.getNumberOfPages())
		{
			renderNextPage();
			return;
		}
		// After the last page, the recognizer is closed here.
		ocr.close();
		out.close();
		try {document.close();}
		catch (Exception e) {}
		listener.postExtractStatus(-1);
	}
}
