/*
 * Turns an unbilled-usage XML response into the app's model objects, with one public
 * parseUnbilledUsageSummary overload per target model. Each overload first calls parse, which
 * builds an XmlParser and throws DataException unless the response status code is S. The overload
 * then walks the bucket list under the subscriber usage summary, and for some models the pooled
 * list too. It classifies each bucket by name, type and account type through getUsageBucketType
 * and copies the matching amounts into setters. Shared helpers add rated overages, scale MB to
 * bytes, turn cents into dollar strings and render dates in the device time zone. Setters
 * overwrite, so when several buckets map to one field the later bucket in document order wins,
 * except where a local flag makes a later bucket skip.
 */
package com.valsaro.selfhelp.data.ESP;

import android.content.res.Configuration;
import android.provider.Settings;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.data.model.BillingData;
import com.valsaro.selfhelp.data.model.CurrentActivityData;
import com.valsaro.selfhelp.data.model.CurrentActivityMSISDNData;
import com.valsaro.selfhelp.data.model.PlansServicesData;
import com.valsaro.selfhelp.data.model.UsageAlertDisplayData;
import com.valsaro.selfhelp.data.model.UsageDataAlertData;
import com.valsaro.selfhelp.data.model.UsageMessagesAlertData;
import com.valsaro.selfhelp.data.model.UsageMinutesAlertData;
import com.valsaro.selfhelp.data.model.ValidateChangeFeaturePrepaidData;
import com.valsaro.selfhelp.data.model.ValidateChangeRatePlanData;
import com.valsaro.selfhelp.data.model.ValidateRenewEarlyData;
import com.valsaro.selfhelp.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static members; every method works on an XmlParser passed in or built from the
 * response string, so nothing is kept between calls and the only state shared across a walk is the
 * model object being filled.
 */
public class UnbilledUsageParser {
    /**
     * Paths are slash-separated element names resolved from the document root by
     * XmlParser.getNodesAt; the usagesummary node here supplies ban, asOfDate and the bill-cycle
     * dates that several overloads read before they look at any bucket.
     */
    private static final String USAGE_SUMMARY_NODE_PATH = "getUnbilledUsageResponse/usagesummary";
    /**
     * Bucket list for the subscriber itself; every overload walks this list, and each bucket loop
     * acts only on children whose local name is bucket.
     */
    private static final String LISTOF_SUBS_USAGE_BUCKET_NODE_PATH = "getUnbilledUsageResponse/usagesummary/listOfSubscriberUsageSummary/usagesummary/listOfUsageBucket";
    /**
     * Pooled bucket list, walked after the subscriber list by the CurrentActivityData overload and
     * the three postpaid alert overloads, so a pooled bucket of the same kind overwrites values
     * already set from the subscriber list.
     */
    private static final String LISTOF_POOL_USAGE_BUCKET_NODE_PATH = "getUnbilledUsageResponse/usagesummary/listOfPooledUsageBucket";

    private static final String OVERAGES_NODE_PATH = "getUnbilledUsageResponse/usagesummary/listOfSubscriberUsageSummary/usagesummary/Overages";

    private static final String LISTOF_ATTRIBUTES_NODE_PATH = "getUnbilledUsageResponse/usagesummary/listOfSubscriberUsageSummary/usagesummary/listOfAttributes";

    /**
     * Parent of ThrottleThresholdPercentage, which the plain and add-on data bucket cases read and
     * isThrottled tests against 100.
     */
    private static final String LISTOF_DATAATTRIBUTES_NODE_PATH = "getUnbilledUsageResponse/usagesummary/listOfSubscriberUsageSummary/usagesummary/listOfAttributes/dataAttributes";

    /**
     * Parent of GoldStatus, AmountNeededForGoldInCents and CanRenewEarly, which are read only when
     * the account is PREPAID.
     */
    private static final String LISTOF_PREPAIDATTRIBUTES_NODE_PATH = "getUnbilledUsageResponse/usagesummary/listOfSubscriberUsageSummary/usagesummary/listOfAttributes/prepaidattributes";

    /**
     * Parent of the domestic roaming amounts, all taken as MB, and of the two limit flags read by
     * parseDataRoamingAttributes.
     */
    private static final String LISTOF_DATAROAMINGATTRIBUTES_NODE_PATH = "getUnbilledUsageResponse/usagesummary/listOfSubscriberUsageSummary/usagesummary/listOfAttributes/domesticRoamDataAttributes";

    private static final String LISTOF_SUBS_USAGESUMMARY_BUCKET_NODE_PATH = "getUnbilledUsageResponse/usagesummary/listOfSubscriberUsageSummary/usagesummary";

    /**
     * Parent of ThrottleLimitReached, ThrottleLimit and UpsellLimitReached, read for the realtime
     * data buckets.
     */
    private static final String LISTOF_REALTIMEATTRIBUTES_NODE_PATH = "getUnbilledUsageResponse/usagesummary/listOfSubscriberUsageSummary/usagesummary/listOfAttributes/realtimedataattributes";

    /**
     * Source of the Minutes, Messages and Data overage values. The overage helpers always read
     * this fixed subscriber path, whichever bucket list is being walked, so a pooled bucket gets
     * the same overage added to its used amount.
     */
    private static final String RATED_OVERAGE_NODE_PATH = "getUnbilledUsageResponse/usagesummary/listOfSubscriberUsageSummary/usagesummary/Overages/ratedOverage";

    /**
     * Bucket names are compared exactly and case-sensitively against the bucket's name element in
     * getUsageBucketType, and a name counts only together with the expected type element.
     */
    private static final String POSTPAID_MINUTES_BUCKET = "WHENEVER";
    private static final String POSTPAID_SMS_BUCKET = "SMS MESSAGES";
    private static final String POSTPAID_DATA_BUCKET = "GPRS DATA";
    private static final String POSTPAID_DUS_REALTIME_EST_DATA_BUCKET = "DUS REALTIME ESTIMATED DATA";

    /**
     * FlexPay names; FlexPay has no plain data bucket and gets its data only from the DUS REALTIME
     * DATA bucket with type REALTIMEDATA.
     */
    private static final String FLEXPAY_MINUTES_BUCKET = "FLEXPAY MRC MINUTES";
    private static final String FLEXPAY_SMS_BUCKET = "FLEXPAY MRC MESSAGES";
    private static final String FLEXPAY_REALTIMEDATA_BUCKET = "DUS REALTIME DATA";

    /**
     * Prepay names. PREPAY MINUTES, PREPAY MINUTES PLAN INCLUDED and PREPAY MINUTES BALANCE
     * DECREMENT all carry type VOICE but map to three separate internal kinds.
     */
    private static final String PREPAY_MINUTES_BUCKET = "PREPAY MINUTES";
    private static final String PREPAY_SMS_BUCKET = "PREPAY SMS";
    private static final String PREPAY_RATEPLAN_DATA_BUCKET = "PREPAY RATEPLAN DATA";
    private static final String PREPAY_ADDON_DATA_BUCKET = "PREPAY ADDON DATA";
    private static final String PREPAY_SHARED_BUCKET = "PREPAY SHARED";
    private static final String PREPAY_BALANCE_BUCKET = "BALANCE";
    private static final String PREPAY_MINUTES_PLAN_INCLUDED = "PREPAY MINUTES PLAN INCLUDED";
    private static final String PREPAY_MINUTES_BALANCE_DECREMENT = "PREPAY MINUTES BALANCE DECREMENT";

    /**
     * Values expected in a bucket's type element; each name above is accepted only when paired
     * with one of these.
     */
    private static final String VOICE_BUCKET_TYPE = "VOICE";
    private static final String MESSAGES_BUCKET_TYPE = "MESSAGES";
    private static final String DATA_BUCKET_TYPE = "DATA";
    private static final String SHARED_BUCKET_TYPE = "SHARED";
    private static final String CENTS_BUCKET_TYPE = "CENTS";
    private static final String REALTIMEDATA_BUCKET_TYPE = "REALTIMEDATA";

    /**
     * Internal bucket kinds, used only as switch labels. NOT_FOUND comes back for any unmatched
     * name/type pair or any account type other than postpaid, postpaid business/government,
     * FlexPay and prepaid, and no switch has a case for it.
     */
    private static final int USAGE_BUCKETTYPE_NOT_FOUND = -1;
    private static final int USAGE_BUCKETTYPE_VOICE = 0;
    private static final int USAGE_BUCKETTYPE_MESSAGES = 1;
    private static final int USAGE_BUCKETTYPE_DATA = 2;
    private static final int USAGE_BUCKETTYPE_ADDONDATA = 3;
    private static final int USAGE_BUCKETTYPE_CENTS = 4;
    private static final int USAGE_BUCKETTYPE_REALTIMEDATA = 5;
    private static final int USAGE_BUCKETTYPE_DUS_REALTIME_EST_DATA = 6;
    private static final int USAGE_BUCKETTYPE_SHARED = 7;
    private static final int USAGE_BUCKETTYPE_MINUTES_INCLUDED = 8;
    private static final int USAGE_BUCKETTYPE_MINUTES_DECREMENT = 9;

    /**
     * Twelve-hour time with an AM/PM marker followed by month and day; used for data expiration
     * dates.
     */
    private static final String DATE_PATTERN_HHMMAAMMDD = "hh:mm aa MM-dd";
    /**
     * Month, day and two-digit year; used for bill-cycle start and prepaid use-by dates.
     */
    private static final String DATE_PATTERN_MMDDYY = "MM-dd-yy";
    /**
     * Month and day, twelve-hour time with AM/PM and the short zone name; used for the as-of time.
     */
    private static final String DATE_PATTERN_MMDDHHMMAAZZZ = "MM-dd hh:mm aa zzz";

    /**
     * Unit text that marks an amount as cents. convertToDollar compares it case-insensitively, and
     * the one-argument convertToDollar uses it as the default unit.
     */
    private static final String CENTS_UNIT = "CENTS";


    /**
     * Every public overload starts here. It either returns a parser whose status code is S or
     * throws DataException(-2), so a missing status block, a missing statusCode child and any
     * other code all end the same way.
     */
    public static XmlParser parse(String webData) throws DataException {
        XmlParser parser = new XmlParser(webData);

        String statusNodepath = "getUnbilledUsageResponse/status";
        NodeList successNodeList = parser.getNodesAt(statusNodepath);
        // A response with no getUnbilledUsageResponse/status node is handled as a fault reply and
        // rejected before the status code is checked.
        if(successNodeList == null) {
            parser.getNodesAt("esBaseResponse/status");
            // If statusNode is null, then its a fault message
            throw new DataException(-2);
        }

        Node returnCodeNode = parser.findChildNode(successNodeList, "statusCode");
        String value = null;
        if( returnCodeNode != null ) {
            value = parser.getTextChild(returnCodeNode);
        }
        // value stays null when statusCode is absent, and the comparison with the literal first
        // then fails, so that case also throws; because the match ignores case, a lower-case s is
        // accepted too.
        if( !"S".equalsIgnoreCase(value) ) {
            throw new DataException(-2);
        }

        return parser;
    }

