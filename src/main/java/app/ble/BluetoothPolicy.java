/*
 * Shows the saved nodes as a spoken, scrollable list and manages their connections and pairing.
 * Saved MACs come from a SQLite table, and loadNodes keeps a static map of NodeConnection objects
 * in step with it. A menu action scans for ten seconds, and each new matching device becomes an
 * unsaved connection that checks its own pairing status and reports it by broadcast.
 * pairingReceiver then stops scanning and asks for a description, which onActivityResultHost
 * saves. finishActivity stops scanning, closes the database and drops unsaved connections.
 */
package app.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.core.CursorListScreen;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class BluetoothPolicy extends CursorListScreen implements BluetoothAdapter.LeScanCallback {
		/**
		 * Static, so it is shared by screen instances and outlives them. It holds saved nodes
		 * (pairing true) and nodes found in the current scan, keyed by MAC in insertion order.
		 */
		public static Map<String, NodeConnection> connectedNodes = new LinkedHashMap<String, NodeConnection>();
		/**
		 * Opened lazily by openDatabase. finishActivity closes it and resets it to null.
		 */
		public static SQLiteDatabase database = null;
		public BluetoothManager bluetoothManager = null;
		public BluetoothAdapter bluetoothAdapter = null;
		public ScannerHolder leScanner = null;
		
		/**
		 * MAC of the node whose description is being entered. While it is set, addDiscoveredDevice
		 * ignores new devices, so only one pairing runs at a time.
		 */
		public String pendingMac = null;
		public boolean scanning = false;
		public NodeConnection selectedNode = null;
		public int lastState = 0;
		
		/**
		 * Created only on API 21 and later. When it is null, scanning falls back to the adapter's
		 * legacy startLeScan and stopLeScan, with this class as the callback.
		 */
		public class ScannerHolder {
			public BluetoothLeScanner scanner = null;
			public ScanCallback callback = null;
		}		
		
		/**
		 * Polls the selected node once a second and redraws only when its state has changed, so
		 * connection progress shows without user input. The duration is 10*10000*60*60 ms, which
		 * is 360,000,000 ms or 100 hours.
		 */
		public CountDownTimer refreshTimer = new CountDownTimer(10*10000*60*60, 1000) {
			@Override
			public void onFinish() {}
			@Override
			public void onTick(long arg0) {
				if(selectedNode == null) return;
				int curState = selectedNode.getState();
				if(curState == lastState) return;
				lastState = curState; 
				updateItem(0, false);
			}
		};

		public BroadcastReceiver pairingReceiver = new BroadcastReceiver() {  
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = intent.getExtras();
				if(extras == null) return;
				String macAddress = extras.getString("macaddress");
				boolean isPairing = extras.getBoolean("ispairing");
				NodeConnection node = macAddress == null ? null : connectedNodes.get(macAddress);
				// Saved nodes are ignored here. A freshly found node is either dropped (not
				// pairing) or taken into the description dialog.
				if(node == null || node.isPairing()) return;
				
				if(!isPairing) {
					node.disconnect();
					connectedNodes.remove(macAddress);
					return;
				}
				
				// Scanning stops before the dialog opens, so no second device is picked up.
				// pendingMac carries the address to request 107 in onActivityResultHost.
				setScanning(BluetoothPolicy.this, false);
				if(leScanner != null) leScanner.scanner.stopScan(leScanner.callback);
				else bluetoothAdapter.stopLeScan(BluetoothPolicy.this);
				
				pendingMac = macAddress;
				updateItem(0, false);
				Intent intnt = new Intent(context, UIUniversalActivity.class);
				intnt.putExtra("title", translate("title_enter_description"));
				intnt.putExtra("kbdindex", 1);
				intnt.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
				startActivityForResultHost(intnt, 107);
			}
		};
		
		public static boolean setScanning(BluetoothPolicy inst, boolean newState) {
			return (inst.scanning = newState);
		}
		
		public static boolean isScanning(BluetoothPolicy inst) {
			return inst.scanning;
		}
		
		public static boolean updateScanning(BluetoothPolicy inst, boolean newState) {
			return (inst.scanning = newState);
		}
		
		/**
		 * Makes sure each saved MAC has a connection: existing ones not in state 4 reconnect, and
		 * missing ones are created as saved. Without an enabled adapter no connection is touched.
		 * With autoClose the cursor is closed and null is returned, so callers that need the rows
		 * pass false.
		 */
		public static Cursor loadNodes(BluetoothAdapter btAdapter, boolean autoClose) {
			openDatabase(autoClose);
			if(database == null) return null;
			Cursor curs = database.rawQuery("select * from nodes;", null);
			if(btAdapter == null) {		
				BluetoothManager btManager = (BluetoothManager)AppContext.instance.context.getSystemService(Context.BLUETOOTH_SERVICE);
				if(btManager != null) btAdapter = btManager.getAdapter();
			}
			if(btAdapter == null || !btAdapter.isEnabled()) {
				if(autoClose) { if(curs != null) curs.close(); curs = null; }
				return curs;
			}
			// The MAC is read before moveToNext because the loop body, not the for header,
			// advances the cursor.
			for(curs.moveToFirst(); !curs.isAfterLast(); ) {
				String key = curs.getString(curs.getColumnIndex("mac"));
				curs.moveToNext();
				if(connectedNodes.containsKey(key)) {
					NodeConnection node = connectedNodes.get(key);
					if(node.getState() != 4) node.connect(true);
				}else {
					NodeConnection node = new NodeConnection(AppContext.instance.context, btAdapter.getRemoteDevice(key), true);
					connectedNodes.put(key, node);
				}				
			}	
			
			// Rewinds so the screen starts at the first row.
			curs.moveToFirst();
			if(autoClose) { if(curs != null) curs.close(); curs = null; }
			return curs;			
		}
		
		public static void disconnectAll() {
			// Iterates over a copy because entries are removed from the map during the loop.
			for(NodeConnection node : new ArrayList<NodeConnection>(connectedNodes.values())) {
				connectedNodes.remove(node.getDevice().getAddress());
				node.disconnect();
			}			
		}
		
		/**
		 * Does nothing when the database is already open. With existingOnly true, a missing data
		 * folder leaves database null rather than creating the folder. Any exception also leaves
		 * it null, after closing a half-opened handle.
		 */
		public static void openDatabase(boolean existingOnly) {
			if(database != null) return;
			String dataPath = AppContext.instance.dataDir + "/thingslocator";
			File fullPath = new File(dataPath);
			try {
				if(!fullPath.exists()) {
					if(existingOnly) return;
					fullPath.mkdirs();
				}
				String dbName = fullPath.getAbsolutePath() + "/.metadata";
				database = SQLiteDatabase.openOrCreateDatabase(dbName, null);
				database.execSQL("CREATE TABLE IF NOT EXISTS nodes(mac VARCHAR,description VARCHAR);");
			}catch(Exception e) { 
				if(database != null) database.close();
				database = null; 
			}
		}

		@Override
		public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
			super.onActivityResultHost(requestCode, resultCode, data);
			// A cancelled description dialog discards the pending node. Its connection is closed
			// and it leaves the map, so a later scan can find it again.
			if(resultCode != Activity.RESULT_OK) {
				if(requestCode == 107) {
					NodeConnection pendingNode = connectedNodes.get(pendingMac);
					if(pendingNode != null) pendingNode.disconnect();
					connectedNodes.remove(pendingMac);
					pendingMac = null;
				}
				return;
			}
			
			switch(requestCode) {
				case 107:				
					saveNode(pendingMac, data.getExtras().getString("text", ""));
					break;
				case 108:				
					int pos = data.getExtras().getInt("position", -1);
					// Only position 500 from the request-108 dialog completes the delete.
					if(pos == 500) deleteSelectedNode(false);
					break;
			}
		}		
	
		@Override
		public boolean canHandleIntent(Intent intent) {
			ready = true;		
			pendingPermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH_CONNECT"};
			intent.putExtra("strings", new int[]{R.array.nostrings});	
			intent.putExtra("title", translate("title_beenode"));
			// In background-connect mode the host stays invisible, and onArgumentsLoaded only
			// loads and connects saved nodes before finishing.
			if(intent.getBooleanExtra("connectthingsonly", false)) intent.putExtra("setvisible", false);
			return super.canHandleIntent(intent);
		}
		
		@Override
		public void updateItem(int amount, boolean jump) {
			if(!moveAndShow(amount, jump)) return;
			// The node is looked up by the row's MAC. A row with no connection leaves the view
			// unchanged.
			selectedNode = connectedNodes.get(cursor.getString(cursor.getColumnIndex("mac")));
			if(selectedNode == null) return;
			displayText = currentText = cursor.getString(cursor.getColumnIndex("description"));
			lastState = selectedNode.getState();
			String indicator = translate("msg_not_connected");
			// The battery percent is appended only when known. For example, a level of 80 gives
			// the connected text followed by (80%).
			if(lastState == 4) indicator = translate("msg_connected") + (selectedNode.getBatteryLevel() != -1 ? ("(" + selectedNode.getBatteryLevel() + "%)") : "");
			else if(lastState == 6) indicator = translate("msg_ringing");
			if(!jump) {
				AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText + indicator + buildCountText());
			}
			// The status line is wrapped in a font tag coloured like the title background when
			// that colour is set, then rendered as HTML.
			if(indicator.length() > 0) indicator = "<br/><font" + (!(KioskActivity.colors.titleBackground).equals("") ? (" color='" + KioskActivity.colors.titleBackground + "'") : "") + ">" + indicator + "</font>";
			bodyView.setText(Html.fromHtml("" + displayText + indicator));
		}

		@Override
		public void selectItem(int amount) {
			if(cursor == null || cursor.getCount() == 0 || selectedNode == null) return;
			selectedNode.toggleAlarm();		
			updateItem(0, false);
		}		
		
		@Override
		public void onStopHost() {
			refreshTimer.cancel();
			super.onStopHost();
		}
		
		@Override
		public void onPauseHost() {
			refreshTimer.start();
			super.onPauseHost();
		}
				
		@Override
		public boolean handleMenuAction(int position) {
			switch(position) {
				case 1: disconnectAll(); finishActivity(); break;
				case 0:
					pendingMac = null;
					registerReceiverHost(pairingReceiver, new IntentFilter("sk.rentario.corvus.beenodepairing"));
					if(leScanner != null) leScanner.scanner.startScan(leScanner.callback);
					else bluetoothAdapter.startLeScan(BluetoothPolicy.this);
					scanning = true;
					updateItem(0, false);
					// After ten seconds the scan stops. If the flag is still set, no pairing
					// broadcast arrived, so the no-new-devices notice is shown.
					new Handler().postDelayed(new Runnable() { 
						@Override
						public void run() {
							if(leScanner != null) leScanner.scanner.stopScan(leScanner.callback);
							else bluetoothAdapter.stopLeScan(BluetoothPolicy.this);
							if(isScanning(BluetoothPolicy.this)) showNotice(4, "", translate("msg_nonewdevices"));
							updateScanning(BluetoothPolicy.this, false);
							updateItem(0, false);
						}
					}, 10000);
					break;
				case 513: deleteSelectedNode(true);	break;
				default: return super.handleMenuAction(position);					
			}			
			return true;
		}
		
		@Override
		public void onKeyActionS1() {
			if(scanning) return;
			Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
			i.putExtra("strings", new int[]{R.array.thingsfindercontextstr, R.array.itemdeletestr});
			i.putExtra("title", translate("title_menu"));
			i.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
			startActivityForResultHost(i, 103);			
		}		

		@Override
		public void onKeyActionU1() {			
			deleteSelectedNode(true);
		}
		
		@Override
		public void onArgumentsLoaded(Bundle bundle) {
			// Without the listed permissions the screen closes, and it asks for them only when
			// shown to the user.
			if(!KioskActivity.checkPermissions(pendingPermissions)) {
				if(!bundle.getBoolean("connectthingsonly", false)) MainMenuActivity.startPermissionRequest(getContextHost(), pendingPermissions);
				finishActivity();
				return;
			}	
            
			if(Build.VERSION.SDK_INT >= 21) {
				leScanner = new ScannerHolder();
				leScanner.callback = new ScanCallback() {
					@Override
					public void onScanFailed(int errorCode) {
						super.onScanFailed(errorCode);
					}
					
					@Override
					public void onScanResult(int callbackType, ScanResult result) {					
						addDiscoveredDevice(result.getDevice());    
					}				 
				};
			}
			bluetoothManager = (BluetoothManager)getSystemService2(Context.BLUETOOTH_SERVICE);
			if(bluetoothManager != null) bluetoothAdapter = bluetoothManager.getAdapter();
			if(bluetoothAdapter != null && leScanner != null) leScanner.scanner = bluetoothAdapter.getBluetoothLeScanner();
			// Loading nodes needs an enabled adapter and, on API 21 and later, a scanner object
			// from that adapter.
			if(bluetoothAdapter != null && bluetoothAdapter.isEnabled() && (leScanner == null || leScanner.scanner != null)) {		
				//reload DB
				reloadNodes();
				if(bundle.getBoolean("connectthingsonly", false)) finishActivity();
				return;
			}
			if(!bundle.getBoolean("connectthingsonly", false)) showNotice(1, "", translate("msg_btinitfailed"));
			super.finishActivity();
		}		
		
		public void saveNode(String macAddress, String description) {
			NodeConnection node = connectedNodes.get(macAddress);
			if(node == null) return;
			// A row is stored only for a node still in the map. Marking it pairing keeps it safe
			// from finishActivity and from the pairing receiver.
			database.execSQL("INSERT INTO nodes VALUES(?,?);", new String[]{macAddress, description});
			node.setPairing(true);
			reloadNodes();
		}
		
		public void reloadNodes() {
			Cursor newCursor = loadNodes(bluetoothAdapter, false);
			if(cursor != null) cursor.close();
			cursor = newCursor;
			itemIndex = 0;
			updateItem(0, false);
		}
		
		public void addDiscoveredDevice(BluetoothDevice device) {
			if(pendingMac != null) return;
			// Only a device whose name contains the marker, ignoring case, and that is not yet in
			// the map gets a connection. That connection starts its pairing check at once.
			if(device.getName() != null && device.getName().toUpperCase().contains("BEENODE") && !connectedNodes.containsKey(device.getAddress())) {
				NodeConnection node = new NodeConnection(getContextHost(), device, false);
				connectedNodes.put(device.getAddress(), node);
			}
		}
		
		public void deleteSelectedNode(boolean first) {
			if(cursor == null || cursor.getCount() == 0 || selectedNode == null) return;
			// Deletion takes two steps. The first shows the confirmation dialog (request 108), and
			// its result calls back with first false to remove the map entry, the connection and
			// the row.
			if(first) showIntList(translate("title_deleteitem"), R.array.okcancelstr, 108);
			else {
				String selectedMac = selectedNode.getDevice().getAddress();
				connectedNodes.remove(selectedMac);
				selectedNode.disconnect();
				selectedNode = null;
				database.execSQL("DELETE FROM nodes where mac=?;", new String[]{selectedMac});
				reloadNodes();
			}
		}
		
		@Override
		public void onKeyActionQ2() {
			if(state == 1) deleteSelectedNode(true);
			else super.onKeyActionQ2();
		}

		@Override
		public void onLeScan(BluetoothDevice device, int versionCode, byte[] scanRecord) {
			addDiscoveredDevice(device);
		}
		
		@Override
		public void finishActivity() {
			// Errors from unregistering are ignored, for example when no scan ever registered the
			// receiver.
			try{unregisterReceiverHost(pairingReceiver);}catch(Exception ex) {}
			if(leScanner != null && leScanner.scanner != null) leScanner.scanner.stopScan(leScanner.callback);
			else if(bluetoothAdapter != null) bluetoothAdapter.stopLeScan(BluetoothPolicy.this);
			leScanner = null;
			if(database != null) database.close();
			database = null;
			// Saved nodes keep their connections after the screen closes. Only unsaved ones are
			// dropped.
			for(NodeConnection node : new ArrayList<NodeConnection>(connectedNodes.values())) {
				if(!node.isPairing()) {
					connectedNodes.remove(node.getDevice().getAddress());
					node.disconnect();
				}
			}			
			super.finishActivity();
		}
}
