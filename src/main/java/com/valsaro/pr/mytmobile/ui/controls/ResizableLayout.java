package com.valsaro.pr.mytmobile.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.banners.Banner;
import com.valsaro.selfhelp.R;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.TextFit;

/** This collection of two-columned rows is able to auto-size it's cells to fit the most big size of user data.  */
public class ResizableLayout extends LinearLayout {

	/** This dividers between items. */
	private int gutter = 0;
	
	/** Last request size of this element. */
	private int lastWidth = 0;
	
	/** Measured width of a tile. */
	private int tileWidth = 0;
	
	/** Tiles collected from the layout. */
	private View[] children;
	 
	/** Icon width to height ratio, measured once. */
	private float iconAspect = 0;
	
	/** Title text size from the layout, measured once. */
	private float titleTextSize = 0;

	/** Width of a column after fitting the available space. */
	private int columnWidth = 0;
	
	/** Adjust tiles to fit all available space. */
	private void computeLayout(int width) {
		int columns = getColumnCount(width);

		// There are always 2 or 3 columns, so the divisor is never 0. For width 480, tileWidth 150
		// and 3 columns: gb = 15, which is at most 33, so tiles keep 150. For width 720: gb = 135,
		// which exceeds 50, so gutter = 50 and columnWidth = (720 - 100) / 3 = 206.
		int gb = (width - tileWidth * columns) / (columns - 1);
		int maxGap = (int) (width * 0.07F);
		if (gb > maxGap)
		{
			gutter = maxGap;
			columnWidth = (width - (columns - 1) * gutter) / columns;
		}
		else
		{
			gutter = gb;
			columnWidth = tileWidth;
		}
	}
	