    /**
     * Fills a CurrentActivityData in a fixed order: summary header fields, subscriber buckets,
     * pooled buckets, domestic roaming, then prepaid attributes. A later step replaces an earlier
     * one only where both call the same setter, such as pooled VOICE buckets replacing subscriber
     * minutes.
     */
    private static void parseUnbilledUsageSummary(XmlParser parser, CurrentActivityData data, AccountTypeData.AccountType account)  throws DataException{
        if( parser == null ) {
            throw new DataException(-2);
        }

        NodeList usagesummaryNodeList = parser.getNodesAt(USAGE_SUMMARY_NODE_PATH);
        // Header fields are read only when the usagesummary node exists, and each is set only if
        // its child is present, so a missing child leaves the previous value in data.
        if( usagesummaryNodeList!=null && usagesummaryNodeList.getLength()>0 ) {
            Node ban = parser.findChildNode(usagesummaryNodeList, "ban");
            if( ban!= null) {
                data.setBAN(parser.getTextChild(ban));
            }
            Node asOfLastDay = parser.findChildNode(usagesummaryNodeList, "asOfDate");
            if( asOfLastDay != null ) {
                // The XML schema date becomes a Calendar and is shown with the month-day, time and
                // zone pattern; formatDateString gives null when that Calendar is null.
                data.setAsOfTime(formatDateString( Utils.convertXMLSchemaDate(parser.getTextChild(asOfLastDay)),  DATE_PATTERN_MMDDHHMMAAZZZ ));
            }
            Node nextBillCycleStartDate = parser.findChildNode(usagesummaryNodeList, "nextBillCycleStartDate");
            if( nextBillCycleStartDate != null ) {
                // The next cycle start is shown with the month-day-year pattern.
                data.setNextBillCycleStartDate(formatDateString(Utils.convertXMLSchemaDate(parser.getTextChild(nextBillCycleStartDate)), DATE_PATTERN_MMDDYY));
            }
        }

        // Subscriber buckets are parsed first. The pooled pass is a separate call with fresh skip
        // flags, so no subscriber bucket can suppress a pooled one.
        parseUsageBuckets(parser, LISTOF_SUBS_USAGE_BUCKET_NODE_PATH, data, account);
        NodeList poolbucketList = parser.getNodesAt(LISTOF_POOL_USAGE_BUCKET_NODE_PATH);
        // Only a null list skips the pooled pass; an empty list just gives the loop nothing to do.
        if( poolbucketList != null )
        {
            parseUsageBuckets(parser, LISTOF_POOL_USAGE_BUCKET_NODE_PATH, data, account);
        }

        // Roaming attributes are read for every account type, after the buckets.
        parseDataRoamingAttributes(parser, data);

        // Gold status, the gold amount and early-renew eligibility are read only for PREPAID; for
        // any other account these fields keep whatever value data already had.
        if( account == AccountTypeData.AccountType.PREPAID ) {
            NodeList prepaidAttributesNodeList = parser.getNodesAt(LISTOF_PREPAIDATTRIBUTES_NODE_PATH);
            if( prepaidAttributesNodeList!=null && prepaidAttributesNodeList.getLength()>0 ) {
                Node goldStatusNode = parser.findChildNode(prepaidAttributesNodeList, "GoldStatus");
                if( goldStatusNode != null ) {
                    String goldStatus = parser.getTextChild(goldStatusNode);
                    // isGoldStatus is true only for the text GOLD in any letter case.
                    data.setPrepaidEligibleForGoldStatus( isGoldStatus(goldStatus));
                }
                Node amountNeededForGoldInCentsNode = parser.findChildNode(prepaidAttributesNodeList, "AmountNeededForGoldInCents");
                if( amountNeededForGoldInCentsNode != null ) {
                    String amountNeededForGoldInCents = parser.getTextChild(amountNeededForGoldInCentsNode);
                    // The cents text is divided by 100 through the one-argument convertToDollar,
                    // turned into a dollar string and read back as a float, so 1250 ends up as the
                    // float parsed from the dollar text for 12.5.
                    data.setPrepaidAmountNeededForGoldInCents( Utils.parseFloatValue(convertToDollar(amountNeededForGoldInCents)) );
                }
                Node canRenewEarlyNode = parser.findChildNode(prepaidAttributesNodeList, "CanRenewEarly");
                if( canRenewEarlyNode != null ) {
                    // Renew-early eligibility comes from Utils.isTrue on the CanRenewEarly text.
                    data.setPrepaidEligibleForRenewEarly( Utils.isTrue( parser.getTextChild(canRenewEarlyNode) ));
                }
            }
        }

    }


