/*
 * Runs call signalling over MQTT through one shared instance. messageArrived sends each payload on
 * the user's CALLME topics to a handler chosen by its two-letter prefix, and one call at a time is
 * tracked in remoteId, remoteToken and callerName. A caller uses startCall, which publishes an
 * invite without a token and starts a 3-second timeout; a matching "rg" reply opens the call
 * screen, while a "ch" reply or the timeout ends the call. A callee gets onIncomingCall, which
 * replies "rg" and shows the ringing screen; answering runs placeCall, which sends back an invite
 * that carries a token. checkPrerequisites must succeed first because it fills userId and
 * myNumber.
 */
package app.call;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.PowerManager;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import org.json.JSONObject;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.incall.IncomingCallScreen;
import app.mqtt.MqttManager;
import app.profile.ProfileManager;
import app.settingscheck.SettingsCheckScreen;

import sk.rentario.corvus.UIUniversalActivity;
import sk.rentario.corvus.phone.CorvusInCallService;
import sk.rentario.corvus.videocall.DuringVideoCallActivity;

public class CallManager implements IMqttMessageListener
{
    public static CallManager instance = null;
    /**
     * isInCall reports whether remoteId is set. remoteToken is set once a room token exists,
     * either generated by placeCall or received in an invite. myNumber holds the profile display
     * name and userId holds profile field "2"; checkPrerequisites refreshes both.
     */
    public String callerName = null, 
                  remoteId = null, 
                  remoteToken = null,
                  myNumber = null, 
                  userId = null;
    /**
     * Stored by startCall. onRejected-side and cancel handling start activities from it, and
     * endCall leaves it in place.
     */
    public Context context = null;
    public boolean withVideo = true;
    /**
     * Set by startCall. onCallRejected clears it after onCallStarted, so a repeated "rg" cannot
     * open a second call screen.
     */
    public CallEvents listener = null;
    public PowerManager.WakeLock wakeLock = null;
    public CountDownTimer timeoutTimer = null;
    
    public static CallManager getInstance()
    {
        return instance != null ? instance : (instance = new CallManager());
    }
    
    public CallManager()
    {
        super();
        // The wake lock is not reference counted, so the acquire(5000) on each message needs no
        // matching release; the timeout releases it.
        this.wakeLock = ((PowerManager) AppContext.instance.context
                         .getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "corvusMyCorvusLock");
        this.wakeLock.setReferenceCounted(false);
        
        // One-shot 3-second timeout for an outgoing invite, which ticks at most once because the
        // interval equals the duration. On finish it turns the speakerphone off and ends the call
        // without notifying the remote. startCall starts it; endCall, onCallAccepted and
        // onCallRejected cancel it.
        this.timeoutTimer = new CountDownTimer(3000, 3000)
                            {
                                public void onTick(long l)
                                {}
                                
                                public void onFinish()
                                {
                                    CallEvents tempListener;
                                    
                                    tempListener = listener;
                                    if (tempListener != null)
                                    {
                                        tempListener.setSpeakerphone(false);
                                    }
                                    CallManager.this.endCall(false);
                                }
                            };
    }
    
    /**
     * Keeps the CPU awake for up to 5 seconds while the message is handled. The payload is decoded
     * with the platform default charset. Anything shorter than two characters is dropped, because
     * each prefix has two characters and the handlers read substring(2). Unknown prefixes are
     * ignored.
     */
    @Override
    public synchronized void messageArrived(String argTopic, MqttMessage argMessage)
    {
        String tempContent = null;
        
        this.wakeLock.acquire(5000);
        try
        {
            tempContent = new String(argMessage.getPayload());
        }
        catch (Exception e)
        {}
        if ((tempContent == null) || (tempContent.length() < 2))
        {
            return;
        }
        
        if (tempContent.startsWith("cr"))
        { // call invite
            this.onIncomingCall(tempContent);
        }
        else if (tempContent.startsWith("cn"))
        { // caller lacks permission
            this.onCancelled(tempContent);
        }
        else if (tempContent.startsWith("rg"))
        { // remote side is ringing
            // onCallRejected is the handler that opens the outgoing call screen once the callee
            // answers an invite with "rg".
            this.onCallRejected(tempContent);
        }
        else if (tempContent.startsWith("pr"))
        { // call permission request
            ProfileManager.getInstance()
                          .showPermissionRequest(argTopic, tempContent);
        }
        else if (tempContent.startsWith("no"))
        { // dismiss permission request
            ProfileManager.getInstance()
                          .dismissRequest(argTopic, tempContent);
        }
        else if (tempContent.startsWith("cp"))
        { // call pickup
            this.onCallerHangup(tempContent);
        }
        else if (tempContent.startsWith("pg"))
        {
            // Publishes an empty payload back on the topic the request came from, then passes
            // ProfileManager only the text after the prefix.
            MqttManager.getInstance()
                       .publishRetained(argTopic, "", true);
            ProfileManager.getInstance().handleIncomingRequest(tempContent.substring(2),
                                                               "pg");
        }
        else if (tempContent.startsWith("ch"))
        { // call declined or busy
            this.onCallAccepted(tempContent);
        }
    }
    
