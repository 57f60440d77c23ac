/*
 * Synthesizes short beep and melody cues as 16-bit PCM and streams them to an AudioTrack from a
 * background thread. playTone expands a cue number into entries of frequency, duration and
 * left/right amplitude on the shared queue data, and queueTone starts a playback thread when none
 * is running. The playLoop thread drains the queue, generating samples from the current
 * WaveFunction with a phase that carries across entries, and starts a successor if entries arrive
 * as it finishes. The generator's monitor guards the queue and the playing and stopping flags, and
 * stopPlayback empties the queue and waits for the thread.
 */
package app.core2;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.util.LinkedList;

import app.remote.control.RemoteInputController;

public class ToneGenerator2
{

    /**
     * This is the number of samples per second per channel. playLoop also uses it to turn entry
     * durations in ms into frame counts.
     */
    public int finalSampleRate = 16000;
    /**
     * Default amplitudes are multiplied into the -1..1 wave value and the result is cast to short,
     * so they are meant to stay within the 16-bit range; 10000 peaks near a third of full scale.
     */
    public int leftVolume = 10000;
    public int rightVolume = 10000;
    /**
     * When true, buffer holds interleaved left/right samples and each frame fills two slots.
     */
    public boolean stereo = false;
    /**
     * stopPlayback sets this flag; while it is set, queueTone rejects new entries and the playback
     * loop abandons its buffer.
     */
    public volatile boolean stopping;
    /**
     * This is true while a playback thread owns the track. It is set and cleared under the
     * generator's monitor so that queueTone starts only one thread.
     */
    public volatile boolean playing;
    public Thread playbackThread;
    /**
     * This is the frequency in Hz of the entry being played; the playback thread overwrites it as
     * it takes each entry.
     */
    public double frequency = 440;
    public AudioTrack track = null;
    /**
     * Each pending entry is {Double frequency, Integer duration in ms, Integer left, Integer
     * right}; the casts in playLoop depend on exactly this shape.
     */
    public LinkedList<Object[]> data = new LinkedList<Object[]>();
    /**
     * The scratch buffer is sized by AudioTrack.getMinBufferSize for the chosen format; playLoop
     * fills it and writes it to the track in one call.
     */
    public short[] buffer;
    public WaveFunction wavefunc = null;

    /**
     * Maps a phase in radians to an amplitude, expected in -1..1 because it is scaled by the
     * volume.
     */
    public interface WaveFunction
    {
        Double valueAt(double step);
    }


    public ToneGenerator2(int samplerate, int volume, boolean stereo)
    {
        this.stereo = stereo;
        finalSampleRate = samplerate;
        // The buffer must exist before createTrack, which passes buffer.length as the track's
        // buffer size.
        buffer = new short[AudioTrack.getMinBufferSize(samplerate, stereo ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)];
        createTrack();

        rightVolume = leftVolume = volume;

        // Waveform 1 falls into the default branch, so a new generator produces a sine.
        setWaveform(1);
    }


    //***********************************************************************************
    public void setFrequency(double freq)
    {
        frequency = freq;
    }

    //************************************************************************************************************************
    public void setWaveform(int waveform)
    {
        // Any number other than 2 or 3 selects the sine.
        switch(waveform)
        {
            case 2: // square
            {
                wavefunc = new WaveFunction()
                {
                    public Double valueAt(double step)
                    {
                        // signum gives 1 or -1, and 0 exactly at the zero crossings.
                        return Math.signum(Math.sin(step));
                    }
                };
                break;
            }
            case 3: // triangle
            {
                wavefunc = new WaveFunction()
                {
                    public Double valueAt(double step)
                    {
                        // atan(1) is pi/4, so quarter is pi/2 and the modulo below reduces step to
                        // a single 2*pi period.
                        double quarter = 2 * Math.atan(1);
                        // For example, step 3*pi/4 passes the first test, is reduced to pi/4 and
                        // returns 1 - 0.5 = 0.5.
                        step = step % (8 * Math.atan(1));
                        if(step <= quarter) return step / quarter; // 0-90 degrees, rising
                        step -= quarter;
                        if(step <= quarter) return 1 - step / quarter;      // 90-180 degrees, falling
                        step -= quarter;
                        if(step <= quarter) return 0 - step / quarter;            // 180-270 degrees, falling
                        step -= quarter;

                        return -1 + step / quarter;              // 270-360 degrees, rising
                    }
                };
                break;
            }
            default: // sine
            {
                wavefunc = new WaveFunction()
                {
                    public Double valueAt(double step)
                    {
                        return Math.sin(step);
                    }
                };
                break;
            }
        }
    }

