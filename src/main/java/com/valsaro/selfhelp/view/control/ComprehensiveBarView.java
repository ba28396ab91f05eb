package com.valsaro.selfhelp.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.utils.Utils;

/**
 * A control layout with percent usage bar and usage label. This also allows percentage number in text view form.
 * 
 */
public class ComprehensiveBarView extends LinearLayout {
    /**
     * Every setter below dereferences these child views, so they all require that the layout
     * inflated; when inflation yields null, the children stay null.
     */
    private final View view;
    private final PercentageBarView percentageBarView;
    private final TextView percentageSignTextView;
    private final TextView usageInfoTextView;
    
    public ComprehensiveBarView(Context context) {
        this(context, null);
    }

    public ComprehensiveBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComprehensiveBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // Inflated without a parent, so the layout_ attributes of the XML root are not applied;
        // the layout params set below take their place.
        view =  LayoutInflater.from(context).inflate(R.layout.comprehensive_bar_view, null);
        
        if (view == null) {
            // Layout could not be inflated; the child views stay unset
            percentageBarView = null;
            percentageSignTextView = null;
            usageInfoTextView = null;
        } else {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            percentageBarView = (PercentageBarView) view.findViewById(R.id.usage_bar);
            // The default is false here; setLowIsRed() can change it later.
            percentageBarView.setLowIsRed(false);

            percentageSignTextView = (TextView) view.findViewById(R.id.percentage_text);
            usageInfoTextView = (TextView) view.findViewById(R.id.usage_text);

            addView(view);
        }
    }

    public void setBarViewVisibility(boolean isVisible) {
        percentageBarView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        requestLayout();
    }

    /**
     * Shows or hides the percentage label and the usage label together.
     */
    public void setUsageTextViewVisible(boolean isVisible) {
        percentageSignTextView.setVisibility(isVisible ? View.VISIBLE: View.GONE);
        usageInfoTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        requestLayout();
    }
    
    /**
     * Set the Text view part of the control to show the error message
     * 
     * @param errorMessage the error message to be displayed
     */
    public void setErrorMessage(String errorMessage) {
        // Error state: the label reads "0%" and the bar is hidden. Only checkBarVisibility() makes
        // the bar visible again.
        usageInfoTextView.setText(errorMessage);
        percentageSignTextView.setText("0%");
        percentageBarView.setVisibility(GONE);
    }

    /**
     * Set percentage level for percentage usage bar to show.
     * @param currentQuantity current usage
     * @param totalQuantity total quantity
     */
    public void setPercentageLevel(long currentQuantity, long totalQuantity) {       
        percentageBarView.setPercentage(currentQuantity, totalQuantity);
        requestLayout();
    }


    /**
     * set text view label as level(%): data/text usage, format as
     * currentUsage / remaining level.
     * 
     * @param currentQuantity current usage 
     * @param remainingQuantity remaining quantity
     * @param totalQuantity total quantity
     * @param currentLabel usage label string 
     * @param remainingLabel remain label string 
     */
    public void setBatteryPercentage(long currentQuantity, long remainingQuantity, long totalQuantity, 
            CharSequence currentLabel, CharSequence remainingLabel){
        // getPercentage() is treated as a fraction and truncated by the int cast. For example,
        // 0.456 becomes 45.6, then 45, giving "45%".
        String percentageText = Integer.toString((int) (percentageBarView.getPercentage(currentQuantity, totalQuantity) * 100.0f)) + "%";
        // Unlike setRegularUsageTextView(), quantities here go through Utils.formatLargeSize()
        // rather than being printed raw.
        String usageText = "(" + Utils.formatLargeSize(currentQuantity) + " " + currentLabel + " | " + Utils.formatLargeSize(remainingQuantity) + " " + remainingLabel + ")";
           
        // A total of 0 hides the bar; any other total shows it.
        checkBarVisibility(totalQuantity);
        percentageSignTextView.setText(percentageText);
        usageInfoTextView.setText(usageText);
        requestLayout();
    }

    /**
     * Set text info for text view label (level(%): usage/included level) for
     * formatting:
     * - (currentUsdageNumber unit | remainingLevelNumber unit(s)).
     * 
     * This method supports minute format.
     * @param currentQuantity current usage quantity
     * @param totalQuantity total quantity
     * @param remainingQuantity remaining quantity
     * @param usageLabel used label
     * @param remainingLabel remaining label
     */
    public void setRegularUsageTextView(int currentQuantity, int totalQuantity, int remainingQuantity,
            CharSequence usageLabel, CharSequence remainingLabel) {
        // No checkBarVisibility() call here, so the bar keeps whatever visibility the previous
        // setter left.
        String percentageText = Integer.toString((int) (percentageBarView.getPercentage(currentQuantity, totalQuantity) * 100.0f)) + "%";
        String usageText = "(" + currentQuantity + " " + usageLabel + " | " + remainingQuantity + " " + remainingLabel + ")";
        
        percentageSignTextView.setText(percentageText);
        usageInfoTextView.setText(usageText);
        requestLayout();
    }
    
    /**
     * Set text info for text view label (level(%): usage/included level) for formatting 
     * - (currentUsageNumber unit | totalNumber unit(s) | overageNumber unit).
     * 
     * This method supports minute format.
     * @param currentQuantity current usage quantity
     * @param totalQuantity total quantity
     * @param overageQuantity  overage quantity
     * @param usageLabel used label
     * @param totalLabel total label
     * @param overageLabel over
     */
    public void setOverageUsageTextView(long currentQuantity, long totalQuantity, long overageQuantity, 
            CharSequence usageLabel, CharSequence totalLabel, CharSequence overageLabel) {
        // Same truncated percentage as the other setters. The text lists current, total and
        // overage quantities as raw numbers.
        String batteryPercentage = Integer.toString((int)(percentageBarView.getPercentage(currentQuantity, totalQuantity) * 100.0f)) + "%";
        String usageText = "(" + currentQuantity + " " + usageLabel + " | " + totalQuantity + " " + totalLabel + " | " + overageQuantity + " " + overageLabel + ")";
     
        checkBarVisibility(totalQuantity);
        percentageSignTextView.setText(batteryPercentage);
        usageInfoTextView.setText(usageText);
        requestLayout();
    }
    /**
     * Set unlimited usage text view label (?% : currentUsageNumber unit | unlimited)
     * 
     * This method supports minute format.
     * @param currentQuantity current usage quantity
     * @param usageLabel  usage label
     * @param unlimitedLabel unlimited characters label
     */
    public void setUnlimitedUsageTextView(int currentQuantity, CharSequence usageLabel, CharSequence unlimitedLabel) {
        // The unlimited state always shows "0%" and leaves the bar's visibility unchanged.
        String usageText = "(" + currentQuantity + " " + usageLabel + " | " + unlimitedLabel + ")";
        usageInfoTextView.setText(usageText);
        percentageSignTextView.setText("0%");
        requestLayout();
    }
    
    /**
     * Set usage string only for text view label, can be used for None type.
     * 
     * @param usageString used label
     */
    public void setUsageTextOnlyTextView(CharSequence usageString) {
        usageInfoTextView.setText(usageString);
        // The percentage label stays hidden until setUsageTextViewVisible(true) or
        // setBatteryUsageTextView() runs; the other setters only change its text.
        percentageSignTextView.setVisibility(View.GONE);
        requestLayout();
    }

    /**
     * Set data usage percentage for data usage meter.
     * - usageLevel(%) : usage
     * - (currentUsageNumber unit | remainingLevelNumber unit(s)).
     * 
     * @param currentQuantity current usage
     * @param remainingQuantity remaining quantity
     * @param totalQuantity total quantity
     * @param currentLabel usage label string 
     * @param remainingLabel remain label string 
     */
    public void setDataUsagePercentage(long currentQuantity, long remainingQuantity, long totalQuantity, 
            CharSequence currentLabel, CharSequence remainingLabel) {
        String percentageText = Integer.toString((int) (percentageBarView.getPercentage(currentQuantity, totalQuantity) * 100.0f)) + "%";
        String usageText = "(" + Utils.formatLargeSize(currentQuantity) + " " + currentLabel + " | " + Utils.formatLargeSize(remainingQuantity) + " " + remainingLabel + ")";
        
        checkBarVisibility(totalQuantity);
        percentageSignTextView.setText(percentageText);
        usageInfoTextView.setText(usageText);
        requestLayout();
    }

    /**
     * Set throttled data usage percentage for data usage meter.
     * -Sets the usage bar warning level to 80 and the alert level to 100.
     * -Shows a footnote with the plan allowance.
     * - throttledUsageLevel(%) : usage
     * - (currentUsageNumber unit | throttleString (dataAllowanceNumber unit*))).
     * 
     * @param currentQuantity current usage
     * @param remainingQuantity remaining quantity
     * @param totalQuantity total quantity
     * @param currentLabel usage label string 
     * @param throttleString string to indicate a throttled plan
     * @param footnoteString string to footnote specific plan allowance in throttled plans
     */
    public void setThrottledDataUsagePercentage(long currentQuantity, long remainingQuantity, long totalQuantity, 
            CharSequence currentLabel, CharSequence throttleString, CharSequence footnoteString) {
        String percentageText = Integer.toString((int) (percentageBarView.getPercentage(currentQuantity, totalQuantity) * 100.0f)) + "%";
        String usageText = "(" + Utils.formatLargeSize(currentQuantity) + " " + currentLabel + " | " + throttleString + " (" + Utils.formatLargeSize(totalQuantity) + "*))";
        
        // Display the footnote
        View footnoteMargin = findViewById(R.id.comprehensive_bar_footnote_margin);
        // The footnote views are looked up in this layout and made visible. Nothing in this class
        // hides them again, so they stay shown for later setters.
        footnoteMargin.setVisibility(View.VISIBLE);
        TextView footnoteText = (TextView) findViewById(R.id.comprehensive_bar_footnote);
        footnoteText.setText("*" + footnoteString);
        footnoteText.setVisibility(View.VISIBLE);
        
        // These thresholds persist on the shared bar. Later calls to setDataUsagePercentage() or
        // setPercentageLevel() do not reset them.
        this.percentageBarView.setWARNING_LEVEL(80);
        this.percentageBarView.setALERT_LEVEL(100);
        
        checkBarVisibility(totalQuantity);
        percentageSignTextView.setText(percentageText);
        usageInfoTextView.setText(usageText);
        requestLayout();
    }

    /**
     * Set data roaming percentage for data roaming usage meter.
     * - usageLevel(%) : usage
     * - (currentUsageNumber unit | remainingLevelNumber unit(s)).
     * 
     * @param currentQuantity current usage
     * @param remainingQuantity remaining quantity
     * @param totalQuantity total quantity
     * @param currentLabel usage label string 
     * @param remainingLabel remain label string 
     */
    public void setDataRoamingUsagePercentage(long currentQuantity, long remainingQuantity, long totalQuantity, 
            CharSequence currentLabel, CharSequence remainingLabel){
        String percentageText = Integer.toString((int) (percentageBarView.getPercentage(currentQuantity, totalQuantity) * 100.0f)) + "%";
        String usageText = "(" + Utils.formatLargeSize(currentQuantity) + " " + currentLabel + " | " + Utils.formatLargeSize(remainingQuantity) + " " + remainingLabel + ")";
        
        // Warning at 0 and alert at 100. These also persist, and this method does not call
        // checkBarVisibility().
        this.percentageBarView.setWARNING_LEVEL(0);
        this.percentageBarView.setALERT_LEVEL(100);

        percentageSignTextView.setText(percentageText);
        usageInfoTextView.setText(usageText);
        requestLayout();
    }
    
    /**
     * Set unlimited usage text view label (?%: currentUsageNumber unit | unlimited)
     * 
     * @param currentQuantity current usage quantity
     * @param usageLabel  usage label
     * @param unlimitedLabel unlimited characters label
     */
    public void setUnlimitedDataUsageTextView(float currentQuantity, CharSequence usageLabel, CharSequence unlimitedLabel) {
        // The cast to long drops the fraction; for example, 1536.7 is formatted as 1536.
        String usageText = "(" + Utils.formatLargeSize((long)currentQuantity) + " " + usageLabel + " | " + unlimitedLabel + ")";
        
        usageInfoTextView.setText(usageText);
        percentageSignTextView.setText("0%");
        requestLayout();
    }

    
    /**
     * Set no total usage text view label(level(%): usage/total level) for
     * formatting: 
     * - (currentUsageNumber unit)
     * 
     * @param currentQuantity current usage quantity
     * @param currentLabel usage label string
     */
    public void setNoTotalUsageTextView(int currentQuantity, CharSequence currentLabel) {
        String usageText = "(" + currentQuantity + " " + currentLabel+ ")";
        
        // Current usage is passed as the total, so the bar is hidden only when usage is 0.
        checkBarVisibility(currentQuantity);
        usageInfoTextView.setText(usageText);
        // There is no total, so the percentage label is blanked instead of showing a value.
        percentageSignTextView.setText("");
        requestLayout();
    }
    
    public void setBatteryUsageTextView(long currentQuantity, long totalQuantity, String stateString) {
        // The level is truncated, for example 0.999 gives 99. The parentheses rule below applies
        // only at 100 or more.
        int level = (int)(percentageBarView.getPercentage(currentQuantity, totalQuantity) * 100.0f);
        String batteryPercentage = level + "%";
        percentageSignTextView.setText(batteryPercentage);
        
        if (Utils.isNotBlank(stateString)) {
            // At 100% or more the state is wrapped unless it already starts with "("; for example,
            // "Full" becomes "(Full)".
            if (level >= 100 && !stateString.startsWith("(")) {
                stateString = "(" + stateString + ")";
            }
            
            usageInfoTextView.setText(stateString);
        } else {
            // A blank or null state clears any earlier usage text.
            usageInfoTextView.setText("");
        }
        
        // Re-shows both labels, undoing the hiding done by setUsageTextOnlyTextView().
        setUsageTextViewVisible(true);
        requestLayout();
    }
    
    /**
     * Only an exact 0 hides the bar; any other value, including a negative one, shows it.
     */
    private void checkBarVisibility(long totalQuantity) {
        if (totalQuantity == 0) {
            percentageBarView.setVisibility(View.GONE);
        } else {
            percentageBarView.setVisibility(View.VISIBLE);
        }
        
        requestLayout();
    }

    public void setLowIsRed(boolean isLowRed) {
        percentageBarView.setLowIsRed(isLowRed);
    }

    public void setIsProgressBar(boolean singleColor) {
        percentageBarView.setSingleColor(singleColor);
    }
}
