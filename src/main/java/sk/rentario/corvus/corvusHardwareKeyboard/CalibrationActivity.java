/*
 * Records touch points on a full-screen view, tests them, and stores them with a touch radius in
 * preferences. The activity starts as a list menu, and mode2 decides whether touches go to that
 * list (0), add a point (1) or look up the nearest recorded point (2). Calibration is loaded in
 * onCreate and written back in closeScreen, so the value persists across visits. A long release of
 * volume up returns from the drawing view to the menu.
 */
package sk.rentario.corvus.corvusHardwareKeyboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.core.AppContext;

public class CalibrationActivity extends ListActivity {
	/**
	 * Also gates dispatchTouchEvent and onVolumeUpLongRelease, so any value other than 0 keeps the
	 * list from receiving touches.
	 */
	protected int mode2 = 0; // 0 = menu, 1 = editace, 2 = testovanie

	protected CalibrationView calibrationView = null;

	/**
	 * Kept from onCreate so the menu layout can be restored after setContentView has swapped in
	 * calibrationView.
	 */
	protected View rootView = null;

	protected String[] menuItems = { "0`Polomer:", "1`Resetovať",
			"2`Kalibrovať", "3`Testovať" };

	@Override
	protected void closeScreen() {
		getDeviceCode();
		super.closeScreen();
	}

	/**
	 * Serializes every point as an x;y pair followed by the radius as the last field, e.g. two
	 * points and radius 80 give "x1;y1;x2;y2;80". loadCalibration reads the same layout, taking
	 * the last field as the radius.
	 */
	protected void getDeviceCode() {
		StringBuilder value = new StringBuilder();
		for (TouchPoint point : (ArrayList<TouchPoint>) calibrationView.points) {
			value.append(point.x + ";" + point.y + ";");
		}
		value.append("" + calibrationView.getRadius());
		AppContext.instance.preferences.edit().putString("ckca", value.toString())
				.commit();
	}

	protected void loadCalibration() {
		String value = AppContext.instance.preferences.getString("ckca", null);
		if (value == null)
			return;
		String[] buffer = value.split(";");
		if (buffer == null || buffer.length == 0)
			return;
		float radius;
		try {
			// The radius is always the final field, so it is parsed before any points; a bad or
			// missing value falls back to 80.
			radius = Float.valueOf(buffer[buffer.length - 1]);
		} catch (Exception e) {
			radius = 80;
		}
		if (radius < 0 || radius > 1000)
			radius = 80;
		calibrationView.setRadius(radius);
		// At least three fields are needed for one x;y pair plus the radius, so a stored radius
		// alone leaves no points.
		if (buffer.length < 3)
			return;
		// Stops before the last field, which is the radius: with 5 fields, pairs (0,1) and (2,3)
		// are read and field 4 is skipped. A pair that fails to parse is dropped and the rest
		// still load.
		for (int x = 0; x < buffer.length - 1; x += 2) {
			try {
				float x2 = Float.valueOf(buffer[x]);
				float y2 = Float.valueOf(buffer[x + 1]);
				calibrationView.addPoint(x2, y2);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void returnResult(int position) {
		if (isItemDisabled(position)) {
			return;
		}
		// Request codes come back through onActivityResult, where 0 is handled as the radius reply
		// and 1 as the reset confirmation.
		switch (position) {
		case 0:
			openNumberEditor(itemText, (int) calibrationView.getRadius(), 1, selectedItem);
			break;
		case 1:
			openResourceList(itemText, sk.rentario.corvus.R.array.okcancelstr, selectedItem);
			break;
		case 2:
			mode2 = 1;
			calibrationView.setPointColor(android.graphics.Color.RED);
			setContentView(calibrationView);
			AppContext.instance.notifier.announce("kalibrácia");
			break;
		case 3:
			mode2 = 2;
			calibrationView.setPointColor(android.graphics.Color.WHITE);
			setContentView(calibrationView);
			AppContext.instance.notifier.announce("testovanie");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onVolumeUpLongRelease(boolean consumed) {
		if (mode2 != 0) {
			mode2 = 0;
			setContentView(rootView);
			onDismissRequested(false);
		}
	}

	@Override
	protected boolean isItemDisabled(int position) {
		// Testing is refused until at least one point exists, since findPoint would have nothing
		// to match.
		return (position == 3 && calibrationView.points.size() == 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mode2 == 0) {
			return super.dispatchTouchEvent(event);
		}
		// All events are consumed while drawing or testing, so the list underneath never sees
		// them; only the touch-down events act.
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_POINTER_DOWN) {
			float x = event.getX(), y = event.getY();
			// For a second finger the plain getX/getY would report the first pointer, so the
			// coordinates of the pointer that went down are used instead.
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				x = event.getX(event.getActionIndex());
				y = event.getY(event.getActionIndex());
			}
			if (mode2 == 1) {
				calibrationView.addPoint(x, y);
				titleView.setText("body:" + calibrationView.points.size());
			} else if (mode2 == 2) {
				int i = calibrationView.findPoint(x, y);
				if (i >= 0) {
					AppContext.instance.notifier.announce("" + (i + 1));
					AppContext.instance.feedback.playTone(800.0, 300);
				}
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 0:
			Float value = 10f;
			try {
				value = Float.valueOf(resultIntent.getStringExtra("text"));
			} catch (Exception e) {
			}
			// Input that is unparsable or outside 0 to 100 falls back to 10 rather than being
			// rejected.
			if (value < 0 || value > 100)
				value = 10f;
			calibrationView.setRadius(value);
			break;
		case 1:
			// Only the reply position 500 confirms the reset; any other choice leaves the points
			// in place.
			if (resultIntent.getExtras().getInt("position") == 500) {
				calibrationView.clearPoints();
				titleView.setText("body:" + calibrationView.points.size());
				onDismissRequested(true);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The menu items and title are placed on the intent before super.onCreate runs.
		Intent intent = getIntent();
		intent.putExtra("stringarray", menuItems);
		intent.putExtra("title", "kalibrovátko:");
		setIntent(intent);
		super.onCreate(savedInstanceState);
		calibrationView = new CalibrationView(this);
		calibrationView.setBackgroundColor(android.graphics.Color.BLACK);
		rootView = findViewById(sk.rentario.corvus.R.id.activityRoot);
		loadCalibration();
		titleView.setText("body:" + calibrationView.points.size());
	}
}
