/*
 * Stores the canonical name of HrmScreen in the launching intent's uiclassname extra before
 * super.onCreate runs, so the superclass sees it during creation.
 */
package sk.rentario.corvus.hrm;

import android.content.Intent;
import android.os.Bundle;

import app.hrm.HrmScreen;

import sk.rentario.corvus.UIUniversalActivity;

public class SportingMainActivity extends UIUniversalActivity 
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		Intent intent = getIntent();
		intent.putExtra("uiclassname", HrmScreen.class.getCanonicalName());
		setIntent(intent);
		super.onCreate(savedInstanceState);
    }
}
