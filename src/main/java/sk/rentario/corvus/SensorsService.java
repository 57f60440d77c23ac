package sk.rentario.corvus;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashSet;

import app.core.KioskActivity;
import app.core2.AppContext;
import app.core2.AppUtils;

/**
 * Foreground service that aggregates sensor readings and location updates and distributes them to registered listeners.
 *
 * <p>The service runs in the foreground with a persistent notification. It holds a LocationManager and a SensorManager
 * while listeners are registered and propagates their events to all registered listeners.
 */
public class SensorsService extends Service {
    /**
     * Non-null from the first onStartCommand until stopIfIdle stops the service; unregister calls
     * do nothing while it is null.
     */
    public static SensorsService instance;
    /**
     * Sets, so registering the same listener twice keeps one entry, and a single unregister
     * removes it.
     */
    public static HashSet<LocationListener> locationListeners = new HashSet<>();
    public static HashSet<SensorEventListener> sensorListeners = new HashSet<>();
    public LocationManager locationManager = null;
    public SensorManager sensorManager = null;
    /**
     * 0 means no fix has arrived since location updates were last requested.
     */
    public long lastLocationTime = 0L;
    public LocationListener locationListener;
    public SensorEventListener sensorEventListener;

    /**
     * Copies a listener set under the same lock that register and unregister hold.
     */
    private static synchronized <T> ArrayList<T> snapshot(HashSet<T> set) {
        return new ArrayList<>(set);
    }

    /**
     * Checks whether a rotation vector sensor is available on the current device using the AppContext for system services.
     *
     * @return true if the TYPE_ROTATION_VECTOR sensor is available; false otherwise.
     */
    public static boolean isSensorAvailable() {
        SensorManager sensorManager = (SensorManager) AppContext.instance.context.getSystemService(Context.SENSOR_SERVICE);
        // Checks the same rotation vector type that onStartCommand registers.
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
    }

