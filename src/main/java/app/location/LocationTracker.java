/*
 * Tracks the device's GPS position and turns each new fix into a short address text that the rest
 * of the app reads from static fields. One instance at most runs at a time, created by
 * startTracking and torn down by stopUpdates or stopTracking. Each accepted fix stores the
 * coordinates, then a background thread reverse-geocodes them in resolveAddress and broadcasts a
 * location-changed intent when the text changes. locationText doubles as a state flag: null means
 * tracking is off, empty means on but no text yet, and anything else is the current place.
 * shareLocation texts the position as a map link to numbers on the allowed list.
 */
package app.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;

import java.util.List;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.sms.SmsActivity;

import sk.rentario.corvus.SensorsService;
import sk.rentario.corvus.UIUniversalActivity;

/**
 * Static fields are shared with the UI and read without locking, so a reader may see latitude
 * updated before address or locationText.
 */
public class LocationTracker implements LocationListener {
    public static LocationTracker instance;
    public Geocoder geocoder = null;
    public PowerManager.WakeLock wakeLock = null;
    public static String locationText;
    public static Address address;
    public static double latitude, longitude;

    public long lastUpdateTime = 0;
    public boolean active = false;

    /**
     * Builds a one-line address from whichever parts are present, e.g. thoroughfare "Main",
     * premises "4", sub-thoroughfare "12", locality "Town" gives "Main 4/12 Town".
     */
    public static final String formatAddress(Address address) {
        StringBuilder buffer = new StringBuilder();
        if (address.getThoroughfare() != null) buffer.append(address.getThoroughfare() + " ");
        if (address.getPremises() != null) buffer.append(address.getPremises() + "/");
        if (address.getSubThoroughfare() != null) buffer.append(address.getSubThoroughfare());
        if (address.getLocality() != null) buffer.append(" " + address.getLocality());
        if (address.getAdminArea() != null) buffer.append(" " + address.getAdminArea());
        if (address.getCountryName() != null) buffer.append(" " + address.getCountryName());
        return buffer.toString();
    }
    /**
     * The stored setting holds allowed numbers, one per line, as saved from the number editor;
     * number must match one line exactly.
     */
    public static synchronized boolean shareLocation(String number, Context context) {
        if (!SensorsService.isGpsAvailable ()) return false;
        String p = AppContext.instance.settings.getString("S_10142", "");
        String[] positionpar = p.split("\n");
        String loc = "";
        int i;
        if (positionpar == null || positionpar.length == 0) return false;
        // the number must be one of the allowed numbers
        for (i = 0; i < positionpar.length && !number.equals (positionpar[i]); i++) {};
        // The loop ran to the end without a match, so the requester is not on the list. For
        // example, "123\n456" with number "456" stops at i = 1 and passes.
        if (i == positionpar.length) {
            return false;
        }
        // Live coordinates are used only once an address text exists; both null (off) and empty
        // (still resolving) fall back to the last known GPS fix.
        if (locationText != null && locationText.length() > 0) {
            // Tracking is active
            loc = String.valueOf (latitude) + "+" + String.valueOf (longitude);
        } else {
            // Tracking is off use last known location
            LocationManager locationManager = (LocationManager) AppContext.instance.context.getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation (LocationManager.GPS_PROVIDER);
            if (location != null) {
                loc = String.valueOf (location.getLatitude ()) + "+"
                        + String.valueOf (location.getLongitude ());
            } else {
                return false;
            }
        }
        if (loc.length() == 0) return false;
        String body = AppUtils.getLocalizedString("msg_mylocation") + "http://maps.google.com/maps?z=12&t=m&q=loc:"+loc;
        Intent intent = new Intent(context, UIUniversalActivity.class);
        intent.putExtra ("message", body);
        intent.putExtra ("numbers", new String[] {number});
        intent.putExtra("uiclassname", SmsActivity.class.getCanonicalName());
        context.startActivity (intent);
        return true;
    }

    /**
     * Only creates a tracker if none is running and GPS is available; a second call while tracking
     * returns false and keeps the existing instance.
     */
    public static synchronized boolean startTracking() {
        if (instance == null && SensorsService.isGpsAvailable ()) {
            instance = new LocationTracker ();
            return true;
        }
        return false;
    }
    /**
     * Always returns true, even when nothing was running.
     */
    public final static synchronized boolean stopTracking() {
        if (instance != null) instance.stopUpdates ();
        instance = null;
        return true;
    }