    /**
     * Answer path on the callee side. If remoteToken is already set, an invite has already gone
     * back, so a second answer does nothing.
     */
    public synchronized void placeCall()
    {
        if (this.remoteToken != null)
        {
            return;
        }
        if (!this.checkPrerequisites())
        {
            return;
        }
        // A random ten-character room token. It is sent to the caller in the invite and passed to
        // the call activity below.
        this.remoteToken = AppUtils.randomString(null, 10);
        
        IncomingCallScreen.closeIncomingScreen();
        this.sendInvite(this.userId, this.myNumber, this.remoteId, this.remoteToken);
        MqttManager tempManager = MqttManager.getInstance();
        
        // Tells subscribers of this user's own CALLME topic that remoteId was answered. Any
        // subscriber ringing for the same remoteId without a token ends its call in
        // onCallerHangup; this instance ignores its own copy because remoteToken is now set.
        tempManager.publish("users/" + this.userId + "/CALLME", "cp" + this.remoteId);
        
        AppContext tempContext;
        Intent tempIntent;
        
        tempContext = AppContext.instance;
        tempIntent = new Intent(tempContext.context, DuringVideoCallActivity.class);
        tempIntent.putExtra("remoteid", this.remoteId);
        tempIntent.putExtra("name", this.callerName);
        tempIntent.putExtra("remotetoken", this.remoteToken);
        tempIntent.putExtra("withvideo", this.withVideo);
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tempContext.context.startActivity(tempIntent);
        return;
    }
    
    /**
     * Outgoing path, which returns true only when the invite was published. The listener is stored
     * before the network check so failures still reach onCallEnded, and withVideo must be set
     * before sendInvite reads it.
     */
    public synchronized boolean startCall(Context argContext, String argRemote,
                                          boolean argVideo,
                                          CallEvents argListener)
    {
        if (this.isInCall())
        {
            return false;
        }
        if (!this.checkPrerequisites())
        {
            return false;
        }
        this.listener = argListener;
        this.withVideo = argVideo;
        if (!AppUtils.isNetworkConnected())
        {
            if (this.listener != null)
            {
                this.listener.onCallEnded();
            }
            return false;
        }
        
        if (this.sendInvite(this.userId, this.myNumber, argRemote, null))
        {
            // remoteId is set only after a successful publish, so isInCall stays false after a
            // failed attempt.
            this.remoteId = argRemote;
            this.context = argContext;
            this.timeoutTimer.start();
            return true;
        }
        else
        {
            if (this.listener != null)
            {
                this.listener.onCallEnded();
            }
        }
        return false;
    }
    
    /**
     * A null user is refused. If that user lacks permission 0x1, a "cn" message carrying this
     * user's id goes to their CALLME topic, where onCancelled handles it.
     */
    public boolean isCallable(String argUser)
    {
        if (argUser == null)
        {
            return false;
        }
        if (!ProfileManager.getInstance().hasPermission(argUser, 0x1))
        {
            MqttManager tempManager = MqttManager.getInstance();
            
            tempManager.publish("users/" + argUser + "/CALLME",
                                "cn" + ProfileManager.getInstance().getProfileField("2"));
            
            return false;
        }
        return true;
    }
    
    public boolean checkPrerequisites()
    {
        // If setup check 10 fails, the settings check screen opens and this returns false. Callers
        // then return without touching call state.
        if (!SettingsCheckScreen.isSetupOk(10))
        {
            SettingsCheckScreen.startSettingsCheck(AppContext.instance.context,
                                                   10);
            return false;
        }
        this.myNumber = ProfileManager.getInstance().getDisplayName();
        this.userId = ProfileManager.getInstance().getProfileField("2");
        return true;
    }
    
