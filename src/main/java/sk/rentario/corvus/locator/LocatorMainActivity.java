/*
 * Runs the locator screen, a two-item list over the static state of GPSLocationService. Item 0
 * shows the current address and can pop up the full address. Item 1 sends the coordinates by SMS
 * and stays disabled until an address text exists. On load, the screen checks the location
 * permission, registers for the service's change broadcast, and starts the service only when it is
 * not already tracking. The list text is rebuilt from the static fields each time the cursor
 * moves.
 */
package sk.rentario.corvus.locator;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.MenuActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.sms.SmsSendActivity;

public class LocatorMainActivity extends ListActivity implements Runnable {
    /**
     * Registered in readExtras only after permissions are granted, which is why onDestroy wraps
     * the unregister call in a try.
     */
    protected BroadcastReceiver locationChangeReceiver=new LocationChangeReceiver(this);
    
    
    /**
     * Shows a popup only while tracking and once something is known. With an address, it uses
     * several lines, such as "Main 5/12" then "Town 81101". Otherwise it shows raw latitude and
     * longitude.
     */
    protected void getDeviceCode() {
        Address lastAddress=GPSLocationService.lastAddress;
        if (GPSLocationService.currentAddressText!=null && (lastAddress!=null ||  GPSLocationService.latitude!=0.0d)) {
            StringBuilder sb=new StringBuilder();
            if (lastAddress!=null) {
                if (lastAddress.getThoroughfare()!=null) {
                    sb.append(lastAddress.getThoroughfare()+" ");
                }
                if (lastAddress.getPremises()!=null) {
                    sb.append(lastAddress.getPremises()+"/");
                }
                if (lastAddress.getSubThoroughfare()!=null) {
                    sb.append(lastAddress.getSubThoroughfare()+"\n");
                }
                if (lastAddress.getLocality()!=null) {
                    sb.append(lastAddress.getLocality());
                }
                if (lastAddress.getPostalCode()!=null) {
                    sb.append(" "+lastAddress.getPostalCode());
                }
            } else {
                sb.append("lat:"+GPSLocationService.latitude + "\nLon:"+GPSLocationService.longitude);
            }
            
            showStaticMessage(4,"", sb.toString());
        }
    }   
    
    /**
     * The message is the localized prefix followed by a map link. Latitude 48.1 and longitude 17.1
     * give "...q=loc:48.1+17.1". The empty numbers array leaves the recipient to be chosen on the
     * SMS screen.
     */
    protected void sendLocationBySms() {
        String subject=getStringResource("msg_mylocation");
        String url=subject+"http://maps.google.com/maps?z=12&t=m&q=loc:";
        url+=GPSLocationService.latitude+"+"+GPSLocationService.longitude;
        String[] numbers=new String[0];
        Intent intent=new Intent(this,SmsSendActivity.class);
        intent.putExtra("message",url);
        intent.putExtra("numbers",numbers);
        startActivity(intent);
    }
    
    @Override
    protected void readExtras(Bundle bundle) {
        if (ensurePermissions()) {     
            registerReceiver(locationChangeReceiver,new IntentFilter("sk.rentario.corvus.locationchanged"));
            // A non-null text means the service is already tracking, so only the receiver is
            // needed to follow it.
            if (GPSLocationService.currentAddressText==null) {
                LocationManager locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
                if (locationManager!=null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    startService(new Intent(this,GPSLocationService.class)); //start service and listen for subsequent service updates
                } else {
                    showMessage(1,"",getStringResource("msg_nogps"),-1);
                    // Closing the screen here avoids showing a locator that can never get a fix.
                    finish();
                }
            }
        }     
    }

    @Override
    protected void returnResult(int _cmd) {
        // Disabled items ignore selection, so item 1 does nothing until an address exists.
        if (!isItemDisabled(_cmd)) {
            switch (_cmd){
                case 0:{
                    getDeviceCode();
                    break;
                }
                case 1:{
                    sendLocationBySms();
                    break;                    
                }
            }
        }
    }

    @Override
    protected void updateView(int newposition) {
        if (moveCursor(newposition)) {           
            String lang="";
            String addText="";
            switch (selectedItem) {
                // Turns the three address states into text: null shows "off", empty shows "not
                // available", and anything else shows as it is.
                case 0:
                    addText=GPSLocationService.currentAddressText;
                    if (addText==null) {
                        addText=getStringResource("msg_off");
                    } else if ("".equals(addText)) {
                        addText=getStringResource("msg_not_available");
                    }
                    lang=addText;
                    break;                
            }
            String msg="";
            if (hasDelimitedItems && isItemDisabled(selectedItem)) {
                msg=getStringResource("msg_not_available");
            }              
            msg+=itemText+addText+buildCounterSuffix();
            AppContext.Settings2.MessageBox.show(msg);
            // The address goes on its own line in the palette's foreground color, and the color
            // attribute is left out when the palette has none.
            if (lang.length()>0) {      //text color from the current palette
                String foreground=palette.foreground;
                lang="<br/><font" + (!foreground.equals("")?" color='"+foreground+"'":"") +">" +lang+"</font>";
            }           
            messageView.setText(Html.fromHtml(displayText+lang));
        }
    }
    
    @Override
    protected boolean isItemDisabled(int _cmd) {
        // SMS sending needs a resolved or GPS-only text. Both null (off) and empty (waiting)
        // disable it.
        return _cmd==1 && (GPSLocationService.currentAddressText==null || "".equals(GPSLocationService.currentAddressText));
    }
    
    
    @Override
    protected void handleCommand(int _cmd) {
        switch (_cmd) {
            // Command 517 opens the main menu with position 0, command 194 and the setvisible flag
            // off.
            case 517:{
                Intent intent=new Intent(this,MenuActivity.class);
                intent.putExtra("title",getStringResource("title_menu"));
                intent.putExtra("strings",new int[] { R.array.mainmenustr});
                intent.putExtra("position",0);
                intent.putExtra("cmd",194);
                intent.putExtra("setvisible",false);
                startActivity(intent);
            }
        }
    }
    
    
    @Override
    protected void onCreate(Bundle bundle) {
        // These fields and intent extras are set before super.onCreate, so they are already in
        // place when the base class runs.
        blocked=true;
        permissions=new String[] { Manifest.permission.ACCESS_FINE_LOCATION };    
        Intent intent=getIntent();
        intent.putExtra("strings",new int[] { R.array.locationmainstr });
        intent.putExtra("title",getStringResource("title_localitymainscr"));        
        setIntent(intent);
        super.onCreate(bundle);    
    }
    
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(locationChangeReceiver);
        } catch (Exception ex) {}
        super.onDestroy();
    }
    
    @Override
    protected void onDefaultHelp() {
        // Opens the locator's context list, and its result comes back under request code 103.
        Intent intent=new Intent(this,ListActivity.class);
        intent.putExtra("strings",new int[] { R.array.locatorcontextstr } );
        intent.putExtra("title",getStringResource("title_menu"));
        startActivityForResult(intent,103);
    }
 
}
