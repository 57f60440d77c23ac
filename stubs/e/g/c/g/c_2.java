// Stand-in for the obfuscated PdfBox-Android page renderer (a page drawn into a bitmap at a
// resolution). Hands on to Apache PDFBox's PDFRenderer and copies its pixels into a Bitmap.
package e.g.c.g;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class c_2
{
	public final PDFRenderer renderer;

	public c_2(e.g.c.f.c_2 document)
	{
		renderer = new PDFRenderer(document.document);
	}

	/** Renders the page at a 0-based index with the given dots per inch. */
	public Bitmap c(int page, float dpi, Bitmap.Config config) throws IOException
	{
		BufferedImage image = renderer.renderImageWithDPI(page, dpi, ImageType.RGB);
		int width = image.getWidth(), height = image.getHeight();
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		return Bitmap.createBitmap(pixels, width, height, config);
	}
}
