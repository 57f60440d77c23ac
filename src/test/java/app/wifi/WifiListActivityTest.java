package app.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.settings.SettingsActivity;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class WifiListActivityTest {
	static ScanResult seen(String ssid, String bssid, String capabilities, int level) {
		ScanResult network = new ScanResult();
		network.SSID = ssid;
		network.BSSID = bssid;
		network.capabilities = capabilities;
		network.level = level;
		return network;
	}

	@Test
	public void theSavedNetworksAreListedAndAScannedOneIsJoinedWithItsPassword() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
		wifi.setWifiEnabled(false);
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"Home\"";
		home.BSSID = "00:11:22:33:44:01";
		home.status = WifiConfiguration.Status.CURRENT;
		wifi.addNetwork(home);
		shadowOf(wifi).setScanResults(List.of(seen("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -50),
				seen("Office", "00:11:22:33:44:02", "[WPA2-PSK-CCMP]", -60)));

		Activity settings = Program.open(Program.start(), 139, null, null);  // wireless settings
		SettingsActivity list = (SettingsActivity) Program.screen(settings);
		for (int i = 0; i < list.items.length && list.currentItem != 178; i++) Program.key(settings, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(settings, KeyEvent.KEYCODE_DPAD_CENTER);
		Activity networks = Program.next(settings);
		WifiListActivity screen = (WifiListActivity) Program.screen(networks);
		Program.reply(networks, Activity.RESULT_OK, new Intent().putExtra("position", 500));  // Wi-Fi is off: turn it on
		assertTrue(wifi.isWifiEnabled());
		Program.spoken();
		Program.key(networks, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(String.join("|", Program.spoken()).contains("\"Home\" Connected"));

		Program.key(networks, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(networks, Activity.RESULT_OK, new Intent().putExtra("position", 1));  // scan
		ShadowLooper.idleMainLooper();
		Intent found = Program.lastStarted();
		assertArrayEquals(new String[] {"0`Home (" + WifiManager.calculateSignalLevel(-50, 5) + "/5) WPA/WPA2 ",
				"1`Office (" + WifiManager.calculateSignalLevel(-60, 5) + "/5) WPA/WPA2 "}, found.getStringArrayExtra("stringarray"));
		Program.reply(networks, Activity.RESULT_OK, new Intent().putExtra("position", 0));  // Home is saved already
		assertEquals(screen.translate("msg_netalreadysaved"), Program.lastStarted().getStringExtra("text"));

		Program.key(networks, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.reply(networks, Activity.RESULT_OK, new Intent().putExtra("position", 1));
		ShadowLooper.idleMainLooper();
		Program.reply(networks, Activity.RESULT_OK, new Intent().putExtra("position", 1));  // Office
		assertEquals(8, Program.lastStarted().getIntExtra("min_length", 0));  // asks the WPA password
		Program.reply(networks, Activity.RESULT_OK, new Intent().putExtra("text", "secret123"));
		WifiConfiguration office = wifi.getConfiguredNetworks().stream().filter(c -> "\"Office\"".equals(c.SSID)).findFirst().get();
		assertEquals("\"secret123\"", office.preSharedKey);
		assertEquals(office.networkId, screen.connectingNetworkId);
		assertEquals(office.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
	}
}
