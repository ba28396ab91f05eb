/*
 * Static helpers shared by the custom controls: they fill a LinearGradientDrawable with fixed
 * colour stops, expand per-corner radii into the eight-value form a GradientDrawable takes, and
 * find where to draw a string so it sits centred in a rectangle.
 */
package com.valsaro.selfhelp.view.control;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

public class ControlUtils {

	/**
	 * Four gradient stops for a four-colour gradient, with a near-hard step between 0.5 and 0.51
	 * so the colour changes sharply at the middle; setSilverGradient uses it.
	 */
	static float[] HALF_AND_HALF = new float[] { 0.0f, 0.5f, 0.51f, 1.0f };

	// ************************************************************
	// Utility Methods
	// ************************************************************

	static void setCornerRadii(GradientDrawable gradientDrawable, float upperLeftRadius, float upperRightRadius, float lowerRightRadius, float lowerLeftRadius) {
		// Each radius is written twice because the array holds x/y pairs, clockwise from
		// upper-left; equal pairs give circular corners.
		gradientDrawable.setCornerRadii(new float[] { upperLeftRadius, upperLeftRadius, upperRightRadius, upperRightRadius, lowerRightRadius, lowerRightRadius, lowerLeftRadius, lowerLeftRadius });
	}

	static void setGreenGradient(LinearGradientDrawable gradient) {
		gradient.setGradient(new int[] { 0xFFE0EB8B, 0xFF5CAA17, 0xFF466720 }, new float[] { 0.0f, 0.5f, 1.0f });
	}

	static void setInvertedGreenGradient(LinearGradientDrawable gradient) {
		gradient.setGradient(new int[] { 0xFF294510, 0xFF5AAA10, 0xFFB5CB00 }, new float[] { 0.0f, 0.5f, 1.0f });
	}

	static void setBlueGradient(LinearGradientDrawable gradient) {
		gradient.setGradient(new int[] { 0xFF51C5D5, 0xFF0D6AB9 }, new float[] { 0.0f, 1.0f });
	}

	static void setInvertedBlueGradient(LinearGradientDrawable gradient) {
		gradient.setGradient(new int[] { 0xFF0D6AB9, 0xFF51C5D5 }, new float[] { 0.0f, 1.0f });
	}

	static void setWhiteGradient(LinearGradientDrawable gradient) {
		gradient.setGradient(new int[] { 0xFFB4B4B4, 0xFFEEEEEE, 0xFFF9F9F9 }, new float[] { 0.0f, 0.2f, 1.0f });
	}

	static void setSilverGradient(LinearGradientDrawable gradient) {
		gradient.setGradient(new int[] { 0xFFE7EEF3, 0xFF707475, 0xFF302F2F, 0xFF464343 }, HALF_AND_HALF);
	}

	/**
	 * Returns the left-baseline point for drawing the text so that it is centred in the bounds.
	 */
	static Point getCenteredPoint(String text, Rect mOnBounds, Paint mOffTextPaint) {

		Point mOffTextPoint;

		// Init bounds for the off text
		mOffTextPoint = new Point();
		mOffTextPoint.x = (int) (mOnBounds.centerX() - (mOffTextPaint.measureText(text) / 2.0f));
		// ascent() is negative, so the baseline is top + (height + |ascent| - descent) / 2; with
		// top 0, height 40, ascent -15 and descent 5 that gives 25, and the glyphs span 10 to 30
		// around the centre at 20.
		mOffTextPoint.y = (int) ((mOnBounds.top + (mOnBounds.height() - mOffTextPaint.ascent() - mOffTextPaint.descent()) / 2.0f));

		return mOffTextPoint;
	}

}
