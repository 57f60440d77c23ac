/*
 * Speaks text through the espeak engine using three worker threads joined by blocking queues.
 * speak and queueSilence put requests on utteranceQueue, and the queue loop moves them to
 * synthQueue, flushing first for non-queueable requests. The synthesis loop runs one request at a
 * time; the engine's callback turns mono chunks into stereo on audioQueue, followed by an end
 * marker, and the writer loop plays them and reports onDone at each marker. start2 must be called
 * first, running initialize in the background; speak, stop and the voice, rate and pitch setters
 * do nothing or return false until state is 2.
 */
package app.speech.espeak;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.reecedunn.espeak.CheckVoiceData;
import com.reecedunn.espeak.FileUtils;
import com.reecedunn.espeak.SpeechSynthesis;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.core2.AppContext;

import sk.rentario.corvus.R;

public class EspeakSynthesizer implements SpeechSynthesis.SynthReadyCallback {
    private static final int BUFFER_SIZE = 8192;
    /**
     * Zero-length marker recognised by identity, so the writer treats only this array as the end
     * of an utterance; its length keeps it out of the write branch, and onSynthDataReady never
     * queues empty chunks.
     */
    private static final byte[] END_OF_UTTERANCE = new byte[0];
    public static EspeakSynthesizer instance;
    /**
     * One block of zeros, created once in recreateAudioTrack and reused for every later track; it
     * is queued for silence requests and written after each utterance.
     */
    public byte[] silenceBuffer = null;
    public AudioTrack audioTrack = null;
    public Context context = null;
    /**
     * Request being synthesized; set by the synthesis loop, read by the writer for onDone and
     * cleared by stopAndFlush.
     */
    public SpeechRequest currentRequest = null;
    public LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<>();
    /**
     * 0 not started, 1 initializing, 2 ready, 3 failed, as set by start2 and initialize.
     */
    public int state = 0;
    public UtteranceProgressListener progressListener = null;
    public LinkedBlockingQueue<SpeechRequest> utteranceQueue = new LinkedBlockingQueue<>();
    public LinkedBlockingQueue<SpeechRequest> synthQueue = new LinkedBlockingQueue<>();
    public SpeechSynthesis synthesizer;
    // audio usage forced by an utterance, 0 when none
    public int streamType = 0;
    /**
     * Set by the synthesis loop when a request starts and cleared by the writer at its end marker
     * or by stopAndFlush; volatile because these are different threads and the synthesis loop
     * polls it.
     */
    public volatile boolean speaking = false;
    public File dataDir = null;

