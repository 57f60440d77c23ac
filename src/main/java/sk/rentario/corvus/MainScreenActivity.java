package sk.rentario.corvus;

import android.content.Intent;
import android.os.Bundle;

import app.core.MenuScreen;

/**
 * Launches the main home screen for Corvus, passing the home screen class name to the universal UI container.
 * This Activity sets the Intent extra "uiclassname" so the home UI is rendered using the shared container mechanism.
 */
public class MainScreenActivity extends UIUniversalActivity {

    /**
     * The extra must be set before super.onCreate, because the universal host reads "uiclassname"
     * from getIntent() during creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Take the launching Intent to configure the UI class name for the main home screen.
        Intent data = getIntent();
        // Set the target UI class for the home screen.
        data.putExtra("uiclassname", MenuScreen.class.getCanonicalName());
        // Update the Activity's Intent with the screen name information.
        setIntent(data);
        // Proceed to base class behavior to create the UI.
        super.onCreate(savedInstanceState);
    }
}
