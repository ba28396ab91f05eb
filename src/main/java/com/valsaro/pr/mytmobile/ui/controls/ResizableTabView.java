/*
 * A horizontal tab header that inflates a title, a divider and an alert icon, then rescales the
 * title text to fit whatever width it is measured at. The constructor sets the title and shows or
 * hides the divider and icon. onMeasure recomputes the text size and vertical padding only when
 * the width changes. setAlert can toggle the icon again later.
 */
package com.valsaro.pr.mytmobile.ui.controls;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.TextSizer;

public class   ResizableTabView extends LinearLayout
{
  private TextView        titleView;
  /**
   * Last width the title was sized for. It starts at 0, so the first nonzero width always triggers
   * sizing.
   */
  private int lastSize=0;
  private float defaultTextSize;
  
  public ResizableTabView(Activity context, int titleResId, boolean gravity, boolean bShowAlertIcon)
  {
    super(context);
    context.getLayoutInflater().inflate(R.layout.tab_view, this, true);
    titleView = (TextView) findViewById(R.id.txt_title);
    // Captured before any resize, so every later calculation starts from the layout's own size
    // rather than from a size shrunk earlier.
    defaultTextSize = titleView.getTextSize();
    titleView.setText(titleResId);
    findViewById(R.id.divider).setVisibility(gravity ? VISIBLE : GONE);
    setAlert(bShowAlertIcon);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
  	try {
  		
              int width= 0;
    	 	      width = MeasureSpec.getSize(widthMeasureSpec);
    	 	      
              // Recalculate only when the width has changed
              if(width==0 ||lastSize ==width ) {
            	  return;
               }
              lastSize=width;
              String T= "Device Support";
              // Fits the fixed sample text between 40% and 90% of the width; for a width of 500 px
              // the bounds are 200 and 450 px.
              float idealTextSize = TextSizer.calculateFontSize(T, defaultTextSize, (int)(width*0.4f), (int)(width*0.90f)) ;    	 
              if (idealTextSize <= 0) {
        	  return;
                }
              titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, idealTextSize);
              // Half the text size above and below the title; a 30 px size gives 15 px on each
              // side.
              titleView.setPadding(0, (int)idealTextSize/2, 0, (int)idealTextSize/2);
              
  		} catch (Exception e) {
            DebugLog.logError(e, getClass().getSimpleName()+ ".onMeasure(): Failed.");
            return;
        }
        finally {
        	  // Runs after the early returns and after a caught exception too, so the view is
        	  // measured on every path.
        	  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
                        
  }
  
  public void setAlert(boolean bShowAlertIcon)
  {
    View alert = 	findViewById(R.id.alert_icon);
             alert.setVisibility(bShowAlertIcon ? VISIBLE : GONE);
  }
}
