package app.translator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.editor.EditorActivity;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.screenreader.MyAccessibilityServiceTest;

@RunWith(RobolectricTestRunner.class)
public class TranslatorActivityTest {
	@Test
	public void aDownloadedLanguageLetsTypedTextBeTranslated() {
		Activity home = Program.start();
		Activity translator = Program.open(home, 193, null, null);
		// English alone is not a pair
		Program.key(translator, KeyEvent.KEYCODE_ENTER);
		assertTrue(String.valueOf(shadowOf(translator).getNextStartedActivity().getExtras()).contains("Not enough languages"));

		// manage languages: download German
		Program.key(translator, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(translator, KeyEvent.KEYCODE_ENTER);
		Activity languages = Program.next(translator);
		MyAccessibilityServiceTest.settle();
		LanguageChooserActivity chooser = (LanguageChooserActivity) Program.screen(languages);
		for (int i = 0; i < chooser.items.length && !"de".equals(chooser.displayText); i++) Program.key(languages, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(String.join(" ", Program.spoken()).contains("Not downloaded"));
		// without internet the download is refused
		Program.key(languages, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(languages, Activity.RESULT_OK, new Intent().putExtra("position", 1));
		assertTrue(String.valueOf(shadowOf(languages).getNextStartedActivity().getExtras()).contains("No internet"));
		ConnectivityManager connectivity = languages.getSystemService(ConnectivityManager.class);
		NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
		shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
		Program.key(languages, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(languages, Activity.RESULT_OK, new Intent().putExtra("position", 1));
		String said = String.join(" ", Program.spoken());
		assertTrue(said, said.contains("Downloaded"));

		// translate from English to German, then type a line
		Program.key(translator, KeyEvent.KEYCODE_DPAD_UP);
		Program.key(translator, KeyEvent.KEYCODE_ENTER);
		Program.reply(translator, Activity.RESULT_OK, new Intent().putExtra("value", "en"));
		Program.reply(translator, Activity.RESULT_OK, new Intent().putExtra("value", "de"));
		Activity editor = Program.next(translator);
		EditorActivity screen = (EditorActivity) Program.screen(editor);
		assertTrue(screen instanceof TranslateActivity);
		screen.editText.setText("Dear Sir\nGood morning");
		Program.spoken();
		screen.handleAction(500);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();   // Play services tasks hand results to the main thread
		// the stand-in engine hands the last line back unchanged
		assertTrue(Program.spoken().contains("\nGood morning\n"));

		// removed again, German is listed as not downloaded
		Program.key(languages, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(languages, Activity.RESULT_OK, new Intent().putExtra("position", 513));
		said = String.join(" ", Program.spoken());
		assertTrue(said, said.contains("Not downloaded"));
	}
}