    //***********************************************************************************
    public void playTone(int tone, int left, int right, boolean resume2)
    {
        // The cue goes to a connected remote controller before local playback, even when local
        // playback is then skipped.
        if(RemoteInputController.getInstance().isConnected())
        {
            RemoteInputController.getInstance().sendMouseEvent(tone, left, right, resume2);
        }


        // resume2 discards whatever is queued or playing before the new cue.
        if(resume2) stop();

        // No local sound is made while speech is suspended.
        if(AppContext.instance.speech != null && AppContext.instance.speech.isSuspended()) return;

        // These describe the final tone. Cases that set only freq keep the 200 ms length and the
        // caller's volumes.
        double freq = 0;
        int length = 200;
        // sequences that are queued in full skip the final tone below
        boolean mainTone = true;

        switch(tone)
        {
            case 1:
                // Four rising notes pan from left (10000/100) to right (100/10000), overriding the
                // caller's left and right. In mono only the left values are heard.
                queueTone(noteFrequency(3), 80, 10000, 100);
                queueTone(noteFrequency(7), 80, 6666, 3333);
                queueTone(noteFrequency(10), 80, 3333, 6666);
                freq = noteFrequency(15);
                length = 100;
                left = 100;
                right = 10000;
                break;
            case 2:
                freq = noteFrequency(3);
                break;
            case 3:
                queueTone(noteFrequency(16), 60, left, right);
                queueTone(noteFrequency(17), 60, left, right);
                queueTone(noteFrequency(18), 60, left, right);
                queueTone(noteFrequency(19), 60, left, right);
                queueTone(noteFrequency(20), 60, left, right);
                freq = noteFrequency(21);
                length = 60;
                break;
            case 4:
                freq = 880;
                length = 70;
                break;
            case 5:
            case 14:
                // Cases 5 and 14 both give three 2000 Hz beeps separated by 100 ms zero-frequency
                // entries.
                queueTone(2000, 100, left, right);
                queueSilence(0, 100);
                queueTone(2000, 100, left, right);
                queueSilence(0, 100);
                freq = 2000;
                length = 100;
                break;
            case 6:
                queueTone(noteFrequency(3), 100, left, right);
                freq = noteFrequency(8);
                length = 100;
                break;
            case 7:
                queueTone(noteFrequency(8), 100, left, right);
                freq = noteFrequency(3);
                length = 100;
                break;
            case 8:
                freq = noteFrequency(5);
                length = 100;
                break;
            case 9:
                // The notes descend semitone by semitone, from 18 above A440 down to 1 above it,
                // 70 ms each.
                queueTone(noteFrequency(18), 70, left, right);
                queueTone(noteFrequency(17), 70, left, right);
                queueTone(noteFrequency(16), 70, left, right);
                queueTone(noteFrequency(15), 70, left, right);
                queueTone(noteFrequency(14), 70, left, right);
                queueTone(noteFrequency(13), 70, left, right);
                queueTone(noteFrequency(12), 70, left, right);
                queueTone(noteFrequency(11), 70, left, right);
                queueTone(noteFrequency(10), 70, left, right);
                queueTone(noteFrequency(9), 70, left, right);
                queueTone(noteFrequency(8), 70, left, right);
                queueTone(noteFrequency(7), 70, left, right);
                queueTone(noteFrequency(6), 70, left, right);
                queueTone(noteFrequency(5), 70, left, right);
                queueTone(noteFrequency(4), 70, left, right);
                queueTone(noteFrequency(3), 70, left, right);
                queueTone(noteFrequency(2), 70, left, right);
                freq = noteFrequency(1);
                length = 70;
                break;
            case 10:
                queueTone(noteFrequency(3), 200, left, right);
                freq = noteFrequency(15);
                length = 200;
                break;
            case 11:
            case 12:
                queueTone(noteFrequency(15), 200, left, right);
                freq = noteFrequency(3);
                length = 200;
                break;
            case 13:
                freq = 2000;
                length = 300;
                break;
            case 15:
                queueTone(noteFrequency(12), 100, left, right);
                queueTone(noteFrequency(7), 100, left, right);
                queueTone(noteFrequency(4), 100, left, right);
                queueTone(noteFrequency(7), 100, left, right);
                queueTone(noteFrequency(4), 100, left, right);
                freq = noteFrequency(0);
                length = 100;
                break;
            case 16:
                queueTone(noteFrequency(0), 100, left, right);
                queueTone(noteFrequency(4), 100, left, right);
                queueTone(noteFrequency(7), 100, left, right);
                queueTone(noteFrequency(4), 100, left, right);
                queueTone(noteFrequency(7), 100, left, right);
                freq = noteFrequency(12);
                length = 100;
                break;
            case 17:
                queueTone(noteFrequency(21), 60, left, right);
                queueTone(noteFrequency(20), 60, left, right);
                queueTone(noteFrequency(19), 60, left, right);
                queueTone(noteFrequency(18), 60, left, right);
                queueTone(noteFrequency(17), 60, left, right);
                freq = noteFrequency(16);
                length = 60;
                break;
            case 18:
                queueTone(noteFrequency(3), 200, left, right);
                queueTone(noteFrequency(5), 200, left, right);
                freq = noteFrequency(7);
                length = 200;
                break;
            case 19:
                queueTone(noteFrequency(7), 200, left, right);
                queueTone(noteFrequency(5), 200, left, right);
                freq = noteFrequency(3);
                length = 200;
                break;
            case 20:
                freq = 350;
                break;
            case 21:
                // This gives ten 2500 Hz beeps with 100 ms zero-frequency entries between them;
                // the last beep is held for 600 ms.
                queueTone(2500, 100, left, right);
                queueSilence(0, 100);
                queueTone(2500, 100, left, right);
                queueSilence(0, 100);
                queueTone(2500, 100, left, right);
                queueSilence(0, 100);
                queueTone(2500, 100, left, right);
                queueSilence(0, 100);
                queueTone(2500, 100, left, right);
                queueSilence(0, 100);
                queueTone(2500, 100, left, right);
                queueSilence(0, 100);
                queueTone(2500, 100, left, right);
                queueSilence(0, 100);
                queueTone(2500, 100, left, right);
                queueSilence(0, 100);
                queueTone(2500, 100, left, right);
                queueSilence(0, 100);
                queueTone(2500, 600, left, right);
                queueSilence(0, 100);
                mainTone = false;
                break;
            case 22:
                // This gives ten 25 ms clicks at 1500 Hz, then a 350 ms zero-frequency entry.
                for(int i = 0; i < 10; i++)
                {
                    queueTone(1500, 25, left, right);
                    queueSilence(0, 25);
                }
                queueSilence(0, 350);
                mainTone = false;
                break;
            case 23:
                freq = noteFrequency(24);
                length = 10;
                break;
            case 24:
                freq = noteFrequency(1);
                length = 100;
                break;
            case 25:
                freq = noteFrequency(7);
                length = 100;
                break;
            case 26:
                // queueSilence only means "default volumes", so these are audible notes rising
                // from 9 to 4 semitones below A440; noteFrequency(-9) is about 261.6 Hz.
                queueSilence(noteFrequency(-9), 100);
                queueSilence(noteFrequency(-8), 100);
                queueSilence(noteFrequency(-7), 100);
                queueSilence(noteFrequency(-6), 100);
                queueSilence(noteFrequency(-5), 100);
                queueSilence(noteFrequency(-4), 100);
                mainTone = false;
                break;
            case 27:
                queueSilence(noteFrequency(-4), 100);
                queueSilence(noteFrequency(-5), 100);
                queueSilence(noteFrequency(-6), 100);
                queueSilence(noteFrequency(-7), 100);
                queueSilence(noteFrequency(-8), 100);
                queueSilence(noteFrequency(-9), 100);
                mainTone = false;
                break;
            case 28:
                queueSilence(noteFrequency(-2), 100);
                queueSilence(0, 100);
                queueSilence(noteFrequency(-2), 100);
                queueSilence(0, 100);
                queueSilence(noteFrequency(-2), 100);
                queueSilence(0, 100);
                queueSilence(noteFrequency(-6), 600);
                mainTone = false;
                break;
            case 29:
                queueSilence(noteFrequency(-2), 100);
                queueSilence(0, 100);
                queueSilence(noteFrequency(-2), 100);
                queueSilence(0, 100);
                queueSilence(noteFrequency(-2), 100);
                queueSilence(0, 100);
                queueSilence(noteFrequency(-6), 600);
                queueSilence(0, 200);
                queueSilence(noteFrequency(-4), 100);
                queueSilence(0, 100);
                queueSilence(noteFrequency(-4), 100);
                queueSilence(0, 100);
                queueSilence(noteFrequency(-4), 100);
                queueSilence(0, 100);
                queueSilence(noteFrequency(-7), 600);
                mainTone = false;
                break;
            case 30:
                queueSilence(noteFrequency(-2), 200);
                queueSilence(noteFrequency(0), 200);
                queueSilence(noteFrequency(2), 200);
                queueSilence(noteFrequency(3), 200);
                queueSilence(noteFrequency(2), 200);
                queueSilence(noteFrequency(0), 200);
                queueSilence(noteFrequency(-2), 400);
                mainTone = false;
                break;
            default:
                // Unknown cue numbers queue only the trailing entry below.
                mainTone = false;
                break;
        }

        if(mainTone) queueTone(freq, length, left, right);
        // Each cue that gets this far ends with 200 ms at zero amplitude, so the samples are
        // exactly 0 after the last note.
        queueTone(0, 200, 0, 0);
    }


