/*
 * Lists the device's saved Wi-Fi networks one at a time, lets the user toggle, delete or add them,
 * and speaks each change through AppContext.Settings.MessageBox. getDeviceCode rereads
 * configuredNetworks from WifiManager, and every path that changes the list calls it before
 * updateView, which clamps the shared position index and redraws. Adding a network is a chain of
 * startActivityForResult calls: a scan list (request 97) picks a ScanResult, an editor (98 or 99)
 * collects a key into pendingConfiguration, and onActivityResult completes the add. A broadcast
 * receiver, registered only while the window has focus, feeds onWifiStateChanged, which uses
 * connectingNetworkId and connected to detect failed logins and link changes.
 */
package sk.rentario.corvus.wifimanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import java.util.List;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.editor.EditorActivity;

public class WifiManagerActivity extends ListActivity {
	
	/**
	 * Saved WifiConfiguration list as last read by getDeviceCode; position indexes into it, and
	 * null or empty means the empty-list view is shown.
	 */
	protected List configuredNetworks=null;
	/**
	 * Kept from the last scan command so the position returned for request 97 can be mapped back
	 * to a ScanResult.
	 */
	protected List scanResults=null;
	protected WifiManager wifiManager=null;
	/**
	 * Network being built between onScanResultSelected and the editor result for request 98 or 99;
	 * only SSID, BSSID and security fields are set before the key arrives.
	 */
	protected WifiConfiguration pendingConfiguration=null;
	/**
	 * Id of a network just added and still being joined, or -1; while set, getNetworkStatus shows
	 * a pending status for it and an authentication error removes it.
	 */
	protected int connectingNetworkId=-1;
	/**
	 * Whether the last seen connection had a nonzero IP address; onWifiStateChanged only redraws
	 * when this value flips.
	 */
	protected boolean connected=false;
	BroadcastReceiver wifiStateReceiver=new BookmarkEntry(this);    
	    
	@Override
	protected void onDeletePressed() {
		handleCommand(513);
	}
	
	/**
	 * Fetches WifiManager on the first call only, asking through dialog request 100 to enable
	 * Wi-Fi if it is off, then rereads the saved networks on every call.
	 */
	protected void getDeviceCode() {		
		if(wifiManager==null) { 
			wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if(!wifiManager.isWifiEnabled()) showMessageDialog(2,getStringResource("title_wifimanager"),getStringResource("msg_wifinotactive"),100,getStringResource("title_wifimanager"),R.array.okcancelstr,null,false);			
			connected=(wifiManager.getConnectionInfo().getIpAddress()!=0);
		}
		configuredNetworks=wifiManager.getConfiguredNetworks();
	}
	protected int[] getDisabledItems() {
		// With saved networks no help item is disabled; otherwise the result is {0, 2}, because
		// the new array starts as zeros.
		int disabledItems[]={};
		if(configuredNetworks==null || configuredNetworks.size()==0) {
			disabledItems=new int[2];
			disabledItems[1]=2;
		}
		return disabledItems;
	}			
	protected void removeSelectedNetwork() {
		WifiConfiguration config=(WifiConfiguration)configuredNetworks.get(position);
		boolean ret=wifiManager.removeNetwork(config.networkId);
		if(!ret) showMessage(1,"",getStringResource("msg_networkcanotbedeleted"),-1);
		else {
			wifiManager.saveConfiguration();
			getDeviceCode();
			// Keeps position valid after the list shrinks: with three networks and the last
			// removed, position 2 becomes 1; removing the only network gives -1, which the next
			// line raises to 0.
			if(position>=configuredNetworks.size()) position=configuredNetworks.size()-1;
			if(position<0) position=0;
			updateView(0);
		}
	}
			
	protected void toggleSelectedNetwork() {
		if(configuredNetworks==null || configuredNetworks.size()==0) return;
		WifiConfiguration config=(WifiConfiguration)configuredNetworks.get(position);
		// A network in use is disabled; any other is enabled with the second argument true, which
		// disables the other saved networks so the device moves to it.
		if(config.status==WifiConfiguration.Status.CURRENT) wifiManager.disableNetwork(config.networkId);
		else wifiManager.enableNetwork(config.networkId,true);
	}	
		
