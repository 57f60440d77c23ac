package com.valdanex.selrarex.sdk.recognition.classification;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.currency.ClassificationListener;

import org.tensorflow.lite.Interpreter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs a currency's TensorFlow Lite model on one square bitmap at a time. The bitmap is copied
 * into the model input at once; the model runs on the worker thread, and the classes scoring above
 * minConfidence are reported to the listener on the main thread, best first. isProcessing stays set
 * from classify until the listener has been called.
 */
public final class FrameRecognizer {
  public final Context context;
  public final ClassificationListener listener;
  public final int inputSize;
  public final int outputCount;
  public final float minConfidence;
  public final Worker worker;
  public final Interpreter interpreter;
  public final ByteBuffer inputBuffer;
  public final float[][] output;
  public final int[] pixels;
  public final Handler mainHandler;
  public volatile boolean isProcessing;

  public FrameRecognizer(Context context, ByteBuffer model, ClassificationListener listener, int inputSize, int outputCount, float minConfidence, Worker worker) {
    this.context = context;
    this.listener = listener;
    this.inputSize = inputSize;
    this.outputCount = outputCount;
    this.minConfidence = minConfidence;
    this.worker = worker;
    this.interpreter = new Interpreter(model);
    // One float per colour channel: 224x224 RGB takes 602,112 bytes.
    this.inputBuffer = ByteBuffer.allocateDirect(4 * inputSize * inputSize * 3);
    this.inputBuffer.order(ByteOrder.nativeOrder());
    this.output = new float[1][outputCount];
    this.pixels = new int[inputSize * inputSize];
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * Default-argument constructor: bit 32 of defaultsMask gives minConfidence 0.0F (every class that
   * scores above zero), bit 64 a new worker thread.
   */
  public FrameRecognizer(Context context, ByteBuffer model, ClassificationListener listener, int inputSize, int outputCount, float minConfidence, Worker worker, int defaultsMask) {
    this(context, model, listener, inputSize, outputCount,
          (defaultsMask & 32) != 0 ? 0.0F : minConfidence,
          (defaultsMask & 64) != 0 ? new Worker() : worker);
  }

  /**
   * The bitmap must be inputSize square; it is read before this returns, so the caller may reuse it.
   */
  public final void classify(Bitmap bitmap) {
    this.isProcessing = true;
    bitmap.getPixels(this.pixels, 0, this.inputSize, 0, 0, this.inputSize, this.inputSize);
    ByteBuffer input = this.inputBuffer;
    input.rewind();
    for (int pixel : this.pixels) {
      // RGB scaled to 0..1.
      input.putFloat(((pixel >> 16) & 0xFF) / 255.0F);
      input.putFloat(((pixel >> 8) & 0xFF) / 255.0F);
      input.putFloat((pixel & 0xFF) / 255.0F);
    }
    this.worker.post(() -> {
      try {
        List<RawRecognition> results = this.recognize();
        this.mainHandler.post(() -> {
          this.isProcessing = false;
          this.listener.onSuccess(results);
        });
      } catch (Exception e) {
        this.mainHandler.post(() -> {
          this.isProcessing = false;
          this.listener.onError(e);
        });
      }
    });
  }

  public final List<RawRecognition> recognize() {
    float[] scores = this.output[0];
    for (int i = 0; i < scores.length; i++) {
      scores[i] = 0.0F;
    }
    this.inputBuffer.rewind();
    this.interpreter.run(this.inputBuffer, this.output);
    List<RawRecognition> results = new ArrayList<>();
    for (int i = 0; i < scores.length; i++) {
      if (scores[i] > this.minConfidence) {
        results.add(new RawRecognition(i, scores[i]));
      }
    }
    Collections.sort(results, (a, b) -> Float.compare(b.confidence, a.confidence));
    return results;
  }

  public final void close() {
    this.interpreter.close();
  }

  /**
   * The background thread the model runs on; stop lets queued work finish and ends the thread.
   */
  public static final class Worker {
    public final HandlerThread thread;
    public final Handler handler;

    public Worker() {
      this.thread = new HandlerThread("FrameRecognizer");
      this.thread.start();
      this.handler = new Handler(this.thread.getLooper());
    }

    public final void post(Runnable job) {
      this.handler.post(job);
    }

    public final void stop() {
      this.thread.quitSafely();
    }
  }
}
