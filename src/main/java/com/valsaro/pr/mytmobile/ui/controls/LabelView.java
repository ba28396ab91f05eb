package com.valsaro.pr.mytmobile.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.Styleables;
import unnamed.TextFit;

/** More well managed alternative to the TextView. 
 * Since implements without margins, makes little bit more compact. */
public class LabelView extends View {

	/** Paint responsible of font render. */
	private Paint paint;
	
	/** Text to display for user. */
	private String text;
	
	/** Text baseline location. */
	private int baseline;
	
	/** Text setter. */
	public void setText(String text) {
		this.text = text;
		// Layout is requested because the wrap-content size depends on the text. A colour change
		// only needs a redraw.
		requestLayout();
		invalidate();
	}
	
	/** Text color setter. */
	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}
	
	/** Text size setter. */
	public void setTextSize(int size) {
		paint.setTextSize(size);
		requestLayout();
		invalidate();
	}
	
	/** Text size accessor. */
	public float getTextSize() {
		return paint.getTextSize();
	}
	
	/** Text string accessor. */
	public String getText() {
		return text;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// baseline holds paint.ascent(), which is negative. Subtracting it places the tops of the
		// glyphs at the top padding.
		super.onDraw(canvas);
		
		// Draw text
		if (text != null)
			canvas.drawText(text, getPaddingLeft(), getPaddingTop() - baseline, paint);
	}
	
	/** Calculates width from measure. */
	private int measureWidth(int measureSpec) {
		int actualSize = 0;
		try {
			int measureMode = MeasureSpec.getMode(measureSpec);
			int measureSize = MeasureSpec.getSize(measureSpec);
			// Any exception yields a width of 0.
			actualSize = measureSize;
			// Respect mode: if parent wishes exact dimension, let fly his request, otherwise adjust yourself to wrap content
			if (measureMode == MeasureSpec.EXACTLY)
				return actualSize;
			
			actualSize = (int) (paint.measureText(text)) + getPaddingLeft() + getPaddingRight();
			if (measureMode == MeasureSpec.AT_MOST)
				actualSize = Math.min(actualSize, measureSize);
		}
		catch (Exception ex) {
			actualSize = 0;
			DebugLog.logError(ex, getClass().getSimpleName()+".measureWidth(): Failed.");
		}
		
		return actualSize;
	}
	
	/** Calculates height from measure. */
	private int measureHeight(int measureSpec) {
		int actualSize = 0;
		try {
			int measureMode = MeasureSpec.getMode(measureSpec);
			int measureSize = MeasureSpec.getSize(measureSpec);
			actualSize = measureSize;
			// This is set before the EXACTLY return, so onDraw has the ascent even when the height
			// is fixed.
			baseline = (int)paint.ascent();
			// Respect mode: if parent wishes exact dimension, let fly his request, otherwise adjust yourself to wrap content
			if (measureMode == MeasureSpec.EXACTLY)
				return actualSize;
			
			// For ascent -14, descent 4 and paddings 3 + 3 the height is 24.
			actualSize = (int) (-baseline + paint.descent()) + getPaddingTop() + getPaddingBottom();
			if (measureMode == MeasureSpec.AT_MOST)
				actualSize = Math.min(actualSize, measureSize);
		}
		catch (Exception ex) {
			actualSize = 0;
			DebugLog.logError(ex, getClass().getSimpleName()+".measureHeight(): Failed.");
		}		
		return actualSize;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
		}
		catch (Exception ex) {
			DebugLog.logError(ex, getClass().getSimpleName()+".onMeasure(): Failed, using ancestor metod.");
			super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	/** Initialize the paint. */
	private final void initPaint() {
		try {
			paint = new Paint();
			paint.setAntiAlias(true);
	
			// The default is 18, converted to pixels, with 3 px of padding at top and bottom.
			float textSize = TextFit.toPixels(getContext(), 18);
			paint.setTextSize(textSize);
			paint.setColor(Color.BLACK);
			setPadding(0, 3, 0, 3);
		}
		catch (Exception ex) {
			DebugLog.logError(ex, getClass().getSimpleName()+".initLabelView(): Failed.");
		}			
	}
	
	/** Create with default settings. */
	public LabelView(Context context) {
		super(context);
		initPaint();
	}
	
	/** Construct into XML-supplied layout. */
	public LabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			int padLeft = getPaddingLeft();
			int padTop = getPaddingTop();
			int padRight = getPaddingRight();
			int padBottom = getPaddingBottom();
			// The paint must exist before the setters below use it.
			initPaint();
			// Padding given by the layout takes precedence over the default one.
			if (padLeft != 0 || padTop != 0 || padRight != 0 || padBottom != 0)
				setPadding(padLeft, padTop, padRight, padBottom);
	
			TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.LabelView);
			// attribute indexes: 0 text, 1 text size, 2 text color
			CharSequence text = attributes.getString(0);
			if (text != null)
				setText(text.toString());
	
			int color = attributes.getColor(2, Color.BLACK);
			setTextColor(color);
	
			// A size of 0 or less keeps the default from initPaint.
			int size = (int) TextFit.toPixels(context, attributes.getInt(1, 18));
			if (size > 0)
				setTextSize(size);
	
			attributes.recycle();
		}
		catch (Exception ex) {
			DebugLog.logError(ex, getClass().getSimpleName()+".LabelView(): Failed.");
		}			
	}
}
