/*
 * Edits one saved address made of street, number and city, kept in the zsd SharedPreferences under
 * keys suffixed with the address id, such as street1 for the default id 1. onArgumentsLoaded loads
 * the three values and opens an editor for the first field; each editor result stores its field
 * and opens the next, and after the third getDeviceCode writes all values and finishes. Cancelling
 * any editor closes the screen without saving.
 */
package sk.rentario.corvus.zsd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.editor.EditorActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class ZSDAddressConfigurationActivity extends ListDialogActivity {

	protected int addressId=0;
	protected String street="",number="",city="";
	protected SharedPreferences prefs;
	
	protected void getDeviceCode() { 
		SharedPreferences.Editor prefsEditor=prefs.edit();
		// Each putString commits at once, so the three keys are written one after another rather
		// than in a single commit.
		prefsEditor.putString("street"+addressId,street).commit();
		prefsEditor.putString("number"+addressId,number).commit();
		prefsEditor.putString("city"+addressId,city).commit();
		finishActivity();
	}
		
	@Override
	public void onArgumentsLoaded(Bundle bundle) {
		addressId=bundle.getInt("addressid",1);
		prefs=AppContext.instance.context.getSharedPreferences("zsd",0);
		street=prefs.getString("street"+addressId,"");
		number=prefs.getString("number"+addressId,"");
		city=prefs.getString("city"+addressId,"");						
		updateItem(0,false);
		selectItem(0);		
	}	
		
	@Override
	public void selectItem(int ignored) {
		Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
		intent.putExtra("uiclassname",EditorActivity.class.getCanonicalName());
		intent.putExtra("title",currentText);
		intent.putExtra("kbdindex",1);
		// The editor is prefilled with the current value of the selected field; an index outside 0
		// to 2 opens it empty.
		switch(currentItem) {
			case 0: {
				intent.putExtra("text",street);
			} break;
			case 1: {
				intent.putExtra("text",number);				
			} break;
			case 2: {
				intent.putExtra("text",city);				
			} break;
		}
		// the field index doubles as the request code
		startActivityForResultHost(intent,currentItem);			
	}
	
	@Override
	public void onActivityResultHost(int requestCode,int resultCode,Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		if(resultCode!=Activity.RESULT_OK) finishActivity(); 
		else {
			switch(requestCode) {
				case 0: {
					street=data.getExtras().getString("text");
				} break;
				case 1: {
					number=data.getExtras().getString("text");
				} break;
				case 2: {
					city=data.getExtras().getString("text");
				} break;
			}
			// After fields 0 and 1 the next item is selected and edited; after the last one the
			// address is saved and the screen closes.
			if(itemIndex<2) {
				updateItem(1,false);
				selectItem(0);
			}
			else getDeviceCode();
		} 
	}
	
	@Override
	public boolean canHandleIntent(Intent intent) {
		int strings[]={R.array.zsdaddressstr};
		intent.putExtra("strings",strings);
		intent.putExtra("title",translate("title_zsd_main"));
		intent.putExtra("position",0);
		return super.canHandleIntent(intent);		
	}		
}
