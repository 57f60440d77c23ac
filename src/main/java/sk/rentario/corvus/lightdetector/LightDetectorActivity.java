package sk.rentario.corvus.lightdetector;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.WindowManager;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.ValueSampler;

/**
 * Single-item list screen that shows the current ambient light reading from the device light
 * sensor.
 */
public class LightDetectorActivity extends ListActivity implements SensorEventListener {
        
    private SensorManager sensorManager;
    private Sensor lightSensor;
    private ValueSampler sampler;    
    
    @Override
    protected void readExtras(Bundle bundle) {
        items=new String[1];
        items[0]="149`lux:\n";
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        lightSensor=sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor==null) {
            showMessage(4,"",getStringResource("msg_missingrequiredsensor"),-1);
            finish();   
        } else {
            // The sampler exists only when a light sensor was found.
            sampler=new ValueSampler(22050,10000);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//keep the screen on while measuring
        }
    }
    
    public void onAccuracyChanged(Sensor sensor,int accuracy) {

    }

    @Override
    protected void onCreate(Bundle bundle) {
        Intent intent=getIntent();
        intent.putExtra("title",getStringResource("title_lightdetector"));
        intent.putExtra("strings",new int[] { R.array.nostrings });
        intent.putExtra("iconsmode",true);
        intent.putExtra("position",0);
        setIntent(intent);
        super.onCreate(bundle);
    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        sampler.stop();    
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this,lightSensor,SensorManager.SENSOR_DELAY_NORMAL);
        // Sampling runs only between resume and pause, together with the sensor listener.
        sampler.start(200,3600000);    
    }
    
    public void onSensorChanged(SensorEvent event) {
        // Scales the reading into the sampler's value, e.g. 4 lux gives 100 + 4*50 = 300.
        sampler.addSample(100f+event.values[0]*50f);
        items[0]="149`lux:\n" +event.values[0];
        // Only the text after the first backtick is shown, e.g. "149`lux:\n4.0" displays
        // "lux:\n4.0".
        messageView.setText(items[0].substring(items[0].indexOf("`")+1));        
    }

}
