package app.radio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.ListScreen;
import app.core2.AppContext;
import app.musicplayer.AudioPlayerActivity;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.UIUniversalActivity;
import standin.RadioServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class InetRadiosActivityTest {
	@Before
	public void servers() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		android.net.ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
		android.net.NetworkCapabilities internet = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
		shadowOf(internet).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
		StandIns.start();
		RadioServer.register();
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static Activity start(Intent intent) {
		Activity started = Robolectric.buildActivity(UIUniversalActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return started;
	}

	/** The radio screen once it has chosen its directory server (on a worker thread). */
	static Activity radios(Activity host) throws InterruptedException {
		InetRadiosActivity screen = (InetRadiosActivity) Program.screen(host);
		until(() -> screen.apiUrlBuilder.build().getPath().equals("/json/stats"));
		return host;
	}

	/** A station list once it has loaded (on a worker thread). */
	static Activity stations(Intent intent) throws InterruptedException {
		Activity host = start(intent);
		until(() -> !((ListScreen) Program.screen(host)).loading);
		return host;
	}

	static void downTo(Activity host, String text) {
		Program.spoken();
		for (int i = 0; i < 8; i++) {
			Program.key(host, KeyEvent.KEYCODE_DPAD_DOWN);
			if (Program.spoken().toString().contains(text)) return;
		}
		fail(text + " not found");
	}

	static void menu(Activity host, int command) {
		Program.key(host, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answerLast(host, Activity.RESULT_OK, new Intent().putExtra("position", command));
	}

	@Test
	public void listsStationsByCountryAndNamePlaysOneAndKeepsAFavourite() throws Exception {
		Activity radio = radios(Program.open(Program.start(), 237, null, null));
		downTo(radio, "Stations of United States");
		Program.key(radio, KeyEvent.KEYCODE_ENTER);
		Activity list = stations(Program.lastStarted());
		assertEquals(Arrays.asList("Stations of United States :", "Prairie News\nUnited States"), Program.shown(list));
		menu(list, 522); // Add to favourites
		assertEquals("a1f0c2d4-0004", AppContext.instance.settings.getString("S_10153", ""));

		int clicks = RadioServer.find("a1f0c2d4-0004").clicks();
		Program.key(list, KeyEvent.KEYCODE_ENTER); // play
		Intent play = Program.lastStarted();
		assertEquals(AudioPlayerActivity.class.getCanonicalName(), play.getStringExtra("uiclassname"));
		assertEquals("Prairie News", play.getStringExtra("titletoshow"));
		assertArrayEquals(new String[] {"http://streams.radio.example/prairie-news.mp3"}, play.getStringArrayExtra("filestoplay"));
		assertEquals("a1f0c2d4-0004", AppContext.instance.settings.getString("S_10152", ""));
		until(() -> RadioServer.find("a1f0c2d4-0004").clicks() == clicks + 1);

		downTo(radio, "Find station by name");
		Program.key(radio, KeyEvent.KEYCODE_ENTER);
		Program.answerLast(radio, Activity.RESULT_OK, new Intent().putExtra("text", "jazz"));
		list = stations(Program.lastStarted());
		assertTrue(Program.shown(list).toString(), Program.shown(list).contains("Harbor Jazz\nUnited States"));

		for (int i = 0; i < 8; i++) Program.key(radio, KeyEvent.KEYCODE_DPAD_UP); // Favourite stations
		Program.key(radio, KeyEvent.KEYCODE_ENTER);
		Activity favourites = Program.asked(radio);
		until(() -> !((ListScreen) Program.screen(favourites)).loading);
		assertTrue(Program.shown(favourites).contains("Prairie News\nUnited States"));
		menu(favourites, 513); // Remove
		Program.answerLast(favourites, Activity.RESULT_OK, new Intent().putExtra("position", 500));
		assertEquals("", AppContext.instance.settings.getString("S_10153", "-"));
		assertTrue(Program.shown(favourites).contains("Empty list"));
	}

	@Test
	public void playingTheNewestOfFiftyRecentStationsAgainKeepsThemAll() {
		Program.start();
		StringBuilder recent = new StringBuilder("a1f0c2d4-0004");
		for (int i = 1; i < 50; i++) recent.append(",station-").append(i);
		AppContext.instance.settings.beginEdit();
		AppContext.instance.settings.setString("S_10152", recent.toString());
		AppContext.instance.settings.commit();
		InetRadiosActivity.addRecent("a1f0c2d4-0004");
		assertEquals(recent.toString(), AppContext.instance.settings.getString("S_10152", ""));
	}

	@Test
	public void picksAFavouriteStreamForAnAlarm() throws Exception {
		AppContext.instance.settings.beginEdit();
		AppContext.instance.settings.setString("S_10153", "a1f0c2d4-0005,a1f0c2d4-0002");
		AppContext.instance.settings.commit();
		Program.start();
		Intent choose = new Intent(RuntimeEnvironment.getApplication(), UIUniversalActivity.class)
				.putExtra("uiclassname", InetRadiosActivity.class.getCanonicalName()).putExtra("choosermode", 1);
		Activity radio = start(choose);
		until(() -> shadowOf(radio).peekNextStartedActivityForResult() != null); // favourites, once the server is chosen
		Activity favourites = Program.asked(radio);
		until(() -> !((ListScreen) Program.screen(favourites)).loading);
		assertTrue(Program.shown(favourites).toString(), Program.shown(favourites).contains("Rhein Klassik\nGermany"));
		Program.key(favourites, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(favourites, KeyEvent.KEYCODE_ENTER);
		Program.returned(favourites);
		assertTrue(radio.isFinishing());
		assertEquals("http://streams.radio.example/tatra-folk.mp3", shadowOf(radio).getResultIntent().getStringExtra("streamurl"));
	}
}
