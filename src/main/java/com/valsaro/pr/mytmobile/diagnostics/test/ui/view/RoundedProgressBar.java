/*
 * A progress bar whose drawing is clipped to a rectangle with rounded corners, with the radius
 * taken from a dimension resource. onSizeChanged rebuilds the clip path for the new size, and draw
 * clips to that path, draws, then restores the canvas.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.valsaro.selfhelp.R;

public class RoundedProgressBar extends ProgressBar {

	private float cornerRadius;
	private Path clipPath;

	public RoundedProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RoundedProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedProgressBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		if (Build.VERSION.SDK_INT >= 11) {
			// Renders this view in software from API 11 on, so the path clip in draw is applied by
			// the software canvas.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		cornerRadius = getResources().getDimension(R.dimen.rounded_progressbar_radius);
	}

	@Override
	public void draw(Canvas canvas) {
		int cleanCanvasClippingRegion = canvas.save();
		canvas.clipPath(clipPath);
		super.draw(canvas);
		// Restoring to the saved count removes the clip before anything drawn after this view.
		canvas.restoreToCount(cleanCanvasClippingRegion);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)	{
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath = new Path();
		clipPath.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
	}
}
