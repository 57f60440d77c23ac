/*
 * Does all its work when the arguments load: it sets USB state entry 18 to true, starts
 * USBToyService through the host context, then finishes at once. It refuses intents when there is
 * no host activity.
 */
package app.usb;

import android.content.Intent;
import android.os.Bundle;

import app.core.ListDialogActivity;
import app.core2.AppContext;

import sk.rentario.corvus.R;
import sk.rentario.corvus.hardwaretoys.USBToyService;

public class UsbCatcherActivity extends ListDialogActivity {

	@Override
	public boolean canHandleIntent(Intent intent) {
		if (this.activity == null) return false;
		intent.putExtra("strings", new int[] {R.array.nostrings});
		intent.putExtra("title", "USB Catcher");
		return super.canHandleIntent(intent);
	}

	@Override
	public void onArgumentsLoaded(Bundle args) {
		AppContext.instance.usbState.set(18, true);
		startServiceHost(new Intent(getContextHost(), USBToyService.class));
		finishActivity();
	}
}