    /**
     * The timer is cancelled before the in-call check, so a pending timeout stops even when no
     * call is active. With argNofify set, the remote gets "ch", which its onCallAccepted handles,
     * and this user's topic gets "cp", which onCallerHangup handles. The method clears the token,
     * name and remoteId but keeps context and listener.
     */
    public synchronized void endCall(boolean argNofify)
    {
        this.timeoutTimer.cancel();
        if (!this.isInCall())
        {
            return;
        }
        if ((argNofify) && (this.remoteId != null))
        {
            MqttManager tempManager = MqttManager.getInstance();
            
            tempManager.publish("users/" + this.remoteId + "/CALLME/" + this.userId + "/ring",
                                "ch" + this.userId);
            tempManager.publish("users/" + this.userId + "/CALLME", "cp" + this.remoteId);
        }
        this.remoteToken = null;
        this.callerName = null;
        this.remoteId = null;
        
        IncomingCallScreen.closeIncomingScreen();
        VideoCallActivity.hangUpActive();
    }
    
    public synchronized boolean isInCall()
    {
        return (this.remoteId != null);
    }
    
    /**
     * "cn" ends any call without notifying anyone, then opens settings check 11 with the id after
     * the prefix and "1".
     */
    public void onCancelled(String argContent)
    {
        this.endCall(false);
        SettingsCheckScreen.startSettingsCheckWithArgs(this.context,
                                                       11,
                                                       new String[] { argContent.substring(2), "1"});
    }
    
    /**
     * Acts on "cp" only when no token is held and the id matches. For example, "cpABC" ends a call
     * ringing from ABC but not a call with XYZ.
     */
    public void onCallerHangup(String argContent)
    {
        if (this.remoteToken != null)
        {
            return;
        }
        if (argContent.length() < 3)
        {
            return;
        }
        if (!argContent.substring(2).equals(this.remoteId))
        {
            return;
        }
        this.endCall(false);
    }
    
    /**
     * The text after "cr" must parse as JSON with an "id" that isCallable accepts. userId is
     * loaded on demand if checkPrerequisites has never run.
     */
    public void onIncomingCall(String argContent)
    {
        JSONObject tempObject = null;
        String tempCallMe = null;
        
        try
        {
            tempObject = new JSONObject(argContent.substring(2));
        }
        catch (Exception e)
        {}
        if (tempObject == null)
        {
            return;
        }
        tempCallMe = tempObject.optString("id", null);
        if (!this.isCallable(tempCallMe))
        {
            return;
        }
        
        if ((this.userId == null) && (!this.checkPrerequisites()))
        {
            return;
        }
        
        // The callee is busy when a phone call is active, a token is already held, or a different
        // remoteId is engaged. A busy callee sends "ch" to the caller's ring topic, which ends the
        // call there. A repeat invite from the current remoteId gets no reply.
        if ((CorvusInCallService.hasActiveCall()) || (this.remoteToken != null) ||
            ((this.remoteId != null) && (!this.remoteId.equals(tempCallMe))))
        {
            if ((tempCallMe != null) && (!tempCallMe.equals(this.remoteId)))
            {
                MqttManager.getInstance()
                           .publish("users/" + tempCallMe + "/CALLME/" + this.userId + "/ring",
                                    "ch" + this.userId);
            }
        }
        else
        {
            // An invite with a token is accepted only from the party already being called. After
            // startCall sets remoteId to the callee, the caller receives the callee's placeCall
            // invite here and joins.
            if (tempObject.optString("token", null) != null)
            {
                if (tempCallMe.equals(this.remoteId))
                {
                    
                }
                else
                {
                    return;
                }
            }
            if (tempObject.optString("name", null) == null)
            {
                return;
            }
            this.callerName = tempObject.optString("name", null);
            this.remoteId = tempObject.optString("id", null);
            this.remoteToken = tempObject.optString("token", null);
            this.withVideo = tempObject.optBoolean("video", true);
            if ((this.callerName == null) || (this.remoteId == null))
            {
                return;
            }
            
            // If connectRoom returns true, nothing more is done. Otherwise an invite with a token
            // opens the call screen directly and skips ringing.
            if ((this.remoteToken != null) &&
                (VideoCallActivity.connectRoom(this.remoteToken)))
            {
                return;
            }
            else
            {
                if (this.remoteToken != null)
                {
                    // just confirm immediately
                    AppContext tempContext;
                    Intent tempIntent;
                    
                    tempContext = AppContext.instance;
                    tempIntent = new Intent(tempContext.context,
                                            DuringVideoCallActivity.class);
                    tempIntent.putExtra("remoteid", this.remoteId);
                    tempIntent.putExtra("name", this.callerName);
                    tempIntent.putExtra("remotetoken", this.remoteToken);
                    tempIntent.putExtra("withvideo", this.withVideo);
                    tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    tempContext.context.startActivity(tempIntent);
                    return;
                }
            }
            
            // For an invite without a token, reply "rg" so the caller's onCallRejected opens its
            // call screen, then show IncomingCallActivity hosted in UIUniversalActivity.
            MqttManager.getInstance()
                       .publish("users/" + this.remoteId + "/CALLME/" + this.userId + "/ring",
                                "rg" + this.userId);
            
            AppContext tempContext;
            Intent tempIntent;
            
            tempContext = AppContext.instance;
            tempIntent = new Intent(tempContext.context, UIUniversalActivity.class);
            tempIntent.putExtra("uiclassname", IncomingCallActivity.class.getCanonicalName());
            tempIntent.putExtra("name", this.callerName);
            tempIntent.putExtra("number", this.remoteId);
            tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tempContext.context.startActivity(tempIntent);
        }
    }
    