    //***********************************************************************************
    public void playDefault(int tone, boolean resume2)
    {
        // The generator's default volumes become the cue's left and right amplitudes.
        playTone(tone, leftVolume, rightVolume, resume2);
    }


    //***********************************************************************************
    public void stop()
    {
        // The track is kept so that later cues can still play; only the queue is emptied.
        stopPlayback(false);
    }

    //***********************************************************************************
    public Runnable playLoop = new Runnable()
    {

        public void run()
        {
            // The thread exits at once if the queue was emptied between queueTone starting it and
            // now. It clears playing so that the next queueTone starts a fresh thread.
            synchronized(ToneGenerator2.this)
            {
                if(data.isEmpty())
                {
                    playing = false;
                    return;
                }
            }

            // togo starts at 0, so the first pass takes an entry and overwrites these starting
            // amplitudes and the frequency.
            int lvolume = leftVolume;
            int rvolume = rightVolume;
            // radValue is 2*pi, so each frame advances the phase by 2*pi*frequency/sampleRate. For
            // example, 440 Hz at 16000 Hz adds about 0.1728 rad.
            double radValue = Math.atan(1.0) * 8.0;
            // The phase persists across entries, so consecutive notes join without the waveform
            // restarting at zero.
            double step = 0;
            long togo = 0;

            // flush drops data left over from an earlier run before playback starts.
            track.flush();
            track.play();

            while(togo > 0 || !data.isEmpty())
            {
                int a = 0;
                // fill the buffer until it is full, playback stops or the queue runs dry
                while(a < buffer.length && !stopping)
                {
                    // When the current entry is used up, the next one is taken. A null from an
                    // empty queue ends filling, and the partly filled buffer is still written.
                    togo--;
                    if(togo < 0)
                    {
                        Object[] item;
                        synchronized(ToneGenerator2.this)
                        {
                            item = data.pollFirst();
                        }
                        if(item == null) break;
                        frequency = (double) item[0];
                        long dur = (int) item[1];
                        lvolume = (int) item[2];
                        rvolume = (int) item[3];

                        // Integer division gives frames per ms; for example, 100 ms at 16000 Hz is
                        // 100*16 = 1600 frames. At 44100 Hz each ms counts as 44 frames.
                        togo = dur * (finalSampleRate / 1000);
                    }

                    buffer[a] = (short) (lvolume * wavefunc.valueAt(step));

                    if(stereo)
                    {
                        // The right channel uses the same phase with its own amplitude.
                        buffer[a + 1] = (short) (rvolume * wavefunc.valueAt(step));
                    }

                    step += frequency * radValue / finalSampleRate;
                    a += stereo ? 2 : 1;
                }

                // When stopping, the partly filled buffer is discarded rather than written.
                if(stopping) break;

                // a counts the shorts filled, which in stereo is twice the number of frames.
                track.write(buffer, 0, a);
            }


            track.stop();
            track.flush();
            synchronized(ToneGenerator2.this)
            {
                // playing is cleared and the queue rechecked under the same monitor that queueTone
                // holds, so an entry added while the loop was winding down is not left without a
                // thread.
                playing = false;
                // Tones queued after the loop ended start a new playback thread.
                if(!data.isEmpty() && !stopping)
                {
                    playing = true;
                    playbackThread = new Thread(playLoop);
                    playbackThread.setPriority(Thread.MAX_PRIORITY);
                    playbackThread.start();
                }
            }
        }
    };


