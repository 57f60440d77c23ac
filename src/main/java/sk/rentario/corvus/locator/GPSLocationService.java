/*
 * Runs GPS tracking as a started service and turns each new fix into a short address line through
 * the Geocoder on a separate thread. The results go into public static fields that other screens
 * poll after a change broadcast. onStartCommand checks the permission and the GPS provider, then
 * takes a wake lock, requests updates and registers a receiver. stopTracking and onDestroy undo
 * those steps. currentAddressText has three states: null means tracking is off, an empty string
 * means tracking is on but there is no address yet, and any other value is the text to show.
 */
package sk.rentario.corvus.locator;

import android.Manifest;
import android.app.Service;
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
import android.os.IBinder;
import android.os.PowerManager;

import java.util.List;

import sk.rentario.corvus.BasicActivity;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;

/**
 * Keeps the last GPS fix and its resolved address in static fields that screens read directly.
 * Every change is announced with the "sk.rentario.corvus.locationchanged" broadcast.
 */
public class GPSLocationService extends Service implements LocationListener {
    /**
     * Zero coordinates double as "no fix yet", and the locator screen tests latitude against 0.0
     * for exactly that.
     */
    public static double latitude=0.0d;
    public static double longitude=0.0d;
    public static Address lastAddress=null;
    public static String currentAddressText=null;
    protected LocationManager locationManager = null; //locator for obtaining gps data
    protected Geocoder geocoder=null;
    protected PowerManager.WakeLock wakeLock=null;
    /**
     * Registered only in onStartCommand after GPS starts, so it must be unregistered only while
     * locationManager is non-null.
     */
    protected BroadcastReceiver homescreenReceiver=new HomescreenReceiver(this);
    
    /**
     * When preference S_10095 is set, this only vibrates and tracking keeps running. Otherwise it
     * undoes everything onStartCommand set up, and it resets the address to null so listeners see
     * the service as off.
     */
    protected void stopTracking() {
        if (AppContext.Settings2.Preferences.getBoolean("S_10095",false)) {
            AppContext.Settings2.Feedback.vibrate(1500d,400);
        } else {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            stopSelf();
            locationManager.removeUpdates(this);
            locationManager=null;
            unregisterReceiver(homescreenReceiver);
            currentAddressText=null;
            lastAddress=null;
            sendBroadcast(new Intent("sk.rentario.corvus.locationchanged"));
        }
    }
    
    /**
     * Works from the current static coordinates and asks for at most two results but uses only the
     * first. It broadcasts only when the text differs from the previous one, which keeps repeated
     * fixes at the same place quiet.
     */
    protected void resolveAddress() {
        String oldAddressText=currentAddressText;
        List<Address> addresses=null;
        currentAddressText="";
        try {
            addresses=geocoder.getFromLocation(latitude,longitude,2);
        } catch (Exception ex){ addresses=null; }
        if (addresses==null || addresses.isEmpty()) {
            currentAddressText=Utils.getStringResource("msg_locationgpsonly");
            lastAddress=null;
            if (!currentAddressText.equals(oldAddressText)) {
                sendBroadcast(new Intent("sk.rentario.corvus.locationchanged"));
            }
        } else {
            lastAddress=addresses.get(0);
            currentAddressText="";
            // Format preference S_10096 defaults to 3. With thoroughfare "Main", premises "5" and
            // subThoroughfare "12", style 1 gives "Main 5/12", and style 3 with locality "Town"
            // gives "Main, Town". Any other value leaves the text empty.
            switch (AppContext.Settings2.Preferences.getInt("S_10096",3)) {
            case 0:
                if (lastAddress.getThoroughfare()!=null) {
                    currentAddressText = lastAddress.getThoroughfare();
                }
                break;
            case 1:
                if (lastAddress.getThoroughfare()!=null) {
                    currentAddressText
                             += lastAddress.getThoroughfare()+" ";
                }
                if (lastAddress.getPremises()!=null) {
                    currentAddressText
                             +=lastAddress.getPremises()+"/";
                }
                if (lastAddress.getSubThoroughfare()!=null) {
                    currentAddressText
                             +=lastAddress.getSubThoroughfare();
                }
                break;
            case 2:
                if (lastAddress.getLocality()!=null) {
                    currentAddressText = lastAddress.getLocality();
                }
                break;
            case 3:
                if (lastAddress.getThoroughfare()!=null) {
                    currentAddressText 
                             +=lastAddress.getThoroughfare()+", ";
                }
                if (lastAddress.getLocality()!=null) {
                    currentAddressText 
                             +=lastAddress.getLocality();
                }
                break;
            }
            // When the chosen format found no parts, it falls back to every address line joined
            // with ", ".
            if ("".equals(currentAddressText)) {
                for (int i=0;i<=lastAddress.getMaxAddressLineIndex();i++) {
                    if (currentAddressText.length()>0) {
                        currentAddressText+=", ";
                    }
                    currentAddressText+=lastAddress.getAddressLine(i);
                }
            }
            if (!currentAddressText.equals(oldAddressText)) {
                sendBroadcast(new Intent("sk.rentario.corvus.locationchanged"));
            }
        }
    }    

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        currentAddressText=null;
        wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocationService");  
        // Non-counted, so one release frees the lock even if several start commands acquired it.
        wakeLock.setReferenceCounted(false);
    }

    @Override
    public void onDestroy() {
        // A non-null manager means onStartCommand got as far as registering the receiver, so
        // unregistering is valid only in that case.
        if (locationManager!=null) {
            locationManager.removeUpdates(this);   //stops location updates for this listener
            unregisterReceiver(homescreenReceiver);
        }
        locationManager=null;
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        double newLatitude=location.getLatitude();
        double newLongitude=location.getLongitude();
        // Resolves again when no address is known yet or the position moved. Clearing lastAddress
        // first makes screens fall back to raw coordinates until the thread finishes.
        if (lastAddress==null || newLatitude!=latitude || newLongitude!=longitude) {
            latitude=newLatitude;
            longitude=newLongitude;
            lastAddress=null;
            new Thread(new AddressResolver(this)).start();
        }
    }

    @Override
    public void onProviderDisabled(String arg0) {
    }

    @Override
    public void onProviderEnabled(String arg0) {
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }
    
    
    @Override
    public int onStartCommand(Intent intent,int flags,int startId) {
        if (!BasicActivity.hasPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION})) {
            stopSelf();
            return 0;
        } else {
            locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
            if (locationManager!=null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Keeps the CPU awake so GPS callbacks keep arriving with the screen off.
                wakeLock.acquire();
                geocoder=new Geocoder(this);
                // Asks for GPS fixes every 10000 ms with a minimum distance of 0, so even a
                // stationary device gets updates.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,10000,0,this);
                // Switching from null to empty marks tracking as on before any address exists, and
                // the broadcast lets screens show that at once.
                currentAddressText="";
                registerReceiver(homescreenReceiver,new IntentFilter("sk.rentario.corvus.action_homescreen"));
                sendBroadcast(new Intent("sk.rentario.corvus.locationchanged"));
                return super.onStartCommand(intent,flags,startId);
            } else {
                Utils.showStaticMessage(1,"",Utils.getStringResource("msg_nogps"));
                locationManager=null;
                stopSelf();
                return 0;
            }
        }
    }

}
