/*
 * Lists stored Bluetooth LE tags, rings the selected one, scans for new ones and deletes them.
 * Stored tags are rows of a SQLite table "nodes" (mac, description) in ".metadata" under
 * dataDir/thingslocator, while live BeenodeNode objects sit in a static map keyed by MAC address,
 * so stored connections outlive the screen. queryNodes matches the map to the table, creating or
 * reconnecting nodes, and returns the cursor the list displays. Command 0 scans for devices whose
 * name contains "BEENODE"; a successful request 107 then passes the returned description to
 * saveNode, which writes the row. With the connectthingsonly extra the screen only connects stored
 * nodes and closes.
 */
package sk.rentario.corvus.beenode;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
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

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.ListDbActivity;
import sk.rentario.corvus.MenuActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;

public class BeenodeMainActivity extends ListDbActivity implements BluetoothAdapter.LeScanCallback
{
	/**
	 * Raw map of MAC string to BeenodeNode in insertion order, shared by all instances and by the
	 * static helpers.
	 */
	protected static Map nodesByAddress = new LinkedHashMap();
	/**
	 * Single shared handle: openDatabase opens it once, closeScreen closes it and sets it to null.
	 */
	protected static SQLiteDatabase database = null;

	protected BluetoothManager bluetoothManager;
	protected BluetoothAdapter bluetoothAdapter;
	protected NodeScanner scanner;

	/**
	 * While non-null, addScannedDevice ignores new devices; starting a scan or a cancelled request
	 * 107 clears it.
	 */
	protected String selectedAddress;
	protected BeenodeNode selectedNode;
	protected int selectedState;

	protected CountDownTimer refreshTimer;
	protected BroadcastReceiver pairingReceiver;

	public BeenodeMainActivity()
	{
		super();

		bluetoothManager = null;
		bluetoothAdapter = null;
		scanner = null;
		selectedAddress = null;
		selectedNode = null;
		selectedState = 0;

		// Runs for 360000000 ms with a tick every 1000 ms; started in onResume and cancelled in
		// onPause.
		refreshTimer = new IdleTimer(this, 360000000l, 1000l);
		pairingReceiver = new PairingReceiver(this);
	}

	public static void disconnectAllNodes()
	{
		// Iterates over a copy so removing entries does not disturb the loop.
		for (BeenodeNode n : new ArrayList<BeenodeNode>(nodesByAddress.values()))
		{
			nodesByAddress.remove(n.getDevice().getAddress());
			n.disconnect();
		}
	}

	/**
	 * With fullClose the cursor is closed and null returned, so only the node syncing matters to
	 * that caller. Without an enabled adapter no nodes are touched. Each row's node is created as
	 * stored if absent, or told to reconnect unless in state 4, which updateView shows as
	 * connected.
	 */
	public static Cursor queryNodes(BluetoothAdapter bluetoothAdapter, boolean fullClose)
	{
		BluetoothManager bluetoothManager;
		String address;
		Cursor c1;
		BeenodeNode n;

		openDatabase(fullClose);
		if (database == null)
			return null;

		c1 = database.rawQuery("select * from nodes;", null);
		if (bluetoothAdapter == null)
		{
			bluetoothManager = (BluetoothManager)AppContext.instance.context.getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
		}
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
		{
			if (fullClose)
			{
				if (c1 != null)
					c1.close();
				return null;
			}
			return c1;
		}

		c1.moveToFirst();
		while (!c1.isAfterLast())
		{
			address = c1.getString(c1.getColumnIndex("mac"));
			// Advanced before the row is handled, so the loop always moves on.
			c1.moveToNext();

			if (nodesByAddress.containsKey(address))
			{
				n = (BeenodeNode)nodesByAddress.get(address);
				if (n.getState() != 4)
					n.connect(true);
			}
			else
			{
				n = new BeenodeNode(AppContext.instance.context, bluetoothAdapter.getRemoteDevice(address), true);
				nodesByAddress.put(address, n);
			}
		}
		// Rewound so callers start reading at the first row.
		c1.moveToFirst();

		if (fullClose)
		{
			if (c1 != null)
				c1.close();
			return null;
		}
		return c1;
	}

