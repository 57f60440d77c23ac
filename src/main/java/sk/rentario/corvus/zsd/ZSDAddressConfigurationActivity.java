package sk.rentario.corvus.zsd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.editor.EditorActivity;

public class ZSDAddressConfigurationActivity extends sk.rentario.corvus.ListActivity {

	protected int addressId=0;
	protected String street="",number="",city="";
	protected SharedPreferences prefs;
	
	/**
	 * Each field is saved under a key with addressId appended, for example "street1", and then the
	 * screen closes.
	 */
	protected void getDeviceCode() { 
		SharedPreferences.Editor prefsEditor=prefs.edit();
		prefsEditor.putString("street"+addressId,street).commit();
		prefsEditor.putString("number"+addressId,number).commit();
		prefsEditor.putString("city"+addressId,city).commit();
		finish();
	}
		
	@Override
	protected void readExtras(Bundle bundle) {
		// addressId defaults to 1 when the extra is absent.
		addressId=bundle.getInt("addressid",1);
		prefs=AppContext.Settings.context.getSharedPreferences("zsd",0);
		street=prefs.getString("street"+addressId,"");
		number=prefs.getString("number"+addressId,"");
		city=prefs.getString("city"+addressId,"");						
		updateView(0);
		// The editor for the first field opens immediately.
		returnResult(0);		
	}	
		
	@Override
	protected void returnResult(int ignored) {
		Intent intent=new Intent(this,EditorActivity.class);
		intent.putExtra("title",itemText);
		intent.putExtra("kbdindex",1);
		switch(selectedItem) {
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
		startActivityForResult(intent,selectedItem);			
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling any editor closes the screen without saving.
		if(resultCode!=RESULT_OK) finish(); 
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
			// After fields 0 and 1 the next field's editor opens. After the third field (city) all
			// fields are saved.
			if(position<2) {
				updateView(1);
				returnResult(0);
			}
			else getDeviceCode();
		} 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent=getIntent();
		int strings[]={R.array.zsdaddressstr};
		intent.putExtra("strings",strings);
		intent.putExtra("title",getStringResource("title_zsd_main"));
		intent.putExtra("position",0);
		setIntent(intent);
		super.onCreate(savedInstanceState);		
	}		
}
