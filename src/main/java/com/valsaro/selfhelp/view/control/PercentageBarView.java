/*
 * Draws a horizontal bar filled to a fraction between 0 and 1. setPercentage clamps the fraction,
 * and setColors picks one of three prebuilt gradient drawables for it. onSizeChanged fixes the
 * container bounds, and onDraw derives the empty track and the filled part from them on every
 * frame. While mAnimating is set, the fill grows from zero in steps of 0.1 every 10 ms, and an
 * optional percent label sits to the right of the track. Color thresholds are whole percents
 * compared with the fraction times 100.
 */
package com.valsaro.selfhelp.view.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valsaro.selfhelp.R;

public class PercentageBarView extends View {
	protected boolean mDrawPercentageText;
	private boolean lowIsRed;

	public void setLowIsRed(boolean lowIsRed) {
		this.lowIsRed = lowIsRed;
		setColors();
	}

	protected boolean mHalfSize;
	private final Paint mTextPaint;
	/**
	 * Points at one of the three colored drawables; setColors reassigns it, and onDraw resizes and
	 * draws whichever it holds.
	 */
	private LinearGradientDrawable mForeground;
	private final LinearGradientDrawable mGreenForeground;
	private final LinearGradientDrawable mYellowForeground;
	private final LinearGradientDrawable mRedForeground;
	private final LinearGradientDrawable mEmptyBackground;
	private final LinearGradientDrawable mContainerBackground;
	protected float mPercentage;
	/**
	 * Fill fraction shown during the animation; setPercentage resets it to 0 and each onDraw frame
	 * advances it.
	 */
	private float mAnimationPercent;
	protected boolean mAnimating;
	protected final Rect mScratchRect = new Rect();
	private static final int ANIMATE_INTERVAL = 10;
	private static final int FORE_RADIUS = 3;
	private static final int BACK_RADIUS = 2;
	/**
	 * Pixel x positions of the track start, fill end and track end from the last onDraw; they are
	 * protected so subclasses can read them.
	 */
	protected float percentageBarLeft = 0;
	protected float percentageBarMid = 0;
	protected float percentageBarRight = 0;
	private boolean isSingleColor;

	/**
	 * Whole-percent thresholds from 0 to 100; the first pair applies when high values are bad, the
	 * LOW_ pair when lowIsRed is set.
	 */
	private int WARNING_LEVEL = 76;
	private int ALERT_LEVEL = 95;
	private int LOW_WARNING_LEVEL = 30;
	private int LOW_ALERT_LEVEL = 15;

	public PercentageBarView(Context context) {
		this(context, null);
	}

