/*
 * Thread body that runs the synthesizer's audio writer loop, which plays queued audio and reports
 * finished utterances.
 */
package app.speech.espeak;

public final class AudioWriterTask implements Runnable {
    public final EspeakSynthesizer synthesizer;

    public AudioWriterTask(EspeakSynthesizer espeakSynthesizer) {
        this.synthesizer = espeakSynthesizer;
    }

    @Override
    public final void run() {
        this.synthesizer.runAudioLoop();
    }
}