    public LocationTracker() {
        AppContext appContext = AppContext.instance;
        geocoder = new Geocoder(appContext.context);
        SensorsService.registerLocationListener (this, appContext.context);
        // Empty rather than null tells readers that tracking is on but no place is known yet.
        locationText = "";
        // From API 33 a dynamically registered receiver must declare its export state; this one
        // accepts only the app's own home-screen broadcast.
        if (android.os.Build.VERSION.SDK_INT >= 33) appContext.context.registerReceiver(homeReceiver,
                new IntentFilter("sk.rentario.corvus.action_homescreen"), Context.RECEIVER_NOT_EXPORTED);
        else appContext.context.registerReceiver(homeReceiver,
                new IntentFilter("sk.rentario.corvus.action_homescreen"));
        appContext.context.sendBroadcast(new Intent("sk.example.corvus.locationchanged"));
        PowerManager pw = (PowerManager) appContext.context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pw.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Corvus_locality");
        // Not reference-counted, so repeated acquires need no matching releases, and one timed
        // acquire can replace the held lock.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire ();
        active = true;
    }
    public synchronized void stopUpdates() {
        active = false;
        // Re-acquiring a non-reference-counted lock with a 1000 ms timeout lets the lock lapse a
        // second later instead of staying held indefinitely.
        wakeLock.acquire (1000);
        SensorsService.unregisterLocationListener (this);
        // Null marks tracking as off for the activity and shareLocation; the broadcast below tells
        // listeners to refresh.
        locationText = null;
        address = null;
        AppContext appContext = AppContext.instance;
        appContext.context.sendBroadcast(new Intent("sk.example.corvus.locationchanged"));
        // The receiver may already have been unregistered, so failures are ignored.
        try {
            appContext.context.unregisterReceiver(homeReceiver);
        } catch (Exception e) {}
        instance = null;
    }

    /**
     * Runs on its own thread. The slow geocoder call happens outside the lock, between two
     * synchronized blocks, so location callbacks are not blocked.
     */
    public void resolveAddress() {
        String oldtext;
        double lat, lon;
        synchronized (this) {
            if (!active) return;
            oldtext = locationText;
            // Clearing the text makes the UI show "not available" while the lookup runs.
            locationText = "";
            lat = latitude;
            lon = longitude;
        }
        List<Address> addresses = null;
        // resolve address
        try {
            // Network or service errors leave addresses null, which takes the failure branch
            // below.
            addresses = geocoder.getFromLocation(lat, lon, 2);
        } catch (Exception e) {}
        synchronized (this) {
        // Tracking may have been stopped during the lookup; returning here keeps stopUpdates' null
        // text from being overwritten.
        if (!active) return;
        if (addresses != null && !addresses.isEmpty()) {
            Address result = addresses.get(0);
            address = result;
            locationText = "";
            // The setting picks the format and defaults to 3, e.g. thoroughfare "Main St" and
            // locality "Town" give "Main St, Town".
            switch (AppContext.instance.settings.getInt("S_10096", 3)) {
                case 0:
                    if (result.getThoroughfare() != null)
                        locationText = result.getThoroughfare();
                    break;
                case 1:
                    if (result.getThoroughfare() != null) locationText = result.getThoroughfare() + " ";
                    if (result.getPremises() != null) locationText += (result.getPremises() + "/");
                    if (result.getSubThoroughfare() != null) locationText += result.getSubThoroughfare();
                    break;
                case 2:
                    if (result.getLocality() != null) locationText = result.getLocality();
                    break;
                case 3:
                    if (result.getThoroughfare() != null) locationText = result.getThoroughfare() + ", ";
                    if (result.getLocality() != null) locationText += result.getLocality();
            }
            // If the chosen parts were all missing, the full address lines are joined with ", "
            // instead.
            if ("".equals(locationText)) {
                for (int i = 0; i <= result.getMaxAddressLineIndex(); i++) {
                    if (locationText.length() > 0) locationText+=", " ;
                    locationText += result.getAddressLine(i);
                }
            }
            // Broadcasts only on a real change, since oldtext was saved before the text was
            // cleared.
            if (!locationText.equals(oldtext))
               AppContext.instance.context.sendBroadcast(new Intent("sk.example.corvus.locationchanged"));
        } else {
            // lookup failed or returned nothing
            locationText = AppUtils.getLocalizedString("msg_locationgpsonly");
            address = null;
            if (!locationText.equals(oldtext))
               AppContext.instance.context.sendBroadcast(new Intent("sk.example.corvus.locationchanged"));
        }
        }
    }

    public BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleHomeScreen();
        }
    };

    /**
     * Runs when the home-screen broadcast arrives. Tracking stops unless the setting allows it to
     * keep running in the background.
     */
    public synchronized void handleHomeScreen() {
        AppContext appContext = AppContext.instance;

        if (!appContext.settings.getBoolean("S_10095", false)) {
            stopUpdates ();
        } else {
            appContext.tones.queueSilence(1500.0, 400);
        }
    }
    @Override
    public synchronized void onLocationChanged(Location location) {
        if (!active) return;

        // Fixes are accepted at most once per 3000 ms; a negative difference means the clock went
        // backwards and also forces an update. E.g. last 10000 and now 12500 gives 2500, so the
        // fix is skipped.
        if (System.currentTimeMillis() - lastUpdateTime < 0 || System.currentTimeMillis() - lastUpdateTime >= 3000) {
            lastUpdateTime = System.currentTimeMillis();

            double newLat = location.getLatitude();
            double newLong = location.getLongitude();
            // A geocode starts only when the position moved or no address is known yet; address is
            // cleared first so shareAddress never pairs new coordinates with the old street.
            if (address == null || newLat != latitude || newLong != longitude) {
                latitude = newLat;
                longitude = newLong;
                address = null;
                new Thread(new Runnable() {
                    public void run() {
                        resolveAddress();
                    }
                }).start();
            }
        }
    }
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {}
    @Override
    public void onProviderEnabled(String s) {}
    @Override
    public void onProviderDisabled(String s) {}
}
