/*
 * Finds a USB device with a fixed vendor and product id, claims its two interfaces and checks its
 * identity string, then reads notifications on a background thread and counts revolutions in a
 * static SpeedSensor. onStartCommand drives the sequence: find the device, openDevice,
 * identifyDevice, then startReading. disconnect runs on detach or when the identity check fails;
 * it sets stopped so readLoop ends, and it releases the connection. sendCommand and readLoop share
 * the same requests and buffers.
 */
package sk.rentario.corvus.hardwaretoys;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.IBinder;

import java.nio.ByteBuffer;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.hrm.SpeedSensor;
import app.hrm.TrackStats;

public class USBToyService extends Service implements ToneSequences
{
	public UsbDevice device = null;
	public UsbManager usbManager = null;
	public UsbDeviceConnection connection = null;
	public UsbInterface controlInterface;
	public UsbInterface dataInterface;
	public UsbEndpoint outEndpoint;
	public UsbEndpoint inEndpoint;
	public UsbRequest inRequest;
	public UsbRequest outRequest;
	public ByteBuffer inBuffer;
	public ByteBuffer outBuffer;
	
	public String lastResponse = null;
	
	public boolean stopped = false;
	
	/**
	 * Static so getSharedState hands the same sensor to callers outside the service; its usable
	 * flag is false while readLoop runs and true again after disconnect.
	 */
	public static SpeedSensor sharedState = new SpeedSensor();
	