    //Parse the usage buckets at the given path and update the Data Structure
    private static void parseUsageBuckets(XmlParser parser, String usageNodePath, CurrentActivityData data, AccountTypeData.AccountType account ) {
        // Walks one bucket list in document order and writes each recognized bucket into data. The
        // four local flags remember kinds already seen in this list and make certain later buckets
        // skip or keep fields, so the result depends on the order of buckets within the list.
        NodeList bucketList = parser.getNodesAt(usageNodePath);
        if( bucketList != null )
        {
            // Set by a prepaid add-on data bucket. A later rate-plan DATA bucket is then ignored,
            // while an earlier one is overwritten by the add-on, so the add-on's amounts win in
            // either order.
            boolean isAddonBucket = false;
            // Set by the prepaid minutes-included bucket; once set, a later VOICE bucket keeps its
            // minute counts out of data.
            boolean isMinutesBucket = false;
            // Set by the minutes-decrement bucket; once set, a later VOICE bucket leaves the
            // decrement rate alone.
            boolean isMinutesDecrementBucket = false;
            // Set by the postpaid DUS realtime estimated bucket. A later postpaid DATA bucket is
            // skipped, and an earlier one is overwritten, so the estimate's amounts win in either
            // order.
            boolean isRealtimeBucket = false;

            int listSize = bucketList.getLength();
            for( int i=0; i<listSize; i++)
            {
                Node node = bucketList.item(i);
                // Text nodes such as whitespace between elements have a null local name and are
                // skipped along with any non-bucket element.
                if( node == null || !"bucket".equals(node.getLocalName()) ) {
                    continue;
                }
                NodeList bucketNodes = node.getChildNodes();

                Node planNameNode = parser.findChildNode(bucketNodes, "name");
                Node planTypeNode = parser.findChildNode(bucketNodes, "type");

                // A bucket missing either name or type cannot be classified and is ignored
                // entirely.
                if( planNameNode != null && planTypeNode != null ) {
                    String planname = parser.getTextChild(planNameNode);
                    String plantype = parser.getTextChild(planTypeNode);

                    // All child lookups happen once per bucket, though each case reads only the
                    // ones it needs; any of them is null when the element is absent.
                    Node unitNode = parser.findChildNode(bucketNodes, "unit");
                    Node usedAmtNode = parser.findChildNode(bucketNodes, "usedAmt");
                    Node remainingAmtNode = parser.findChildNode(bucketNodes, "remainingAmt");
                    Node includedAmtNode = parser.findChildNode(bucketNodes, "includedAmt");
                    Node isUnlimitedNode = parser.findChildNode(bucketNodes, "isUnlimited");
                    Node expirationDateNode = parser.findChildNode(bucketNodes, "expirationDate");
                    Node decrementRateNode = parser.findChildNode(bucketNodes, "decrementRate");

                    // The same kind can come from different names depending on the account, for
                    // example VOICE from WHENEVER on postpaid, FLEXPAY MRC MINUTES on FlexPay and
                    // PREPAY MINUTES on prepaid.
                    int bucketType = getUsageBucketType(planname, plantype, account);

                    switch( bucketType ) {
                        case USAGE_BUCKETTYPE_VOICE:
                            int usedMinutes = Utils.parseNumberValue( parser.getTextChild(usedAmtNode), 0);
                            int remainingMinutes = Utils.parseNumberValue(parser.getTextChild(remainingAmtNode), 0);
                            int includedMinutes = Utils.parseNumberValue(parser.getTextChild(includedAmtNode), 0);
                            float decrementrate = Utils.parseFloatValue( parser.getTextChild(decrementRateNode), 0);

                            // For prepaid, a PREPAY MINUTES PLAN INCLUDED bucket earlier in this
                            // list already set the minute figures, so this VOICE bucket adds
                            // nothing to them.
                            if( !isMinutesBucket ) {
                                int overageminutes = getMinutesOverage(parser);
                                // Used minutes include the rated overage: 500 used with 20 overage
                                // stores 520.
                                data.setUsedMinutes( usedMinutes + overageminutes);
                                data.setRemainingMinutes( remainingMinutes );
                                // A positive decrement rate forces included minutes to 0. For
                                // example rate 0.5 with includedAmt 100 stores 0, while
                                // setVoicePlan below still uses the raw 100 and stores true.
                                if( decrementrate > 0.0f ) {
                                    data.setIncludedMinutes(0);
                                }
                                else {
                                    data.setIncludedMinutes(includedMinutes);
                                }

                                // The flag is reset first so a true left from an earlier bucket
                                // cannot survive. It turns on only when remaining is exactly 0 and
                                // overage is positive, so 5 remaining with 20 overage leaves it
                                // false even though used still includes the 20.
                                data.setHasMinutesOverage(false);
                                if( remainingMinutes == 0 && overageminutes>0 ) {
                                    data.setHasMinutesOverage(true);
                                    data.setOverageMinutes(overageminutes);
                                }

                                // A VOICE bucket with includedAmt of 0 marks the account as having
                                // no voice plan, even if it has usage.
                                data.setVoicePlan(includedMinutes>0);
                                data.setisMinutesUnlimited(Utils.isTrue(parser.getTextChild(isUnlimitedNode)));
                            }
                            // The rate is written even when the minute counts were skipped above,
                            // unless a decrement bucket earlier in this list already set it.
                            if( !isMinutesDecrementBucket ) {
                                data.setMinutesDecrementRate( decrementrate );
                            }
                            break;

                        case USAGE_BUCKETTYPE_MESSAGES:
                            int usedMessages = Utils.parseNumberValue(parser.getTextChild(usedAmtNode), 0);
                            int remainingMessages = Utils.parseNumberValue(parser.getTextChild(remainingAmtNode), 0);
                            int includedMessages = Utils.parseNumberValue(parser.getTextChild(includedAmtNode), 0);
                            // Messages follow the voice rules: overage is added to used, and the
                            // overage flag needs zero remaining and a positive overage.
                            int overageMessages = getMessageOverage(parser);

                            data.setUsedMessages(usedMessages + overageMessages);
                            data.setRemainingMessages(remainingMessages);
                            data.setIncludedMessages(includedMessages);

                            data.setHasMessagesOverage(false);
                            if (remainingMessages == 0 && overageMessages > 0) {
                                data.setHasMessagesOverage(true);
                                data.setOverageMessages(overageMessages);
                            }
                            data.setisMessagesUnlimited( Utils.isTrue(parser.getTextChild(isUnlimitedNode)) );
                            // This method only ever sets hasMessageBucket to true and never resets
                            // it.
                            data.setHasMessageBucket(true);
                            break;

                        case USAGE_BUCKETTYPE_ADDONDATA:
                            //parse ADDON DATA for prepaid
                            String addondataunit = parser.getTextChild(unitNode);
                            float addonused = Utils.parseFloatValue( parser.getTextChild(usedAmtNode), 0);
                            float addonremaining = Utils.parseFloatValue( parser.getTextChild(remainingAmtNode), 0);
                            float addonincluded = Utils.parseFloatValue( parser.getTextChild(includedAmtNode), 0);

                            // Marks the add-on so a later PREPAY RATEPLAN DATA bucket in this list
                            // is skipped.
                            isAddonBucket = true;
                            // The add-on's unit text replaces any unit set by an earlier data
                            // bucket, and it also decides the scaling in convertToBytes below.
                            data.setDataUnits(addondataunit);
                            float overageData = getDataOverage(parser);
                            // Overage is added in the bucket's own unit before scaling, so 1.5
                            // used plus 0.5 overage with unit MB gives 2097152 bytes.
                            data.setUsedData( convertToBytes( addonused+overageData, addondataunit) );
                            data.setRemainingData( convertToBytes(addonremaining, addondataunit) );
                            data.setIncludedData( convertToBytes(addonincluded, addondataunit) );
                            data.setUnlimitedData( Utils.isTrue( parser.getTextChild(isUnlimitedNode) ));
                            // Expiration uses the twelve-hour time, AM/PM and month-day pattern.
                            data.setDataExpirationDate( formatDateString( Utils.convertXMLSchemaDate(parser.getTextChild(expirationDateNode)),DATE_PATTERN_HHMMAAMMDD ));
                            // Session plan true marks data as coming from the add-on; the prepaid
                            // rate-plan DATA case writes false.
                            data.setSessionDataPlan(true);
                            {
                                // Throttling is written only when ThrottleThresholdPercentage is
                                // present; otherwise any earlier throttled value in data is kept.
                                NodeList dataattributesNodeList = parser.getNodesAt(LISTOF_DATAATTRIBUTES_NODE_PATH);
                                Node throttleThresholdPercentageNode = parser.findChildNode(dataattributesNodeList, "ThrottleThresholdPercentage");
                                if( throttleThresholdPercentageNode != null ) {
                                    String throttlePercent = parser.getTextChild(throttleThresholdPercentageNode);
                                    boolean isThrottled = isThrottled(throttlePercent);
                                    data.setHasDataThrottled(isThrottled);
                                }
                            }
                        break;

                        case USAGE_BUCKETTYPE_DATA:
                            String dataunit = parser.getTextChild(unitNode);
                            float vdataused = Utils.parseFloatValue(parser.getTextChild(usedAmtNode), 0);
                            float ddataremaining = Utils.parseFloatValue(parser.getTextChild(remainingAmtNode), 0);
                            float ddataincluded = Utils.parseFloatValue(parser.getTextChild(includedAmtNode), 0);
                            // Postpaid and postpaid business/government share one branch; FlexPay
                            // never reaches this case because getUsageBucketType gives FlexPay no
                            // DATA kind.
                            if( account == AccountTypeData.AccountType.POSTPAID || account == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT ) {
                                // An estimated realtime bucket earlier in the list already
                                // supplied the data figures, so this bucket is dropped entirely.
                                if (isRealtimeBucket) {
                                    break;
                                }
                                data.setDataUnits(dataunit);
                                float overageDataPostPaid = getDataOverage(parser);
                                // The fraction of vdataused is kept when the overage is added.
                                // For example, 2.7 used and 0.5 overage with unit MB give 3.2 MB.
                                data.setUsedData(convertToBytes(vdataused + overageDataPostPaid, dataunit));
                                data.setRemainingData(convertToBytes(ddataremaining, dataunit));
                                data.setIncludedData(convertToBytes(ddataincluded, dataunit));
                                data.setUnlimitedData(Utils.isTrue(parser.getTextChild(isUnlimitedNode)));

                                // The percentage comes from the shared data-attributes block, not
                                // from the bucket, so every postpaid DATA bucket reads the same
                                // value.
                                NodeList dataattributesNodeList = parser.getNodesAt(LISTOF_DATAATTRIBUTES_NODE_PATH);
                                Node throttleThresholdPercentageNode = parser.findChildNode(dataattributesNodeList, "ThrottleThresholdPercentage");
                                if (throttleThresholdPercentageNode != null) {
                                    String throttlePercent = parser.getTextChild(throttleThresholdPercentageNode);
                                    boolean isThrottled = isThrottled(throttlePercent);
                                    data.setHasDataThrottled(isThrottled);
                                }
                                // A plain postpaid data bucket carries no throttle limit or
                                // near-limit state, so both are reset; a DUS estimated bucket
                                // later in the list sets them again.
                                data.setThrottleLimit( 0 );
                                data.setNearThrottleLimit(false);
                            }
                            else if (account == AccountTypeData.AccountType.PREPAID) {
                                // An add-on bucket earlier in the list takes precedence over the
                                // rate-plan bucket.
                                if (isAddonBucket) {
                                    break;
                                }
                                data.setDataUnits(dataunit);
                                // Unlike postpaid, prepaid rate-plan used data gets no rated
                                // overage added.
                                data.setUsedData(convertToBytes(vdataused, dataunit));
                                data.setRemainingData(convertToBytes(ddataremaining, dataunit));
                                data.setIncludedData(convertToBytes(ddataincluded, dataunit));
                                data.setUnlimitedData(Utils.isTrue(parser.getTextChild(isUnlimitedNode)));
                                // Prepaid rate-plan data keeps its own expiration date from the
                                // bucket, in the time-then-month-day pattern.
                                data.setDataExpirationDate(formatDateString( Utils.convertXMLSchemaDate(parser.getTextChild(expirationDateNode)),DATE_PATTERN_HHMMAAMMDD ));
                                data.setSessionDataPlan(false);
                                NodeList dataattributesNodeList = parser.getNodesAt(LISTOF_DATAATTRIBUTES_NODE_PATH);
                                Node throttleThresholdPercentageNode = parser.findChildNode(dataattributesNodeList, "ThrottleThresholdPercentage");
                                if (throttleThresholdPercentageNode != null) {
                                    String throttlePercent = parser.getTextChild(throttleThresholdPercentageNode);
                                    boolean isThrottled = isThrottled(throttlePercent);
                                    data.setHasDataThrottled(isThrottled);
                                }
                            }
                        break;

                        // Reached only for FlexPay, the one account type mapped to REALTIMEDATA.
                        case USAGE_BUCKETTYPE_REALTIMEDATA:
                            String realtimeunit = parser.getTextChild(unitNode);
                            data.setDataUnits(realtimeunit);
                            data.setRemainingData( convertToBytes(Utils.parseFloatValue(parser.getTextChild(remainingAmtNode), 0), realtimeunit));
                            data.setIncludedData( convertToBytes(Utils.parseFloatValue(parser.getTextChild(includedAmtNode), 0), realtimeunit));
                            data.setUnlimitedData( Utils.isTrue(parser.getTextChild(isUnlimitedNode)) );

                            // Used data depends on the unlimited flag just stored. Unlimited plans
                            // take usedAmt plus overage; limited plans derive used as included
                            // minus remaining in bytes, so 2048 MB included and 512 MB remaining
                            // give 2147483648 minus 536870912, which is 1610612736 bytes.
                            if( data.isUnlimitedData() ) {
                                float realtimeoverage = getDataOverage( parser );
                                data.setUsedData( convertToBytes( Utils.parseFloatValue(parser.getTextChild(usedAmtNode), 0) + realtimeoverage, realtimeunit));
                            }
                            else {
                                data.setUsedData( data.getIncludedData() - data.getRemainingData());
                            }
                            data.setDataExpirationDate( formatDateString( Utils.convertXMLSchemaDate(parser.getTextChild(expirationDateNode)), DATE_PATTERN_HHMMAAMMDD));

                            {
                                // For FlexPay only the throttle-reached flag is read; throttle
                                // limit and near-limit values in data are left as they were.
                                NodeList realTimeAttributesNodeList = parser.getNodesAt(LISTOF_REALTIMEATTRIBUTES_NODE_PATH);
                                if( realTimeAttributesNodeList!=null && realTimeAttributesNodeList.getLength()>0 ) {
                                    Node throttleLimitReachedNode = parser.findChildNode(realTimeAttributesNodeList, "ThrottleLimitReached");
                                    if( throttleLimitReachedNode != null ) {
                                        data.setHasDataThrottled( Utils.isTrue( parser.getTextChild(throttleLimitReachedNode)) );
                                    }
                                }
                            }
                            break;

                        case USAGE_BUCKETTYPE_DUS_REALTIME_EST_DATA:
                            // Recorded before anything else in this case so any later postpaid
                            // DATA bucket in the list is skipped.
                            isRealtimeBucket = true;
                            String datadunit = parser.getTextChild(unitNode);
                            data.setDataUnits(datadunit);
                            data.setRemainingData( convertToBytes(Utils.parseFloatValue(parser.getTextChild(remainingAmtNode), 0), datadunit));
                            data.setIncludedData( convertToBytes(Utils.parseFloatValue(parser.getTextChild(includedAmtNode), 0), datadunit));
                            data.setUnlimitedData( Utils.isTrue(parser.getTextChild(isUnlimitedNode)) );

                            // Same used-data rule as the FlexPay realtime case: usedAmt plus
                            // overage when unlimited, otherwise included minus remaining.
                            if( data.isUnlimitedData() ) {
                                float realtimedata = getDataOverage( parser );
                                data.setUsedData( convertToBytes( Utils.parseFloatValue(parser.getTextChild(usedAmtNode), 0) + realtimedata, datadunit));
                            }
                            else {
                                data.setUsedData( data.getIncludedData() - data.getRemainingData());
                            }

                            {
                                NodeList realTimeAttributesNodeList = parser.getNodesAt(LISTOF_REALTIMEATTRIBUTES_NODE_PATH);
                                if( realTimeAttributesNodeList!=null && realTimeAttributesNodeList.getLength()>0 ) {
                                    Node throttleLimitReachedNode = parser.findChildNode(realTimeAttributesNodeList, "ThrottleLimitReached");
                                    if( throttleLimitReachedNode != null ) {
                                        data.setHasDataThrottled( Utils.isTrue( parser.getTextChild(throttleLimitReachedNode)) );
                                    }

                                    Node throttleLimitNode = parser.findChildNode(realTimeAttributesNodeList, "ThrottleLimit");
                                    if( throttleLimitNode != null ) {
                                        // ThrottleLimit is passed to convertToBytes with the
                                        // literal MB whatever the bucket unit is, so 1024 becomes
                                        // 1073741824 bytes.
                                        data.setThrottleLimit( convertToBytes(Utils.parseFloatValue(parser.getTextChild(throttleLimitNode), 0), "MB"));
                                    }

                                    // UpsellLimitReached is what drives the near-throttle-limit
                                    // flag.
                                    Node upsellLimitReachedNode = parser.findChildNode(realTimeAttributesNodeList, "UpsellLimitReached");
                                    if( upsellLimitReachedNode != null ) {
                                        data.setNearThrottleLimit(Utils.isTrue(parser.getTextChild(upsellLimitReachedNode)));
                                    }
                                }
                            }
                            break;

                        // Shared bucket amounts are stored as whole numbers, and any shared bucket
                        // also marks the account as having a voice plan.
                        case USAGE_BUCKETTYPE_SHARED:
                            data.setSharedUsedMinMsg( Utils.parseNumberValue(parser.getTextChild(usedAmtNode), 0) );
                            data.setSharedRemainingMinMsg(Utils.parseNumberValue(parser.getTextChild(remainingAmtNode), 0));
                            data.setSharedIncludedMinMsg(Utils.parseNumberValue(parser.getTextChild(includedAmtNode), 0));
                            data.setVoicePlan(true);
                            break;

                        case USAGE_BUCKETTYPE_MINUTES_DECREMENT:
                            // For prepaid, parse the Minutes decrement bucket separately from the minutes included one
                            isMinutesDecrementBucket = true;
                            // Only the rate is read from this bucket; its used, remaining and
                            // included minutes are not stored.
                            float decrementminutesrate = Utils.parseFloatValue( parser.getTextChild(decrementRateNode), 0);
                            data.setMinutesDecrementRate( decrementminutesrate );
                            break;

                        case USAGE_BUCKETTYPE_MINUTES_INCLUDED:
                            // For Prepaid, parse the Minutes included bucket separately from the Minutes decrement one
                            int prepaidusedminutes = Utils.parseNumberValue(parser.getTextChild(usedAmtNode), 0);
                            int prepaidremainingminutes = Utils.parseNumberValue(parser.getTextChild(remainingAmtNode), 0);
                            int prepaidincludedminutes = Utils.parseNumberValue(parser.getTextChild(includedAmtNode), 0);

                            // From here on in this list a VOICE bucket keeps its minute counts out
                            // of data.
                            isMinutesBucket = true;
                            // Overage and the overage flag follow the same rules as the VOICE
                            // case: zero remaining and positive overage turn the flag on.
                            int prepaidoveragemin = getMinutesOverage(parser);
                            data.setUsedMinutes(prepaidusedminutes + prepaidoveragemin);
                            data.setRemainingMinutes(prepaidremainingminutes);
                            data.setIncludedMinutes(prepaidincludedminutes);

                            data.setHasMinutesOverage(false);
                            if (prepaidremainingminutes == 0 && prepaidoveragemin > 0) {
                                data.setHasMinutesOverage(true);
                                data.setOverageMinutes(prepaidoveragemin);
                            }

                            // The voice plan flag uses the included minutes directly here, with no
                            // decrement-rate override.
                            data.setVoicePlan(prepaidincludedminutes > 0);
                            data.setisMinutesUnlimited(Utils.isTrue(parser.getTextChild(isUnlimitedNode)));
                            break;

                        // remainingAmt is divided by 100 only when the unit says CENTS; any other
                        // unit passes the text through unchanged.
                        case USAGE_BUCKETTYPE_CENTS:
                            String unit = parser.getTextChild(unitNode);
                            data.setPrepaidCurrentBalance( convertToDollar(parser.getTextChild(remainingAmtNode), unit) );
                            // Use-by date is shown with the month-day-year pattern.
                            data.setPrepaidUseBy( formatDateString(Utils.convertXMLSchemaDate(parser.getTextChild(expirationDateNode)), DATE_PATTERN_MMDDYY));
                            break;

                        // Unmatched buckets, including NOT_FOUND, change nothing in data.
                        default:
                            break;
                    }
                }
            }
        }
    }