    /**
     * Verifies that GPS-based location services are available and that required permissions are granted.
     *
     * @return true if fine location permission is granted and the GPS provider is enabled; false otherwise.
     */
    public static boolean isGpsAvailable() {
        if (!KioskActivity.checkPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            // Fine location permission is required to use GPS-based updates.
            AppUtils.logDebug("CorvusSensorsService", "do not have permissions.");
            return false;
        }
        LocationManager locationManager = (LocationManager) AppContext.instance.context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // GPS provider is either unavailable or disabled by the user.
            AppUtils.logDebug("CorvusSensorsService", "location manager is null or provider disabled");
            return false;
        }
        return true;
    }

    /**
     * Registers a sensor listener and ensures the service is started to serve sensor events.
     *
     * @param listener the sensor listener to register
     * @param context  context used to start the service
     * @return true if the listener was registered and the service was started; false if the sensor is not available
     */
    public static synchronized boolean registerSensorListener(SensorEventListener listener, Context context) {
        // Ensure the device supports the required sensor before adding the listener.
        if (!isSensorAvailable()) {
            return false;
        }
        sensorListeners.add(listener);
        // Every registration reaches onStartCommand, which attaches only managers whose listener
        // set is non-empty and not yet attached.
        context.startService(new Intent(context, SensorsService.class));
        return true;
    }

    /**
     * Registers a location listener and starts the sensors service to receive location updates.
     *
     * @param listener the LocationListener to register
     * @param context  context used to start the service
     * @return true if the listener was added and the service started; false if GPS is not available or provider disabled
     */
    public static synchronized boolean registerLocationListener(LocationListener listener, Context context) {
        if (!isGpsAvailable()) {
            return false;
        }
        locationListeners.add(listener);
        context.startService(new Intent(context, SensorsService.class));
        return true;
    }

    /**
     * Unregisters the provided sensor listener and stops the service if no listeners remain.
     *
     * @param listener the listener to remove
     */
    public static synchronized void unregisterSensorListener(SensorEventListener listener) {
        // Unknown listeners, or a service that isn't running, are ignored.
        if (instance == null || !sensorListeners.contains(listener)) {
            return;
        }
        sensorListeners.remove(listener);
        instance.stopIfIdle();
    }

    /**
     * Unregisters a previously added location listener and stops the service when appropriate.
     *
     * @param listener the location listener to remove
     */
    public static synchronized void unregisterLocationListener(LocationListener listener) {
        if (instance == null || !locationListeners.contains(listener)) {
            return;
        }
        locationListeners.remove(listener);
        instance.stopIfIdle();
    }

    /**
     * Stops the service and background updates if there are no active listeners.
     *
     * <p>This method unregisters listeners from the LocationManager and SensorManager when their respective listener sets are empty.
     * If both sets are empty, it stops the foreground service and clears the instance reference.
     */
    public void stopIfIdle() {
        if (locationListeners.size() == 0 && locationManager != null) {
            // Detach the location listener when there are no more subscribers.
            locationManager.removeUpdates(locationListener);
            // Cleared so a later onStartCommand requests location updates again.
            locationManager = null;
        }
        if (sensorListeners.size() == 0 && sensorManager != null) {
            // Unregister the SensorEventListener to stop sensor streaming.
            sensorManager.unregisterListener(sensorEventListener);
            // Cleared so a later onStartCommand registers the sensor again.
            sensorManager = null;
        }
        // Keep running while any location or sensor listener exists.
        if (locationListeners.size() > 0 || sensorListeners.size() > 0) {
            return;
        }
        // Remove foreground presence and stop the service itself.
        instance.stopForeground(true);
        instance.stopSelf();
        SensorsService.instance = null;
    }

    public SensorsService() {
        this.locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Pulses once per request, because lastLocationTime is reset to 0 each time
                // updates are requested.
                if (lastLocationTime == 0L) {
                    // Provide user feedback when the first location fix arrives.
                    AppContext.instance.tones.playDefault(10, true);
                }
                lastLocationTime = location.getTime();
                // Dispatch location updates to all listeners in a background thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (LocationListener listener : snapshot(locationListeners)) {
                            listener.onLocationChanged(location);
                        }
                    }
                }).start();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (LocationListener listener : snapshot(locationListeners)) {
                            listener.onStatusChanged(provider, status, extras);
                        }
                    }
                }).start();
            }

            @Override
            public void onProviderEnabled(String provider) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (LocationListener listener : snapshot(locationListeners)) {
                            listener.onProviderEnabled(provider);
                        }
                    }
                }).start();
            }

            @Override
            public void onProviderDisabled(String provider) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (LocationListener listener : snapshot(locationListeners)) {
                            listener.onProviderDisabled(provider);
                        }
                    }
                }).start();
            }
        };
        this.sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // Dispatch sensor events to all registered listeners on a separate thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (SensorEventListener listener : snapshot(sensorListeners)) {
                            listener.onSensorChanged(sensorEvent);
                        }
                    }
                }).start();
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts the foreground service and initializes sensor and location listeners as needed.
     *
     * <p>This method creates a persistent notification, registers location updates if needed,
     * and sets up sensor event listening as required.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String strval;
        // The notification and foreground state are set up once per running instance; later starts
        // only attach managers.
        if (SensorsService.instance == null) {
            SensorsService.instance = this;
            Intent notificationIntent = new Intent(this, MainScreenActivity.class);
            Notification.Builder notificationBuilder;
            if (Build.VERSION.SDK_INT >= 26) {
                // On Android 8.0+, create a notification channel for this service.
                String channelId = "corvuschannel";
                String channelName = "corvuschannel";
                // API 26+ builders need a channel id; importance 3 is IMPORTANCE_DEFAULT.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, 3);
                notificationChannel.setDescription("Corvus channel");
                getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
                notificationBuilder = new Notification.Builder(this, channelId);
            } else {
                notificationBuilder = new Notification.Builder(this).setAutoCancel(true);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                notificationBuilder = notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
            }
            // startForeground needs a non-zero notification id.
            startForeground(537, notificationBuilder.setContentText("Corvus GPS")
                    .setContentTitle("Corvus GPS")
                    .setStyle(new Notification.BigTextStyle()
                            .bigText("Corvus GPS"))
                    .setSmallIcon(KioskActivity.colors.getIconResourceId(193))
                    .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, 0))
                    .build());
        }
        // Requested only once; listeners added later share this registration.
        if (locationManager == null && locationListeners.size() > 0) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Update interval in milliseconds, 500 unless configured.
            long ms = 500L;
            try {
                // The first line of cf_gpsms sets the interval in ms; a missing or non-numeric
                // value keeps 500. Minimum distance 0 leaves only time limiting the rate.
                strval = AppUtils.readFirstLine("cf_gpsms");
                ms = Long.parseLong(strval);
            } catch (Exception e) {
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, ms, 0.0f, this.locationListener);
            this.lastLocationTime = 0L;
        }
        if (sensorManager == null && sensorListeners.size() > 0) {
            // Register the rotation vector sensor if listeners are present.
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (sensor != null) {
                // 3 is SENSOR_DELAY_NORMAL. With no sensor, sensorManager stays set, so no retry
                // happens until stopIfIdle clears it.
                sensorManager.registerListener(this.sensorEventListener, sensor, 3);
            }
        }
        // 1 is START_STICKY.
        return 1;
    }
}
