/*
 * Feeds readings from the device's built-in heart-rate sensor into a HeartRateStats sink. connect2
 * must succeed before any events arrive: it looks up the sensor service and the default heart-rate
 * sensor, then registers this object as listener. close unregisters it, and isConnected reports
 * whether a sensor is held.
 */
package app.hrm;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.core2.AppContext;

public class HrmSensorListener implements HrmConnection, SensorEventListener {

public SensorManager sensorManager=null;
public Sensor sensor=null;
public TrackStats source;
public HeartRateStats sink;

public HrmSensorListener(TrackStats source,HeartRateStats sink)

{
this.source=source;
this.sink=sink;
}

@Override 
public void close() 
{
// Unregistering is skipped when no sensor was obtained, since sensorManager may still be null
// then.
if (sensor == null) return;
sensorManager.unregisterListener(this);
sensor=null;
}

@Override 
public String connect2() 
{
sensorManager = (SensorManager) AppContext.instance.context.getSystemService(Context.SENSOR_SERVICE);
// A non-null return is a failure code, and in either failure case no listener is registered.
if (sensorManager==null) return "no_manager";
sensor = sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
if (sensor==null) return "nohrm";
sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
return null;
}

@Override
public boolean isConnected() 
{
return (sensor!=null);
}


@Override public void onSensorChanged(SensorEvent event)
{
int currentHeartBeat=(int)event.values[0];
// Samples flagged as no contact or unreliable are passed as 0 instead of the truncated rate.
sink.addSample((event.accuracy==SensorManager.SENSOR_STATUS_NO_CONTACT ||
                event.accuracy==SensorManager.SENSOR_STATUS_UNRELIABLE)?0:currentHeartBeat,0,
 (source!=null)? ((source.usable==false)? source.getSpeed():0.0):0.0);
}

@Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
