/*
 * Turns a payment error message into a localized user-facing string by case-insensitive substring
 * matching on a few fixed phrases. It also offers two yes/no checks for the same phrases.
 */
package com.valsaro.selfhelp.myaccount.payment;

import android.content.Context;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.utils.Utils;

public class PaymentUtils {

    /**
     * Phrases are tested in a fixed order, so a message containing both "temporary connection" and
     * "system error" gets the temporary-connection text. A blank or unmatched message falls back
     * to the system-error text. For example, "Unable To Process card" lowercases to a match on
     * "unable to process" and returns payment_confirmation_error.
     */
    public static String makePaymentErrorText(String paymentErrorMsg) {
        final Context context = MyAccountApplication.getContext();
        if (Utils.isBlank(paymentErrorMsg)) {
            return context.getString(R.string.submit_payment_error_msg_system_error);
        }
        if (paymentErrorMsg.toLowerCase().contains("temporary connection")) {
            return context.getString(R.string.submit_payment_error_msg_temp_connection_problem);
        } else if (paymentErrorMsg.toLowerCase().contains("system error")) {
            return context.getString(R.string.submit_payment_error_msg_system_error);
        } else if (paymentErrorMsg.toLowerCase().contains("unable to process")) {
            return context.getString(R.string.payment_confirmation_error);
        }
        return context.getString(R.string.submit_payment_error_msg_system_error);
    }

    /**
     * Unlike makePaymentErrorText there is no blank check here, so callers must pass a non-null
     * message.
     */
    public static boolean isUnableToProcessPayment(CharSequence paymentErrorMsg) {
        return  paymentErrorMsg.toString().toLowerCase().contains("unable to process");
    }
    public static boolean isSystemErrorPayment(CharSequence paymentErrorMsg) {
        return  paymentErrorMsg.toString().toLowerCase().contains("system error");
    }
}
