/*
 * Presents an incoming call as a list dialog. Answer and reject are bound to the fifth and second
 * buttons, and in state 0 to control swipes when the S_10031 setting is on. onArgumentsLoaded
 * registers the static instance and fills the items from the caller name and number. It also shows
 * the window over the lock screen and starts a 200 ms loop that brings the task back to the front
 * until the activity finishes. It raises the missed-items flag for the missed-event notifier and
 * saves the previous value, which answering or rejecting restores; the title shows SIM slot and
 * carrier when two or more SIMs are active.
 */
package app.incall;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.Call;
import android.telecom.PhoneAccountHandle;
import android.telecom.VideoProfile;
import android.telephony.SubscriptionInfo;
import android.text.Html;
import android.view.WindowManager;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.SpeechController;
import app.core2.ThemeResources;
import app.core2.ToneGenerator2;
import app.musicplayer.AudioPlayerActivity;
import app.tabs.TabBarController;

import sk.rentario.corvus.R;
import sk.rentario.corvus.phone.CorvusInCallService;

public class IncomingCallScreen extends ListDialogActivity
{

	/**
	 * Instance.
	 */
	public static IncomingCallScreen instance = null;
	/**
	 * Handler.
	 */
	public Handler handler = new Handler();
	/**
 	 * Phone number from intent.
	 */
	public String phoneNumber;
	/**
	 * Caller name (can be null).
	 */
	public String callerName;
	/**
	 * saved voice flag.
	 */
	public boolean savedVoiceFlag;
	/**
	 * True once the voice flag has been saved.
	 */
	private boolean voiceFlagSaved;
	
	/**
	 * Close incoming screen.
	 */
	public static void closeIncomingScreen()
	{
		// Does nothing without a live instance; errors while finishing are ignored, and the
		// reference is cleared either way.
		if(instance == null) return;
		try
		{
			instance.finishActivity();
		}
		catch(Exception ex)
		{
			//OK
		}
		instance = null;
	}
	
		
	/**
	 * Left empty, so the parent's creation step does not run through this override.
	 */
	@Override
	public void onCreateHost()
	{

    }
    
	/**
	 * Dismiss.
	 */
	private void dismissCallNotified()
	{
		// Plays tone 7 as feedback, then rejects; onSwipeLeft runs this in the background.
		ToneGenerator2 tg = AppContext.instance.tones;
		if(tg != null) tg.playDefault(7, true);
		rejectIncomingCall();
	}

    @Override
	public boolean canHandleIntent(Intent activityIntent)
	{
    	if(activity == null) return false;
    	
    	// The title is computed first; items come from the incomingcallstr array and are rewritten
    	// in onArgumentsLoaded.
    	String title = buildCallTitle();
    	int[] strIds = {R.array.incomingcallstr};
    	activityIntent.putExtra("title", title);
    	activityIntent.putExtra("strings", strIds);
    	activityIntent.putExtra("position", 0);
    	activityIntent.putExtra("iconsmode", true);
    	
    	TabBarController tb = gestureHandler;
    	tb.firstLabel = "\uF09F";
    	tb.fourthLabel = "\uF095";
    	
		return super.canHandleIntent(activityIntent);
	}
    
