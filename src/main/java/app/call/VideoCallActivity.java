/*
 * Runs a video call on top of the list dialog screen. Loading the arguments publishes the instance
 * in current, starts the shared AudioSwitch and, on a worker thread, fetches an access token,
 * builds the local audio, camera and optional screen tracks, and joins a room named after the
 * remote token. The list rows show and toggle elapsed time, camera, video, speakerphone and
 * microphone state. A one-second poll timer refreshes the time row and ends the call when nobody
 * else is in the room. Static helpers reach the live call through current, which endCall clears
 * before finishing.
 */
package app.call;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.twilio.audioswitch.AudioDevice;
import com.twilio.audioswitch.AudioSwitch;
import com.twilio.video.Camera2Capturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.NetworkQualityLevel;
import com.twilio.video.RemoteAudioTrack;
import com.twilio.video.RemoteAudioTrackPublication;
import com.twilio.video.RemoteDataTrack;
import com.twilio.video.RemoteDataTrackPublication;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.Room;
import com.twilio.video.ScreenCapturer;
import com.twilio.video.TrackPriority;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoDimensions;
import com.twilio.video.VideoFormat;
import com.twilio.video.VideoView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.profile.ProfileManager;
import app.remote.control.RemoteAssistActivity;

import sk.rentario.corvus.R;

import tvi.webrtc.Camera2Enumerator;

/**
 * Call screen built on the list dialog. Rows are addressed by currentItem, and the live instance
 * is published in the static field current for the static helpers.
 */
public class VideoCallActivity extends ListDialogActivity
{
    /**
     * The live call, or null once endCall runs; the static helpers go through it and treat null as
     * no call.
     */
    public static VideoCallActivity current;
    public VideoView remoteView = null;
    /**
     * Shared across instances and created only on the first onArgumentsLoaded, so its device-list
     * callback is registered only once.
     */
    public static AudioSwitch audioDevices;
    public String userName = null;
    public String remoteId = null;
    public String roomName = null;
    /**
     * Stays 0 until connect succeeds; it serves both as the "already connected" guard in connect
     * and as the base of the elapsed-time row.
     */
    public long callStartTime = 0;
    public String accessToken = null;
    /**
     * connect appends the identity query parameter to this builder and then requests the token
     * from the built URL.
     */
    public Uri.Builder tokenUrlBuilder =
            new Uri.Builder().scheme("https").authority("api.videocalls.example").path("twilio").appendPath("generateToken");
    public String frontCameraId = null;
    public String backCameraId = null;
    public String selectedCameraId = null;
    public Camera2Capturer cameraCapturer = null;
    public LocalAudioTrack localAudioTrack = null;
    public LocalVideoTrack localCameraTrack = null;
    public LocalVideoTrack screenTrack = null;
    public Room room = null;
    public boolean videoEnabled = true;
    public boolean screenShare = false;
    public int assistMode = 0;
    /**
     * Consent result from the screen capture request; while it is null, connect asks for it
     * instead of joining.
     */
    public Intent screenCaptureIntent = null;
    /**
     * When set, key and generic motion events are forwarded to it instead of this screen.
     */
    public RemoteAssistActivity callOverlay = null;

