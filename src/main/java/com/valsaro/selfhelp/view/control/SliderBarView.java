/*
 * Draws a draggable slider knob on top of the percentage bar that the base class paints, and lets
 * the user change the value by touch or by the left and right D-pad keys. A touch press and each
 * later move while dragging map the x position onto the bar's left and right edges to give a value
 * from 0 to 1. Lifting the finger reports the final value to the registered callback, while a
 * cancelled gesture restores the value saved when the drag began. Each key press moves the value
 * by 0.01 and reports it at once. The knob is drawn pressed while dragging or while the view has
 * focus.
 */
package com.valsaro.selfhelp.view.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Slider Control
 */
public class SliderBarView extends PercentageBarView {

    final private static int COLOR2 = 0xffb8b8b8;

    private boolean mDragging = false;
    private float startPercentage;

    /**
     * Knob drawn while dragging or focused; its gradient runs the reverse way from mSliderUp and
     * it has an opaque stroke.
     */
    private final GradientDrawable mSliderDown = createOval(new int[] {
            COLOR2, 0xfff0f0f0 }, 2, 0xffffffff);
    private final GradientDrawable mSliderUp = createOval(new int[] {
            0xfff0f0f0, COLOR2 }, 2, 0x80a0a0a0);
    
    /**
     * Optional listener; callCallback skips the report while it is null.
     */
    private SliderBarViewCallback callback;

    /**
     * Interface for reporting slider value changes.
     */
    public interface SliderBarViewCallback {
        void onSliderValueChanged(float value);
    }

    private static GradientDrawable createOval(int[] colors, int strokeWidth,
            int strokeColors) {
        GradientDrawable oval = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                colors);
        oval.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        oval.setShape(GradientDrawable.OVAL);
        oval.setStroke(strokeWidth, strokeColors);

        return oval;
    }

    /**
     * Set the slider bar view callback
     */
    public void setSliderBarViewCallback(SliderBarViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Making the view focusable lets D-pad key events reach onKeyDown and lets hasFocus switch the
     * knob to its pressed look.
     */
    public SliderBarView(Context context) {
        super(context);

        // set constants for the base class
        
        setFocusable(true);
        mAnimating = false;
        mHalfSize = true;
        mDrawPercentageText = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        int h;

        // Asks for at least 200 by 30 pixels, or the suggested minimum if that is larger.
        w = Math.max(getSuggestedMinimumWidth(), 200);
        h = Math.max(getSuggestedMinimumHeight(), 30);
        
        // Reconsider my desired width. This may consider my width to
        // be smaller than I would like if that is the largest space
        // available.
        w = resolveSize(w, widthMeasureSpec);

        h = resolveSize(h, heightMeasureSpec);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final GradientDrawable slider;
        // Either an active drag or keyboard focus selects the pressed knob.
        if (mDragging || hasFocus()) {
            slider = mSliderDown;
        } else {
            slider = mSliderUp;
        }

        // adjust bounds to add padding on slider
        Rect bounds = mScratchRect;
        bounds.top -= 6;
        bounds.bottom += 6;

        // Normalize to a square
        int height = bounds.height();
        int halfHeight = height / 2;
        // Centres a square on the bar's midpoint value; for example, a padded height of 30 gives
        // halfHeight 15 and a 30 by 30 square, which the inset then grows by 2 on each side to 34
        // by 34.
        bounds.set((int) percentageBarMid - halfHeight, bounds.top,
                (int) percentageBarMid + halfHeight, bounds.bottom);
        bounds.inset(-2, -2);

        slider.setBounds(bounds);
        slider.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        // Every event is consumed by returning true, so the view keeps getting the rest of the
        // gesture after ACTION_DOWN.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            onDown(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves only count after a press has started a drag, so a gesture that did not begin
            // here cannot change the value.
            if (mDragging) {
                onDown(x, y);
            }
            break;
        case MotionEvent.ACTION_UP:
            mDragging = false;
            invalidate();
            // The value is reported only when the finger lifts, not on each move.
            callCallback();
            break;
        case MotionEvent.ACTION_CANCEL:
            mDragging = false;
            // A cancelled gesture goes back to the value saved at the start of the drag and does
            // not call the callback.
            setPercentage(startPercentage);
            invalidate();
            break;
        }
        return true;
    }

    private void callCallback() {
        if (callback != null) {
            // Any exception from the listener is caught and dropped, so it cannot escape into
            // touch or key handling.
            try {
                callback.onSliderValueChanged(mPercentage);
            } catch (Exception e) {}
        }
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    private void onDown(float x, float y) {
        float percentage;
        if (x < percentageBarLeft) {
            percentage = 0;
        } else if (x > percentageBarRight) {
            percentage = 1;
        } else {
            // Linear map across the bar; for example, left 10, right 210 and x 60 give 50 / 200 =
            // 0.25.
            percentage =
                    (x - percentageBarLeft)
                            / (percentageBarRight - percentageBarLeft);
        }

        // The clamps keep the value in range. When the bar has zero width and x falls on it, the
        // division gives NaN, this test fails and nothing changes.
        if (percentage >= 0 && percentage <= 1) {
            if (!mDragging) {
                // Only the first call of a drag saves the prior value, which ACTION_CANCEL
                // restores.
                startPercentage = mPercentage;
                mDragging = true;
            }
            setPercentage(percentage);
            invalidate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // Steps of 0.01; a value below 0.01, such as 0.005, is left as it is rather than
            // clamped to 0.
            if (mPercentage >= 0.01f) {
                // Writes the field directly instead of calling setPercentage, then redraws and
                // reports at once.
                mPercentage -= 0.01f;
                if (mPercentage < 0)
                    mPercentage = 0;
                invalidate();
                callCallback();
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Mirror of the left case: above 0.99 no step is taken, and a step that passes 1 is
            // clamped to 1.
            if (mPercentage <= 0.99f) {
                mPercentage += 0.01f;
                if (mPercentage > 1)
                    mPercentage = 1;
                invalidate();
                callCallback();
            }
            break;
        default:
            rtn = super.onKeyDown(keyCode, event);
            break;
        }
        
        return rtn;
    }
}
