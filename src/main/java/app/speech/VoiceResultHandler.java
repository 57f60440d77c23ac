/*
 * Routes recognized text to a VoiceCommands instance: handleText passes the text to recognize, and
 * when that returns false it reports getError either by voice or in a dialog.
 */
package app.speech;

import app.core2.AppContext;
import app.core2.AppUtils;

//=============================================================================================================================================================================================
public class VoiceResultHandler extends VoiceRecognizer
{
	public VoiceCommands matcher = null;

	//---------------------------------------------------------------------------------------------------
	public VoiceResultHandler(VoiceCommands matcher)
	{
		// matcher must be non-null before the first result arrives, since handleText calls it
		// directly.
		this.matcher = matcher;
	}

	//---------------------------------------------------------------------------------------------------
	@Override public void handleText(String text)
	{
		if (matcher.recognize(text)) return;

		AppContext context = AppContext.instance;

		// The error is spoken only when speech and settings exist and S_10204 is on; otherwise a
		// dialog shows it.
		if (context.speech != null && context.settings != null && context.settings.getBoolean("S_10204", false))
			context.speech.speak(matcher.getError());
		else AppUtils.showDialog(0, "", matcher.getError());
	}
}
