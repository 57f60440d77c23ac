/*
 * Runs the home screen: it routes key presses, swipes and volume gestures to numbered actions and
 * keeps phone-state listening in step with the screen's lifecycle. In states 1 and 3 most gesture
 * handlers queue an action code through queueKeyAction, but only when the device profile has voice
 * enabled; other states use the superclass behaviour. canHandleIntent must run first, because it
 * sets ready, and queueKeyAction drops every action until then. openMainScreen stores a request in
 * the static pendingAction before starting the main activity, and onPauseHost later consumes it.
 * dispatchKeyEvent first remaps each key through mapKeyCode and then handles dialer digits, long
 * presses, voice and function keys.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import app.core2.AppContext;
import app.core2.PhoneListener;
import app.device.profile.DeviceProfile;
import app.incall.DialerScreen;
import app.notifications.MessageStore;
import app.speech.VoiceCommands;

import sk.rentario.corvus.MainScreenActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;
import sk.rentario.corvus.screenreader.MyAccessibilityService;

/**
 * Hlavna obrazovka
 */
public class MenuScreen extends StatusScreen
{
    /**
     * Set on the first down of a digit, star or pound key and cleared on every up. The dialer
     * opens only if the down was seen on this screen.
     */
    private boolean digitPending = false;
    
    @Override
    public void runLockAction()
    {
        // In state 3 each handler queues its state 1 code plus 5 for these keys (10194 becomes
        // 10199) or plus 10 for swipes and volume gestures. When voice is off, states 1 and 3 do
        // nothing and do not fall back to the superclass.
        switch (state)
        {
        case 3:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10199, true);
            }
            break;
            
        case 2:
            super.runLockAction();
            break;
            
