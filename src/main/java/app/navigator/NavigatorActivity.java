/*
 * Runs a spoken navigation screen built from location fixes and rotation-vector sensor events,
 * keeping position, speed, bearing and azimuth in shared fields that five status items read,
 * display and speak. Each 3D fix goes to onLocationChanged, which may start a background reverse
 * geocode, append a point to route while recording, and step through route points while
 * navigating. Navigation and recording use negative sentinel values in navigationIndex and
 * trackRecordingId for the idle, preparing and pending states, and onActivityResultHost moves
 * these along as group, route and point pickers return. onArgumentsLoaded starts GPS, compass,
 * audio, route loading and the tick timer, and finishActivity undoes them, but refuses to close
 * while recording or navigating.
 */
package app.navigator;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;

import java.net.URL;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneGenerator2;
import app.location.LocationTracker;

import sk.rentario.corvus.R;
import sk.rentario.corvus.SensorsService;
import sk.rentario.corvus.UIUniversalActivity;

public class NavigatorActivity extends ListDialogActivity implements LocationListener, SensorEventListener
{
	/**
	 * Fix accuracy in meters above which a spoken low-accuracy warning may be given and below
	 * which the warning timer is reset; exactly 20 does neither.
	 */
	static final int MINIMUM_ACCURACY_METERS=20;
	/**
	 * If fewer stored points than this lie within the places radius, loadPlacesInBackground asks
	 * the remote places service for more.
	 */
	static final int MAX_CORVUS_PLACES=5;
	/**
	 * In gps direction mode, a bearing older than this many milliseconds makes describeTarget put
	 * "probably" before the direction.
	 */
	static final int MSEC_TO_HEADING=10000;
	/**
	 * Default km/h threshold for isMovingFast, used when setting S_10139 is missing.
	 */
	static final int MIN_SPEED_FOR_DIR_KMH=2;
	/**
	 * A fix that reports fewer satellites than this counts as no 3D fix (gpsStatus 1); a fix with
	 * no satellite count still counts as 2.
	 */
	static final int MINIMUM_GPS_SATELLITES=3;
	static final int MIN_TRACK_POINT_SPACING=40;// meters
	static final int GOOGLE_PLACES_RADIUS=100;
	/**
	 * Minimum milliseconds between recorded points, measured against trackRecordingId, which holds
	 * the last recorded point's timestamp.
	 */
	static final int TRACK_POINT_DELTA_T=5000;
	/**
	 * requestGeocode skips a new lookup while the position stays this close to the last geocoded
	 * point and accuracy has not improved.
	 */
	static final int MAX_PLACES_GEOCODE_DIST=100;//meters
	/**
	 * Minimum milliseconds between spoken next-point announcements in advanceNavigation.
	 */
	static final int NEW_POINT_TIMEOUT=5000;
	/**
	 * Slot of currentPoint and geocodedPoint that holds fix accuracy in meters; slots 0 and 1 hold
	 * latitude and longitude.
	 */
	static final int current_point_accuracy_index=2;
	/**
	 * Set at the end of onArgumentsLoaded and cleared in finishActivity, so getInstance returns
	 * null outside that span.
	 */
	public static NavigatorActivity instance;
	public ToneGenerator2 audioPlayer=null;
	/**
	 * Becomes 1 when setGpsEnabled registers the listener, 1 or 2 on each fix depending on
	 * satellite count, and 0 when disabled; most items and actions need 2.
	 */
	public int gpsStatus=0;//0 não 1 sim 2 conectado
	public long fixTime=0; //time of last fix in miliseconds
	/**
	 * This array is put into intents directly as the reference point.
	 */
	public double [] currentPoint=new double[3];
	public float speed=0f;//m/sec
	public int satelliteCount;
	/**
	 * Updated only when a fix carries a bearing and isMovingFast is true, so it keeps the last
	 * heading while standing still; -1 until then.
	 */
	public float bearing=-1;//0-360 degrees
	public long bearingTime=0;//da última variação
	/**
	 * Copied from currentPoint when each reverse geocode starts, so requestGeocode can measure
	 * distance and accuracy change against it.
	 */
	public double [] geocodedPoint=new double[3];//posição geocoded
	/**
	 * Fix time of the last warning or the last good-accuracy fix; warnings are at least 5000 ms of
	 * fix time apart.
	 */
	public long accuracyWarnTime=0;//da última mensagem
	/**
	 * Becomes 1 after registration and 2 only when the first rotation-vector event arrives; item 5
	 * is disabled at 0.
	 */
	public int compassStatus=0; //0 não 1 sim 2 conectado
	/**
	 * Written under the activity lock by the geocoding thread; while it is null every fix calls
	 * requestGeocode.
	 */
	public GeoPoint currentPlace=null;
	/**
	 * Rebuilt by loadPlacesInBackground from stored points near the position plus any remote
	 * places.
	 */
	public PointStore placesResults=new PointStore();
	/**
	 * Points of the default group; navigation walks it by navigationIndex, and track recording
	 * appends to it.
	 */
	public PointStore route=new PointStore();
	/**
	 * Points of the favorites group, loaded by loadRoute.
	 */
	public PointStore track=new PointStore();
	public Geocoder geocoder=null;
	/**
	 * Background threads post their UI updates through this handler.
	 */
	public Handler handler=new Handler(); 
	/**
	 * Non-null while a places lookup runs; selectItem ignores item 3 during that time.
	 */
	public Thread placesThread=null;
	/**
	 * Non-null while a reverse geocode runs, which makes requestGeocode return at once.
	 */
	public Thread addressThread=null;
	/**
	 * Any value above -1 means recording; 0 lets the first point record at once, since the current
	 * time is far more than 5000 past 0. A cancelled picker turns -2 back to -1, and a loaded
	 * group turns it into 0.
	 */
	public long trackRecordingId=-1;//tempo do último ponto gravado, 0 início, -1 ou -2 (preparação início a gravar)
	/**
	 * -2 is set when the group or route picker opens, after which loadSavedRoute prompts; -3 means
	 * the user was over 50 m from the first point and must pick a start point (request 44). Moving
	 * past the last point resets it to -1.
	 */
	public int navigationIndex=-1;//do ponto no route. -1 ou -2 (preparação início navegação) -3 (navegação pendente)
	public GeoPoint targetPoint=null;
	/**
	 * Reset to 0 when the target advances so the next announcement is spoken immediately.
	 */
	public long lastPointTime=0;
	/**
	 * Selects whether describeTarget measures relative direction from the compass azimuth or the
	 * gps bearing; set by list result 5.
	 */
	public int directionSource=0;//0 gps 1 compass	
	
