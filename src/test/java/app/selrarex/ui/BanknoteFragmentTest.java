package app.selrarex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.valdanex.selrarex.sdk.IllegalLibraryUsageException;
import com.valdanex.selrarex.sdk.SelraRex;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import sk.rentario.corvus.Program;

/**
 * The recognition library's native part (libnative-lib) can't be had: Robolectric's instrumentation
 * of the library package turns its loading into nothing and its native calls answer no value, so the
 * package-name check refuses the library, as it does on a device where the values don't match.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valdanex.selrarex.sdk")
public class BanknoteFragmentTest {
	@Test
	public void banknoteReaderWithoutItsNativeValuesIsRefusedAndNeverReady() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The program's crash handler hands an uncaught failure on to the handler before it.
		AtomicReference<Throwable> crash = new AtomicReference<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> crash.set(failure));
		Activity reader = Program.open(Program.start(), 232, null, null);
		BanknoteFragment screen = (BanknoteFragment) Program.screen(reader);
		assertTrue(Program.shown(reader).toString(), Program.shown(reader).toString().contains("Banknotes"));
		Activity splash = Program.next(reader);
		assertTrue(Program.shown(splash).toString(), Program.shown(splash).toString().contains("Preparing the banknote reader"));
		for (int i = 0; i < 100 && crash.get() == null; i++) Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		Thread.setDefaultUncaughtExceptionHandler(before);

		// The reader's start-up thread fails with the library's refusal, which crashes the program.
		assertTrue(String.valueOf(crash.get()), crash.get() instanceof IllegalLibraryUsageException);

		// The library refuses: no instance, the screen keeps loading and ignores the recognise item.
		assertThrows(IllegalLibraryUsageException.class, () -> SelraRex.getInstance(reader));
		assertNull(SelraRex.Companion.instance);
		assertNull(screen.reader);
		assertTrue(screen.loading);
		Program.key(reader, KeyEvent.KEYCODE_ENTER);
		assertNull(Program.next(reader));

		// Manage currencies (context menu 0) opens a screen that can't get the library either.
		Program.key(reader, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answerLast(reader, Activity.RESULT_OK, new Intent().putExtra("position", 0));
		Throwable refused = assertThrows(Throwable.class, () -> Program.next(reader));
		while (refused.getCause() != null) refused = refused.getCause();
		assertTrue(String.valueOf(refused), refused instanceof IllegalLibraryUsageException);
	}
}