	public static TrackStats getSharedState() {	return sharedState;	}
	
	
	/**
	 * Setting stopped first lets readLoop leave its wait and its loop; interfaces are released
	 * only when a connection exists.
	 */
	public void disconnect()
	{
		try
		{
			stopped = true;
			
			sharedState.usable = true;

			AppContext.instance.usbState.set(19, true);
			
			if(null!=connection)
			{

				connection.releaseInterface(dataInterface);
				connection.releaseInterface(controlInterface);
				connection.close();
			}
			
			device = null;
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * lastResponse keeps the first reply line, which onStartCommand then compares with CORDEV01;
	 * only an empty reply counts as failure here.
	 */
	public boolean identifyDevice()
	{
		lastResponse = sendCommand("id get\r", true);
		
		if("".equals(lastResponse)) 
			return false;
		
		return true; 
	}

	public boolean openDevice()
	{
		connection = usbManager.openDevice(device);
		if(null == connection)
			return false;
           
		outEndpoint = inEndpoint = null;  

		try {
				controlInterface = device.getInterface(0);
				if(!connection.claimInterface(controlInterface, true)) 
					throw new Exception("claim control if");  

				dataInterface = device.getInterface(1);
				if(!connection.claimInterface(dataInterface, true)) 
					throw new Exception("claim data if");  

				int i =0;
				controlInterface.getEndpoint(i);
				i =0 ;
				// Endpoint 0 of the data interface is used for writing and endpoint 1 for reading.
				outEndpoint = dataInterface.getEndpoint(i);
				i =1 ;
				inEndpoint = dataInterface.getEndpoint(i);

        } catch(Exception ex) {
                // A failed claim closes and drops the connection, so openDevice returns false with
                // nothing left open.
                connection.close();
                connection = null;
                return false;
        }

        inRequest = new UsbRequest();
        inRequest.initialize(connection, inEndpoint);
        // Each buffer holds one max-size packet of its endpoint, so one queued request moves at
        // most that many bytes.
        inBuffer = ByteBuffer.allocate(inEndpoint.getMaxPacketSize());

        outRequest = new UsbRequest();
        outRequest.initialize(connection, outEndpoint);
        outBuffer = ByteBuffer.allocate(outEndpoint.getMaxPacketSize());

        return true;
	}
	
	  public BroadcastReceiver detachReceiver = new BroadcastReceiver() 
	  {
		    @Override
		    public void onReceive(Context context, Intent intent) 
		    {
		      onDeviceDetached(intent);
		    }
	  };
	
	  public void onDeviceDetached(Intent intent) 
	  {
	      String action = intent.getAction();
	      if (!UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) 
	        return;
	      
	      UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	      if (usbDevice == null) 
	        return;

	      // Only the vendor and product pair matched in onStartCommand triggers disconnect; other
	      // detached devices are ignored.
	      if (usbDevice.getVendorId() != 10777 || usbDevice.getProductId() != 2048)
	        return;

	      // Unregistering is not done here; the receiver stays registered for the service's
	      // lifetime.
	      disconnect();
	  }
	  
	  public boolean startReading()
	  {
		  	// Notifications are switched off while the direction command is sent and then switched
		  	// on again; each command's reply is read and dropped.
		  	sendCommand("gpio notify off\r", true);
			sendCommand("gpio iodir 20\r", true);
			sendCommand("gpio notify on\r", true);

			AppUtils.showDialog(4, "", String.format(AppUtils.getLocalizedString("msg_deviceconnected"), 
					AppUtils.getLocalizedString("msg_tachometer")));
			
		    // readLoop blocks on USB waits, so it runs on its own thread at maximum priority
		    // instead of the caller's.
		    Thread t = new Thread ( new Runnable() 	{ @Override public void run() { readLoop(); }	} );
		    t.setPriority(Thread.MAX_PRIORITY);
		   	t.start();
		   	
		   	return true;
	  }

	public void readLoop()
	{
		stopped = false;
		sharedState.usable = false;
		
		while(!stopped)
		{
			// Queues one read and waits until the completed request is this read request; a stop
			// during the wait breaks out before the buffer is parsed.
			if (inRequest.queue(inBuffer, inBuffer.capacity())) 
	        {
	                while (!stopped && connection.requestWait() != inRequest);
	        }
			if(stopped)
				break;
			
			String str = new String(inBuffer.array());
			
			// Each packet whose text contains #00 counts as one revolution on the shared sensor.
			if(str.contains("#00"))
			{
				sharedState.onRevolution();
				continue;
			}
			if(str.contains("#20"))
			{
				
			}
		}	
		AppUtils.showDialog(4, "", "odpojene zariadenie");
	}

	public String sendCommand(String command, boolean readResponse)
	{
		// Both buffers are cleared first because they are reused by every command and by readLoop,
		// so put starts at position 0.
		outBuffer.clear();
		inBuffer.clear();
		String response = "";

		if(null != command)
		{
			outBuffer.put(command.getBytes());

			// Queues exactly command.length() bytes; a failed queue returns the marker string
			// writeerror instead of a reply.
			if(!outRequest.queue(outBuffer, command.length()))
			{
				return "writeerror";
			}
			while(connection.requestWait() != outRequest);
		}
		if(readResponse)
		{
			/* discard the first read of the answer */
			boolean res = inRequest.queue(inBuffer, inBuffer.capacity());
			if(res)
			{
				while(connection.requestWait() != inRequest);
				inBuffer.clear();

				/* reading the real answer */
				res = inRequest.queue(inBuffer, inBuffer.capacity());
				if(res)
				{
					while(connection.requestWait() != inRequest);
					response = new String(inBuffer.array());

					// The reply is cut at the first carriage return (code 13), so CORDEV01
					// followed by a CR becomes CORDEV01; with no CR the whole buffer text is kept.
					int cp = response.indexOf(13);
					if(cp >= 0)
						response = response.substring(0, cp);
				}
			}
		}
		
		// An empty string means nothing was read, either because readResponse was false or because
		// a read could not be queued.
		return response;
	}
	
	  @Override
	  public IBinder onBind(Intent intent) 
	  {
	    return null;
	  }

	  @Override
	  public void onCreate() 
	  {
		    super.onCreate();
		    // Registered once per service instance, so unplugging the matching device calls
		    // disconnect.
		    registerReceiver(detachReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
	  }
	  
	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId) 
	  {
		  // Each failed step (no manager, no matching device, failed open or identify) returns 0
		  // without calling super.
		  usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

		    if (null == usbManager) 
		      return 0;

		    for (UsbDevice i : usbManager.getDeviceList().values())
		    {
		      // If several devices match, the last one in the list is kept.
		      if (i.getVendorId() == 10777 && i.getProductId() == 2048)
		        device = i;
		    }
		    if (device == null) 
		      return 0;
		    
		    if(!openDevice())
		    	return 0;
		    
		    if(!identifyDevice())
		    	return 0;
		    
		    // A wrong identity string or a failed start shows an error dialog and disconnects;
		    // because of short-circuit evaluation, startReading runs only after a CORDEV01 reply.
		    if(!"CORDEV01".equals(lastResponse) || !startReading())
		    {
		    	AppUtils.showDialog(4, "", AppUtils.getLocalizedString("msg_unknowndevice"));
		    	disconnect();
		    }

		    return super.onStartCommand(intent, flags, startId);
	  }
}
