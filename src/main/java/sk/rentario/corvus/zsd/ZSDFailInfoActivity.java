/*
 * Shows entries fetched as a JSON array of strings for one outage id, with a search that jumps to
 * an entry by its leading text. readExtras builds the request URL from the mode and the stored S_0
 * to S_2 settings, shows a waiting placeholder with loading set, then starts fetchTask on a new
 * thread. getDeviceCode performs a blocking read and hands the items to the handler's thread,
 * where loading is cleared. handleCommand opens an editor whose result, request 54, goes to
 * selectStreet.
 */
package sk.rentario.corvus.zsd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.net.URL;

import org.json.JSONArray;

import sk.rentario.corvus.R;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.editor.EditorActivity;

public class ZSDFailInfoActivity extends sk.rentario.corvus.ListActivity {
		
	/**
	 * Shared across calls: readExtras appends a path and query parameters to it, and getDeviceCode
	 * appends outid before building the URL.
	 */
	protected Uri.Builder urlBuilder=new Uri.Builder().scheme("https").authority("api.outage-info.example").path("/zsd/");
	protected String city="",from="",to="",note="";
	/**
	 * Created with the activity, so posted runnables run on the thread that constructed it.
	 */
	protected Handler handler=new Handler();
	protected String outageId="";
    protected Runnable fetchTask=new BookmarkEntry(this);
	protected String infoMode="";
	
	@Override
	protected void onEscapePressed() {
		handleCommand(0);
	}
	
	protected void getDeviceCode() {
		try{
			JSONArray jsonArray=new JSONArray(Utils.readUrl(new URL(urlBuilder.appendQueryParameter("outid",outageId).build().toString())));
			// An empty array is treated as a failure and rethrown like any other error.
			if(jsonArray==null || jsonArray.length()==0) throw(new Exception());
			final String[] fetched=new String[jsonArray.length()];
			// Each item is prefixed with its index and a backtick, the format selectStreet matches
			// against.
			for(int i=0;i<jsonArray.length();i++) fetched[i]=i+"`"+jsonArray.optString(i);
			// items and loading are changed only on the handler's thread, not on the fetching
			// thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					items=fetched;
					loading=false;
				}
			});
		}
		catch(Throwable t){
			throw rethrowUnchecked(t);
		}
	}
		
	@Override
	protected void readExtras(Bundle bundle) {
		infoMode=bundle.getString("mode","fails");
		// Any mode other than fails requests outages.
		urlBuilder.appendPath(infoMode.equals("fails")?"fails":"outages");
		if(ZSDMainActivity.prefs!=null) {
			String ui=ZSDMainActivity.prefs.getString("S_0","");
			// Empty settings are left out of the query; nonempty ones are sent upper-cased.
			if(!"".equals(ui)) urlBuilder.appendQueryParameter("ext_ui1",ui.toUpperCase());
			ui=ZSDMainActivity.prefs.getString("S_1","");
			if(!"".equals(ui)) urlBuilder.appendQueryParameter("ext_ui2",ui.toUpperCase());
			ui=ZSDMainActivity.prefs.getString("S_2","");
			if(!"".equals(ui)) urlBuilder.appendQueryParameter("ext_ui3",ui.toUpperCase());
		}
		items=new String[] {"0"+"`"+getStringResource("msg_wait")};
		position=0;
		updateView(0);
		loading=true;
		updateView(0);
		outageId=bundle.getString("outid","");
		from=bundle.getString("from","");		
		to=bundle.getString("to","");
		city=bundle.getString("city","");
		note=bundle.getString("note","");
		// Without an outage id nothing is fetched and the screen closes.
		if("".equals(outageId)) finish();		
		else new Thread(fetchTask).start();						
	}	
	
	@Override
	protected void returnResult(int ignored) {
		// A refresh is ignored while a load is running, so a second one is not started during a
		// load.
		if(loading) return;
		loading=true;
		updateView(0);
		new Thread(new RefreshTask(this)).start();
	}
		
	protected void selectStreet(String street) {
		if("".equals(street)) return;
		String streetId=street.toUpperCase();
		// The search runs forward from the current position without wrapping; for street main, an
		// item 4`MAIN ROAD is found if position is at most 4, and nothing changes when no item
		// matches.
		for(int i=position;i<items.length;i++) {
			if(items[i].toUpperCase().startsWith(i+"`"+streetId)) {
				position=i;
				updateView(0);
				return;
			}
		}
	}
	
	@Override
	protected void onUpKey() {
		// In mode 1 the up key opens the search editor, as escape does.
		if(mode==1) handleCommand(0);
		else super.onUpKey();
	}
		
	@Override
	protected void handleCommand(int cmd) {
		switch(cmd) {
			case 0: {
				Intent intent=new Intent(this,EditorActivity.class);
				intent.putExtra("title",getStringResource("title_find_contacts"));
				intent.putExtra("text","");
				intent.putExtra("kbdindex",1);
				startActivityForResult(intent,54);
			} break;			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK) 
			switch(requestCode) {
				case 54: {
					selectStreet(data.getExtras().getString("text"));
				} break;				
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		blocked=true;
		Intent intent=getIntent();		
		int strings[]={R.array.zsdmainstr};
		intent.putExtra("strings",strings);		
		intent.putExtra("title",getStringResource("title_streetslist"));
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}	
		
	@Override
	protected void onDefaultHelp() {		
		Intent intent=new Intent(this,sk.rentario.corvus.ListActivity.class);
		intent.putExtra("title",titleView.getText());
		intent.putExtra("position",0);		
		int strings[]={R.array.zsdjuicerregionscontextstr};				
	    intent.putExtra("strings",strings);
		startActivityForResult(intent,103);		
	}	

	// lets checked exceptions propagate without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
