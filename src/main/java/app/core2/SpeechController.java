package app.core2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;

import java.io.IOException;
import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

import sk.rentario.corvus.R;
import app.speech.espeak.EspeakSynthesizer;
import app.remote.control.RemoteInputController;
import app.device.profile.DeviceProfile;
import app.settings.SettingsStore;
import app.notifications.MessageStore;
import app.notifications.MessageInfo;

/** 
 * SpeechController initializes TTS (Text-to-Speech) engine and provides
 * speech/voice related methods.
 */

public class SpeechController implements TextToSpeech.OnInitListener { 
	public TextToSpeech tts = null;			// Text To Speech engine.
	public EspeakSynthesizer backend = null;	// Fallback speech engine.
	public PowerManager.WakeLock wakeLock = null;		// Used to queue speaking when device is fully sleeping.
	public LinkedList<String> recentSpeech = new LinkedList(); // Strings history.	 
	public boolean ttsReady = false;			// Used to determine whether TTS engine was initialized.
	public boolean recordHistory = true;
	public boolean paused = false, suspended = false;
	public int initRetries = 0;				// Counter for calling reinitialization if needed.
	public boolean useBackend = false;
	public Properties symbols;
	public String symbolList[] = null;		// Cached symbol translation list.
	public boolean pendingFallback = false;	// True if the last reinit fell back to the backend.
	/**
	 * Suspends speech on certain events.
	 * @param b 
	 */	
	public synchronized void setSuspended(boolean b) {suspended = b;}
	/**
	 * Pauses or resumes speech.
	 * @param b 
	 */	
	public void setPaused(boolean b) {paused = b;}
	/**
	 * @param b Enables/disables speech history.
	 */
	public synchronized void setRecordHistory(boolean b) {recordHistory = b;}
	/**
	 * Sets speech rate.
	 * @param f
	 * @return 0 if successfull, -1 otherwise.
	 */
	public int setSpeechRate(float f) {		
		// Falls back to the backend both when it is chosen and while the TTS engine has not
		// finished initialising.
		if (useBackend || !ttsReady) {
			if (!backend.setRate(f)) return -1;
			else return 0;
		} else {
			try {		 
				return tts.setSpeechRate(f);			
			} catch (Exception e) {initRetries=0;reinitEngine();return -1;}		
		}		
	}
	/**
	 * Sets utterance Listener on both TTS and backend engine.
	 * @param listener listener to set.
	 * @return Always true.
	 */
	public boolean setUtteranceListener(UtteranceProgressListener listener) {	
		// Only the backend receives the listener directly; the TTS engine reaches it through
		// doneCallback, which forwards to the stored field.
		backend.setProgressListener(listener);	
		utteranceListener = listener;
		return true;
	}	
	/**
	 * Expands symbols such as dot (.) to spoken form.
	 * @param str String to process.
	 * @return Speakable text.
	 */
	public String expandSymbols(String str) {
		return expandSymbolsSpaced(str, false);
	}
	/**
	 * Expands symbols such as dot (.) to spoken form.
	 * @param str String to process.
	 * @param spacedWithoutDigit Omit space if digit.
	 * @return
	 */
	public String expandSymbolsSpaced(String str, boolean spacedWithoutDigit) {
		// Each UTF-16 unit is translated on its own and followed by a space. With the digit flag
		// set, digits are not spaced, so "a1" becomes translate("a") + " " + translate("1").
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			out.append(translateSymbol(str.substring(i, i+1)));	
			out.append((spacedWithoutDigit && str.charAt(i)>='0' && str.charAt(i)<='9')?"" : " ");
		}
		return out.toString();

	}
	/**
	 * Splits text into pieces of size specified.
	 * @param text Text to split.
	 * @param size Size as number of characters defining pieces.
	 * @return List of string parts.
	 */
	public List<String> splitText(String text, int size) {
		// Give the list the right capacity to start with.
		List<String> ret = new ArrayList<String>((text.length() + size - 1) / size);

		for (int start = 0; start < text.length(); start += size) {
			ret.add(text.substring(start, Math.min(text.length(), start + size)));
		}
		return ret;
	}
	/**
	 * Map containing string parameter (map) used when calling Engine.speak().
	 */
	public HashMap<String, String> mapContainer = null;
	public UtteranceProgressListener utteranceListener = null;		// User defined listener storage.
	public long lastSpeakTime = 0, lastInitTime = 0;
	public UtteranceProgressListener doneCallback = new UtteranceProgressListener() {
		// Counts utterances that finish suspiciously fast after being started.
		public int quickDoneCount = 0;
		@Override
		public void onStart(String msg) {			
			if (utteranceListener == null) return;
			try{ utteranceListener.onStart(msg); } catch (Exception e){}
		}
		@Override
		public void onDone(String msg) {
			// lastSpeakTime is set only for TTS texts longer than 10 characters, so short
			// utterances that finish quickly still count as quick.
			if (useBackend || System.currentTimeMillis() - lastSpeakTime >= 50) {
				quickDoneCount = 0;
			} else quickDoneCount++;
			// Fires on every further quick completion once the count passes 2, not only once.
			if (quickDoneCount>2) reportError(-9);
			if (utteranceListener == null) return;
			try{ utteranceListener.onDone(msg); } catch (Exception e){}
		}			
		@Override
		public void onError(String msg) {
			if (utteranceListener==null) return;
			try{ utteranceListener.onError(msg); } catch (Exception e){}
		}
		@Override
		public void onError(String msg, int code) {	//ERROR HANDLING METHOD.			
			// Synthesis and output errors are passed on to the listener without triggering a
			// backend switch or a reinit.
			if (code != TextToSpeech.ERROR_SYNTHESIS && code != TextToSpeech.ERROR_OUTPUT) reportError(code);
			if (utteranceListener==null) return;
			try{ utteranceListener.onError(msg, code); } catch (Exception e){}
		}
		@Override
		public void onStop(String msg, boolean interrupted) {
			super.onStop(msg, interrupted);
			if (utteranceListener==null) return;
			try{ utteranceListener.onStop(msg, interrupted); } catch (Exception e){}
		}
	};
	
	/**
	 * Speaks the string appended to the TTS queue.
	 * @param str String to speak.
	 * @return Boolean value representing operation's success.
	 */
	public boolean speakQueued(String str) {
		return speakWithParams(str, mapContainer);
	}

	public TreeSet<String> emoticons = new TreeSet();
	/**
	 * Replaces emoticons within text with symbol names.
	 * @param str
	 * @return 
	 */
	public String replaceEmoticons(String str) {
		// Emoticons in the BMP Emoticons block and any surrogate pair, emoji or not, are collected
		// once each and then replaced by their padded translation. Setting S_10270 turns this off.
		if (str==null || str.length()<1) return str;
		SettingsStore settings = AppContext.instance.settings;
		if (settings!=null && !settings.getBoolean("S_10270",true)) return str;
		emoticons.clear();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i); Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
			if (Character.UnicodeBlock.EMOTICONS == block) {
				emoticons.add(c+"");				
			} else if (Character.isHighSurrogate(c)) {
				if (i+1<str.length() && Character.isLowSurrogate(str.charAt(i+1))) {
					final String emoticon = c+""+str.charAt(i + 1); emoticons.add(emoticon); i++;					
				}
			}
		}
		if (this.emoticons.size()==0) return str;
		for (String emoticon: emoticons) {
			final String transEmoticon = this.translateSymbol(emoticon);
			// Symbols without a translation come back unchanged and are left in place.
			if (transEmoticon!=null && transEmoticon.equals(emoticon)) continue;
			str = str.replace(emoticon, " "+transEmoticon + " ");
		}
		return str;
	}
	/**
	 * Speaks text via TTS, use similar method to speak text with control over parameters.<br/>
	 * For example utterance listener.
	 * @param txt Text to speak.
	 * @param params Parameters for speaking.
	 * @return Boolean value representing success.
	 */	
	public boolean speakWithParams(String txt, HashMap<String, String> params) {
		if (txt == null) return true;
		// The remote side receives the text even while speech is paused or suspended.
		if (RemoteInputController.getInstance().isConnected()) {			
			RemoteInputController.getInstance().sendQuickReply(txt);			
		}	
		if (paused || suspended) return true;
		try {
			// translateSymbol changes only texts of one character or one surrogate pair; longer
			// texts pass through unchanged.
			String transTxt = translateSymbol(replaceEmoticons(txt));
			if (useBackend || !ttsReady) {
				backend.speak(transTxt,true,false,params);				
			} else {
				int result = tts.speak(transTxt, TextToSpeech.QUEUE_ADD, params);
				if (result!=0) reportError(result);
			}
			// History stores the translated text, not the caller's original.
			if (recordHistory) addToHistory(transTxt);
		} catch (Exception e) {initRetries=0;reinitEngine();return false;}
		return true;
	}
	
	/**
	 * Plays silence it duration and queue mode specified by parameters.
	 * @param duration Duration of silence to play in milliseconds.
	 * @param params Parameters.
	 * @return Boolean value representing operation's success.
	 */
	public boolean playSilence(long duration, HashMap<String, String> params) {
		if (paused || suspended) return true;
		if (useBackend) {			
			backend.queueSilence(duration, params);
			return true;
		} else if (this.tts==null || !ttsReady) return false;
		try {
			tts.playSilence(duration, TextToSpeech.QUEUE_ADD, params);
		} catch (Exception e) {initRetries=0;reinitEngine();return false;}		
		return true;		
	}
	/**
	 * Adds text to speech history.
	 * @param str Text to add to history.
	 */
	public synchronized void addToHistory(String str){
		if (str==null || str.length()==0) return;
		// Newest entry first; the list is capped at 200 by dropping the oldest.
		recentSpeech.addFirst(str);
		if (recentSpeech.size() > 200) recentSpeech.removeLast();
	}
	/**
	 * Sets speech volume used during calls.
	 * @param b Enable or disable during-call volume usage.
	 */
	public void setDuringCallVolume(boolean b) {
		// mapContainer is shared by speak calls, so this volume applies to every later utterance.
		// A setting of 75 becomes the string "0.75".
		if (!b) mapContainer.remove(TextToSpeech.Engine.KEY_PARAM_VOLUME);
		else {
			int vol = AppContext.instance.settings.getInt("duringcallspeech_volume", 100);
			mapContainer.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, ""+vol/100.f);
		}
	}
	 /** 
      * Shutdowns the Engine.
      */
	public void shutdown() {
		if (tts!=null) {
			try {
				tts.stop();
				tts.shutdown();
			} catch (Exception e) {}
			ttsReady = false;
		}
		tts = null;
	}
	/**
	 * Returns whether the backend is used instead of the TTS engine.
	 * @return True if the backend is used, false otherwise.
	 */
	public boolean isUsingBackend() {return useBackend;}
	/**
	 * Sets wake lock state for this TTS engine.<br/>
	 @param b Boolean value representing wake lock state.
	 * @return True if the state was changed.
	 */
	public boolean setKeepAwake(Boolean b) {
		// The lock is not reference-counted, so repeated acquires need no matching releases.
		if (b) { wakeLock.acquire();
			if (ttsReady && AppContext.instance.settings.getBoolean("S_10216",false) && useBackend) useBackend=false;			
			return true;
		} else {
			if (wakeLock.isHeld()) {
				// Re-acquiring with a timeout replaces the indefinite hold, and the lock lapses
				// after 3 seconds. The backend choice is then restored, and a fallback from
				// reinitEngine is kept.
				wakeLock.acquire(3000); stopSpeaking();
				if (pendingFallback) useBackend = true;
				else useBackend = AppContext.instance.settings.getBoolean("S_10210",false);	
				return true;
			} else return false;
		}		
	}
	/**
	 * Returns speech history represented by linked list.
	 * @return Linked list holding speech history.
	 */
	public synchronized LinkedList<String> getHistory() {return recentSpeech;}
	/**
	 * Returns list of symbols used in preferences along with their translations.
	 * @return Array of strings.
	 */
	public String [] getSymbolList() {
		// Built once and cached. Symbols loaded later are not reflected.
		if (symbolList != null) return symbolList;
		ArrayList<String> out = new ArrayList(symbols.size());
		for (Enumeration e = symbols.propertyNames(); e.hasMoreElements();) {			
			String key = (String) e.nextElement(); final char c = key.charAt(0);			
			String translated = translateSymbol(key); String accentLess = Normalizer.normalize(translated,Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+","");
			if (translated.equals(accentLess)) accentLess = "";
			final int code = key.codePointAt(0);
			// Entry format is code`translation accentless`escaped-char<br/>translation. The char
			// part is omitted for the backtick key, which would break the field split.
			out.add("" + code + "`" +translated+" "+accentLess+"`"+('`'!=c?Html.escapeHtml(""+c)+"<br/>":"")+translated);						
		}
		final Collator collator = Collator.getInstance();
		out.sort(new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {				
				// Sorting starts at the first backtick, so entries are ordered by translated name
				// under the locale's collator, not by code point.
				s1 = s1.substring(s1.indexOf("`")); s2 = s2.substring(s2.indexOf("`"));
				return collator.compare(s1,s2);	
			}
		});
		return this.symbolList = out.toArray(new String[out.size()]);
	}
	/**
	 * Translates symbol to human readable value.
	 * @param input
	 * @return 
	 */
	public String translateSymbol(String input) {		
		// Only a single character or a valid surrogate pair is looked up; anything else is
		// returned as is.
		if (null==input || input.length()==0) return input;
		if (input.length()>2) return input;
		else if (input.length()==2 && (!Character.isHighSurrogate(input.charAt(0)) ||			
			 !Character.isLowSurrogate(input.charAt(1)))) return input;
		String translated = input.equals("\n") ? symbols.getProperty("newline", input) : symbols.getProperty(input, input);
		// An uppercase letter gets the capital suffix, so "A" becomes its translation followed by
		// a space and msg_capital.
		if (Character.isUpperCase(input.charAt(0))) {			
			translated += " " + context.getString(R.string.msg_capital);
		}
		return translated;
	}	
	/** 
	 * Retrieves speech parameter values according to their ID.
	 * @param type Parameter ID.
	 * @return Value of specified parameter in float type.
	 */
	public float getSpeechParam(int type) {
		// While the backend is active it answers every parameter ID itself. IDs other than the
		// four listed yield 0.
		if (useBackend) return backend.getParameterValue(type);
		switch (type) {
			case 10011: return AppContext.instance.settings.getFloat("speech_pitch", 1.f);
			case 10010: return AppContext.instance.settings.getFloat("speech_rate", 1.f);
			case 10165: return AppContext.instance.settings.getFloat("S_"+type, 1.f);
			case 10250: return AppContext.instance.settings.getFloat("S_"+type, 1.f);
			default: return 0.f;
		} 
	}			
	/**
	 * Called by TTS library in order to report status of initialization routine.
	 * @param var Status of initialization, 0 meaning no error.
	 */
	@Override
	public void onInit(int var) {
		// A failed init retries until initRetries reaches 10. A retry within 3 seconds of the
		// previous init switches to the backend instead, if the backend is ready.
		if (var!=0) {
			tts = null; ttsReady = false;			
			if (++initRetries<10) reinitEngine();
			return;
		} else initRetries = 0;
		// Each successful init resets the backend choice from the user-lock state and setting
		// S_10210.
		useBackend = AppUtils.isUserLocked() ? true : AppContext.instance.settings.getBoolean("S_10210",false);		
		try {
			tts.setOnUtteranceProgressListener(doneCallback);
			tts.setSpeechRate(AppContext.instance.settings.getFloat("speech_rate", 1.f));
			tts.setPitch(AppContext.instance.settings.getFloat("speech_pitch", 1.f));
		} catch (Exception e) {return;}
		boolean aux = Build.VERSION.SDK_INT>=Build.VERSION_CODES.O && AppContext.instance.settings.getBoolean("S_10128",false);
		if (aux) {			
			tts.setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.build());			
		}
		// The accessibility stream's volume is set only when the accessibility audio attributes
		// were applied above.
		if (AppContext.instance.settings.getBoolean("S_10271",true)) {
			if (aux) {
				AudioManager aman = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				final int vol = AppContext.instance.settings.getInt("S_10200",7);
				aman.setStreamVolume(AudioManager.STREAM_ACCESSIBILITY, vol, 0);
			}
			AudioManager aman = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			final int vol = AppContext.instance.settings.getInt("speech_volume",7);						
			aman.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);			
		}
		// ttsReady becomes true only after the listener, rate, pitch and volumes are set.
		ttsReady = true;
		if (!useBackend) backend.stop();
		// In the user-locked state, setting S_10035 can silence the readiness tone and
		// announcement.
		if (AppUtils.isUserLocked() && AppContext.instance.settings!=null && !AppContext.instance.settings.getBoolean("S_10035",true)) return;
		ToneGenerator2 tone = AppContext.instance.tones;
		if (tone != null) tone.playDefault(12, true);
		DeviceProfile profile = AppContext.instance.deviceProfile;
		String ok = profile!=null ? profile.getOkLabel() : "OK";
		speak(ok);
	}
	/** 
	 * Reports error to provide user feedback when the TTS engine fails.
	 * @param msgId TextToSpeech error id.
	 */
	public void reportError(int msgId) {
		if (!AppContext.instance.settings.getBoolean("S_10217",true)) return;
		// Any reported error moves speech to the backend if the backend is ready. Setting S_10217
		// disables all of this handling.
		if (backend.isReady()) useBackend = true;
		// Code -1 forces a full engine restart instead of posting a message.
		if (msgId == -1) { reinitEngine(); return; }
		if (useBackend) MessageStore.getInstance(AppContext.instance.context).insertMessage(new MessageInfo("Assistant", "*", "assistant.example",
				AppUtils.getLocalizedString("msg_error"), AppUtils.getLocalizedString("msg_androidttserror") + msgId, "", 0, System.currentTimeMillis(), 0), true);
	}	
	/**
	 * Returns whether speech is suspended.
	 * @return
	 */
	public synchronized boolean isSuspended() { return suspended; }
	/**
	 * Returns state of the wake lock.
	 * @return
	 */
	public boolean isWakeLockHeld() {	return wakeLock.isHeld();}
	/**
	 * Returns state of speech pause.
	 * @return
	 */
	public boolean isPaused() { return paused; }
	/** 
	 * Stop speaking the string currently played or waiting for queue.
	 */
	public void stopSpeaking() {
		if (useBackend || !ttsReady) backend.stop(); 
		else {
			try {
				int result = tts.stop();
				if (result!=0) reportError(result);
			} catch (Exception e) {}	
		}
	}
	/**
	 * Returns whether speaking is going on.
	 * @return
	 */
	public boolean isSpeaking() { if (isUsingBackend() || !ttsReady) return backend.isSpeaking();				return tts.isSpeaking(); }
	/**
	 * Reinitialize TTS engine by creating new TTS object.
	 */
	public void reinitEngine() {
		if (backend.isReady()) backend.recreateAudioTrack();
		// Inits requested within 3 seconds of the previous one are not retried. The backend takes
		// over, and pendingFallback records this so setKeepAwake keeps it.
		if (backend.isReady() && System.currentTimeMillis()-lastInitTime<3000) {
			ttsReady = true; useBackend = true; speak("espeak"); pendingFallback = true; return;
		} pendingFallback = false;
		lastInitTime = System.currentTimeMillis();
		// The old engine is shut down before a new one replaces it. ttsReady stays false until
		// onInit succeeds.
		if (tts!=null) try { tts.shutdown();} catch (Exception e) {}
		ttsReady = false;
		if (AppUtils.isUserLocked()) {
			tts = new TextToSpeech(this.context, this,"com.google.android.tts");
		} else {
			// An empty or absent cf_tts value means the system default engine.
			String pkgName = AppUtils.readFirstLine("cf_tts");
			if (pkgName ==null || pkgName.length()==0) pkgName = null;
			if (pkgName ==null) tts = new TextToSpeech(this.context, this);
			else tts = new TextToSpeech(this.context, this, pkgName);
		}
	}
	/**
	 * Speaks text using TTS; queues it while the wake lock is held, otherwise interrupts with default pitch.
	 * @param txt Text to speak.
	 * @return Boolean value representing operation's success.
	 */
	public boolean speak(String txt) {return wakeLock.isHeld() ? speakQueued(txt) : speakWithPitch(txt, -1);}
	/**
	 * Speaks text using TTS or the backend (when use is enabled) with specified pitch.
	 * @param txt Text to speak.
	 * @param pitch Pitch of utterance or negative if default.
	 * @return Boolean value representing operation's success.
	 */
	public boolean speakWithPitch(String txt, float pitch) {
		if (RemoteInputController.getInstance().isConnected()) RemoteInputController.getInstance().sendAlert(txt);
		// Returns true when paused or suspended, so callers treat skipped speech as handled. Null
		// text returns false.
		if (paused || suspended || txt == null ) return paused || suspended;
		txt = replaceEmoticons(txt);
		try {
			stopSpeaking();

			if (!useBackend && pitch >= 0) tts.setPitch(pitch);
			// Texts of 3999 or more characters are split into 3999-character parts. The first part
			// flushes the queue and the rest are appended.
			if (txt.length()<3999) {
				if (!useBackend && txt.length()>10) lastSpeakTime = System.currentTimeMillis();
				txt = translateSymbol(txt);
				if (useBackend || !ttsReady) {
					// The backend receives pitch as inline prosody markup instead of an engine
					// setting.
					if (pitch>=0) txt = "<prosody pitch=\""+EspeakSynthesizer.scaleToPercent(pitch)+"\">"+txt+"</prosody>";
					backend.speak(txt, false, (pitch >= 0), mapContainer);
				} else {
					int result = tts.speak(txt, TextToSpeech.QUEUE_FLUSH, mapContainer);
					// A failed TTS call hands the same text to the backend and leaves the backend
					// in use for later speech.
					if (result!=0) { 
						if (pitch>=0) txt = "<prosody pitch=\""+EspeakSynthesizer.scaleToPercent(pitch)+"\">"+txt+"</prosody>";
						backend.speak(txt, false, (pitch >= 0), mapContainer);
						useBackend = true;
						reportError(result);						
					}
				}				
				if (recordHistory) addToHistory(txt);
			} else {
				int partCounter = 0;
				List<String> longTextParts = splitText(txt, 3999);
				for (String part : longTextParts) {
					part = translateSymbol(part);
					if (useBackend || !ttsReady) {						
						if (pitch>=0) part = "<prosody pitch=\""+EspeakSynthesizer.scaleToPercent(pitch)+"\">"+part+"</prosody>";
						backend.speak(part, partCounter > 0, (pitch >= 0), mapContainer);						
					} else {						
						int result = tts.speak(	part, partCounter > 0 ? TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH, mapContainer);
						if (result!=0) { reportError(result); }
					}
					partCounter++;
					if (recordHistory) addToHistory(part);
				}                                    
			}
			// Restores the stored pitch after a one-off pitch override.
			if (!useBackend && pitch >= 0) tts.setPitch(getSpeechParam(10011));
		} catch (Exception e) {initRetries=0;reinitEngine();return false;}		
		return true;
	}
	/**
	 * Sets speech engine backend state.<br/>
	 * Should be used internally.
	 * @param var Whether the backend should be used.
	 * @param pendingFallback Whether the backend is used as a fallback.
	 */
	public void setBackendState(boolean var, boolean pendingFallback) {
		useBackend = var;
		this.pendingFallback = pendingFallback;
	}
	/**
	 * Sets backend speech rate.
	 * @param rate Rate to set.
	 * @return 0 if successful, -1 otherwise (such as backend not used).
	 */
	public int setBackendRate(float rate) {
		return useBackend && backend.setPitchRange(rate) ? 0 : -1;
	}

	/**
	 * Sets pitch.
	 * @param f Pitch value.
	 * @return 0 if successful, -1 otherwise.
	 */
	public int setPitch(float f) {
		if (useBackend || !ttsReady) { 
			return backend.setPitch(f) ? 0 : -1;
		} else {
			try {
				return tts.setPitch(f);
			} catch (Exception e) {initRetries=0;reinitEngine();return -1;}
		}
		
	}
   public Context context = null;
   /**
    * Constructor that initializes important TTS properties.
    * @param context Context to be runnning under.
    */
   public SpeechController(Context context) {   
      this.context = context;
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sayall");
      // Not reference-counted: one release path frees the lock however many times it was acquired.
      wakeLock.setReferenceCounted(false);
      mapContainer = new HashMap();            
      // Every utterance carries the same ID, so listeners cannot tell utterances apart by ID.
      mapContainer.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "a");
      
      backend = EspeakSynthesizer.getInstance();
      // The backend is started and selected before reinitEngine, so speech has a target before
      // onInit reports.
      backend.start2();
      useBackend = AppUtils.isUserLocked() ? true : AppContext.instance.settings.getBoolean("S_10210", false);      
      reinitEngine();
      symbols = new Properties(); String lang = Locale.getDefault().getLanguage();
      try {
    	  // Symbols come from the device language's asset, falling back to English. If both fail,
    	  // the table stays empty and symbols are spoken as they are.
    	  symbols.loadFromXML(context.getAssets().open("symbols_"+lang+".xml"));
      } catch (IOException e) {try {symbols.loadFromXML(context.getAssets().open("symbols_en.xml")); } catch (Exception e2) {}}
      
   }   
}
