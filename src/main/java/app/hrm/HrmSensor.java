/*
 * Connects over Bluetooth RFCOMM to the first bonded device whose name starts with HXM and reads
 * its stream on a background thread. The reader builds 60-byte packets and passes each complete
 * one to HeartRateStats, along with a speed taken from the track session. connect2 returns a
 * message key on failure or null on success. The shared stopped flag ends the reader loop and also
 * serves as the connection status.
 */
package app.hrm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.util.Set;
import java.util.UUID;

import app.core2.AppUtils;

public class HrmSensor implements HrmConnection {
    public BluetoothAdapter adapter = null;
    public BluetoothSocket socket = null;
    public BluetoothDevice device = null;
	public InputStream inputStream = null;
	public Thread readerThread = null;
	public byte[] buffer = null;

    public int bufferLength = 0;
	/**
	 * Volatile because close and the reader thread change it from different threads while the loop
	 * polls it.
	 */
	public volatile boolean stopped = true;
	public HeartRateStats stats;
	public TrackStats session;
	
	public HrmSensor(TrackStats session, HeartRateStats stats) {
		this.session = session;
		this.stats = stats;
	}
	
	public String connect2()
	{
        adapter = BluetoothAdapter.getDefaultAdapter();;
        if (adapter == null || !adapter.isEnabled()) return "msg_btinitfailed";

        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        for (BluetoothDevice d : devices)
        {
            if (d.getName().startsWith("HXM")) {
                device = d;
                break;
            }
        }
        if (device == null) {
            adapter = null;
            return "msg_nohrmfound";
        }

		try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            socket = device.createRfcommSocketToServiceRecord(uuid);
			socket.connect();
			inputStream = socket.getInputStream();
			startReader();
		}
		catch (Exception e) {
			// Any failure in socket setup or reader start closes what was opened and returns the
			// init-failure key.
			close();
			return "msg_btinitfailed";
		}
		
		return null;
	}
	
	public void startReader() {
		// Partial-packet state is reset before the thread starts, so a reconnect never mixes old
		// bytes into the first packet.
		stopped = false;
		bufferLength = 0;
		buffer = new byte[60];
		readerThread = new Thread(readTask);
		readerThread.start();
	}
	
	public void close() {
		if (socket == null)
		{
			return;
		}
		
		try {
			stopped = true;
			if (inputStream != null) inputStream.close();
			socket.close();
		}
		catch (Exception e) {
		}
	}
	
	public boolean isConnected() {
		return !stopped;
	}
	
	public Runnable readTask = new Runnable() {
        public void run() {
        	byte[] bytes = new byte[60];
            while (!Thread.currentThread().isInterrupted() && !stopped) {
            	try {
            		// available() is checked first, so read never blocks; with no data the loop
            		// just goes round again and rechecks stopped.
            		int availableBytes = inputStream.available();
            		if (availableBytes > 0) {
            			// Never past the end of the current 60-byte packet; the rest comes next round.
            			availableBytes = inputStream.read(bytes, 0, Math.min(availableBytes, 60 - bufferLength));
						System.arraycopy(bytes, 0, buffer, bufferLength, availableBytes);
            			bufferLength+= availableBytes;
            			
            			// a full 60-byte packet carries the heart rate at byte 12
            			if (bufferLength == 60) {
	            			// Speed is passed only when a session exists and its usable flag is
	            			// false; otherwise 0 is passed, so the sample counts toward the
	            			// overall average but not the moving one.
	            			stats.addSample(buffer[12]&0xff, buffer[11]&0xff, session!=null&&!session.usable?session.getSpeed():0);
	            			bufferLength = 0;
            			}
            		}
            	}
            	catch (Exception e3) {
            		stopped = true;
					AppUtils.showDialog(0, "", "ahoj"+e3.toString());
            	}

            }
        }
	};
}
