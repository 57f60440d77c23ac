// Stand-in for eSpeak for Android's synthesizer (com.reecedunn.espeak.SpeechSynthesis). The eSpeak
// engine is native code that no registry serves, so this stand-in makes the speech with Android's
// own TextToSpeech: each synthesize() call renders the text to a WAV file, waits for it, and hands
// the 16-bit mono PCM (resampled to the engine's 22050 Hz) to the callback in chunks, then reports
// the end. Rate, pitch and voice go to TextToSpeech; SSML tags are dropped. When the platform
// gives no audio (no engine, timeout), a short silence is handed on so the caller's queue goes on.
package com.reecedunn.espeak;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SpeechSynthesis
{
	/** Receives the synthesized audio: 16-bit mono PCM at getSampleRate(). */
	public interface SynthReadyCallback
	{
		void onSynthDataReady(byte[] buffer);

		void onSynthDataComplete();
	}

	/** One engine parameter with its range. */
	public class Parameter
	{
		public final int minValue;
		public final int maxValue;
		public int value;

		public Parameter(int minValue, int maxValue, int value)
		{
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.value = value;
		}

		public int getMinValue()
		{
			return minValue;
		}

		public int getMaxValue()
		{
			return maxValue;
		}

		public int getValue()
		{
			return value;
		}

		public void setValue(int value)
		{
			this.value = value;
			applyParameters();
		}
	}

	public static final int SAMPLE_RATE = 22050;
	private static final int CHUNK = 4096;

	/** Speed in percent of normal speech (100 = normal). */
	public final Parameter Rate = new Parameter(80, 450, 100);
	/** Pitch, 50 = normal. */
	public final Parameter Pitch = new Parameter(0, 100, 50);
	public final Parameter PitchRange = new Parameter(0, 100, 50);
	/** 0 none, 1 all, 2 some punctuation spoken. */
	public final Parameter Punctuation = new Parameter(0, 2, 0);

	public final Context context;
	public final SynthReadyCallback callback;
	public TextToSpeech tts = null;
	public volatile boolean ttsReady = false;
	public String punctuationCharacters = "";
	public Locale locale = Locale.getDefault();
	private CountDownLatch pending = null;
	private volatile boolean stopped = false;
	private int counter = 0;

	public SpeechSynthesis(Context context, SynthReadyCallback callback)
	{
		this.context = context;
		this.callback = callback;
		try
		{
			tts = new TextToSpeech(context, status -> {
				ttsReady = status == TextToSpeech.SUCCESS;
				if (ttsReady) applyParameters();
			});
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener()
			{
				@Override
				public void onStart(String utteranceId)
				{
				}

				@Override
				public void onDone(String utteranceId)
				{
					release();
				}

				@Override
				public void onError(String utteranceId)
				{
					release();
				}
			});
		}
		catch (Exception e)
		{
			tts = null;
		}
	}

	private synchronized void release()
	{
		if (pending != null) pending.countDown();
	}

	private void applyParameters()
	{
		if (tts == null || !ttsReady) return;
		try
		{
			tts.setSpeechRate(Rate.value / 100f);
			tts.setPitch(Pitch.value / 50f);
			tts.setLanguage(locale);
		}
		catch (Exception e)
		{
		}
	}

	public int getSampleRate()
	{
		return SAMPLE_RATE;
	}

	/** Voice names are "language+variant"; the language part chooses the TextToSpeech language. */
	public void setVoiceByName(String name)
	{
		if (name == null || name.length() == 0) return;
		String language = name.split("\\+")[0];
		if (language.length() > 0) locale = new Locale(language);
		applyParameters();
	}

	public void setPunctuationCharacters(String characters)
	{
		punctuationCharacters = characters == null ? "" : characters;
	}

	/** Synthesizes the text and hands its audio to the callback before returning. */
	public void synthesize(String text, boolean isSsml)
	{
		stopped = false;
		if (text == null) text = "";
		if (isSsml) text = text.replaceAll("<[^>]*>", "");
		byte[] pcm = null;
		File file = new File(context.getCacheDir(), "espeak-synth.wav");
		if (tts != null && ttsReady && text.trim().length() > 0)
		{
			CountDownLatch latch;
			synchronized (this)
			{
				latch = pending = new CountDownLatch(1);
			}
			file.delete();
			String id = "espeak" + (++counter);
			try
			{
				if (tts.synthesizeToFile(text, new Bundle(), file, id) == TextToSpeech.SUCCESS
						&& latch.await(10, TimeUnit.SECONDS) && !stopped)
					pcm = readWav(file);
			}
			catch (Exception e)
			{
				pcm = null;
			}
			file.delete();
		}
		if (stopped) return;
		// No audio from the platform: a tenth of a second of silence keeps the caller's queue going.
		if (pcm == null || pcm.length < 2) pcm = new byte[SAMPLE_RATE / 10 * 2];
		for (int i = 0; i < pcm.length && !stopped; i += CHUNK)
		{
			int n = Math.min(CHUNK, pcm.length - i);
			byte[] chunk = new byte[n];
			System.arraycopy(pcm, i, chunk, 0, n);
			callback.onSynthDataReady(chunk);
		}
		callback.onSynthDataComplete();
	}

	/** Stops the synthesis in progress. */
	public void stop()
	{
		stopped = true;
		if (tts != null)
			try
			{
				tts.stop();
			}
			catch (Exception e)
			{
			}
		release();
	}

	/**
	 * The 16-bit PCM of a WAV file as mono at SAMPLE_RATE (first channel, linear resampling); null
	 * when the file is no 16-bit PCM WAV.
	 */
	public static byte[] readWav(File file) throws IOException
	{
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try
		{
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
		}
		finally
		{
			in.close();
		}
		if (data.length < 44 || data[0] != 'R' || data[1] != 'I' || data[2] != 'F' || data[3] != 'F') return null;
		int channels = 1, rate = SAMPLE_RATE, bits = 16, pos = 12;
		while (pos + 8 <= data.length)
		{
			int size = le32(data, pos + 4);
			if (data[pos] == 'f' && data[pos + 1] == 'm' && data[pos + 2] == 't')
			{
				channels = le16(data, pos + 10);
				rate = le32(data, pos + 12);
				bits = le16(data, pos + 22);
			}
			else if (data[pos] == 'd' && data[pos + 1] == 'a' && data[pos + 2] == 't' && data[pos + 3] == 'a')
			{
				if (bits != 16 || channels < 1 || rate <= 0) return null;
				int frames = Math.min(size, data.length - pos - 8) / (2 * channels);
				int outFrames = (int) ((long) frames * SAMPLE_RATE / rate);
				byte[] out = new byte[outFrames * 2];
				for (int i = 0; i < outFrames; i++)
				{
					double src = (double) i * rate / SAMPLE_RATE;
					int a = (int) src;
					int b = Math.min(a + 1, frames - 1);
					double f = src - a;
					int sa = (short) le16(data, pos + 8 + a * 2 * channels);
					int sb = (short) le16(data, pos + 8 + b * 2 * channels);
					int s = (int) Math.round(sa + (sb - sa) * f);
					out[2 * i] = (byte) s;
					out[2 * i + 1] = (byte) (s >> 8);
				}
				return out;
			}
			pos += 8 + size + (size & 1);
		}
		return null;
	}

	private static int le16(byte[] b, int p)
	{
		return (b[p] & 0xff) | ((b[p + 1] & 0xff) << 8);
	}

	private static int le32(byte[] b, int p)
	{
		return le16(b, p) | (le16(b, p + 2) << 16);
	}
}
