package sk.rentario.corvus;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import app.core.BaseActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;

/**
 * Activity host for BaseActivity screens.
 *
 * <p>UIUniversalActivity forwards lifecycle callbacks, input events, and runtime permission handling
 * to a delegated BaseActivity instance. It also launches pinned shortcuts through MainMenuActivity.</p>
 *
 * @see BaseActivity
 */
public class UIUniversalActivity extends AppCompatActivity {

	/** Backing BaseActivity instance that implements UI behavior and handling. */
	public BaseActivity screen = null;

	/**
	 * Launches a pinned shortcut command through MainMenuActivity.
	 *
	 * <p>Nothing happens unless the command identifier is positive and the command is not blocked.</p>
	 *
	 * @param commandId the numeric command identifier to start
	 * @param taskDescription task description to apply to the launched activity
	 */
	public final void launchPinnedShortcut(int commandId, String taskDescription) {
		if (commandId > 0 && !AppContext.instance.deviceProfile.isKeyEnabled(commandId)) {
			MainMenuActivity.startMenuCommandWithFlags(this, commandId, null, null, null, 276856832, taskDescription);
		}
	}

	/**
	 * Forwards generic motion events to the delegated BaseActivity before the framework default handling.
	 *
	 * @param event the MotionEvent captured by the framework
	 * @return true if the delegate consumed the event; otherwise defers to super
	 */
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// The delegate gets the event first; the framework default runs only when it returns
		// false.
		return screen.onGenericMotionHost(event) || super.dispatchGenericMotionEvent(event);
	}

	/**
	 * Forwards key events to the delegated BaseActivity.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return screen.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	/**
	 * Forwards touch events to the delegate for host-level handling.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return screen.onTouchHost(event) || super.dispatchTouchEvent(event);
	}

	/**
	 * Forwards activity result callbacks to the delegated BaseActivity instance.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		screen.onActivityResultHost(requestCode, resultCode, data);
	}

	/**
	 * Back press is handled by the delegate instead of the default behavior.
	 */
	@Override
	public void onBackPressed() {
		// super is not called, so Back does only what the delegate does.
		screen.onBackPressedHost();
	}

	/**
	 * Called on Activity creation to initialize the delegate BaseActivity instance based on the intent.
	 *
	 * <p>If a pinned shortcut command is present the Activity launches it and finishes. Otherwise the
	 * class named by the "uiclassname" extra is instantiated as a BaseActivity and initialized.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// This path finishes without creating a delegate, so screen stays null.
		if (intent.hasExtra("pinnedShortcutCommand")) {
			int commandId = intent.getIntExtra("pinnedShortcutCommand", 0);
			String taskName = intent.getStringExtra("taskname");
			this.launchPinnedShortcut(commandId, taskName);
			this.finish();
		} else {
			String intentClassName = intent.getStringExtra("uiclassname");
			try {
				// Any failure, whether a missing extra, an unknown class, a non-BaseActivity class
				// or no no-arg constructor, finishes with no delegate.
				BaseActivity activity = (BaseActivity)Class.forName(intentClassName).newInstance();
				screen = activity;
			}
			catch (Exception e) {
				this.finish();
				return;
			}

			// Bound first so the delegate already has its host when canHandleIntent runs.
			screen.setActivity(this);
			if (!screen.canHandleIntent(intent)) {
				this.finish();
			} else {
				// The task description is applied only when the delegate accepts the intent.
				if (intent.hasExtra("taskname")) {
					String taskName = intent.getStringExtra("taskname");
					setTaskDescription(new ActivityManager.TaskDescription(taskName));
				}
			}
		}
	}

	/**
	 * Notifies the delegate that the host Activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		BaseActivity screen = this.screen;
		// screen is null when onCreate finished early.
		if (screen != null) {
			screen.onDestroyHost();
		}
		super.onDestroy();
	}

	/**
	 * Forwards key down events to the delegate for processing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return this.screen.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	/**
	 * Forwards key long-press events to the delegate.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return this.screen.onKeyLongPressHost(keyCode, event) || super.onKeyLongPress(keyCode, event);
	}

	/**
	 * Forwards onNewIntent callbacks to the delegated BaseActivity to handle re-delivered intents.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		screen.onNewIntentHost(intent);
	}

	/**
	 * Notifies the delegate, through onResumeHost, that the Activity is paused.
	 */
	@Override
	public void onPause() {
		// Pause and stop reach the delegate before super; start and resume reach it after super.
		// The screens keep their going-away work in onResumeHost and their coming-up work in
		// onPauseHost (as OverlayWindow and deliverResult call it), so pause calls onResumeHost.
		screen.onResumeHost();
		// What OverlayWindow.release does when an overlay screen goes.
		screen.closePendingLaunch();
		super.onPause();
	}

	/**
	 * Forwards runtime permission results to the delegate for handling.
	 *
	 * @param requestCode request code passed to the permission request
	 * @param permissions array of requested permissions
	 * @param grantResults parallel array of grant results for the permissions
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results go only to the delegate.
		screen.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Lifecycle forwarding: onResume triggers delegate onPauseHost (see onPause).
	 */
	@Override
	public void onResume() {
		super.onResume();
		screen.onPauseHost();
	}

	/**
	 * Lifecycle forwarding: onStart triggers delegate onStartHost.
	 */
	@Override
	public void onStart() {
		super.onStart();
		screen.onStartHost();
	}

	/**
	 * Lifecycle forwarding: onStop triggers delegate onStopHost before Activity stop.
	 */
	@Override
	public void onStop() {
		this.screen.onStopHost();
		super.onStop();
	}

	/**
	 * Forwards focus change notifications to the delegate.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.screen.onWindowFocusChanged(hasFocus);
	}
}
