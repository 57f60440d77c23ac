/*
 * Draws a circle for each point stored in the device profile's configuration and lets callers add,
 * move, delete, hit-test and clear those points. The view works directly on that shared
 * configuration object: `buttons` is its "buttons" array and the circle size is its "radius"
 * value. Edits here therefore change the profile in place, and nothing in this class writes it to
 * storage. Each mutator calls invalidate so that onDraw repaints from the current list.
 */
package app.mappings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core2.AppContext;

public class ButtonOverlayView extends View {
    public Paint paint;
    public JSONArray buttons;
    public JSONObject settings;

    public ButtonOverlayView(Context context) {
        super(context);
        // This holds a reference to the profile's config object, so every put below changes the
        // shared profile.
        settings = AppContext.instance.deviceProfile.config;
        buttons = settings.optJSONArray("buttons");
        try {
            // The count resets to 0 each time the view is built, and it stays 0 until
            // MappingsScreen.updateActiveCount stores a new count.
            settings.put("activeMappings", 0);
        } catch (Exception e) {

        }
        this.paint = new Paint();
        paint.setColor(Color.YELLOW);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (buttons == null) return;
        // The radius falls back to 80 when the config has no "radius" key, the same default
        // getRadius uses.
        float radius = (float) settings.optDouble("radius", 80);
        for (int i = 0; i < buttons.length(); i++) {
            JSONObject m = buttons.optJSONObject(i);
            canvas.drawCircle((float) m.optDouble("x"), (float) m.optDouble("y"), radius, paint);

        }
        super.onDraw(canvas);
    }

    public void addButton(float x, float y) {
        try {
            JSONObject mapping = new JSONObject();
            mapping.put("x", x);
            mapping.put("y", y);
            // The point is appended to the same array the config holds, so the config gains it
            // without a separate put.
            buttons.put(mapping);
            // The spoken count is taken after appending, so the first added point announces 1.
            AppContext.instance.speech.speak("pridan\ufffd bod " + buttons.length());
            invalidate();
        } catch (Exception ex) {

        }
    }

    public void setButtonX(int button, float x) {
        // Indexes at or past the end are ignored, and the new value replaces "x" in place on the
        // stored object.
        if (button >= buttons.length()) return;
        try {
            JSONObject m = (JSONObject) buttons.get(button);
            m.put("x", x);

        } catch (Exception e) {

        }
        invalidate();
    }

    public void setButtonY(int button, float y) {
        if (button >= buttons.length()) return;
        try {
            JSONObject m = (JSONObject) buttons.get(button);
            m.put("y", y);
        } catch (Exception e) {

        }
        invalidate();
    }

    public float getRadius() {
        return (float) settings.optDouble("radius", 80);
    }

    public void removeButton(int button) {
        if (button >= buttons.length()) return;
        try {
            buttons.remove(button);
        } catch (Exception e) {

        }
        invalidate();
    }

    /**
     * Returns the first point in array order whose centre lies strictly inside the radius, or -1
     * if none does. For example, with radius 80, point (100,100) and touch (160,150), the distance
     * is sqrt(3600+2500), about 78.1, so the point is hit.
     */
    public int findButtonAt(float x, float y) {
        int found = -1;
        if (buttons.length() == 0) return found;

        for (int i = 0; i < buttons.length(); i++) {
            JSONObject b = buttons.optJSONObject(i);
            float dist = (float) Math.sqrt(Math.pow(x - b.optDouble("x"),2) + Math.pow(y - b.optDouble("y"),2));
            if (dist < getRadius()) {
                return i;
            }
        }

        return found;
    }

    public void clearButtons() {
        try {
            // The new array must be put back into settings, because the config would otherwise
            // keep the old array.
            buttons = new JSONArray();
            settings.put("buttons", buttons);
            settings.put("activeMappings", 0);
        } catch (Exception e) {

        }

        invalidate();
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    /**
     * No invalidate is called here; the new radius shows on the next redraw.
     */
    public void setRadius(float radius) {
        try {
            settings.put("radius", radius);
        } catch (Exception e) {

        }

    }

}
