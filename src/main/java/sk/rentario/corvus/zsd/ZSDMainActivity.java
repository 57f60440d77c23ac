/*
 * Runs the entry menu of a module built on the shared list screen, configuring that list through
 * the launching intent before the base class is created. Rows 0 to 2 each hold one text value: the
 * editor is opened with the row index as request code, and the edited text comes back through
 * onActivityResult, which saves it in private preferences under a key built from the same index.
 * Other numbered codes from a context list open further screens, pass a fixed number to the phone
 * screen or open a web page.
 */
package sk.rentario.corvus.zsd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.SplashScreenActivity;
import sk.rentario.corvus.editor.EditorActivity;
import sk.rentario.corvus.phone.PhoneActivity;

public class ZSDMainActivity extends ListActivity {
	/**
	 * Static, so every instance in the process shares one handle; it is only assigned in onCreate,
	 * which handleCommand and onActivityResult both rely on having run.
	 */
	public static SharedPreferences prefs=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		blocked=true;
		// The extras are written to the activity's own intent and set back before super.onCreate,
		// so they are already in place when the base class creates itself.
		Intent intent=getIntent();
		intent.putExtra("iconsmode",true);
		intent.putExtra("strings",new int[] {R.array.zsdmainstr});
		intent.putExtra("title",getStringResource("title_zsd_main"));
		setIntent(intent);
		super.onCreate(savedInstanceState);
		// The splash screen is started on every creation, including recreation of an existing
		// instance.
		startActivity(new Intent(ZSDMainActivity.this,SplashScreenActivity.class));
		if (prefs==null) prefs=getSharedPreferences("zsd",MODE_PRIVATE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
				case 0:	
				case 1:	
				case 2:	
					// The request code equals the row index used in handleCommand, so row 1 saves
					// under "S_1"; a result without a text extra stores an empty string.
					prefs.edit().putString("S_"+requestCode,data.getExtras().getString("text","")).commit();
					break;
			}
		}
	}
	@Override
	protected void handleCommand(int index) {
		switch (index) {
			case 0:	
			case 1:	
			case 2:	
				Intent intent=new Intent(ZSDMainActivity.this,EditorActivity.class);
				intent.putExtra("title", getStringResource("title_zsdenterendpointid"));
				intent.putExtra("kbdindex", 1);
				// Prefills the editor with the stored value, or empty text if the row was never
				// saved.
				intent.putExtra("text",prefs.getString("S_"+index,""));
				startActivityForResult(intent,index);
				break;
			case 3:
                showStaticMessage(4,"",getStringResource("msg_zsdmoduleinfo"));
                break;
			case 4:	
				finish();
				break;
		}
	}
	@Override
	protected void onDefaultHelp() {
		Intent intent=new Intent(this, ListActivity.class);
		intent.putExtra("title", getStringResource("title_zsd_context"));
		intent.putExtra("position",0);
		intent.putExtra("strings",new int[] {R.array.zsdcontextstr});    		
		startActivityForResult(intent,103);		
		
	}
	@Override
	protected void returnResult(int requestCode) {
		switch (requestCode) {
			// Each recognised code opens a screen or page, and any other code does nothing.
			case 5026:
				startActivity(new Intent(ZSDMainActivity.this,ZSDReportFailActivity.class));
				break;
			case 5023:
				startActivity(new Intent(ZSDMainActivity.this,ZSDFailsListActivity.class));
				break;
			case 5024:
				Intent intent=new Intent(ZSDMainActivity.this,ZSDFailsListActivity.class);
				// Same list screen as code 5023, differing only by this mode extra.
				intent.putExtra("mode", "outages");
				startActivity(intent);
				break;
			case 5025:
				startActivity(new Intent(ZSDMainActivity.this,ZSDJuicerRegionsActivity.class));
				break;
			case 5027:
				intent=new Intent(ZSDMainActivity.this,PhoneActivity.class);
				intent.putExtra("text","+421800111567");
				startActivity(intent);
				break;
			case 5028:
				intent=new Intent(ZSDMainActivity.this,PhoneActivity.class);
				intent.putExtra("text","+421850333999");
				startActivity(intent);
				break;
			case 5029:
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.zsdis.sk"));
				startActivity(i);
		}												
	}
	
}
