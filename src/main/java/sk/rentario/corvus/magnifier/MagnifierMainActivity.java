package sk.rentario.corvus.magnifier;

import android.content.Intent;
import android.os.Bundle;

import app.magnifier.MagnifierActivity;

import sk.rentario.corvus.UIUniversalActivity;

/**
 * Activity of its own for the magnifier (menu command), so it runs in its own task like the sport
 * screen: puts the screen class name on the intent and lets UIUniversalActivity host it.
 */
public class MagnifierMainActivity extends UIUniversalActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Intent intent = getIntent();
		intent.putExtra("uiclassname", MagnifierActivity.class.getCanonicalName());
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}
}
