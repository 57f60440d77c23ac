/*
 * Shows live ambient light readings in a one-item list dialog and plays a tone whose pitch follows
 * the brightness. When the screen loads, it looks up the light sensor, or reports a missing sensor
 * and closes. The host hooks register the sensor listener and start the tone sampler as a pair,
 * and unregister and stop them as a pair. Each sensor event updates both the tone frequency and
 * the displayed text.
 */
package sk.rentario.corvus.lightdetector;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.WindowManager;

import app.core.ListDialogActivity;
import app.core2.ToneGenerator2;
import sk.rentario.corvus.R;

public class LightDetectorActivity extends ListDialogActivity implements SensorEventListener {
        
    private SensorManager sensorManager;
    private Sensor lightSensor;
    private ToneGenerator2 sampler;    
    
    @Override
    public void onArgumentsLoaded(Bundle bundle) {
        // The single item keeps the part before the backtick as a prefix, and only the text after
        // the backtick is displayed.
        items=new String[1];
        items[0]="149`lux:\n";
        sensorManager = (SensorManager)getSystemService2(Context.SENSOR_SERVICE);
        lightSensor=sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor==null) {
            showNoticeCode(4,"",translate("msg_missingrequiredsensor"),-1);
            // Finishing here leaves sampler null, so the later host hooks would have no sampler to
            // use.
            finishActivity();   
        } else {
            sampler=new ToneGenerator2(22050,10000,false);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//keep the screen on while measuring
        }
    }
    
    public void onAccuracyChanged(Sensor sensor,int accuracy) {

    }

    @Override
    public boolean canHandleIntent(Intent intent) {
        intent.putExtra("title",translate("title_lightdetector"));
        intent.putExtra("strings",new int[] { R.array.nostrings });
        intent.putExtra("iconsmode",true);
        intent.putExtra("position",0);
        return super.canHandleIntent(intent);
    }
    
    
    @Override
    public void onResumeHost() { // the host's onPause calls this
        super.onResumeHost();
        sensorManager.unregisterListener(this);
        sampler.stop();    
    }
    
    @Override
    public void onPauseHost() { // the host's onResume calls this
        super.onPauseHost();
        sensorManager.registerListener(this,lightSensor,SensorManager.SENSOR_DELAY_NORMAL);
        sampler.queueSilence(200,3600000);    
    }
    
    public void onSensorChanged(SensorEvent event) {
        // Pitch rises by 50 Hz per lux from a base of 100, so a reading of 20 lux gives 100 + 20 *
        // 50 = 1100.
        sampler.setFrequency(100f+event.values[0]*50f);
        items[0]="149`lux:\n" +event.values[0];
        // Cuts off everything up to and including the backtick, so 20 lux shows as "lux:" on one
        // line and "20.0" below it.
        bodyView.setText(items[0].substring(items[0].indexOf("`")+1));        
    }

}
