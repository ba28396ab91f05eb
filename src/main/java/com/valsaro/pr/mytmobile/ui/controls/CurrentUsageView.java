package com.valsaro.pr.mytmobile.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valsaro.pr.mytmobile.data.UsageData;
import com.valsaro.selfhelp.R;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.TextFit;
import unnamed.UpsellTask;

/** Current usage indicator of the minutes, messages, and possibly data. */
public class CurrentUsageView extends LinearLayout {

	/** Minutes label. */
	private LabelView minutesValue;  
	
	/** Messages label. */
	private LabelView messagesValue;
	
	/** The upgrade button. */
	private ImageView upgradeButton;
	
	/** Data label. */
	private LabelView dataValue;
	
	/** Initial value label. */
	private LabelView asOfValue;
	
	/** New cycle label. */
	private LabelView newCycleValue;
	
	/** The event handler. */
	private Handler handler = new Handler();
	
	/** The upsell message is showing. */
	private boolean upsellShowing = false;
	
	/** Width to height ratio of the upgrade button image. */
	private static float upgradeAspectRatio = 0;

	/** The base text size. */
	private float baseTextSize = 0;
	
	/** Minutes, messages and data usage texts. */
	private String[] usageTexts = new String[] { "", "", "" };
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured first because the sizing below reads their measured widths. The
		// finally block measures again with the new text sizes, and it also runs after every early
		// return.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		try {
			// Views exist only after the first updateUsage call.
			if (messagesValue == null)
				return;
			
			final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			
			// Preserve the font size predefined in xml
			if (baseTextSize == 0)
				baseTextSize = messagesValue.getTextSize();
			// ensure that this view set its rect
			View theParent = (View) messagesValue.getParent();
			// The parent has not been laid out yet, so there is no width to fit into.
			if (theParent.getMeasuredWidth() - theParent.getPaddingLeft() - theParent.getPaddingRight() <= 0)
				return;
			
			// Empty until updateUsage has set the minutes text.
			if (usageTexts[0].length() == 0)
				return;

			LinearLayout messagesContainer = (LinearLayout) findViewById(R.id.messages_container);
			// if this zone is "too-narrow", no sense to continue
			float containerWidth = messagesContainer.getMeasuredWidth();
			if (containerWidth <= 0)
				return;

			// Calculate the elements sizes as 45-86% of container's size
			float minutesCaptionSize = Math.min(baseTextSize, TextFit.fitTextSize("Messages", baseTextSize,// 
					(int) (containerWidth * 0.45F), (int) (containerWidth * 0.86F)));
			// Check does the caption fit in this layout and is enough space for every string
			if (minutesCaptionSize <= 0)
				return;

			// Calculate the caption sizes
			float labelSize = Math.min(minutesCaptionSize, TextFit.fitTextSize(usageTexts[0], baseTextSize, //
					(int) (containerWidth * 0.5F), (int) (containerWidth * 0.95F)));

			// Taking the minimum over each value gives minutes, messages and data one shared size.
			labelSize = Math.min(labelSize, TextFit.fitTextSize(usageTexts[1], baseTextSize, //
					(int) (containerWidth * 0.5F), (int) (containerWidth * 0.95F)));
			
			// Compute data label
			LinearLayout dataContainer = (LinearLayout) findViewById(R.id.data_container);
			// From here on containerWidth holds the data container's inner width, which the data
			// title step below also uses.
			containerWidth = dataContainer.getMeasuredWidth() - dataContainer.getPaddingLeft() - dataContainer.getPaddingRight();
			if (usageTexts[2].length() != 0 && containerWidth > 0)
				labelSize = Math.min(labelSize, //
						TextFit.fitTextSize(usageTexts[2], baseTextSize, //
							(int) (containerWidth * 0.5F), (int) (containerWidth * 0.95F)));

