/*
 * Offers a two-entry menu for scanning a receipt code or browsing stored receipts. A scan starts a
 * screen for result 515, and the returned text goes to onCodeScanned, which jumps to an already
 * stored receipt or, when online, looks the code up on a background thread. fetchReceipt queries
 * the web service, parses date, total and seller, stores the row keyed by the code and opens the
 * receipts list scrolled to it; any failure shows a wrong-receipt notice.
 */
package app.accounting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.net.URL;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

import app.core.ListScreen;
import app.core2.AppUtils;
import app.tagger.NfcTaggerActivity;

import sk.rentario.corvus.UIUniversalActivity;

public class ReceiptScannerActivity extends ListScreen {
	/**
	 * Base address of the lookup service; fetchReceipt adds the code as the scannedCode query
	 * parameter.
	 */
	public Uri.Builder urlBuilder = new Uri.Builder()
		.scheme("https")
		.authority("api.receiptlookup.example")
		.path("ekasa/receipt");

	private void runLookup(String code){
		fetchReceipt(code);
	}

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data){
		super.onActivityResultHost(requestCode, resultCode, data);
		// Cancelled or failed scans are ignored.
		if(resultCode != Activity.RESULT_OK) {
			return;
		}
		switch(requestCode){
			case 515:
				onCodeScanned(data.getExtras().getString("text", ""));
				break;
		}
	}

	@Override
	public boolean canHandleIntent(Intent intent){
		if(activity == null)
			return false;

		// These permissions are requested when arguments load, through ensurePermissions.
		pendingPermissions = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
		};

		intent.putExtra("title", translate("title_simpleaccounting"));
		intent.putExtra("stringarray", new String[]{
			translate("item_accounting_scan"),
			translate("item_accounting_archive")
		});
		return super.canHandleIntent(intent);
	}

	@Override
	public void selectItem(int index){
		Intent intent;
		switch(index){
			case 0://scan code
				intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("scanandreturn", true);
				intent.putExtra("uiclassname", NfcTaggerActivity.class.getCanonicalName());
				startActivityForResultHost(intent, 515);
				break;
			case 1://show archive
				intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("uiclassname", ScannedReceiptsFragment.class.getCanonicalName());
				startActivityHost(intent);
				break;
		}
	}

	@Override
	public void onArgumentsLoaded(Bundle args){
		ensurePermissions();
	}

	public void fetchReceipt(String code){
		if(code == null)
			return;

		JSONObject receipt;
		// query on a copy so that codes of earlier scans do not pile up in the URL
		Uri.Builder builder = urlBuilder.build().buildUpon();
		builder.appendQueryParameter("scannedCode", code);
		try{
			String data = AppUtils.fetchUrl(new URL(builder.build().toString()));
			receipt = new JSONObject(data);
			receipt = receipt.optJSONObject("receipt");
			// issueDate must match day.month.year hour:minute:second; a parse failure, like a
			// missing organization or unit object, lands in the catch and no row is stored.
			long date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(receipt.optString("issueDate", "")).getTime();
			double price = receipt.optDouble("totalPrice", 0.0);
			// Seller label is the organization name plus the unit municipality; the text " null"
			// is removed, so a null municipality leaves just the name.
			String address = receipt.optJSONObject("organization").optString("name", "") + (" " + receipt.optJSONObject("unit").optString("municipality", "")).replace(" null", "");
			// The full response text is stored as the receipt data.
			ReceiptDatabase.getInstance().insertReceipt(code, date, address, price, data);
			ScannedReceiptsFragment.showReceiptsScrolledTo(getContextHost(), code);
		}catch(Exception e){
			showNotice(1, "", String.format(translate("msg_wrongreceipt"), code));
		}
	}

	public void onCodeScanned(String code){
		ReceiptDatabase db = ReceiptDatabase.getInstance();
		// Known codes skip the network and only scroll the archive to them.
		if(db.hasReceipt(code)){
			ScannedReceiptsFragment.showReceiptsScrolledTo(getContextHost(), code);
			showNotice(4, "", translate("msg_receiptexists"));
			return;
		}
		if(!AppUtils.isNetworkConnected()){
			showNotice(1, "", translate("msg_nointernet"));
			return;
		}

		// The fetch does network I/O, so it runs off the calling thread.
		Thread th = new Thread(()->runLookup(code));
		th.start();
	}
}
