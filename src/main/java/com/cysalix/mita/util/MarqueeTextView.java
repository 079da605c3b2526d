/*
 * A single-line text view that draws its own text and, unless stopped, moves it and requests the
 * next frame from each draw.
 */
package com.cysalix.mita.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One line of text that scrolls right to left: it moves speed pixels a frame and starts again
 * from the right edge after the text and scrollWidth pixels have passed.
 */
public class MarqueeTextView extends AppCompatTextView {

    private int scrollWidth;
    private float currentPosition;
    private int speed;
    /**
     * Starts true, so nothing moves until setmStopMarquee(false) is called.
     */
    private boolean stopMarquee = true;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public void setScrollWidth(int scrollWidth) {
        this.scrollWidth = scrollWidth;
    }

    public void setCurrentPosition(float currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setmStopMarquee(boolean stop) {
        stopMarquee = stop;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        // Centres the text vertically; ascent is negative, so height 40, ascent -12 and descent 4
        // give a baseline of (40 - 4 + 12) / 2 = 24.
        float baseline = (getHeight() - getPaint().descent() - getPaint().ascent()) / 2;
        getPaint().setColor(getCurrentTextColor());
        canvas.drawText(text, getPaddingLeft() - currentPosition, baseline, getPaint());
        if (!stopMarquee) {
            currentPosition += speed;
            // Once the text and the scrollWidth gap have passed, the negative position puts the
            // text's start at the view's right edge.
            if (currentPosition > getPaint().measureText(text) + scrollWidth) {
                currentPosition = -getWidth();
            }
            postInvalidateOnAnimation();
        }
    }
}