    /**
     * Fires onFinish once after one second and restarts itself from there, so it acts as a
     * one-second poll until endCall cancels it.
     */
    public CountDownTimer pollTimer = new CountDownTimer(1000, 1000) {
        // Counts consecutive ticks with a token but no remote participant; any tick that sees a
        // participant resets it to 0.
        int emptyTicks = 0;

        @Override
        public void onFinish()
        {
            // Before the token arrives, the counter is left unchanged and a tone is queued on each
            // tick instead.
            if(accessToken == null) {
                AppContext.instance.tones.queueSilence(200, 300);
            }
            else if(room == null || room.getRemoteParticipants().size() == 0)
                emptyTicks++;
            else
                emptyTicks = 0;

            // end the call after several ticks without a remote participant
            if(emptyTicks > 4)
                endCall();
            else {
                // The timer is restarted before the row check, so polling continues whichever row
                // is focused.
                pollTimer.start();

                // Only the elapsed-time row changes on its own, so the label is refreshed only
                // while that row is current.
                if (getCallState(VideoCallActivity.this) != 1) return;

                try {
                    updateItem(0, true);
                } catch (Exception ignored) {}
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {}
    };

    public static synchronized boolean isActive()
    {
        return current != null;
    }

    public static synchronized void hangUpActive()
    {
        if(current == null) return;

        current.endCall();
    }

    /**
     * Returns false when no call screen is live; otherwise it returns the result of connect.
     */
    public static synchronized boolean connectRoom(String remoteToken)
    {
        if(current == null) return false;

        return current.connect(remoteToken);
    }

    /**
     * The state is simply the index of the focused row.
     */
    public static int getCallState(VideoCallActivity activity)
    {
        return activity.currentItem;
    }

    /**
     * With no live call or no audio track, the NullPointerException is swallowed and nothing
     * happens.
     */
    public static void setMicEnabled(boolean enabled)
    {
        try {
            current.localAudioTrack.enable(enabled);
        } catch (Exception ignored) {}
    }

    /**
     * Reports false when there is no live call or no audio track.
     */
    public static boolean isMicEnabled()
    {
        try {
            return current.localAudioTrack.isEnabled();
        } catch (Exception ignored) {}

        return false;
    }

    /**
     * Selecting row 2 hides the body text, which leaves the video area unobstructed while sharing
     * the screen.
     */
    private void hidePreview()
    {
        selectItem(2);
    }

    /**
     * Runs on a worker thread. Unlike delayedConnect, it does not check whether this instance is
     * still current.
     */
    private void connectAfterDelay(final String remoteToken)
    {
        try {
            Thread.sleep(500);
        } catch (Exception ignored) {}

        connect(remoteToken);
    }

    private void connectCurrentRoom()
    {
        connect(roomName);
    }

    /**
     * Handles the result of the screen capture request made in connect. The connect call is
     * repeated on a new thread because connect blocks on the token fetch.
     */
    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResultHost(requestCode, resultCode, data);

        if(resultCode != Activity.RESULT_OK) return;

        if(requestCode == 107) {
            screenCaptureIntent = data;
            // connectCurrentRoom reuses the roomName that connect stored before it asked for
            // consent.
            new Thread(this::connectCurrentRoom).start();
        }
    }

    /**
     * Configures the dialog with the call layout, the title and six row labels before the base
     * class handles the intent.
     */
    @Override
    public boolean canHandleIntent(Intent intent)
    {
        intent.putExtra("customlayout", R.layout.activity_videocall);
        intent.putExtra("title", translate("title_duringcall"));
        intent.putExtra("strings", new int[] { R.string.item_sporting_time, R.string.item_screenDuringCall_microphone,
                R.string.item_screenDuringCall_loudSpeaker, R.string.item_videoCall_fullScreenVideo,
                R.string.item_videoCall_enableVideo, R.string.item_videoCall_camera });
        gestureHandler.firstLabel = "\uf09f";

        return super.canHandleIntent(intent);
    }

    /**
     * Builds the body text of the focused row from its live state and, unless labelOnly is set,
     * speaks it.
     */
    @Override
    public void updateItem(int rowPosition, boolean labelOnly)
    {
        // Restores the body that row 2 hides, except while sharing the screen.
        if(!screenShare && bodyView.getVisibility() == View.GONE)
            bodyView.setVisibility(View.VISIBLE);

        // Stops here when the base class does not move to and show the row.
        if(!moveAndShow(rowPosition, labelOnly)) return;

        // Rows without a case below keep this single space as their value.
        String txt = " ";
        String color = "";

        switch(currentItem) {
            case 1: {
                color = KioskActivity.colors.accentColor;

                // Shows the calling message until both the token and the start time exist; after
                // that it shows the elapsed time, e.g. 65000 ms after start.
                if(accessToken == null || callStartTime == 0)
                    txt = translate("msg_calling");
                else
                    txt = AppUtils.formatDuration((int) (System.currentTimeMillis() - callStartTime));
                break;
            }
            case 3: {
                color = KioskActivity.colors.highlightColor;

                // If the selected id matches neither known camera, txt stays " ".
                if(selectedCameraId == null || selectedCameraId.length() == 0)
                    txt = translate("msg_undefined");
                else if(selectedCameraId.equals(frontCameraId))
                    txt = translate("msg_camerafront");
                else if(selectedCameraId.equals(backCameraId))
                    txt = translate("msg_cameraback");

                break;
            }
            case 4: {
                if(videoEnabled)
                    txt = translate("msg_on");
                else
                    txt = translate("msg_off");
                break;
            }
            case 5018: {
                color = KioskActivity.colors.highlightColor;
                if(audioDevices != null && audioDevices.getSelectedAudioDevice() instanceof AudioDevice.Speakerphone)
                    txt = translate("msg_on");
                else
                    txt = translate("msg_off");
                break;
            }
            case 5074: {
                color = KioskActivity.colors.highlightColor;
                if(localAudioTrack == null || !localAudioTrack.isEnabled())
                    txt = translate("msg_off");
                else
                    txt = translate("msg_on");
                break;
            }
        }

        // An empty translation falls back to the undefined message.
        if(txt.length() == 0) txt = translate("msg_undefined");

        // Turns the colour into a font attribute, e.g. Color='#ff0' for the value #ff0; an empty
        // colour leaves the font tag without attributes.
        if(!color.equals(""))
            color = "Color='" + color + "'";

        // Disabled rows are drawn entirely in the disabled colour, overriding the per-row colour.
        if(isDisabled(currentItem))
            bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.disabledColor + "'>" + displayText +
                    "<br/>" + txt + "</font>"));
        else
            bodyView.setText(Html.fromHtml(displayText + "<br/><font " + color + ">" + txt + "</font>"));

