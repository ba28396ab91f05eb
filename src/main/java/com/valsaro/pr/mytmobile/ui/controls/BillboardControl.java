package com.valsaro.pr.mytmobile.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.banners.Banner;
import com.valsaro.selfhelp.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.Analytics;
import unnamed.BannerAdapter;
import unnamed.BannerClickListener;
import unnamed.BannerRepository;
import unnamed.BannerTouchListener;
import unnamed.ConnectionDialog;
import unnamed.DeviceInfo2;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.RotateTask;

/** Billboard with banners collection. */
public class BillboardControl extends LinearLayout {

	/** Billboard view. */
	private Gallery gallery;  
	
	/** Banner repository. */ 
	private Banner[] banners;
	  
	/** Event handler. */
	private Handler handler = new Handler();
	
	/** Auto-switching is active. */
	private boolean scrolling = false;
	
	/** Time of the last banner switch. */
	private long lastSwitchTime = 0;
	
	/** Rotating task implementation. */
	private Runnable rotateTask = new RotateTask(this);
	
	/** Constructor. */
    public BillboardControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGallery();
    }
    
    /** Constructor. */
    public BillboardControl(Context context) {
        super(context);
        initGallery();
    }

    /** Stores the last switch time. */
    public static long setLastSwitchTime(BillboardControl control, long time) {
    	control.lastSwitchTime = time;
    	return time;
    }

    /** Gallery accessor. */
    public static Gallery getGallery(BillboardControl control) {
    	return control.gallery;
    }

    /** Opens the banner target and reports the click. */
    private void showBannerDetails(Context context, int index) {
    	// Any failure here is logged and swallowed, including a bad index or a context that is not
    	// an Activity.
    	try {
    		int status = DeviceInfo2.checkConnectionRequirements(1);
    		if (status == DeviceInfo2.REQUIREMENTS_MET) {
    			Uri uri = Uri.parse(banners[index].getUri());
    			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    			// The activity is started from the application object, not from an Activity, so it
    			// needs a new task.
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			AccessApplication.getInstance().startActivity(intent);
    		} else {
    			// status holds the message resource of the unmet requirement
    			ConnectionDialog.show((Activity) context, context.getString(status), false);
    			DebugLog.logMessage(getClass().getSimpleName() + ".showBannerDetails(): Connection requirements test failed.");
    		}
    		// The click is reported whether or not the target was opened.
    		Map<String, String> params = new HashMap<String, String>();
    		params.put("Target URL", banners[index].getUri());
    		params.put("Image URL", banners[index].getImageUrl());
    		Analytics.logEvent("Banner Click", params);
    	} catch (Exception ex) {
    		DebugLog.logError(ex, getClass().getSimpleName() + ".showBannerDetails(): Failed.");
    	}
    }

    /** Opens the banner target of the given control. */
    public static void showBannerDetails(BillboardControl control, Context context, int index) {
    	control.showBannerDetails(context, index);
    }

    /** Last switch time accessor. */
    public static long getLastSwitchTime(BillboardControl control) {
    	return control.lastSwitchTime;
    }

    /** Banners accessor. */
    public static Banner[] getBanners(BillboardControl control) {
    	return control.banners;
    }

    /** Returns true if auto-switching is active. */
    public static boolean isAutoScrolling(BillboardControl control) {
    	return control.scrolling;
    }

    /** Handler accessor. */
    public static Handler getRotationHandler(BillboardControl control) {
    	return control.handler;
    }
 
    /** Initialize gallery control. */
    private void initGallery() { 
    	// Initialize view
        AccessApplication.getLayoutInflater().inflate(R.layout.billboard_control, this, true);
        gallery = (Gallery) findViewById(R.id.billboard_gallery);
        
        gallery.setOnItemClickListener(new BannerClickListener(this));
        
        // Bind data
        banners = BannerRepository.loadBanners();
        gallery.setAdapter(new BannerAdapter(getContext(), banners));
        // start in the middle so the gallery can be scrolled either way
        gallery.setSelection(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % banners.length); 
        
        gallery.setOnTouchListener(new BannerTouchListener(this));
    } 
    
    /** Get current banner. */
    public Banner getSelectedBanner() {
    	// The adapter maps the large gallery position back to an index into banners.
    	int index = ((BannerAdapter) gallery.getAdapter()).getBannerIndex(gallery.getSelectedItemPosition()); 
		return banners[index];
    }
    
    /** Initiate auto-switching. */
    public void startAutoScroll() {
    	scrolling = true;
    	// Pending rotations are dropped first, so repeated starts keep at most one task queued.
    	// The first switch comes after 12 s.
    	handler.removeCallbacks(rotateTask);
    	handler.postDelayed(rotateTask, 12000L);
    }
    
    /** Stops autoswitching. */
    public void stopAutoScroll() {
    	handler.removeCallbacks(rotateTask);
    	scrolling = false;
    }
  	 
	/** Bring up to date the banners repository data. */
	public void updateBanners() {
		try {
			// On failure the previous banners array and adapter contents stay in place.
			banners = BannerRepository.loadBanners();
			((BannerAdapter) gallery.getAdapter()).setBanners(banners);
		} catch (Exception ex) {
			DebugLog.logError(ex, getClass().getSimpleName()+".update(): Failed.");
		}
		
	}
	
	/** Returns the gallery's padding instead of this layout's own. */
	@Override
	public int getPaddingBottom() {
		return gallery.getPaddingBottom();
	}

	@Override
	public int getPaddingLeft() {
		return gallery.getPaddingLeft();
	}

	@Override
	public int getPaddingRight() {
		return gallery.getPaddingRight();	
	}

	@Override
	public int getPaddingTop() {
		return gallery.getPaddingTop();
	}
	
	
}
