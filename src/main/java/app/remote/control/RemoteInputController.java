/*
 * Bridges an MQTT assist-session topic to a local RemoteInputListener. connect subscribes to the
 * session topic. Incoming messages are reposted to the main looper and dispatched by a two-letter
 * prefix to the gesture, key, text-result, command-mode and end-session handlers. Outgoing methods
 * publish prefixed strings to the session's publish topic, but only while both this controller and
 * the MQTT connection report connected. One shared instance holds the session, listener, wake lock
 * and a one-minute keep-alive timer, and connect must come first because setInputListener ignores
 * calls while disconnected.
 */
package app.remote.control;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.EditText;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import org.json.JSONObject;

import app.mqtt.MqttManager;
import app.core2.ToneSequences;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.call.VideoCallActivity;
import app.editor.KeyboardMode;

import sk.rentario.corvus.videocall.DuringVideoCallActivity;

public class RemoteInputController implements IMqttMessageListener, ToneSequences
{
    /**
     * Created lazily by getInstance; because the field is public it can also be replaced directly.
     */
    public static RemoteInputController instance = null;

    /**
     * Set by a successful connect; supplies the subscribed topic, publish topic, mode and command
     * lock used by the senders and handlers.
     */
    public AssistSession session;
    /**
     * Not reference-counted, so a single release undoes any number of acquires from repeated
     * connects.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * MQTT callbacks are posted here so command handling runs on the main thread.
     */
    public Handler handler;
    /**
     * Set by connect and cleared by disconnect; read through the synchronized isConnected.
     */
    public boolean connected = false;
    public RemoteInputListener inputListener = null;

    /**
     * True from a published edit-text state until the keyboard is hidden or an input result
     * arrives; setInputListener uses it to close a keyboard left open remotely.
     */
    public boolean textInputActive = false;

    public static RemoteInputController getInstance()
    {
        if (instance != null) {
            return instance;
        }
        instance = new RemoteInputController();
        return instance;
    }

    /**
     * Needs AppContext.instance and its context to be set already, because the wake lock is
     * created from that context's power service.
     */
    public RemoteInputController()
    {
        super();
        connected = false;
        inputListener = null;
        handler = new Handler(Looper.getMainLooper());
        wakeLock = ((PowerManager) AppContext.instance.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "corvusRemoteLock");
        wakeLock.setReferenceCounted(false);
    }