	public PercentageBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PercentageBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(false);
		mGreenForeground = createShape(
				new int[] { 0xffafbe3e, 0xffdae969 }, new float[] { 0, 1 }, 0,
				0xa009556c);
		mYellowForeground = createShape(
				new int[] { 0xfff1d000, 0xffddc001, 0xffbea601, 0xffbea601 },
				ControlUtils.HALF_AND_HALF, 0, 0x40f1d000);
		mRedForeground = createShape(new int[] { 0xfff592aa, 0xfff4859f,
				0xffee4a76, 0xffee4d78 }, ControlUtils.HALF_AND_HALF, 0, 0x40000000);
		mEmptyBackground = new LinearGradientDrawable();
		mEmptyBackground.setGradient(new int[] { 0xff0c5d77, 0xff19849e,
				0xff1a88a2, 0xff1a88a2 }, ControlUtils.HALF_AND_HALF);
		mEmptyBackground.setCorners(BACK_RADIUS + 1);
		mEmptyBackground.setStroke(2, 0xa009556c);
		mContainerBackground = createShape(new int[] { 0xff010600, 0xff4d4d4d },
				1, 0x80808080, 2);
		mTextPaint = new Paint();
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setStrokeWidth(0.5f);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setColor(getResources().getColor(R.color.highlight_magenta));
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(16);
		setColors();
		mAnimating = true;
	}

	private static LinearGradientDrawable createShape(int[] colors,
			float[] position, int strokeSize, int strokeColor, float cornerRadius) {
		LinearGradientDrawable shape = new LinearGradientDrawable();
		shape.setGradient(colors, position);
		// A stroke is added only for a nonzero size, so passing 0 leaves the shape without an
		// outline.
		if (strokeSize != 0) {
			shape.setStroke(strokeSize, strokeColor);
		}
		shape.setCorners(cornerRadius);
		return shape;
	}

	private static LinearGradientDrawable createShape(int[] colors,
			int strokeSize, int strokeColor, float cornerRadius) {
		return createShape(colors, null, strokeSize, strokeColor, cornerRadius);
	}

	private static LinearGradientDrawable createShape(int[] colors,
			float[] position, int strokeSize, int strokeColor) {
		return createShape(colors, position, strokeSize, strokeColor,
				FORE_RADIUS);
	}

	/**
	 * Clamps to the range 0 to 1, so 1.3 becomes 1.0 and -0.2 becomes 0.0. It then picks the color
	 * and restarts animation progress at zero.
	 */
	public void setPercentage(float percentage) {
		if (percentage > 1.0f) {
			mPercentage = 1.0f;
		} else if (percentage < 0.0f) {
			mPercentage = 0.0f;
		} else {
			mPercentage = percentage;
		}

		setColors();

		mAnimationPercent = 0.0f;
		invalidate();
	}

	public void setPercentage(long used, long limit) {
		// A zero limit is shown as an empty bar (0/1) instead of the double division, which would
		// give NaN or infinity. Otherwise used 30 and limit 120 gives 0.25.
		if (limit == 0L) {
			used = 0L;
			limit = 1L;
		}
		setPercentage((float) ((double) used / limit));
	}
	
	/**
	 * Computes the same clamped fraction without changing the view. With limit 0, a positive usage
	 * gives infinity, clamped to 1.0; zero usage gives NaN, which passes both checks unchanged.
	 */
	public float getPercentage(long usage, long limit) {
		float percentageLevel = (float)((double)usage / limit);
		if (percentageLevel > 1.0f) {
			percentageLevel = 1.0f;
		} else if (percentageLevel < 0.0f) {
			percentageLevel = 0.0f;
		}
		return percentageLevel;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The minimum is 25 by 30 density-independent pixels, e.g. 50 by 60 px at density 2,
		// unless the suggested minimum is larger; resolveSize then fits it to the parent's spec.
		final float d = getResources().getDisplayMetrics().density;
		final int mw = (int) Math.max(getSuggestedMinimumWidth(), 25.0f * d);
		final int mh = (int) Math.max(getSuggestedMinimumHeight(), 30.0f * d);

		final int rw = resolveSize(mw, widthMeasureSpec);
		final int rh = resolveSize(mh, heightMeasureSpec);
		setMeasuredDimension(rw, rh);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int l = 0;
		// A SliderBarView starts its container 11 px in from the left.
		if (this instanceof SliderBarView) {
			l = 11;
		}
		if (mHalfSize) {
			// Half-size bars occupy the second quarter of the height, e.g. h = 40 gives top 10 and
			// bottom 20.
			mContainerBackground.setBounds(l, h / 4, w, h / 2);
		} else {
			mContainerBackground.setBounds(l, 0, w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float p = mAnimating ? mAnimationPercent : mPercentage;
		final Rect rect = mScratchRect;

		rect.set(mContainerBackground.getBounds());

		// measure the percentage text and reserve room for it
		String text = null;
		float textMargin = 0;
		float textX = 0;
		if (mDrawPercentageText) {
			text = convertToInt(p) + "%";
			float textWidth = mTextPaint.measureText(text);
			// The margin is the width of the widest label plus padding, so the track keeps the
			// same width whatever number of digits is shown.
			textMargin = mTextPaint.measureText("___100%");
			textX = rect.right - textWidth - 5;
		}

		// draw background
		if (!mHalfSize) {
			rect.top += 8;
			rect.bottom -= 8;
		}
		rect.right -= textMargin;
		mEmptyBackground.setBounds(rect);
		mEmptyBackground.draw(canvas);

		percentageBarLeft = rect.left + 1;
		// The fill end is proportional to the track width, e.g. left 0, width 200 and p 0.5 give
		// 100.
		percentageBarMid = rect.left + rect.width() * p;
		percentageBarRight = rect.right - 1;

		rect.right = (int) percentageBarMid;
		rect.left += 1;

		// draw percentage done
		if (mPercentage < 0.95f) {
			// Below 0.95 of the target, two of the four corner radii are zero; at or above it all
			// four use FORE_RADIUS. The test reads mPercentage, not the animated p.
			mForeground.setCorners(FORE_RADIUS, 0, 0, FORE_RADIUS);
		} else {
			mForeground.setCorners(FORE_RADIUS);
		}
		mForeground.setBounds(rect);
		mForeground.draw(canvas);

		if (mDrawPercentageText) {
			canvas.drawText(text, textX, rect.bottom, mTextPaint);
		}

		if (mAnimating) {
			// For a target of 0.25 the frames draw 0, 0.1 and 0.2. The step to 0.3 passes the
			// target and clears mAnimating, so the last scheduled frame draws exactly 0.25.
			mAnimationPercent += ANIMATE_INTERVAL / 100f;
			if (mAnimationPercent > mPercentage) {
				mAnimating = false;
			}
			postInvalidateDelayed(ANIMATE_INTERVAL);
		}
	}

	private void setColors() {
		// Slider bars and single-color bars use green whatever the fraction.
		if (this instanceof SliderBarView || isSingleColor) {
			mForeground = mGreenForeground;
		} else {
			// Truncates to whole percent, e.g. 0.759 gives 75, which stays green under the default
			// WARNING_LEVEL of 76.
			int p = convertToInt(mPercentage);
			if (lowIsRed) {
				// With the default levels, above 30 is green, 16 to 30 yellow, and 15 or less red.
				if (p > LOW_WARNING_LEVEL) {
					mForeground = mGreenForeground;
				} else if (p > LOW_ALERT_LEVEL) {
					mForeground = mYellowForeground;
				} else {
					mForeground = mRedForeground;
				}
			} else {
				// With the default levels, below 76 is green, 76 to 94 yellow, and 95 or more red;
				// e.g. 0.8 gives 80, yellow.
				if (p < WARNING_LEVEL) {
					mForeground = mGreenForeground;
				} else if (p < ALERT_LEVEL) {
					mForeground = mYellowForeground;
				} else {
					mForeground = mRedForeground;
				}
			}
		}
	}

	private static final int convertToInt(float p) {
		return (int) (100 * p);
	}
	/**
	 * Does not call setColors, so the change shows only after the next setPercentage, setLowIsRed
	 * or level setter.
	 */
	public void setSingleColor(boolean aFlag) {
		this.isSingleColor = aFlag;
	}

	public void setWARNING_LEVEL(int usedLevel) {
		WARNING_LEVEL = usedLevel;
		setColors();
		invalidate();
	}

	public int getWARNING_LEVEL() {
		return WARNING_LEVEL;
	}

	public void setALERT_LEVEL(int aLERTLEVEL) {
		ALERT_LEVEL = aLERTLEVEL;
		setColors();
		invalidate();
	}

	public int getALERT_LEVEL() {
		return ALERT_LEVEL;
	}

	public void setLOW_WARNING_LEVEL(int lOWWARNINGLEVEL) {
		LOW_WARNING_LEVEL = lOWWARNINGLEVEL;
		setColors();
		invalidate();
	}

	public int getLOW_WARNING_LEVEL() {
		return LOW_WARNING_LEVEL;
	}

	public void setLOW_ALERT_LEVEL(int lOWALERTLEVEL) {
		LOW_ALERT_LEVEL = lOWALERTLEVEL;
		setColors();
		invalidate();
	}

	public int getLOW_ALERT_LEVEL() {
		return LOW_ALERT_LEVEL;
	}
}
