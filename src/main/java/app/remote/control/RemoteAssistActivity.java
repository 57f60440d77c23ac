package app.remote.control;

import android.content.Intent;

import app.core.ListDialogActivity;

/**
 * Remote assistance screen (menu command 274, friends list, notifications). The video call hands
 * it the remote token and routes keys and touches to it as an overlay; a session counts as active
 * while the remote input controller is connected.
 */
public class RemoteAssistActivity extends ListDialogActivity
{
	public static RemoteAssistActivity instance = null;

	public String remoteToken = null;
	public String sharedKey = null;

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
	}

	@Override
	public boolean canHandleIntent(Intent intent)
	{
		instance = this;
		if (intent.getExtras() != null) sharedKey = intent.getExtras().getString("sharedkey", null);
		if (intent.getExtras() == null || intent.getExtras().getString("title") == null)
			intent.putExtra("title", translate("title_remotehelp"));
		if (!intent.hasExtra("strings") && !intent.hasExtra("stringarray"))
			intent.putExtra("stringarray", new String[0]);
		return super.canHandleIntent(intent);
	}
}
