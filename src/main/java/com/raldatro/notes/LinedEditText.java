/*
 * An EditText that draws ruled lines like paper beneath its text when the "pref_lines" preference
 * is on, then tells an optional listener after every draw. Rule spacing comes from the static
 * lineHeight, and each draw writes results to the static baseline and lineCount fields and to
 * C.textLines and C.line_height, so every instance shares them.
 */
package com.raldatro.notes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.EditText;

 /**
 * <code>LinedEditText</code> is an extension of EditText that draws
 * lines like on paper
 */
public class LinedEditText extends EditText
{
    public static float baseline;
    public static int lineCount;
    /**
     * Pixel gap between rules; it starts at 1 so the division in onDraw never sees zero.
     */
    public static float lineHeight = 1f;
    public static float line_height_all;
    OnDrawFinishedListener drawListener;
    private String currentFont = "";
    private float currentSize = 0;


    private Rect mRect;
    private Paint mPaint;

    boolean drawLine = true;

    Context context;

    public void setOnDrawFinishedListener(OnDrawFinishedListener drawListener)
    {this.drawListener = drawListener;}

    public interface OnDrawFinishedListener {
        void OnDrawFinished();
    }

    // we need this constructor for LayoutInflater
    public LinedEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        lineCount = 0;

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);

        // The preference is read once, at construction, so changing it has no effect on an
        // existing view.
        drawLine = SP.getBoolean("pref_lines", false);


    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        if(drawLine) {

            Rect r = new Rect();

            String text = "AYAM";
            mPaint.getTextBounds(text, 0, 1, r);

            C.textLines = 0;

            // Example: a 600-pixel-high view with lineHeight 30 gives 20 rules, raised to 25 if
            // the text has 25 lines. The loop then draws 20 more, 45 in all, so rules continue
            // below the last line.
            int count = this.getHeight() / (int) lineHeight;

            if (getLineCount() > count) {
                count = getLineCount();
            }

            // getLineBounds returns the first line's baseline and fills mRect with its bounds, and
            // each rule is drawn one pixel below a baseline.
            baseline = getLineBounds(0, mRect);

            for (int i = 0; i < (count + 20); i++) {

                C.textLines += 1;

                canvas.drawLine(mRect.left, baseline + 1, mRect.right, baseline + 1, mPaint);

                baseline += lineHeight;

            }

            // Counts the draws that ruled the view since the last instance was constructed.
            lineCount++;

        }

        C.line_height = lineHeight;

        // The text is drawn after the rules so it sits on top of them.
        super.onDraw(canvas);

        if(drawListener!=null)
        {
            drawListener.OnDrawFinished();
        }
    }

    protected void setLineColor(int color) {
        mPaint.setColor(color);
    }


}
