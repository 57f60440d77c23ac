package app.tutorial;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The TTS engine as the tutorials meet it on a device: an utterance reports done only once the
 * engine has spoken it ({@link #finish()}), and a flush or stop drops what was queued.
 */
@Implements(TextToSpeech.class)
public class SpeechEngine extends ShadowTextToSpeech {
	private static final List<String> queued = new ArrayList<>();

	/** The engine has started: speech goes to it from now on. */
	public static void ready() {
		queued.clear();
		((ShadowTextToSpeech) Shadow.extract(getLastTextToSpeechInstance())).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		ShadowLooper.idleMainLooper();
	}

	@Implementation
	protected int speak(String text, int queueMode, HashMap<String, String> params) {
		return speak(text, queueMode, null, params == null ? null : params.get(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID));
	}

	@Implementation
	protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
		if (queueMode == TextToSpeech.QUEUE_FLUSH) queued.clear();
		queued.add(utteranceId);
		return TextToSpeech.SUCCESS;
	}

	@Implementation
	protected int stop() {
		queued.clear();
		return TextToSpeech.SUCCESS;
	}

	/** The engine speaks everything queued so far; each utterance reports done, in order. */
	public static void finish() throws InterruptedException {
		Thread.sleep(60);  // speaking takes time: the controller treats instant completions as an engine fault
		UtteranceProgressListener listener = ((ShadowTextToSpeech) Shadow.extract(getLastTextToSpeechInstance())).getUtteranceProgressListener();
		List<String> done = new ArrayList<>(queued);
		queued.clear();
		for (String id : done) listener.onDone(id);
		ShadowLooper.idleMainLooper();
	}
}
