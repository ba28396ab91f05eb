/*
 * A banner that inflates its layout in every constructor. On each measure pass it derives
 * paddings, a top margin and two text sizes from the key image size and a third of the screen
 * width. All sizes are applied before the finally block calls super.onMeasure, which runs even
 * when sizing throws.
 */
package com.valsaro.pr.mytmobile.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.selfhelp.R;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.TextSizer;

public class WelcomeBanner extends RelativeLayout {

    public WelcomeBanner(Context context) {
        super(context);
        inflateBanner();
    }

    public WelcomeBanner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateBanner();
    }


    public WelcomeBanner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        inflateBanner();
    }

    private void inflateBanner()
    {
        LayoutInflater inflater = AccessApplication.getInflater();
        // Clears existing children first, so inflating again does not add the layout twice.
        removeAllViews();
        inflater.inflate(R.layout.welcome_banner, this);

    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	try {
	    	ImageView keyImage = (ImageView ) findViewById(R.id.img_key); 
	    	// These are the sizes from the previous measure pass, so on the first pass they are 0
	    	// and every padding derived from them is 0.
	    	int keyHeight = keyImage.getMeasuredHeight();
	    	int keyWidth = keyImage.getMeasuredWidth();
	    	// 10% of the key height; a 60 px key gives 6 px.
	    	int keyPadding = (int) (keyHeight*0.1f);
	    	keyImage.setPadding(keyPadding, 0, 0, 0);
	        LinearLayout linearLayout = ((LinearLayout)findViewById(R.id.weclome_banner_background));
	        LayoutParams params = (LayoutParams) linearLayout.getLayoutParams();
	        // Top margin of 20% of the key height, 12 px for a 60 px key.
	        params.setMargins(0, (int) (keyHeight*0.2f), 0, 0);
	    	TextView welcomeTitle = ((TextView)findViewById(R.id.welcome_title));
	    	TextView welcomeText = ((TextView)findViewById(R.id.welcome_text));
	    	float currentFontSize = welcomeTitle.getTextSize();
	    	WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
	    	DisplayMetrics metrics = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(metrics);
	        int statWidth = metrics.widthPixels;
	        if (statWidth != 0) {
	        	  // Text is sized for a third of the screen width
	        	  statWidth = statWidth /3;	  	        	
	  	        // Starts from a scaled size of 14 and fits the sample text between 40% and 90% of
	  	        // the column; a 1080 px screen gives a 360 px column with bounds of 144 and 324
	  	        // px.
	  	        float idealTextSize = TextSizer.calculateFontSize("Device Support", TextSizer.getScaledTextSize(getContext(), 14), (int)(statWidth*0.4f), (int)(statWidth*0.90f)) ;
	  	        idealTextSize = idealTextSize*3/4;
	    	    // Left padding clears the key plus a gap on each side: 2*6+60 = 72 px for a 60 px
	    	    // key.
	    	    welcomeTitle.setPadding(keyPadding*2+keyHeight, (int) (keyWidth*0.1f), keyPadding, (int) (keyWidth*0.05f));
		        // Title size is (body size − 2) * 2, so a 12 px body gives a 20 px title.
		        welcomeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (idealTextSize-2)*2);
		        welcomeText.setPadding(keyPadding*2+keyHeight, 0, keyPadding, (int) (keyWidth*0.15f));
		        welcomeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, idealTextSize);
	        }
		} catch (Exception e) {
            DebugLog.logError(e, getClass().getSimpleName()+ ".onMeasure(): Failed.");
            return;
        }
        finally {
            // Always measures, including after a caught exception.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

   }

}