    /**
     * Decodes the payload with the platform default charset; any failure is shown in a dialog
     * instead of being thrown back to the caller.
     */
    private void handleRawMessage(MqttMessage message)
    {
        try {
            String strmessage = new String(message.getPayload());
            handleCommand(strmessage);
        }
        catch (Exception e) {
            AppUtils.showDialog(0, "", e.toString());
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message)
    {
        // Messages for any topic other than the current session's topic are dropped; the rest are
        // handled later on the main thread.
        if ((message == null) || (!session.topic.equals(topic))) return;
        handler.post(() -> handleRawMessage(message));
    }

    /*
        Publishes a quick reply command with the given text
     */
    public synchronized void sendQuickReply(String text)
    {
        // Like every sender here, returns silently unless both the controller and the MQTT
        // connection are up.
        if (!isConnected()) return;
        MqttManager connection = MqttManager.getInstance();
        if (!connection.isConnected()) return;
        connection.publish(session.publishTopic, "sq" + text);
    }


    /*
        Publishes the state of the edited text field, with its allowed keyboards and keyboard index
     */
    public synchronized void sendEditTextState(String title, EditText editText, KeyboardMode mode)
    {
        if (!isConnected()) return;
        MqttManager connection = MqttManager.getInstance();
        if (!connection.isConnected()) return;
        try {
            JSONObject state = new JSONObject();
            state.put("text", editText.getText().toString());
            state.put("position", editText.getSelectionEnd());

            // Joins the layout values with commas, so {1, 3} becomes "1,3"; a null or empty layout
            // leaves out the allowedkeyboards key entirely.
            int[] allowed = mode.getLayout();
            String allowedParam = "";
            if ((allowed != null) && (allowed.length > 0)) {
                for (int idx=0; idx < allowed.length; idx++) {
                    allowedParam = allowedParam + (allowedParam.length() > 0 ? "," : "") + allowed[idx];
                }
            }
            if (allowedParam.length() > 0) {
                state.put("allowedkeyboards", allowedParam);
            }
            state.put("inputtype", editText.getInputType());
            state.put("title", title);
            state.put("kbdindex", mode.getCell());

            connection.publish(session.publishTopic, "et" + state.toString());
            // Set only after the publish call, so a swallowed exception leaves the flag unchanged.
            textInputActive = true;
        }
        catch (Exception e) {}
    }

    /*
        Publishes the command to hide the keyboard
     */
    public synchronized void sendKeyboardHide()
    {
        // Cleared before the connection checks, so the flag resets even when nothing is sent.
        textInputActive = false;
        if (!isConnected()) return;
        MqttManager connection = MqttManager.getInstance();
        if (!connection.isConnected()) return;
        connection.publish(session.publishTopic, "kw");
    }

    /**
     * Parses the JSON after the two-character "if" prefix; missing fields default to empty text,
     * position 0 and not cancelled. On any failure it shows the error and then reports an empty,
     * cancelled commit instead.
     */
    public void handleInputResult(String command)
    {
        textInputActive = false;
        try {
            JSONObject state = new JSONObject(command.substring(2));
            String value = state.optString("text", "");
            int position = state.optInt("cursorposition", 0);
            boolean cancelled = state.optBoolean("cancelled", false);
            inputListener.onTextCommit(value, position, cancelled);
        }
        catch (Exception e) {
            AppUtils.showDialog(0, "", e.toString());
            try {
                inputListener.onTextCommit("", 0, true);
            }
            catch (Exception ignored) {}
        }
    }

    public synchronized boolean isConnected()
    {
        return connected;
    }

    /*
        Publishes a mouse event with the pointer position and pressed buttons.
     */
    public synchronized void sendMouseEvent(int mouseX, int mouseY, int buttonsPressed, boolean inWindow)
    {
        if (!isConnected()) return;
        MqttManager connection = MqttManager.getInstance();
        if (!connection.isConnected()) return;
        // For example (10, 20, 1, true) is published as "me,10,20,1,true".
        String commandString = "me," + mouseX + "," + mouseY + "," + buttonsPressed + "," + inWindow;
        connection.publish(session.publishTopic, commandString);
    }

    /*
        Handle received gesture event
     */
    public void handleGesture(String params)
    {
        // Expects "ge,x,y"; too few fields or a non-numeric value drops the gesture, otherwise the
        // two numbers become onTouch's two arguments.
        Integer x, y;
        try {
            String[] substrings = params.split(",");
            x = Integer.valueOf(substrings[1]);
            y = Integer.valueOf(substrings[2]);
        }
        catch (Exception e) {
            return;
        }
        inputListener.onTouch(x, y);
    }

    /*
        Handle received key event, deserialize the commmand parts back into a KeyEvent object
     */
    public void handleKeyEvent(String params)
    {
        // Needs the prefix plus exactly ten fields, which feed KeyEvent's constructor in order:
        // down time, event time, action, code, repeat, meta state, device id, scan code, flags and
        // source. Any other count or a parse error is dropped silently.
        String[] substrings = params.split(",");
        if ((substrings != null) && (substrings.length == 11)) {
            try {
                KeyEvent event = new KeyEvent(Long.parseLong(substrings[1]),
                        Long.parseLong(substrings[2]),
                        Integer.parseInt(substrings[3]),
                        Integer.parseInt(substrings[4]),
                        Integer.parseInt(substrings[5]),
                        Integer.parseInt(substrings[6]),
                        Integer.parseInt(substrings[7]),
                        Integer.parseInt(substrings[8]),
                        Integer.parseInt(substrings[9]),
                        Integer.parseInt(substrings[10]));
                inputListener.dispatchKeyEvent(event);
            }
            catch (Exception e) {}
        }
    }

    /*
        Sends alert text to the session topic
    */
    public synchronized void sendAlert(String text)
    {
        if (!isConnected()) return;
        MqttManager connection = MqttManager.getInstance();
        if (!connection.isConnected()) return;
        connection.publish(session.publishTopic, "sa" + text);
    }

    /*
        Handler for commands received on the session topic, like session termination
     */
    public synchronized void handleCommand(String params)
    {
        // Nothing is handled until the controller is connected and a listener has been set.
        if (!connected || (inputListener == null) || (params == null)) return;

        // "cm<n>" requests command mode n, where n must be 1, 2 or 3.
        if (params.startsWith("cm")) {
            // commandLock acts as a one-shot guard: while it is set, further cm requests are
            // ignored. It is cleared only by the failure path below.
            if (session.commandLock != null) return;
            session.commandLock = ",";

            try {
                AppContext.instance.tones.playDefault(0, true);
                Integer commandMode = Integer.valueOf(params.substring(2));
                // For example "cm5" throws here; the catch shows the error and clears the lock, so
                // a later request can retry.
                if ((commandMode < 1) || (commandMode > 3)) throw new Exception("commode" + commandMode);
                session.mode = commandMode;

                // The acknowledgement echoes the lock, giving "cm,".
                MqttManager.getInstance().publish(session.publishTopic, "cm" + session.commandLock);

                if (commandMode == 1) {
                    return;
                }

                // Modes 2 and 3 open the video-call activity with placeholder caller data and a
                // random token; mode 3 also requests screen sharing.
                Intent vintent = new Intent(AppContext.instance.context,
                        DuringVideoCallActivity.class);
                vintent.putExtra("name", AppUtils.getLocalizedString("msg_undefined"));
                vintent.putExtra("remoteid", AppUtils.getLocalizedString("msg_undefined"));
                vintent.putExtra("remotetoken", AppUtils.randomString(null, 10));
                if (session.mode == 3) {
                    vintent.putExtra("sharescreen", true);
                }
                vintent.putExtra("assistmode", session.assistMode);
                AppContext.instance.context.startActivity(vintent);
            }
            catch (Exception e) {
                AppUtils.showDialog(0, "", e.toString());
                session.commandLock = null;
            }
            return;
        }

        // Every command except cm restarts the one-minute countdown, so the keep-alive tone sounds
        // only after a full minute without one.
        keepAliveTimer.cancel();
        keepAliveTimer.start();

        if (params.startsWith("ge")) {
            handleGesture(params);
        }
        else if (params.startsWith("ke")) {
            handleKeyEvent(params);
        }
        else if (params.startsWith("if")) {
            handleInputResult(params);
        }
        else if ("es".equals(params)) { // end session
            // An exact "es" payload shows the termination message and tears the session down.
            AppContext appcontext = AppContext.instance;
            AppUtils.showDialog(4, "", AppUtils.getLocalizedString("msg_connectionterminated"));
            disconnect();
        }
    }

    /*
        Sets the listener that receives the commands from the session topic
     */
    public synchronized void setInputListener(RemoteInputListener listener)
    {
        // Ignored while disconnected; connect also resets the listener to null each time.
        if (!connected) return;
        this.inputListener = listener;
        // A new listener cannot receive the pending edit result, so the remote keyboard is closed.
        if (textInputActive) {
            sendKeyboardHide();
        }
    }

    /*
        Connects the controller for given assist session
    */
    public synchronized boolean connect(AssistSession asession)
    {
        // Returns false without changing any state for a null session or topic, a disconnected
        // MQTT client, or a rejected subscription.
        if ((asession == null) || (asession.topic == null)) {
            return false;
        }

        MqttManager connection = MqttManager.getInstance();
        if ((connection != null) && (connection.isConnected())) {
            if (connection.subscribeAsync(asession.topic, 0, this)) {
                // The session is replaced only after the subscription is accepted.
                session = asession;
                inputListener = null;
                connected = true;
                wakeLock.acquire();
                keepAliveTimer.start();
                return true;
            }
        }
        return false;
    }

    /*
        Disconnects the remote controller
     */
    public synchronized boolean disconnect()
    {
        // Modes other than 1 may have started a video call, which is hung up here.
        if (session.mode != 1) {
            VideoCallActivity.hangUpActive();
        }
        // The wake lock and timer are released even when already disconnected, and that case
        // returns true; otherwise the unsubscribe result is returned.
        wakeLock.release();
        keepAliveTimer.cancel();
        if (!connected) return true;
        connected = false;
        MqttManager connection = MqttManager.getInstance();
        return connection.unsubscribeAsync(session.topic);
    }

    /**
     * Duration and interval are both 60000 ms, so the useful work happens in onFinish.
     */
    public CountDownTimer keepAliveTimer = new CountDownTimer(1 * 60 * 1000, 1 * 60 * 1000) {
        // fires every minute and restarts itself while connected
        public void onTick(long millisUntilFinished) {}

        public void onFinish() {
            // Stops the cycle once disconnected; disconnect also cancels the timer directly.
            if (!isConnected()) {
                return;
            }
            AppContext.instance.tones.playDefault(13, true);
            keepAliveTimer.start();
        }
    };
}
