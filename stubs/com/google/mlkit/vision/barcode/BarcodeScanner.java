// Stand-in for ML Kit's BarcodeScanner. The detection engine runs on Google Play services, which is not here: this plain stand-in engine reads no image; it answers
// each scan with the next codes a run has given it (given), else with no codes.
package com.google.mlkit.vision.barcode;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

public class BarcodeScanner implements Closeable
{
	/** Codes that a run gives the engine, one list per scan, oldest first. */
	public static final ConcurrentLinkedQueue<List<Barcode>> given = new ConcurrentLinkedQueue<>();

	public boolean closed = false;

	/** Finds the codes in an image. */
	public Task<List<Barcode>> process(InputImage image)
	{
		if (closed) return Tasks.forException(new IllegalStateException("scanner closed"));
		if (image == null) return Tasks.forException(new IllegalArgumentException("no image"));
		List<Barcode> result = given.poll();
		return Tasks.forResult(result != null ? result : new ArrayList<Barcode>());
	}

	@Override
	public void close()
	{
		closed = true;
	}
}
