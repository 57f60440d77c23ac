/*
 * Collects a fault report made of a reporter name, a phone number, a description and an optional
 * location, then hands it to the mail screen for automatic sending. At the start it asks the mail
 * account list for an account. The reply is a backtick-separated string: its first field is parsed
 * as the account id and its second is shown on row 0. Rows 1 to 3 open the editor with the row
 * number as request code, row 4 toggles location, and row 5, enabled only once all three texts are
 * filled, sends the report. When location is on, sending first fetches the last GPS fix, stores it
 * as a map query and then re-enters the send step.
 */
package sk.rentario.corvus.zsd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.editor.EditorActivity;
import sk.rentario.corvus.mailclient.MailAccountsListActivity;
import sk.rentario.corvus.mailclient.MailSendMailActivity;

public class ZSDReportFailActivity extends ListActivity {
	protected String reporterName="";
	protected String reporterPhone="";
	protected String failDescription="";
    /**
     * Toggled by row 4; when true, sending waits for a location.
     */
    protected boolean includeLocation=true;
    /**
     * Stays null until a GPS fix is found, and getDeviceCode takes null as the signal to fetch a
     * location before sending.
     */
    protected String locationUrl=null;
    /**
     * While true, updateView shows the wait message instead of the selected row's details.
     */
    protected boolean loading2=false;
    /**
     * Null until an account is picked; rows and sending both read its backtick fields.
     */
    protected String accountInfo=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent=getIntent();
		intent.putExtra("strings",new int[] {R.array.zsdreportfailstr});
		intent.putExtra("title",getStringResource("title_zsdreportfail"));
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:	
					reporterName=data.getExtras().getString("text","");
					break;
				case 2:	
					reporterPhone=data.getExtras().getString("text","");
					break;
				case 3:	
					failDescription=data.getExtras().getString("text","");
					break;
				case 102:
					// The account chooser replies under "result", not under "text" like the
					// editor.
					accountInfo=data.getExtras().getString("result");
					break;
			}
			// Every successful result redraws the current row so the new value shows at once.
			updateView(0);
		}
		else if (accountInfo==null) finish();
	}
	@Override
	protected void readExtras(Bundle bundle) {
		// Rather than reading extras, this opens the account chooser with command 1, and its reply
		// comes back as request code 102.
		Intent intent=new Intent(this, MailAccountsListActivity.class);
		intent.putExtra("performcommand", 1);
		startActivityForResult(intent,102);		    				    							
	}
	@Override
	protected void returnResult(int requestCode) {
		switch (requestCode) {
			case 0:
				Intent intent=new Intent(ZSDReportFailActivity.this,MailAccountsListActivity.class);
				// Row 0 reopens the chooser with command 0, and the reply replaces the current
				// account.
				intent.putExtra("performcommand", 0);
				startActivityForResult(intent,102);		    				    							
				break;
			
			case 1:
			case 2:
			case 3:
				intent=new Intent(ZSDReportFailActivity.this,EditorActivity.class);
		    	intent.putExtra("kbdindex", 1);
		    	// Asks the editor for a minimum length of 1, so none of these fields is meant to
		    	// come back empty.
		    	intent.putExtra("min_length",1);
		    	intent.putExtra("title", itemText);
		    	if (requestCode==1) intent.putExtra("text",reporterName);
		    	if (requestCode==3) intent.putExtra("text",failDescription);
		    	if (requestCode==2) {
		    		intent.putExtra("text",reporterPhone);
		    		intent.putExtra("allowedkeyboards",allowedKeyboards);
		    		intent.putExtra("inputtype", 3);
		    	}
				startActivityForResult(intent,requestCode);		    				    							
				break;
			case 4:
				// XOR with true flips the flag on each press.
				includeLocation^=true;
				updateView(0);
				break;
			case 5:
				getDeviceCode();
				break;
		}
	}
	@Override
	protected boolean isItemDisabled(int index) {
		// Row 5 stays disabled while any of the three texts is empty; with a name and phone but no
		// description it returns true.
		if (index==5) return "".equals(reporterName) || "".equals(reporterPhone) || "".equals(failDescription); 
		else return false;
	}
    @Override
    protected void updateView(int direction) {
    	if (loading2) {
			borderTop.setVisibility(View.VISIBLE);
			borderBottom.setVisibility(View.VISIBLE);
			messageView.setText(getStringResource("msg_wait"));
			sk.rentario.corvus.core.AppContext.Settings2.MessageBox.announce(messageView.getText().toString());
    	}
    	else if (moveCursor(direction)) {
	    	String status="", color="";
	    	switch (selectedItem) {
		    	case 0:
		    		// Shows the second backtick field, so "7`Work" displays "Work".
		    		if (accountInfo!=null) status=accountInfo.split("`")[1];
	    			color=palette.valueColor;
		    		break;
	    		case 1:
	    			if ("".equals(reporterName)) status=getStringResource("msg_undefined");
	    			else status=reporterName;
	    			color=palette.valueColor;
	    			break;
		    	case 2:
	    			if ("".equals(reporterPhone)) status=getStringResource("msg_undefined");
	    			else status=reporterPhone;
	    			color=palette.valueColor;
	    			break;
		    	case 3:
	    			if ("".equals(failDescription)) status=getStringResource("msg_undefined");
	    			else status=failDescription;
	    			color=palette.valueColor;
	    			break;
	    		case 4:
	    			if (includeLocation) status=getStringResource("msg_on");
	    			else status=getStringResource("msg_off");  			
	    			color=palette.valueColor;
	    			break;
	    	}
	    	if (status.length()==0) status="";
	    	// Turns the colour into a font attribute for the HTML built below.
	    	if (!color.equals("")) color="Color='" + color +"'";
	    	
	    	// A disabled row is drawn entirely in the disabled colour, with its label and status
	    	// together.
	    	if (isItemDisabled(selectedItem)) messageView.setText(Html.fromHtml("<font color='" + palette.disabledColor +"'>" + displayText + "<br/>" + status + "</font>"));
	    	else messageView.setText(Html.fromHtml(displayText + "<br/><font " + color + ">" + status + "</font>"));
	    	
	    	// The unavailable prefix is spoken only when the base list uses delimited items and
	    	// the row is disabled.
	    	sk.rentario.corvus.core.AppContext.Settings2.MessageBox.announce((hasDelimitedItems && isItemDisabled(selectedItem) ? getStringResource("msg_not_available") : "") +	itemText + status +	buildCounterSuffix());
    	}  	
    }
    protected void getDeviceCode() {
    	int accountId=0;
    	try {
    		// Any failure, such as no account yet or a non-numeric id, returns quietly without
    		// sending.
    		accountId=Integer.valueOf(accountInfo.split("`")[0]);	
    	}
    	catch (Exception e) {
			return;
		}
    	// On the first pass this fetches a location, and requestLocation calls back here once
    	// locationUrl is set, so the second pass takes the send branch.
    	if (includeLocation && locationUrl==null) {
            requestLocation();    		
    	}
    	else {
	    	StringBuilder text=new StringBuilder();
	    	text.append(getStringResource("msg_zsdfailintro"));
	    	text.append(getStringResource("msg_name") + ": " + reporterName + "\n");
	    	text.append(getStringResource("msg_phone_number") + ": " + reporterPhone + "\n");
	    	text.append(getStringResource("msg_description") + ": " + failDescription + "\n");
	    	if (includeLocation) text.append("\n" + getStringResource("msg_zsdlocation") + locationUrl);        
	    	Intent intent=new Intent(ZSDReportFailActivity.this,MailSendMailActivity.class);
	    	intent.putExtra("accountid", accountId);
	    	intent.putExtra("to","hlasenia@zsdis.sk");
	    	intent.putExtra("subject",getStringResource("msg_zsdfailsubject"));
	    	intent.putExtra("BODY", text.toString());
	    	// After the mail screen is started with autosend, this screen finishes and leaves the
	    	// report flow.
	    	intent.putExtra("autosend",true);
	    	startActivity(intent);
	    	finish();
    	}
    }
    protected void requestLocation() {    	
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location=null;
    	// Only the GPS provider's last known fix is used, and no new fix is requested.
    	if (locationManager!=null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) location=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);    	
    	// Without a fix, locationUrl stays null, so the next send attempt tries again.
    	if (location==null) showMessage(1,"",getStringResource("msg_nogps"),-1);
    	else {
    		locationUrl="http://maps.google.com/maps?z=12&t=m&q=loc:";
            // Latitude 48.15 and longitude 17.11 append "48.15+17.11" to the query.
            locationUrl+=location.getLatitude() + "+" + location.getLongitude();
        	// Re-entering ends the cycle because locationUrl is no longer null.
        	getDeviceCode();
    	}
    }
}
