/*
 * A frame layout that paints a shadow drawable beneath its own content, centred horizontally along
 * its bottom edge. onSizeChanged positions the shadow, and setHasShadow turns drawing it off.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valsaro.selfhelp.R;

public class ViewWithShadow extends FrameLayout {

	private Drawable shadow;
	private boolean hasShadow = true;

	public ViewWithShadow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadShadow();
	}

	public ViewWithShadow(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadShadow();
	}

	public ViewWithShadow(Context context) {
		super(context);
		loadShadow();
	}

	private void loadShadow() {
		shadow = getResources().getDrawable(R.drawable.shadow);		
	}

	@Override
	public void draw(Canvas canvas) {
		if (hasShadow) {
			// Drawn before super.draw, so everything the frame draws paints over it.
			shadow.draw(canvas);
		}
		super.draw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)	{
		super.onSizeChanged(w, h, oldw, oldh);
		int dw = shadow.getMinimumWidth();
		int dh = shadow.getMinimumHeight();
		if (w >= dw) {
			// Example: w 200, h 80 and a 100 by 20 shadow give l 50 and bounds 50, 60, 150, 80.
			int l = (w - dw) / 2;
			int t = h - dh;
			shadow.setBounds(l, t, w-l, h);
		} else {
			// Narrower than the shadow: shrink its height in proportion to the width.
			double k = (double)w / (double)dw;
			// Example: w 50, h 80 and a 100 by 20 shadow give k 0.5 and bounds 0, 60, 50, 70, a
			// height of 10 pixels.
			shadow.setBounds(0, h - dh, w, (int)((k-1.0) * dh + h));
		}
	}

	public void setHasShadow(boolean hasShadow) {
		this.hasShadow = hasShadow;
	}
}