    /**
     * On Android N and later the device-protected storage context is used, so CheckVoiceData
     * resolves the voice data path there.
     */
    public EspeakSynthesizer() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            this.context = AppContext.instance.context.createDeviceProtectedStorageContext();
        } else {
            this.context = AppContext.instance.context;
        }
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static EspeakSynthesizer getInstance() {
        if (instance != null) return instance;
        instance = new EspeakSynthesizer();
        return instance;
    }

    /**
     * Multiplies by 25 and clamps to 0..100, so 2.0 gives 50, 4.5 gives 100 and -1 gives 0.
     */
    public static float scaleToPercent(float parameter) {
        float scaled = parameter * 25;
        if (scaled > 100f) scaled = 100f;
        if (scaled < 0f) scaled = 0;
        return scaled;
    }

    @Override
    public synchronized void onSynthDataReady(byte[] buffer) {
        if (buffer == null) return;
        if (buffer.length == 0) return;
        byte[] stereo = new byte[buffer.length * 2];
        int j = 0;
        for (int i = 0; i < buffer.length; i += 2) {
            stereo[j + 2] = buffer[i];
            stereo[j] = buffer[i];
            stereo[j + 3] = buffer[i + 1];
            stereo[j + 1] = buffer[i + 1];
            j += 4;
        }

        // The queue is unbounded, so put does not wait; any exception drops the chunk silently.
        try {
            this.audioQueue.put(stereo);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSynthDataComplete() {
        // utteranceProgressListener callback called by AudioWriter
    }

    /**
     * Writer loop on its own thread, started by initialize. Chunks are written blocking, which
     * paces the loop to playback speed; chunks taken while the track is paused or stopped are
     * dropped rather than held.
     */
    public void runAudioWriter() {
        byte[] buffer = null;

        while (true) {
            try {
                buffer = this.audioQueue.take();
            } catch (Exception e) {
            }

            if (buffer != null && buffer.length > 0) {
                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    this.audioTrack.write(buffer, 0, buffer.length, AudioTrack.WRITE_BLOCKING);
                }
            }

            // This runs once the end marker of an utterance is reached, so onDone fires and
            // speaking is cleared.
            if (buffer == END_OF_UTTERANCE) {
                try {
                    // end marker reached so we know the utterance just finished.
                    if (this.currentRequest != null) {
                        if (this.currentRequest.utteranceId != null) {
                            if (this.progressListener != null) {
                                this.progressListener.onDone(this.currentRequest.utteranceId);
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // Lets the synthesis loop take the next request.
                this.speaking = false;

                // pad the output with silence
                try {
                    // Non-blocking so the silence tail cannot stall the loop; if the track lacks
                    // room, the rest is skipped.
                    this.audioTrack.write(this.silenceBuffer, 0, this.silenceBuffer.length, AudioTrack.WRITE_NON_BLOCKING);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Synthesis loop on its own thread. It spins without sleeping while speaking is true, so a new
     * request is taken only after the writer reaches the previous end marker or stopAndFlush
     * clears the flag.
     */
    public void runSynthesisTask() {
        while (true) {
            if (this.speaking) continue;

            try {
                // take() will block until we get something
                this.currentRequest = this.synthQueue.take();
            } catch (Exception e) {
            }

            if (currentRequest == null) continue;

            this.speaking = true;

            try {
                if (this.currentRequest.utteranceId != null) {
                    if (this.progressListener != null) {
                        this.progressListener.onStart(this.currentRequest.utteranceId);
                    }
                }

                // Silence requests queue silenceDuration blocks of silence instead of calling the
                // engine; text requests are synthesized and their audio arrives through
                // onSynthDataReady.
                if (this.currentRequest.silenceDuration > 0) {
                    writeSilenceFrames(this.currentRequest.silenceDuration);
                } else {
                    this.synthesizer.synthesize(this.currentRequest.text, this.currentRequest.append);
                }
            } catch (Exception e) {
            }

            try {
                // Queued even when synthesis threw, so the writer still fires onDone and clears
                // speaking; without it this loop would spin forever.
                this.audioQueue.put(END_OF_UTTERANCE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Moves requests from utteranceQueue to synthQueue on its own thread, so speak returns without
     * waiting for a flush.
     */
    public void runQueueTask() {
        SpeechRequest request = null;

        while (true) {
            try {
                // take() will block until we get something
                request = this.utteranceQueue.take();
            } catch (Exception e) {
            }

            if (request == null) continue;

            try {
                // flush all previous utterances if the current one is marked as
                // "not queueable"
                if (!request.flush) {
                    // false keeps utteranceQueue, so requests spoken after this one survive;
                    // synthQueue, the engine, pending audio and the track are reset before this
                    // request is queued.
                    this.stopAndFlush(false);
                }

                this.synthQueue.put(request);
            } catch (Exception e) {
            }
        }
    }

    private void initializeInBackground() {
        this.initialize();
    }

    /**
     * Scales by 25 and truncates, e.g. the default 2.0 becomes 50; values at or below the engine
     * minimum, or above its maximum, are rejected and leave pitch unchanged.
     */
    public synchronized boolean setPitch(float pitch) {
        if (this.state != 2) return false;

        int spkPitch = (int) (pitch * 25);

        if (spkPitch <= this.synthesizer.Pitch.getMinValue()) return false;

        if (spkPitch > this.synthesizer.Pitch.getMaxValue()) return false;

        this.synthesizer.Pitch.setValue(spkPitch);
        return true;
    }

    /**
     * Same scaling and bounds as setPitch, applied to the pitch range.
     */
    public synchronized boolean setPitchRange(float range) {
        if (this.state != 2) return false;

        int spkRange = (int) (range * 25);

        if (spkRange <= this.synthesizer.PitchRange.getMinValue()) return false;

        if (spkRange > this.synthesizer.PitchRange.getMaxValue()) return false;

        this.synthesizer.PitchRange.setValue(spkRange);
        return true;
    }

    /**
     * Scales by 100, e.g. the default 1.6 becomes 160; unlike pitch, the engine minimum itself is
     * accepted.
     */
    public synchronized boolean setRate(float rate) {
        if (this.state != 2) return false;

        int spkRate = (int) (rate * 100);

        if (spkRate < this.synthesizer.Rate.getMinValue()) return false;

        if (spkRate > this.synthesizer.Rate.getMaxValue()) return false;

        this.synthesizer.Rate.setValue(spkRate);
        return true;
    }

    public boolean setProgressListener(UtteranceProgressListener listener) {
        this.progressListener = listener;
        return true;
    }

    public void setVoice(String name) {
        if (this.state != 2) return;

        this.synthesizer.setVoiceByName(name);
    }

    public void stop() {
        this.stopAndFlush(true);
    }

    /**
     * Cancels everything queued and playing. The engine is stopped before audioQueue is cleared so
     * chunks it already produced are discarded; pending end markers go with them, so no onDone is
     * reported for the cut utterance and speaking is reset here instead. The track is paused and
     * flushed to drop buffered audio, then played again because the writer only writes while the
     * track is playing.
     */
    public synchronized void stopAndFlush(boolean clearQueue) {
        if (this.state != 2) return;

        if (clearQueue) this.utteranceQueue.clear();

        this.synthQueue.clear();
        this.currentRequest = null;
        this.synthesizer.stop();
        this.audioQueue.clear();
        this.speaking = false;
        this.audioTrack.pause();
        this.audioTrack.flush();
        this.audioTrack.play();
    }

    /**
     * Queues the same silenceBuffer array count times; the writer plays each one in turn.
     */
    public void writeSilenceFrames(long count) {
        for (int i = 0; i < count; i++) {
            try {
                this.audioQueue.put(this.silenceBuffer);
            } catch (Exception e) {
            }
        }
    }

    /**
     * duration is split into blocks of 100, one silenceBuffer each, rounding down with a minimum
     * of one: 750 gives 7 blocks and 50 gives 1. The request has flush true, so it queues behind
     * earlier speech without cancelling it.
     */
    public boolean queueSilence(long duration, HashMap<String, String> params) {
        String id = null;
        if (params != null) id = params.getOrDefault("utteranceId", null);

        SpeechRequest request = new SpeechRequest(null, true, id);
        request.silenceDuration = (duration) / 100;

        if (request.silenceDuration == 0) request.silenceDuration = 1;

        try {
            this.utteranceQueue.put(request);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Runs on the thread from start2 after a one second pause. Holding the lock throughout makes
     * synchronized calls such as speak and isReady wait until setup ends. A failed extraction sets
     * state 3 and starts no threads.
     */
    public synchronized void initialize() {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }

        this.dataDir = CheckVoiceData.getDataPath(this.context);

        //data without a version file is removed and extracted again.
        File oversion = new File(this.dataDir, "version");
        if (this.dataDir.exists()) {
            if (!oversion.exists()) {
                // The whole parent directory goes, because extraction writes into it.
                FileUtils.rmdir(this.dataDir.getParentFile());
            }
        }

        if (!this.dataDir.exists()) {
            if (!this.extractVoiceData()) {
                this.state = 3; // FAILURE
                return;
            }
        }

        // The engine calls back into onSynthDataReady on this object.
        this.synthesizer = new SpeechSynthesis(this.context, this);

        // Set before applyParameters because setVoice, setRate, setPitch and setPitchRange do
        // nothing unless state is 2.
        this.state = 2; // READY

        //appllying parameters has to be after "state" update.
        this.applyParameters();

        // create the three background threads we'll need to use
        new Thread(new AudioWriterTask(this)).start();
        new Thread(new SynthesisTask(this)).start();
        new Thread(new QueueFeederTask(this)).start();
    }

    /**
     * Unzips the bundled raw resource into dataDir's parent, creating directories for each entry
     * and setting permissions on each file, then writes the bundled version string to
     * dataDir/version, which initialize checks on later starts. Any exception returns false; the
     * zip stream is closed either way.
     */
    public boolean extractVoiceData() {
        InputStream is = AppContext.instance.context.getResources().openRawResource(R.raw.espeakdata);
        ZipInputStream zipfile = new ZipInputStream(new BufferedInputStream(is));
        ZipEntry zipentry;
        try {
            byte[] buffer = new byte[1024 * 80];
            while ((zipentry = zipfile.getNextEntry()) != null) {
                File newFile = new File(this.dataDir.getParentFile(), zipentry.getName());
                if (zipentry.isDirectory()) {
                    newFile.mkdirs();
                } else {
                    newFile.getParentFile().mkdirs();
                    FileOutputStream output = new FileOutputStream(newFile);
                    try {
                        int bytesRead;
                        while ((bytesRead = zipfile.read(buffer)) != -1) {
                            output.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        output.close();
                    }
                    zipfile.closeEntry();
                }
                FileUtils.chmod(newFile);
            }
            //Add version file
            String version = FileUtils.read(AppContext.instance.context.getResources().openRawResource(R.raw.espeakdata_version));
            File ver_file = new File(this.dataDir, "version");
            FileUtils.write(ver_file, version);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                zipfile.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Recreates the track from the engine's sample rate, builds the voice name from the device
     * language and the stored variant, e.g. en+default when none is stored, then loads rate, pitch
     * and pitch range from settings, sets punctuation to its maximum and limits punctuation
     * characters to a hyphen.
     */
    public void applyParameters() {
        this.recreateAudioTrack();

        //Load default settings
        String lang_variant = Locale.getDefault().getLanguage() + "+" + AppContext.instance.settings.getString("S_10211", "default");
        this.setVoice(lang_variant);
        this.setRate(getParameterValue(10010));
        this.setPitch(getParameterValue(10011));
        this.setPitchRange(getParameterValue(10215));
        this.synthesizer.Punctuation.setValue(this.synthesizer.Punctuation.getMaxValue());
        this.synthesizer.setPunctuationCharacters("-");
    }

    /**
     * Maps engine parameter codes to their settings keys and defaults; an unlisted code returns 0.
     */
    public float getParameterValue(int EngineParameter) {
        float value = 0;
        switch (EngineParameter) {
            case 10011: // pitch
                value = AppContext.instance.settings.getFloat("S_10214", 2.0f);
                break;
            case 10215: // pitch range
                value = AppContext.instance.settings.getFloat("S_" + EngineParameter, 2.0f);
                break;
            case 10010: // speed
                value = AppContext.instance.settings.getFloat("S_10213", 1.6f);
                break;
            case 10165: // speed factor
                value = AppContext.instance.settings.getFloat("S_10212", 1.6f);
                break;
            case 10250: // pause scaler
                value = AppContext.instance.settings.getFloat("S_10251", 2.0f);
                break;
        }
        return value;
    }

    /**
     * Only the first call, from state 0, starts initialization; later calls return at once
     * whatever the outcome.
     */
    public synchronized void start2() {
        if (this.state != 0) return;

        this.state = 1;

        new Thread(() -> initializeInBackground()).start();
    }

    public synchronized boolean isReady() {
        return this.state == 2;
    }

    /**
     * queue is stored as the request's flush field, so queue false makes the queue loop cancel
     * earlier speech first. The stream type is updated before queuing, and a track change also
     * affects audio still queued.
     */
    public synchronized boolean speak(String text, boolean queue, boolean append, HashMap<String, String> params) {
        if (this.state != 2) return false;

        String id = null;
        if (params != null) id = params.get("utteranceId");

        SpeechRequest request = new SpeechRequest(text, queue, id);
        request.append = append;

        if (params != null) this.updateStreamType(params);

        try {
            this.utteranceQueue.put(request);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public synchronized boolean isSpeaking() {
        return this.speaking;
    }

    public void runAudioLoop() {
        runAudioWriter();
    }

    public void runSynthesisLoop() {
        runSynthesisTask();
    }

    public void runQueueLoop() {
        runQueueTask();
    }

    /**
     * Builds a 16-bit track with channel mask 3, two channels, matching the stereo chunks. Usage
     * is the forced streamType if set, else accessibility when the setting is on and Android is O
     * or later, else defaults. The silence block is channels times sample rate over 5 bytes, 100
     * ms of this audio: two channels at 22050 Hz give 8820 bytes.
     */
    public synchronized void recreateAudioTrack() {
        AudioAttributes audioAttributes;
        if (streamType != 0) {
            //utterance force override STREAM
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(streamType)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
        } else {
            boolean useTTS = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && AppContext.instance.settings.getBoolean("S_" + 10128, false);
            if (useTTS) {
                //force STREAM_ACCESSIBILITY
                audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
            } else {
                // default AudioAttributes
                audioAttributes = new AudioAttributes.Builder().build();
            }
        }

        AudioFormat audioFormat = new AudioFormat.Builder()
                .setSampleRate(this.synthesizer.getSampleRate())
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelIndexMask(3)
                .build();

        AudioTrack track = new AudioTrack(audioAttributes, audioFormat, BUFFER_SIZE, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);

        //creating silence buffer
        if (silenceBuffer == null) {
            silenceBuffer = new byte[track.getChannelCount() * track.getPlaybackRate() / 5];
            for (int i = 0; i < silenceBuffer.length; i++) silenceBuffer[i] = 0;
        }

        // The new track plays before the old one is stopped and released, so audioTrack never
        // points at a released track.
        track.play();

        if (this.audioTrack != null) {
            this.audioTrack.stop();
            this.audioTrack.release();
        }

        this.audioTrack = track;
    }

    /**
     * Only two transitions change anything: a ring stream with no override switches to ringtone
     * usage, and a voice-call stream while an override is set resets it to 0; other values return
     * without rebuilding the track.
     */
    public void updateStreamType(HashMap<String, String> params) {
        if (params.containsKey(TextToSpeech.Engine.KEY_PARAM_STREAM)) {
            final int tmp_streamType;
            //receiving stream number from utterance.
            if (params.get(TextToSpeech.Engine.KEY_PARAM_STREAM).equals(String.valueOf(AudioManager.STREAM_RING)) && streamType == 0) {
                tmp_streamType = AudioAttributes.USAGE_NOTIFICATION_RINGTONE;
            } else if (params.get(TextToSpeech.Engine.KEY_PARAM_STREAM).equals(String.valueOf(AudioManager.STREAM_VOICE_CALL)) && streamType != 0) {
                tmp_streamType = 0;
            } else {
                return;
            }

            this.streamType = tmp_streamType;
            this.recreateAudioTrack();
        }
    }
}
