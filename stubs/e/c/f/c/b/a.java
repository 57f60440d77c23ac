// Stand-in for the obfuscated ML Kit input image: a bitmap (with its rotation), an image file or a
// camera frame (media image with its rotation), handed to a recognizer.
package e.c.f.c.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class a
{
	public final Bitmap bitmap;
	public final int rotation;
	public android.media.Image mediaImage = null;

	public a(Bitmap bitmap, int rotation)
	{
		this.bitmap = bitmap;
		this.rotation = rotation;
	}

	/** From a camera frame and its rotation in degrees (InputImage.fromMediaImage). */
	public static a c(android.media.Image image, int rotation)
	{
		a input = new a(null, rotation);
		input.mediaImage = image;
		return input;
	}

	/** From a bitmap and its rotation in degrees (InputImage.fromBitmap). */
	public static a a(Bitmap bitmap, int rotation)
	{
		return new a(bitmap, rotation);
	}

	/** From an image file (InputImage.fromFilePath); throws when it cannot be read. */
	public static a b(Context context, Uri uri) throws IOException
	{
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) throw new IOException("cannot open " + uri);
		try
		{
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) throw new IOException("not an image: " + uri);
			return new a(bitmap, 0);
		}
		finally
		{
			in.close();
		}
	}
}
