/*
 * Turns CameraX YUV_420_888 frames into an ARGB bitmap of a requested size. convertToBitmap first
 * calls configure whenever the frame size, rotation or target size differs from the stored values.
 * It then packs the cropped planes into a byte buffer kept on the shared YuvRgbConverter and runs
 * the RenderScript YUV-to-RGB intrinsic into frameBitmap. Finally it draws frameBitmap through the
 * cached matrix onto scaledBitmap. The bitmaps, buffer and allocations are reused across calls, so
 * the same scaledBitmap is redrawn and returned each time until a reconfiguration replaces it.
 */
package com.valdanex.selrarex.sdk.recognition.classification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;

import androidx.camera.core.ImageProxy;

import kotlin.collections.ArraysKt;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.currency.YuvRgbConverter;

import timber.log.Timber;

public final class YuvBitmapConverter {
    public Bitmap frameBitmap;
    public Matrix transform;
    public Bitmap scaledBitmap;
    public final YuvRgbConverter converter;
    /**
     * These are written by configure and compared on every conversion to decide whether the
     * bitmaps and matrix must be rebuilt.
     */
    public int imageHeight;
    public int imageWidth;
    public int rotation;
    public int cachedWidth;
    public int cachedHeight;

    /**
     * Allocates a frame-sized bitmap and a target-sized output bitmap, then builds the matrix that
     * maps one onto the other: move the frame center to the origin, rotate, scale to cover the
     * target, move to the target center, and optionally mirror.
     */
    public final void configure(ImageProxy image, int rotation, int targetWidth, int targetHeight, boolean shouldMirror) {
        Timber.d("Allocation of YUV: width " + image.getWidth() + ", height " + image.getHeight());
        this.frameBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        this.scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Bitmap frameBitmap = this.frameBitmap;
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            // Moving the frame center to the origin makes the following rotation pivot about the
            // center instead of the top-left corner.
            matrix.postTranslate(-((float)frameBitmap.getWidth()) / 2.0F, -((float)frameBitmap.getHeight()) / 2.0F);
            matrix.postRotate((float)rotation);
        }

        // Only a 90 or 270 degree rotation makes this test true, and then width and height are
        // swapped. For example, a 640x480 frame at rotation 90 counts as 480 wide and 640 high.
        int srcWidth = (Math.abs(rotation) + 90) % 180 == 0 ? frameBitmap.getHeight() : frameBitmap.getWidth();
        int srcHeight = (Math.abs(rotation) + 90) % 180 == 0 ? frameBitmap.getWidth() : frameBitmap.getHeight();
        if (srcWidth != targetWidth || srcHeight != targetHeight) {
            // Taking the larger ratio scales the frame so it covers the target fully. With 480x640
            // onto 224x224, the scale is max(0.467, 0.35) = 0.467, and the excess height falls
            // outside the output.
            float scale = Math.max((float)targetWidth / (float)srcWidth, (float)targetHeight / (float)srcHeight);
            matrix.postScale(scale, scale);
        }

        if (rotation != 0) {
            matrix.postTranslate((float)targetWidth / 2.0F, (float)targetHeight / 2.0F);
        }

