/*
 * Ringing screen for an incoming call that turns the user's choice into CallManager calls:
 * answering runs placeCall, and rejecting runs endCall(true). When the window gains focus, the
 * ringtone from setting S_10218 plays on the ring stream, and ringTimer restarts it while it
 * lasts. Any key event silences it permanently, and two quick volume-up releases answer.
 */
package app.call;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.KeyEvent;

import app.core2.AppContext;
import app.incall.IncomingCallScreen;
import app.notifications.MessageInfo;
import app.notifications.MessageStore;
import app.corvus.social.MyCorvusActivity;
import app.profile.ProfileManager;

public class IncomingCallActivity extends IncomingCallScreen
{
    public MediaPlayer player = null;
    public long lastVolumeKeyTime = 0;
    /**
     * Runs 30000 ms with a tick every 5000 ms. Each tick restarts a player that has stopped, since
     * looping is not enabled here. When the time runs out, the call is recorded as missed.
     */
    public CountDownTimer ringTimer = new CountDownTimer(3 * 10000, 5000)
                                      {
                                          @Override
                                          public void onTick(long millisUntilFinished)
                                          {
                                              if ((player != null) && (!player.isPlaying()))
                                              {
                                                  try
                                                  {
                                                      player.start();
                                                  }
                                                  catch (Exception e)
                                                  {}
                                              }
                                          }
                                          
                                          @Override
                                          public void onFinish()
                                          {
                                              notifyMissedCall();
                                          }
                                      };
    
    @Override
    public synchronized void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus)
        {
            return;
        }
        // A null ringTimer means a key already silenced the call, so regaining focus does not ring
        // again.
        if (ringTimer == null)
        {
            return;
        }
        // The player is built once, and a failure is shown as a notice with the exception text.
        if (player == null)
        {
            try
            {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.setDataSource(getContextHost(), Uri.parse(AppContext.instance.settings.getString("S_10218",
                                                                                                 "android.resource://sk.rentario.corvus/2131755012")));
                player.prepare();
            }
            catch (Exception e)
            {
                showNotice(1, "", e.toString());
            }
        }
        if (player != null)
        {
            if (!player.isPlaying())
            {
                player.start();
            }
        }
        ringTimer.start();
    }
    
    @Override
    public void selectItem(int argIndex)
    {
        // no selecting
    }
    
    @Override
    public void answerIncomingCall()
    {
        CallManager.getInstance()
                   .placeCall();
    }
    
    @Override
    public String buildCallTitle()
    {
        return translate("title_incomingcall");
    }
    
    @Override
    public synchronized boolean dispatchKeyEvent(KeyEvent argEvent)
    {
        // a quick double press of volume up answers the call
        if ((argEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) && (argEvent.getAction() == KeyEvent.ACTION_UP))
        {
            // Measured between successive volume-up releases. For example, releases at 1000 ms and
            // 1400 ms are 400 ms apart, which is under 500, so the call is answered.
            if (System.currentTimeMillis() - lastVolumeKeyTime < 500)
            {
                answerIncomingCall();
            }
            lastVolumeKeyTime = System.currentTimeMillis();
        }
        // any key stops the ringing
        if (ringTimer != null)
        {
            // Runs for any key, including the first volume-up press, and nulls ringTimer so
            // ringing cannot restart. A failing release is swallowed.
            ringTimer.cancel();
            ringTimer = null;
            try
            {
                player.release();
                player = null;
            }
            catch (Exception e)
            {}
        }
        return super.dispatchKeyEvent(argEvent);
    }
    
    @Override
    public void rejectIncomingCall()
    {
        CallManager.getInstance()
                   .endCall(true);
    }
    
    /**
     * Stores a missed-call message with the caller's contact name and a timestamp in seconds. It
     * then ends the call with notification, so the caller receives "ch".
     */
    public void notifyMissedCall()
    {
        StringBuilder tempBuilder = null;
        MessageInfo tempMessage = null;
        
        tempBuilder = new StringBuilder(100);
        tempBuilder.append(this.translate("msg_missedcall") + " " +
                           ProfileManager.getInstance()
                                         .getContactName(this.phoneNumber) + "\n");
        
        tempMessage = new MessageInfo(this.translate("title_mycorvus")
                                             .replace(":", ""),
                                      MyCorvusActivity.domains[0],
                                      MyCorvusActivity.domains[0], "",
                                      tempBuilder.toString(), "",
                                      0, System.currentTimeMillis() / 1000L, 0L);
        MessageStore.getInstance(this.getContextHost())
                    .insertMessage(tempMessage, true);
        CallManager.getInstance()
                   .endCall(true);
    }
    
    @Override
    public void finishActivity()
    {
        // ringTimer may already be null after a key press, so the exception is swallowed.
        try
        {
            ringTimer.cancel();
        }
        catch (Exception e)
        {}
        if (player != null)
        {
            try
            {
                player.release();
            }
            catch (Exception e)
            {}
        }
        super.finishActivity();
    }
}
