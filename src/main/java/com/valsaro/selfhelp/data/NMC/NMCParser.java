/*
 * Fetches account, billing, usage, payment and subscription data over NMCServer report calls and
 * copies the fields of each reply into the model object the caller passes in or gets back. Direct
 * reports return a JSON object whose "data" member is read through getSuccessfulData. ESP
 * passthrough reports take a JSON body holding a REST path in "query" plus a "jsonConvert" flag,
 * and hand back a "serverResponse" string that the matching ESP parser class reads. Some usage and
 * agreement requests skip NMC and go straight to the parent handler's mESPServer. Several alert
 * requests set the parent's mMetricKey for the length of their calls. Any report without a
 * successful "data" member records an error metric and ends the request with a DataException.
 */
package com.valsaro.selfhelp.data.NMC;

import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;

import com.valsaro.selfhelp.DeviceConfig;
import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.ESP.AccountActivityEventParser;
import com.valsaro.selfhelp.data.ESP.ApplyCouponParser;
import com.valsaro.selfhelp.data.ESP.BillingHistoryParser;
import com.valsaro.selfhelp.data.ESP.ChangeFeaturesParser;
import com.valsaro.selfhelp.data.ESP.ChangePasswordParser;
import com.valsaro.selfhelp.data.ESP.ChangeRatePlanParser;
import com.valsaro.selfhelp.data.ESP.E911AddressParser;
import com.valsaro.selfhelp.data.ESP.EligibleFeaturesParser;
import com.valsaro.selfhelp.data.ESP.EligibleRatePlansParser;
import com.valsaro.selfhelp.data.ESP.HandsetOrderStatusParser;
import com.valsaro.selfhelp.data.ESP.PasswordResetParser;
import com.valsaro.selfhelp.data.ESP.PermissionsParser;
import com.valsaro.selfhelp.data.ESP.SubscriberAgreementParser;
import com.valsaro.selfhelp.data.ESP.UnbilledUsageParser;
import com.valsaro.selfhelp.data.ESP.ValidateChangeFeatureParser;
import com.valsaro.selfhelp.data.ESP.ValidateChangeRatePlanParser;
import com.valsaro.selfhelp.data.RequestHandler;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.AccountActivityEventsData;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.data.model.AuthorizationData;
import com.valsaro.selfhelp.data.model.BillingData;
import com.valsaro.selfhelp.data.model.BillingHistoryData;
import com.valsaro.selfhelp.data.model.BillingHistoryDetailData;
import com.valsaro.selfhelp.data.model.ChangeFeaturesPostpaidData;
import com.valsaro.selfhelp.data.model.ChangeFeaturesPrepaidData;
import com.valsaro.selfhelp.data.model.ChangePasswordData;
import com.valsaro.selfhelp.data.model.ChangeRatePlanData;
import com.valsaro.selfhelp.data.model.CheckInternetReport;
import com.valsaro.selfhelp.data.model.CouponRefillData;
import com.valsaro.selfhelp.data.model.CouponRefillLookupData;
import com.valsaro.selfhelp.data.model.CurrentActivityData;
import com.valsaro.selfhelp.data.model.CurrentActivityMSISDNData;
import com.valsaro.selfhelp.data.model.E911AddressData;
import com.valsaro.selfhelp.data.model.EasyPayLookupData;
import com.valsaro.selfhelp.data.model.EasyPayManageData;
import com.valsaro.selfhelp.data.model.EligibleFeaturesPostpaidData;
import com.valsaro.selfhelp.data.model.EligibleFeaturesPrepaidData;
import com.valsaro.selfhelp.data.model.EligibleRatePlansData;
import com.valsaro.selfhelp.data.model.EmployeeStatusData;
import com.valsaro.selfhelp.data.model.HandsetOrderStatusData;
import com.valsaro.selfhelp.data.model.LoginResponseData;
import com.valsaro.selfhelp.data.model.MakePaymentResponseData;
import com.valsaro.selfhelp.data.model.ManualPaymentData;
import com.valsaro.selfhelp.data.model.MultiPlanData;
import com.valsaro.selfhelp.data.model.MultilineAvailableData;
import com.valsaro.selfhelp.data.model.PAHRegistrationResponseData;
import com.valsaro.selfhelp.data.model.PaperlessStatusData;
import com.valsaro.selfhelp.data.model.PasswordResetData;
import com.valsaro.selfhelp.data.model.PaymentAlertData;
import com.valsaro.selfhelp.data.model.PaymentAlertDisplayData;
import com.valsaro.selfhelp.data.model.PaymentCardLookupData;
import com.valsaro.selfhelp.data.model.PaymentHistoryData;
import com.valsaro.selfhelp.data.model.PaymentInfoData;
import com.valsaro.selfhelp.data.model.PlansServicesData;
import com.valsaro.selfhelp.data.model.RegisterFromDeviceResponseData;
import com.valsaro.selfhelp.data.model.ServiceChangeData;
import com.valsaro.selfhelp.data.model.ServiceLinesData;
import com.valsaro.selfhelp.data.model.SetPaperlessResponseData;
import com.valsaro.selfhelp.data.model.StoredPaymentSaveData;
import com.valsaro.selfhelp.data.model.UpgradeAvailableData;
import com.valsaro.selfhelp.data.model.UpsellIDCAlertData;
import com.valsaro.selfhelp.data.model.UpsellIDCMMAlertData;
import com.valsaro.selfhelp.data.model.UsageAlertDisplayData;
import com.valsaro.selfhelp.data.model.UsageDataAlertData;
import com.valsaro.selfhelp.data.model.UsageMessagesAlertData;
import com.valsaro.selfhelp.data.model.UsageMinutesAlertData;
import com.valsaro.selfhelp.data.model.ValidateChangeFeaturePostpaidData;
import com.valsaro.selfhelp.data.model.ValidateChangeFeaturePrepaidData;
import com.valsaro.selfhelp.data.model.ValidateChangeRatePlanData;
import com.valsaro.selfhelp.data.model.ValidateRenewEarlyData;
import com.valsaro.selfhelp.data.model.VestaCreditCardLookupData;
import com.valsaro.selfhelp.data.model.VestaPaymentData;
import com.valsaro.selfhelp.data.model.VestaPaymentMethodsData;
import com.valsaro.selfhelp.data.model.VestaTaxData;
import com.valsaro.selfhelp.data.model.WidgetPaymentData;
import com.valsaro.selfhelp.data.model.WidgetUsageData;
import com.valsaro.selfhelp.utils.StringPair;
import com.valsaro.selfhelp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMCParser {
    /**
     * Charset for every URLEncoder call here; Java platforms must support UTF-8, so
     * encodeQueryValue's UnsupportedEncodingException branch is not expected to run.
     */
    private static final String DEFAULT_ENCODING = "UTF-8";
    /**
     * Content type used only when uploading metrics; every other upload and passthrough body is
     * sent as MIME_JSON.
     */
    private static final String MIME_CSV = "text/csv";
    private static final String MIME_JSON = "text/json";
    /**
     * Accepted patterns handed to Utils.parseDate by parseDate, covering slash and dash
     * two-digit-year dates such as "03/15/24" or "03-15-24".
     */
    private static final String[] dateFormats = {"MM/dd/yy", "MM-dd-yy"};

    /**
     * Each parser builds its own NMCServer from the same parent, so the cache and manifest calls
     * below only reach this instance's server.
     */
    private final NMCServer mNMCServer;
    /**
     * Shared with NMCServer; this class reads its mESPServer and sCurrentRequestType and writes
     * its mMetricKey.
     */
    private final RequestHandler mParent;

    public NMCParser( RequestHandler parent ) {
        mNMCServer = new NMCServer( parent );
        mParent = parent;
    }

    public void downloadManifest () {
        mNMCServer.downloadManifest();
    }

    public void clearCache() {
        mNMCServer.clearCache();
    }

    public void clearCache(DataObject.DataObjectType dataType) {
        mNMCServer.clearCache(dataType);
    }

    /**
     * A null reply or one without "success" counts as a valid data plan; only an explicit
     * "success": false marks the plan as not valid.
     */
    public CheckInternetReport requestCheckInternetReport(final String input) throws DataException {
        CheckInternetReport data = new CheckInternetReport();
        final JSONObject json = mNMCServer.uploadReport( NMCServer.ReportId.CHK_INTERNET_700, input, MIME_JSON );
        if (json != null) {
        	data.setValidDataPlan( json.optBoolean("success", true) );
        } else {
        	data.setValidDataPlan( true );
        }
        return data;
    }

    /**
     * Billing fields are filled only for post-paid accounts; any other type returns with just the
     * account type set. mMetricKey is "PAA" while the summary is fetched and is cleared in
     * finally, so a thrown DataException never leaves it set for the next request.
     */
    public PaymentAlertData requestPaymentData() throws DataException {
        final PaymentAlertData data = new PaymentAlertData();
        final AccountTypeData accountType = requestAccountTypeData();
        data.setAccountType( accountType.getAccountType() );
        if (accountType.isPostPaid()) {
            mParent.mMetricKey = "PAA";
            try {
                final BillingData billingData = new BillingData();
                getBillingDataForAlerts( billingData );
                // getBillingDataForAlerts stores the due date already reformatted by reformatDate,
                // and this parses that string back into a Date; if no pattern in dateFormats
                // matches, the result is whatever Utils.parseDate gives for unparsable text.
                data.setPaymentDueDate( parseDate(billingData.getPaymentDueDate()) );
                data.setHasBalance( billingData.getHasBalance() );
            } finally {
                mParent.mMetricKey = null;
            }
        }
        return data;
    }
    
    /**
     * Post-paid accounts get balance and due date from the account summary plus the plan name and
     * included minutes from the plans report; other account types get an object with nothing set.
     */
    public PaymentAlertDisplayData requestPaymentDisplayData() throws DataException {
        final PaymentAlertDisplayData data = new PaymentAlertDisplayData();
        final AccountTypeData accountType = requestAccountTypeData();

        if (accountType.isPostPaid()) {
            final BillingData billingData = new BillingData();
            getBillingDataForAlerts( billingData );
            data.setCurrentBalance( billingData.getCurrentBalance() );
            data.setPaymentDueDate( billingData.getPaymentDueDate() );
        	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.PLAN_AND_SERVICES_703 );
        	// getPlanName runs getSuccessfulData on the same reply object again, so only one web
        	// call is made for the plans report.
        	JSONObject ps = getSuccessfulData(o, NMCServer.ReportId.PLAN_AND_SERVICES_703);
        	data.setPlanName( getPlanName(o) );
        	// The plans report keys included minutes under a label ending in " - "; getPlanName
        	// skips such keys for the same reason. A missing or blank value becomes "0".
        	String value = ps.optString("Anytime Minutes - ");
        	if (Utils.isBlank(value)) {
        		value = "0";
        	}
        	data.setIncludedWheneverMinutes(value);
        }
        return data;
    }

    /**
     * Fills the alert subset of BillingData from the account summary report. The balance comes
     * from "Amount Due" when present; otherwise from the text after '$' in "Amount Due By", which
     * also supplies the due date when "nextDueDate" left it empty. Balance, due date and start
     * date are stored as strings, with dates passed through reformatDate.
     */
    private void getBillingDataForAlerts( final BillingData data ) throws DataException {
        final NMCServer.ReportId report = NMCServer.ReportId.ACCT_SUMMARY_701;
        JSONObject o = mNMCServer.makeWebCall(report);
        JSONObject as = getSuccessfulData( o, report );

        data.setAsOfTime( convertAsOfTime(as.optString("As of")) );
        data.setPaymentDueDate( reformatDate(as.optString("nextDueDate")) );

        String amtDue = as.optString("Amount Due");
        // "n/a" here turns into null through checkForNA, and trimDollar passes null through, so
        // the balance is stored as null rather than "n/a".
        if (Utils.isNotBlank(amtDue)) {
            data.setCurrentBalance( trimDollar( checkForNA(amtDue) ) );
        } else {
            amtDue = as.optString("Amount Due By");
            // Example: "03/15 $42.10" gives balance "42.10" and, if no due date was set,
            // getNoYearDate("03/15 ") picks the 15 March nearest to today. Text without '$' leaves
            // the balance unset.
            if (Utils.isNotBlank(amtDue)) {
                int dollarSign = amtDue.indexOf('$');
                if (dollarSign != -1) {
                    data.setCurrentBalance( amtDue.substring(dollarSign+1) );
                    if (Utils.isEmpty(data.getPaymentDueDate())) {
                        data.setPaymentDueDate( getNoYearDate(amtDue.substring(0, dollarSign)) );
                    }
                }
            }
        }
        // hasBalance is true only for a strictly positive parsed balance; zero, negative or
        // unparsable values give false.
        data.setHasBalance( Utils.parseNumberValue(data.getCurrentBalance()) > 0 ? true : false );

        data.setMinutesStartDate( reformatDate(as.optString("New Min Start")) );
        data.setFlexpayRefillBalance( trimDollar(as.optString( "FlexAccount" ) ) );
    }

    /**
     * With the data alert enabled, minutes come from the ESP unbilled usage summary under metric
     * key "USA_ESP"; otherwise from the NMC usage details report under "USA_NMC". In both paths
     * the key is cleared in finally.
     */
    public void requestUsageMinutesAlertData( final UsageMinutesAlertData data, final boolean isDataUsageAlertEnabled ) throws DataException {
        if(isDataUsageAlertEnabled)
        {
            mParent.mMetricKey = "USA_ESP";
            try {
                // A null MSISDN routes requestUnbilledUsage to the parent's ESP server; "VOICE" in
                // the list chooses the full post-paid request, and for prepaid or flexpay accounts
                // the list is ignored.
                String espResponse = requestUnbilledUsage(data.getAccountType(), null, "VOICE", "MESSAGES", "DATA", "REALTIMEDATA");
                UnbilledUsageParser.parseUnbilledUsageSummary( espResponse, data, data.getAccountType());
            } finally {
                mParent.mMetricKey = null;
            }
        }
        else
        {
            mParent.mMetricKey = "USA_NMC";

            try {
                JSONObject o = mNMCServer.makeWebCall(NMCServer.ReportId.USAGE_DETAILS_702);
                JSONObject ud = getSuccessfulData(o, NMCServer.ReportId.USAGE_DETAILS_702);
                // The "Whenever" value is "used/total" text, e.g. "120/500" gives used 120 and
                // total 500; "unlimited" gives Integer.MAX_VALUE for both.
                String text = ud.optString("Whenever");
                int used = getUsedOf(text);
                int total = getTotalOf(text);
                // Any total of 99999 or more, including the Integer.MAX_VALUE that getTotalOf
                // returns for "unlimited", is treated as unlimited minutes.
                if (total >= 99999) {
                    data.setMinutesUnlimited(true);
                }
                data.setNextBillCycleStartDate( parseDate( ud.optString( "nextBillCycleStartDate") ) );
                data.setMinutesAmountUsedInt( used );
                data.setTotalMinutesAmountInt( total );
            } finally {
                mParent.mMetricKey = null;
            }
        }
    }

    /**
     * Same two paths and metric keys as the minutes alert. On the NMC path a message bucket is
     * flagged only when one of the message labels has a value.
     */
    public void requestUsageMessagesAlertData( final UsageMessagesAlertData data, final boolean isDataUsageAlertEnabled ) throws DataException {
        if(isDataUsageAlertEnabled)
        {
            mParent.mMetricKey = "USA_ESP";
            try {
                String espResponse = requestUnbilledUsage(data.getAccountType(), null, "VOICE", "MESSAGES", "DATA", "REALTIMEDATA");
                UnbilledUsageParser.parseUnbilledUsageSummary( espResponse, data, data.getAccountType());
            } finally {
                mParent.mMetricKey = null;
            }
        }
        else
        {
            mParent.mMetricKey = "USA_NMC";

            try {
                JSONObject o = mNMCServer.makeWebCall(NMCServer.ReportId.USAGE_DETAILS_702);
                JSONObject ud = getSuccessfulData(o, NMCServer.ReportId.USAGE_DETAILS_702);
                // Labels are tried in a fixed order and the first non-blank value wins; the same
                // chain is used in requestUsageOverageData, so both read one label for the same
                // reply.
                String text = ud.optString("Bundled Messages");
                if (Utils.isBlank(text)) {
                    text = ud.optString("SMS messages");
                }
                if (Utils.isBlank(text)) {
                    text = ud.optString("SMS Messages");
                }
                if (Utils.isBlank(text)) {
                    text = ud.optString("Messages");
                }
                if (Utils.isNotBlank(text)) {
                    int used = getUsedOf(text);
                    int total = getTotalOf(text);
                    data.setMessagesAmountUsedInt(used);
                    data.setTotalMessagesAmountInt(total);
                    if (total >= 99999) {
                        data.setMessagesUnlimited(true);
                    }
                    data.setHasMessageBucket(true);
                }
                data.setNextBillCycleStartDate( parseDate( ud.optString( "nextBillCycleStartDate") ) );
            } finally {
                mParent.mMetricKey = null;
            }
        }
    }

    /**
     * Prepaid accounts fetch the default unbilled usage. Post-paid accounts ask for voice and
     * messages as well only when a minutes or messages alert is enabled; otherwise only DATA and
     * REALTIMEDATA are named, which sends requestUnbilledUsage to the data-only request. Account
     * types matching neither branch fetch nothing.
     */
    public void requestUsageDataAlertData( final UsageDataAlertData data ) throws DataException {
        mParent.mMetricKey = "USA_ESP";
        try {
            final AccountTypeData.AccountType account = data.getAccountType();
            if (account == AccountTypeData.AccountType.PREPAID) {
                String espResponse = requestUnbilledUsage(data.getAccountType(), null);
                UnbilledUsageParser.parseUnbilledUsageSummary(espResponse, data, data.getAccountType());
            } else if (account.isAnyPostPaid()) {
                String espResponse;
                if (MyAccountPersistence.isUsageMinutesAlertEnabled() || MyAccountPersistence.isUsageMessagesAlertEnabled()) {
                    espResponse = requestUnbilledUsage(data.getAccountType(), null, "VOICE", "MESSAGES", "DATA", "REALTIMEDATA");
                } else {
                    espResponse = requestUnbilledUsage(data.getAccountType(), null, "DATA", "REALTIMEDATA");
                }
                UnbilledUsageParser.parseUnbilledUsageSummary(espResponse, data, data.getAccountType());
            }
        } finally {
            mParent.mMetricKey = null;
        }
    }

    /**
     * The upgrade lookup runs only when the model says the alert is supported for the account type
     * just set; metric key "ADA" is set for both the account type and upgrade calls and cleared in
     * finally.
     */
    public UpsellIDCAlertData requestUpsellIDCAlertData() throws DataException {
        final UpsellIDCAlertData data = new UpsellIDCAlertData();
        mParent.mMetricKey = "ADA";
        try {
            final AccountTypeData accountType = requestAccountTypeData();
            data.setAccountType(accountType.getAccountType());
            if (data.isAlertSupported()) {
                final UpgradeAvailableData upg = new UpgradeAvailableData();
                requestUpgradeAvailableDataPostpaid(upg);
                data.setAvailableUpgrades(upg.getAvailableUpgrades());
            }
        } finally {
            mParent.mMetricKey = null;
        }
        return data;
    }

    /**
     * Same flow and metric key as requestUpsellIDCAlertData, filling the MM variant of the alert
     * model.
     */
    public UpsellIDCMMAlertData requestUpsellIDCMMAlertData() throws DataException {
        final UpsellIDCMMAlertData data = new UpsellIDCMMAlertData();
        mParent.mMetricKey = "ADA";
        try {
            final AccountTypeData accountType = requestAccountTypeData();
            data.setAccountType(accountType.getAccountType());
            if (data.isAlertSupported()) {
                final UpgradeAvailableData upg = new UpgradeAvailableData();
                requestUpgradeAvailableDataPostpaid(upg);
                data.setAvailableUpgrades(upg.getAvailableUpgrades());
            }
        } finally {
            mParent.mMetricKey = null;
        }
        return data;
    }

    
    /**
     * getPlanName runs getSuccessfulData itself, so a failed plans report throws DataException
     * from here.
     */
    public void requestUsageOveragePlanNameData( final UsageAlertDisplayData data ) throws DataException {
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.PLAN_AND_SERVICES_703 );
    	data.setPlanName( getPlanName(o) );
    }
    
    /**
     * Minutes and messages are both read from one usage details reply. A negative remainder
     * becomes an overage: used 520 of 500 gives remaining -20, so overage "20" is set and the
     * remaining field stays unset; used 120 of 500 sets remaining "380" and no overage.
     */
    public void requestUsageOverageData( final UsageAlertDisplayData data ) throws DataException {
        JSONObject object702 = mNMCServer.makeWebCall(NMCServer.ReportId.USAGE_DETAILS_702);
        JSONObject o = object702;
        JSONObject ud = getSuccessfulData(o, NMCServer.ReportId.USAGE_DETAILS_702);
        String text = ud.optString("Whenever");
        int used = getUsedOf(text);
        int total = getTotalOf(text);
        // getUsedOf and getTotalOf return Integer.MAX_VALUE for "unlimited", so "unlimited" for
        // both gives remaining 0, and "30/unlimited" gives a very large remaining count.
        int remaining = total - used;
        int overage;
        data.setMinutesAmountUsed(Integer.toString(used));
        if (remaining >= 0) {
            overage = 0;
        } else {
            overage = -remaining;
        }
        if (overage > 0) {
            data.setMinutesOverage(Integer.toString(overage));
        } else {
            data.setMinutesAmountRemaining(Integer.toString(total-used));
        }
        data.setTotalMinutes(Integer.toString(total));
        text = ud.optString("Bundled Messages");
        if (Utils.isBlank(text)) {
            text = ud.optString("SMS messages");
        }
        if (Utils.isBlank(text)) {
            text = ud.optString("SMS Messages");
        }
        if (Utils.isBlank(text)) {
            text = ud.optString("Messages");
        }
        // Message fields are set only when one of the message labels has text; otherwise the model
        // keeps whatever message values it already held.
        if (Utils.isNotBlank(text)) {
            used = getUsedOf(text);
            total = getTotalOf(text);
            remaining = total - used;
            if (remaining >= 0) {
                overage = 0;
            } else {
                overage = -remaining;
            }
            if (overage > 0) {
                data.setMessagesOverage(Integer.toString(overage));
            } else {
                // When the message total is 0 the remaining amount is written as "0" instead of
                // the computed difference.
                if(total==0)
                {
                    data.setMessagesAmountRemaining("0");
                }
                else
                {
                    data.setMessagesAmountRemaining(Integer.toString(remaining));
                }
            }
            data.setMessagesAmountUsed(Integer.toString(used));
            data.setTotalMessages(Integer.toString(total));
        }
        // This report uses "asofDateValue" for its timestamp, while the account summaries use "As
        // of" or "asOf"; the next cycle date is stored as raw text here, unlike the alert paths
        // that parse it.
        data.setAsOfTime(convertAsOfTime(ud.optString("asofDateValue")));
        data.setNextBillCycleStartDate(ud.optString("nextBillCycleStartDate"));
    }


    /**
     * Post-paid overage figures come from the ESP unbilled usage summary with all four usage
     * types, in place of the NMC usage details report.
     */
    public void requestUsageOverageDataPostpaid( UsageAlertDisplayData data ) throws DataException {
        String espResponse = requestUnbilledUsage(data.getAccountType(), null, "VOICE", "MESSAGES", "DATA", "REALTIMEDATA");
        UnbilledUsageParser.parseUnbilledUsageSummary( espResponse, data, data.getAccountType());
    }

	public AccountTypeData requestAccountTypeData() throws DataException {
		return mNMCServer.requestAccountTypeData();
	}
	
	/**
	 * Needs two reports in order, account summary then billing summary, then an authorization
	 * lookup; a failure in any one throws DataException after earlier fields have already been
	 * written to data.
	 */
	public void requestBillingDataNonPrepaid( BillingData data ) throws DataException {
		NMCServer.ReportId report = NMCServer.ReportId.ACCT_SUMMARY_735;
		JSONObject o = mNMCServer.makeWebCall( report );
    	JSONObject as = getSuccessfulData(o, report);
    	
    	data.setAsOfTime( convertAsOfTime(as.optString("asOf")) );
    	data.setCurrentBalance( trimDollar(checkForNA(as.optString("amountDue"))) );
    	data.setPaymentDueDate( reformatDate(as.optString("nextDueDate")) );
    	data.setHasBalance( Utils.parseNumberValue(data.getCurrentBalance()) > 0 ? true : false );
    	data.setMinutesStartDate( reformatDate(as.optString("newMinStart")) );
    	data.setFlexpayRefillBalance( trimDollar(as.optString( "flexAccount" ) ) );
        
        report = NMCServer.ReportId.BILLING_SUMMARY_736;
        o = mNMCServer.makeWebCall( report );
    	JSONObject bs = getSuccessfulData(o, report);
    	
    	data.setLastPaymentReceived( trimDollar(checkForNA(bs.optString("paymentReceived"))) );
    	data.setPastDueAmount( trimDollar(bs.optString("pastDue")) );
    	data.setHasPastDueAmount( Utils.parseNumberValue(data.getPastDueAmount()) > 0 ? true : false );
    	// A missing "easyPay" key defaults to "R"; only "R" in any case means easy pay is off, and
    	// every other value means on.
    	data.setEasyPay( "R".equalsIgnoreCase(bs.optString("easyPay", "R")) ? false : true );
        String daysUntilPaymentDate = bs.optString("daysUntilPaymentDate");
        // A blank value is replaced with "-1" before parsing, so the model receives -1 when the
        // report gives no day count.
        if (Utils.isBlank(daysUntilPaymentDate)) {
            daysUntilPaymentDate = "-1";
        }
        data.setDaysUntilPaymentDate( Utils.parseNumberValue(daysUntilPaymentDate) );
    	
    	// Passing false makes the permissions call even for prepaid accounts.
    	data.setAuthorizationData( requestAuthorizationData(false) );
	}
	
	/**
	 * Prepaid billing is filled from two ESP replies, unbilled usage first and subscriber
	 * agreement second, each parsed into the same object.
	 */
	public void requestBillingDataPrepaid(BillingData data) throws DataException {
		String espResponse = requestUnbilledUsage( data.getAccountType(), null );
		UnbilledUsageParser.parseUnbilledUsageSummary( espResponse, data, data.getAccountType() );
		espResponse = requestSubscriberAgreeement( data.getAccountType(), null );
		SubscriberAgreementParser.parseSubscriberAgreement( espResponse, data, data.getAccountType() );
	}
	
	/**
	 * A reply without "success": true yields an empty history instead of throwing. Each key is a
	 * label and each value an amount with any leading '$' removed; entries are sorted by label
	 * before being added.
	 */
	public PaymentHistoryData requestPaymentHistoryActivityData() throws DataException {
		JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.PAYMENT_HISTORY_706 );
		PaymentHistoryData data = new PaymentHistoryData();
		boolean success = o.optBoolean("success");
		if (success) {
	    	JSONObject ph = getSuccessfulData(o, NMCServer.ReportId.PAYMENT_HISTORY_706);
	    	Iterator<?> i = ph.keys();
	    	ArrayList<StringPair> dates = new ArrayList<StringPair>();
	    	while (i.hasNext()) {
	    		String name = (String)i.next();
	    		if (name != null) {
	    			String value = trimDollar(ph.optString(name));
	    			dates.add( new StringPair(name, value));
	    		}
	    	}
            // Labels are compared by the integer before the first '.', so "2.x" sorts before
            // "10.x" (2 - 10 = -8). If either label lacks a '.' or a number there, the whole
            // labels are compared as strings.
            Collections.sort(dates, new Comparator<StringPair>() {
                public int compare(StringPair first, StringPair second) {
                    int i;
                    try {
                        String s1 = first.name;
                        String s2 = second.name;
                        int colon = s1.indexOf('.');
                        int n1 = Integer.parseInt(s1.substring(0, colon));
                        colon = s2.indexOf('.');
                        int n2 = Integer.parseInt(s2.substring(0, colon));
                        i = n1 - n2;
                    } catch (Exception e) {
                        i = first.name.compareTo(second.name);
                    }
                    return i;
                }
            });
            for (StringPair d : dates)
            {
                data.addHistoryElement(d.name, d.value);
            }
        }
		return data;
	}
	
	/**
	 * The order of the two ESP calls differs by account type, and flexpay omits "DATA" from the
	 * usage types. Types matching no branch leave data untouched.
	 */
	public void requestPlanServicesData( PlansServicesData data ) throws DataException {
		AccountTypeData.AccountType account = data.getAccountType();
		if (account == AccountTypeData.AccountType.PREPAID ) {
			String espResponse = requestUnbilledUsage( data.getAccountType(), null );
			UnbilledUsageParser.parseUnbilledUsageSummary( espResponse, data, data.getAccountType() );
			espResponse = requestSubscriberAgreeement( data.getAccountType(), null );
			SubscriberAgreementParser.parseSubscriberAgreement( espResponse, data, data.getAccountType() );
		} else if (account.isAnyPostPaid()) {
			String espResponse = requestSubscriberAgreeement( data.getAccountType(), null );
			SubscriberAgreementParser.parseSubscriberAgreement( espResponse, data, data.getAccountType() );
			espResponse = requestUnbilledUsage( data.getAccountType(), null, "VOICE", "MESSAGES", "DATA", "REALTIMEDATA" );
			UnbilledUsageParser.parseUnbilledUsageSummary( espResponse, data, account );
		} else if (account == AccountTypeData.AccountType.FLEXPAY ) {
			String espResponse = requestSubscriberAgreeement( data.getAccountType(), null );
			SubscriberAgreementParser.parseSubscriberAgreement( espResponse, data, data.getAccountType() );
			espResponse = requestUnbilledUsage( data.getAccountType(), null, "VOICE", "MESSAGES", "REALTIMEDATA" );
			UnbilledUsageParser.parseUnbilledUsageSummary( espResponse, data, account );
		}
	}
	
	/**
	 * The user's number loses a leading '1' only when it is 11 digits long, e.g. "15551234567"
	 * becomes "5551234567", so it matches the ten-digit MSISDN values the report returns.
	 */
	public ServiceLinesData requestServiceLinesData() throws DataException {
		ServiceLinesData data = new ServiceLinesData();
		String baseMSISDN = mNMCServer.getUserMSISDN();
		if (baseMSISDN.startsWith("1") && baseMSISDN.length() == 11) {
			baseMSISDN = baseMSISDN.substring(1);
		}
        try {
	        JSONObject jsonMSISDN = new JSONObject();
	        jsonMSISDN.put( "MSISDN", baseMSISDN );
			JSONObject o = mNMCServer.makeWebCall(NMCServer.ReportId.SERVICE_LINES_740, jsonMSISDN.toString(0), MIME_JSON);
			JSONObject jsonData = getSuccessfulData(o, NMCServer.ReportId.SERVICE_LINES_740);
			// The report is read as up to 24 numbered slots, "MSISDN0" to "MSISDN23"; blank slots
			// are skipped and later slots are still read.
			for (int i = 0; i < 24; i++) {
				String msisdn = jsonData.optString("MSISDN" + i, "");
				if (Utils.isNotBlank(msisdn)) {
					String name = jsonData.optString("MSISDN" + i + "Name");
					String status = jsonData.optString("MSISDN" + i + "AccountStatus");
					boolean user = Utils.stringsEqual(baseMSISDN, msisdn);
					// The user's own line is always listed; any other line only when its status is
					// "A" or "S", compared without case.
					if (user || "A".equalsIgnoreCase(status) || "S".equalsIgnoreCase(status)) {
						data.addServiceLine(msisdn, name, status, user);
					}
				}
			}
			data.moveUserToEnd();
        } catch (JSONException e){}
		return data;
	}
	
	/**
	 * Prepaid gets usage then agreement; post-paid and business or government get all four usage
	 * types; flexpay omits "DATA". Any other type leaves data untouched.
	 */
	public void requestCurrentActivityData( CurrentActivityData data ) throws DataException {
		if (data.isPrePaid()) {
			String espResponse = requestUnbilledUsage( data.getAccountType(), null );
			UnbilledUsageParser.parseUnbilledUsageSummary( espResponse, data, data.getAccountType() );
			espResponse = requestSubscriberAgreeement( data.getAccountType(), null );
			SubscriberAgreementParser.parseSubscriberAgreement( espResponse, data, data.getAccountType() );
		} else if (data.isPostPaid() || data.isBusinessOrGovernment()) {
			String espResponse = requestUnbilledUsage( data.getAccountType(), null, "VOICE", "MESSAGES", "DATA", "REALTIMEDATA" );
			UnbilledUsageParser.parseUnbilledUsageSummary( espResponse, data, data.getAccountType() );
		} else if (data.isFlexpay()) {
			String espResponse = requestUnbilledUsage( data.getAccountType(), null, "VOICE", "MESSAGES", "REALTIMEDATA" );
			UnbilledUsageParser.parseUnbilledUsageSummary( espResponse, data, data.getAccountType() );
		}
	}
	
	/**
	 * Passing the line's MSISDN makes requestUnbilledUsage build an ESP passthrough query for that
	 * line when the number is not blank; the final branch sends no usage types at all.
	 */
	public void requestCurrentActivityMSISDNData( CurrentActivityMSISDNData data ) throws DataException {
		String espResponse;
		if (data.isPostPaid() || data.isBusinessOrGovernment()) {
			espResponse = requestUnbilledUsage( data.getAccountType(), data.getMSISDN(), "VOICE", "MESSAGES", "DATA", "REALTIMEDATA" );
		} else if (data.isFlexpay()) {
			espResponse = requestUnbilledUsage( data.getAccountType(), data.getMSISDN(), "VOICE", "MESSAGES", "REALTIMEDATA" );
		} else {
			espResponse = requestUnbilledUsage( data.getAccountType(), data.getMSISDN() );
		}
		UnbilledUsageParser.parseUnbilledUsageSummary( espResponse, data, data.getAccountType() );
	}
	
	public void requestMultiPlanData( MultiPlanData data ) throws DataException {
		String espResponse = requestSubscriberAgreeement( data.getAccountType(), data.getMsisdn() );
		SubscriberAgreementParser.parseSubscriberAgreement( espResponse, data, data.getAccountType() );
	}
	
	public WidgetUsageData requestWidgetUsageData() throws DataException {
		WidgetUsageData data = new WidgetUsageData();
		return data;
	}

	public WidgetPaymentData requestWidgetPaymentData() throws DataException {
		WidgetPaymentData data = new WidgetPaymentData();
		return data;
	}
	
	/**
	 * With checkPrePaid true a prepaid account returns with only its account type set and no
	 * permissions call. Otherwise the account type picks the customerType query value, and the ESP
	 * reply is parsed into the returned object.
	 */
	public AuthorizationData requestAuthorizationData( boolean checkPrePaid ) throws DataException {
		AuthorizationData data = new AuthorizationData();
		AccountTypeData at = requestAccountTypeData();
		data.setAccountType( at.getAccountType() );
		// Account types not listed below keep the "POSTPAID" default.
		if (!checkPrePaid || at.getAccountType() != AccountTypeData.AccountType.PREPAID) {
			String customerType = "POSTPAID";
			if (at.getAccountType() == AccountTypeData.AccountType.FLEXPAY) {
				customerType = "FLEXPAY";
			} else if (at.getAccountType() == AccountTypeData.AccountType.POSTPAID) {
				customerType = "POSTPAID";
			} else if (at.getAccountType() == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT) {
				customerType = "POSTPAID";
			} else if (at.getAccountType() == AccountTypeData.AccountType.PREPAID) {
				customerType = "PREPAID";
			}
			// The passthrough body is assembled by hand as JSON; customerType comes only from the
			// fixed values above, so no escaping is applied.
			String query = String.format(
					"{\"query\":\"%s?customerType=%s&channelId=HANDSET&applicationId=MYACCOUNT\",\"jsonConvert\":false}",
					"/rest/selfcare/getPermissions",
					customerType
					);
			JSONObject o = mNMCServer.makeWebCall(NMCServer.ReportId.ESP_PASSTHROUGH_GET_PERMISSIONS, query, MIME_JSON);
			String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_GET_PERMISSIONS).optString("serverResponse");
			PermissionsParser.parsePermissions( espResponse, data );
		}
		return data;
	}
	
	/**
	 * Reads the account summary, the billing summary and the payment methods report in that order.
	 * The first two throw on failure; an unsuccessful payment methods reply just leaves names and
	 * payment types unset.
	 */
	public PaymentInfoData requestPaymentInfoData() throws DataException {
		PaymentInfoData data = new PaymentInfoData();

		AccountTypeData at = requestAccountTypeData();
		data.setAccountType( at.getAccountType() );

    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ACCT_SUMMARY_735 );
    	JSONObject as = getSuccessfulData(o, NMCServer.ReportId.ACCT_SUMMARY_735);
    	data.setAmountDue( trimDollar(checkForNA(as.optString("amountDue"))) );
    	data.setFlexAccountBalance( trimDollar(as.optString("flexAccount")) );
    	data.setPaymentDueDate( reformatDate(as.optString("nextDueDate")) );

    	o = mNMCServer.makeWebCall( NMCServer.ReportId.BILLING_SUMMARY_736 );
    	JSONObject bs = getSuccessfulData(o, NMCServer.ReportId.BILLING_SUMMARY_736);
    	data.setAmountPastDue( trimDollar(bs.optString("pastDue")) );
    	data.setEasyPay( "R".equalsIgnoreCase(bs.optString("easyPay", "R")) ? false : true );
    	
    	o = mNMCServer.makeWebCall( NMCServer.ReportId.PAYMENT_METHODS_711 );
		boolean success = o.optBoolean("success");
		if (success) {
	    	JSONObject pm = getSuccessfulData(o, NMCServer.ReportId.PAYMENT_METHODS_711);
	    	data.setFirstName( pm.optString("firstName") );
	    	data.setLastName( pm.optString("lastName") );
	    	data.setBanNumber( pm.optString("BANNumber") );
	    	data.setZipCode( pm.optString("zipCode") );
			JSONArray array = pm.optJSONArray("paymentTypes");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					PaymentInfoData.PaymentType paymentType = new PaymentInfoData.PaymentType();
					JSONObject jo = array.optJSONObject(i);
					// Display name is the card label from makeCCDisplayName, a space, and the
					// localized ending_in string, to which a caller can add the card's last
					// digits.
					paymentType.name = makeCCDisplayName( jo.optString("name") ) + " " +
							MyAccountApplication.getContext().getString(R.string.ending_in);
					paymentType.number = jo.optString("number");
			    	String type = jo.optString("type");
			    	// "CCP" maps to 101 and "ECP" to 102; any other type leaves the model's
			    	// default type value.
			    	if ("CCP".equals(type)) {
			    		paymentType.type = 101;
			    	} else if ("ECP".equals(type)) {
			    		paymentType.type = 102;
			    	}
			    	data.addPaymentType( paymentType );
				}
			}
		}
    	
		return data;
	}
	
	/**
	 * All three fields come from the billing summary report; absent keys give empty strings or
	 * false.
	 */
	public PaperlessStatusData requestPaperlessStatusData() throws DataException {
		PaperlessStatusData data = new PaperlessStatusData();
		
		JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.BILLING_SUMMARY_736 );
    	JSONObject json = getSuccessfulData(o, NMCServer.ReportId.BILLING_SUMMARY_736);
    	data.setPbStatus( json.optString("PBStatus") );
    	data.setTextReminderEnabled( json.optBoolean("textReminderEnabled") );
    	data.setEmail( json.optString("email") );
		
		return data;
	}
	
	/**
	 * Data-only devices skip the lookup. The additional services report is fetched only when the
	 * authorization level is 2 and the user is not an employee. Any exception inside, including
	 * DataException, is caught and dropped, so data keeps whatever upgrades it already had.
	 */
	public void requestUpgradeAvailableDataPostpaid( UpgradeAvailableData data ) throws DataException {
		try {
	        boolean isPAH = false;
	        if (!DeviceConfig.isDeviceDataOnly()) {
	        	AuthorizationData authData = requestAuthorizationData( false );
	        	if (authData.getAuthorization() == 2) isPAH = true;
	        	if (isPAH && !authData.isEmployee()) {
			    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ADDITIONAL_SERVICES_704 );
			    	JSONObject socs = getSuccessfulData(o, NMCServer.ReportId.ADDITIONAL_SERVICES_704);
			    	data.setAvailableUpgrades( fillAvailableUpgrades(socs) );
	        	}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only POSTPAID and FLEXPAY accounts get authorization; passing true skips the permissions
	 * call for prepaid. The phone number is set only when the model reports a valid multi-line
	 * setup.
	 */
	public MultilineAvailableData requestMultilineAvailableData() throws DataException {
		MultilineAvailableData data = new MultilineAvailableData();
		
		AccountTypeData at = requestAccountTypeData();
		if (at.getAccountType() == AccountTypeData.AccountType.POSTPAID || at.getAccountType() == AccountTypeData.AccountType.FLEXPAY) {
			AuthorizationData authData = requestAuthorizationData( true );
			data.setAuthorization( authData );
			if (data.isValidMultiline()) {
				data.setPhoneNumber( mNMCServer.getUserMSISDN() );
			}
		}

		return data;
	}
	
	/**
	 * The accountType parameter is added only for prepaid or flexpay accounts; others send the
	 * request without it.
	 */
	public void requestCouponRefillData( CouponRefillData data ) throws DataException {
		StringBuilder restApi = new StringBuilder();
		restApi.append( "/rest/subscriber/subscriber/applycoupon" );
		restApi.append( "?channelId=HANDSET&applicationId=MYACCOUNT" );
		if (data.isPrePaid()) {
			restApi.append( "&accountType=PREPAID" );
		} else if (data.isFlexpay()) {
			restApi.append( "&accountType=FLEXPAY" );
		}
		restApi.append( "&couponPIN=" );
		// The coupon PIN is URL-encoded so characters such as '&' or '=' cannot split the query
		// string.
		restApi.append( encodeQueryValue(data.getCouponCode()) );
		// jsonConvert is "false" here, as in most passthrough calls; password, billing and history
		// requests send "true".
		String nmcQuery = Utils.createJSONString( "query", restApi.toString(), "jsonConvert", "false" );
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
    	ApplyCouponParser.parseApplyCoupon( espResponse, data );
	}
	
	/**
	 * The request body comes from the model's own getInputParameters, so the caller must fill the
	 * lookup inputs before this call.
	 */
	public void requestEasyPayLookupData( EasyPayLookupData data ) throws DataException {
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.EASYPAY_LOOKUP_738, data.getInputParameters(), MIME_JSON );
    	JSONObject jsonData = getSuccessfulData(o, NMCServer.ReportId.EASYPAY_LOOKUP_738);
    	data.setAccountNumber( jsonData.optString( "acctNum" ) );
    	data.setCreditCardType( jsonData.optString( "creditCardType" ) );
    	data.setPaymentType( jsonData.optString( "type" ) );
	}
	
	public void requestPaymentCardLookupData( PaymentCardLookupData data ) throws DataException {
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.PAYMENT_CARD_LOOKUP_730, data.getInputParameters(), MIME_JSON );
    	JSONObject jsonData = getSuccessfulData(o, NMCServer.ReportId.PAYMENT_CARD_LOOKUP_730);
    	data.setCardCategory( jsonData.optString( "category" ) );
    	// The raw card type code is turned into a display label, e.g. "VS" becomes "VISA".
    	data.setCreditCardType( makeCCDisplayName(jsonData.optString( "type" )) );
	}
	
	/**
	 * The account balance shown depends on the account type: flexpay uses billing's refill
	 * balance, prepaid its current balance, and other types leave it unset, so billing must
	 * already be filled. Payment types and price points are then copied from the report.
	 */
	public void requestVestaPaymentMethodsData( VestaPaymentMethodsData data, BillingData billing ) throws DataException {
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.VESTA_PAYMENT_METHODS_744 );
    	JSONObject jsonData = getSuccessfulData(o, NMCServer.ReportId.VESTA_PAYMENT_METHODS_744);
    	data.setVestaAccountNumber( jsonData.optString( "vestaAcctNum" ) );
    	data.setBAN( jsonData.optString( "BANNumber" ) );
    	if (data.isFlexpay()) {
	    	data.setAccountBalance( billing.getFlexpayRefillBalance() );
    	} else if (data.isPrePaid()) {
	    	data.setAccountBalance( billing.getCurrentBalance() );
    	}
    	JSONArray paymentMethods = jsonData.optJSONArray( "paymentTypes" );
    	if (paymentMethods != null) {
	    	for (int i = 0; i < paymentMethods.length(); i++) {
	    		JSONObject method = paymentMethods.optJSONObject(i);
	    		if (method != null) {
		    		String paymentId = method.optString( "paymentID" );
		    		String number = method.optString( "number" );
		    		String paymentType = method.optString( "type" );
		    		boolean expReq = method.optBoolean( "expReq" );
		    		String zipCode = method.optString( "postalCode" );
		    		String countryCode = method.optString( "countryCode" );
		    		// Null array entries are skipped; each payment type keeps its raw type code
		    		// and also a display name built as in requestPaymentInfoData.
		    		data.addPaymentType( paymentId, number, paymentType, expReq, makeCCDisplayName(paymentType) + " " +
		    							 MyAccountApplication.getContext().getString(R.string.ending_in), zipCode, countryCode );
	    		}
	    	}
    	}
    	JSONArray pricePoints = jsonData.optJSONArray( "pricePoints" );
    	VestaPaymentMethodsData.OpenPricePoint openPricePoint = null;
    	if (pricePoints != null) {
	    	for (int i = 0; i < pricePoints.length(); i++) {
	    		JSONObject pricePoint = pricePoints.optJSONObject(i);
	    		if (pricePoint != null) {
		    		String pricePointId = pricePoint.optString( "pricePTID" );
		    		// The price is stripped of '$' and normalized by Utils.checkForCents before
		    		// the zero test below, so "$0" and "0.00" are both treated as zero.
		    		String price = Utils.checkForCents(trimDollar( pricePoint.optString( "price" ) ));
		    		String descr = pricePoint.optString( "description" );
		    		// A zero price marks an open amount. A description like "open=true,5,50" gives
		    		// limits 5 and 50; a blank description gives 10 to 100; any other shape, or a
		    		// limit not above zero, is ignored.
		    		if (Utils.parseFloatValue(price) == 0.0f) {
		    			if (!Utils.isBlank(descr)) {
		    				String[] limits = descr.split(",");
		    				if (limits.length == 3 && "open=true".equalsIgnoreCase(limits[0])) {
		    					float minValue = Utils.parseFloatValue( limits[1] );
		    					float maxValue = Utils.parseFloatValue( limits[2] );
		    					if (minValue > 0.0f && maxValue > 0.0f) {
		    						// Each matching entry replaces the previous one, so only the
		    						// last open price point survives.
		    						openPricePoint = new VestaPaymentMethodsData.OpenPricePoint( pricePointId, minValue, maxValue );
		    					}
		    				}
		    			} else {
		    				openPricePoint = new VestaPaymentMethodsData.OpenPricePoint( pricePointId, 10.0f, 100.0f );
		    			}
		    		} else {
		    			data.addPricePoint( pricePointId, price, descr );
		    		}
	    		}
	    	}
	    	// The open price point is added after all fixed ones, so it always ends up last in the
	    	// list.
	    	if (openPricePoint != null) {
	    		data.addPricePoint( openPricePoint );
	    	}
    	}
	}
	
	/**
	 * Fields are read from the lookup reply; a missing "cvvLength" gives 0 through optInt.
	 */
	public void requestVestaCreditCardLookupData( VestaCreditCardLookupData data ) throws DataException {
    	JSONObject jsonObj = mNMCServer.makeWebCall( NMCServer.ReportId.VESTA_CC_LOOKUP_745, data.getInputParameters(), MIME_JSON );
    	JSONObject jsonData = getSuccessfulData(jsonObj, NMCServer.ReportId.VESTA_CC_LOOKUP_745);
    	data.setCreditCardType( jsonData.optString( "type" ) );
    	data.setCVVLength( jsonData.optInt( "cvvLength" ) );
    	data.setCVVRequired( jsonData.optBoolean( "cvvReq" ) );
    	data.setSSNRequired( jsonData.optBoolean( "ssnReq" ) );
	}
	
	/**
	 * The tax amount is stored without '$'; the tax ID is kept as sent.
	 */
	public void requestVestaTaxData( VestaTaxData data ) throws DataException {
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.VESTA_TAX_731, data.getInputParameters(), MIME_JSON );
    	JSONObject jsonData = getSuccessfulData(o, NMCServer.ReportId.VESTA_TAX_731);
    	data.setTaxAmount( trimDollar(jsonData.optString("tax")) );
    	data.setTaxId( jsonData.optString("taxID") );
	}
	
	/**
	 * Unlike most calls here, a failed payment does not throw: success is stored and the error
	 * message, response code and help number are copied through Utils.validateString. A successful
	 * reply without "data" leaves the confirmation fields unset.
	 */
	public void requestVestaPaymentData( VestaPaymentData data ) throws DataException {
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.VESTA_PAYMENT_732, data.getInputParameters(), MIME_JSON );
    	data.setSuccess( o.optBoolean("success") );
    	if (data.isSuccessfull()) {
	    	JSONObject jsonData = o.optJSONObject("data");
	    	if (jsonData != null) {
	    		data.setConfirmationNumber( jsonData.optString("confNum") );
	    		data.setDate( jsonData.optString("date") );
	    		data.setNewBalance( trimDollar(jsonData.optString("newBal")) );
	    		data.setNewExpirationDate( jsonData.optString("newExp") );
	    	}
    	} else {
    		data.setErrorMessage( Utils.validateString(o.optString("errorMessage")) );
    		data.setResponseCode( Utils.validateString(o.optString("responseCode")) );
    		data.setMoreInfoNumber( Utils.validateString(o.optString("moreInfoNumber")) );
    	}
	}
	
	/**
	 * The payment is submitted only after the account and billing summaries succeed; either
	 * failing throws DataException before the payment call is made.
	 */
	public void requestManualPaymentData( ManualPaymentData data ) throws DataException {
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ACCT_SUMMARY_735 );
    	// A missing "amountDue" defaults to "0.00", and "n/a" is replaced with "0.00" on the next
    	// line, so parseFloatValue always gets a number-like string.
    	String amountDue = getSuccessfulData(o, NMCServer.ReportId.ACCT_SUMMARY_735).optString("amountDue", "0.00");
    	if (checkForNA(amountDue) == null) amountDue = "0.00";
    	data.setAmountDue( Utils.parseFloatValue(trimDollar(amountDue)) );
    	
    	o = mNMCServer.makeWebCall( NMCServer.ReportId.BILLING_SUMMARY_736 );
    	JSONObject jsonData = getSuccessfulData(o, NMCServer.ReportId.BILLING_SUMMARY_736);
    	data.setPastDueAmount( Utils.parseFloatValue(trimDollar(jsonData.optString("pastDue"))) );
    	data.setEasyPay( "R".equalsIgnoreCase(jsonData.optString("easyPay", "R")) ? false : true );
        String daysUntilPaymentDate = jsonData.optString("daysUntilPaymentDate");
        if (Utils.isBlank(daysUntilPaymentDate)) {
            daysUntilPaymentDate = "-1";
        }
        data.setDaysUntilPaymentDate( Utils.parseNumberValue(daysUntilPaymentDate) );

    	// The payment reply is handled like requestVestaPaymentData: failure is recorded on the
    	// model with an error message instead of thrown.
    	o = mNMCServer.makeWebCall( NMCServer.ReportId.MANUAL_PAYMENT_734, data.getInputParameters(), MIME_JSON );
    	data.setSuccess( o.optBoolean("success") );
    	if (data.isSuccessfull()) {
	    	jsonData = o.optJSONObject("data");
	    	if (jsonData != null) {
	    		data.setConfirmationNumber( jsonData.optString("confNumber") );
	    		data.setAuthorizationNumber( jsonData.optString("authNumber") );
	    	}
    	} else {
    		data.setErrorMessage( Utils.validateString(o.optString("errorMessage")) );
    	}
	}
	
	/**
	 * Pages are 10 rows long, newest events first; the page number and language come from the
	 * model.
	 */
	public void requestAccountActivityEventListData( AccountActivityEventsData data ) throws DataException {
		final int MAXROWS = 10;
		String query = String.format(
				"%s?MAXROWS=%d&PAGENUMBER=%s&SORTTYPE=EVENT_DATE&SORTORDER=DESC&SENDERID=HANDSET&BUSINESSSCOPEID=DETAILS&LANGUAGE=%s",
				"/rest/serviceevent/services/accountactivityevent/AccountActivityEventText",
				MAXROWS,
				data.getPageNumber(),
				data.getLanguage()
				);
    	String nmcQuery = Utils.createJSONString("query", query, "jsonConvert", "false" );
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
		AccountActivityEventParser.parseAccountActivityEvents( espResponse, data );
	}
	
	/**
	 * One call lists the orders, then two more per order fetch details and summary, so N orders
	 * cost 1 + 2N passthrough calls. Both replies for an order are fetched before either is
	 * parsed; a failure throws and leaves earlier orders already filled in.
	 */
	public void requestHandsetOrderStatusListData( HandsetOrderStatusData data ) throws DataException {
		// get orders
		String query = String.format(
				"{\"query\":\"%s?%s\",\"jsonConvert\":false}",
				"/rest/serviceevent/services/orderevent/Orders",
				"SENDERID=HANDSET"
				);
		JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, query, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
    	HandsetOrderStatusParser.parseOrders( espResponse, data );
    	
    	for (int i = 0; i < data.getHandsetOrderStatusList().size(); i++) {
    		HandsetOrderStatusData.HandsetOrderStatus hsosStatus = data.getHandsetOrderStatusList().get(i);

    		// get details
    		query = String.format(
    				"{\"query\":\"%s?%s&SAPORDERNUMBER=%s\",\"jsonConvert\":false}",
    				"/rest/serviceevent/services/orderevent/OrderDetails",
    				"SENDERID=HANDSET",
    				hsosStatus.getSAPOrderNumber()
    				);
    		o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, query, MIME_JSON );
    		String detailResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
    		
    		// get details summary
    		query = String.format(
    				"{\"query\":\"%s?%s&SAPORDERNUMBER=%s\",\"jsonConvert\":false}",
    				"/rest/serviceevent/services/orderevent/OrderSummary",
    				"SENDERID=HANDSET",
    				hsosStatus.getSAPOrderNumber()
    				);
    		o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, query, MIME_JSON );
    		String summaryResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");

    		HandsetOrderStatusParser.parseHandsetOrderDetails( detailResponse, hsosStatus );
    		HandsetOrderStatusParser.parseHandsetOrderSummary( summaryResponse, hsosStatus );
    	}
	}
	
    /**
     * The billing ZIP code is URL-encoded; jsonConvert "true" is sent for this request.
     */
    public void requestPasswordResetData( PasswordResetData data ) throws DataException {
    	String query = String.format(
    			"%s?billingZipCode=%s&SENDERID=HANDSET&channelId=HANDSET&applicationId=MYACCOUNT",
    			"/rest/selfcare/resetwebpassword", encodeQueryValue(data.getZipCode()) );
    	String nmcQuery = Utils.createJSONString("query", query, "jsonConvert", "true" );
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
    	PasswordResetParser.parsePasswordReset( espResponse, data );
    }
    
    /**
     * Without a bill sequence number the request asks for the bill summary list.
     */
    public void requestBillingHistoryData( BillingHistoryData data ) throws DataException {
    	String query = String.format(
    			"%s?channelId=HANDSET&applicationId=MYACCOUNT",
    			"/rest/bill/billsummary");
    	String nmcQuery = Utils.createJSONString("query", query, "jsonConvert", "true" );
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
    	BillingHistoryParser.parseBillingHistory( espResponse, data );
    }
    
    /**
     * Same endpoint as requestBillingHistoryData with billSeqNo added, parsed by the same
     * BillingHistoryParser method.
     */
    public void requestBillingHistoryDetailData( BillingHistoryDetailData data ) throws DataException {
    	String query = String.format(
    			"%s?channelId=HANDSET&applicationId=MYACCOUNT&billSeqNo=%d",
    			"/rest/bill/billsummary", data.getSeqNumber());
    	String nmcQuery = Utils.createJSONString("query", query, "jsonConvert", "true" );
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
    	BillingHistoryParser.parseBillingHistory( espResponse, data );
    }
    
    /**
     * Both passwords are URL-encoded into the query string.
     */
    public void requestChangePasswordData( ChangePasswordData data ) throws DataException {
		String query = String.format(
				"%s?currentPassword=%s&newPassword=%s&SENDERID=HANDSET&channelId=HANDSET&applicationId=MYACCOUNT",
				"/rest/selfcare/changewebpassword", encodeQueryValue(new String(data.getCurrentPassword())), encodeQueryValue(new String(data.getNewPassword()))
				);
		// The model's password inputs are cleared as soon as the query is built, before the web
		// call, so they are cleared even if the call throws.
		data.clearPasswordInputs();
		String nmcQuery = Utils.createJSONString("query", query, "jsonConvert", "true" );
		JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
		String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
    	ChangePasswordParser.parseChangePassword( espResponse, data );
    }
    
    /**
     * The prepaid path always sends accountType=PREPAID, then fetches the subscriber agreement
     * into the same object.
     */
    public void requestEligibleFeaturesData( EligibleFeaturesPrepaidData data ) throws DataException {
		String query = String.format(
				"%s?accountType=%s&handsetOs=ANDROID&channelId=HANDSET&applicationId=MYACCOUNT",
				"/rest/subscriber/subscriber/eligiblefeatures", "PREPAID"
				);
		String nmcQuery = Utils.createJSONString("query", query, "jsonConvert", "false" );
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
		EligibleFeaturesParser.parseEligibleFeatures( espResponse, data );
		espResponse = requestSubscriberAgreeement( data.getAccountType(), null );
		SubscriberAgreementParser.parseSubscriberAgreement( espResponse, data, data.getAccountType() );
    }
    
    /**
     * The agreement is fetched first, for the requested line when an MSISDN is set. The features
     * query adds requestedMsisdn only for a non-blank number, sent as ten digits, and featureType
     * DATA for data upsell, otherwise ALL.
     */
    public void requestEligibleFeaturesData( EligibleFeaturesPostpaidData data ) throws DataException {
		String subscriberResponse = requestSubscriberAgreeement( data.getAccountType(), data.getMSISDN() );
		SubscriberAgreementParser.parseSubscriberAgreement( subscriberResponse, data, data.getAccountType() );
		StringBuilder query = new StringBuilder();
		query.append( "/rest/subscriber/subscriber/eligiblefeatures" );
		query.append( "?accountType=POSTPAID&handsetOs=ANDROID&channelId=HANDSET&applicationId=MYACCOUNT" );
		if (!Utils.isBlank(data.getMSISDN())) {
			query.append( "&requestedMsisdn=" );
			query.append( Utils.getTenDigitMsisdn(data.getMSISDN()) );
		}
		if (data.isDataUpsell()) {
			query.append( "&featureType=DATA" );
		} else {
			query.append( "&featureType=ALL" );
		}
		String nmcQuery = Utils.createJSONString("query", query.toString(), "jsonConvert", "false" );
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
		EligibleFeaturesParser.parseEligibleFeatures( espResponse, data );
    }
    
    /**
     * Prepaid only: eligible plans come first, then the subscriber agreement.
     */
    public void requestEligibleRatePlansData( EligibleRatePlansData data ) throws DataException {
		String query = String.format(
				"%s?accountType=PREPAID&channelId=HANDSET&applicationId=MYACCOUNT",
				"/rest/subscriber/subscriber/eligiblerateplans"
				);
		String nmcQuery = Utils.createJSONString("query", query, "jsonConvert", "false" );
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
		EligibleRatePlansParser.parseEligibleRatePlans( espResponse, data );
		espResponse = requestSubscriberAgreeement( data.getAccountType(), null );
		SubscriberAgreementParser.parseSubscriberAgreement( espResponse, data, data.getAccountType() );
    }
    
    /**
     * Validation is followed by fresh unbilled usage and subscriber agreement replies, all parsed
     * into the same object, so three passthrough requests are made in that order.
     */
    public void requestValidateChangeFeatureData( ValidateChangeFeaturePrepaidData data ) throws DataException {
		String query = String.format(
				"%s?accountType=%s&channelId=HANDSET&applicationId=MYACCOUNT&scheduleChange=%s&changeType=%s&feature=%s",
				"/rest/subscriber/subscriber/validate/changefeatures", "PREPAID", data.getScheduleChange(), data.getChangeType(), data.getFeatureId()
				);
		String nmcQuery = Utils.createJSONString("query", query, "jsonConvert", "false" );
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
		ValidateChangeFeatureParser.parseValidateChangeFeatures( espResponse, data );
		espResponse = requestUnbilledUsage( data.getAccountType(), null );
		UnbilledUsageParser.parseUnbilledUsageSummary( espResponse, data, data.getAccountType() );
		espResponse = requestSubscriberAgreeement( data.getAccountType(), null );
		SubscriberAgreementParser.parseSubscriberAgreement( espResponse, data, data.getAccountType() );
    }
    
    /**
     * Post-paid validation always uses changeType=ADD. After parsing, a permissions lookup marks
     * whether the user has restricted access.
     */
    public void requestValidateChangeFeatureData( ValidateChangeFeaturePostpaidData data ) throws DataException {
		String subscriberResponse = requestSubscriberAgreeement( data.getAccountType(), data.getMSISDN() );
		SubscriberAgreementParser.parseSubscriberAgreement( subscriberResponse, data, data.getAccountType() );
		StringBuilder query = new StringBuilder();
		query.append( "/rest/subscriber/subscriber/validate/changefeatures" );
		query.append( "?accountType=POSTPAID&changeType=ADD&channelId=HANDSET&applicationId=MYACCOUNT" );
		if (!Utils.isBlank(data.getMSISDN())) {
			query.append( "&requestedMsisdn=" );
			query.append( Utils.getTenDigitMsisdn(data.getMSISDN()) );
		}
		query.append( "&feature=" );
		query.append( data.getFeatureId() );
		String nmcQuery = Utils.createJSONString("query", query.toString(), "jsonConvert", "false" );
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
		ValidateChangeFeatureParser.parseValidateChangeFeatures( espResponse, data );
		AuthorizationData authData = requestAuthorizationData( false );
		data.setUserRestricted( authData.isRestrictedAccess() );
    }
    
    /**
     * The schedule, change type and rate plan ID come from the model and are inserted as given.
     */
    public void requestValidateChangeRatePlanData( ValidateChangeRatePlanData data ) throws DataException {
		String query = String.format(
				"%s?accountType=%s&channelId=HANDSET&applicationId=MYACCOUNT&scheduleChange=%s&changeType=%s&ratePlanID=%s",
				"/rest/subscriber/subscriber/validate/changerateplan", "PREPAID", data.getScheduleChange(), data.getChangeType(), data.getRatePlanId()
				);
		String nmcQuery = Utils.createJSONString("query", query, "jsonConvert", "false" );
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
		ValidateChangeRatePlanParser.parseValidateChangeRatePlan( espResponse, data );
		espResponse = requestUnbilledUsage( data.getAccountType(), null );
		UnbilledUsageParser.parseUnbilledUsageSummary( espResponse, data, data.getAccountType() );
		espResponse = requestSubscriberAgreeement( data.getAccountType(), null );
		SubscriberAgreementParser.parseSubscriberAgreement( espResponse, data, data.getAccountType() );
    }
    
    /**
     * Same endpoint as requestValidateChangeRatePlanData but with fixed scheduleChange=NOW and
     * changeType=ADD.
     */
    public void requestValidateRenewEarlyData( ValidateRenewEarlyData data ) throws DataException {
		String query = String.format(
				"%s?accountType=%s&channelId=HANDSET&applicationId=MYACCOUNT&scheduleChange=%s&changeType=%s&ratePlanID=%s",
				"/rest/subscriber/subscriber/validate/changerateplan", "PREPAID", "NOW", "ADD", data.getRatePlanId()
				);
		String nmcQuery = Utils.createJSONString("query", query, "jsonConvert", "false" );
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
		ValidateChangeRatePlanParser.parseValidateChangeRatePlan( espResponse, data );
		espResponse = requestUnbilledUsage( data.getAccountType(), null );
		UnbilledUsageParser.parseUnbilledUsageSummary( espResponse, data, data.getAccountType() );
		espResponse = requestSubscriberAgreeement( data.getAccountType(), null );
		SubscriberAgreementParser.parseSubscriberAgreement( espResponse, data, data.getAccountType() );
    }
    
    /**
     * The PIN is URL-encoded; the other values are inserted as given.
     */
    public void requestChangeRatePlanData( ChangeRatePlanData data ) throws DataException {
		String query = String.format(
				"%s?accountType=%s&channelId=HANDSET&applicationId=MYACCOUNT&scheduleChange=%s&changeType=%s&ratePlanID=%s&pin=%s",
				"/rest/subscriber/subscriber/changerateplan", "PREPAID", data.getScheduleChange(), data.getChangeType(), data.getRatePlanId(), encodeQueryValue(data.getPin())
				);
		String nmcQuery = Utils.createJSONString("query", query, "jsonConvert", "false" );
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
		ChangeRatePlanParser.parseChangeRatePlan( espResponse, data );
    }
    
    /**
     * Prepaid feature changes send accountType=PREPAID and the URL-encoded PIN.
     */
    public void requestChangeFeaturesData( ChangeFeaturesPrepaidData data ) throws DataException {
		String query = String.format(
				"%s?accountType=%s&channelId=HANDSET&applicationId=MYACCOUNT&scheduleChange=%s&changeType=%s&feature=%s&pin=%s",
				"/rest/subscriber/subscriber/changefeatures", "PREPAID", data.getScheduleChange(), data.getChangeType(), data.getFeatureId(), encodeQueryValue(data.getPin())
				);
		String nmcQuery = Utils.createJSONString("query", query, "jsonConvert", "false" );
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
		ChangeFeaturesParser.parseChangeFeatures( espResponse, data );
    }
    
    public void requestChangeFeaturesData( ChangeFeaturesPostpaidData data ) throws DataException {
		StringBuilder query = new StringBuilder();
		query.append( "/rest/subscriber/subscriber/changefeatures" );
		query.append( "?accountType=POSTPAID&changeType=ADD&channelId=HANDSET&applicationId=MYACCOUNT" );
		if (!Utils.isBlank(data.getMSISDN())) {
			query.append( "&requestedMsisdn=" );
			query.append( Utils.getTenDigitMsisdn(data.getMSISDN()) );
		}
		query.append( "&feature=" );
		query.append( data.getFeatureId() );
		// One conflictFeatures parameter is added per conflict, e.g. two conflicts A and B give
		// "&conflictFeatures=A&conflictFeatures=B"; an empty list adds none.
		for (String conflict : data.getConflicts()) {
			query.append( "&conflictFeatures=" );
			query.append( conflict );
		}
		String nmcQuery = Utils.createJSONString("query", query.toString(), "jsonConvert", "false" );
    	JSONObject o = mNMCServer.makeWebCall( NMCServer.ReportId.ESP_PASSTHROUGH_746, nmcQuery, MIME_JSON );
    	String espResponse = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
		ChangeFeaturesParser.parseChangeFeatures( espResponse, data );
    }
    
    /**
     * Prepaid accounts get status 0 and nothing is stored. Others get 1 for an employee and 2
     * otherwise, and that value is also written to MyAccountPersistence.
     */
    public EmployeeStatusData requestEmployeeStatusData() throws DataException {
    	EmployeeStatusData data = new EmployeeStatusData();

    	AccountTypeData acct = requestAccountTypeData();
    	if (acct.isPrePaid()) {
    		data.setEmployeeStatus(0);
    	} else {
	    	AuthorizationData authData = requestAuthorizationData( false );
	    	int i = authData.isEmployee() ? 1 : 2;
			MyAccountPersistence.setEmployeeStatus( i );
			data.setEmployeeStatus( i );
    	}
    	
    	return data;
    }
    
    public void requestE911AddressData(E911AddressData data) throws DataException {
    	JSONObject jsonInput = new JSONObject();
    	StringBuilder buf = new StringBuilder();
    	
    	try {
            if(data.getType()==DataObject.DataObjectType.E911_ADDRESS_DATA)
            {
            	buf.append( "/rest/address/address" );
            	buf.append( "?channelId=HANDSET&applicationId=MYACCOUNT" );
                buf.append( "&addressType=E911" );
            }
            else if(data.getType()==DataObject.DataObjectType.E911_UPDATE_ADDRESS)
            {
            	buf.append( "/rest/address/address/update" );
            	buf.append( "?channelId=HANDSET&applicationId=MYACCOUNT" );
                buf.append( "&addressType=E911" );
            }
            else if(data.getType()==DataObject.DataObjectType.E911_VALIDATE_ADDRESS)
            {
            	buf.append( "/rest/address/address/validate" );
                buf.append( "?channelId=HANDSET&applicationId=MYACCOUNT" );
            }
            // jsonConvert goes in before the query, so if building the query throws, the body
            // still holds jsonConvert but no "query".
            jsonInput.put("jsonConvert", "false");
            if(!TextUtils.isEmpty(data.getAddress1()))
            {
                buf.append( "&addr1=" );
                buf.append( URLEncoder.encode(data.getAddress1(), DEFAULT_ENCODING));
                if(!TextUtils.isEmpty(data.getAddress2()))
                {
                    buf.append( "&addr2=" );
                    buf.append( URLEncoder.encode(data.getAddress2(), DEFAULT_ENCODING));
                }
                if(!TextUtils.isEmpty(data.getCity()))
                {
                    buf.append( "&city=" );
                	buf.append( URLEncoder.encode(data.getCity(), DEFAULT_ENCODING));
                }
                if(!TextUtils.isEmpty(data.getState()))
                {
                    buf.append( "&state=" );
                    // The state is upper-cased before encoding, e.g. "ca" is sent as "CA".
                    buf.append( URLEncoder.encode(data.getState().toUpperCase(), DEFAULT_ENCODING));
                }
                if(!TextUtils.isEmpty(data.getZip()))
                {
                    buf.append( "&zip=" );
                    buf.append( URLEncoder.encode(data.getZip(), DEFAULT_ENCODING));
                }
            }
        	jsonInput.put("query", buf.toString());
    	} catch (Exception e){}

    	// The call is made even when building the body failed, since the exception above is caught
    	// and dropped.
    	JSONObject jsonObj = mNMCServer.makeWebCall(NMCServer.ReportId.ESP_PASSTHROUGH_746, jsonInput.toString(), MIME_JSON);
    	String espResponse = getSuccessfulData(jsonObj, NMCServer.ReportId.ESP_PASSTHROUGH_746).optString("serverResponse");
    	E911AddressParser.parseE911AddressDataResponse(espResponse, data);
    }
    
    /**
     * Only prepaid accounts fetch the subscriber agreement; for others only the account type is
     * set.
     */
    public void requestCouponRefillLookup(CouponRefillLookupData data) throws DataException {
    	AccountTypeData acct = requestAccountTypeData();
    	data.setAccountType( acct.getAccountType() );
		if (data.isPrePaid()) {
			String espResponse = requestSubscriberAgreeement( data.getAccountType(), null );
			SubscriberAgreementParser.parseSubscriberAgreement( espResponse, data, data.getAccountType() );
		}
    }
    
	/**
	 * Prepaid agreements come from the parent's ESP server and ignore msisdn. Other types go
	 * through the NMC passthrough on the postpay path. POSTPAID and business or government both
	 * send accountType=POSTPAID, FLEXPAY sends FLEXPAY, and any other type sends no accountType.
	 */
	private String requestSubscriberAgreeement( AccountTypeData.AccountType accountType, final String msisdn ) throws DataException {
		if (accountType == AccountTypeData.AccountType.PREPAID) {
            return mParent.mESPServer.requestPrepaidSubscriberAgreeement();
        }

        StringBuilder restApi = new StringBuilder();
        restApi.append( "/rest/subscriber/subscriber/serviceagreement" );
        if (accountType != AccountTypeData.AccountType.PREPAID) {
            restApi.append("/postpay");
        }
        restApi.append("?service=subscriber&operation=serviceagreement&channelId=HANDSET&applicationId=MYACCOUNT");
        if (accountType == AccountTypeData.AccountType.POSTPAID) {
            restApi.append("&accountType=POSTPAID");
        } else if (accountType == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT) {
            restApi.append("&accountType=POSTPAID");
        } else if (accountType == AccountTypeData.AccountType.FLEXPAY) {
            restApi.append("&accountType=FLEXPAY");
        }
        // A non-blank MSISDN asks for that line's agreement, sent in ten-digit form.
        if (!Utils.isBlank(msisdn)) {
            restApi.append("&requestedMsisdn=");
            restApi.append(Utils.getTenDigitMsisdn(msisdn));
        }
        String data = Utils.createJSONString("query", restApi.toString(), "jsonConvert", "false");
        JSONObject o = mNMCServer.makeWebCall(NMCServer.ReportId.ESP_PASSTHROUGH_GET_SERVICE_AGREEMENT, data, MIME_JSON);
        String s = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_GET_SERVICE_AGREEMENT).optString("serverResponse");
        return s;
    }

    /**
     * With a blank msisdn the request goes to the parent's ESP server: prepaid and flexpay each
     * have one call and ignore usageType; other types pick the full or data-only post-paid call.
     * With an msisdn, a passthrough query names every usage type and the line.
     */
    private String requestUnbilledUsage(AccountTypeData.AccountType accountType, String msisdn, String...usageType) throws DataException {
        if ( Utils.isBlank( msisdn ) ) {
            if ( accountType == AccountTypeData.AccountType.PREPAID) {
                return mParent.mESPServer.requestPrepaidUnbilledUsage();
            } else if ( accountType == AccountTypeData.AccountType.FLEXPAY ) {
                return mParent.mESPServer.requestFlexpayUnbilledUsage();
            } else {
            	// The data-only request is chosen only when "VOICE" is absent, compared without
            	// case; e.g. ("DATA", "REALTIMEDATA") is data-only and an empty list is too.
            	boolean dataOnly = true;
            	for (String s : usageType) {
            		if (s.equalsIgnoreCase("VOICE")) {
            			dataOnly = false;
            			break;
            		}
            	}
            	if (dataOnly) {
            		return mParent.mESPServer.requestPostpaidUnbilledUsageDataOnly();
            	} else {
            		return mParent.mESPServer.requestPostpaidUnbilledUsage();
            	}
            }
        } else {
            StringBuilder restApi = new StringBuilder();
            restApi.append( "/rest/usage/usage/unbilledusage" );
            restApi.append("?service=usage&operation=unbilledusage&channelId=HANDSET&applicationId=MYACCOUNT");
            // Each type becomes its own usageType parameter, e.g.
            // "&usageType=VOICE&usageType=MESSAGES"; with no types none are added.
            for (String string : usageType) {
                restApi.append("&usageType=");
                restApi.append(string);
            }
            if (!Utils.isBlank(msisdn)) {
                restApi.append("&requestedMsisdn=");
                restApi.append(Utils.getTenDigitMsisdn(msisdn));
            }
            String data = Utils.createJSONString("query",restApi.toString(),"jsonConvert","false");
            JSONObject o = mNMCServer.makeWebCall(NMCServer.ReportId.ESP_PASSTHROUGH_GET_UNBILLED_USAGE, data, MIME_JSON);
            String s = getSuccessfulData(o, NMCServer.ReportId.ESP_PASSTHROUGH_GET_UNBILLED_USAGE).optString("serverResponse");
            return s;
        }
    }
    
    /**
     * Starts from the values 1, 2 and 3 and removes a value for each report key that shows the
     * matching service is already on the account. Keys are lower-cased, so "CallerTunes" matches
     * "callertune" and removes 1, leaving [2, 3].
     */
    private ArrayList<Integer> fillAvailableUpgrades( JSONObject socs ) {
    	Iterator<?> i = socs.keys();
    	ArrayList<Integer> availableUpgrades = new ArrayList<Integer>();
		availableUpgrades.add( 1 );
		availableUpgrades.add( 2 );
		availableUpgrades.add( 3 );
		
    	// Each key is checked against one group only, in order; remove takes the position found by
    	// indexOf, and a value already removed leaves indexOf at -1 so nothing changes.
    	while (i.hasNext()) {
    		String key = ((String)i.next()).toLowerCase();
    		int index;
    		if ( key.indexOf( "callertune" ) != -1 || key.indexOf( "ctune" ) != -1 || key.indexOf( "chat pac" ) != -1 ) {
    			index = availableUpgrades.indexOf( 1 );
    			if ( index != -1 ) availableUpgrades.remove( index );
    		} else if ( isAvailableSOCMatch(UpgradeAvailableData.idcSocNames, key) ) {
    			index = availableUpgrades.indexOf( 2 );
    			if ( index != -1 ) availableUpgrades.remove( index );
        	} else if ( isAvailableSOCMatch(UpgradeAvailableData.mexicoIDCSocNames, key) ) {
        		index = availableUpgrades.indexOf( 3 );
        		if ( index != -1 ) availableUpgrades.remove( index );
    		}
    	}
    	
    	return availableUpgrades;
    }
    
    /**
     * A match means the key contains any listed fragment anywhere, not that it equals one.
     */
    private boolean isAvailableSOCMatch(String[] socDescriptionList, String key) {
        for (int index = 0; index < socDescriptionList.length; index++) {
            if (key.indexOf(socDescriptionList[index]) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The report reply is not read and null is always returned.
     */
    public DataObject sendMetricsData(final String input) throws DataException {
        mNMCServer.uploadReport( NMCServer.ReportId.METRICS_10, input, MIME_CSV );
        return null;
    }

    /**
     * Success sets code 1 and takes mustChangePassword from "data", false when absent. A failure
     * maps the error code to 2 through 6 or to 0 for unknown codes, copies password reset
     * eligibility and forces mustChangePassword false.
     */
    public LoginResponseData sendLoginRequest(final String input) throws DataException {
        final JSONObject json = mNMCServer.uploadReport( NMCServer.ReportId.LOGIN_709, input, MIME_JSON );
        LoginResponseData response = new LoginResponseData();
        if (json.optBoolean("success") ) {
            response.setResponseCode( 1 );
            JSONObject jdata = json.optJSONObject("data");
            if (jdata != null) {
                response.setMustChangePassword( jdata.optBoolean("mustChangePassword",false) );
            } else {
                response.setMustChangePassword(false);
            }
        } else {
            String errorCode = json.optString("errorCode");
            if ("InvalidSSN".equals(errorCode)) {
                response.setResponseCode( 2 );
            } else if ("InvalidPIN".equals(errorCode)) {
                response.setResponseCode( 3 );
            } else if ("InvalidPassword".equals(errorCode)) {
                response.setResponseCode( 4 );
            } else if ("LoginLockout".equals(errorCode)) {
                response.setResponseCode( 5 );
            } else if ("PasswordLockout".equals(errorCode)) {
                response.setResponseCode( 6 );
            } else {
                response.setResponseCode( 0 );
            }
            response.setPasswordResetEligible( json.optBoolean("passwordResetEligible", false) );
            response.setMustChangePassword( false );
            // authFailuresRemaining is set only when the key exists; a value that is not an
            // integer is stored as -1.
            if (json.has( "authFailuresRemaining" )) {
                try {
                    response.setAuthFailuresRemaining( json.getInt( "authFailuresRemaining" ) );
                } catch (JSONException e) {
                    response.setAuthFailuresRemaining( -1 );
                }
            }
        }
        return response;
    }

    /**
     * Success sets code 1 and "InvalidZip" sets 7; any other failure leaves the default code of
     * LoginResponseData.
     */
    public LoginResponseData sendZipLoginRequest( String input) throws DataException {
        final JSONObject json = mNMCServer.uploadReport( NMCServer.ReportId.LOGIN_725, input, MIME_JSON );
        LoginResponseData response = new LoginResponseData();
        if (json.optBoolean("success") ) {
            response.setResponseCode( 1 );
        } else {
            String errorCode = json.optString("errorCode");
            if ( "InvalidZip".equals(errorCode)) {
                response.setResponseCode( 7 );
            }
        }
        return response;
    }
    
    /**
     * A null reply counts as a failed registration.
     */
    public RegisterFromDeviceResponseData sendRegistrationRequest( String input) throws DataException {
        final JSONObject json = mNMCServer.uploadReport( NMCServer.ReportId.REGISTRATION_FROM_DEVICE_727, input, MIME_JSON );
        RegisterFromDeviceResponseData response = new RegisterFromDeviceResponseData();
        if (json != null) {
            response.setRegistrationSuccessful( json.optBoolean("success") );
        } else {
            response.setRegistrationSuccessful( false );
        }
        return response;
    }
    
    /**
     * Same handling as sendRegistrationRequest: a null reply counts as failure.
     */
    public PAHRegistrationResponseData sendPAHRequest( String input) throws DataException {
        final JSONObject json = mNMCServer.uploadReport( NMCServer.ReportId.PAH_REGISTRATION_737, input, MIME_JSON );
        PAHRegistrationResponseData response = new PAHRegistrationResponseData();
        if (json != null) {
            response.setPahRegistrationSuccessful( json.optBoolean("success") );
        } else {
            response.setPahRegistrationSuccessful( false );
        }
        return response;
    }
    
    public SetPaperlessResponseData sendSetPaperlessStatus( String input) throws DataException {
        final JSONObject json = mNMCServer.uploadReport( NMCServer.ReportId.SET_PAPERLESS_BILLING_710, input, MIME_JSON );
        SetPaperlessResponseData response = new SetPaperlessResponseData();
        response.setSuccess( json.optBoolean("success") );
        return response;
    }
    
    /**
     * The error code is copied even on success, where it is usually an empty string.
     */
    public ServiceChangeData sendServiceChangeRequest( String input) throws DataException {
        final JSONObject json = mNMCServer.uploadReport( NMCServer.ReportId.SERVICE_CHANGE_715, input, MIME_JSON );
        ServiceChangeData response = new ServiceChangeData();
        response.setSuccess( json.optBoolean("success") );
        response.setErrorCode( json.optString("errorCode") );
        return response;
    }
    
    /**
     * Payment info is fetched before the payment is submitted, so it reflects the account before
     * this payment; it is attached to the response only on success. A failure in that lookup
     * throws and no payment is sent.
     */
    public MakePaymentResponseData sendMakePayment( String input ) throws DataException {
    	PaymentInfoData paymentInfo = requestPaymentInfoData();
    	final JSONObject json = mNMCServer.uploadReport( NMCServer.ReportId.SUBMIT_PAYMENT_712, input, MIME_JSON );
    	MakePaymentResponseData response = new MakePaymentResponseData();
    	response.setSuccess( json.optBoolean("success") );
    	if (response.isSuccessfull()) {
    		response.setPaymentInfo( paymentInfo );
        	final JSONObject data = json.optJSONObject("data");
        	if (data != null) {
        		response.setConfirmationNum( data.optString( "confirmationNum" ) );
        		response.setAuthorizationNum( data.optString( "authorizationNum" ) );
        	}
    	} else {
    		response.setErrorMessage( Utils.validateString(json.optString("errorMessage")) );
    	}
    	return response;
    }
    
    /**
     * Only the success flag is stored on success; the error message is copied only when the upload
     * fails.
     */
    public void sendEasyPayManageData( final EasyPayManageData data, final String input) throws DataException {
        final JSONObject json = mNMCServer.uploadReport( NMCServer.ReportId.EASYPAY_MANAGE_729, input, MIME_JSON );
        data.setSuccess( json.optBoolean("success") );
        if (!data.isSuccessfull()) {
    		data.setErrorMessage( Utils.validateString(json.optString("errorMessage")) );
        }
    }
    
    public void sendStoredPaymentSaveData( final StoredPaymentSaveData data, final String input) throws DataException {
        final JSONObject json = mNMCServer.uploadReport( NMCServer.ReportId.SAVE_STORED_PAYMENT_728, input, MIME_JSON );
        data.setSuccess( json.optBoolean("success") );
    }
    
    /*--- Private helper functions ---*/
    private String getPlanName( JSONObject o ) throws DataException {
    	// Scans the plans data keys, skipping bookkeeping keys and labels ending in " - ". The
    	// first key whose value starts with '$' is the plan name; if none does and exactly one
    	// remaining key has a blank value, that key is used; otherwise the result is "".
    	// JSONObject key order is not defined, so with several '$' values the one returned depends
    	// on iteration order.
    	JSONObject oo = getSuccessfulData( o, NMCServer.ReportId.PLAN_AND_SERVICES_703 );
    	Iterator<?> i = oo.keys();
    	ArrayList<String> emptyValues = new ArrayList<String>(); 
    	while (i.hasNext()) {
    		String s = (String)i.next();
    		if (s != null) {
    			if (!"itemCount".equalsIgnoreCase(s) &&
        			!"pendingChangesCSS".equals(s) &&
        			!"addRemoveServicesCSS".equals(s) &&
        			!"changePlanCSS".equals(s)) {
	    			if (!s.endsWith(" - ")) {
	    				String value = oo.optString(s);
	    				if (Utils.isBlank(value)) {
	    					emptyValues.add( s );
	    				}
	    				if (value.startsWith("$")) {
	    					return s;
	    				}
	    			}
    			}
    		}
    	}
    	if (emptyValues.size() == 1) {
    		return emptyValues.get(0);
    	}
    	return "";
    }
    
    /**
     * Reads the number before '/', or the whole text when there is no '/'. "120/500" gives 120,
     * "45" gives 45, "unlimited" gives Integer.MAX_VALUE, and null or unparsable text gives 0.
     */
    private static int getUsedOf( String text ) {
    	int result = 0;
    	if (text != null) {
    		if (text.equalsIgnoreCase("unlimited")) {
    			result = Integer.MAX_VALUE;
    		} else {
	    		int slashIndex = text.indexOf('/');
	    		if (slashIndex == -1) {
	    			slashIndex = text.length();
	    		}
	    		try {
	    			result = Integer.parseInt(text.substring(0,slashIndex));
	    		} catch (Exception e) {
	    		}
    		}
    	}
    	return result;
    }
    
    /**
     * Reads the number after '/', with "unlimited" on either side giving Integer.MAX_VALUE.
     * "120/500" gives 500 and "120/unlimited" gives Integer.MAX_VALUE; text without '/', null or
     * unparsable text gives 0.
     */
    private static int getTotalOf( String text ) {
    	int result = 0;
    	if (text != null) {
    		if (text.equalsIgnoreCase("unlimited")) {
    			result = Integer.MAX_VALUE;
    		} else {
				int slashIndex = text.indexOf('/');
				if (slashIndex != -1) {
					try {
						result = text.substring(slashIndex+1).equalsIgnoreCase("unlimited") ? Integer.MAX_VALUE : Integer.parseInt(text.substring(slashIndex+1));
					} catch (Exception e) {
					}
				}
    		}
    	}
    	return result;
    }
    
    private static Date parseDate( String text ) {
    	return Utils.parseDate( text, dateFormats );
    }
    
    /**
     * A date that parses is rewritten in Utils.format's layout; text that does not parse is
     * returned unchanged, so callers may see either form.
     */
    private static String reformatDate( String text ) {
    	Date date = parseDate(text);
    	return date != null ? Utils.format( date ) : text;
    }
    
    /**
     * Parses "MM-dd hh:mm aa" as Los Angeles time and formats it with a zone name in the user's
     * time zone. Blank input gives "" and any parse failure returns the text unchanged. With no
     * year in the pattern the parsed date falls in 1970.
     */
    private static String convertAsOfTime( final String text ) {
    	if (Utils.isBlank(text)) return "";
    	try {
	    	final TimeZone laTimeZone = TimeZone.getTimeZone("America/Los_Angeles");
	    	final Configuration userConfig = new Configuration();
	        // The user's system configuration is read only for its locale, which picks the
	        // Calendar whose zone becomes the target.
	        Settings.System.getConfiguration(MyAccountApplication.getContext().getContentResolver(), userConfig);
	    	final Calendar cal = Calendar.getInstance(userConfig.locale);
	    	TimeZone userTimeZone = cal.getTimeZone();
	    	String name = userTimeZone.getDisplayName();
	    	// Eastern zones reported by display name are replaced with the America/New_York zone,
	    	// so the output takes that zone's offset and name.
	    	if ("Eastern Standard Time".equalsIgnoreCase(name) || "Eastern Daylight Time".equalsIgnoreCase(name) ||
	    		"EST".equalsIgnoreCase(name) || "EDT".equalsIgnoreCase(name)) {
	    		userTimeZone = TimeZone.getTimeZone("America/New_York");
	    	}
	    	
			final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd hh:mm aa");
			sdf.setTimeZone(laTimeZone);
			
			final Date d = sdf.parse(text);
			final SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd hh:mm aa zzz");
			sdf2.setTimeZone(userTimeZone);
			return sdf2.format(d);
    	} catch (Exception e) {
    		return text;
    	}
    }
    
    /**
     * Absolute gap in milliseconds, so dates before and after now are compared by closeness alone.
     */
    private static final long distance( final Calendar c1, final Calendar c2 ) {
    	return Math.abs(c1.getTimeInMillis() - c2.getTimeInMillis());
    }
    
    /**
     * Turns a month/day string into a full date by trying last year, this year and next year and
     * keeping the one nearest to now. On 5 January, "12/30" resolves to 30 December of last year.
     */
    private static String getNoYearDate( final String text ) {
    	Calendar currentTime = Calendar.getInstance();
    	// Read in a leap year, so that the strict parse takes "02/29" too.
    	final String[] format = new String[] { "MM/dd/yyyy" };
    	Date date = Utils.parseDate( text.trim() + "/2000", format );
    	long closestDistance = Long.MAX_VALUE;
    	Calendar closest = null;
    	
    	for (int y = -1; y <= 1; y++) {
    		Calendar c = Calendar.getInstance();
    		c.setTime( date );
    		c.set( Calendar.YEAR, currentTime.get(Calendar.YEAR) );
    		c.add( Calendar.YEAR, y );
    		long distance = distance( c, currentTime );
    		// Ties keep the earlier candidate, since only a strictly smaller distance replaces it.
    		if (closest == null || distance < closestDistance) {
    			closest = c;
    			closestDistance = distance;
    		}
    	}
    	
    	return Utils.convertCalendar( closest );
    }
    
    /**
     * Null passes through as null; other values are URL-encoded in UTF-8, e.g. "a b&c" becomes
     * "a+b%26c".
     */
    private static String encodeQueryValue( final String value ) {
    	if (value == null) {
    		return null;
    	}
    	try {
    		return URLEncoder.encode(value, DEFAULT_ENCODING);
    	} catch (UnsupportedEncodingException e) {
    		throw new IllegalStateException(e);
    	}
    }
    
    /**
     * Turns "n/a" in any case into null; every other value, null included, passes through.
     */
    private static String checkForNA( final String text ) {
    	return "n/a".equalsIgnoreCase(text) ? null : text; 
    }
    
    /**
     * Trims whitespace and drops one leading '$', e.g. " $12.50 " becomes "12.50"; null stays
     * null.
     */
    private static String trimDollar( String text ) {
    	if (text != null) {
    		text = text.trim();
    		if (text.startsWith("$")) {
    			text = text.substring(1);
    		}
    	}
    	return text;
    }
    
    /**
     * Maps card type codes to display labels without case: "VS" to "VISA", "AM" or "AMEX" to
     * "AmEx", "Disc" to "DS", and debit and bank codes to localized strings. Unknown codes,
     * including "MC", are returned as given.
     */
    private static String makeCCDisplayName( final String text ) {
    	String result = text;
    	if (text != null) {
            if (text.equalsIgnoreCase("VS")) {
            	result = "VISA";
            } else if (text.equalsIgnoreCase("MC")) {
            	result = "MC";
            } else if (text.equalsIgnoreCase("AM") || text.equalsIgnoreCase("AMEX")) {
            	result = "AmEx";
            } else if (text.equalsIgnoreCase("Disc")) {
            	result = "DS";
            } else if (text.equalsIgnoreCase("DB")) {
            	result = MyAccountApplication.getResString(R.string.debit_card);
            } else if (text.equalsIgnoreCase("CHECK") || text.equalsIgnoreCase( "ECP" ) ) {
            	result = MyAccountApplication.getResString(R.string.bank_account);
            }
    	}
        return result;
    }

    /**
     * Fetches the data element of a successful response; otherwise records an error metric
     * and throws a DataException.
     * @param response the top level JSON response object containing success and (hopefully)
     * data. The success/data items might be missing.
     */
    private JSONObject getSuccessfulData( final JSONObject response, final NMCServer.ReportId reportId ) throws DataException {
        // Holds any exception from reading "data" so it can be passed to the error metric.
        Exception exception = null;
        try {
            boolean success = response.optBoolean("success");
            if (success) {
                JSONObject data = response.getJSONObject("data");
                return data;
            }
            // else fall through to the bottom
        } catch (Exception e) {
            exception = e;
        }
        // either we threw an exception, or "success" was missing, or was "false"
        // If an error code is present in the response, forward that. Otherwise, fill out our own.
        String errorCode = response.optString("errorCode");
        // An errorCode from the reply is used first; with no code and no exception, errorMessage
        // is used, and failing that a fixed text. When an exception was caught the code may stay
        // empty.
        if (Utils.isEmpty(errorCode) && exception == null) {
            errorCode = response.optString("errorMessage");
            if (Utils.isEmpty(errorCode)) {
                errorCode = "Success false, no error code";
            }
        }
        Metrics.addErrorMetric("NMC Data Missing", reportId.getReportNumber(), 0, mParent.sCurrentRequestType, exception, errorCode);
        throw new DataException(-2);
    }

    /**
     * Reads the "textNode" string inside the named child object; a missing child or key throws
     * JSONException to the caller.
     */
    public static String getTextNode( final JSONObject json, final String name ) throws JSONException {
        return json.getJSONObject(name).getString("textNode");
    }
}
