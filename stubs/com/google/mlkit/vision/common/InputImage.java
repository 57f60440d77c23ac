// Stand-in for ML Kit's InputImage: a bitmap (with its rotation), an image file or a
// camera frame (media image with its rotation), handed to a recognizer.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class InputImage
{
	public final Bitmap bitmap;
	public final int rotation;
	public android.media.Image mediaImage = null;

	public InputImage(Bitmap bitmap, int rotation)
	{
		this.bitmap = bitmap;
		this.rotation = rotation;
	}

	/** From a camera frame and its rotation in degrees. */
	public static InputImage fromMediaImage(android.media.Image image, int rotation)
	{
		InputImage input = new InputImage(null, rotation);
		input.mediaImage = image;
		return input;
	}

	/** From a bitmap and its rotation in degrees. */
	public static InputImage fromBitmap(Bitmap bitmap, int rotation)
	{
		return new InputImage(bitmap, rotation);
	}

	/** From an image file; throws when it cannot be read. */
	public static InputImage fromFilePath(Context context, Uri uri) throws IOException
	{
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) throw new IOException("cannot open " + uri);
		try
		{
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) throw new IOException("not an image: " + uri);
			return new InputImage(bitmap, 0);
		}
		finally
		{
			in.close();
		}
	}
}
