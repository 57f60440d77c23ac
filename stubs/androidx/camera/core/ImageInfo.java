// Stand-in for CameraX (androidx.camera, .aar libraries not served here; the camera is a device this
// build cannot have). Plain: it opens no camera; a frame's information is the rotation a run gives it.
package androidx.camera.core;

public interface ImageInfo {

    int getRotationDegrees();
}