        // The mirror step below still takes effect, because transform refers to the same Matrix
        // object.
        this.transform = matrix;
        if (shouldMirror) {
            float centerX = (float)this.scaledBitmap.getWidth() / 2.0F;
            matrix.postScale(-1.0F, 1.0F, centerX, (float)this.scaledBitmap.getHeight() / 2.0F);
        }

        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        this.rotation = rotation;
        this.cachedHeight = this.imageHeight;
        this.cachedWidth = this.imageWidth;
    }

    @SuppressLint("UnsafeExperimentalUsageError")
    public final Bitmap convertToBitmap(ImageProxy image, int rotation, int targetWidth, int targetHeight, boolean shouldMirror) {
        long startTime = System.currentTimeMillis();
        // The constructor sets these fields to -1, so the first call always configures.
        if (this.imageHeight != image.getHeight() || this.imageWidth != image.getWidth() ||
                this.rotation != rotation || this.cachedHeight != targetHeight ||
                this.cachedWidth != targetWidth) {

            this.configure(image, rotation, targetWidth, targetHeight, shouldMirror);
        }

        YuvRgbConverter converter = this.converter;
        Image frameImage = image.getImage();
        Bitmap frameBitmap = this.frameBitmap;

        // The converter's buffer, allocations and script are shared mutable state, so the whole
        // fill-and-convert sequence runs under its lock.
        synchronized (converter) {
            if (converter.yuvBuffer == null) {
                // bufferSize is the cropped pixel count, which is the Y-plane length. At 12 bits
                // per pixel, a 640x480 crop gives 307200 Y bytes and a 460800-byte buffer holding
                // the chroma after them.
                converter.bufferSize = frameImage.getCropRect().width() * frameImage.getCropRect().height();
                converter.yuvBuffer = ByteBuffer.allocateDirect(
                        converter.bufferSize * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8);
            }
            ByteBuffer yuvBuffer = converter.yuvBuffer;
            frameImage.getFormat();
            Rect cropRect = frameImage.getCropRect();
            Image.Plane[] planes = frameImage.getPlanes();
            // Scratch row for strided copies, sized to the Y plane's row stride.
            byte[] rowData = new byte[ArraysKt.first(planes).getRowStride()];

            // Copy the cropped Y plane followed by interleaved V and U samples (NV21 layout)
            for (int planeIndex = 0; planeIndex < planes.length; planeIndex++) {
                Image.Plane plane = planes[planeIndex];
                int outputStride;
                int outputOffset;
                if (planeIndex == 0) {
                    outputStride = 1;
                    outputOffset = 0;
                } else if (planeIndex == 1) {
                    // U samples land on odd offsets after the Y block, and V (plane 2) on the even
                    // offsets before them. Stride 2 interleaves the two.
                    outputStride = 2;
                    outputOffset = converter.bufferSize + 1;
                } else if (planeIndex == 2) {
                    outputStride = 2;
                    outputOffset = converter.bufferSize;
                } else {
                    continue;
                }

                ByteBuffer planeBuffer = plane.getBuffer();
                int rowStride = plane.getRowStride();
                int pixelStride = plane.getPixelStride();
                // Chroma planes are subsampled by two in each direction, so the crop is halved.
                // For example, (0,0,640,480) becomes (0,0,320,240).
                Rect planeCrop = planeIndex == 0
                        ? cropRect
                        : new Rect(cropRect.left / 2, cropRect.top / 2, cropRect.right / 2, cropRect.bottom / 2);
                int planeWidth = planeCrop.width();
                int planeHeight = planeCrop.height();
                ((Buffer) planeBuffer).position(planeCrop.top * rowStride + planeCrop.left * pixelStride);
                for (int row = 0; row < planeHeight; row++) {
                    int length;
                    // Only the Y plane can use this bulk copy, and only when its samples are
                    // already contiguous.
                    if (pixelStride == 1 && outputStride == 1) {
                        planeBuffer.get(yuvBuffer.array(), outputOffset, planeWidth);
                        outputOffset += planeWidth;
                        length = planeWidth;
                    } else {
                        // Reads just through the last needed sample rather than width times
                        // pixelStride. For example, 320 samples at pixel stride 2 need 639 bytes.
                        length = (planeWidth - 1) * pixelStride + 1;
                        planeBuffer.get(rowData, 0, length);
                        for (int column = 0; column < planeWidth; column++) {
                            yuvBuffer.array()[outputOffset] = rowData[column * pixelStride];
                            outputOffset += outputStride;
                        }
                    }
                    // After the last row, skipping ahead by the row padding could move past the
                    // buffer's limit, so the position is left as it is.
                    if (row < planeHeight - 1) {
                        ((Buffer) planeBuffer).position(planeBuffer.position() + rowStride - length);
                    }
                }
            }

            // Both allocations are created once and reused. The input holds the packed bytes as U8
            // elements, and the output is bound to frameBitmap.
            if (converter.inputAllocation == null) {
                RenderScript renderScript = converter.renderScript;
                Element element = Element.U8(renderScript);
                converter.inputAllocation = Allocation.createSized(renderScript, element, converter.yuvBuffer.array().length);
            }
            if (converter.outputAllocation == null) {
                converter.outputAllocation = Allocation.createFromBitmap(converter.renderScript, frameBitmap);
            }
            converter.inputAllocation.copyFrom(converter.yuvBuffer.array());
            ScriptIntrinsicYuvToRGB yuvToRgbScript = converter.yuvToRgbScript;
            yuvToRgbScript.setInput(converter.inputAllocation);
            yuvToRgbScript.forEach(converter.outputAllocation);
            converter.outputAllocation.copyTo(frameBitmap);
        }

        // Applies the rotate, scale and mirror matrix while drawing the full-size frame into the
        // target-sized bitmap.
        Canvas canvas = new Canvas(this.scaledBitmap);
        canvas.drawBitmap(this.frameBitmap, this.transform, null);
        long elapsed = System.currentTimeMillis() - startTime;
        Timber.d("MLKit Bitmap conversion from YUV took " + elapsed + " ms");
        return this.scaledBitmap;
    }

    /**
     * The -1 sentinels cannot match a real frame, so the first convertToBitmap call always runs
     * configure.
     */
    public YuvBitmapConverter(Context context) {
        super();
        this.converter = new YuvRgbConverter(context);
        this.imageHeight = -1;
        this.imageWidth = -1;
        this.rotation = -1;
        this.cachedWidth = -1;
        this.cachedHeight = -1;
    }
}
