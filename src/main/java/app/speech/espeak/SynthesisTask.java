/*
 * Thread body running the synthesizer's synthesis loop, which synthesizes one queued request at a
 * time.
 */
package app.speech.espeak;

public final class SynthesisTask implements Runnable {
    public final EspeakSynthesizer synthesizer;

    public SynthesisTask(EspeakSynthesizer espeakSynthesizer) {
        this.synthesizer = espeakSynthesizer;
    }

    @Override
    public final void run() {
        this.synthesizer.runSynthesisLoop();
    }
}
