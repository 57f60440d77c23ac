/*
 * Lets one screen's code run either inside an AppCompatActivity or inside an OverlayWindow. Most
 * methods forward to activity when it is set, and otherwise to hostView or the shared
 * AppContext.instance.context. Lifecycle and input hooks are empty defaults for subclasses to
 * override. With no activity, launching another screen opens an overlay that is kept in
 * pendingLaunch. Its result comes back through deliverResult, which calls onPauseHost and then
 * onActivityResultHost. Call setActivity or setHostView first, because getContextHost and
 * getChildView dereference hostView whenever activity is null.
 */
package app.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.core2.AppContext;
import app.handlers.OverlayHost;
import app.handlers.OverlayWindow;

public class BaseActivity implements OverlayHost {
	/**
	 * When non-null, this takes precedence over hostView in the forwarding methods below.
	 */
	public AppCompatActivity activity = null;
	public OverlayWindow hostView = null;
	/**
	 * Set by startActivityForResultHost in overlay mode; while it is non-null, hasFocus reports
	 * false for an overlay host.
	 */
	public OverlayWindow pendingLaunch = null;

	public void setActivity(AppCompatActivity activity)
	{
		this.activity = activity;
	}

	public void setHostView(OverlayWindow view)
	{
		this.hostView = view;
	}

	public Resources getResources2() {
		return getContextHost().getResources();
	}

	public Context getContextHost() {
		// The activity is itself the Context; without one, hostView must be non-null or this
		// throws.
		return activity == null ? hostView.getContext() : activity;
	}

	public View getChildView(int resId)
	{
		return activity != null ? activity.findViewById(resId) : hostView.findViewById(resId);
	}

	public void setContentViewHost(int viewId) { if (activity != null) activity.setContentView(viewId); }

	/**
	 * Always resolves through the app-wide context, whichever host is active.
	 */
	public String getString2(int resourceId) {
		return AppContext.instance.context.getString(resourceId);
	}

	public Context getApplicationContext2() {
		return AppContext.instance.context.getApplicationContext();
	}

	public Object getSystemService2(String name) {
		// Falls back to the app-wide context rather than hostView, so it works even before
		// setHostView.
		return activity != null ? activity.getSystemService(name) : AppContext.instance.context.getSystemService(name);
	}

	/**
	 * Without an activity the broadcast is dropped; receiver registration, preferences, services
	 * and the content resolver behave the same way and return null.
	 */
	public void sendBroadcastHost(Intent intent) { if (activity != null) activity.sendBroadcast(intent);  }

	public void onCreateHost() {}

	public void onStopHost() {}

	public void onPauseHost() {}

	public void onDestroyHost() {}

	public void onResumeHost() {}

	public void onStartHost() {}

	public boolean onKeyLongPressHost(int keyCode, KeyEvent event) { return false; }

	/** Back closes the hosting activity unless the screen handles it. */
	public void onBackPressedHost() { if (activity != null) activity.finish(); }

	public void runOnUiThread(Runnable runnable)
	{
		// In overlay mode the runnable is posted to the main looper; if creating the Handler
		// throws, the exception is swallowed and the runnable never runs.
		if (activity != null)
			activity.runOnUiThread(runnable);
		else {
			try {
				Handler hth = new Handler(AppContext.instance.context.getMainLooper());
				hth.post(runnable);
			} catch (Exception e) {}
		}
	}

	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {}

	public void startActivityForResultHost(Intent intent, int request)
	{
		if (activity != null)
		{
			// Negative request codes mean a plain start with no result, which is what
			// startActivityHost passes (-1).
			if (request >= 0) activity.startActivityForResult(intent, request);
			else activity.startActivity(intent);
		}
		else pendingLaunch = OverlayWindow.createOverlay(this, intent, request, true);
	}


	public void startActivityHost(Intent intent)
	{
		startActivityForResultHost(intent, -1);
	}

	/**
	 * Overlay hosts hand the result to hostView instead of an activity.
	 */
	public void setResultHost(int resultCode, Intent intent)
	{ if (activity != null) activity.setResult(resultCode, intent); else hostView.setResult(resultCode, intent); }

	public ContentResolver getContentResolver()
	{
		return activity != null ? activity.getContentResolver() : null;
	}

	public void closePendingLaunch() {
		// pendingLaunch is cleared only if dismiss does not throw.
		try {
			if (pendingLaunch != null) pendingLaunch.dismiss();
			pendingLaunch = null;
		} catch (Exception e) {}
	}

	public File getFilesDirHost() {
		return AppContext.instance.context.getFilesDir();
	}

	public File[] getExternalFilesDirs(String type)
	{
		return AppContext.instance.context.getExternalFilesDirs(type);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{}

	public PackageManager getPackageManager2()
	{
		return AppContext.instance.context.getPackageManager();
	}

	public AssetManager getAssetsHost() { return AppContext.instance.context.getAssets();  }

	public boolean onKeyUp(int keyCode, KeyEvent event) { return false; }

	public boolean canHandleIntent(Intent intent) { return true; }

	/**
	 * An overlay host counts as focused only while it has no launched overlay open on top of it.
	 */
	public boolean hasFocus() { return activity != null ? activity.hasWindowFocus() : (hostView != null && pendingLaunch == null); }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onNewIntentHost(Intent intent) {
	}

	public void onWindowFocusChanged(boolean focus)
	{
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public void deliverResult(int requestCode, int resultCode, Intent data)
	{
		// The pause hook runs before the result is handled.
		onPauseHost();
		onActivityResultHost(requestCode, resultCode, data);
	}
	@Override
	public Context getCallersContext()
	{
		// Returns null in activity mode, where hostView is normally unset.
		if (hostView != null) return hostView.getContext();
		else return null;
	}

	public boolean onTouchHost(MotionEvent event) {
		return false;
	}

	public boolean onGenericMotionHost(MotionEvent event) {
		return false;
	}

	public Intent registerReceiverHost(BroadcastReceiver receiver, IntentFilter filter) {
		if (activity != null)
			return activity.registerReceiver(receiver, filter);
		return null;
	}
	public void unregisterReceiverHost(BroadcastReceiver receiver) {
		if (activity != null)
			activity.unregisterReceiver(receiver);
	}

	public SharedPreferences getSharedPreferences(String name, int mode) {
		if (activity != null)
			return activity.getSharedPreferences(name, mode);
		return null;
	}

	public ComponentName startServiceHost(Intent intent) {
		if (activity != null)
			return activity.startService(intent);
		return null;
	}
}