			minutesValue.setTextSize((int) labelSize);
			messagesValue.setTextSize((int) labelSize);
			dataValue.setTextSize((int) labelSize);
			((LabelView) findViewById(R.id.minutes_title)).setTextSize((int) (1.1 * labelSize));
			((LabelView) findViewById(R.id.messages_title)).setTextSize((int) (1.1 * labelSize));
			((LabelView) findViewById(R.id.data_title)).setTextSize((int) (1.1 * labelSize));

			// Compute initial and new cycle labels
			LabelView asOfTitle = (LabelView) findViewById(R.id.usage_as_of_title); 
			LabelView newCycleTitle = (LabelView) findViewById(R.id.new_cycle_title);
			String bottomText = asOfTitle.getText()  + asOfValue.getText()  + (newCycleTitle.getVisibility() == View.VISIBLE ? "" + newCycleTitle.getText() + newCycleValue.getText() : "");
			// The + 0.5 rounds to the nearest pixel. labelSize 21 gives 18.9 + 0.5 = 19.4, which
			// truncates to 19.
			int bottomFontSize = (int) (labelSize * 0.9F + 0.5);
			bottomFontSize = Math.min((int) (labelSize * 0.9F + 0.5), (int)TextFit.fitTextSize(bottomText, bottomFontSize, (int) (widthSize * 0.5), (int) (widthSize * 0.95)));
			// Below 9 px the fit is retried from 9, and the result is capped at 9.
			if (bottomFontSize < 9)
				bottomFontSize = Math.min(9, (int)TextFit.fitTextSize(bottomText, 9, (int) (widthSize * 0.5), (int) (widthSize * 0.95)));
			asOfValue.setTextSize(bottomFontSize);
			newCycleValue.setTextSize(bottomFontSize);
			asOfTitle.setTextSize(bottomFontSize);
			newCycleTitle.setTextSize(bottomFontSize);

			// Compute the upgrade button sizes
			ViewGroup.LayoutParams lay = upgradeButton.getLayoutParams();
			// The ratio is static, so it is shared by all instances and read once. It stays 0
			// while the image has no intrinsic size, and then it is retried on the next measure.
			if (upgradeAspectRatio == 0)
			{
				Drawable upgraderImage = this.getResources().getDrawable(R.drawable.upgrade_button_normal);
				int imageHeight = upgraderImage.getIntrinsicHeight();
				int imageWidth = upgraderImage.getIntrinsicWidth();
				if (imageWidth <= 0 || imageHeight <= 0)
					upgradeAspectRatio = 0;
				else
					upgradeAspectRatio = (float)imageWidth/(float)imageHeight;
			}
			if (upgradeAspectRatio != 0)
			{
				// The button is as tall as the data value line. With paddings 3 + 3 and labelSize
				// 20 the height is 26, and a ratio of 2.5 makes the width 65.
				lay.height = (int) (dataValue.getPaddingTop() + labelSize + dataValue.getPaddingBottom());
				lay.width = (int)(lay.height * upgradeAspectRatio);
				upgradeButton.setLayoutParams(lay);
			}
			
