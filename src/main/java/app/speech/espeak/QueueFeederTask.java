/*
 * Thread body running the synthesizer's queue loop, which moves requests to the synthesis queue,
 * flushing when required.
 */
package app.speech.espeak;

public final class QueueFeederTask implements Runnable {
    public final EspeakSynthesizer synthesizer;

    public QueueFeederTask(EspeakSynthesizer espeakSynthesizer) {
        this.synthesizer = espeakSynthesizer;
    }

    @Override
    public final void run() {
        this.synthesizer.runQueueLoop();
    }
}
