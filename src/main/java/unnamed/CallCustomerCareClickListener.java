/*
 * Dials customer care: on a click it reads the number from the call-us text view, reduces it to
 * its dialable network portion, and starts a call intent with a tel URI.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.ui.CallCustomerCareActivity;

/**
 * Call button of Call Customer Care: calls the number shown in the "call us at" text.
 */
public class CallCustomerCareClickListener implements OnClickListener {

    private final CallCustomerCareActivity activity;
    private final TextView callUsAtText;

    public CallCustomerCareClickListener(CallCustomerCareActivity activity, TextView callUsAtText) {
        this.activity = activity;
        this.callUsAtText = callUsAtText;
    }

    @Override
    public void onClick(View v) {
        try {
            // extractNetworkPortion keeps the dialable characters, so text around the number is
            // dropped.
            String number = PhoneNumberUtils.extractNetworkPortion(callUsAtText.getText().toString());
            // If the text holds no dialable characters, the result is empty and no call is
            // attempted.
            if (number != null && number.length() > 0) {
                // ACTION_CALL places the call directly rather than opening the dialer; if starting
                // it throws, the catch logs the exception.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }
}
