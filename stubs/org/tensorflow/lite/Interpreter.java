// Stand-in for TensorFlow Lite's Interpreter (org.tensorflow:tensorflow-lite, an .aar with a native
// runtime that this build cannot load). Plain: it holds the model buffer and computes nothing, so
// the output array keeps the zeros it was given (every class scores 0).
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public final class Interpreter implements AutoCloseable {

    private ByteBuffer model;

    public Interpreter(ByteBuffer model) {
        this.model = model;
    }

    public void run(Object input, Object output) {
        if (model == null) {
            throw new IllegalStateException("Interpreter has already been closed.");
        }
    }

    @Override
    public void close() {
        model = null;
    }
}
