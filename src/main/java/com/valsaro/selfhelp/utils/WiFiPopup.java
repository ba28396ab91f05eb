package com.valsaro.selfhelp.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.view.control.PopupDialog;

/**
 * Class to manage the accept/decline pop-up dialog that offers to turn off
 * the WiFi connection.
 * 
 * The caller creates and processes the instance of this class. It contains the
 * PopupDialog.
 * 
 * The caller should invoke the destroy() method in the pop-up when it is no
 * longer needed.
 */

public class WiFiPopup implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    private final PopupDialog mDialog;
    /**
     * Set on any click and never reset, so onDismiss reports a decline only when the dialog closes
     * without a click.
     */
    private boolean mButtonClicked;
    private WiFiPopupListener mListener;

    /**
     * Create the pop-up with the default caption
     * 
     * @param context
     *            The callers context
     * @param listener
     *            The WiFiPopupListener that will process the result
     */
    public WiFiPopup(Context context, WiFiPopupListener listener) {
        this(context, listener, R.string.wifierror_caption);
    }

    /**
     * Create the pop-up.
     * 
     * @param context
     *            The callers context
     * @param listener
     *            The WiFiPopupListener that will process the result
     * @param messageId
     *            Identifies the caption that will be displayed
     */
    public WiFiPopup(Context context, WiFiPopupListener listener,
            int messageId) {
        mListener = listener;

        // This object receives the dialog's click and dismiss callbacks.
        mDialog = PopupDialog.create(context,
                context.getString(R.string.wifierror_title), 0,
                context.getString(messageId),
                context.getString(R.string.accept),
                context.getString(R.string.no_thanks), this, this, this, true);
    }

    /**
     * Releases the listener and dismisses the dialog if it is showing.
     */
    public void destroy() {
        // Cleared first so the dismissal below reports nothing to the caller.
        mListener = null;
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Handles a button click. The positive button turns the WiFi connection
     * off temporarily; the listener is told which choice was made.
     * 
     * @param iface
     *            A DialogInterface
     * @param which
     *            The identifier of the selected button
     */
    public void onClick(DialogInterface iface, int which) {
        // Set before the listener check so a dismissal following a click never sends a second
        // response.
        mButtonClicked = true;
        // After destroy() a click does nothing, not even turning WiFi off.
        if (mListener != null) {
            boolean turnWiFiOff = which == DialogInterface.BUTTON_POSITIVE;
            if (turnWiFiOff) {
                // Turn off the WiFi connection
                WiFiMonitor.disableWiFiConnectionTemporarily();
            }
            mListener.onWiFiPopupResponse(turnWiFiOff);
        }
    }

    /**
     * Respond to a dismissal without a button click (e.g. the back button)
     * by reporting a decline to the listener. If a button was pressed, we do
     * nothing.
     * 
     * @param dialog
     *            The DialogInterface
     */
    public void onDismiss(DialogInterface dialog) {
        if (!mButtonClicked) {
            if (mListener != null) {
                mListener.onWiFiPopupResponse(false);
            }
        }
    }

    public interface WiFiPopupListener {
        /**
         * This method is called with the user's response to the pop-up
         * 
         * @param turnWiFiOff
         *            TRUE for the accept button. FALSE otherwise
         */
        void onWiFiPopupResponse(boolean turnWiFiOff);
    }
}