    //***********************************************************************************
    public void stopPlayback(boolean release)
    {
        // stopping is set under the monitor, so no queueTone call can add an entry after it sees
        // the flag.
        synchronized(this)
        {
            stopping = true;
        }
        try
        {
            // Any exception from join is swallowed, including when no playback thread has ever
            // been started.
            playbackThread.join();
        }
        catch(Exception e)
        {

        }
        // After a release, queueTone ignores all later cues because it checks track for null.
        if(release && track != null)
        {
            track.release();
            track = null;
        }
        synchronized(this)
        {
            // The queue is cleared only after the thread has finished; then new cues are accepted
            // again.
            data.clear();
            stopping = false;
        }

    }

    //***********************************************************************************
    public void createTrack()
    {
        boolean headset=false;
        // The setting is read only at API level O and above; on older levels the default
        // attributes are used.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O)
            headset=AppContext.instance.settings.getBoolean("S_10128", false);

        AudioAttributes.Builder builder= new AudioAttributes.Builder();
        // When the setting is on, the track is tagged as accessibility speech; otherwise the
        // builder's default attributes apply.
        if(headset)
            builder.setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);


        // The new track is built before the old one is stopped and released, and track is replaced
        // only after that.
        AudioTrack tr = new AudioTrack(builder.build(),
                new AudioFormat.Builder().setSampleRate(finalSampleRate).setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(stereo ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO).build(),
                buffer.length,
                AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);