	/**
	 * Kept in degrees 0-360 by onSensorChanged.
	 */
	public double azimuth=0;//read from sensor manager
	/**
	 * Scratch buffers reused on every sensor event.
	 */
	public float[] rotationMatrix = new float[9];
	public float[] orientation = new float[3];
	
	/**
	 * Ticks every second for 24 hours and restarts itself when finished, so it runs until
	 * finishActivity cancels it.
	 */
	public CountDownTimer tickTimer= new CountDownTimer(60*60*24*1000,1000)
	{
		@Override
		public void onFinish()
		{
			tickTimer.start();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			if (hasFocus())
			{
				// Passing true keeps updateItem from speaking, so the refresh is silent.
				updateItem(0, true);
			}
		}
	};
	
	/**
	 * Fires 15 s after its last start; each 3D fix restarts it, so once the first good fix has
	 * arrived warnNoGps repeats every 15 s while no 3D fix comes.
	 */
	public CountDownTimer gpsWatchdog=new CountDownTimer(15000,15000)
	{

		@Override
		public void onFinish()
		{
			warnNoGps();
			gpsWatchdog.start();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
		}
		
		
	};

	
	/**
	 * Created once with the activity and started by startLoadingTrack.
	 */
	public Thread loadThread=new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				loadRouteInBackground();
			}
		});
	
	/**
	 * Rebuilds the audio waveform when setting S_10134 changes; registered when the main menu
	 * opens and unregistered in finishActivity.
	 */
	public SharedPreferences.OnSharedPreferenceChangeListener prefsListener=new SharedPreferences.OnSharedPreferenceChangeListener()
	{		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			if("S_10134".equals(key))
			{
				setupAudioPlayer();
			}
		}
	};

	public static NavigatorActivity getInstance()
	{
		return instance;
	}

	
	/**
	 * Sets loading so selectItem ignores choices until loadRouteInBackground posts loading=false
	 * back to the UI thread.
	 */
	public void startLoadingTrack()
	{
		loading=true;
		updateItem(0,false);
		loadThread.start();
	}
	
	/**
	 * With promptUser, shows the direction list; its result 110 sorts the route by time and calls
	 * back with false. Without it, the user must be within 50 m of the first point, or navigation
	 * goes to -3 and the points list opens as a chooser (request 44).
	 */
	public void navigateToRoute(boolean promptUser)//targetPoint defined when navigationIndex defined
	{
		// Reset first so that every early return leaves navigation idle.
		navigationIndex=-1;
		
		if (gpsStatus !=2)
		{
			showNoticeCode(1,"", translate("msg_nogpsconnected"), -1);
			return;
		}
		
		if  (route.size()==0)//empty route
		{
			showNoticeCode(1,"", translate("msg_emptygroup"), -1);
			return;
		}
		
		if (promptUser)
		{
			showIntList(translate("title_navigationdirection"), R.array.navigationdirectionstr, 110);
			return;
		}
		
		navigationIndex=0;
		
		targetPoint=route.getPoint(0);
		
		if ((targetPoint==null) || (GeoPoint.distanceMeters(currentPoint, new double[]{targetPoint.latitude,targetPoint.longitude})>50))//is user near ?
		{
			navigationIndex=-3;
			targetPoint=null;
			selectItem(4);
			showNoticeCode(1,"", translate("msg_outoftrack"), -1);
			return;
		}
			
		// advanceNavigation then checks whether the first point is already within advance distance
		// and announces the target.
		audioPlayer.playDefault(16, true);
		advanceNavigation();
	}
	
	/**
	 * Registration goes through SensorsService; when the sensor is missing, compassStatus is left
	 * as it was.
	 */
	public synchronized void setCompassEnabled(boolean enabled)
	{
		if (!enabled)
		{
			SensorsService.unregisterSensorListener(this);
			compassStatus=0;
			return;
		}
		
		if (!SensorsService.isSensorAvailable())//no rotation vector sensor
		{
			showNoticeCode(1,"", translate("msg_nocompass"), -1);
			return;
		}
		
		SensorsService.registerSensorListener(this, getApplicationContext2());
		
		compassStatus = 1;//waiting for sensor changed
		
	}

	/**
	 * gpsStatus stays 1 until onLocationChanged sees a 3D fix.
	 */
	public synchronized void setGpsEnabled(boolean enabled)
	{
		if (!enabled)
		{
			gpsWatchdog.cancel();
			SensorsService.unregisterLocationListener(this);
			gpsStatus=0;
			return;
		}
		
		if (!SensorsService.isGpsAvailable())//no gps service or permission
		{
			showNoticeCode(1,"", translate("msg_nogps"), -1);			
			return;
		}
		
		SensorsService.registerLocationListener(this, getApplicationContext2());		
		gpsStatus=1;
		
	}

	/**
	 * Speed in m/s times 3.6 gives km/h, which is compared with S_10138 (default 20). Below it a
	 * point is passed within S_10136 meters (default 5), at or above it within S_10137 (default
	 * 100). Example: 10 m/s is 36 km/h, so under 100 m advances; 1 m/s is 3.6 km/h and needs under
	 * 5 m.
	 */
	public boolean shouldAdvancePoint(int distanceMeters)
	{
		if (gpsStatus !=2) return false;
		
		if ((speed*3.6<AppContext.instance.settings.getFloat("S_10138", 20)) && (distanceMeters<AppContext.instance.settings.getInt("S_10136", 5))) return true;
		
		if ((speed*3.6>=AppContext.instance.settings.getFloat("S_10138", 20)) && (distanceMeters<AppContext.instance.settings.getInt("S_10137", 100))) return true;
		
		return false;
	}
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data)
	{
		// Cancelling undoes the preparing states -2 and -3 so the related menu items work again.
		if (resultCode != Activity.RESULT_OK)//user canceled operation
		{
			if (trackRecordingId==-2) trackRecordingId=-1;
			if ((navigationIndex==-2) || (navigationIndex==-3)) navigationIndex=-1;
			
			// loadSavedRoute with no stored default group replaces route with an empty store,
			// matching the cleared default.
			if ((PointStore.getDefaultGroupId() == -1) && (route.isGroupSelected()))
					{
						loadSavedRoute();//reload default group
					}
			
			return;
		}

		switch (requestCode)
		{
			case 1:
			{
				// The space list result reloads both route and track.
				loadRoute();
			}
			break;
		
			case 2:
			case 20://route finder result
			{
				// The chosen group or found route is loaded, and loadSavedRoute continues any
				// pending recording or navigation from the sentinel values.
				loadSavedRoute();
			}
			break;
			
			case 4:
			{
				int listPosition = data.getExtras().getInt("position");
				
				// Position 501 leaves navigation as it is; any other position becomes the mode
				// passed to toggleNavigation.
				if (listPosition == 501) break;
				
				toggleNavigation(false,listPosition);						
			}
			break;
			
			case 5:
			{
				directionSource=data.getExtras().getInt("position",0);						
			}
			break;
			
			case 44://point chosen from the list
			{
				// While navigating, the chosen point silently becomes the new target; in the -3
				// waiting state it also starts navigation from that point.
				if  (navigationIndex > -1)
				{
					navigationIndex=data.getExtras().getInt("listposition");
					targetPoint=route.getPoint(navigationIndex);
				}
				else if (navigationIndex == -3)//start from chosen point
				{
					navigationIndex=data.getExtras().getInt("listposition");
					targetPoint=route.getPoint(navigationIndex);
					audioPlayer.playDefault(16, true);
					advanceNavigation();
				}
			}
			break;
			
			case 110:
			{
				// Position 2 passes true to sortByTime; navigation then starts without a further
				// prompt.
				route.sortByTime(data.getExtras().getInt("position") == 2);
				navigateToRoute(false);
			}
			break;
			
			case 107:
			{
				// Only position 500 of the stop confirmation stops recording.
				if (data.getExtras().getInt("position") == 500)//stop
				{
					toggleTrackRecording(false, 0);
				}
			}
			break;
			
			case 108:
			{
				// The position becomes the toggleTrackRecording command: 1 records into the
				// current group, and 2 or 500 opens the group picker.
				toggleTrackRecording(false, data.getExtras().getInt("position", 0));						
			}
			break;
			
			default:
				super.onActivityResultHost(requestCode, resultCode, data);
		}
	}

	
	@Override
	public boolean canHandleIntent(Intent i)
	{
		// A null activity means the host is not attached, so the intent is refused before ready is
		// set.
		if (activity==null) return false;//not ready
		
		ready=true;
		
		pendingPermissions=new String[]
				{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.BODY_SENSORS
				};

		i.putExtra("strings",new int[] {R.array.navigatormainstr});
		
		i.putExtra("title", translate("title_navigator"));
		
		return super.canHandleIntent(i);
	}
	
	
	/**
	 * Builds the status text of the current item from the GPS or compass state and shows it as
	 * HTML, with disabled items drawn in disabledColor. Unless autoSelected, it also speaks the
	 * text, prefixed with not-available when hasCodes is set and the item is disabled.
	 */
	@Override
	public void updateItem(int which, boolean autoSelected)
	{
		if (!moveAndShow(which,autoSelected)) return;
		
		String itemtext="";
		
		switch (currentItem) 
		{
			case 1://estado do gps
			{
				switch(gpsStatus)
				{
				case 0:itemtext=translate("msg_off");break;
				case 1:itemtext=translate("msg_waitingforgps");break;
				case 2:itemtext=translate("msg_connected");
					// Accuracy is appended only when the fix reported one.
					if(currentPoint[current_point_accuracy_index]>0) itemtext+=" (" + translate("msg_accuracy") + " " + currentPoint[current_point_accuracy_index] + " M)";
				}
				break;
			}
			
			case 2://velocidade linear do gps
			{
				switch(gpsStatus)
				{
				case 0:itemtext=translate("msg_off");break;
				case 1:itemtext=translate("msg_waitingforgps");break;
				// Example: 5 m/s times 3.6 shows as 18.00 KM/H.
				case 2:itemtext= String.format("%1$.2f KM/H", speed * 3.6 );break;
				}				
				break;
			}

			case 3://onde estou
			{
				switch(gpsStatus)
				{
				case 0:itemtext=translate("msg_off");break;
				case 1:itemtext=translate("msg_waitingforgps");break;
				case 2:
				{
					// Stays empty until the first reverse geocode finishes, and then falls through
					// to the undefined text.
					if (currentPlace != null) itemtext=currentPlace.name;
				}
				}				
				break;
			}
			
			case 4://rota de navegação
			{
				switch(gpsStatus)
				{
				case 0:itemtext=translate("msg_off");break;
				case 1:itemtext=translate("msg_waitingforgps");break;
				case 2:
				{
					if ((navigationIndex == -1)||(targetPoint == null)) itemtext=translate("msg_nopoint");
					else
					{
						itemtext=describeTarget();
					}
				}
				}				
				break;
			}
			case 5:
			{
				switch(compassStatus)
				{
				case 0:itemtext=translate("msg_not_connected");break;
				case 1:itemtext=translate("msg_waitingforgps");break;
				case 2:itemtext=getString2(GeoPoint.compassDirectionRes(azimuth)) + " ("+ Math.round(azimuth)+ ")";
				}				
				break;
			}
			
		}
		
		// Empty text, including items no case handles, is shown as undefined.
		if (itemtext.length()==0) itemtext=translate("msg_undefined");
		
		bodyView.setText(Html.fromHtml((isDisabled(currentItem) ?"<font color='" + KioskActivity.colors.disabledColor + "'>"+displayText+"<br/>":displayText + "<br/><font >") + itemtext + "</font>"));		
		
		if (!autoSelected) AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available"):"") + currentText + itemtext + buildCountText() );

	}
	
	@Override
	public void selectItem(int which)
	{
		if (loading) return;
		
		if(isDisabled(which)) return;//return on item field not hosted=disabled item
		
		switch (which)
		{
		case 3://locais próximos
			// Only one places lookup runs at a time; the thread clears placesThread when done.
			if (placesThread != null)
			{
				return;
			}

			placesThread=new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					loadPlacesInBackground();
					placesThread=null;
				}
			});
			
			placesThread.start();
			
			loading=true;
			
			updateItem(0,false);
			
			break;
			
		case 4://pontos próximos
			{
				Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
	            intent.putExtra("bindtogroupinstance",1);
	            
	            // The reference point, and the bearing when the compass is not delivering, are
	            // sent only with a 3D fix.
	            if (gpsStatus==2)
	            {
	            	if (compassStatus!=2)
	            	{
	            		intent.putExtra("lastdirection",bearing);
	            	}
	            intent.putExtra("referencepoint",currentPoint);
	            }
	            
	    		// While navigation is running or pending, the list opens as a chooser whose result
	    		// 44 sets the target, with the current index preselected.
	    		if (navigationIndex != -1)
	    		{
	    			intent.putExtra("chooser", true);
	    			if (navigationIndex >=0) intent.putExtra("position",navigationIndex);
	    		}
	        	
	            intent.putExtra("uiclassname",PointsListFragment.class.getCanonicalName());
	            if (navigationIndex != -1) startActivityForResultHost(intent,44);
	            else startActivityHost(intent);		
			}
			break;
			
			case 5:
			{
				showIntListPositioned(translate("title_directionsource"), R.array.navigator_directionsourcesstr, directionSource,5);
				break;
			}
			
		}
		
	}
	
	@Override
	public boolean handleMenuAction(int command)
	{
		Intent intent=null;
		
				switch (command) 
				{
				
				case 100:
				{
					// Enables GPS when it is off and disables it in both other states.
					setGpsEnabled(gpsStatus==0);
					break;
				}
				
				case 2:
				{
					intent=new Intent(getContextHost(),UIUniversalActivity.class);
					intent.putExtra("uiclassname",GroupListFragment.class.getCanonicalName());
					startActivityForResultHost(intent,command);
					return true;
				}
				
				case 1:
				{
					intent=new Intent(getContextHost(),UIUniversalActivity.class);
					intent.putExtra("uiclassname",SpaceListFragment.class.getCanonicalName());
					startActivityForResultHost(intent,command);
					return true;
				}
				
				case 3:
				{
					toggleTrackRecording(true,0);
					return true;
				}
				
				case 4:
				{
					toggleNavigation(true,0);
					return true;
				}

				case 5:
				{
					intent=new Intent(getContextHost(),UIUniversalActivity.class);
		            intent.putExtra("bindtogroupinstance",2);		            
		            if (gpsStatus==2)
		            {
		            	if (compassStatus!=2)
		            	{
		            		intent.putExtra("lastdirection",bearing);
		            	}
		            intent.putExtra("referencepoint",currentPoint);
		            }
		           
		            intent.putExtra("uiclassname",PointsListFragment.class.getCanonicalName());
		            // The break leaves intent set, so it is started at the end of the method.
		            break;//to fall to start intent
				}
				
				case 6://tools
				{
					String[] menuItems=getResources2().getStringArray(R.array.navigatorcontextmenutoolsstr);
					// When GPS is not off, the first tools entry is replaced with the GPS-off
					// label.
					if (gpsStatus!=0) menuItems[0]=getString2(R.string.item_navigatorMainScreenContextMenu_tools_gpsOff);
					showStringArray(translate("title_menu"),menuItems,103);
					return true;
				}
				
				case 517://main menu
				{
					intent=new Intent(getContextHost(),UIUniversalActivity.class);				
					intent.putExtra("title",translate("title_menu"));
					intent.putExtra("cmd", 226);
					intent.putExtra("setvisible", false);
					intent.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
					
					// Registered each time the main menu opens so the audio waveform follows
					// setting changes made there.
					AppContext.instance.settings.registerListener(prefsListener);
					
					break;//to fall to start intent
				}
				
				case 524:
				{
					showNoticeCode(4,"", translate("msg_aboutnavigator"), -1);
					return true;
				}
									
				default:
					return super.handleMenuAction(command);
				}
		
				if (intent!=null)startActivityHost(intent);

				return true;
		}

	@Override
	public boolean isDisabled(int which)
	{
		// Item 5 needs a compass, item 4 needs a selected group and no recording, and item 3 needs
		// a 3D fix.
		if(which==5)
		{
			if (compassStatus==0) return true;
		}
		
		if ((trackRecordingId>-1)&&(which==4)) return true;//somente um processo de cada vez, no caso gravar
		
		if ((which==4)&&(!route.isGroupSelected())) return true;
		
		if (gpsStatus !=2 && which==3) return true;
		
		return false;
	}

	@Override
	public void onKeyActionS1()
	{
		String[] menuItems=getResources2().getStringArray(R.array.navigatorcontextmenustr);
		
		// While running, the recording and navigation entries show stop labels; indexOfIdPrefix
		// finds their positions.
		if (trackRecordingId>-1) menuItems[AppUtils.indexOfIdPrefix(menuItems, 3)]=getString2(R.string.item_navigatorMainScreenContextMenu_stopTrackRecording);
		if (navigationIndex>-1) menuItems[AppUtils.indexOfIdPrefix(menuItems, 4)]=getString2(R.string.item_navigatorMainScreenContextMenu_stopNavigation);
		
		
		int [] disabledItems=getDisabledMenuItems();
		
		Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
		intent.putExtra("stringarray",menuItems);
		intent.putExtra("title",translate("title_menu"));
		intent.putExtra("disableditems", disabledItems);
		intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		startActivityForResultHost(intent,103);		
		
	}
	
	@Override
	public void onArgumentsLoaded(Bundle arguments)
	{
		
		if(!ensurePermissions()) return;//cannot proceed
		
		if (PointStore.openDatabase() == null)
		{
			finishActivity();
			return;
		}	
		
		// GPS starts automatically unless setting S_10133 is false.
		if (AppContext.instance.settings.getBoolean("S_10133", true)) setGpsEnabled(true);
		
		setCompassEnabled(true);
		
		setupAudioPlayer();
		
		startLoadingTrack();
		
		instance=this;
		
		tickTimer.start();
		
		showNoticeCode(4,"", translate("msg_appintestmode"), -1);
		
	}



	
	@Override
	public void onSwipeLeft()
	{

		// In state 0, a swipe left asks to stop recording, or else navigation, before falling back
		// to the base behaviour.
		if (state != 0)
		{
		super.onSwipeLeft();
		return;
		}
		
		if (trackRecordingId> -1)
		{
			toggleTrackRecording(true, 0);			
		}
		else
		{
			if (navigationIndex>-1) toggleNavigation(true, 0);
			else super.onSwipeLeft();
		}
	}

	
	/**
	 * Uses the license key from S_10105 when it is longer than 10 characters, or else device field
	 * 4, which needs at least 14 characters; with neither, it returns null.
	 */
	public Uri buildPlacesUri()
	{
		
		Uri.Builder placesBuilder = new Uri.Builder().
				scheme("https").
				authority("api.navigator.example").
				path("/gps/googlePlaces");
		
		String licKey=AppContext.instance.settings.getString("S_10105", null);
		
		if ((licKey  != null) && licKey.length()>10){
		placesBuilder.
		appendQueryParameter("license",licKey);}
		else
		{
			
			String imei = AppContext.instance.license.getDeviceField(4);
			
			if ((imei == null) || imei.length() < 14) return null;
			else
			{
				placesBuilder.
				appendQueryParameter("imei",imei);
			}
			
		}
		
		// The location is sent as "latitude,longitude" and results are ranked by distance.
		placesBuilder.				
		appendQueryParameter("location",currentPoint[0] + "," + currentPoint[1]).				               
		appendQueryParameter("rankby","distance").	
		appendQueryParameter("type","point_of_interest");

		return placesBuilder.build();
	}

	
	public synchronized void advanceNavigation()
	{
		// While idle it returns here, so after the final point the end-of-track sound plays only
		// once.
		if (navigationIndex==-1) return;
		
		// If the target is within advance distance, move to the next point; moving past the last
		// one ends navigation and clears targetPoint.
		if (shouldAdvancePoint(GeoPoint.distanceMeters(currentPoint, new double[]{targetPoint.latitude, targetPoint.longitude})))
		{
			lastPointTime=0;
			navigationIndex++;
			if (navigationIndex < route.size()) targetPoint=route.getPoint(navigationIndex);
			else
			{
				navigationIndex=-1;
				targetPoint=null;
			}
		}
		
		// Announcements are spaced NEW_POINT_TIMEOUT apart; an advance resets lastPointTime to 0,
		// so it is announced at once.
		if ((System.currentTimeMillis()-lastPointTime)<NEW_POINT_TIMEOUT) return;
		
		if (targetPoint==null)
		{
			audioPlayer.playDefault(15, true);
			showNoticeCode(4,"",translate("msg_endoftrack"), -1);
		}
		else
		{
			lastPointTime=System.currentTimeMillis();
			if (hasFocus()) AppContext.instance.speech.speak(translate("msg_nextpoint") + " " + describeTarget());
		}
	}

	/**
	 * A body equal to "DENIED" gives the credit notice, and any exception, including a JSON parse
	 * failure, gives the network notice. A missing status returns null silently, OK returns the
	 * object, and other statuses return null, with notices for some only when silentMode is false.
	 */
	public JSONObject requestPlaces(Uri serviceUri, boolean silentMode)
	{
		String jsondata = "";
		JSONObject jsonPlaceResponse = null;
		String placesString = "";
		
		try
		{
			jsondata = (AppUtils.fetchUrl(new URL(serviceUri.toString())));
			
			if ("DENIED".equals(jsondata))
			{
				if (!silentMode) showNoticeCode(1,"", translate("msg_notenoughcredit"), -1);
				return null;
			}
			
			jsonPlaceResponse = new JSONObject(jsondata);
		}
		catch (Exception x)
		{
			if (!silentMode) showNoticeCode(1,"", translate("msg_netconnectionerror"), -1);
			return null;
		}
		
		if (!jsonPlaceResponse.has("status")) return null;
		
		placesString = jsonPlaceResponse.optString("status");
		
		if ("OK".equals(placesString))
		{
			return jsonPlaceResponse;
		}
		else
		{
			if (silentMode) return null;
			if ("ZERO_RESULTS".equals(placesString) || "OVER_QUERY_LIMIT".equals(placesString))
			{
				showNoticeCode(4,"", translate("msg_nopoints"), -1);
			}
			if ("UNKNOWN_ERROR".equals(placesString))
			{
				showNoticeCode(1,"", translate("msg_servererror"), -1);
			}
			return null;
		}
		
		
	}

	/**
	 * Runs on placesThread. Stored points of group 0 within 100 m are loaded, remote places are
	 * added when fewer than 5 are found, and all are sorted by distance before the UI thread
	 * clears loading and opens the list.
	 */
	public void loadPlacesInBackground()
	{
		if (placesResults==null) placesResults=new PointStore(); else placesResults.clear();
		placesResults.loadGroupNear(0, currentPoint, GOOGLE_PLACES_RADIUS);
		if (placesResults.size()<MAX_CORVUS_PLACES) //try get more from google
		{
			JSONObject jsonPlaces = requestPlaces(buildPlacesUri(),false);
			if (jsonPlaces != null)
			{
				placesResults.addPlaces(jsonPlaces);
			}

		}

		placesResults.sortByDistance(currentPoint);	
		
		 handler.post(
	                new Runnable() {
	                    public void run() {
	                        
	                    loading=false;
	                    updateItem(0,false);
	                        
	                        Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
	                        
	                        intent.putExtra("stringarray",placesResults);
		            		if (compassStatus!=2)
		            		{
		            			intent.putExtra("lastdirection",bearing);
		            		}
		            		intent.putExtra("referencepoint",currentPoint);
		            		
	                        intent.putExtra("uiclassname",PointsListFragment.class.getCanonicalName());
	                        
	                        startActivityHost(intent);
	                    }
	                }
	        );
	}

	/**
	 * Runs on addressThread and asks for up to two results, using only the first; any failure or
	 * an empty result leaves currentPlace unchanged.
	 */
	public void reverseGeocode()
	{

		List<Address> results=null;
		
		try
		{
			results = geocoder.getFromLocation(currentPoint[0], currentPoint[1], 2);
		}
		catch (Exception e)
		{
		}
		
		if (results==null) return;
		if (results.isEmpty()) return;
		
		GeoPoint place=new GeoPoint(LocationTracker.formatAddress(results.get(0)),"",results.get(0).getLatitude(),results.get(0).getLongitude(),0,0);
		
		synchronized (this)
		{
			currentPlace=place;
		}
		
	}

	public PointStore getRoute()
	{
		return route;
	}

	/**
	 * Without a 3D fix, navigation (4) is always disabled and recording (3) only while idle, so a
	 * running or preparing recording can still be stopped. Navigation and recording block each
	 * other, and either one disables items 1 and 2.
	 */
	public int[] getDisabledMenuItems()
	{
		HashSet<Integer> disabledItems=new HashSet<Integer>();
		
		if (gpsStatus !=2)
		{
			if (trackRecordingId==-1) disabledItems.add(3);
			disabledItems.add(4);
		}
		
		if (navigationIndex>-1) disabledItems.add(3);
		if (trackRecordingId>-1) disabledItems.add(4);
		if (trackRecordingId>-1 || navigationIndex>-1)
		{
			disabledItems.add(1);
			disabledItems.add(2);
		}		
		
		return AppUtils.toIntArray(disabledItems);
	}

	public PointStore getTrack()
	{
		return track;
	}
	
	/**
	 * Computes the distance and absolute bearing to the target, then makes the bearing relative to
	 * the heading from the compass or gps as directionSource chooses. Setting S_10141 also draws
	 * an audio arrow.
	 */
	public synchronized String describeTarget()
	{
		if (targetPoint==null) return "";
		
		int distance = GeoPoint.distanceMeters(currentPoint, new double[]{targetPoint.latitude, targetPoint.longitude});
		
		double directionAngle = GeoPoint.bearingBetween(currentPoint, new double[]{targetPoint.latitude, targetPoint.longitude});
		
		directionAngle=GeoPoint.relativeBearing(directionSource==1? azimuth:bearing, directionAngle);
		
		if (AppContext.instance.settings.getBoolean("S_10141", false)) GeoPoint.drawCompassArrow(directionAngle,audioPlayer);
		
		return targetPoint.name + " " + translate("msg_islocated") + " " + distance + " " +  translate("msg_metres") + " " + (((directionSource==0)&&(System.currentTimeMillis()-bearingTime)>MSEC_TO_HEADING) ? translate("msg_probably") + " " : "") + GeoPoint.directionText(directionAngle);
	}

	public GeoPoint getAddress()
	{
		return currentPlace;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
	@Override
	public synchronized void onLocationChanged(Location location)
	{		
		// -1 means the fix carries no satellite count; it then keeps the previous count and is
		// treated as a 3D fix.
		int sats=-1;
		
		Bundle extras=location.getExtras();
		
		if (extras != null) sats = extras.getInt("satellites",-1);
		
		// Example: 2 satellites give status 1 and the method returns; 3 or more give 2.
		gpsStatus=(sats>-1 && sats<MINIMUM_GPS_SATELLITES ? 1:2);//0 not receiving 1 != 3D fix !! 2 3D fix
		
		satelliteCount=(sats==-1? satelliteCount:sats);
		
		if (gpsStatus !=2) return;//not 3D fix	
		
		gpsWatchdog.cancel();//reset watchdog timer
		
		gpsWatchdog.start();
		
		fixTime=location.getTime();
		
		if (location.hasAccuracy())
		{
			currentPoint[current_point_accuracy_index] = location.getAccuracy();
			
			// Warns when accuracy is over 20 m, setting S_10135 is on and at least 5000 ms of fix
			// time have passed. Example: accuracy 35 at time T after a warning at T-6000 warns and
			// stores T; a bad fix at T+1000 stays silent.
			if ((currentPoint[current_point_accuracy_index] > MINIMUM_ACCURACY_METERS) && AppContext.instance.settings.getBoolean("S_10135", true) && (fixTime-accuracyWarnTime)>5000)
			{

				audioPlayer.playDefault(13, true);

				AppContext.instance.speech.speak(translate("msg_toolowaccuracy"));
				
				accuracyWarnTime=fixTime;//reinicialização
			}
			else
			{
				// A good fix resets the timer, so a warning needs more than 5 s of poor fixes
				// after it.
				if (currentPoint[current_point_accuracy_index] < MINIMUM_ACCURACY_METERS) accuracyWarnTime=fixTime;//reinicialização
			}
		}
		
			
		if (location.hasSpeed()) speed=location.getSpeed();//in metres per second
		
		if (location.hasBearing() && isMovingFast(speed)) 
		{
			bearing=location.getBearing();
			bearingTime=System.currentTimeMillis();
		}
		
		// The position is updated before geocoding, recording and navigation below read it.
		currentPoint[0]=location.getLatitude();
		currentPoint[1]=location.getLongitude();
		
		if (currentPlace == null) requestGeocode();//when gps first fix
		
		if (trackRecordingId>-1) recordTrackPoint();
		
		if (navigationIndex>-1) advanceNavigation();
								
	}

	/**
	 * Skips the lookup while one runs, or while within 100 m of the last geocoded point with that
	 * point's accuracy value no larger than the current one. The Geocoder is created on first use.
	 */
	public void requestGeocode()
	{
		if (addressThread != null) return;
		
	if ((geocodedPoint != null) &&
			(GeoPoint.distanceMeters(geocodedPoint, currentPoint) < MAX_PLACES_GEOCODE_DIST) && //a distância entre a posição atual e a última atualização é menos que o limiar
			(geocodedPoint[2]<=currentPoint[2])//a precisão conhecida é melhor ou igual à atual
		) return;//abortar	

		if (geocoder == null) 
		{
			geocoder = new Geocoder(getContextHost());
		}
		
			// Copied before the thread starts, so fixes during the lookup already compare against
			// this point.
			geocodedPoint[0]=currentPoint[0];
			geocodedPoint[1]=currentPoint[1];
			geocodedPoint[2]=currentPoint[2];
		
		addressThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					reverseGeocode();
					addressThread = null;
				}
			});
		
		addressThread.start();
	}

	public boolean isMovingFast(float currentSpeed)
	{
		// Example with the default 2: 1 m/s is 3.6 km/h and counts as moving; 0.5 m/s is 1.8 km/h
		// and does not.
		return currentSpeed*3.6>AppContext.instance.settings.getFloat("S_10139", MIN_SPEED_FOR_DIR_KMH);
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) return;	
		compassStatus=2;//ligado
		long timeInMilliSec = event.timestamp / 1000000;//event timestamp is in nanoseconds
		
		SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
		SensorManager.getOrientation(rotationMatrix, orientation);

		// orientation[0] is in radians; adding 360 and taking the remainder maps, for example, -90
		// degrees to 270.
		azimuth = (Math.toDegrees( orientation[0]) + 360)%360;
	}

	@Override
	public void onStatusChanged(String p, int status, Bundle extra)
	{

	}	
	
	@Override
	public void finishActivity()
	{	
		// The screen stays open while recording or navigation is running, so those must be stopped
		// first.
		if (trackRecordingId>=0 || navigationIndex >=0) return;
		
		if (gpsStatus !=0) setGpsEnabled(false);
		if (compassStatus !=0) setCompassEnabled(false);
		
		tickTimer.cancel();
		
		PointStore.closeDatabase();

		instance=null;
		
		AppContext.instance.settings.unregisterListener(prefsListener);
		super.finishActivity();
	}

	public PointStore getPlaces()
	{
		return placesResults;
	}

	/**
	 * With stop set, running navigation asks for confirmation, and idle navigation shows a
	 * two-choice list; both answer as request 4. Without it, running navigation stops, and idle
	 * navigation sets -2 and opens the group picker (mode 1) or the route finder (mode 2).
	 */
	public void toggleNavigation(boolean stop,int mode)
	{
		if (navigationIndex>=0)//roteando
		{
			if (stop)
			{
				showIntList(translate("msg_stop_navigation"), R.array.okcancelstr, 4);
			}
			else//executar oposição
			{
				navigationIndex=-1;
				audioPlayer.playDefault(15, true);
			}			
		}
		else//não roteando lançar guia

		{
			if (stop)
			{
				String[] menuItems=new String[]
						{
						getString2(R.string.item_navigatorMainScreenContextMenu_navigateOnExisting),
						getString2(R.string.item_navigatorMainScreenContextMenu_navigateOnGoogleRoute)
						};
				
				showStringArray(translate("title_navigate"),menuItems,4);
				
				return;
			}
			
			if (mode==1)
			{
				navigationIndex=-2;//preparação
				
				Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
				intent.putExtra("uiclassname",GroupListFragment.class.getCanonicalName());
				intent.putExtra("cmd",2);
				startActivityForResultHost(intent,2);
			}
			else if (mode==2)//run "find route" activity
			{
				navigationIndex=-2;//preparação
				Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);				
				intent.putExtra("uiclassname",RouteFinderFragment.class.getCanonicalName());				
				startActivityForResultHost(intent,20);
				
			}
		}
	}

	public void toggleTrackRecording(boolean prompt, int command)
	{
		if (trackRecordingId>-1)//recording in progress
		{
			if (prompt)
			{
				showIntList(translate("msg_reallystoptrackrecording"), R.array.okcancelstr, 107);
				return;
			}

			trackRecordingId=-1;//resets recording
			
			audioPlayer.playDefault(15, true);
			
			return;
		}

		// After a prompt is shown, command 0 falls through the checks below without effect.
		if (prompt)
		{
			if (!route.isGroupSelected()) showDialog(4, translate("title_needatrack"), translate("msg_createtrackfirst"), 108, translate("title_needatrack"), R.array.okcancelstr, null, false);
			else
			{
				String[] menuItems=new String[]
						{
						getString2(R.string.item_navigatorMainScreenContextMenu_recordTrackToCurrent),
						getString2(R.string.item_navigatorMainScreenContextMenu_recordTrackToNew)
						};
				menuItems[0]+=" (" + route.getName() + ")";				
				showStringArray(translate("title_recordtrackto"),menuItems,108);
			}
		}
		
		if (command==1)
		{
			// 0 makes the first fix record at once, since the current time minus 0 exceeds
			// TRACK_POINT_DELTA_T.
			trackRecordingId=0;			
			audioPlayer.playDefault(16, true);
			return;
		}
		
		if ((command == 500)||(command == 2))
		{
			// The picker result runs loadSavedRoute, which sees -2 and calls
			// toggleTrackRecording(false, 1).
			trackRecordingId=-2;

			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("uiclassname",GroupListFragment.class.getCanonicalName());
			intent.putExtra("cmd",1);
			startActivityForResultHost(intent,2);
			//work continues when activity result arrives
			return;
		}
		
	}

	/**
	 * Loads the default group into route and the favorites group into track; a negative favorites
	 * id leaves track empty.
	 */
	public void loadRoute()
	{
	loadSavedRoute();
	
	track=new PointStore();
	
	long favId=PointStore.getFavoritesGroupId();
	if (favId<0) return;
	
	track.loadGroup(favId);	
	}


	public void setupAudioPlayer()
	{
		// Created only once; later calls only change the waveform, chosen by setting S_10134.
		if (audioPlayer ==null) audioPlayer=new ToneGenerator2(22050,10000,true);
		audioPlayer.setWaveform(AppContext.instance.settings.getBoolean("S_10134",false)? 3 : 1);
	}

	/**
	 * The route is replaced by an empty store first, so a default group id of 0 or less leaves it
	 * empty. After a successful load, a pending recording (-2) starts, or else a pending
	 * navigation (-2) prompts for direction.
	 */
	public void loadSavedRoute()
	{
		route=new PointStore();
		
		long defId=PointStore.getDefaultGroupId();
		
		if (defId<=0) return;
		
		if (route.loadGroup(defId))
		{
			if (trackRecordingId == -2)
			{
				toggleTrackRecording(false, 1);//recording
			}
			else
			{
				if (navigationIndex == -2) navigateToRoute(true);//para o início prompt open closed route
			}
		}

	}

	/**
	 * Runs on loadThread; the UI update is posted through handler.
	 */
	public void loadRouteInBackground()
	{
		loadRoute();
		
		handler.post(
                new Runnable() {
                    public void run() {
                        loading=false;
                        updateItem(0,false);
                    }
                }
        );

	}

	public synchronized void recordTrackPoint()
	{
		if (System.currentTimeMillis()-trackRecordingId<TRACK_POINT_DELTA_T) return;
		
		// Points are named from the route size, so a route of 7 points gets P00008.
		GeoPoint point=new GeoPoint(String.format("P%05d", route.size()+1),"",currentPoint[0],currentPoint[1],System.currentTimeMillis(),0);
		
		if (route.size()>0)
		{
			// A point closer than 40 m is skipped without updating trackRecordingId, so the next
			// fix is tried again at once.
			if (route.getPoint(route.size()-1).distanceTo(point)<MIN_TRACK_POINT_SPACING) return;
			route.addPoint(point);
			trackRecordingId=point.timestamp;
			audioPlayer.queueSilence(1500, 300);
			return;
		}

		route.addPoint(point);
		trackRecordingId=point.timestamp;
		audioPlayer.queueSilence(1500, 300);

	}

	/**
	 * Called each time gpsWatchdog expires.
	 */
	public void warnNoGps()
	{
		audioPlayer.playDefault(14, true);
		AppContext.instance.speech.speak(translate("msg_nogpsdata"));
	}





	
}
