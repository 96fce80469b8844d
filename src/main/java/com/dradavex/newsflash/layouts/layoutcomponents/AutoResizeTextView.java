/*
 * When a stroke width is set, the text is drawn twice: first as an outline in the stroke colour,
 * then the normal text on top, both with the TextView's own paint. On Android 8 and later the
 * constructor turns on uniform auto sizing; earlier systems keep the text size as set.
 */
package com.dradavex.newsflash.layouts.layoutcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text that shrinks to fit the view (sized by the framework from Android 8 on), with an optional
 * outline.
 */
public class AutoResizeTextView extends TextView {
    private int strokeColor;
    private float strokeWidth = 0;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        // invalidate makes the next draw use the new colour.
        invalidate();
    }

    /**
     * @param width the outline's width in pixels; 0 draws none
     */
    public void setStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // getLayout is null until the text has been laid out, and then only the normal drawing
        // happens.
        if (strokeWidth > 0 && getLayout() != null) {
            // The outline goes under the text
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.save();
            // The Layout draws from its own origin, so it is shifted by the total padding to sit
            // where TextView draws the text.
            canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
            // The style goes back to FILL because the same paint draws the normal text in
            // super.onDraw.
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
