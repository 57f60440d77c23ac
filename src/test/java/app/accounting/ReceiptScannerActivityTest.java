package app.accounting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.KeyEvent;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.ocr.BarcodeScanner;
import app.ocr.OcrFragmentTest;
import app.tagger.NfcTaggerActivity;
import sk.rentario.corvus.Program;
import standin.ReceiptServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ReceiptScannerActivityTest {
	@Before
	public void servers() throws Exception {
		StandIns.start();
		ReceiptServer.register();
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	/** Scans a code from the receipt screen: tag scanner, camera barcode scanner, back. */
	static Activity scan(Activity receipts, String code) throws Exception {
		Program.key(receipts, KeyEvent.KEYCODE_ENTER);             // scan a receipt
		Activity tagger = Program.asked(receipts);
		assertTrue(Program.screen(tagger) instanceof NfcTaggerActivity);
		Activity scanner = Program.asked(tagger);
		assertTrue(Program.screen(scanner) instanceof BarcodeScanner);
		com.google.mlkit.vision.barcode.BarcodeScanner.given.add(Collections.singletonList(new com.google.mlkit.vision.barcode.common.Barcode(code)));
		OcrFragmentTest.feed(OcrFragmentTest.frame(640, 480));
		assertTrue(scanner.isFinishing());
		assertEquals(code, shadowOf(scanner).getResultIntent().getStringExtra("text"));
		Program.returned(scanner);
		assertTrue(tagger.isFinishing());
		Program.returned(tagger);
		for (int i = 0; i < 100 && !ReceiptDatabase.getInstance().hasReceipt(code); i++) Thread.sleep(50);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		return Program.next(receipts);
	}

	@Test
	public void scannedReceiptsAreFetchedListedOpenedAndDeleted() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
		shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
		Activity home = Program.start();
		ReceiptDatabase.instance = new ReceiptDatabase();       // not an earlier test's files
		Activity receipts = Program.open(home, 210, null, null);
		assertTrue(Program.screen(receipts) instanceof ReceiptScannerActivity);

		Activity archive = scan(receipts, "R-0001");
		archive = scan(receipts, "R-0002");
		assertTrue(Program.screen(archive) instanceof ScannedReceiptsFragment);
		assertTrue(Program.shown(archive).toString(), Program.shown(archive).toString().contains("Town Pharmacy"));

		// A code the server doesn't know is refused and nothing is stored.
		Activity refused = scan(receipts, "R-9999");
		assertFalse(refused != null && Program.screen(refused) instanceof ScannedReceiptsFragment);
		assertFalse(ReceiptDatabase.getInstance().hasReceipt("R-9999"));

		Program.key(archive, KeyEvent.KEYCODE_ENTER);              // open the receipt shown
		Activity details = Program.next(archive);
		assertTrue(Program.shown(details).toString(), Program.shown(details).toString().contains("Vitamins"));

		((ScannedReceiptsFragment) Program.screen(archive)).onKeyActionU1();                // delete it
		Program.answerLast(archive, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertFalse(ReceiptDatabase.getInstance().hasReceipt("R-0002"));
		assertTrue(ReceiptDatabase.getInstance().hasReceipt("R-0001"));
	}
}
