package sk.rentario.corvus.lightdetector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import sk.rentario.corvus.Program;
import sk.rentario.corvus.UIUniversalActivity;

@RunWith(RobolectricTestRunner.class)
public class LightDetectorActivityTest {
	private static ActivityController<UIUniversalActivity> detector() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIUniversalActivity.class);
		intent.putExtra("uiclassname", LightDetectorActivity.class.getCanonicalName());
		return Robolectric.buildActivity(UIUniversalActivity.class, intent);
	}

	@Test
	public void showsTheLightSensorsReadingWhileOnScreen() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensors).addSensor(light);
		ActivityController<UIUniversalActivity> controller = detector().setup();
		Activity host = controller.get();
		ShadowLooper.idleMainLooper();
		assertTrue(Program.shown(host).contains("Light detector"));
		assertTrue(String.join(" ", Program.spoken()).contains("lux:"));

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {4f}).build());
		assertTrue(Program.shown(host).contains("lux:\n4.0"));

		SensorEventListener screen = (SensorEventListener) Program.screen(host);
		assertTrue(shadowOf(sensors).hasListener(screen, light));
		controller.pause();  // leaving the screen stops listening
		assertFalse(shadowOf(sensors).hasListener(screen));
		controller.stop().destroy();
	}

	@Test
	public void withoutALightSensorItSaysSoAndCloses() {
		Activity host = detector().create().get();
		ShadowLooper.idleMainLooper();
		assertTrue(host.isFinishing());
		Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("The device lacks a required sensor", notice.getStringExtra("text"));
	}
}
