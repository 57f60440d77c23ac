/*
 * Shows a fixed list of thank-you entries. onCreate puts the string array and title into the
 * intent before the base class starts. returnResult opens a web page for each entry that has a
 * link. Any other selection shows the thanks message.
 */
package sk.rentario.corvus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Activity implementing a scrollable list of specified static messages with hyperlinks
 */

public class ThanksActivity extends ListActivity 
{  
	@Override
	protected void returnResult(int selection) 
	{
		String url = null;
		
        // Each listed selection id has its own link; any other id leaves url null.
        switch(selection) {
		case 5042:
			url = "http://nadacnyfondtelekom.sk/";
			break;

		case 5043:
			url = "http://www.nadaciapontis.sk/";
			break;

		case 5044:
			url = "https://mondelez.topjobs.sk/";
			break;

		case 5045:
			url = "http://www.cukru.sk/";
			break;

		case 5051:
			url = "http://greenfoundation.eu";
			break;

		default:
			break;
        }
        
        if (url == null) {
        	showStaticMessage(4, "", this.getStringResource("msg_thanks"));
        } else {
        	// ACTION_VIEW with an http(s) URI hands the page to whichever browser the system
        	// chooses.
        	startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
        }
	}
	
	@Override protected void onCreate(Bundle savedInstanceState) 
	{
		Intent intent = getIntent();
		
		intent.putExtra("iconsmode", true);
		intent.putExtra("strings", new int[] {R.array.thanksstr});
		intent.putExtra("title", this.getStringResource("title_thanks"));
		
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}
}
