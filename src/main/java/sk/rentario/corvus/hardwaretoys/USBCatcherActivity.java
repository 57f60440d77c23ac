/*
 * Stores the canonical name of UsbCatcherActivity in the launching intent's uiclassname extra
 * before super.onCreate runs, so the extra is already present when the superclass handles
 * creation.
 */
package sk.rentario.corvus.hardwaretoys;

import android.content.Intent;
import android.os.Bundle;

import app.usb.UsbCatcherActivity;

import sk.rentario.corvus.UIUniversalActivity;

public class USBCatcherActivity extends UIUniversalActivity 
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		Intent intent = getIntent();
		intent.putExtra("uiclassname", UsbCatcherActivity.class.getCanonicalName());
		setIntent(intent);
		super.onCreate(savedInstanceState);
    }
}