    //Parse the xml for the data roaming node and update the Data Structure
    private static void parseDataRoamingAttributes(XmlParser parser, CurrentActivityData data)
    {
        // Reads the domestic roaming block; all three amounts are taken as MB and scaled to bytes,
        // so 250.5 becomes 262668288.
        NodeList roamdataattributesNodeList = parser.getNodesAt(LISTOF_DATAROAMINGATTRIBUTES_NODE_PATH);
        // Each child is optional and written only when present; a missing or empty block leaves
        // every roaming field as it was.
        if ((roamdataattributesNodeList != null) && (roamdataattributesNodeList.getLength() > 0)) {
            Node domesticRoamingLimitAmtNode = parser.findChildNode(roamdataattributesNodeList, "domesticRoamingLimitAmt");
            if (domesticRoamingLimitAmtNode != null) {
                data.setDataRoamingLimit(convertToBytes(Utils.parseFloatValue(parser.getTextChild(domesticRoamingLimitAmtNode), 0), "MB"));
            }
            Node domesticRoamingUsedAmtNode = parser.findChildNode(roamdataattributesNodeList, "domesticRoamingUsedAmt");
            if (domesticRoamingUsedAmtNode != null) {
                data.setDataRoamingUsed(convertToBytes(Utils.parseFloatValue(parser.getTextChild(domesticRoamingUsedAmtNode), 0), "MB"));
            }
            Node domesticRoamingRemainingAmtNode = parser.findChildNode(roamdataattributesNodeList, "domesticRoamingRemainingAmt");
            if (domesticRoamingRemainingAmtNode != null) {
                data.setDataRoamingRemaining(convertToBytes(Utils.parseFloatValue(parser.getTextChild(domesticRoamingRemainingAmtNode), 0), "MB"));
            }
            Node domesticRoamAlertLimitReached = parser.findChildNode(roamdataattributesNodeList, "domesticRoamAlertLimitReached");
            if (domesticRoamAlertLimitReached != null) {
                // domesticRoamAlertLimitReached feeds the near-cap flag, and
                // domesticRoamingLimitReached below feeds the capped flag.
                data.setNearDataRoamingCap(Utils.isTrue(parser.getTextChild(domesticRoamAlertLimitReached)));
            }
            Node domesticRoamingLimitReached = parser.findChildNode(roamdataattributesNodeList, "domesticRoamingLimitReached");
            if (domesticRoamingLimitReached != null) {
                data.setDataRoamingCapped(Utils.isTrue(parser.getTextChild(domesticRoamingLimitReached)));
            }
        }
    }

    /**
     * Public entry for CurrentActivityData: the response is checked by parse, and the returned
     * parser is handed to the private overload.
     */
    public static void parseUnbilledUsageSummary(String webData, 
                                                 CurrentActivityData data, 
                                                 AccountTypeData.AccountType account) throws DataException {

        XmlParser domDocument = parse(webData);
        parseUnbilledUsageSummary(domDocument, data, account);
    }

    /**
     * Same steps as the CurrentActivityData path, but without the pooled bucket list. data goes to
     * parseUsageBuckets and parseDataRoamingAttributes, which take CurrentActivityData, so
     * CurrentActivityMSISDNData must be a subtype of it.
     */
    public static void parseUnbilledUsageSummary(String webData, 
                                                 CurrentActivityMSISDNData data, 
                                                 AccountTypeData.AccountType account) throws DataException {
      XmlParser parser = parse(webData);
      if( parser == null ) {
          throw new DataException(-2);
      }

      NodeList usagesummaryNodeList = parser.getNodesAt(USAGE_SUMMARY_NODE_PATH);
      // As in the CurrentActivityData path, header fields are read only when the summary node
      // exists, each only if its child is present.
      if( usagesummaryNodeList!=null && usagesummaryNodeList.getLength()>0 ) {
          Node ban = parser.findChildNode(usagesummaryNodeList, "ban");
          if( ban!= null) {
              data.setBAN(parser.getTextChild(ban));
          }
          Node asOfLastDay = parser.findChildNode(usagesummaryNodeList, "asOfDate");
          if( asOfLastDay != null ) {
              data.setAsOfTime(formatDateString(Utils.convertXMLSchemaDate(parser.getTextChild(asOfLastDay)), DATE_PATTERN_MMDDHHMMAAZZZ));
          }
          Node nextBillCycleStartDate = parser.findChildNode(usagesummaryNodeList, "nextBillCycleStartDate");
          if( nextBillCycleStartDate != null ) {
              data.setNextBillCycleStartDate( formatDateString( Utils.convertXMLSchemaDate(parser.getTextChild(nextBillCycleStartDate)),  DATE_PATTERN_MMDDYY) );
          }
      }

      // Only the subscriber bucket list is walked here, so pooled buckets never reach this model.
      parseUsageBuckets(parser, LISTOF_SUBS_USAGE_BUCKET_NODE_PATH, data, account);
      parseDataRoamingAttributes(parser, data);

      // Prepaid attributes follow the same rules as the private overload: gold status by
      // case-insensitive GOLD, gold amount from cents through convertToDollar, renew-early through
      // Utils.isTrue.
      if( account == AccountTypeData.AccountType.PREPAID ) {
          NodeList prepaidAttributesNodeList = parser.getNodesAt(LISTOF_PREPAIDATTRIBUTES_NODE_PATH);
          if( prepaidAttributesNodeList!=null && prepaidAttributesNodeList.getLength()>0 ) {
              Node goldStatusNode = parser.findChildNode(prepaidAttributesNodeList, "GoldStatus");
              if( goldStatusNode != null ) {
                  String goldStatus = parser.getTextChild(goldStatusNode);
                  data.setPrepaidEligibleForGoldStatus( isGoldStatus(goldStatus));
              }
              Node amountNeededForGoldInCentsNode = parser.findChildNode(prepaidAttributesNodeList, "AmountNeededForGoldInCents");
              if( amountNeededForGoldInCentsNode != null ) {
                  String amountNeededForGoldInCents = parser.getTextChild(amountNeededForGoldInCentsNode);
                  data.setPrepaidAmountNeededForGoldInCents( Utils.parseFloatValue(convertToDollar(amountNeededForGoldInCents)) );
              }
              Node canRenewEarlyNode = parser.findChildNode(prepaidAttributesNodeList, "CanRenewEarly");
              if( canRenewEarlyNode != null ) {
                  data.setPrepaidEligibleForRenewEarly( Utils.isTrue( parser.getTextChild(canRenewEarlyNode) ));
              }
          }
      }
    }

