package app.remote.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import app.call.VideoCallActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.mqtt.MqttManager;

import sk.rentario.corvus.R;
import sk.rentario.corvus.videocall.DuringVideoCallActivity;

/**
 * Remote assistance screen (menu command 274, friends list, notifications). Started with the key
 * shared with the friend ("sharedkey") and "cmd": 265 when this user asked for help, so the remote
 * input controller takes commands on assist/KEY/control and answers on assist/KEY/state; 264 when
 * this user helps: it listens on assist/KEY/state and sends the chosen mode (cm1 control, cm2 video
 * call, cm3 screen share), the keys while the video call runs (ke, in the controller's form) and the
 * end of the session (es) on assist/KEY/control. The video call hands it the room token (on the helped
 * side it is passed on as "vc" + token) and routes keys and touches to it as an overlay; a session
 * counts as active while the remote input controller is connected.
 */
public class RemoteAssistActivity extends ListDialogActivity implements IMqttMessageListener
{
	public static RemoteAssistActivity instance = null;

	public String remoteToken = null;
	public String sharedKey = null;
	public int command = 0;
	public AssistSession helperSession = null;

	public static synchronized RemoteAssistActivity getInstance()
	{
		if (instance == null) instance = new RemoteAssistActivity();
		return instance;
	}

	public static boolean isSessionActive()
	{
		return RemoteInputController.getInstance().isConnected();
	}

	public void setRemoteToken(String token)
	{
		remoteToken = token;
		// the helped side tells the helper which room to join
		AssistSession session = RemoteInputController.getInstance().session;
		if (token != null && isSessionActive() && session != null)
			MqttManager.getInstance().publish(session.publishTopic, "vc" + token);
	}

	@Override
	public boolean canHandleIntent(Intent intent)
	{
		instance = this;
		if (intent.getExtras() != null) sharedKey = intent.getExtras().getString("sharedkey", null);
		if (intent.getExtras() == null || intent.getExtras().getString("title") == null)
			intent.putExtra("title", translate("title_remotehelp"));
		if (!intent.hasExtra("strings") && !intent.hasExtra("stringarray"))
			intent.putExtra("strings", new int[] {intent.getIntExtra("cmd", 0) == 264 ? R.array.remoteassisthelperstr : R.array.remoteassisthelpedstr});
		return super.canHandleIntent(intent);
	}

	@Override
	public void onArgumentsLoaded(Bundle arguments)
	{
		command = arguments.getInt("cmd", 0);
		if (sharedKey == null || (command != 264 && command != 265)) {
			// opened from the menu: only a running session can be shown
			if (!isSessionActive()) {
				showNotice(4, "", translate("msg_noactivesession"));
				finishActivity();
			}
			return;
		}
		AssistSession session = new AssistSession();
		session.topic = "assist/" + sharedKey + (command == 265 ? "/control" : "/state");
		session.publishTopic = "assist/" + sharedKey + (command == 265 ? "/state" : "/control");
		session.assistMode = command;
		boolean started;
		if (command == 265) {
			started = RemoteInputController.getInstance().connect(session);
		} else {
			helperSession = session;
			started = MqttManager.getInstance().isConnected() && MqttManager.getInstance().subscribeAsync(session.topic, 0, this);
		}
		if (!started) {
			showNotice(1, "", translate("msg_netconnectionerror"));
			finishActivity();
		}
	}

	@Override
	public void selectItem(int code)
	{
		if (code == 513) {
			endSession();
			finishActivity();
		} else if (helperSession != null && code >= 1 && code <= 3) {
			MqttManager.getInstance().publish(helperSession.publishTopic, "cm" + code);
		}
	}

	public void endSession()
	{
		if (helperSession != null) {
			MqttManager.getInstance().publish(helperSession.publishTopic, "es");
			MqttManager.getInstance().unsubscribeAsync(helperSession.topic);
			helperSession = null;
		} else if (isSessionActive()) {
			RemoteInputController.getInstance().disconnect();
		}
	}

	// messages from the helped side
	@Override
	public void messageArrived(String topic, MqttMessage message)
	{
		AssistSession session = helperSession;
		if (session == null || message == null || !session.topic.equals(topic)) return;
		String text = new String(message.getPayload());
		runOnUiThread(() -> {
			if (text.startsWith("vc") && text.length() > 2) {
				Intent call = new Intent(AppContext.instance.context, DuringVideoCallActivity.class);
				call.putExtra("name", translate("title_remotehelp"));
				call.putExtra("remoteid", sharedKey);
				call.putExtra("remotetoken", text.substring(2));
				call.putExtra("assistmode", 264);
				call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppContext.instance.context.startActivity(call);
			} else if (text.startsWith("sa") || text.startsWith("sq")) {
				AppContext.instance.speech.speak(text.substring(2));
			} else if (text.equals("cm,")) {
				AppContext.instance.speech.speak(translate("msg_operationcomplete"));
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// while the helper's video call runs, its keys go to the helped phone
		if (helperSession != null && VideoCallActivity.isActive()) {
			MqttManager.getInstance().publish(helperSession.publishTopic, "ke," + event.getDownTime() + "," + event.getEventTime() + ","
					+ event.getAction() + "," + event.getKeyCode() + "," + event.getRepeatCount() + "," + event.getMetaState() + ","
					+ event.getDeviceId() + "," + event.getScanCode() + "," + event.getFlags() + "," + event.getSource());
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void finishActivity()
	{
		if (instance == this) instance = null;
		super.finishActivity();
	}
}
