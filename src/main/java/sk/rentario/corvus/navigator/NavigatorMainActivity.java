package sk.rentario.corvus.navigator;

import android.content.Intent;
import android.os.Bundle;

import app.navigator.NavigatorActivity;

import sk.rentario.corvus.UIUniversalActivity;

/**
 * Activity of its own for the navigator (menu command), so it runs in its own task like the sport
 * screen: puts the screen class name on the intent and lets UIUniversalActivity host it.
 */
public class NavigatorMainActivity extends UIUniversalActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Intent intent = getIntent();
		intent.putExtra("uiclassname", NavigatorActivity.class.getCanonicalName());
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}
}