	@Override
	protected void initFromIntent() {
		super.initFromIntent();
		position=0;
		getDeviceCode();
	}	
	
	@Override
	protected String buildCounterSuffix() {
		// bit 2 of setting S_10103 enables announcing the item position
		if(configuredNetworks!=null && configuredNetworks.size()!=0) return (AppContext.Settings.preferences.getInt("S_10103",255)&2)!=0?String.format(". %d "+getStringResource("msg_of")+" %d",position+1,configuredNetworks.size()):"";
		else return "";
	}	
	
	protected String getNetworkStatus(WifiConfiguration config) {
		String status="";
		// A network still being joined shows the pending text whatever its status; a status
		// outside the listed cases leaves the text empty.
		if(config.networkId==connectingNetworkId) status="overujem...";		
		else 
			switch(config.status) {
				case WifiConfiguration.Status.CURRENT: {
					status=getStringResource("msg_connected");
				} break;
				case WifiConfiguration.Status.DISABLED:
				case WifiConfiguration.Status.ENABLED: {
					status=getStringResource("msg_not_connected");
				} break;
			}
		return status;
	}	
	
	protected void onWifiStateChanged(Context context, Intent intent) {
		boolean changed=false;
		String action=intent.getAction();
		if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
			// An authentication failure while a new network is being joined means its key was
			// rejected, so that network is dropped from the saved list and the user is told.
			if(connectingNetworkId!=-1 && intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR,-1)==WifiManager.ERROR_AUTHENTICATING)  {
				int badNetworkId=connectingNetworkId;
				connectingNetworkId=-1;
				showMessage(1,"",getStringResource("msg_canotlogin"),-1);
				wifiManager.removeNetwork(badNetworkId);
				getDeviceCode();
				changed=true;
			}
		}
		else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))  {
			// Only WIFI_STATE_CHANGED carries this extra; for NETWORK_STATE_CHANGED it reads -1,
			// so that action always goes to the IP address check below.
			int statusLocal=intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,-1);
			if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) && (statusLocal==WifiManager.WIFI_STATE_DISABLED || statusLocal==WifiManager.WIFI_STATE_ENABLED)) {
				getDeviceCode();
				changed=true;				
			}
			else {
				int ipAddr=wifiManager.getConnectionInfo().getIpAddress();
				// An IP address falling to zero marks a disconnect and a new nonzero address a
				// connect; broadcasts that leave this state unchanged cause no redraw.
				if(connected && ipAddr==0) {
					connected=false;
					getDeviceCode();
					changed=true;
				}
				else if(!connected && ipAddr!=0) {
					connected=true;
					// Reaching the network that was being joined ends its pending state.
					if (connectingNetworkId!=-1 && wifiManager.getConnectionInfo().getNetworkId()==connectingNetworkId) connectingNetworkId=-1;
					getDeviceCode();
					changed=true;
				}
			}
		}
		if(changed) updateView(0);		
	}
	
	protected void onScanResultSelected(ScanResult result) {
		boolean exists=false;
		// Duplicates are found by BSSID against every saved network, and also against the network
		// currently connected.
		if(configuredNetworks!=null && configuredNetworks.size()>0) 
			for(Object configuredNetworkObj:configuredNetworks) {
				WifiConfiguration wifiConfiguration=(WifiConfiguration)configuredNetworkObj;
				if(result.BSSID.equals(wifiConfiguration.BSSID)) {
					exists=true;
					break;
				}
			}
		if(exists||(result.BSSID!=null && result.BSSID.equals(wifiManager.getConnectionInfo().getBSSID()))) showMessage(4,"",getStringResource("msg_netalreadysaved"),-1);
		else {
			pendingConfiguration=new WifiConfiguration();
			pendingConfiguration.SSID="\""+result.SSID+"\"";
			pendingConfiguration.BSSID=result.BSSID;			
			// 98 = WPA password, 99 = WEP key, 0 = open network
			final int requestCode;
			// WPA is tested first, so capabilities listing both WPA and WEP are treated as WPA.
			if(result.capabilities.contains("WPA")) requestCode=98;
			else if(result.capabilities.contains("WEP")) {
				requestCode=99;
				pendingConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				pendingConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);				
				pendingConfiguration.wepTxKeyIndex=0;
			}
			else {
				requestCode=0;
				pendingConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}
			// Open networks need no key and are added at once without staying pending; secured
			// ones wait for the editor result handled in onActivityResult.
			if(requestCode==0) addAndEnableNetwork(pendingConfiguration,false);
			else {
				Intent intent=new Intent(this,EditorActivity.class);
				intent.putExtra("kbdindex",1);
				// WEP keys must be at least 3 characters, WPA passphrases at least 8.
				intent.putExtra("min_length",(requestCode==99)?3:8);
				intent.putExtra("title",getStringResource("title_wifipassword"));
				startActivityForResult(intent,requestCode);
			}
		}
	}
	
	protected void addAndEnableNetwork(WifiConfiguration wifiConfiguration,boolean connect) {
		// addNetwork returns -1 on failure, which also leaves no network marked pending.
		connectingNetworkId=wifiManager.addNetwork(wifiConfiguration);
		if(connectingNetworkId==-1) showMessage(1,"",getStringResource("msg_canotaddnetwork"),-1);
		else {
			// Disconnecting first and enabling with the other networks disabled makes the device
			// switch to the new network.
			wifiManager.disconnect();
			wifiManager.enableNetwork(connectingNetworkId,true);			
			wifiManager.saveConfiguration();			 			
			// Only key-protected additions stay pending, so a later authentication error in
			// onWifiStateChanged can remove them.
			if(!connect) connectingNetworkId=-1;
		}
	}	
	
	@Override
	protected void returnResult(int rslt) {}
	
	@Override
	protected void updateView(int direction) {
		if(configuredNetworks!=null && configuredNetworks.size()!=0) {
			// direction is a step such as -1 or +1, or 0 to redraw in place; the result is clamped
			// to the list bounds.
			position+=direction;
			if(position<0) position=0;
			if(position>=configuredNetworks.size()) position=configuredNetworks.size()-1;
			// A visible border marks the first or last item, and being at either end also triggers
			// the feedback signal.
			if(position==0) borderTop.setVisibility(View.VISIBLE);
			else borderTop.setVisibility(View.INVISIBLE);
			if(position==configuredNetworks.size()-1) borderBottom.setVisibility(View.VISIBLE);
			else borderBottom.setVisibility(View.INVISIBLE);
			if(borderTop.isShown() || borderBottom.isShown()) AppContext.Settings.Feedback.signal(2,true);			
			WifiConfiguration config=(WifiConfiguration)configuredNetworks.get(position);
			String status=getNetworkStatus(config);
			messageView.setText(Html.fromHtml(config.SSID+"<br/>"+status));
			AppContext.Settings.MessageBox.show(config.SSID+" "+status+buildCounterSuffix());
		}
		else {
			// With nothing to show both borders are visible and the empty-list message is spoken.
			borderTop.setVisibility(View.VISIBLE);
			borderBottom.setVisibility(View.VISIBLE);			
			messageView.setText(getStringResource("msg_empty_list"));
			AppContext.Settings.MessageBox.show(messageView.getText().toString());
		}
	}
	
	@Override
	protected void handleCommand(int cmd) {
		switch(cmd) {
			case 513: {
				// Deletion first asks for confirmation through request 44; onActivityResult
				// removes the network only on choice 500.
				if(configuredNetworks!=null && configuredNetworks.size()!=0) openResourceList(getStringResource("title_deleteitem"),R.array.okcancelstr,44);
			} break;		
			case 2: {
				toggleSelectedNetwork();				
			} break;
			case 1: {
				// Stored in scanResults because the list activity returns only a position.
				scanResults=wifiManager.getScanResults();
				if(scanResults==null || scanResults.size()==0) showMessage(4,"",getStringResource("msg_nonetworks"),-1);				
				else {
					String[] items=new String[scanResults.size()];
					int i=0;
					for(Object scanResultObj:scanResults) {
						ScanResult scanResult=(ScanResult)scanResultObj;
						// Each entry starts with its index and a backtick, followed by the SSID, a
						// signal level from 0 to 4 shown out of five, and the security type.
						items[i]=i+"`"+scanResult.SSID+" ("+WifiManager.calculateSignalLevel(scanResult.level,5)+"/5)";						
						if(scanResult.capabilities.contains("WPA")) items[i]+=" WPA/WPA2 ";
						else if(scanResult.capabilities.contains("WEP")) items[i]+=" WEP ";
						i++;
					}
					Intent intent=new Intent(this,sk.rentario.corvus.ListActivity.class);
					intent.putExtra("title",getStringResource("title_addwifi"));
					intent.putExtra("stringarray",items);
					startActivityForResult(intent,97);
				}
			} break;
		}		
	}
	
	@Override
	protected void onHelpRequested() {
		// Outside mode 0 the base help applies; in mode 0 a context list titled with the selected
		// SSID opens under request 103, with items disabled by getDisabledItems.
		if(mode!=0) super.onHelpRequested();
		else {
			int strings[]={R.array.wifimanagercontextstr};
			Intent intent=new Intent(this,sk.rentario.corvus.ListActivity.class);
			intent.putExtra("strings",strings);
			intent.putExtra("title",configuredNetworks!=null && configuredNetworks.size()!=0?((WifiConfiguration)configuredNetworks.get(position)).SSID+":":getStringResource("title_wifimanager"));
			intent.putExtra("disableditems",getDisabledItems());
			startActivityForResult(intent,103);
		}
	}
	
	@Override
	protected void onTouchLower() {
		// In mode 1 the lower touch asks to delete; in mode 0 it does nothing.
		if(mode==1) handleCommand(513);
		else if(mode!=0) super.onTouchLower(); 
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK)
			switch(requestCode) {
				case 97: {
					onScanResultSelected((ScanResult)scanResults.get(data.getExtras().getInt("position")));
				} break;
				case 100: {
					// Choice 500 in the Wi-Fi-off dialog turns Wi-Fi on; any other choice closes
					// the screen.
					if(data.getExtras().getInt("position")==500) wifiManager.setWifiEnabled(true);	
					else finish();
				} break;
				case 44: {
					if(data.getExtras().getInt("position")==500) removeSelectedNetwork();			
					
				} break;
				case 98:
				case 99: {
					String password=data.getExtras().getString("text");
	                // Keys are wrapped in double quotes, which WifiConfiguration uses to mark an
	                // ASCII passphrase or WEP key rather than a hex one.
	                if(requestCode==98) pendingConfiguration.preSharedKey="\"".concat(password).concat("\"");
	                else {
	                	pendingConfiguration.wepKeys[0]="\"".concat(password).concat("\"");
	                } 
	                addAndEnableNetwork(pendingConfiguration,true);
				} break;
			}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		blocked=true;
		Intent intent=getIntent();
		// Title and string array go into the launching intent before super.onCreate, so they are
		// already present while the base class sets up.
		intent.putExtra("title",getStringResource("title_wifimanager"));
		int strings[]={R.array.nostrings};
		intent.putExtra("strings",strings);
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The state receiver is registered on gaining focus and dropped on losing it, so it runs
		// only while this screen is in front.
		if(hasFocus) {
			IntentFilter filter=new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);			
			registerReceiver(wifiStateReceiver,filter);
		}
		else {
			// unregisterReceiver throws when the receiver is not registered, as when focus is lost
			// before it was ever gained, so the exception is ignored.
			try {unregisterReceiver(wifiStateReceiver);}
			catch(Exception e) {}
		}
	}
}
