/*
 * Shows a progress bar and a message, taken from the child views loading_bar and loading_text, and
 * can switch the message to a timeout text after a delay. setLoadingState schedules a delayed
 * message on a shared static Handler, holding a WeakReference to this view so that a pending
 * message does not keep the view alive. Every state change (setLoadingState, setErrorState, hide)
 * first removes any pending timeout, so only the latest request can fire.
 */
package com.valsaro.selfhelp.view.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.DeviceConfig;
import com.valsaro.selfhelp.R;

import java.lang.ref.WeakReference;

public class LoadingView extends LinearLayout {
    private static final int LOADING_TIMEOUT_MSG = 3001;
    
    /**
     * Milliseconds, that is 15 seconds.
     */
    private static final long TIMEOUT_PERIOD = 15000;
    
    /**
     * Token of the pending timeout message; removeMessages matches obj by identity, so this exact
     * instance is needed to cancel it.
     */
    private WeakReference<LoadingView> mReference;
    
    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingState(int loadingStateStringResId) {
        setLoadingState(loadingStateStringResId, 0);
    }
    
    public void setLoadingState(int loadingStateStringResId, int timeoutStateStringResId) {        
        removeTimeoutMessages();

        setVisibility(View.VISIBLE);
        findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
        TextView loadingTextView = (TextView) findViewById(R.id.loading_text);
        
        // Id 0 means no text; passing 0 to setText(int) would fail to resolve a resource.
        if (loadingStateStringResId == 0){
            loadingTextView.setText("");
        } else {
            loadingTextView.setText(loadingStateStringResId);
        }
        
        // A timeout id of 0 schedules no timeout.
        if (timeoutStateStringResId != 0) {   
            int textId = timeoutStateStringResId;
            if (timeoutStateStringResId == R.string.loading_timeout && DeviceConfig.isDeviceDataOnly()) {
                textId = R.string.loading_timeout_tablets;
            }
            
            mReference = new WeakReference<LoadingView>(this);
            // arg1 carries the text id to show, and obj carries the weak reference back to this
            // view.
            Message timeoutMsg = timeOutHandler.obtainMessage(LOADING_TIMEOUT_MSG, textId, 0, mReference);
            timeOutHandler.sendMessageDelayed(timeoutMsg, TIMEOUT_PERIOD);
        }
    }    

    public void setErrorState(CharSequence errorText) {
        removeTimeoutMessages();
        
        setVisibility(View.VISIBLE);
        // The error state stops the progress indication but keeps the view and its message
        // visible.
        findViewById(R.id.loading_bar).setVisibility(View.GONE);
        TextView loadingTextView = (TextView) findViewById(R.id.loading_text);
        loadingTextView.setText(errorText);        
    }
    
    public void hide() {
        removeTimeoutMessages();
        setVisibility(View.GONE);
    }
    
    /**
     * Only the text changes; the progress bar stays as it was.
     */
    private void setTimeoutMessage(int messageResId) {
        TextView loadingTextView = (TextView) findViewById(R.id.loading_text);
        loadingTextView.setText(messageResId);
    }
    
    private void removeTimeoutMessages() {
        if (mReference != null) {
            timeOutHandler.removeMessages(LOADING_TIMEOUT_MSG, mReference);
            // Cleared so a later call does nothing when no timeout is pending.
            mReference = null;
        }
    }
    
    /**
     * Built with the no-argument constructor, it uses the Looper of the thread that initialises
     * this class.
     */
    private final static Handler timeOutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            WeakReference<LoadingView> reference = (WeakReference<LoadingView>) msg.obj;
            // Null once the view has been collected, in which case the message is dropped.
            LoadingView loadingView = reference.get();
            
            if (loadingView != null) {
                loadingView.setTimeoutMessage(msg.arg1);
            }
        }
    };
    
}