	protected static void openDatabase(boolean fullClose)
	{
		if (database != null)
			return;

		File d = new File(AppContext.instance.dataDir + "/" + "thingslocator");
		try
		{
			if (!d.exists())
			{
				// Connect-only callers never create the directory; the database stays null and
				// queryNodes returns null.
				if (fullClose)
					return;
				d.mkdirs();
			}

			database = SQLiteDatabase.openOrCreateDatabase(d.getAbsolutePath() + "/.metadata", null);
			database.execSQL("CREATE TABLE IF NOT EXISTS nodes(mac VARCHAR,description VARCHAR);");
		}
		catch (Exception ex)
		{
			// A partly opened database is closed and the handle reset, so the next call retries.
			if (database != null)
				database.close();
			database = null;
		}
	}

	@Override
	protected void onDeletePressed()
	{
		deleteSelected(true);
	}

	@Override
	protected void closeScreen()
	{
		BeenodeNode n;

		try
		{
			// The receiver is registered only when a scan starts, so unregistering may throw and
			// is ignored.
			unregisterReceiver(pairingReceiver);
		}
		catch (Exception ex) {}

		// Stops with the API that started the scan: the LE scanner when present, otherwise the
		// adapter's legacy call.
		if (scanner != null && scanner.leScanner != null)
			scanner.leScanner.stopScan(scanner.scanCallback);
		else if (bluetoothAdapter != null)
			bluetoothAdapter.stopLeScan(this);
		scanner = null;

		if (database != null)
			database.close();
		database = null;

		// only stored nodes stay connected
		for (Object nd : new ArrayList<Object>(nodesByAddress.values()))
		{
			n = (BeenodeNode)nd;
			if (!n.isStored())
			{
				nodesByAddress.remove(n.getDevice().getAddress());
				n.disconnect();
			}
		}
		super.closeScreen();
	}

	protected void reloadList()
	{
		// The new cursor is fetched before the old one is closed, and the list restarts at row 0.
		Cursor c1 = queryNodes(bluetoothAdapter, false);
		if (cursor != null)
			cursor.close();
		cursor = c1;
		cursorPosition = 0;
		updateView(0);
	}

	protected void addScannedDevice(BluetoothDevice device)
	{
		if (selectedAddress != null)
			return;

		// The name match ignores case; scanned nodes start as not stored.
		if (device.getName() != null && device.getName().toUpperCase().contains("BEENODE") && !nodesByAddress.containsKey(device.getAddress()))
			nodesByAddress.put(device.getAddress(), new BeenodeNode(this, device, false));
	}

	@Override
	protected void readExtras(Bundle extras)
	{
		if (!hasPermissions(permissions))
		{
			// The permission request is launched only in interactive mode; the screen closes
			// either way.
			if (!extras.getBoolean("connectthingsonly", false))
				MenuActivity.launchWithArgs(this, permissions);
			closeScreen();
			return;
		}

		// From Lollipop on, scanning goes through BluetoothLeScanner; older systems use
		// startLeScan with this activity as callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			scanner = new NodeScanner(this);
			scanner.scanCallback = new LeScanCallbackImpl(this);
		}

		bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null)
			bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter != null && scanner != null)
			scanner.leScanner = bluetoothAdapter.getBluetoothLeScanner();

		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() || (scanner != null && scanner.leScanner == null))
		{
			if (!extras.getBoolean("connectthingsonly", false))
				showStaticMessage(1, "", getStringResource("msg_btinitfailed"));
			finish();
			return;
		}
		reloadList();

		// reloadList has already connected the stored nodes, so connect-only mode closes
		// immediately.
		if (extras.getBoolean("connectthingsonly", false))
			closeScreen();
	}

	protected void saveNode(String m, String n)
	{
		database.execSQL("INSERT INTO nodes VALUES(?,?);", new String[]{m, n});
		((BeenodeNode)nodesByAddress.get(m)).setStored(true);
		reloadList();
	}

	@Override
	protected void returnResult(int index)
	{
		if (cursor == null || cursor.getCount() == 0 || selectedNode == null)
			return;

		selectedNode.ring();
		updateView(0);
	}

	@Override
	protected void updateView(int index)
	{
		String s;
		String c;

		if (!moveCursor(index))
			return;

		// A row whose node is not in the map, such as after a query with Bluetooth off, leaves the
		// view unchanged.
		selectedNode = (BeenodeNode)nodesByAddress.get(cursor.getString(cursor.getColumnIndex("mac")));
		if (selectedNode == null)
			return;

		displayText = itemText = cursor.getString(cursor.getColumnIndex("description"));
		selectedState = selectedNode.getState();

		s = getStringResource("msg_not_connected");
		// Battery is appended only when known, e.g. level 80 gives "(80%)" after the connected
		// text; state 6 reads as ringing.
		if (selectedState == 4)
			s = getStringResource("msg_connected") + (selectedNode.getBatteryLevel() != -1 ? ("(" + selectedNode.getBatteryLevel() + "%)"):"");
		else if (selectedState == 6)
			s = getStringResource("msg_ringing");

		AppContext.instance.speech.speak(((hasDelimitedItems && isItemDisabled(selectedItem)) ? getStringResource("msg_not_available") : "") + itemText + s + buildCounterSuffix());

		if (s.length() > 0)
		{
			c = palette.valueColor;
			s = "<br/>" + "<font" + (!c.equals("") ? (" color='" + c + "'") : "") + ">" + s + "</font>";
		}
		messageView.setText(Html.fromHtml(displayText + s));
	}

	@Override
	protected void handleCommand(int cmd)
	{
		switch (cmd)
		{
			case 1 :
				// Unlike closeScreen alone, this also disconnects stored nodes.
				disconnectAllNodes();
				closeScreen();
				break;
			case 0 :
				selectedAddress = null;
				registerReceiver(pairingReceiver, new IntentFilter("sk.rentario.corvus.beenodepairing"));
				if (scanner != null)
					scanner.leScanner.startScan(scanner.scanCallback);
				else
					bluetoothAdapter.startLeScan(this);
				loading = true;
				updateView(0);
				(new Handler()).postDelayed(new DelayedStopTask(this), 1000l * 10l);
				break;
			case 513 :
				deleteSelected(true);
				break;
		}
	}

	protected void deleteSelected(boolean ask)
	{
		String a;
		if (cursor == null || cursor.getCount() == 0 || selectedNode == null)
			return;

		if (ask)
			openResourceList(getStringResource("title_deleteitem"), R.array.okcancelstr, 108);
		else
		{
			// The node leaves the map and is disconnected before its row is deleted and the list
			// reloaded.
			a = selectedNode.getDevice().getAddress();
			nodesByAddress.remove(a);
			selectedNode.disconnect();
			selectedNode = null;
			database.execSQL("DELETE FROM nodes where mac=?;", new String[]{a});
			reloadList();
		}
	}

	@Override
	protected void onTouchLower()
	{
		if (touchMode == 1)
			deleteSelected(true);
		else
			super.onTouchLower();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK)
		{
			if (requestCode == 107)
			{
				((BeenodeNode)nodesByAddress.get(selectedAddress)).disconnect();
				nodesByAddress.remove(selectedAddress);
				selectedAddress = null;
			}
			return;
		}
		switch (requestCode)
		{
			case 107 :
				saveNode(selectedAddress, data.getExtras().getString("text", ""));
				break;
			case 108 :
				if (data.getExtras().getInt("position", -1) == 500)
					deleteSelected(false);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		blocked = true;
		permissions = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.BLUETOOTH,
			Manifest.permission.BLUETOOTH_ADMIN
		};

		Intent intent = getIntent();
		intent.putExtra("strings", new int[]{R.array.nostrings});
		intent.putExtra("title", getStringResource("title_beenode"));
		if (intent.getBooleanExtra("connectthingsonly", false))
			intent.putExtra("setvisible", false);
		setIntent(intent);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		addScannedDevice(device);
	}

	@Override
	protected void onDefaultHelp()
	{
		Intent i;

		if (loading)
			return;
		i = new Intent(this, ListActivity.class);
		i.putExtra("strings", new int[]{R.array.thingsfindercontextstr, R.array.itemdeletestr});
		i.putExtra("title", getStringResource("title_menu"));
		startActivityForResult(i, 103);
	}

	@Override
	protected void onPause()
	{
		refreshTimer.cancel();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		refreshTimer.start();
		super.onResume();
	}
}
