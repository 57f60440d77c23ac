/*
 * Binder stub for the text recognizer interface. dispatchTransaction reads the transaction code
 * and parcel, calls the matching abstract method and writes the reply. Codes 1 and 2 call
 * initialize and release; codes 3 and 4 carry a bitmap wrapper and frame metadata. Any other code
 * returns false, marking it as not handled here.
 */
package ml.vision.text.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import ml.dynamic.ObjectWrapper;

public abstract class TextRecognizerStub extends BaseBinderStub implements TextRecognizerService {
  public TextRecognizerStub() {
    super("com.google.mlkit.vision.text.aidls.ITextRecognizer");
  }

  @Override
  public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int unusedFlags) {
    switch (code) {
      case 1:
        initialize();
        reply.writeNoException();
        return true;
      case 2:
        release();
        reply.writeNoException();
        return true;
      case 3:
        {
          IBinder binder = data.readStrongBinder();
          // The raw binder is turned into an ObjectWrapper proxy before it is passed to recognize.
          ObjectWrapper bitmapWrapper = ObjectWrapper.Stub.asInterface(binder);
          FrameMetadata frameMetadata = (FrameMetadata) ParcelHelper.readTypedObject(data, FrameMetadata.CREATOR);
          ParcelHelper.checkFullyRead(data);
          Parcelable result = recognize(bitmapWrapper, frameMetadata);
          reply.writeNoException();
          // The 1 marks that an object follows, in the usual typed-parcel form; flag 1 is
          // Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
          reply.writeInt(1);
          result.writeToParcel(reply, 1);
          return true;
        }
      case 4:
        {
          IBinder binder2 = data.readStrongBinder();
          ObjectWrapper bitmapWrapper2 = ObjectWrapper.Stub.asInterface(binder2);
          FrameMetadata frameMetadata2 = (FrameMetadata) ParcelHelper.readTypedObject(data, FrameMetadata.CREATOR);
          ParcelHelper.checkFullyRead(data);
          processFrame(bitmapWrapper2, frameMetadata2);
          // This transaction gives nothing back: the reply holds only the no-exception mark.
          reply.writeNoException();
          return true;
        }
    }
    return false;
  }
}
