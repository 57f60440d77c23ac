/*
 * Sets up a RenderScript context and its YUV-to-RGB intrinsic, whose output element is four
 * unsigned 8-bit channels per pixel.
 */
package app.currency;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;

import java.nio.ByteBuffer;

public final class YuvRgbConverter {
    public Allocation inputAllocation;
    public Allocation outputAllocation;
    public ByteBuffer yuvBuffer;
    public int bufferSize;
    public final RenderScript renderScript;
    public final ScriptIntrinsicYuvToRGB yuvToRgbScript;

    public YuvRgbConverter(Context context) {
        this.renderScript = RenderScript.create(context);
        RenderScript renderScript = this.renderScript;
        // Element.U8_4 is created from the same RenderScript context that the script itself uses.
        this.yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
        // bufferSize starts at -1, which no real buffer length equals; both allocations and
        // yuvBuffer start null.
        this.bufferSize = -1;
    }
}
