/*
 * Drawable that fills a rectangle or rounded rectangle with a vertical linear gradient and can
 * outline it with a stroke paint. The shape and the gradient shader both depend on the bounds, so
 * every setter that changes them and every bounds change clears mShape, and draw() rebuilds both
 * lazily. Drawing happens on a canvas translated to the bounds' top-left corner, so the shape and
 * the shader use coordinates from (0,0) to (width, height).
 */
package com.valsaro.selfhelp.view.control;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

public class LinearGradientDrawable extends Drawable {
	private final Paint mFillPaint = new Paint();
	private int[] mColors;
	private float[] mPositions;
	/**
	 * Null means stale; the next draw rebuilds it, together with the shader, from the current
	 * bounds.
	 */
	private Shape mShape;
	private float[] mCorners;
	private Paint mStrokePaint;
	private boolean mStrokeDrawFirst;
	private boolean mStrokeUseLayer;

	public LinearGradientDrawable() {
	}

	@Override
	public void draw(Canvas canvas) {

		// Safety net
		if (mShape == null) {
			createShape();
		}

		// Only use the stroke if specified
		boolean useStroke = (mStrokePaint != null && mStrokePaint.getStrokeWidth() > 0);

		// Figure out the drawable bounds
		Rect r = getBounds();

		// Save off the canvas
		int saveCount = canvas.save();
		// After this shift the shape, which was resized to the bounds' width and height, lands
		// exactly on the bounds.
		canvas.translate(r.left, r.top);

		// The layer is pushed after saveCount was taken, so restoreToCount at the end also
		// composites and pops it.
		if (mStrokeUseLayer) {
			// 4: alpha layer save flag
			canvas.saveLayer(new RectF(0, 0, r.width(), r.height()), new Paint(), 4);
		}

		// Draw the stroke
		if (useStroke && mStrokeDrawFirst) {
			// A stroke is centred on the outline, so drawing it first lets the fill cover its
			// inner half.
			mShape.draw(canvas, mStrokePaint);
		}
		// Draw the fill
		mShape.draw(canvas, mFillPaint);
		// Draw the stroke
		if (useStroke && !mStrokeDrawFirst) {
			mShape.draw(canvas, mStrokePaint);
		}

		// restore
		canvas.restoreToCount(saveCount);
	}

	@Override
	public int getOpacity() {
		// Gradient colours and the alpha set on the fill paint need not be opaque.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and the colour filter reach only the fill paint; a stroke keeps its own.
		mFillPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mFillPaint.setColorFilter(cf);
	}

	// ************************************************************
	// Overrides
	// ************************************************************

	@Override
	protected void onBoundsChange(Rect r) {
		super.onBoundsChange(r);
		// The old shape has the old size and the shader spans the old height, so both must be
		// rebuilt.
		mShape = null;
	}

	public void setGradient(int[] colors, float[] positions) {
		// The arrays are kept by reference; positions may be null to spread the colours evenly,
		// otherwise they need one entry per colour.
		mColors = colors;
		mPositions = positions;
		mShape = null;
	}

	public void setCorners(float radius) {
		setCorners(radius, radius, radius, radius);
	}

	/**
	 * RoundRectShape expects eight values, as x/y pairs clockwise from upper-left.
	 */
	public void setCorners(float[] radii) {
		mCorners = radii;
		mShape = null;
	}

	public void setCorners(float ul, float ur, float br, float bl) {
		mCorners = new float[] { ul, ul, ur, ur, br, br, bl, bl };
		mShape = null;
	}

	public Paint getFillPaint() {
		return mFillPaint;
	}

	public void setStroke(Paint paint) {
		setStroke(paint, false, false);
	}

	/**
	 * A width of 0 or less makes draw() skip the stroke entirely.
	 */
	public void setStroke(float width, int color) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		setStroke(paint, false, false);
	}

	/**
	 * The stroke reuses the fill shape, so mShape is not cleared here.
	 */
	public void setStroke(Paint paint, boolean drawFirst, boolean useSaveLayer) {
		mStrokePaint = paint;
		mStrokeDrawFirst = drawFirst;
		mStrokeUseLayer = useSaveLayer;
	}

	public Paint getStrokePaint() {
		return mStrokePaint;
	}

	// ************************************************************
	// Private - utilities to deal with filling and stroke
	// ************************************************************

	private void createShape() {
		// Anything thrown while building the shape or shader is caught here so it does not leave
		// draw().
		try {
			// Setup to draw the normal rounded rect
			if (mCorners != null) {
				mShape = new RoundRectShape(mCorners, null, null);
			} else {
				mShape = new RectShape();
			}

			mShape.resize(getBounds().width(), getBounds().height());

			// Setup the gradient
			createGradient();
		} catch (Throwable ex) {
			// don't let exception escape
		}
	}

	@SuppressWarnings("deprecation")
	private void createGradient() {
		if (mColors != null) {
			Rect r = getBounds();

			// The second shader, relative to the translated canvas, replaces the first
			mFillPaint.setShader(new LinearGradient(0, r.top, 0, r.bottom, mColors, mPositions, Shader.TileMode.CLAMP));
			// The canvas is already translated, so for bounds with top 100 and height 50 the
			// gradient runs from local 0 to 50, which is 100 to 150 on screen.
			mFillPaint.setShader(new LinearGradient(0, 0, 0, r.height(), mColors, mPositions, Shader.TileMode.CLAMP));
		} else {
			// With no colours the fill paint draws in its own plain colour.
			mFillPaint.setShader(null);
		}
	}
}