    @Override
	public void updateItem(int itemNo, boolean silent)
	{
        if(!moveAndShow(itemNo, silent))
        {
            return;
        }
        ThemeResources colors = KioskActivity.colors;
        // Disabled items are wrapped in the theme's error color before HTML rendering.
        if(hasCodes && isDisabled(this.currentItem))
        {
            this.displayText = "" + "<font color='" + colors.errorColor + "'>" + this.displayText + "</font>";
        }
        this.bodyView.setText(Html.fromHtml(this.displayText));

		AppContext appContext = AppContext.instance;
        // The icon follows the S_10031 setting, the same flag that enables answer and reject
        // swipes.
        boolean isVibrate = appContext.settings.getBoolean("S_10031", false);
		if(isVibrate)
		{
			this.iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(5017));
		}
		else
		{
			this.iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(5016));
		}
        
        if(!silent)
        {
	        String intro = "";
	        if(hasCodes && isDisabled(this.currentItem))
	        {
	        	intro = translate("msg_not_available");
	        }
	        // Spoken order: not-available intro, item text, default marker, then the count text.
	        String speech = intro + this.currentText;
	        if(hasCodes && this.currentItem == this.defaultItem)
	        {
	        	speech = speech + translate("msg_default");
	        }
	        speech = speech + buildCountText();
	        appContext.speech.speak(speech);
	    }
	}
    
    /**
     * Selecting an item does nothing; the call is handled only by the button and swipe handlers.
     */
    @Override
	public void selectItem(int selPos)
	{
        //NOP
	}
    
	@Override
	public boolean onSecondButton()
	{
		rejectIncomingCall();
		return true;
	}
	
	/**
	 * Home does not close this screen.
	 */
	@Override
    public void finishFromHome()
	{
		//NOP
    }
	
	@Override
	public void onArgumentsLoaded(Bundle extras)
	{
		instance = this;

		AppContext appContext = AppContext.instance;
		SpeechController speech = appContext.speech;
		// When turning keep-awake off returns true, an empty utterance is spoken.
		if(speech != null && speech.setKeepAwake(false))
		{
			appContext.speech.speak("");
		}

		//Stop player if any
		AudioPlayerActivity.notifyPlayerChanged(false);

        this.phoneNumber = extras.getString("number", null);
        this.callerName = extras.getString("name", null);
        // A missing number, or one under 3 characters, is shown as the translated unknown-number
        // text.
        if(this.phoneNumber == null || this.phoneNumber.length() < 3) this.phoneNumber = translate("msg_unknown_number");
        
        // With a name, item 0 gets the name and item 1 the number; without one, the list is cut to
        // the single number item.
        if(this.callerName != null)
        {
            this.items[0] = this.items[0] + " " + this.callerName;
            this.items[1] = this.items[1] + " " + this.phoneNumber;
        }
        else
        {
            this.items = new String[]{this.items[1] + " " + this.phoneNumber};
        }

		// Starts the foreground loop; finishActivity removes the pending callback.
		this.handler.postDelayed(this.refreshRunnable, 200L);

        //Show over lock screen and turn screen on
		activity.getWindow().addFlags(
			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        appContext.mainUiVisible = false;
        
        //Add missed event watcher
		if(AppUtils.getMissedEventsDelay() > 0L)
		{
			// The flag is saved once here and forced true while the notifier is scheduled;
			// answerIncomingCall and rejectIncomingCall put the saved value back.
			this.savedVoiceFlag = appContext.missedItemsPending;
			this.voiceFlagSaved = true;
			appContext.missedItemsPending = true;
			AppUtils.scheduleMissedNotifier(true);
		}
	}
	
	@Override
	public boolean onFifthButton()
	{
	    answerIncomingCall();
		return true;
	}
	
	@Override
	public void onSwipeLeft()
	{
		// State 1 rejects in the background with a tone, other nonzero states use the parent, and
		// state 0 ignores a plain left swipe.
		if(this.state == 1)
		{
			runInBackground(() -> dismissCallNotified());
		}
		else if(this.state != 0)
		{
			super.onSwipeLeft();
		}
	}

	@Override
	public void onSwipeLeftCtrl()
	{
    	if(this.state != 0)
    	{
    		super.onSwipeLeftCtrl();
    		return;
    	}
    	// Control swipes act only when S_10031 is on; reject plays tone 7 and answer tone 6.
    	if(!AppContext.instance.settings.getBoolean("S_10031", false)) return;
		ToneGenerator2 tg = AppContext.instance.tones;
		if(tg != null) tg.playDefault(7, true);
    	rejectIncomingCall();
	}

	@Override
	public void onSwipeRightCtrl()
	{
		if(this.state != 0)
		{
			super.onSwipeRightCtrl();
			return;
		}
		if(!AppContext.instance.settings.getBoolean("S_10031", false)) return;
		ToneGenerator2 tg = AppContext.instance.tones;
		if(tg != null) tg.playDefault(6, true);
		answerIncomingCall();
	}

	/**
	 * Answer incoming call.
	 */
    public void answerIncomingCall()
	{
    	try
    	{
	        Call activeCall = CorvusInCallService.getInstance().getActiveCall();
	        // Answers audio-only. Failures such as a missing service or no active call are
	        // swallowed, and the flag is restored only after a successful answer.
	        activeCall.answer(VideoProfile.STATE_AUDIO_ONLY);
			if(this.voiceFlagSaved) AppContext.instance.missedItemsPending = this.savedVoiceFlag;
    	}
    	catch(Exception ex)
    	{
    		//OK
    	}
    }
	
    /**
     * Reject incoming call.
     */
	public void rejectIncomingCall()
	{
		try
		{
            Call activeCall = CorvusInCallService.getInstance().getActiveCall();
			// Declines without a text reply; the flag below is restored even if rejecting fails.
			activeCall.reject(false, null);
		}
        catch(Exception ex)
        {
        	//OK
        }
		if(this.voiceFlagSaved) AppContext.instance.missedItemsPending = this.savedVoiceFlag;
    }

	/***
	 * Build caller title
	 */
	public String buildCallTitle()
	{
		String title = translate("title_incomingcall");

		String[] subscriptions = DialerScreen.getSubscriptionLabels(getContextHost(), false);
		// SIM details are added only with two or more active SIMs and a resolvable account; any
		// missing piece returns the plain title.
		if(subscriptions == null || subscriptions.length < 2) return title;

		Call activeCall = null;
		try
		{
			activeCall = CorvusInCallService.getInstance().getActiveCall();
		}
		catch(Exception ex) {}
		if(activeCall == null) return title;

		Call.Details details = activeCall.getDetails();
		if(details == null) return title;

		PhoneAccountHandle handle = details.getAccountHandle();
		SubscriptionInfo subscriptionInfo = DialerScreen.findSubscriptionForAccount(getContextHost(), handle, true);
		if(subscriptionInfo == null) return title;

		String buf = "" + (subscriptionInfo.getSimSlotIndex() + 1) + " " + subscriptionInfo.getCarrierName();
		// Inserts the SIM text before the colon, e.g. "X:" becomes "X (SIM2 Carrier):"; a title
		// without a colon is unchanged.
		title = title.replace(":", " (SIM" + buf + "):");
		return title;
	}

	/**
	 * Refresh runnable.
	 */
	public Runnable refreshRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			//Refresh in foreground
			keepInForeground();
		}
	};

	/**
	 * Keep in foreground.
	 */
	public synchronized void keepInForeground()
	{
		// Each run brings the task forward if the window has lost focus, then posts itself again
		// in 200 ms until the activity finishes.
		if(activity.isFinishing()) return;
		if(!activity.hasWindowFocus())
		{
			//Bring activity to foreground
			ActivityManager axm = (ActivityManager)AppContext.instance.context.getSystemService(Context.ACTIVITY_SERVICE);
			axm.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
		}
		//Repeat until the activity finishes
		if(!activity.isFinishing()) this.handler.postDelayed(this.refreshRunnable, 200L);
	}
	
	@Override
	public void finishActivity()
	{
		// Returns early if already finishing, so the cleanup below runs once.
		if(activity.isFinishing()) return;
        instance = null;
		// Removing the callback stops the foreground loop.
		this.handler.removeCallbacks(this.refreshRunnable);
        super.finishActivity();
	}
}
