// Stand-in for CameraX (androidx.camera, .aar libraries not served here; the camera is a device this
// build cannot have). Plain: it opens no camera; the analysis use case hands each frame given to analyze() to its analyzer on its executor.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageAnalysis {

    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int STRATEGY_BLOCK_PRODUCER = 1;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public void clearAnalyzer() {
        this.analyzer = null;
    }

    public void setTargetRotation(int rotation) {
    }

    /** Delivers one frame, as the camera would. */
    public void analyze(ImageProxy image) {
        Analyzer current = analyzer;
        if (current != null) {
            executor.execute(() -> current.analyze(image));
        }
    }

    public static final class Builder {
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setTargetResolution(Size size) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