        case 1:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10194, true);
            }
            break;
            
        default:
            openStatusItem(120, false);
            break;
        }
    }
    
    /**
     * Checked and cleared in onPauseHost. When set, the activity is recreated instead of
     * re-registering the listener and running pendingAction, so a pending action is left for the
     * next pass.
     */
    public static boolean needsRecreate;
    /**
     * -1 means nothing is pending, 0 triggers onSecondButton and any larger value is queued as an
     * action code. It is static so that openMainScreen can set it before the activity exists.
     */
    public static int pendingAction = -1;
    
    private void runAction(int requestId, boolean refreshInfo)
    {
        openStatusItem(requestId, refreshInfo);
        // Clears the request after it has run, so a later onPauseHost does not repeat it.
        pendingAction = -1;
    }
    
    public static void openMainScreen(int requestId)
    {
        // The request is only stored here. It runs when onPauseHost of the started screen finds
        // pendingAction of 0 or more.
        pendingAction = requestId;
        
        Intent intent = new Intent(AppContext.instance.context, MainScreenActivity.class);
        // NEW_TASK is needed because the application context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.instance.context.startActivity(intent);
    }
    
    @Override
    public void onArgumentsLoaded(Bundle extras)
    {
        telephonyManager = (TelephonyManager)getSystemService2(Context.TELEPHONY_SERVICE);
        // Reuses an existing listener, so repeated argument loads do not create extra listeners.
        // onStopHost and onPauseHost register and unregister this same object.
        if (phoneStateListener == null)
        {
            phoneStateListener = new PhoneListener();
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        wifiManager = (WifiManager)getSystemService2(Context.WIFI_SERVICE);
        callFilter = MessageStore.getInstance(getContextHost().getApplicationContext());
        
        items = AppContext.instance.deviceProfile.getMenu(); // menu z profilu
        // Falls back to the built-in string array when the profile gives no menu.
        if (null == items)
        {
           items = getResources2().getStringArray(R.array.mainscreenstr);
        }
        
        // Counts are refreshed only when the permission check passes. Otherwise the menu shows
        // without them.
        if (KioskActivity.checkPermissions(pendingPermissions))
        {
            updateCounts();
        }
        
        updateItem(0, true);
    }

    @Override
    public void onStopHost()
    {
        super.onStopHost();
        TelephonyManager manager = telephonyManager;
        if (manager != null)
        {
            // LISTEN_NONE unregisters the listener while the screen is stopped. onPauseHost
            // registers it again only when the phone is idle.
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onKeyActionN1()
    {
        switch (state)
        {
            case 3:
                if (AppContext.instance.deviceProfile.isVoiceEnabled())
                {
                    queueKeyAction(10197, true);
                }
                break;
                
            case 1:
                if (AppContext.instance.deviceProfile.isVoiceEnabled())
                {
                    queueKeyAction(10192, true);
                }
                break;
                
            default:
                super.onKeyActionN1();
                break;
        }
    }

    @Override
    public void finishActivity()
    {
        // Does not call the superclass, so the screen is not closed here. It only plays a tone,
        // and only when a tone player exists.
        if (AppContext.instance.tones != null)
        {
            AppContext.instance.tones.playDefault(1, true);
        }
    }    
	
    @Override
    public void finishFromHome()
    {
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResultHost(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        if (requestCode == 107)
        {
            // requestCode is reused to hold the "position" extra of the result. Only a position of
            // 500 from request 107 opens gesture setup.
            requestCode = data.getExtras().getInt("position", -1);
            if (requestCode == 500)
            {
                showGestureSetup(false);
            }
        }
    }

    // zobrazenie hlavnej obrazovky
    @Override
    public boolean canHandleIntent(Intent intent)
    {
        // Without an activity the intent is refused and ready stays false, so queueKeyAction keeps
        // dropping actions.
        if (activity == null) return false;
        
        ready = true;
        
        intent.putExtra("iconsmode", true);
        
        intent.putExtra("strings", new int[] {R.array.mainscreenstr});
        
        DeviceProfile profile = AppContext.instance.deviceProfile;
        intent.putExtra("title", profile != null ? profile.getPrefix() : "Corvus:");
        
        // onSecondButton passes this requestId to the voice recognizer.
        requestId = 0; // vzdy 0 - hlavna obrazovka
        
        // ikona mikrofonu, ak je rozpoznavanie reci pripravene
        if (VoiceCommands.getInstance(false) != null && VoiceCommands.getInstance(false).isReady())
        {
            gestureHandler.secondLabel = "\uF130";
        }
        
        return super.canHandleIntent(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int keyAction = event.getAction();
        
        int keyCode = mapKeyCode(event.getKeyCode());
        // A new KeyEvent is built only when the mapping changed the code, so the superclass sees
        // the remapped key. keyAction was read from the original event and equals the copied
        // action.
        if (keyCode != event.getKeyCode())
        {
            event = new KeyEvent(event.getDownTime(), event.getEventTime(), 
                    event.getAction(), keyCode, event.getRepeatCount(), event.getMetaState(), 
                    event.getDeviceId(), event.getScanCode(), event.getFlags(), event.getSource());            
        }
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_CALL:
        {
            // With voice off, the call key falls through to the superclass unchanged. Otherwise
            // only the down event opens item 111, and the up is consumed without any action.
            if (!AppContext.instance.deviceProfile.isVoiceEnabled()) 
            {
                return super.dispatchKeyEvent(event);
            }
            if (keyAction == KeyEvent.ACTION_DOWN)
            {
                openStatusItem(111, false);
            }
        }
            break;

        case KeyEvent.KEYCODE_MEDIA_PLAY:
        {
            // A long press is detected when the repeat count exactly equals the profile's scan
            // speed, so it fires once per hold. A short press triggers neither command but is
            // still consumed.
            if (keyAction == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == AppContext.instance.deviceProfile.getScanSpeed())
            {
                MainMenuActivity.startMenuCommand(getContextHost(), 262, null, null, null);
                longPressActive = true;
            }
            // The release sends command 239 only when command 262 was sent for this hold, and it
            // resets the flag.
            if (keyAction == KeyEvent.ACTION_UP && longPressActive)
            {
                longPressActive = false;
                MainMenuActivity.startMenuCommand(getContextHost(), 239, null, null, null);
            }
        }
            break;

        case KeyEvent.KEYCODE_0:
        case KeyEvent.KEYCODE_1:
        case KeyEvent.KEYCODE_2:
        case KeyEvent.KEYCODE_3:
        case KeyEvent.KEYCODE_4:
        case KeyEvent.KEYCODE_5:
        case KeyEvent.KEYCODE_6:
        case KeyEvent.KEYCODE_7:
        case KeyEvent.KEYCODE_8:
        case KeyEvent.KEYCODE_9:
        case KeyEvent.KEYCODE_STAR:
        case KeyEvent.KEYCODE_POUND: // kratke stlacenie otvori vytacanie
        {
            if (!AppContext.instance.deviceProfile.isVoiceEnabled()) 
            {
                return super.dispatchKeyEvent(event);
            }
            if (keyAction == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
            {
                digitPending = true;
            }
            // A quick tap opens the dialer with the key's character already entered. For example,
            // holding 5 for 300 ms gives getNumber '5', so the text is "5". A hold of 800 ms or
            // more, or any press under specialLock, only clears digitPending.
            if (keyAction == KeyEvent.ACTION_UP
                && (event.getEventTime() - event.getDownTime() < 800)
                && digitPending 
                && !AppContext.instance.specialLock)
            {
                digitPending = false;
                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                int number = event.getNumber();
                intent.putExtra("text", "" + (char) number);
                intent.putExtra("uiclassname", DialerScreen.class.getCanonicalName());
                startActivityHost(intent);
            } 
            else if (keyAction == KeyEvent.ACTION_UP)
            {
                digitPending = false;
            }
        } 
            break;
                
        case KeyEvent.KEYCODE_MEDIA_RECORD:
        {
            // Only the first down while the recognizer is ready and busy is handled here:
            // onSecondButton stops it and the event is consumed. Every other case goes to the
            // superclass.
            if (keyAction == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
            {
                VoiceCommands instance = VoiceCommands.getInstance(false);
                if (instance == null || ! instance.isReady())
                {
                    return super.dispatchKeyEvent(event);
                }
                if (instance.isBusy())
                {
                    onSecondButton();
                    break;
                }
                return super.dispatchKeyEvent(event);
            } 
            else 
            {
                return super.dispatchKeyEvent(event);
            }
        }

        case KeyEvent.KEYCODE_F1:
        case KeyEvent.KEYCODE_F2:
        case KeyEvent.KEYCODE_F3:
        case KeyEvent.KEYCODE_F4:
        case KeyEvent.KEYCODE_F5:
        case KeyEvent.KEYCODE_F6:
        case KeyEvent.KEYCODE_F7:
        case KeyEvent.KEYCODE_F8:
        case KeyEvent.KEYCODE_F9:
        case KeyEvent.KEYCODE_F10:
        case KeyEvent.KEYCODE_F11:
        case KeyEvent.KEYCODE_F12: // F1..F12 -> akcie 10043..10054
        {
            if (!AppContext.instance.deviceProfile.isVoiceEnabled()) 
            {
                return super.dispatchKeyEvent(event);
            }
            if (keyAction == KeyEvent.ACTION_DOWN)
            {
                // The F keys have consecutive key codes, so for example F3 queues 10043 + 2 =
                // 10045. That is the same code onVolumeUpPress queues in state 1.
                queueKeyAction(10043 + (keyCode - KeyEvent.KEYCODE_F1), true);
            }
        }
            break;

        default:
        {
            return super.dispatchKeyEvent(event);
        }
        }
        // Reached by every handled case that breaks, which marks the event as consumed even when
        // no action ran.
        return true;
    }


    @Override
    public void onSwipeLeft()  { 
        switch (state)
        {
        case 1:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10046, true);
            }
            break;  
            
        case 3:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10056, true);
            }
            break; 
            
        default:
            super.onSwipeLeft();
            break;
        }
        
    }

    @Override
    public void onSwipeLeftCtrl()
    { 
        switch (state)
        {
        case 1:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10051, true);
            }
            break;  
            
        case 3:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10061, true);
            }
            break;             

        default:
            super.onSwipeLeftCtrl();
        }
    
    }
    
    @Override
    public void onSwipeRight()  { 
        switch (state)
        {
        case 1:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10044, true);
            }
            break;            
            
        case 3:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10054, true);
            }
            break;                  
            
        default:
            super.onSwipeRight();
            break;
        }
    }

    @Override
    public void onSwipeRightCtrl()  { 
        switch (state)
        {
        case 1:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10049, true);
            }
            break;            
            
        case 3:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10059, true);
            }
            break;          
        default:
            super.onSwipeRightCtrl();
            break;
        }
    }

    @Override
    public void onSwipeUpAction()  { 
        switch (state)
        {
        case 1:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10048, true);
            }
            break;            
            
        case 3:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10058, true);
            }
            break;          
        default:
            super.onSwipeUpAction();
            break;
        }
    }

    @Override
    public void onVolumeUpShort()  { 
        switch (state)
        {
        case 1:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10043, true);
            }
            break;            
            
        case 3:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10053, true);
            }
            break;          
        default:
            super.onVolumeUpShort();
            break;
        }
    }
    
    @Override
    public void onKeyActionP1()
    { 
        switch (state)
        {
            
        case 1:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10191, true);
            }
            break;        
            
        case 3:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10196, true);
            }
            break;      
       
        default:
            super.onKeyActionP1();
            break;
        }
    
    }
    
    @Override
    public void onKeyActionO1()
    { 
        switch (state)
        {
        case 1:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10193, true);
            }
            break;     
            
        case 3:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10198, true);
            }
            break;               
            
        default:
            super.onKeyActionO1();
            break;
        }
    
    }
    
    
    @Override
    public void onKeyActionR1()
    { 
        switch (state)
        {
        case 1:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10190, true);
            }
            break;  
            
        case 3:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10195, true);
            }
            break;             

        default:
            super.onKeyActionR1();
            break;
        }
    }
    
    @Override
    public boolean onSecondButton()
    {
        // When recognition is not ready the superclass decides. Otherwise the button toggles: it
        // stops a busy recognizer or starts one for the home request.
        VoiceCommands instance = VoiceCommands.getInstance(false);
        if (instance == null || ! instance.isReady())
        {
            return super.onSecondButton();
        } 
        else
        {
            if (instance.isBusy())
            {
                instance.stop();
            } 
            else 
            {
                instance.start3(requestId, getContextHost());
            }
        }
        return true;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            // The broadcast is sent on every focus gain. An empty menu is sent straight to item
            // 5003.
            sendBroadcastHost(new Intent("sk.rentario.corvus.action_homescreen"));
            if (items == null || items.length == 0)
            {
               selectItem(5003);
            }
        }
    }
    
    @Override
    public void onVolumeUpPress()
    {
        switch (state)
        {
        case 1:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10045, true);
            }
            break;  
            
        case 3:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10055, true); 
            }
            break;            

        default:
            super.onVolumeUpPress();
        }
    }

    @Override
    public void onVolumeDownPress()
    {
        switch (state)
        {
        case 1:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10050, true);
            }
            break; 
           
        case 3:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10060, true); 
            }
            break; 
            
        default:
            super.onVolumeDownPress();
        }
    }

    @Override
    public void onSpecialPress()
    {
        switch (state)
        {
        case 1:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10052, true);
            }
            break; 
            
        case 2:
            super.onSpecialPress();
            break;
            
        case 3:
            if (AppContext.instance.deviceProfile.isVoiceEnabled())
            {
                queueKeyAction(10062, true);
            }
            break;

        default:
            openStatusItem(116, false);
        }
    }
    
    public void queueKeyAction(int keyAction, boolean refreshInfo)
    {
        // A request that arrives before canHandleIntent set ready, or under specialLock, is
        // dropped and pendingAction is cleared. The action is not retried later.
        if (!ready || AppContext.instance.specialLock)
        {
            pendingAction = -1;
        } else 
        {
            // The action is posted to the UI thread, so it runs after the current input callback
            // returns.
            runOnUiThread(() -> runAction(keyAction, refreshInfo));
        }
    }

    @Override
    public void onBatteryItem()
    {
    }

    @Override
    public int mapKeyCode(int keyCode)
    {
        // Mappings are stored under the key code plus 50000, so key code 7 is looked up as 50007.
        // Unmapped codes go to the superclass.
        int mappingKey = keyCode + 50000;
        AppContext instance = AppContext.instance;
        if (instance.keyMappings.containsKey(mappingKey))
        {
            return instance.keyMappings.get(mappingKey);
        }
        return super.mapKeyCode(keyCode);
    }
    
    @Override
    public void onPauseHost()
    {
        
        // The title is reset to the profile prefix before the superclass runs.
        titleView.setText(AppContext.instance.deviceProfile.getPrefix()); // prefix z profilu
        
        super.onPauseHost();
        
        AppContext appContext = AppContext.instance;
        // Lock task mode is entered on every onPauseHost while setting S_10144 is true.
        if (appContext.settings.getBoolean("S_10144", false))
        {
            enterLockTask();
        }
        MyAccessibilityService service = MyAccessibilityService.getServiceInstance();
        if (service != null) 
        {
            service.dismissDialog();
        }
        if (needsRecreate)
        {
            needsRecreate = false;
            activity.recreate();
        } else 
        {
            int state = telephonyManager.getCallState();
            if (state == TelephonyManager.CALL_STATE_IDLE)
            {
                // The listener is registered again only when no call is active.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
            // Any exception from setting the task id is ignored, so the pending action below still
            // runs.
            try
            {
                service.setTaskId(activity.getTaskId());
            } 
            catch (Exception e)
            {
            }
            if (pendingAction >= 0)
            {
                if (pendingAction == 0)
                {
                    onSecondButton();
                    pendingAction = -1;
                }
                else 
                {
                    // A positive request is not cleared here. runAction clears it after it runs on
                    // the UI thread, and queueKeyAction clears it when it drops the request.
                    queueKeyAction(pendingAction, true);
                }
            }
        }        
        
    }
    
    @Override
    public void onVolumeLongPress()
    {
        switch (state)
        {
            case 3:
                if (AppContext.instance.deviceProfile.isVoiceEnabled())
                {
                    queueKeyAction(10057, true);
                }
                break;
                
            case 1:
                if (AppContext.instance.deviceProfile.isVoiceEnabled())
                {
                    queueKeyAction(10047, true);
                }
                break;                
                
            default:
            {
                // With an empty menu a long press goes to item 5003 instead of the superclass.
                if (items == null || items.length == 0)
                {
                    selectItem(5003);
                } 
                else 
                {
                    super.onVolumeLongPress();
                }
            }
        }
    }
    
    
}