        if(labelOnly) return;

        // When codes are enabled, the spoken text of a disabled row is prefixed with the
        // not-available message, followed by the row text, its value and the count text.
        AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText +
                txt + buildCountText());
    }

    /**
     * Acts on the selected row. Row 3 switches cameras, row 4 toggles video, and the remaining
     * rows hide the body, switch audio output or toggle the microphone.
     */
    @Override
    public void selectItem(int itemId)
    {
        // isDisabled guards rows 3 and 4, which would otherwise touch camera ids or a track that
        // may be missing.
        if(isDisabled(itemId)) return;

        switch(itemId) {
            case 2: {
                bodyView.setVisibility(View.GONE);
                break;
            }
            case 3: {
                // Alternates between the two ids; isDisabled ensures that both exist before this
                // runs.
                selectedCameraId = selectedCameraId.equals(frontCameraId) ? backCameraId : frontCameraId;
                cameraCapturer.switchCamera(selectedCameraId);
                updateItem(0, false);
                break;
            }
            case 4: {
                videoEnabled = !videoEnabled;
                localCameraTrack.enable(videoEnabled);
                // Turning video on routes audio to the speakerphone, and turning it off routes
                // audio to the earpiece.
                checkAudioRoute();
                updateItem(0, false);
                break;
            }
            case 5018: {
                switchAudioOutput();
                break;
            }
            case 5074: {
                // Before connect creates the track there is nothing to toggle.
                if(localAudioTrack == null) break;
                localAudioTrack.enable(!localAudioTrack.isEnabled());
                updateItem(0, false);
                break;
            }
        }
    }

    /**
     * The second button always hangs up and reports the event as handled.
     */
    @Override
    public boolean onSecondButton()
    {
        endCall();
        return true;
    }

    /**
     * Only rows 3 and 4 can be disabled. Switching cameras needs video on and both a front and a
     * back camera. Toggling video needs a camera track.
     */
    @Override
    public boolean isDisabled(int itemId)
    {
        if(itemId == 3) {
            if(!videoEnabled || frontCameraId == null || backCameraId == null)
                return true;
        }
        else if(itemId == 4) {
            if(localCameraTrack == null)
                return true;
        }

        return false;
    }

    /**
     * On regaining focus, an overlay reference that is already set is refreshed from
     * RemoteAssistActivity.getInstance.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if(!hasFocus) return;

        if(callOverlay != null)
            callOverlay = RemoteAssistActivity.getInstance();
    }

    /**
     * Overridden with no body, so the base behaviour for this event does not run.
     */
    @Override
    public void finishFromHome() {}

    /**
     * Reads the call parameters and makes this the live call. It then starts or reuses audio
     * routing, which triggers the connect when a remote token is given, and starts the poll timer.
     */
    @Override
    public void onArgumentsLoaded(Bundle extras)
    {
        userName = extras.getString("name", null);
        remoteId = extras.getString("remoteid", null);
        final String remoteToken = extras.getString("remotetoken", null);

        // Without a name and a remote id there is no call, so the screen finishes at once.
        if(userName == null || remoteId == null) {
            finishActivity();
            return;
        }

        videoEnabled = extras.getBoolean("withvideo", true);
        screenShare = extras.getBoolean("sharescreen", false);
        if(screenShare)
            videoEnabled = screenShare;
        assistMode = extras.getInt("assistmode", 0);

        remoteView = (VideoView)getChildView(R.id.VideoHolder);

        // Keeps the label up to and including the first backtick and appends the name. For
        // example, "Call`x" with the name "Ann" becomes "Call`Ann:"; with no backtick, indexOf
        // returns -1, so the result is just "Ann:".
        items[0] = items[0].substring(0, items[0].indexOf("`") + 1) + userName + ":";

        // Must be set before the connect threads start, because delayedConnect checks it.
        current = this;

        if(audioDevices == null) {
            audioDevices = new AudioSwitch(getApplicationContext2());
            // The device-list callback can fire more than once. Extra connect attempts return
            // early because delayedConnect checks current and connect checks callStartTime.
            audioDevices.start((devices, selected) -> {
                if(remoteToken != null)
                    new Thread(() -> delayedConnect(remoteToken)).start();
                return null;
            });
        }
        else if(remoteToken != null)
            new Thread(() -> connectAfterDelay(remoteToken)).start();

        // show over the lock screen and wake the display
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // The first tick arrives one second from now, and further ticks follow from onFinish.
        pollTimer.start();
        setKeepScreenOn(true);
    }

    /**
     * Runs on a worker thread. It waits half a second, then connects only if this instance is
     * still the live call.
     */
    private void delayedConnect(String remoteToken)
    {
        try {
            Thread.sleep(500);
        } catch (Exception ignored) {}

        if(current != this) return;
        connect(remoteToken);
    }

    /**
     * In state 1 the screen is finished, which ends the call, before the base handling runs. In
     * state 0 the swipe is ignored.
     */
    @Override
    public void onSwipeLeft()
    {
        if(state == 1)
            finishActivity();
        else if(state == 0) return;

        super.onSwipeLeft();
    }

    /**
     * With video on, audio belongs on the speakerphone; without video, it belongs on the earpiece.
     * switchAudioOutput is called only when the current selection is wrong.
     */
    public void checkAudioRoute()
    {
        if(videoEnabled && !(audioDevices.getSelectedAudioDevice() instanceof AudioDevice.Speakerphone) ||
           !videoEnabled && !(audioDevices.getSelectedAudioDevice() instanceof AudioDevice.Earpiece))
            switchAudioOutput();
    }

    /**
     * While an overlay is set, it receives all key events in place of this screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if(callOverlay != null)
            return callOverlay.dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Joins the room named by remoteToken; the callers in this class run it on worker threads
     * because the token fetch blocks. It returns false when already connected or when the token or
     * tracks fail, and true otherwise, including when it only requests screen capture consent.
     */
    public synchronized boolean connect(String remoteToken)
    {
        // Once a call has started, later attempts return here without doing anything.
        if(callStartTime > 0) return false;

        roomName = remoteToken;

        // Screen sharing needs user consent first. The result arrives in onActivityResultHost with
        // request code 107, which calls connect again.
        if(screenShare && screenCaptureIntent == null) {
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) getSystemService2("media_projection");
            startActivityForResultHost(mediaProjectionManager.createScreenCaptureIntent(), 107);
            return true;
        }

        String userIdentity = ProfileManager.getInstance().getProfileField("2");
        if(userIdentity == null) userIdentity = "";
        userIdentity = userIdentity.replace('@', 'a').replace('.', 'd');
        // With no profile value, the identity is the token followed by the assist mode. For
        // example, the token "r1" and mode 264 give "r1264".
        if(userIdentity.length() == 0) userIdentity = remoteToken + assistMode;
        tokenUrlBuilder.appendQueryParameter("identity", userIdentity);
        try {
            accessToken = AppUtils.fetchUrl(new URL(tokenUrlBuilder.build().toString()));

            // A null reply or one shorter than five characters is treated as a failed fetch.
            if(accessToken == null || accessToken.length() < 5)
                throw new Exception();
        } catch (Exception exc) {
            // Any failure here shows the error, tears the call down, and reports false.
            showNotice(1, "", exc.toString());
            endCall();
            return false;
        }

        if(!createTracks()) {
            endCall();
            return false;
        }

        // Set only after the tracks and the room connection are started. From here on, the calling
        // message changes to a running time and further connect calls return false.
        callStartTime = System.currentTimeMillis();

        // Refreshes the time row when it is focused, so it switches from the calling message to
        // the timer.
        if(currentItem == 1)
            updateItemLater(0, false);

        // Mode 265 passes the token to RemoteAssistActivity and sends this task to the back. If
        // that fails, the call ends but connect still returns true.
        if(assistMode == 265)
            try {
                RemoteAssistActivity.getInstance().setRemoteToken(remoteToken);
                activity.moveTaskToBack(true);
            }
            catch (Exception ignored) {
                endCall();
                return true;
            }
        else if(assistMode == 264) {
            if(videoEnabled)
                callOverlay = RemoteAssistActivity.getInstance();
            else
                activity.moveTaskToBack(true);
        }

        return true;
    }


    /**
     * Builds the local tracks and starts the asynchronous room connection. In the shown code it
     * always returns true; failures surface through roomListener or the screen capture listener.
     */
    public boolean createTracks()
    {
        // Cameras are enumerated only once, because selectCameras leaves a non-null id, "" when no
        // camera exists.
        if(selectedCameraId == null)
            selectCameras();

        localAudioTrack = LocalAudioTrack.create(getContextHost(), true);

        // An empty id means no camera, so no camera track is created and isDisabled then blocks
        // the video toggle row.
        if(selectedCameraId != null && selectedCameraId.length() > 0) {
            AppContext.instance.tones.queueSilence(1000, 500);

            cameraCapturer = new Camera2Capturer(getContextHost(), selectedCameraId);

            VideoFormat videoFormat = new VideoFormat(VideoDimensions.VGA_VIDEO_DIMENSIONS, 25);
            localCameraTrack = LocalVideoTrack.create(getContextHost(), true, cameraCapturer, videoFormat);
        }

        // Screen capture uses the consent intent stored in onActivityResultHost. A capture error
        // ends the call.
        if(screenShare) {
            ScreenCapturer screenCapturer = new ScreenCapturer(getContextHost(), -1, screenCaptureIntent, new ScreenCapturer.Listener()
            {
                @Override
                public void onFirstFrameAvailable() {

                }

                @Override
                public void onScreenCaptureError(String s) {
                    showNotice(1, "", translate("msg_netconnectionerror"));
                    endCall();
                }
            });

            VideoFormat videoFormat = new VideoFormat(VideoDimensions.HD_720P_VIDEO_DIMENSIONS, 25);
            screenTrack = LocalVideoTrack.create(getContextHost(), true, screenCapturer, videoFormat);

            // Hiding the preview touches views, so it is posted to the UI thread from this worker
            // thread.
            runOnUiThread(this::hidePreview);
        }

        ArrayList<LocalAudioTrack> localAudioTracks = new ArrayList<>();
        localAudioTracks.add(localAudioTrack);

        ConnectOptions.Builder builder = new ConnectOptions.Builder(accessToken)
                .roomName(roomName)
                .audioTracks(localAudioTracks);

        // Only one video track is published, the screen track while sharing and the camera
        // otherwise. The camera track stays disabled while sharing. With neither track, no video
        // is published.
        if(localCameraTrack != null || screenTrack != null) {
            if(localCameraTrack != null)
                localCameraTrack.enable(videoEnabled && !screenShare);
            ArrayList<LocalVideoTrack> localVideoTracks = new ArrayList<>();
            localVideoTracks.add(screenTrack == null ? localCameraTrack : screenTrack);
            builder = builder.videoTracks(localVideoTracks);
        }

        // The connection completes later. Its outcome arrives in roomListener.
        room = Video.connect(getContextHost(), builder.build(), roomListener);

        return true;
    }

    /**
     * Handles room lifecycle events, setting up audio routing and the participant listener on
     * connect and tearing routing down on disconnect.
     */
    public Room.Listener roomListener = new Room.Listener()
    {
        @Override
        public void onConnected(@NonNull Room room)
        {
            // Applies the audio route that matches whether video is on as soon as the room is
            // joined.
            checkAudioRoute();

            List<RemoteParticipant> participants = room.getRemoteParticipants();
            if(participants.size() == 0) return;

            // Participants already in the room get the listener here; later arrivals get it in
            // onParticipantConnected.
            for(RemoteParticipant p : participants)
                p.setListener(participantListener);
        }

        @Override
        public void onReconnecting(@NonNull Room room, @NonNull TwilioException twilioException)
        {
        }

        @Override
        public void onReconnected(@NonNull Room room)
        {
        }

        // A failed join shows a network error and closes the screen, which also runs endCall.
        @Override
        public void onConnectFailure(@NonNull Room room, @NonNull TwilioException e)
        {
            showNotice(0, "", translate("msg_netconnectionerror"));
            finishActivity();
        }

        // Releases the audio routing taken for the call.
        @Override
        public void onDisconnected(@NonNull Room room, @Nullable TwilioException e)
        {
            if(audioDevices != null)
                audioDevices.deactivate();
        }

        @Override
        public void onParticipantConnected(@NonNull Room room, @NonNull RemoteParticipant remoteParticipant) {
            remoteParticipant.setListener(participantListener);
        }

        @Override
        public void onParticipantDisconnected(@NonNull Room room, @NonNull RemoteParticipant remoteParticipant) {
        }

        @Override
        public void onRecordingStarted(@NonNull Room room) {
        }

        @Override
        public void onRecordingStopped(@NonNull Room room) {
        }

        @Override
        public void onParticipantReconnecting(@NonNull Room room, @NonNull RemoteParticipant remoteParticipant) {
        }

        @Override
        public void onParticipantReconnected(@NonNull Room room, @NonNull RemoteParticipant remoteParticipant) {
        }

        @Override
        public void onDominantSpeakerChanged(@NonNull Room room, @Nullable RemoteParticipant remoteParticipant) {
        }
    };

    /**
     * Connects remote video to remoteView. Only video subscription and enable or disable events
     * act; the other callbacks are empty.
     */
    public RemoteParticipant.Listener participantListener = new RemoteParticipant.Listener()
    {
        @Override
        public void onAudioTrackPublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication) {
        }

        @Override
        public void onAudioTrackUnpublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication) {
        }

        @Override
        public void onAudioTrackSubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication, @NonNull RemoteAudioTrack remoteAudioTrack) {
        }

        @Override
        public void onAudioTrackSubscriptionFailed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication, @NonNull TwilioException twilioException) {
        }

        @Override
        public void onAudioTrackUnsubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication, @NonNull RemoteAudioTrack remoteAudioTrack) {
        }

        @Override
        public void onVideoTrackPublished(@NonNull final RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication) {
        }

        @Override
        public void onVideoTrackUnpublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication) {
        }

        // A track that arrives disabled is not rendered here; onVideoTrackEnabled attaches it
        // later.
        @Override
        public void onVideoTrackSubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication, @NonNull RemoteVideoTrack remoteVideoTrack)
        {
            AppContext.instance.tones.queueSilence(2000, 500);
            if(!remoteVideoTrack.isEnabled()) return;

            remoteView.setMirror(false);
            remoteVideoTrack.addSink(remoteView);
        }

        @Override
        public void onVideoTrackSubscriptionFailed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication, @NonNull TwilioException twilioException) {
        }

        @Override
        public void onVideoTrackUnsubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication, @NonNull RemoteVideoTrack remoteVideoTrack) {
        }

        @Override
        public void onDataTrackPublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication) {
        }

        @Override
        public void onDataTrackUnpublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication) {
        }

        @Override
        public void onDataTrackSubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication, @NonNull RemoteDataTrack remoteDataTrack) {
        }

        @Override
        public void onDataTrackSubscriptionFailed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication, @NonNull TwilioException twilioException) {
        }

        @Override
        public void onDataTrackUnsubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication, @NonNull RemoteDataTrack remoteDataTrack) {
        }

        @Override
        public void onAudioTrackEnabled(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication) {
        }

        @Override
        public void onAudioTrackDisabled(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication) {
        }

        // Renders the remote track into remoteView once the far side turns its video on.
        @Override
        public void onVideoTrackEnabled(@NonNull final RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication)
        {
            remoteView.setMirror(false);
            remoteVideoTrackPublication.getRemoteVideoTrack().addSink(remoteView);
        }

        // Stops rendering when the far side turns its video off, so the view no longer receives
        // frames.
        @Override
        public void onVideoTrackDisabled(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication)
        {
            remoteVideoTrackPublication.getVideoTrack().removeSink(remoteView);
        }

        @Override
        public void onAudioTrackPublishPriorityChanged(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication, @NonNull TrackPriority trackPriority) {
        }

        @Override
        public void onVideoTrackPublishPriorityChanged(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication, @NonNull TrackPriority trackPriority) {
        }

        @Override
        public void onDataTrackPublishPriorityChanged(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication, @NonNull TrackPriority trackPriority) {
        }

        @Override
        public void onVideoTrackSwitchedOff(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrack remoteVideoTrack) {
        }

        @Override
        public void onVideoTrackSwitchedOn(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrack remoteVideoTrack) {
        }

        @Override
        public void onNetworkQualityLevelChanged(@NonNull RemoteParticipant remoteParticipant, @NonNull NetworkQualityLevel networkQualityLevel) {
        }
    };

    /**
     * Switches audio output only when wasRecent is false.
     */
    @Override
    public void onPowerHoldEnd(boolean wasRecent)
    {
        if(!wasRecent) switchAudioOutput();
    }

    /**
     * Disconnects the room before releasing the tracks it publishes. Nulling the fields makes the
     * row logic and the static mic helpers see that no tracks exist.
     */
    public void releaseTracks()
    {
        if(room != null)
            room.disconnect();
        if(localAudioTrack != null)
            localAudioTrack.release();
        localAudioTrack = null;
        if(localCameraTrack != null)
            localCameraTrack.release();
        localCameraTrack = null;
        if(screenTrack != null)
            screenTrack.release();
        screenTrack = null;
    }

    /**
     * Takes the first back-facing and the first front-facing camera in the order listed,
     * preferring the front one. With neither available, the selection is "".
     */
    public void selectCameras()
    {
        Camera2Enumerator enumerator = new Camera2Enumerator(getContextHost());
        List<String> deviceId = Arrays.asList(enumerator.getDeviceNames());

        for(String s : deviceId) {
            if(enumerator.isBackFacing(s) && backCameraId == null)
                backCameraId = s;
            else if(enumerator.isFrontFacing(s) && frontCameraId == null)
                frontCameraId = s;
        }

        selectedCameraId = frontCameraId != null ? frontCameraId : (backCameraId != null ? backCameraId : "");
    }

    /**
     * Tears the call down. It stops the poll, releases the room and tracks, ends the call in
     * CallManager, clears current, and finishes the screen if it is not already finishing.
     */
    public void endCall()
    {
        try {
            pollTimer.cancel();
        } catch (Exception ignored) {}

        releaseTracks();

        if(CallManager.getInstance().isInCall())
            CallManager.getInstance().endCall(true);

        // Clearing current makes isActive false and turns the static helpers into no-ops.
        current = null;

        // Calls the base finishActivity directly, because this class overrides finishActivity to
        // call endCall, which would otherwise recurse.
        if(!activity.isFinishing())
            super.finishActivity();
    }

    @Override
    public void finishActivity()
    {
        endCall();
    }

    /**
     * While an overlay is set, it receives all generic motion events in place of this screen.
     */
    @Override
    public boolean onGenericMotionHost(MotionEvent ev)
    {
        if(callOverlay != null)
            return callOverlay.onGenericMotionHost(ev);
        return super.onGenericMotionHost(ev);
    }

    /**
     * Moves audio to the first earpiece or speakerphone in the available list that is not already
     * selected, announces it and queues a tone. Other device types are skipped. For example, with
     * the speakerphone selected and [Earpiece, Speakerphone] available, the earpiece is chosen.
     */
    public void switchAudioOutput()
    {
        List<AudioDevice> devices = audioDevices.getAvailableAudioDevices();

        for(AudioDevice inputAudioDevice : devices) {
            if(inputAudioDevice instanceof AudioDevice.Earpiece && !audioDevices.getSelectedAudioDevice().equals(inputAudioDevice)) {
                AppContext.instance.speech.speak("earpiece");
                AppContext.instance.tones.queueSilence(1500, 500);
            }
            else if(inputAudioDevice instanceof AudioDevice.Speakerphone && !audioDevices.getSelectedAudioDevice().equals(inputAudioDevice)) {
                AppContext.instance.speech.speak("speakerphone");
                AppContext.instance.tones.queueSilence(1800, 500);
            }
            else
                continue;

            // Audio is switched only when a matching device was found. The break ends the loop
            // after the first switch.
            audioDevices.selectDevice(inputAudioDevice);
            audioDevices.activate();
            break;
        }

        // The speakerphone row is refreshed even when no device changed.
        updateItem(0, false);
    }
}
