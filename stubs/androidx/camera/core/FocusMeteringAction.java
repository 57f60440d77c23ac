// Stand-in for CameraX (androidx.camera, .aar libraries not served here; the camera is a device this
// build cannot have). Plain: it opens no camera; a focus action records its point, modes and auto-cancel time.
package androidx.camera.core;

import java.util.concurrent.TimeUnit;

public final class FocusMeteringAction {

    public static final int FLAG_AF = 1;
    public static final int FLAG_AE = 2;
    public static final int FLAG_AWB = 4;

    private final MeteringPoint point;
    private final int meteringMode;
    private final long autoCancelDurationMillis;

    private FocusMeteringAction(MeteringPoint point, int meteringMode, long autoCancelDurationMillis) {
        this.point = point;
        this.meteringMode = meteringMode;
        this.autoCancelDurationMillis = autoCancelDurationMillis;
    }

    public MeteringPoint getMeteringPoint() {
        return point;
    }

    public int getMeteringMode() {
        return meteringMode;
    }

    public long getAutoCancelDurationInMillis() {
        return autoCancelDurationMillis;
    }

    public static final class Builder {
        private final MeteringPoint point;
        private final int meteringMode;
        private long autoCancelDurationMillis = 5000;

        public Builder(MeteringPoint point, int meteringMode) {
            this.point = point;
            this.meteringMode = meteringMode;
        }

        public Builder setAutoCancelDuration(long duration, TimeUnit timeUnit) {
            this.autoCancelDurationMillis = timeUnit.toMillis(duration);
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(point, meteringMode, autoCancelDurationMillis);
        }
    }
}