    /**
     * Fills only two fields, and only for PREPAID; for any other account the response is still
     * checked and may throw, but nothing is set.
     */
    public static void parseUnbilledUsageSummary(String webData, BillingData data, AccountTypeData.AccountType account) throws DataException {
      XmlParser parser = parse(webData);
      if( parser == null ) {
          throw new DataException(-2);
      }

      if( account == AccountTypeData.AccountType.PREPAID ) {
          NodeList bucketList = parser.getNodesAt(LISTOF_SUBS_USAGE_BUCKET_NODE_PATH);
          if( bucketList != null )
          {
              int listSize = bucketList.getLength();
              for( int i=0; i<listSize; i++)
              {
                  Node node = bucketList.item(i);
                  if( node == null || !"bucket".equals(node.getLocalName()) ) {
                      continue;
                  }
                  NodeList bucketNodes = node.getChildNodes();

                  Node planNameNode = parser.findChildNode(bucketNodes, "name");
                  Node planTypeNode = parser.findChildNode(bucketNodes, "type");

                  if( planNameNode != null && planTypeNode != null ) {
                      String planname = parser.getTextChild(planNameNode);
                      String plantype = parser.getTextChild(planTypeNode);

                      Node unitNode = parser.findChildNode(bucketNodes, "unit");
                      Node remainingAmtNode = parser.findChildNode(bucketNodes, "remainingAmt");
                      Node includedAmtNode = parser.findChildNode(bucketNodes, "includedAmt");

                      int bucketType = getUsageBucketType(planname, plantype, account);

                      switch( bucketType ) {
                          case USAGE_BUCKETTYPE_VOICE:
                              // The voice plan flag is true when includedAmt is above 0; with more
                              // than one VOICE bucket the last one decides.
                              int includedMinutes = Utils.parseNumberValue(parser.getTextChild(includedAmtNode), 0);

                              data.setVoicePlan(includedMinutes>0);
                            break;
                          case USAGE_BUCKETTYPE_CENTS:
                              String unit = parser.getTextChild(unitNode);
                              // The balance is kept as the dollar string from convertToDollar;
                              // with several BALANCE buckets the last one wins.
                              data.setCurrentBalance( convertToDollar(parser.getTextChild(remainingAmtNode), unit) );
                            break;
                          default:
                              break;
                      }
                  }
              }
          }
      }
    }