			// adjust data title size to fit when the size of the data is a big number
			if (usageTexts[2].length() != 0 && containerWidth > 0)
			{
				// The data title is narrowed only when it fits smaller than the values.
				float titleSize = TextFit.fitTextSize(((LabelView) findViewById(R.id.data_title)).getText(), baseTextSize, //
						(int) (containerWidth * 0.45F), (int) (containerWidth * 0.90F));
				LabelView dataTitle = (LabelView) findViewById(R.id.data_title);
				if (titleSize < labelSize)
				{
					titleSize = Math.min(labelSize, titleSize);
					dataTitle.setTextSize((int)(1.1 * titleSize));
					// The extra bottom padding is half the size difference. With labelSize 20 and
					// titleSize 14: (22 - 15.4) / 2 - 0.5 = 2.8, which truncates to 2, plus 3
					// gives 5.
					dataTitle.setPadding(0, dataTitle.getPaddingTop(), 0, (int)((labelSize * 1.1 - titleSize * 1.1)/2 - 0.5) + 3);
				}
				else
					dataTitle.setPadding(0, 3, 0, 3);
			}

		} catch (Exception e) {
			DebugLog.logError(e, getClass().getSimpleName() + ".onSizeChanged(): Failed.");
		}
		finally
		{
			// This runs on every path, including the early returns above.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	/** Returns true if upsell message is shown at screen. */
	public boolean isUpsellShowing() {
		return upsellShowing;
	}
	
	/** Constructor. */
	public CurrentUsageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/** Constructor. */
	public CurrentUsageView(Context context) {
		super(context);
	}

	/** Upgrade button accessor. */
	public static ImageView getUpgradeButton(CurrentUsageView view) {
		return view.upgradeButton;
	}

	/** Data label accessor. */
	public static LabelView getDataValue(CurrentUsageView view) {
		return view.dataValue;
	}

	/** Returns true if the upsell message of the given view is shown. */
	public static boolean isUpsellShown(CurrentUsageView view) {
		return view.upsellShowing;
	}

	/** Handler accessor. */
	public static Handler getUpsellHandler(CurrentUsageView view) {
		return view.handler;
	}
	
	/** Create member controls. */
	private void inflateViews() {
		try {
			final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Old children are removed so that repeated inflation does not stack a second copy.
			removeAllViews();
			inflater.inflate(R.layout.current_usage_view, this);
			
	        minutesValue  = (LabelView) findViewById(R.id.minutes_remained);
	        messagesValue = (LabelView) findViewById(R.id.messages_remained);
	        dataValue     = (LabelView) findViewById(R.id.data_remained);
	        asOfValue     = (LabelView) findViewById(R.id.usage_as_of_value);
	        newCycleValue = (LabelView) findViewById(R.id.new_cycle_value);
	        
	        dataValue.setSelected(true);  
	        upgradeButton = (ImageView) findViewById(R.id.data_upgrade);
		} 
		catch (Exception ex){
			DebugLog.logError(ex, getClass().getSimpleName()+".inflateMinutesMessagesDataLayout(): Failed.");
		}
	}
	
	/** Adjust layouts and labels content. */
	public void updateUsage(UsageData data) {
		try {
			// Views are inflated lazily on the first update. If inflation failed, the calls below
			// throw and are logged.
			if (minutesValue == null)
				inflateViews();

			// The "as of..." date
			asOfValue.setText(data.getAsOfDate());
	        
	        // The "new cycle will start ..." date.  If no data is provided, the title and data will not be shown.
	        String newCycleText = data.getNewCycle();
	        if (newCycleText == null) {
	        	findViewById(R.id.new_cycle_title).setVisibility(View.GONE);
	        	newCycleValue.setVisibility(View.GONE);
			} else {
	        	findViewById(R.id.new_cycle_title).setVisibility(View.VISIBLE);
	        	newCycleValue.setVisibility(View.VISIBLE);
	        	// The trailing spaces are part of the bottom text that onMeasure fits.
	        	newCycleValue.setText(newCycleText + "   ");
			}
	        
	        String unl = getResources().getString(R.string.unl); 

	        // Minutes text.  Unlimited values are shown with the unlimited label.
	        if (UsageData.isUnlimited(data.getMinutesUsed()) && UsageData.isUnlimited(data.getMinutesAllowed()))
	        	usageTexts[0] = unl;
	        else {
	        	// The text has the form "used/allowed", and either side may be the unlimited
	        	// label. For example, 120 used with unlimited allowed gives "120/" followed by
	        	// that label.
	        	usageTexts[0] = (UsageData.isUnlimited(data.getMinutesUsed())    ?   unl :   data.getMinutesUsed())  +   "/" + 
	        	              (UsageData.isUnlimited(data.getMinutesAllowed())   ?   unl :   data.getMinutesAllowed());
	        }
	        minutesValue.setText( usageTexts[0] );
	        
	        // Messages text similar to minutes text
	        if (UsageData.isUnlimited(data.getMessagesUsed()) && UsageData.isUnlimited(data.getMessagesAllowed()))
	        	usageTexts[1] = unl;
	        else {
	        	usageTexts[1] = (UsageData.isUnlimited(data.getMessagesUsed()) ?   unl :   data.getMessagesUsed()) +   "/" + 
			                   (UsageData.isUnlimited(data.getMessagesAllowed()) ?   unl :   data.getMessagesAllowed());
	        }
	        messagesValue.setText( usageTexts[1] );

	        // If this subscriber not having data, hide data-related controls
	        View dataContainer = findViewById(R.id.data_container);
	        // A queued upsell from an earlier update is cancelled before the new state is applied.
	        handler.removeCallbacks(upsellTask);
	        // Will render hidden state, we are not displaying upsell now
	        upsellShowing = false;
	        
	        if (data.hasInternetData()) {
		        dataContainer.setVisibility(View.VISIBLE);
		        findViewById(R.id.divider).setVisibility(View.VISIBLE);
		        
		        // Data text similar to minutes text
		        if (UsageData.isUnlimited(data.getInternetUsed()) && UsageData.isUnlimited(data.getInternetAllowed()))
		        	usageTexts[2] = unl;
		        else {
		        	usageTexts[2] = (UsageData.isUnlimited(data.getInternetUsed()) ?   unl :   data.getInternetUsed()) +   "/" + 
		        	                (UsageData.isUnlimited(data.getInternetAllowed())  ?   unl :  data.getInternetAllowed());
		        }
		    	dataValue.setText(usageTexts[2]);
				
		        // Upsell message
		        if (data.getShowUpsellMessage()) {
		        	// Will render shown state, we are rolling it out now
		        	upsellShowing = true;
		        	// setup text colour
		        	dataValue.setTextColor(this.getResources().getColor(R.color.warning));
		        	// Posted once, 4 s after this update.
		        	handler.postDelayed(upsellTask, 4000);
			    } else {
			    	// Hide the upgrade button
			    	dataValue.setTextColor(this.getResources().getColor(R.color.brand_grass));
					upgradeButton.setVisibility(View.GONE);
					dataValue.setVisibility(View.VISIBLE);
				}
			    
			    LabelView dataTitle = (LabelView) findViewById(R.id.data_title);
			    if (data.getMonthlyHighSpeed() != null)
			    	dataTitle.setText(data.getMonthlyHighSpeed());
			    else
			    	dataTitle.setText(getResources().getString(R.string.data));
	        
	        }
	        else
	        {
	        	dataContainer.setVisibility(View.GONE);
	        	findViewById(R.id.divider).setVisibility(View.GONE);
	        	// An empty data text makes onMeasure skip the data fit and the data title step.
	        	usageTexts[2] = "";
	        }
	        
		} 
		catch (Exception ex) {
			DebugLog.logError(ex, getClass().getSimpleName()+".update(): Failed. ");
		}
	}
	
	/** Upsell display task. */
	private Runnable upsellTask = new UpsellTask(this);
	
	/** Abandon the upgrade suggestion if had no acceptance. */
	public void clearUpsell() {
		upsellShowing = false;
	}

    /** Sets the click listener on the minutes/messages/data box and on the upgrade button. */
    public void setClickListeners(View.OnClickListener listener) {
    	try
    	{
    		LinearLayout usageBox = (LinearLayout)findViewById(R.id.current_usage_layout);
    		usageBox.setOnClickListener(listener);

    		ImageView upgrader = (ImageView)findViewById(R.id.data_upgrade);
    		upgrader.setOnClickListener(listener);

    	} catch (Exception ex) {
    		DebugLog.logError(ex, getClass().getSimpleName()+".setClickListeners(): Failed.");
    	}
    }
  
}
