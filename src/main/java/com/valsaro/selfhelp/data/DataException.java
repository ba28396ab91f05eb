/*
 * Checked exception that carries a negative error code and an optional cause, and turns the code
 * into a localized message for the user. Constructors without a code use SERVER_ERROR. getMessage
 * and toString return the user message, while getErrorText returns the code and cause for logs.
 */
package com.valsaro.selfhelp.data;

import com.valsaro.selfhelp.DeviceConfig;
import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;

public class DataException extends Exception {

    public static final int NETWORK_ERROR = -1;
    public static final int SERVER_ERROR = -2;
    public static final int WIFI_ERROR = -3;
    public static final int PREPAID_ERROR = -4;
    public static final int BUSGOV_ERROR = -5;
    public static final int INTL_ROAMING_ERROR = -6;
    public static final int NO_DATA_ERROR = -7;
    public static final int MMS_ROUTING_ERROR = -8;

    private final int errorCode;

    public DataException(Exception e, int errorCode) {
        super(e);
        this.errorCode = errorCode;
    }

    public DataException() {
        this(null, SERVER_ERROR);
    }
    
    public DataException(Exception e) {
        this(e, SERVER_ERROR);
    }

    public DataException(int errorCode) {
        this(null, errorCode);
    }

    public CharSequence getUserMessage() {
        int resource;
        // NETWORK_ERROR, SERVER_ERROR, NO_DATA_ERROR, MMS_ROUTING_ERROR and any unknown code have
        // no text of their own, so they all fall back to the network error text.
        switch (errorCode) {
        case WIFI_ERROR:
        	resource = R.string.wifierror_text;
        	break;
        case PREPAID_ERROR:
            resource = R.string.prepaid_error;
            break;
        case BUSGOV_ERROR:
            resource = R.string.bill_govt_msg;
            break;
        case INTL_ROAMING_ERROR:
        	resource = R.string.intl_roaming_error;
        	break;
        case NO_DATA_ERROR:
        	resource = getNetworkErrorMessage();
        	break;
        case MMS_ROUTING_ERROR:
        	resource = getNetworkErrorMessage();
        	break;
        default:
            resource = getNetworkErrorMessage();
        }
        return MyAccountApplication.getResText(resource);
    }

    private int getNetworkErrorMessage() {
        // Data-only devices get their own variant of the network error text.
        return DeviceConfig.isDeviceDataOnly() ? R.string.network_error_tablets : R.string.network_error;
    }

    @Override
    public String getMessage() {
    	// Because this overrides getMessage, the cause's message never appears here; use
    	// getErrorText to see it.
    	return getUserMessage().toString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        StringBuilder sb = new StringBuilder();
        // For the no-argument constructor this yields "-2: null".
        sb.append(errorCode).append(": ").append(getCause() == null ? "null" : getCause());
        return sb.toString();
    }

    @Override
    public String toString() {
        return getMessage();
    }
    
}
