/*
 * Applies a given typeface to spanned text for both drawing and measuring, so measured widths
 * match what is drawn. Bold or italic that the paint's current typeface has but the new one lacks
 * is simulated with fake bold text and a -0.25 horizontal skew.
 */
package app.core2;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan
{
    public final Typeface typeface;

    //***********************************************************************************
    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    //***********************************************************************************
    public final void applyStyle(Paint paint) {

        Typeface oldTypeface = paint.getTypeface();
        int oldStyle = oldTypeface != null ? oldTypeface.getStyle() : 0;
        // These are the style bits the old typeface has and the new one lacks. For example,
        // BOLD_ITALIC over a plain typeface yields both BOLD and ITALIC, so both are faked.
        int fakeStyle = oldStyle & ~typeface.getStyle();

        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }

    //***********************************************************************************
    @Override
    public void updateDrawState(TextPaint textPaint) {
        applyStyle(textPaint);
    }

    //***********************************************************************************
    @Override
    public void updateMeasureState(TextPaint textPaint) {
        applyStyle(textPaint);
    }
}
