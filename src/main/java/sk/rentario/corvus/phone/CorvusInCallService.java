package sk.rentario.corvus.phone;

import android.content.Intent;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;

import java.util.List;

import app.core2.AppUtils;
import app.incall.InCallScreen;
import app.incall.IncomingCallScreen;

import sk.rentario.corvus.UIUniversalActivity;

/**
 * The in-call service the system binds while this program is the default dialer. A ringing call
 * opens IncomingCallScreen; a dialled, answered or held call opens (or refreshes) InCallScreen;
 * audio route changes are passed on to InCallScreen.
 */
public class CorvusInCallService extends InCallService {

    public static CorvusInCallService instance = null;

    public static CorvusInCallService getInstance() {
        return instance;
    }

    /** True while the service is bound and holds at least one call. */
    public static boolean hasActiveCall() {
        CorvusInCallService service = instance;
        if (service == null)
            return false;
        List<Call> calls = service.getCalls();
        return calls != null && calls.size() > 0;
    }

    public Call.Callback callCallback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            showCallScreen(call);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        instance = this;
        call.registerCallback(callCallback);
        showCallScreen(call);
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        call.unregisterCallback(callCallback);
        if (getCalls().size() > 0) {
            InCallScreen.startInCallScreen(this, false, true);
            return;
        }
        IncomingCallScreen.closeIncomingScreen();
        if (InCallScreen.currentInstance != null) {
            try {
                InCallScreen.currentInstance.finishActivity();
            } catch (Exception e) {
            }
            InCallScreen.currentInstance = null;
        }
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState audioState) {
        super.onCallAudioStateChanged(audioState);
        InCallScreen.notifyAudioState(audioState);
    }

    /** Opens the screen that fits the call's state. */
    public void showCallScreen(Call call) {
        int state = call.getState();
        if (state == Call.STATE_DISCONNECTED || state == Call.STATE_DISCONNECTING)
            return;
        if (state == Call.STATE_RINGING) {
            if (IncomingCallScreen.instance != null)
                return;
            String number = null;
            String name = null;
            Call.Details details = call.getDetails();
            if (details != null) {
                Uri handle = details.getHandle();
                if (handle != null)
                    number = handle.getSchemeSpecificPart();
                name = details.getCallerDisplayName();
            }
            if ((name == null || name.length() == 0) && number != null) {
                try {
                    name = AppUtils.lookupContactName(number);
                } catch (Exception e) {
                    name = null;
                }
            }
            Intent i = new Intent(this, UIUniversalActivity.class);
            i.putExtra("uiclassname", IncomingCallScreen.class.getCanonicalName());
            i.putExtra("number", number);
            if (name != null && name.length() > 0)
                i.putExtra("name", name);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return;
        }
        IncomingCallScreen.closeIncomingScreen();
        InCallScreen.startInCallScreen(this, false, false);
    }

    /** The ringing call if there is one, else the active one, else the first call. */
    public Call getActiveCall() {
        List<Call> calls = getCalls();
        if (calls == null || calls.size() == 0)
            return null;
        for (Call c : calls)
            if (c.getState() == Call.STATE_RINGING)
                return c;
        for (Call c : calls)
            if (c.getState() == Call.STATE_ACTIVE)
                return c;
        return calls.get(0);
    }

    /** Switches the call audio between the loudspeaker and the earpiece (or wired headset). */
    public void toggleAudioRoute() {
        CallAudioState state = getCallAudioState();
        if (state != null && state.getRoute() == CallAudioState.ROUTE_SPEAKER)
            setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
        else
            setAudioRoute(CallAudioState.ROUTE_SPEAKER);
    }
}
