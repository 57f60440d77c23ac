/*
 * Drives the platform SpeechRecognizer kept in AppContext and turns its top result into text for
 * handleText. The first constructor call that finds the static map empty fills it with one
 * case-insensitive regex per character of a resource string, mapping that character's spoken name
 * back to the character. startListening sets the listening flag, and onResults and onError clear
 * it; onResults rewrites the first result with every map entry in insertion order before passing
 * it on. handleText must be overridden, since the base version throws.
 */
package app.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;

//=============================================================================================================================================================================================
public class VoiceRecognizer implements RecognitionListener
{
	/**
	 * Set by startListening and cleared by onResults or onError; onResults drops results while it
	 * is false.
	 */
	public boolean listening;
	
	/**
	 * Keys are regexes applied in insertion order; values are the single characters that replace
	 * their matches.
	 */
	public static LinkedHashMap<String, String> replacements = new LinkedHashMap<>();
	
	//---------------------------------------------------------------------------------------------------
	public void handleText(String text)
	{
		// Subclasses must override this; the base version throws on the first result.
		throw new NullPointerException();
	}
	
	//---------------------------------------------------------------------------------------------------
	public VoiceRecognizer()
	{
		listening = false;
		
		if (replacements.size() > 0) return;
		
		Context context = AppContext.instance.context;
		String speechsymbols = context.getString(R.string.speechrecognitionautotranslate);
		
		// maps the spoken name of each symbol back to the symbol itself
		for (int i = 0; i < speechsymbols.length(); i++)
		{
			String letter = speechsymbols.substring(i, i+1);
			// Operators + * / - get no optional leading space, others absorb one; if
			// translateSymbol gave "comma" for ",", the key is " ?\bcomma\b" and "one comma two"
			// becomes "one, two".
			String cmd = (letter.matches("[\\+\\*/-]") ? "" : " ?") +
				"\\b" + (AppContext.instance.speech.translateSymbol(letter)) + "\\b";
			
			// For _, newline, ( and @ a trailing space is absorbed too; if "@" were spoken as
			// "at", "user at host" would become "user@host".
			if (letter.matches("[_\\n\\(\\@]"))
				cmd += " ?";
			
			replacements.put(cmd, letter);
		}
	}
	
	//---------------------------------------------------------------------------------------------------
	public synchronized boolean isListening()
	{
		return listening;
	}
	
	//---------------------------------------------------------------------------------------------------
	public synchronized void startListening()
	{
		AppContext context = AppContext.instance;

		// Without a recognizer nothing starts and listening keeps its value.
		if (context.speechRecognizer == null) return;
		
		// The app's own speech output is stopped before recording begins.
		context.speech.stopSpeaking();
		
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		context.speechRecognizer.startListening(intent);

		listening = true;
	}
	
	//---------------------------------------------------------------------------------------------------
	public synchronized void stopListening()
	{
		SpeechRecognizer sr = AppContext.instance.speechRecognizer;

		if (sr == null) return;

		if (listening)
		{
			// the listening flag is cleared in onResults or onError
			sr.stopListening();
		}
	}
	
	//---------------------------------------------------------------------------------------------------
	@Override public void onReadyForSpeech(Bundle params) {}

	@Override public void onBeginningOfSpeech() {}

	@Override public void onRmsChanged(float rmsdB) {}

	@Override public void onBufferReceived(byte[] buffer) {}

	@Override public void onEndOfSpeech() {}

	@Override synchronized public void onResults(Bundle results)
	{
		// Ignores results when no request is pending, so only the first callback after each
		// startListening is handled.
		if (!listening) return;

		listening = false;

		ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

		if (matches == null || matches.size() == 0) return;

		// Only the first hypothesis in the platform's list is used.
		String text = matches.get(0);

		// (?i) makes each symbol pattern case-insensitive; map order decides which pattern
		// rewrites the text first.
		for (String re : replacements.keySet())
			text = text.replaceAll("(?i)"+re, replacements.get(re));

		handleText(text);
	}

	@Override public void onEvent(int eventType, Bundle params) {}

	@Override public void onPartialResults(Bundle partialResults) {}

	@Override public void onError(int error)
	{
		listening = false;

		AppContext context = AppContext.instance;

		// Code 12 is handled the same way as the network and server errors.
		if (error == SpeechRecognizer.ERROR_NETWORK || error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT ||
			error == SpeechRecognizer.ERROR_SERVER || error == 12)
		{
			// Messages are spoken when speech output exists and isn't paused, otherwise shown in a
			// dialog; the branches below make the same choice.
			if (context.speech != null && !context.speech.isPaused()) context.speech.speak(AppUtils.getLocalizedString("msg_netconnectionerror"));
				else AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_netconnectionerror"));
		}
			else if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
		{
			// nothing was said, ignored
		}
			else if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY)
		{
			if (context.speech != null && !context.speech.isPaused()) context.speech.speak(AppUtils.getLocalizedString("msg_speechrecognizerbusy"));
				else AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_speechrecognizerbusy"));
		}
			else if (error == SpeechRecognizer.ERROR_AUDIO)
		{
			if (context.speech != null && !context.speech.isPaused()) context.speech.speak(AppUtils.getLocalizedString("msg_recordingfailed"));
				else AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_recordingfailed"));
		}
			else if (error == SpeechRecognizer.ERROR_NO_MATCH)
		{
			if (context.speech != null && !context.speech.isPaused()) context.speech.speak(AppUtils.getLocalizedString("msg_speechrecognitionnomatch"));
				else AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_speechrecognitionnomatch"));
		}
			else
		{
			// any other error: announce the code and recreate the recognizer
			if (SpeechRecognizer.isRecognitionAvailable(context.context))
			{
				// Speaks the numeric code, then destroys the recognizer, creates a new one in
				// AppContext and calls VoiceCommands.getInstance(true); none of this runs when the
				// platform reports recognition unavailable.
				if (context.speech != null) context.speech.speak(error+"");

				try { context.speechRecognizer.destroy(); }
				catch (Exception e1) {}

				context.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context.context);
				VoiceCommands.getInstance(true);
			}
		}
	}
}