        if(track != null)
        {
            track.stop();
            track.release();
        }
        track = tr;
    }


    //***********************************************************************************
    public void queueSilence(double frequency, int duration)
    {
        queueTone(frequency, duration, leftVolume, rightVolume);
    }

    //***********************************************************************************
    public synchronized void queueTone(double freq, int duration, int left, int right)
    {
        // Entries are dropped while stopping or after the track has been released.
        if(stopping || track == null) return;

        data.add(new Object[]{freq, duration, left, right});
        // A running thread will pick up the entry; otherwise a new thread is started at maximum
        // priority.
        if(playing) return;

        playing = true;
        playbackThread = new Thread(playLoop);
        playbackThread.setPriority(Thread.MAX_PRIORITY);
        playbackThread.start();
    }

    //***********************************************************************************
    public double semitoneFrequency(float afrequency, int semitones)
    {
        // 1.059463094 is the twelfth root of two, so 12 semitones double the frequency: 440 *
        // 1.059463094^12 is about 880.
        double a = Math.pow(1.059463094, (double) semitones);
        double freq = a * (double) afrequency;
        return freq;
    }

    //***********************************************************************************
    public double noteFrequency(int semitones)
    {
        // Semitones are counted from A440; for example, 3 gives about 523.25 Hz and -9 about
        // 261.63 Hz.
        return semitoneFrequency(440, semitones);
    }
}