    /**
     * Walks subscriber buckets for any account type and looks only at the VOICE kind, to decide
     * whether the account has a voice plan.
     */
    public static void parseUnbilledUsageSummary(String webData, PlansServicesData data, AccountTypeData.AccountType account) throws DataException {
        XmlParser parser = parse(webData);
        if( parser == null ) {
            throw new DataException(-2);
        }

        NodeList bucketList = parser.getNodesAt(LISTOF_SUBS_USAGE_BUCKET_NODE_PATH);
        if( bucketList != null )
        {
            int listSize = bucketList.getLength();
            for( int i=0; i<listSize; i++)
            {
                Node node = bucketList.item(i);
                if( node == null || !"bucket".equals(node.getLocalName()) ) {
                    continue;
                }
                NodeList bucketNodes = node.getChildNodes();

                Node planNameNode = parser.findChildNode(bucketNodes, "name");
                Node planTypeNode = parser.findChildNode(bucketNodes, "type");

                if( planNameNode != null && planTypeNode != null ) {
                    Node includedAmtNode = parser.findChildNode(bucketNodes, "includedAmt");
                    String planname = parser.getTextChild(planNameNode);
                    String plantype = parser.getTextChild(planTypeNode);

                    int bucketType = getUsageBucketType(planname, plantype, account);

                    // With no default case, every other kind falls through with no effect.
                    switch( bucketType ) {
                        case USAGE_BUCKETTYPE_VOICE:
                            int includedMinutes = Utils.parseNumberValue(parser.getTextChild(includedAmtNode), 0);
                            data.setVoicePlan(includedMinutes>0);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Fills UsageDataAlertData with the current data plan: plan name from the bucket description,
     * amounts in bytes and validity as epoch milliseconds. Buckets are chosen with the same
     * precedence rules as the CurrentActivityData walk, but only the subscriber list is read.
     */
    public static void parseUnbilledUsageSummary(String webData, UsageDataAlertData data, AccountTypeData.AccountType account) throws DataException {
        XmlParser parser = parse(webData);
        if( parser != null ) {

            // Bill-cycle start and end are read once and then used as the effective and expiration
            // dates of the postpaid and realtime buckets, which do not use their own dates here.
            Node billCycleStartDate = null;
            Node billCycleEndDate = null;
            NodeList usagesummaryNodeList = parser.getNodesAt(USAGE_SUMMARY_NODE_PATH);
            if( usagesummaryNodeList!=null && usagesummaryNodeList.getLength()>0 ) {
                billCycleStartDate = parser.findChildNode(usagesummaryNodeList, "billCycleStartDate");
                billCycleEndDate = parser.findChildNode(usagesummaryNodeList, "billCycleEndDate");
            }

            NodeList bucketList = parser.getNodesAt(LISTOF_SUBS_USAGE_BUCKET_NODE_PATH);
            if( bucketList != null )
            {
                // Same precedence flags as the CurrentActivityData walk: an earlier add-on hides a
                // prepaid DATA bucket, and an earlier DUS estimate hides a postpaid DATA bucket.
                boolean isAddonBucket = false;
                boolean isRealtimeBucket = false;
                int listSize = bucketList.getLength();
                for( int i=0; i<listSize; i++)
                {
                    Node node = bucketList.item(i);
                    if( node == null || !"bucket".equals(node.getLocalName()) ) {
                        continue;
                    }
                    NodeList bucketNodes = node.getChildNodes();

                    Node planNameNode = parser.findChildNode(bucketNodes, "name");
                    Node planTypeNode = parser.findChildNode(bucketNodes, "type");

                    if( planNameNode != null && planTypeNode != null ) {
                        String planname = parser.getTextChild(planNameNode);
                        String plantype = parser.getTextChild(planTypeNode);

                        Node unitNode = parser.findChildNode(bucketNodes, "unit");
                        Node descriptionNode = parser.findChildNode(bucketNodes, "description");
                        Node remainingAmtNode = parser.findChildNode(bucketNodes, "remainingAmt");
                        Node includedAmtNode = parser.findChildNode(bucketNodes, "includedAmt");
                        Node isUnlimitedNode = parser.findChildNode(bucketNodes, "isUnlimited");
                        Node expirationDateNode = parser.findChildNode(bucketNodes, "expirationDate");
                        Node effectiveDateNode = parser.findChildNode(bucketNodes, "effectiveDate");

                        int bucketType = getUsageBucketType(planname, plantype, account);

                        // Scratch variable; every case assigns it before use.
                        String dataunit;
                        switch( bucketType ) {
                            case USAGE_BUCKETTYPE_ADDONDATA:
                                isAddonBucket = true;
                                data.setPlanName( parser.getTextChild(descriptionNode) );
                                dataunit = parser.getTextChild(unitNode);
                                data.setDataUnits(dataunit);
                                // Amounts here go through Utils.parseNumberValue rather than
                                // parseFloatValue, and the result is then scaled by
                                // convertToBytes.
                                data.setRemainingData(convertToBytes(Utils.parseNumberValue(parser.getTextChild(remainingAmtNode), 0), dataunit));
                                data.setIncludedData(convertToBytes(Utils.parseNumberValue(parser.getTextChild(includedAmtNode), 0), dataunit));
                                data.setUnlimitedData(Utils.isTrue(parser.getTextChild(isUnlimitedNode)));
                                // Add-on validity uses the bucket's own expirationDate and
                                // effectiveDate, stored as epoch milliseconds from the parsed
                                // Calendar.
                                data.setDataExpirationDate( Utils.convertXMLSchemaDate( parser.getTextChild(expirationDateNode) ).getTimeInMillis() );
                                data.setDataEffectiveDate( Utils.convertXMLSchemaDate( parser.getTextChild(effectiveDateNode) ).getTimeInMillis() );
                                data.setSessionDataPlan(true);
                                break;
                            case USAGE_BUCKETTYPE_DATA:
                                // Prepaid rate-plan data also keeps the bucket's own dates and
                                // marks the plan as not a session plan.
                                if( account == AccountTypeData.AccountType.PREPAID ) {
                                    if( isAddonBucket ){
                                        break;
                                    }
                                    data.setPlanName( parser.getTextChild(descriptionNode) );
                                    dataunit = parser.getTextChild(unitNode);
                                    data.setDataUnits(dataunit);
                                    data.setRemainingData(convertToBytes(Utils.parseNumberValue(parser.getTextChild(remainingAmtNode), 0), dataunit));
                                    data.setIncludedData( convertToBytes(Utils.parseNumberValue(parser.getTextChild(includedAmtNode), 0), dataunit));
                                    data.setUnlimitedData( Utils.isTrue( parser.getTextChild(isUnlimitedNode)) );
                                    data.setDataExpirationDate( Utils.convertXMLSchemaDate(parser.getTextChild(expirationDateNode)).getTimeInMillis() );
                                    data.setDataEffectiveDate( Utils.convertXMLSchemaDate(parser.getTextChild(effectiveDateNode)).getTimeInMillis() );
                                    data.setSessionDataPlan(false);
                                }
                                else if( account == AccountTypeData.AccountType.POSTPAID || account == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT ) {
                                    if( isRealtimeBucket ){
                                        break;
                                    }
                                    data.setPlanName( parser.getTextChild(descriptionNode) );
                                    dataunit = parser.getTextChild(unitNode);
                                    data.setDataUnits(dataunit);
                                    data.setRemainingData(convertToBytes(Utils.parseNumberValue(parser.getTextChild(remainingAmtNode), 0), dataunit));
                                    data.setIncludedData( convertToBytes(Utils.parseNumberValue(parser.getTextChild(includedAmtNode), 0), dataunit));
                                    data.setUnlimitedData( Utils.isTrue( parser.getTextChild(isUnlimitedNode)) );
                                    // Postpaid plain data takes its dates from the bill cycle,
                                    // each only when the summary had that child.
                                    if( billCycleStartDate != null ) {
                                        data.setDataEffectiveDate( Utils.convertXMLSchemaDate(parser.getTextChild(billCycleStartDate)).getTimeInMillis() );
                                    }
                                    if( billCycleEndDate != null ) {
                                        data.setDataExpirationDate( Utils.convertXMLSchemaDate(parser.getTextChild(billCycleEndDate)).getTimeInMillis() );
                                    }

                                    // The threshold percentage is read from the shared
                                    // data-attributes block; at 100 or more the plan is marked
                                    // throttled.
                                    NodeList dataattributesNodeList = parser.getNodesAt(LISTOF_DATAATTRIBUTES_NODE_PATH);
                                    Node throttleThresholdPercentageNode = parser.findChildNode(dataattributesNodeList, "ThrottleThresholdPercentage");
                                    if( throttleThresholdPercentageNode != null ) {
                                        data.setThrottled( isThrottled( parser.getTextChild(throttleThresholdPercentageNode)) );
                                    }
                                    // Throttle limit and near-limit are reset here, as in the
                                    // CurrentActivityData walk.
                                    data.setThrottleLimit( 0 );
                                    data.setNearThrottleLimit(false);
                                }
                                break;

                            // FlexPay realtime data takes its dates from the bill cycle; no
                            // throttle attributes are read for it in this overload.
                            case USAGE_BUCKETTYPE_REALTIMEDATA:
                                data.setPlanName( parser.getTextChild(descriptionNode) );
                                dataunit = parser.getTextChild(unitNode);
                                data.setDataUnits(dataunit);
                                data.setRemainingData(convertToBytes(Utils.parseNumberValue(parser.getTextChild(remainingAmtNode), 0), dataunit));
                                data.setIncludedData(convertToBytes(Utils.parseNumberValue(parser.getTextChild(includedAmtNode), 0), dataunit));
                                data.setUnlimitedData( Utils.isTrue( parser.getTextChild(isUnlimitedNode)) );
                                if( billCycleStartDate != null ) {
                                    data.setDataEffectiveDate( Utils.convertXMLSchemaDate(parser.getTextChild(billCycleStartDate)).getTimeInMillis() );
                                }
                                if( billCycleEndDate != null ) {
                                    data.setDataExpirationDate( Utils.convertXMLSchemaDate(parser.getTextChild(billCycleEndDate)).getTimeInMillis() );
                                }
                                break;

                            case USAGE_BUCKETTYPE_DUS_REALTIME_EST_DATA:
                                isRealtimeBucket = true;
                                data.setPlanName( parser.getTextChild(descriptionNode) );
                                dataunit = parser.getTextChild(unitNode);
                                data.setDataUnits(dataunit);
                                data.setRemainingData(convertToBytes(Utils.parseNumberValue(parser.getTextChild(remainingAmtNode), 0), dataunit));
                                data.setIncludedData(convertToBytes(Utils.parseNumberValue(parser.getTextChild(includedAmtNode), 0), dataunit));
                                data.setUnlimitedData( Utils.isTrue( parser.getTextChild(isUnlimitedNode)) );
                                if( billCycleStartDate != null ) {
                                    data.setDataEffectiveDate( Utils.convertXMLSchemaDate(parser.getTextChild(billCycleStartDate)).getTimeInMillis() );
                                }
                                if( billCycleEndDate != null ) {
                                    data.setDataExpirationDate( Utils.convertXMLSchemaDate(parser.getTextChild(billCycleEndDate)).getTimeInMillis() );
                                }

                                NodeList realTimeAttributesNodeList = parser.getNodesAt(LISTOF_REALTIMEATTRIBUTES_NODE_PATH);
                                if( realTimeAttributesNodeList!=null && realTimeAttributesNodeList.getLength()>0 ) {
                                    // Metered is set only when the realtime attributes block
                                    // exists and has children; otherwise the flag keeps its
                                    // earlier value.
                                    data.setMeteredPlan(true);

                                    Node throttleLimitReachedNode = parser.findChildNode(realTimeAttributesNodeList, "ThrottleLimitReached");
                                    if( throttleLimitReachedNode != null ) {
                                        data.setThrottled(Utils.isTrue( parser.getTextChild(throttleLimitReachedNode)) ) ;
                                    }

                                    Node throttleLimitNode = parser.findChildNode(realTimeAttributesNodeList, "ThrottleLimit");
                                    if( throttleLimitNode != null ) {
                                        // Throttle limit is read as MB and scaled to bytes.
                                        data.setThrottleLimit( convertToBytes(Utils.parseFloatValue(parser.getTextChild(throttleLimitNode), 0), "MB"));
                                    }

                                    Node upsellLimitReachedNode = parser.findChildNode(realTimeAttributesNodeList, "UpsellLimitReached");
                                    if( upsellLimitReachedNode != null ) {
                                        data.setNearThrottleLimit(Utils.isTrue(parser.getTextChild(upsellLimitReachedNode)));
                                    }
                                }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Minutes alert data is filled only for postpaid and postpaid business/government; other
     * accounts pass the status check and return with data unchanged.
     */
    public static void parseUnbilledUsageSummary(String webData, UsageMinutesAlertData data, AccountTypeData.AccountType account) throws DataException {
        XmlParser parser = parse(webData);
        if( parser == null ) {
            throw new DataException(-2);
        }

        if( account == AccountTypeData.AccountType.POSTPAID || account == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT ) {

            NodeList usagesummaryNodeList = parser.getNodesAt(USAGE_SUMMARY_NODE_PATH);
            if( usagesummaryNodeList!=null && usagesummaryNodeList.getLength()>0 ) {
                Node cycleEndDateNode = parser.findChildNode(usagesummaryNodeList, "nextBillCycleStartDate");
                if( cycleEndDateNode != null ) {
                    // Stores the next bill-cycle start as a Date taken from the Calendar, not as a
                    // formatted string.
                    data.setNextBillCycleStartDate( Utils.convertXMLSchemaDate(parser.getTextChild(cycleEndDateNode)).getTime() );
                }
            }


            // Pooled buckets are walked after subscriber buckets, so a pooled VOICE bucket
            // overwrites the subscriber minutes.
            parseUsageBuckets(parser,LISTOF_SUBS_USAGE_BUCKET_NODE_PATH,data,account);
            NodeList poolbucketList = parser.getNodesAt(LISTOF_POOL_USAGE_BUCKET_NODE_PATH);
            if( poolbucketList != null )
            {
                parseUsageBuckets(parser,LISTOF_POOL_USAGE_BUCKET_NODE_PATH,data,account);
            }

        }
    }

    /**
     * Reads only VOICE buckets. Used minutes include the rated overage from the subscriber path,
     * so 300 used with 15 overage gives 315, while the total is includedAmt unchanged.
     */
    private static void parseUsageBuckets(XmlParser parser, String usageNodePath, UsageMinutesAlertData data, AccountTypeData.AccountType account ) {
        NodeList bucketList = parser.getNodesAt(usageNodePath);
        if( bucketList != null )
        {
            int listSize = bucketList.getLength();
            for( int i=0; i<listSize; i++)
            {
                Node node = bucketList.item(i);
                if( node == null || !"bucket".equals(node.getLocalName()) ) {
                    continue;
                }
                NodeList bucketNodes = node.getChildNodes();

                Node planNameNode = parser.findChildNode(bucketNodes, "name");
                Node planTypeNode = parser.findChildNode(bucketNodes, "type");

                if( planNameNode != null && planTypeNode != null ) {
                    String planname = parser.getTextChild(planNameNode);
                    String plantype = parser.getTextChild(planTypeNode);

                    Node usedAmtNode = parser.findChildNode(bucketNodes, "usedAmt");
                    Node includedAmtNode = parser.findChildNode(bucketNodes, "includedAmt");
                    Node isUnlimitedNode = parser.findChildNode(bucketNodes, "isUnlimited");

                    int bucketType = getUsageBucketType(planname, plantype, account);

                    switch( bucketType ) {
                        case USAGE_BUCKETTYPE_VOICE:
                            int usedMinutes = Utils.parseNumberValue( parser.getTextChild(usedAmtNode), 0);
                            int totalMinutes = Utils.parseNumberValue( parser.getTextChild(includedAmtNode), 0);
                            int overageminutes = getMinutesOverage(parser);

                            data.setMinutesAmountUsedInt( usedMinutes + overageminutes );
                            data.setTotalMinutesAmountInt( totalMinutes );
                            data.setMinutesUnlimited(Utils.isTrue(parser.getTextChild(isUnlimitedNode)));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Same flow as the minutes alert, limited to postpaid accounts, with the next bill-cycle start
     * stored as a Date and pooled buckets walked after subscriber ones.
     */
    public static void parseUnbilledUsageSummary(String webData, UsageMessagesAlertData data, AccountTypeData.AccountType account) throws DataException {
        XmlParser parser = parse(webData);
        if( parser == null ) {
            throw new DataException(-2);
        }

        if( account == AccountTypeData.AccountType.POSTPAID || account == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT ) {

            NodeList usagesummaryNodeList = parser.getNodesAt(USAGE_SUMMARY_NODE_PATH);
            if( usagesummaryNodeList!=null && usagesummaryNodeList.getLength()>0 ) {
                Node cycleEndDateNode = parser.findChildNode(usagesummaryNodeList, "nextBillCycleStartDate");
                if( cycleEndDateNode != null ) {
                    data.setNextBillCycleStartDate( Utils.convertXMLSchemaDate(parser.getTextChild(cycleEndDateNode)).getTime() );
                }
            }


            parseUsageBuckets(parser,LISTOF_SUBS_USAGE_BUCKET_NODE_PATH, data, account);
            NodeList poolbucketList = parser.getNodesAt(LISTOF_POOL_USAGE_BUCKET_NODE_PATH);
            if( poolbucketList != null )
            {
                parseUsageBuckets(parser,LISTOF_POOL_USAGE_BUCKET_NODE_PATH, data, account);
            }

        }
    }

    /**
     * Reads only MESSAGES buckets, adds the message overage to used and sets hasMessageBucket;
     * this method never sets that flag back to false.
     */
    private static void parseUsageBuckets(XmlParser parser, String usageNodePath, UsageMessagesAlertData data, AccountTypeData.AccountType account ) {
        NodeList bucketList = parser.getNodesAt(usageNodePath);
        if( bucketList != null )
        {
            int listSize = bucketList.getLength();
            for( int i=0; i<listSize; i++)
            {
                Node node = bucketList.item(i);
                if( node == null || !"bucket".equals(node.getLocalName()) ) {
                    continue;
                }
                NodeList bucketNodes = node.getChildNodes();

                Node planNameNode = parser.findChildNode(bucketNodes, "name");
                Node planTypeNode = parser.findChildNode(bucketNodes, "type");

                if( planNameNode != null && planTypeNode != null ) {
                    String planname = parser.getTextChild(planNameNode);
                    String plantype = parser.getTextChild(planTypeNode);

                    Node usedAmtNode = parser.findChildNode(bucketNodes, "usedAmt");
                    Node includedAmtNode = parser.findChildNode(bucketNodes, "includedAmt");
                    Node isUnlimitedNode = parser.findChildNode(bucketNodes, "isUnlimited");

                    int bucketType = getUsageBucketType(planname, plantype, account);

                    switch( bucketType ) {
                        case USAGE_BUCKETTYPE_MESSAGES:
                            int usedMessages = Utils.parseNumberValue( parser.getTextChild(usedAmtNode), 0);
                            int totalMessages = Utils.parseNumberValue( parser.getTextChild(includedAmtNode), 0);
                            int overagemessages = getMessageOverage(parser);

                            data.setMessagesAmountUsedInt( usedMessages + overagemessages);
                            data.setTotalMessagesAmountInt( totalMessages );
                            data.setMessagesUnlimited(Utils.isTrue(parser.getTextChild(isUnlimitedNode)));
                            data.setHasMessageBucket(true);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Display data: postpaid only, header dates formatted as strings, then VOICE and MESSAGES
     * buckets from the subscriber and pooled lists stored as decimal text.
     */
    public static void parseUnbilledUsageSummary(String webData, UsageAlertDisplayData data, AccountTypeData.AccountType account) throws DataException {
        XmlParser parser = parse(webData);
        if( parser == null ) {
            throw new DataException(-2);
        }

        if( account == AccountTypeData.AccountType.POSTPAID || account == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT ) {

            NodeList usagesummaryNodeList = parser.getNodesAt(USAGE_SUMMARY_NODE_PATH);
            if( usagesummaryNodeList!=null && usagesummaryNodeList.getLength()>0 ) {
                Node asOfLastDay = parser.findChildNode(usagesummaryNodeList, "asOfDate");
                if( asOfLastDay != null ) {
                    data.setAsOfTime(formatDateString(Utils.convertXMLSchemaDate(parser.getTextChild(asOfLastDay)), DATE_PATTERN_MMDDHHMMAAZZZ));
                }
                Node nextBillCycleStartDate = parser.findChildNode(usagesummaryNodeList, "nextBillCycleStartDate");
                if( nextBillCycleStartDate != null ) {
                    data.setNextBillCycleStartDate( formatDateString( Utils.convertXMLSchemaDate(parser.getTextChild(nextBillCycleStartDate)), DATE_PATTERN_MMDDYY) );
                }
            }

            parseUsageBuckets(parser,LISTOF_SUBS_USAGE_BUCKET_NODE_PATH, data, account);
            NodeList poolbucketList = parser.getNodesAt(LISTOF_POOL_USAGE_BUCKET_NODE_PATH);
            if( poolbucketList != null )
            {
                parseUsageBuckets(parser,LISTOF_POOL_USAGE_BUCKET_NODE_PATH, data, account);
            }

        }
    }

    /**
     * Writes counts with Integer.toString. The overage text is written only when remaining is 0
     * and overage is positive; otherwise its setter is not called and any earlier overage text
     * stays.
     */
    private static void parseUsageBuckets(XmlParser parser, String usageNodePath, UsageAlertDisplayData data, AccountTypeData.AccountType account ) {
        NodeList bucketList = parser.getNodesAt(usageNodePath);
        if( bucketList != null ) {
            int listSize = bucketList.getLength();
            for (int i = 0; i < listSize; i++) {
                Node node = bucketList.item(i);
                if (node == null || !"bucket".equals(node.getLocalName())) {
                    continue;
                }
                NodeList bucketNodes = node.getChildNodes();

                Node planNameNode = parser.findChildNode(bucketNodes, "name");
                Node planTypeNode = parser.findChildNode(bucketNodes, "type");

                if (planNameNode != null && planTypeNode != null) {
                    String planname = parser.getTextChild(planNameNode);
                    String plantype = parser.getTextChild(planTypeNode);

                    Node usedAmtNode = parser.findChildNode(bucketNodes, "usedAmt");
                    Node remainingAmtNode = parser.findChildNode(bucketNodes, "remainingAmt");
                    Node includedAmtNode = parser.findChildNode(bucketNodes, "includedAmt");

                    int bucketType = getUsageBucketType(planname, plantype, account);

                    switch( bucketType ) {
                        case USAGE_BUCKETTYPE_VOICE:
                            int usedMinutes = Utils.parseNumberValue(parser.getTextChild(usedAmtNode), 0);
                            int remainingMinutes = Utils.parseNumberValue(parser.getTextChild(remainingAmtNode), 0);
                            int totalMinutes = Utils.parseNumberValue(parser.getTextChild(includedAmtNode), 0);
                            int overageminutes = getMinutesOverage(parser);

                            // The used text includes the overage: 100 used and 10 overage store
                            // 110.
                            data.setMinutesAmountUsed(Integer.toString(usedMinutes + overageminutes));
                            data.setMinutesAmountRemaining(Integer.toString(remainingMinutes));
                            data.setTotalMinutes(Integer.toString(totalMinutes));
                            if (remainingMinutes == 0 && overageminutes > 0) {
                                data.setMinutesOverage(Integer.toString(overageminutes));
                            }
                        break;

                        case USAGE_BUCKETTYPE_MESSAGES:
                            int usedMessages = Utils.parseNumberValue(parser.getTextChild(usedAmtNode), 0);
                            int remainingMessages = Utils.parseNumberValue(parser.getTextChild(remainingAmtNode), 0);
                            int totalMessages = Utils.parseNumberValue(parser.getTextChild(includedAmtNode), 0);
                            int overagemessages = getMessageOverage(parser);

                            // Messages use the same text and overage rules as minutes: 40 used and
                            // 5 overage store 45.
                            data.setMessagesAmountUsed(Integer.toString(usedMessages + overagemessages));
                            data.setMessagesAmountRemaining(Integer.toString(remainingMessages));
                            data.setTotalMessages(Integer.toString(totalMessages));
                            if (remainingMessages == 0 && overagemessages > 0) {
                                data.setMessagesOverage(Integer.toString(overagemessages));
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Prepaid only: the current balance comes from the BALANCE bucket of type CENTS, is converted
     * to dollars and parsed to a float; other accounts leave data unchanged after the status
     * check.
     */
    public static void parseUnbilledUsageSummary(String webData, ValidateRenewEarlyData data, AccountTypeData.AccountType account) throws DataException {
        XmlParser parser = parse(webData);
        if( parser == null ) {
            throw new DataException(-2);
        }

        if( account == AccountTypeData.AccountType.PREPAID ) {
            NodeList bucketList = parser.getNodesAt(LISTOF_SUBS_USAGE_BUCKET_NODE_PATH);
            if( bucketList != null )
            {
                int listSize = bucketList.getLength();
                for( int i=0; i<listSize; i++)
                {
                    Node node = bucketList.item(i);
                    if( node == null || !"bucket".equals(node.getLocalName()) ) {
                        continue;
                    }
                    NodeList bucketNodes = node.getChildNodes();

                    Node planNameNode = parser.findChildNode(bucketNodes, "name");
                    Node planTypeNode = parser.findChildNode(bucketNodes, "type");

                    if( planNameNode != null && planTypeNode != null ) {
                        String planname = parser.getTextChild(planNameNode);
                        String plantype = parser.getTextChild(planTypeNode);

                        Node unitNode = parser.findChildNode(bucketNodes, "unit");
                        Node remainingAmtNode = parser.findChildNode(bucketNodes, "remainingAmt");

                        int bucketType = getUsageBucketType(planname, plantype, account);

                        switch( bucketType ) {
                            case USAGE_BUCKETTYPE_CENTS:
                                String unit = parser.getTextChild(unitNode);
                                // Here the bucket's own unit decides whether to divide by 100;
                                // with a non-CENTS unit the remainingAmt text is parsed as it
                                // stands.
                                data.setCurrentAccountBalance( Utils.parseFloatValue(convertToDollar(parser.getTextChild(remainingAmtNode), unit)) );
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same balance extraction as the renew-early overload, filling the change-feature model.
     */
    public static void parseUnbilledUsageSummary(String webData, ValidateChangeFeaturePrepaidData data, AccountTypeData.AccountType account) throws DataException {
        XmlParser parser = parse(webData);
        if( parser == null ) {
            throw new DataException(-2);
        }

        if( account == AccountTypeData.AccountType.PREPAID ) {
            NodeList bucketList = parser.getNodesAt(LISTOF_SUBS_USAGE_BUCKET_NODE_PATH);
            if( bucketList != null )
            {
                int listSize = bucketList.getLength();
                for( int i=0; i<listSize; i++)
                {
                    Node node = bucketList.item(i);
                    if( node == null || !"bucket".equals(node.getLocalName()) ) {
                        continue;
                    }
                    NodeList bucketNodes = node.getChildNodes();

                    Node planNameNode = parser.findChildNode(bucketNodes, "name");
                    Node planTypeNode = parser.findChildNode(bucketNodes, "type");

                    if( planNameNode != null && planTypeNode != null ) {
                        String planname = parser.getTextChild(planNameNode);
                        String plantype = parser.getTextChild(planTypeNode);

                        Node unitNode = parser.findChildNode(bucketNodes, "unit");
                        Node remainingAmtNode = parser.findChildNode(bucketNodes, "remainingAmt");

                        int bucketType = getUsageBucketType(planname, plantype, account);

                        switch( bucketType ) {
                            case USAGE_BUCKETTYPE_CENTS:
                                String unit = parser.getTextChild(unitNode);
                                data.setCurrentAccountBalance( Utils.parseFloatValue(convertToDollar(parser.getTextChild(remainingAmtNode), unit)) );
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same balance extraction again, filling the rate-plan change model; with several BALANCE
     * buckets the last one wins.
     */
    public static void parseUnbilledUsageSummary(String webData, ValidateChangeRatePlanData data, AccountTypeData.AccountType account) throws DataException {
        XmlParser parser = parse(webData);
        if( parser == null ) {
            throw new DataException(-2);
        }

        if( account == AccountTypeData.AccountType.PREPAID ) {
            NodeList bucketList = parser.getNodesAt(LISTOF_SUBS_USAGE_BUCKET_NODE_PATH);
            if( bucketList != null )
            {
                int listSize = bucketList.getLength();
                for( int i=0; i<listSize; i++)
                {
                    Node node = bucketList.item(i);
                    if( node == null || !"bucket".equals(node.getLocalName()) ) {
                        continue;
                    }
                    NodeList bucketNodes = node.getChildNodes();

                    Node planNameNode = parser.findChildNode(bucketNodes, "name");
                    Node planTypeNode = parser.findChildNode(bucketNodes, "type");

                    if( planNameNode != null && planTypeNode != null ) {
                        String planname = parser.getTextChild(planNameNode);
                        String plantype = parser.getTextChild(planTypeNode);

                        Node unitNode = parser.findChildNode(bucketNodes, "unit");
                        Node remainingAmtNode = parser.findChildNode(bucketNodes, "remainingAmt");

                        int bucketType = getUsageBucketType(planname, plantype, account);

                        switch( bucketType ) {
                            case USAGE_BUCKETTYPE_CENTS:
                                String unit = parser.getTextChild(unitNode);
                                data.setCurrentAccountBalance( Utils.parseFloatValue(convertToDollar(parser.getTextChild(remainingAmtNode), unit)) );
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Classifies a bucket by exact, case-sensitive match of both name and type within the
     * account's own table; the first matching pair wins, and anything else returns NOT_FOUND. For
     * example PREPAY ADDON DATA with type DATA is add-on data for prepaid but NOT_FOUND for
     * postpaid.
     */
    private static int getUsageBucketType(String planName, String planType, AccountTypeData.AccountType account) {
        int retval = USAGE_BUCKETTYPE_NOT_FOUND;

        if (account == AccountTypeData.AccountType.POSTPAID || account == AccountTypeData.AccountType.POSTPAID_BUSINESS_GOVERNMENT) {
            if ((planName.equals(POSTPAID_MINUTES_BUCKET)) && (planType.equals(VOICE_BUCKET_TYPE))) {
                retval = USAGE_BUCKETTYPE_VOICE;
            } else if ((planName.equals(POSTPAID_SMS_BUCKET)) && (planType.equals(MESSAGES_BUCKET_TYPE))) {
                retval = USAGE_BUCKETTYPE_MESSAGES;
            } else if ((planName.equals(POSTPAID_DATA_BUCKET)) && (planType.equals(DATA_BUCKET_TYPE))) {
                retval = USAGE_BUCKETTYPE_DATA;
            } else if ((planName.equals(POSTPAID_DUS_REALTIME_EST_DATA_BUCKET)) && (planType.equals(REALTIMEDATA_BUCKET_TYPE))) {
                retval = USAGE_BUCKETTYPE_DUS_REALTIME_EST_DATA;
            }
        } else if (account == AccountTypeData.AccountType.FLEXPAY) {
            if ((planName.equals(FLEXPAY_MINUTES_BUCKET)) && (planType.equals(VOICE_BUCKET_TYPE))) {
                retval = USAGE_BUCKETTYPE_VOICE;
            } else if ((planName.equals(FLEXPAY_SMS_BUCKET)) && (planType.equals(MESSAGES_BUCKET_TYPE))) {
                retval = USAGE_BUCKETTYPE_MESSAGES;
            } else if ((planName.equals(FLEXPAY_REALTIMEDATA_BUCKET)) && (planType.equals(REALTIMEDATA_BUCKET_TYPE))) {
                retval = USAGE_BUCKETTYPE_REALTIMEDATA;
            }
        } else if (account == AccountTypeData.AccountType.PREPAID) {
            if ((planName.equals(PREPAY_MINUTES_BUCKET)) && (planType.equals(VOICE_BUCKET_TYPE))) {
                retval = USAGE_BUCKETTYPE_VOICE;
            } else if ((planName.equals(PREPAY_SMS_BUCKET)) && (planType.equals(MESSAGES_BUCKET_TYPE))) {
                retval = USAGE_BUCKETTYPE_MESSAGES;
            } else if ((planName.equals(PREPAY_RATEPLAN_DATA_BUCKET)) && (planType.equals(DATA_BUCKET_TYPE))) {
                retval = USAGE_BUCKETTYPE_DATA;
            } else if ((planName.equals(PREPAY_ADDON_DATA_BUCKET)) && (planType.equals(DATA_BUCKET_TYPE))) {
                retval = USAGE_BUCKETTYPE_ADDONDATA;
            } else if ((planName.equals(PREPAY_SHARED_BUCKET)) && (planType.equals(SHARED_BUCKET_TYPE))) {
                retval = USAGE_BUCKETTYPE_SHARED;
            } else if ((planName.equals(PREPAY_BALANCE_BUCKET)) && (planType.equals(CENTS_BUCKET_TYPE))) {
                retval = USAGE_BUCKETTYPE_CENTS;
            } else if ((planName.equals(PREPAY_MINUTES_BALANCE_DECREMENT)) && (planType.equals(VOICE_BUCKET_TYPE))) {
                retval = USAGE_BUCKETTYPE_MINUTES_DECREMENT;
            } else if ((planName.equals(PREPAY_MINUTES_PLAN_INCLUDED)) && (planType.equals(VOICE_BUCKET_TYPE))) {
                retval = USAGE_BUCKETTYPE_MINUTES_INCLUDED;
            }
        }
        return retval;
    }


    /**
     * Returns the Minutes value under Overages/ratedOverage, or 0 when the block or the child is
     * missing.
     */
    private static int getMinutesOverage(XmlParser parser) {
        int retval = 0;
        NodeList overageNodeList = parser.getNodesAt(RATED_OVERAGE_NODE_PATH);
        if( overageNodeList != null ) {
            Node overagetNode = parser.findChildNode(overageNodeList, "Minutes");
            if( overagetNode != null ) {
                String iminutesoverage = parser.getTextChild(overagetNode);
                retval = Utils.parseNumberValue(iminutesoverage, 0);
            }
        }
        return retval;
    }

    /**
     * Returns the Messages value under the same overage block, or 0 when either level is missing.
     */
    private static int getMessageOverage(XmlParser parser) {
        int retval = 0;
        NodeList overageNodeList = parser.getNodesAt(RATED_OVERAGE_NODE_PATH);
        if( overageNodeList != null ) {
            Node overagetNode = parser.findChildNode(overageNodeList, "Messages");
            if( overagetNode != null ) {
                String imessageoverage = parser.getTextChild(overagetNode);
                retval = Utils.parseNumberValue(imessageoverage, 0);
            }
        }
        return retval;
    }

    /**
     * Returns the Data overage as a float in whatever unit the caller's bucket uses; callers add
     * it before calling convertToBytes, and get 0 when the block or child is missing.
     */
    private static float getDataOverage(XmlParser parser) {
        float retval = 0;

        NodeList overageNodeList = parser.getNodesAt(RATED_OVERAGE_NODE_PATH);
        if( overageNodeList != null ) {
            Node overagetNode = parser.findChildNode(overageNodeList, "Data");
            if( overagetNode != null ) {
                String ioverage = parser.getTextChild(overagetNode);
                retval = Utils.parseFloatValue(ioverage,0);
            }
        }
        return retval;
    }

    /**
     * Only MB, in any letter case, is scaled by 1048576; a null or any other unit is just cast. So
     * 1.5 with unit MB gives 1572864, and 1.5 with unit KB gives 1. The cast truncates toward
     * zero.
     */
    private static long convertToBytes(float value, String unit) {
        long retval = 0;
        if( unit == null )
        {
            retval = (long) value;
        }
        else if( unit.equalsIgnoreCase("MB")) {
            retval = (long) (value * 1048576);
        }
        else {
            retval = (long) value;
        }
        return retval;
    }

    private static boolean isGoldStatus(String goldStatus) {
        // Case-insensitive match; a null status gives false.
        return goldStatus!=null && "GOLD".equalsIgnoreCase(goldStatus);
    }

    // Throttled once the threshold percentage reaches 100
    private static boolean isThrottled(String throttlePercent) {
        // A null percentage is never throttled; 100 and 120 count as throttled, while 99 does not.
        return throttlePercent!=null &&  Utils.parseNumberValue( throttlePercent, 0 ) >= 100;
    }

    /**
     * Treats the input as cents in every case; used for the gold amount, which has no unit
     * element.
     */
    private static String convertToDollar(String dollars) {
        return convertToDollar(dollars, CENTS_UNIT);
    }

    private static String convertToDollar( String centsOrDollars, String currUnit ) {
        String strDollars = centsOrDollars;
        // If the unit passed in is "cents" then convert it to "dollars"
        if( currUnit != null && CENTS_UNIT.equalsIgnoreCase(currUnit) ) {
            // For example 1999 cents gives about 19.99 before Utils.convertFloatToDollar formats
            // it.
            float dollars = Utils.parseFloatValue(centsOrDollars ) / 100.0f;
            strDollars = Utils.convertFloatToDollar(dollars);
        }
        // For any other unit, including null, the input text is returned untouched, so dollar
        // amounts pass straight through.
        return strDollars;
    }

    /**
     * Returns null for a null Calendar; otherwise it moves the Calendar into the device's default
     * time zone and formats it with the given pattern.
     */
    private static String formatDateString(Calendar cal, String datepattern)
    {
        String formatDate = null;
        
        if( cal != null )
        {
            Configuration userConfig = new Configuration();
            Settings.System.getConfiguration(MyAccountApplication.getContext().getContentResolver(),userConfig);
            Locale currentLocale = userConfig.locale;
            if (currentLocale == null)
                currentLocale = Locale.getDefault();

            // The default zone's display name in the default locale is compared against Eastern
            // names; on a match the zone is replaced by the America/New_York region ID, so the
            // Calendar and the formatter both use that region's rules.
            TimeZone tZone = TimeZone.getDefault();
            String tzname = tZone.getDisplayName();

            if ("Eastern Standard Time".equalsIgnoreCase(tzname) || "Eastern Daylight Time".equalsIgnoreCase(tzname) || "EST".equalsIgnoreCase(tzname) || "EDT".equalsIgnoreCase(tzname)) {
              tZone = TimeZone.getTimeZone("America/New_York");
            }
            // This changes the time zone of the Calendar object passed in, as well as producing
            // the formatted text.
            cal.setTimeZone(tZone);

            Date date = cal.getTime();
            if( date != null ) {
                // The formatter is built for each call from the pattern alone and given the same
                // zone, so the zzz field in the as-of pattern names that zone.
                SimpleDateFormat sdf = new SimpleDateFormat(datepattern);
                sdf.setTimeZone(tZone);
                formatDate = sdf.format(date);
            }
        }
        return formatDate;
    }
}