    /**
     * Handles "ch" from the current remote: stops the timeout, turns the speakerphone on and ends
     * the call without notifying, so no "ch" is echoed back.
     */
    public void onCallAccepted(String argContent)
    {
        if (argContent.length() < 3)
        {
            return;
        }
        if ((this.remoteId != null) && (this.remoteId.equals(argContent.substring(2))))
        {
            this.timeoutTimer.cancel();
            
            CallEvents tempListener;
            
            tempListener = this.listener;
            if (tempListener != null)
            {
                tempListener.setSpeakerphone(true);
            }
            this.endCall(false);
        }
    }
    
    /**
     * Acts only on the side that called startCall, which is the side that set the listener, and
     * only for the matching id.
     */
    public void onCallRejected(String argContent)
    {
        if (this.listener == null)
        {
            return;
        }
        if ((argContent == null) || (argContent.length() < 3))
        {
            return;
        }
        if (this.remoteId == null)
        {
            return;
        }
        if (!this.remoteId.equals(argContent.substring(2)))
        {
            return;
        }
        this.timeoutTimer.cancel();
        
        CallEvents tempListener;
        
        tempListener = this.listener;
        if (tempListener != null)
        {
            tempListener.onCallStarted();
        }
        this.listener = null;
        
        if (this.context == null)
        {
            return;
        }
        
        // Starts the call screen without a token or FLAG_ACTIVITY_NEW_TASK, using the context
        // given to startCall.
        Intent tempIntent = new Intent(this.context, DuringVideoCallActivity.class);
        
        tempIntent.putExtra("name", ProfileManager.getInstance().getContactName(this.remoteId));
        tempIntent.putExtra("remoteid", this.remoteId);
        tempIntent.putExtra("withvideo", this.withVideo);
        this.context.startActivity(tempIntent);
    }
    
    /**
     * Publishes "cr" followed by {name, id, token, video} to the remote's ring topic under the
     * sender's id. org.json drops a key put with null, so an invite without a token has no "token"
     * field and the receiver reads null. Returns false on any exception.
     */
    public boolean sendInvite(String argMyId, String argMyName,
                              String argRemote, String argToken)
    {
        try
        {
            JSONObject tempBitch = new JSONObject();
            tempBitch.put("name", argMyName);
            tempBitch.put("id", argMyId);
            tempBitch.put("token", argToken);
            tempBitch.put("video", this.withVideo);
            
            return MqttManager.getInstance()
                              .publish("users/" + argRemote + "/CALLME/" + argMyId + "/ring",
                                       "cr" + tempBitch.toString());
        }
        catch (Exception e)
        {}
        return false;
    }
    
    /**
     * Only verified profiles subscribe. Both the CALLME topic and every topic below it, including
     * the per-caller ring topics that invites use, reach messageArrived at QoS 0.
     */
    public void subscribe()
    {
        if (!ProfileManager.getInstance().isVerified())
        {
            return;
        }
        String tempId = ProfileManager.getInstance().getProfileField("2");
        MqttManager tempManager = MqttManager.getInstance();
        
        tempManager.subscribeAsync("users/" + tempId + "/CALLME", 0, this);
        tempManager.subscribeAsync("users/" + tempId + "/CALLME/#", 0, this);
    }
    
    public void unsubscribe()
    {
        if (!ProfileManager.getInstance().isVerified())
        {
            return;
        }
        String tempId = ProfileManager.getInstance().getProfileField("2");
        MqttManager tempManager = MqttManager.getInstance();
        
        tempManager.unsubscribeAsync("users/" + tempId + "/CALLME");
        tempManager.unsubscribeAsync("users/" + tempId + "/CALLME/#");
    }
}