	/** Builds a row, adding horizontal margins between its items and a bottom padding on the row itself. */
	private void layoutRow(int start, int length) {
		try {
			// Inject a horizontal row
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(0, 0, 0, (int)TextFit.toPixels(getContext(), 4));
			addView(row);
			
			// layout a single row
			for (int k = 0; k < length; k++) {
				View tile = children[start + k];
				
				// resize to fit all available space
				LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) tile.getLayoutParams();
				// The last item in a row has no right margin, so the row spans exactly the width.
				layout.rightMargin = k == length - 1 ? 0 : gutter; 
				// The billboard spans two columns instead of one.
				if (tile.getId() != R.id.billboard_control)
					sizeTile(start+k);
				else
					sizeBillboard(start + k, length);
				row.addView(tile);
			}
		}
		catch (Exception ex) {
			DebugLog.logError(ex, getClass().getSimpleName()+".makeLayout(): Failed.");
		}			
	}
	
	/** Calculates the billboard height that keeps the banner's aspect ratio. */
	private int calculateBillboardHeight(View tile) {
		int height = -1;
		try {
			Banner banner = ((BillboardControl) tile).getSelectedBanner();
			// -1 is also the value of MATCH_PARENT. It is returned when there is no banner or the
			// image has no size.
			if (banner == null)
				return height;
			
			Drawable dr = banner.getDrawable(getContext());
			int bannerHeight = dr.getIntrinsicHeight();
			int bannerWidth = dr.getIntrinsicWidth();
			if (bannerHeight == 0 || bannerWidth == 0)
				return height;
			// For columnWidth 150, gutter 15 and no padding the width is 315. A 300x100 banner
			// then gives a height of 105.
			int width = columnWidth * 2 + gutter - tile.getPaddingLeft() - tile.getPaddingRight();
			// Default value is set to fit ratio
			height = (int) (1F * width / bannerWidth * bannerHeight) + tile.getPaddingTop() + tile.getPaddingBottom();
		}
		catch (Exception ex) {
			DebugLog.logError(ex, getClass().getSimpleName()+".calculateBillboardHeight(): Failed.");
		}	
		return height;
	}
	
	/** Split all children in row subsets.*/
	private void layoutRows(int width) {
		int columns = getColumnCount(width);
		int length = 0;
		// length is set before i advances. For 7 children in 3 columns the rows hold 3, 3 and 1.
		for (int i = 0; i < children.length; i += length) {
			length = Math.min(columns, children.length - i);
			layoutRow(i, length);
		}
	}
	
	/** Set billboard size. */
	private void sizeBillboard(int tileIndex, int rowLength) {
		View tile = children[tileIndex];
		ViewGroup.LayoutParams lay = tile.getLayoutParams();
		
		// Assume two columns of payload
		lay.width = columnWidth * 2 + gutter;
		
		// If banner is single on the row, its height follows the banner image
		lay.height = rowLength == 1 ? calculateBillboardHeight(tile) : LayoutParams.MATCH_PARENT;
		tile.setLayoutParams(lay);
	}

	/** Stash dimensions of the cell.  */
	private boolean ensureTileWidth() {
		// Ensure that children are created
		if (tileWidth != 0)
			return true;
		if (children == null)
			return false;
		
		// Detect size for the first found tile so there is not nesessary fill entire list
		for (int i = 0; i < children.length; i++) {
			View tile = children[i];
			// Skip the billboard
			if (tile.getId() != R.id.billboard_control) {
				// The width comes from the first non-billboard tile with a nonzero measure. Once
				// found, it is never measured again.
				tileWidth = tile.getMeasuredWidth();
				if (tileWidth != 0)
					break;
			}
		}
		// Children are detached only once a width is known, so they can be re-added into rows.
		if (tileWidth != 0)
			removeAllViews();
		return tileWidth != 0;
	}

	/** Detect proper number of columns for landscape or portrait orientation.
	 * @param width The measured width of this layout.
	 */
	private int getColumnCount(int width) { 
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metrics);
		// The count follows the display: 3 columns when it is wider than tall, otherwise 2.
		return metrics.widthPixels > metrics.heightPixels ? 3 : 2;
	}
	
	/** Removes all rows and detaches the tiles from them. */
	private void clearChildren() {
		// Rows are emptied first because a view that still has a parent cannot be added to a new
		// row.
		for (int j = 0, l = getChildCount(); j < l; j++)
		{
			View chld = getChildAt(j);
			if (chld instanceof ViewGroup)
				((ViewGroup)chld).removeAllViews();
		}
		this.removeAllViews();
	}
	
	/** Apply icon size and title font size. Assume that each tile in this matrix have equal dimensions (width). */
	private void sizeTile(int index) {
		View tile = children[index];
		
		View icon = tile.findViewById(R.id.icon);
		View iconPanel = tile.findViewById(R.id.icon_container);

		// Calculate icon aspect ratio at cold start and then just use it.
		if (iconAspect == 0)
			iconAspect = 1F * icon.getMeasuredWidth() / icon.getMeasuredHeight();
		int width = columnWidth - iconPanel.getPaddingLeft() - iconPanel.getPaddingRight();
		// For width 140 and aspect 1.4 the icon is 100 px tall.
		int height = (int) (width / iconAspect);
		icon.getLayoutParams().width = width;
		icon.getLayoutParams().height = height;
		
		TextView titleBar = (TextView) tile.findViewById(R.id.title);
		if (titleTextSize == 0)
			titleTextSize = titleBar.getTextSize();
		float fontSize = TextFit.fitTextSize("My Account", titleTextSize, (int) (width * 0.4F), (int) (width * 0.7F));
		// The size is given in pixels, the same unit as getTextSize.
		titleBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	}

	/** Collect all children excluding top-level view.  Return false if this couldn't occured. */
	private boolean collectChildren() {
		// Ensure that there was no more items yet
		if (children != null && children.length != 0)
			return true;

		// Collect rows and reset measure params for all children
		int childCount = getChildCount();
		if (childCount == 0)
			return false;

		children = new View[childCount];
		for (int i = 0; i < childCount; i++)
			children[i] = getChildAt(i);
		return true;
	}
	
	/** Constructor. */
	public ResizableLayout(Context context) {
		super(context);
	}

	/** Constructor. */
	public ResizableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Set the billboard view and remeasure. */
	public void setBillboardView(View billboardView) {
		// The billboard takes the fourth slot, so at least 4 children must already be collected.
		// Measuring with a width other than the last one forces the rows to be rebuilt.
		children[3] = billboardView;
		this.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	/** Rebuilds the rows whenever the measured width changes. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			// An unchanged width skips the rebuild, but the finally block still measures.
			if (lastWidth == widthSize)
				return;

			// Collect items
			if (!collectChildren())
				return;	
			
			// Detect user tile layout
			if (!ensureTileWidth())
				return;
			// The width is stored only once the tiles are measured, so a pass before that (tiles
			// still at zero width) is tried again at the same width.
			lastWidth = widthSize;
			
			// Reset layout preferencies, use items same as row definitions
			clearChildren();

			// Determine grid pattern for items on the wide screen
			computeLayout(widthSize);
			
			// Run over rows collection and place into layout
			layoutRows(widthSize);
		}
		catch (Exception ex) {
			DebugLog.logError(ex, getClass().getSimpleName()+".onMeasure(): Failed.");
		}
		finally
		{
			// Measures the rebuilt rows with the original specs.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
