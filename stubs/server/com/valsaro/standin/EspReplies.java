/*
 * Stand-in for the carrier's servers (test and start use only): the ESP service replies, as the
 * parsers in data/ESP read them. The same XML answers NMC report 746 (its "query") and the direct
 * ESP-lite URLs of ESPServer; with jsonConvert the XML is turned into the {"textNode": ...} JSON
 * form. Every reply is computed from the data file (stubs/account.json) and the request; a change
 * request (features, rate plan, password, E911 address, coupon) is written back to the data file's
 * working copy, so later replies show it.
 */
package com.valsaro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Splits each request into its path and a decoded map of parameter values, then switches on the
 * exact path to one builder; an unknown path gets an error reply. Replies are XML strings nested
 * through e and t, with t escaping text, and every refusal carries status code E plus an error
 * code and message. Reads through obj, arr, str and num yield an empty object, array, string or
 * zero for a missing key, so absent data shows as blank or 0 fields. Handlers that make a change
 * edit the passed JsonObject in place and call NmcReports.save before replying.
 */
public final class EspReplies {

    /** The count the app reads as "no limit" (NMCParser, SubscriberAgreementParser: 99999 and up). */
    static final int UNLIMITED = 99999;

    private static final DateTimeFormatter XSD_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Set<String> STATES = Set.of("AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL",
            "GA", "HI", "ID", "IL", "IN", "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT",
            "NE", "NV", "NH", "NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "PR", "RI", "SC", "SD", "TN",
            "TX", "UT", "VT", "VA", "WA", "WV", "WI", "WY");

    private EspReplies() {
    }

    /**
     * The reply to an ESP query "/rest/...?..." as report 746 carries it: XML, or with jsonConvert
     * the same document in the textNode JSON form.
     */
    public static String query(String query, boolean jsonConvert, JsonObject account) {
        String xml = xml(query == null ? "" : query, account);
        return jsonConvert ? toTextNodeJson(xml) : xml;
    }

    /**
     * The reply to a direct ESP-lite GET (ESPServer): the path and query after the ESP-lite base,
     * "/rest/...?...". Same XML as the matching 746 query; null for a path outside /rest/.
     */
    public static String direct(String pathAndQuery, JsonObject account) {
        int rest = pathAndQuery == null ? -1 : pathAndQuery.indexOf("/rest/");
        return rest < 0 ? null : xml(pathAndQuery.substring(rest), account);
    }

    // ---- dispatch ----

    private static String xml(String query, JsonObject account) {
        int q = query.indexOf('?');
        String path = q < 0 ? query : query.substring(0, q);
        Map<String, List<String>> p = params(q < 0 ? "" : query.substring(q + 1));
        switch (path) {
            case "/rest/selfcare/getPermissions":
                return permissions(p, account);
            case "/rest/subscriber/subscriber/serviceagreement":
            case "/rest/subscriber/subscriber/serviceagreement/postpay":
                return serviceAgreement(p, path.endsWith("/postpay"), account);
            case "/rest/usage/usage/unbilledusage":
                return unbilledUsage(p, account);
            case "/rest/subscriber/subscriber/eligiblefeatures":
                return eligibleFeatures(p, account);
            case "/rest/subscriber/subscriber/eligiblerateplans":
                return eligibleRatePlans(p, account);
            case "/rest/subscriber/subscriber/validate/changefeatures":
                return validateChangeFeature(p, account);
            case "/rest/subscriber/subscriber/changefeatures":
                return changeFeature(p, account);
            case "/rest/subscriber/subscriber/validate/changerateplan":
                return validateChangeRatePlan(p, account);
            case "/rest/subscriber/subscriber/changerateplan":
                return changeRatePlan(p, account);
            case "/rest/subscriber/subscriber/applycoupon":
                return applyCoupon(p, account);
            case "/rest/serviceevent/services/orderevent/Orders":
                return orders(account);
            case "/rest/serviceevent/services/orderevent/OrderDetails":
                return orderDetails(p, account);
            case "/rest/serviceevent/services/orderevent/OrderSummary":
                return orderSummary(p, account);
            case "/rest/serviceevent/services/accountactivityevent/AccountActivityEventText":
                return activityEvents(p, account);
            case "/rest/address/address":
                return address("getAddressResponse", p, false, false, account);
            case "/rest/address/address/validate":
                return address("validateAddressResponse", p, true, false, account);
            case "/rest/address/address/update":
                return address("updateAddressResponse", p, true, true, account);
            case "/rest/selfcare/resetwebpassword":
                return resetPassword(p, account);
            case "/rest/selfcare/changewebpassword":
                return changePassword(p, account);
            case "/rest/bill/billsummary":
                return billSummary(p, account);
            default:
                return refused("esBaseResponse", "UnknownService", "No ESP service at " + path);
        }
    }

    // ---- selfcare ----

    private static String permissions(Map<String, List<String>> p, JsonObject account) {
        String asked = param(p, "customerType");
        if (!asked.isEmpty() && !asked.equals(espType(account))) {
            return refused("getPermissionsResponse", "CustomerTypeMismatch",
                    "The account is " + espType(account) + ", not " + asked);
        }
        JsonObject holder = obj(account, "holder");
        return e("getPermissionsResponse", ok(),
                e("customerProfile",
                        t("permission", str(holder, "permission")),
                        t("isRegistered", bool(holder, "registered")),
                        t("isEmployee", bool(holder, "employee")),
                        t("zip", str(holder, "billingZip"))));
    }

    private static String resetPassword(Map<String, List<String>> p, JsonObject account) {
        JsonObject login = own(account, "login");
        String result;
        if (!param(p, "billingZipCode").equals(str(obj(account, "holder"), "billingZip"))) {
            result = "FAILED_ZIPMISMATCH";
        } else if (num(login, "passwordResetsLeft").intValue() <= 0) {
            result = "FAILED_RESETSEXCEEDED";
        } else {
            int left = num(login, "passwordResetsLeft").intValue() - 1;
            login.addProperty("passwordResetsLeft", left);
            // A temporary password (sent to the holder out of band) that must be changed at the
            // next login; the lockout ends with it.
            login.addProperty("password", "Temp" + String.format("%04d",
                    Math.floorMod((str(login, "password") + left).hashCode(), 10000)));
            login.addProperty("mustChangePassword", true);
            login.addProperty("failedAttempts", 0);
            NmcReports.save(account);
            result = "SUCCESS";
        }
        return e("resetWebPasswordResponse", ok(), t("passwordResetStatus", result));
    }

    private static String changePassword(Map<String, List<String>> p, JsonObject account) {
        JsonObject login = own(account, "login");
        String current = param(p, "currentPassword");
        String next = param(p, "newPassword");
        if (!current.equals(str(login, "password"))) {
            return refused("changeWebPasswordResponse", "InvalidPassword", "The current password is not right.");
        }
        if (!next.matches("[a-zA-Z0-9]{4,15}")) {
            return refused("changeWebPasswordResponse", "InvalidNewPassword",
                    "A password has 4 to 15 letters or digits.");
        }
        if (next.equals(current)) {
            return refused("changeWebPasswordResponse", "SamePassword", "The new password must differ from the current one.");
        }
        login.addProperty("password", next);
        login.addProperty("mustChangePassword", false);
        NmcReports.save(account);
        return e("changeWebPasswordResponse", ok());
    }

    // ---- subscriber: service agreement ----

    private static String serviceAgreement(Map<String, List<String>> p, boolean postpay, JsonObject account) {
        String type = type(p, account);
        if (lineOf(p, account) == null) {
            return unknownLine("getServiceAgreementResponse", p);
        }
        JsonObject plan = obj(account, "plan");
        if (postpay || !type.equals("PREPAID")) {
            StringBuilder sa = new StringBuilder();
            sa.append(ratePlan(plan, true, false));
            JsonObject pending = pendingPlan(account);
            if (pending != null) {
                sa.append(ratePlan(pending, false, true));
            }
            for (JsonElement f : arr(account, "features")) {
                JsonObject feature = f.getAsJsonObject();
                String status = str(feature, "status");
                sa.append(e("features",
                        t("id", str(feature, "id")),
                        t("description", str(feature, "name")),
                        t("price", money(num(feature, "price"))),
                        t("isCurrent", status.equals("current") || status.equals("pendingRemove")),
                        t("isPending", status.startsWith("pending")),
                        t("isData", bool(feature, "isData"))));
            }
            StringBuilder discounts = new StringBuilder(t("status", "SUCCESS"));
            for (JsonElement d : arr(account, "discounts")) {
                JsonObject discount = d.getAsJsonObject();
                discounts.append(e("discount",
                        t("accountLevel", bool(discount, "accountLevel")),
                        t("description", str(discount, "description")),
                        t("type", str(discount, "type")),
                        t("amount", money(num(discount, "amount"))),
                        t("effectiveDate", str(discount, "effective")),
                        t("expirationDate", str(discount, "expires"))));
            }
            sa.append(e("discounts", discounts.toString()));
            return e("getServiceAgreementResponse", ok(), e("PostpayServiceAgreement", sa.toString()));
        }
        // Prepaid: the plan, its renewal, the optional features and their scheduled changes.
        StringBuilder includes = new StringBuilder();
        for (String line : planLines(plan)) {
            includes.append(t("features", line));
        }
        StringBuilder optional = new StringBuilder();
        StringBuilder scheduled = new StringBuilder();
        for (JsonElement f : arr(account, "features")) {
            JsonObject feature = f.getAsJsonObject();
            String status = str(feature, "status");
            if (status.equals("current") || status.equals("pendingRemove")) {
                optional.append(prepaidFeature(feature, null));
            }
            if (status.startsWith("pending")) {
                scheduled.append(prepaidFeature(feature, status.equals("pendingAdd") ? "ADD" : "REMOVE"));
            }
        }
        StringBuilder passes = new StringBuilder();
        for (JsonElement f : arr(account, "eligibleFeatures")) {
            if (bool(f.getAsJsonObject(), "isData") && feature(account, str(f.getAsJsonObject(), "id")) == null) {
                passes.append(prepaidFeature(f.getAsJsonObject(), null));
            }
        }
        JsonObject pending = pendingPlan(account);
        String renewal = t("Date", nextCycleStart(account).toString())
                + t("TransactionReason", pending == null ? "normalRenewal" : "planChange")
                + (pending == null ? "" : t("PlanID", str(pending, "id")) + t("PlanDescription", str(pending, "name"))
                        + t("PlanCost", cents(num(pending, "price"))));
        return e("getServiceAgreementResponse", ok(),
                e("ServiceAgreement", e("prepayServiceAgreement",
                        e("ratePlanInfo",
                                t("identifier", str(plan, "id")),
                                t("description", str(plan, "name")),
                                t("dataOnly", allowance(plan, "minutes") == 0),
                                t("isDailyPlan", str(plan, "period").equals("day")),
                                t("currentPlanCost", cents(num(plan, "price"))),
                                t("paymentStatus", num(obj(account, "balance"), "pastDue").signum() > 0 ? "unpaid" : "paid"),
                                t("grandfathered", find(arr(account, "eligiblePlans"), "id", str(plan, "id")) == null),
                                t("availableForActivationOnly", false),
                                e("listOfFeatures", includes.toString()),
                                e("chargeableOptionalFeatures", optional.toString())),
                        e("PlanRenewal", renewal),
                        passes.length() == 0 ? "" : e("eligibleDataPasses", passes.toString()),
                        scheduled.length() == 0 ? "" : e("scheduledOptionalFeatureChanges", scheduled.toString()))));
    }

    private static String ratePlan(JsonObject plan, boolean current, boolean pending) {
        StringBuilder buckets = new StringBuilder();
        bucket(buckets, "anytimeBucket", plan, "minutes");
        bucket(buckets, "weekendBucket", plan, "weekendMinutes");
        bucket(buckets, "weeknightBucket", plan, "nightMinutes");
        bucket(buckets, "mobile2mobileBucket", plan, "mobileToMobileMinutes");
        bucket(buckets, "smsBucket", plan, "messages");
        return e("ratePlan",
                t("id", str(plan, "id")),
                t("description", str(plan, "name")),
                t("price", money(num(plan, "price"))),
                t("isCurrent", current),
                t("isPending", pending),
                e("usageBuckets", buckets.toString()));
    }

    private static void bucket(StringBuilder out, String name, JsonObject plan, String key) {
        if (plan.has(key)) {
            out.append(t(name, allowance(plan, key)));
        }
    }

    private static String prepaidFeature(JsonObject feature, String changeType) {
        return e("feature",
                changeType == null ? "" : t("changeType", changeType),
                t("featureID", str(feature, "id")),
                t("description", str(feature, "name")),
                e("chargeDetail", t("costInCents", cents(num(feature, "price")))));
    }

    /** The plan's allowances in words, the prepaid agreement's listOfFeatures. */
    private static List<String> planLines(JsonObject plan) {
        List<String> lines = new ArrayList<>();
        lines.add(count(plan, "minutes") + " anytime minutes");
        lines.add(count(plan, "messages") + " messages");
        int data = allowance(plan, "dataMB");
        if (data > 0) {
            lines.add((data >= UNLIMITED ? "Unlimited" : (data % 1024 == 0 ? data / 1024 + " GB" : data + " MB")) + " data");
        }
        return lines;
    }

    private static String count(JsonObject plan, String key) {
        int n = allowance(plan, key);
        return n >= UNLIMITED ? "Unlimited" : String.valueOf(n);
    }

    // ---- usage ----

    private static String unbilledUsage(Map<String, List<String>> p, JsonObject account) {
        String type = type(p, account);
        JsonObject line = lineOf(p, account);
        if (line == null) {
            return unknownLine("getUnbilledUsageResponse", p);
        }
        JsonObject use = usageOf(account, str(line, "msisdn"));
        JsonObject plan = obj(account, "plan");
        List<String> types = p.getOrDefault("usageType", List.of());
        boolean all = types.isEmpty();
        LocalDate start = date(obj(account, "cycle"), "start");
        LocalDate end = date(obj(account, "cycle"), "end");

        int minutes = allowance(plan, "minutes");
        int messages = allowance(plan, "messages");
        int dataMb = allowance(plan, "dataMB");
        int usedMin = num(use, "minutes").intValue();
        int usedMsg = num(use, "messages").intValue();
        int usedMb = num(use, "dataMB").setScale(0, RoundingMode.HALF_UP).intValue();

        StringBuilder buckets = new StringBuilder();
        String[] names = bucketNames(type);
        if ((all || types.contains("VOICE")) && names[0] != null) {
            buckets.append(usageBucket(names[0], "VOICE", "MINUTES", usedMin, minutes, str(plan, "name"), start, end));
        }
        if ((all || types.contains("MESSAGES")) && names[1] != null) {
            buckets.append(usageBucket(names[1], "MESSAGES", "MESSAGES", usedMsg, messages, str(plan, "name"), start, end));
        }
        if ((all || types.contains("DATA")) && names[2] != null && dataMb > 0) {
            buckets.append(usageBucket(names[2], "DATA", "MB", usedMb, dataMb, str(plan, "name"), start, end));
        }
        if ((all || types.contains("REALTIMEDATA")) && names[3] != null && dataMb > 0) {
            buckets.append(usageBucket(names[3], "REALTIMEDATA", "MB", usedMb, dataMb, str(plan, "name"), start, end));
        }
        if (type.equals("PREPAID")) {
            buckets.append(e("bucket", t("name", "BALANCE"), t("type", "CENTS"), t("unit", "CENTS"),
                    t("usedAmt", 0), t("remainingAmt", cents(num(obj(account, "balance"), "refill"))),
                    t("includedAmt", 0), t("isUnlimited", false),
                    t("effectiveDate", start.toString()), t("expirationDate", nextCycleStart(account).toString())));
        }

        int percent = dataMb <= 0 || dataMb >= UNLIMITED ? 0 : usedMb * 100 / dataMb;
        JsonObject roaming = use;
        int roamLimit = allowance(plan, "roamingDataMB");
        int roamUsed = num(roaming, "roamingDataMB").intValue();
        String attributes = e("listOfAttributes",
                e("dataAttributes", t("ThrottleThresholdPercentage", percent)),
                // A prepaid monthly plan that is paid up can be renewed before its period ends.
                !type.equals("PREPAID") ? "" : e("prepaidattributes", t("CanRenewEarly",
                        str(plan, "period").equals("month") && num(obj(account, "balance"), "pastDue").signum() <= 0)),
                e("realtimedataattributes",
                        t("ThrottleLimitReached", dataMb > 0 && dataMb < UNLIMITED && usedMb >= dataMb),
                        t("ThrottleLimit", dataMb),
                        t("UpsellLimitReached", percent >= num(plan, "dataAlertPercent").intValue() && percent > 0)),
                roamLimit <= 0 ? "" : e("domesticRoamDataAttributes",
                        t("domesticRoamingLimitAmt", roamLimit),
                        t("domesticRoamingUsedAmt", roamUsed),
                        t("domesticRoamingRemainingAmt", Math.max(0, roamLimit - roamUsed)),
                        t("domesticRoamAlertLimitReached", roamUsed * 100 >= roamLimit * 80),
                        t("domesticRoamingLimitReached", roamUsed >= roamLimit)));
        String overage = e("Overages", e("ratedOverage",
                t("Minutes", over(usedMin, minutes)),
                t("Messages", over(usedMsg, messages)),
                t("Data", over(usedMb, dataMb))));

        return e("getUnbilledUsageResponse", ok(),
                e("usagesummary",
                        t("ban", str(account, "ban")),
                        t("asOfDate", str(obj(account, "usage"), "asOf")),
                        t("billCycleStartDate", start.toString()),
                        t("billCycleEndDate", end.toString()),
                        t("nextBillCycleStartDate", nextCycleStart(account).toString()),
                        e("listOfSubscriberUsageSummary", e("usagesummary",
                                t("msisdn", str(line, "msisdn")),
                                e("listOfUsageBucket", buckets.toString()),
                                overage,
                                attributes))));
    }

    /** Bucket names the app knows per account type: voice, messages, data, real-time data. */
    private static String[] bucketNames(String type) {
        switch (type) {
            case "PREPAID":
                return new String[] {"PREPAY MINUTES", "PREPAY SMS", "PREPAY RATEPLAN DATA", null};
            case "FLEXPAY":
                return new String[] {"FLEXPAY MRC MINUTES", "FLEXPAY MRC MESSAGES", null, "DUS REALTIME DATA"};
            default:
                return new String[] {"WHENEVER", "SMS MESSAGES", "GPRS DATA", "DUS REALTIME ESTIMATED DATA"};
        }
    }

    /** Use beyond the allowance is reported as overage, as the app adds it back to the used amount. */
    private static String usageBucket(String name, String type, String unit, int used, int included,
                                      String description, LocalDate start, LocalDate end) {
        boolean unlimited = included >= UNLIMITED;
        return e("bucket",
                t("name", name), t("type", type), t("unit", unit),
                t("usedAmt", unlimited ? used : Math.min(used, included)),
                t("remainingAmt", Math.max(0, included - used)),
                t("includedAmt", included),
                t("isUnlimited", unlimited),
                t("description", description),
                t("effectiveDate", start.toString()),
                t("expirationDate", end.toString()));
    }

    private static int over(int used, int included) {
        return included >= UNLIMITED ? 0 : Math.max(0, used - included);
    }

    // ---- subscriber: features and rate plans ----

    private static String eligibleFeatures(Map<String, List<String>> p, JsonObject account) {
        if (lineOf(p, account) == null) {
            return unknownLine("getEligibleFeaturesResponse", p);
        }
        boolean dataOnly = param(p, "featureType").equals("DATA");
        if (type(p, account).equals("PREPAID")) {
            StringBuilder current = new StringBuilder();
            for (JsonElement f : arr(account, "features")) {
                JsonObject feature = f.getAsJsonObject();
                if (!str(feature, "status").equals("pendingAdd")) {
                    current.append(e("feature", t("featureName", str(feature, "id")), t("description", str(feature, "name")),
                            e("chargeDetail", t("costInCents", cents(num(feature, "price"))))));
                }
            }
            StringBuilder eligible = new StringBuilder();
            for (JsonObject feature : eligible(account, false)) {
                eligible.append(e("feature", t("featureName", str(feature, "id")), t("description", str(feature, "name")),
                        t("proratedCost", cents(prorated(account, feature))),
                        e("chargeDetail", t("costInCents", cents(num(feature, "price"))))));
            }
            return e("getEligibleFeaturesResponse", ok(), e("PrepayEligibleFeatures",
                    e("currentChargeableOptionalFeatures", current.toString()),
                    e("eligibleChargeableOptionalFeatures", eligible.toString())));
        }
        StringBuilder features = new StringBuilder();
        for (JsonObject feature : eligible(account, dataOnly)) {
            features.append(e("feature",
                    t("category", str(feature, "category")),
                    t("categorySortOrder", num(feature, "sortOrder").intValue()),
                    t("featureName", str(feature, "id")),
                    t("description", str(feature, "name")),
                    cdata("longDescription", str(feature, "longDescription")),
                    e("chargeDetail", t("costInCents", cents(num(feature, "price")))),
                    t("isDataSoc", bool(feature, "isData"))));
        }
        return e("getEligibleFeaturesResponse", ok(),
                e("PostpayEligibleFeatures", e("eligibleFeatures", features.toString())));
    }

    /** A feature's price for the days left in this period, what adding it now costs a prepaid line. */
    private static BigDecimal prorated(JsonObject account, JsonObject feature) {
        long daysLeft = ChronoUnit.DAYS.between(today(account), nextCycleStart(account));
        long cycleDays = ChronoUnit.DAYS.between(date(obj(account, "cycle"), "start"), nextCycleStart(account));
        return num(feature, "price").multiply(BigDecimal.valueOf(Math.max(0, daysLeft)))
                .divide(BigDecimal.valueOf(Math.max(1, cycleDays)), 2, RoundingMode.HALF_UP);
    }

    /** The eligible features this line does not have yet (current or pending). */
    private static List<JsonObject> eligible(JsonObject account, boolean dataOnly) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement f : arr(account, "eligibleFeatures")) {
            JsonObject feature = f.getAsJsonObject();
            if (feature(account, str(feature, "id")) == null && (!dataOnly || bool(feature, "isData"))) {
                out.add(feature);
            }
        }
        return out;
    }

    private static String validateChangeFeature(Map<String, List<String>> p, JsonObject account) {
        String root = "validateChangeFeatureResponse";
        if (lineOf(p, account) == null) {
            return unknownLine(root, p);
        }
        String id = param(p, "feature");
        String change = param(p, "changeType");
        JsonObject target = change.equals("REMOVE") || change.equals("CANCEL")
                ? feature(account, id) : find(arr(account, "eligibleFeatures"), "id", id);
        if (target == null || (change.equals("ADD") && feature(account, id) != null)) {
            return refused(root, "InvalidFeature", "Feature " + id + " is not open to this change on this line");
        }
        List<JsonObject> currentConflicts = new ArrayList<>();
        List<JsonObject> pendingConflicts = new ArrayList<>();
        if (!change.equals("REMOVE") && !change.equals("CANCEL")) {
            for (JsonElement c : arr(target, "conflicts")) {
                JsonObject have = feature(account, c.getAsString());
                if (have != null) {
                    (str(have, "status").equals("pendingAdd") ? pendingConflicts : currentConflicts).add(have);
                }
            }
        }
        if (type(p, account).equals("PREPAID")) {
            StringBuilder current = new StringBuilder();
            for (JsonObject f : currentConflicts) {
                current.append(e("feature", t("description", str(f, "name"))));
            }
            StringBuilder future = new StringBuilder();
            for (JsonObject f : pendingConflicts) {
                future.append(e("feature", t("description", str(f, "name"))));
            }
            boolean now = !param(p, "scheduleChange").equals("FUTURE");
            return e(root, ok(), e("prepayFeature",
                    t("currentPlanStatusValid", num(obj(account, "balance"), "pastDue").signum() <= 0),
                    t("balanceSufficient", !now || !change.equals("ADD")
                            || num(obj(account, "balance"), "refill").compareTo(prorated(account, target)) >= 0),
                    e("conflictingCurrentFeatures", current.toString()),
                    e("conflictingFutureFeatureChanges", future.toString())));
        }
        StringBuilder current = new StringBuilder();
        for (JsonObject f : currentConflicts) {
            current.append(t("feature", str(f, "id")));
        }
        StringBuilder future = new StringBuilder();
        for (JsonObject f : pendingConflicts) {
            future.append(t("feature", str(f, "id")));
        }
        return e(root, ok(), e("postpayFeature",
                e("conflictingCurrentFeatures", current.toString()),
                e("conflictingFutureFeatureChanges", future.toString())));
    }

    private static String changeFeature(Map<String, List<String>> p, JsonObject account) {
        String root = "changeFeatureResponse";
        if (lineOf(p, account) == null) {
            return unknownLine(root, p);
        }
        boolean prepaid = type(p, account).equals("PREPAID");
        if (prepaid && !param(p, "pin").equals(str(obj(account, "login"), "pin"))) {
            return refused(root, "InvalidPIN", "The PIN is not right.");
        }
        String id = param(p, "feature");
        String change = param(p, "changeType").isEmpty() ? "ADD" : param(p, "changeType");
        boolean now = !param(p, "scheduleChange").equals("FUTURE");
        JsonArray features = arr(account, "features");
        JsonObject have = feature(account, id);
        if (change.equals("ADD")) {
            JsonObject offer = find(arr(account, "eligibleFeatures"), "id", id);
            if (offer == null || have != null) {
                return refused(root, "InvalidFeature", "Feature " + id + " cannot be added on this line");
            }
            JsonObject balance = own(account, "balance");
            List<String> conflicts = new ArrayList<>(p.getOrDefault("conflictFeatures", List.of()));
            if (prepaid && now) {
                if (num(balance, "refill").compareTo(prorated(account, offer)) < 0) {
                    return refused(root, "InsufficientBalance", "The balance does not cover " + str(offer, "name"));
                }
                balance.addProperty("refill", num(balance, "refill").subtract(prorated(account, offer)));
            }
            if (prepaid) {
                // A prepaid request names no conflicts: the ones its validation listed go.
                for (JsonElement c : arr(offer, "conflicts")) {
                    conflicts.add(c.getAsString());
                }
            }
            for (String conflict : conflicts) {
                JsonObject gone = feature(account, conflict);
                if (gone != null) {
                    features.remove(gone);
                }
            }
            JsonObject added = new JsonObject();
            added.addProperty("id", id);
            added.addProperty("name", str(offer, "name"));
            added.add("price", new JsonPrimitive(num(offer, "price")));
            added.addProperty("status", prepaid && !now ? "pendingAdd" : "current");
            added.addProperty("isData", bool(offer, "isData"));
            features.add(added);
        } else if (have == null) {
            return refused(root, "InvalidFeature", "Feature " + id + " is not on this line");
        } else if (change.equals("REMOVE")) {
            if (now) {
                features.remove(have);
            } else {
                have.addProperty("status", "pendingRemove");
            }
        } else if (change.equals("CANCEL")) {
            if (str(have, "status").equals("pendingAdd")) {
                features.remove(have);
            } else if (str(have, "status").equals("pendingRemove")) {
                have.addProperty("status", "current");
            } else {
                return refused(root, "NoPendingChange", "Feature " + id + " has no scheduled change");
            }
        } else {
            return refused(root, "InvalidChangeType", "Unknown change type " + change);
        }
        account.add("features", features);
        NmcReports.save(account);
        return e(root, ok(), prepaid ? e("prepayFeature", e("addedPromotions"), e("removedPromotions"),
                e("retainedPromotions")) : "");
    }

    private static String eligibleRatePlans(Map<String, List<String>> p, JsonObject account) {
        StringBuilder plans = new StringBuilder();
        String current = str(obj(account, "plan"), "id");
        for (JsonElement e : arr(account, "eligiblePlans")) {
            JsonObject plan = e.getAsJsonObject();
            if (str(plan, "id").equals(current)) {
                continue;
            }
            StringBuilder lines = new StringBuilder();
            for (String line : planLines(plan)) {
                lines.append(t("description", line));
            }
            plans.append(e("rateplan",
                    t("identifier", str(plan, "id")),
                    t("description", str(plan, "name")),
                    e("longDescription", lines.toString()),
                    e("chargeDetail",
                            t("costInCents", cents(num(plan, "price"))),
                            t("chargeType", "everyPeriod"),
                            e("frequency", t("value", 1), t("unit", str(plan, "period").isEmpty() ? "month" : str(plan, "period"))))));
        }
        return e("getEligibleRatePlansResponse", ok(), e("PrepayElilgibleRatePlans", plans.toString()));
    }

    private static String validateChangeRatePlan(Map<String, List<String>> p, JsonObject account) {
        String root = "validateChangeRatePlanResponse";
        JsonObject plan = find(arr(account, "eligiblePlans"), "id", param(p, "ratePlanID"));
        if (plan == null) {
            return refused(root, "InvalidRatePlan", "Rate plan " + param(p, "ratePlanID") + " is not offered to this line");
        }
        boolean now = !param(p, "scheduleChange").equals("FUTURE");
        JsonObject balance = obj(account, "balance");
        JsonObject pending = pendingPlan(account);
        StringBuilder pendingFeatures = new StringBuilder();
        for (JsonElement f : arr(account, "features")) {
            if (str(f.getAsJsonObject(), "status").startsWith("pending")) {
                pendingFeatures.append(e("feature", t("description", str(f.getAsJsonObject(), "name"))));
            }
        }
        return e(root, ok(), e("prepayRatePlan",
                t("currentPlanStatusValid", num(balance, "pastDue").signum() <= 0),
                t("balanceSufficient", !now || num(balance, "refill").compareTo(charge(account, plan)) >= 0),
                e("conflictingFutureFeatureChanges", pendingFeatures.toString()),
                pending == null || str(pending, "id").equals(str(plan, "id")) ? ""
                        : e("conflictingFutureRatePlan", t("description", str(pending, "name"))),
                e("addedPromotions"), e("removedPromotions"), e("retainedPromotions")));
    }

    private static String changeRatePlan(Map<String, List<String>> p, JsonObject account) {
        String root = "changeRatePlanResponse";
        if (!param(p, "pin").equals(str(obj(account, "login"), "pin"))) {
            return refused(root, "InvalidPIN", "The PIN is not right.");
        }
        String id = param(p, "ratePlanID");
        String change = param(p, "changeType");
        boolean now = !param(p, "scheduleChange").equals("FUTURE");
        JsonObject balance = own(account, "balance");
        if (change.equals("CANCEL")) {
            if (!account.has("pendingPlan") || !str(account, "pendingPlan").equals(id)) {
                return refused(root, "NoPendingChange", "Rate plan " + id + " is not scheduled");
            }
            account.remove("pendingPlan");
        } else {
            JsonObject plan = find(arr(account, "eligiblePlans"), "id", id);
            if (plan == null) {
                return refused(root, "InvalidRatePlan", "Rate plan " + id + " is not offered to this line");
            }
            if (now) {
                BigDecimal charge = charge(account, plan);
                if (num(balance, "refill").compareTo(charge) < 0) {
                    return refused(root, "InsufficientBalance", "The balance does not cover " + str(plan, "name"));
                }
                balance.addProperty("refill", num(balance, "refill").subtract(charge));
                account.add("plan", plan.deepCopy());
                account.remove("pendingPlan");
                // The plan's new period starts today.
                LocalDate start = today(account);
                JsonObject cycle = own(account, "cycle");
                cycle.addProperty("start", start.toString());
                cycle.addProperty("end", (str(plan, "period").equals("day") ? start.plusDays(1) : start.plusMonths(1)).minusDays(1).toString());
            } else {
                account.addProperty("pendingPlan", id);
            }
        }
        NmcReports.save(account);
        return e(root, ok(), e("prepayRatePlan", e("addedPromotions"), e("removedPromotions"), e("retainedPromotions")));
    }

    /**
     * What starting a plan now costs: its price, and when it is the current plan (an early
     * renewal) also the chargeable optional features that renew with it.
     */
    private static BigDecimal charge(JsonObject account, JsonObject plan) {
        BigDecimal total = num(plan, "price");
        if (str(plan, "id").equals(str(obj(account, "plan"), "id"))) {
            for (JsonElement f : arr(account, "features")) {
                String status = str(f.getAsJsonObject(), "status");
                if (status.equals("current") || status.equals("pendingRemove")) {
                    total = total.add(num(f.getAsJsonObject(), "price"));
                }
            }
        }
        return total;
    }

    private static String applyCoupon(Map<String, List<String>> p, JsonObject account) {
        String root = "applyCouponResponse";
        JsonObject coupon = find(arr(obj(account, "refill"), "coupons"), "pin", param(p, "couponPIN"));
        if (coupon == null || bool(coupon, "used")
                || (!str(coupon, "expires").isEmpty() && date(coupon, "expires").isBefore(today(account)))) {
            return refused(root, "InvalidCoupon", "This refill card number cannot be used.");
        }
        JsonObject balance = own(account, "balance");
        BigDecimal after = num(balance, "refill").add(num(coupon, "amount"));
        balance.addProperty("refill", after);
        coupon.addProperty("used", true);
        NmcReports.save(account);
        return e(root, ok(),
                t("transactionDate", now(account)),
                t("newBalanceInCents", cents(after)),
                t("couponExpirationDate", str(coupon, "expires")),
                e("addedPromotions"));
    }

    // ---- service events ----

    private static String orders(JsonObject account) {
        StringBuilder list = new StringBuilder();
        for (JsonElement o : arr(account, "orders")) {
            list.append(e("orders", t("sapOrderNumber", str(o.getAsJsonObject(), "sap"))));
        }
        return e("GetOrdersResponse", ok(), e("orderList", list.toString()));
    }

    private static String orderDetails(Map<String, List<String>> p, JsonObject account) {
        JsonObject order = find(arr(account, "orders"), "sap", param(p, "SAPORDERNUMBER"));
        if (order == null) {
            return refused("GetOrderDetailsResponse", "InvalidOrder", "No order " + param(p, "SAPORDERNUMBER"));
        }
        JsonObject delivery = obj(order, "delivery");
        StringBuilder items = new StringBuilder();
        for (JsonElement i : arr(order, "items")) {
            JsonObject item = i.getAsJsonObject();
            items.append(e("orderItem",
                    t("msisdn", str(item, "msisdn")),
                    t("quantity", num(item, "quantity").intValue()),
                    t("description", str(item, "description")),
                    t("netPrice", money(num(item, "price")))));
        }
        return e("GetOrderDetailsResponse", ok(), e("orderDetails", e("orderSummary",
                t("sapOrderNumber", str(order, "sap")),
                t("orderNumber", str(order, "number")),
                t("orderDateTime", str(order, "time")),
                t("msisdn", str(order, "msisdn")),
                t("orderStatus", str(order, "status")),
                t("giftIndicator", bool(order, "gift")),
                t("estimatedDeliveryDate", str(delivery, "estimated")),
                e("orderDelivery",
                        t("carrierName", str(delivery, "carrier")),
                        t("trackingNumber", str(delivery, "tracking")),
                        t("contactInfo", str(delivery, "contact")),
                        t("carrierURL", str(delivery, "url"))),
                items.toString())));
    }

    private static String orderSummary(Map<String, List<String>> p, JsonObject account) {
        JsonObject order = find(arr(account, "orders"), "sap", param(p, "SAPORDERNUMBER"));
        if (order == null) {
            return refused("GetOrderSummaryResponse", "InvalidOrder", "No order " + param(p, "SAPORDERNUMBER"));
        }
        StringBuilder history = new StringBuilder();
        for (JsonElement ev : arr(order, "events")) {
            history.append(e("event", t("eventType", str(ev.getAsJsonObject(), "type")),
                    t("eventDateTime", str(ev.getAsJsonObject(), "time"))));
        }
        return e("GetOrderSummaryResponse", ok(), e("orderSummary", e("orderHistory", history.toString())));
    }

    /** One page of the account's events, sorted by time as asked (the app asks newest first). */
    private static String activityEvents(Map<String, List<String>> p, JsonObject account) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement ev : arr(account, "events")) {
            events.add(ev.getAsJsonObject());
        }
        boolean ascending = param(p, "SORTORDER").equals("ASC");
        events.sort((a, b) -> ascending ? str(a, "time").compareTo(str(b, "time")) : str(b, "time").compareTo(str(a, "time")));
        int rows = Math.max(1, intParam(p, "MAXROWS", 10));
        int page = Math.max(1, intParam(p, "PAGENUMBER", 1));
        StringBuilder list = new StringBuilder();
        for (int i = (page - 1) * rows; i < Math.min(events.size(), page * rows); i++) {
            JsonObject ev = events.get(i);
            list.append(e("accountActivityEvent",
                    t("eventId", str(ev, "id")),
                    t("eventDateTime", str(ev, "time")),
                    t("shortDescription", str(ev, "short")),
                    t("category", str(ev, "category")),
                    t("eventDescription", str(ev, "description"))));
        }
        return e("GetAccountActivityEventTextResponse", ok(), e("accountActivityEventList", list.toString()));
    }

    // ---- address ----

    /** Reads the E911 address, or checks (and with update stores) the one sent. */
    private static String address(String root, Map<String, List<String>> p, boolean check, boolean store, JsonObject account) {
        JsonObject address = obj(account, "e911");
        if (check) {
            JsonObject sent = new JsonObject();
            sent.addProperty("addr1", param(p, "addr1").trim());
            sent.addProperty("addr2", param(p, "addr2").trim());
            sent.addProperty("city", param(p, "city").trim());
            sent.addProperty("state", param(p, "state").trim().toUpperCase());
            sent.addProperty("zip", param(p, "zip").trim());
            if (str(sent, "addr1").isEmpty() || str(sent, "city").isEmpty()) {
                return refused(root, "InvalidAddress", "Street and city are required.");
            }
            if (!STATES.contains(str(sent, "state"))) {
                return refused(root, "InvalidState", "Unknown state " + str(sent, "state"));
            }
            if (!str(sent, "zip").matches("[0-9]{5}(-?[0-9]{4})?")) {
                return refused(root, "InvalidZip", "A ZIP code has 5 digits.");
            }
            address = sent;
            if (store) {
                account.add("e911", sent);
                NmcReports.save(account);
            }
        }
        return e(root, ok(), e("address",
                t("addr1", str(address, "addr1")),
                t("addr2", str(address, "addr2")),
                t("city", str(address, "city")),
                t("state", str(address, "state")),
                t("zip", str(address, "zip"))));
    }

    // ---- bills ----

    /** The bills, newest first; with billSeqNo only that bill. Totals are the sum of the parts. */
    private static String billSummary(Map<String, List<String>> p, JsonObject account) {
        String seq = param(p, "billSeqNo");
        StringBuilder bills = new StringBuilder();
        for (JsonElement b : arr(account, "bills")) {
            JsonObject bill = b.getAsJsonObject();
            if (!seq.isEmpty() && !seq.equals(str(bill, "seq"))) {
                continue;
            }
            StringBuilder discounts = new StringBuilder();
            for (JsonElement d : arr(bill, "discounts")) {
                discounts.append(e("discount", t("name", str(d.getAsJsonObject(), "name")),
                        t("amount", money(num(d.getAsJsonObject(), "amount")))));
            }
            bills.append(e("bill",
                    t("billSeqNo", str(bill, "seq")),
                    t("billCycleStartDate", str(bill, "start")),
                    t("billCycleEndDate", str(bill, "end")),
                    t("monthlyCharges", money(num(bill, "monthly"))),
                    t("usageCharges", money(num(bill, "usage"))),
                    t("otherCharges", money(num(bill, "other"))),
                    t("adjustmentAmount", money(num(bill, "adjustment"))),
                    t("taxes", money(num(bill, "taxes"))),
                    t("billTotal", money(billTotal(bill))),
                    discounts.length() == 0 ? "" : e("discounts", discounts.toString())));
        }
        if (bills.length() == 0 && !seq.isEmpty()) {
            return refused("getBillSummaryResponse", "InvalidBillSeqNo", "No bill " + seq);
        }
        return e("getBillSummaryResponse", ok(), e("billSummary", bills.toString()));
    }

    static BigDecimal billTotal(JsonObject bill) {
        return num(bill, "monthly").add(num(bill, "usage")).add(num(bill, "other"))
                .add(num(bill, "adjustment")).add(num(bill, "taxes"));
    }

    // ---- XML and its textNode JSON form ----

    private static String ok() {
        return e("status", t("statusCode", "S"));
    }

    private static String refused(String root, String code, String message) {
        return e(root, e("status", t("statusCode", "E"), t("errorCode", code), t("errorMessage", message)));
    }

    private static String unknownLine(String root, Map<String, List<String>> p) {
        return refused(root, "InvalidMsisdn", "Line " + param(p, "requestedMsisdn") + " is not on this account");
    }

    private static String e(String name, String... inner) {
        StringBuilder b = new StringBuilder("<").append(name).append('>');
        for (String s : inner) {
            b.append(s);
        }
        return b.append("</").append(name).append('>').toString();
    }

    private static String t(String name, Object value) {
        return "<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">";
    }

    private static String cdata(String name, String text) {
        return "<" + name + "><![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]></" + name + ">";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The jsonConvert form: each element becomes a key of its parent; an element that repeats
     * becomes an array; an element without child elements becomes {"textNode": its text}.
     */
    static String toTextNodeJson(String xml) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            JsonObject out = new JsonObject();
            out.add(root.getTagName(), jsonOf(root));
            return out.toString();
        } catch (Exception ex) {
            throw new IllegalStateException("stand-in: bad ESP XML", ex);
        }
    }

    private static JsonObject jsonOf(Element element) {
        JsonObject out = new JsonObject();
        boolean hasChildren = false;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                hasChildren = true;
                Element child = (Element) n;
                JsonObject value = jsonOf(child);
                JsonElement there = out.get(child.getTagName());
                if (there == null) {
                    out.add(child.getTagName(), value);
                } else if (there.isJsonArray()) {
                    there.getAsJsonArray().add(value);
                } else {
                    JsonArray list = new JsonArray();
                    list.add(there);
                    list.add(value);
                    out.add(child.getTagName(), list);
                }
            }
        }
        if (!hasChildren) {
            out.addProperty("textNode", element.getTextContent());
        }
        return out;
    }

    // ---- request parameters ----

    private static Map<String, List<String>> params(String query) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return out;
    }

    private static String param(Map<String, List<String>> p, String name) {
        List<String> values = p.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static int intParam(Map<String, List<String>> p, String name, int otherwise) {
        try {
            return Integer.parseInt(param(p, name));
        } catch (NumberFormatException ex) {
            return otherwise;
        }
    }

    /** The accountType a query names, else the account's own, as ESP names them. */
    private static String type(Map<String, List<String>> p, JsonObject account) {
        String asked = param(p, "accountType");
        return asked.isEmpty() ? espType(account) : asked;
    }

    /** The line a query is about: requestedMsisdn, else the account's own; null if not on the account. */
    private static JsonObject lineOf(Map<String, List<String>> p, JsonObject account) {
        String msisdn = param(p, "requestedMsisdn");
        return line(account, msisdn.isEmpty() ? str(account, "msisdn") : msisdn);
    }

    // ---- the data file, read (shared with NmcReports and MedioReplies) ----

    static String espType(JsonObject account) {
        String type = str(account, "accountType").toLowerCase();
        return type.equals("prepaid") ? "PREPAID" : type.equals("flexpay") ? "FLEXPAY" : "POSTPAID";
    }

    /** The object under key, or an empty one (not added to o) when there is none. */
    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The object under key, made and added to o when there is none: for values a change writes. */
    static JsonObject own(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) {
            o.add(key, new JsonObject());
        }
        return o.getAsJsonObject(key);
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static BigDecimal num(JsonObject o, String key) {
        try {
            return new BigDecimal(str(o, key));
        } catch (NumberFormatException ex) {
            return BigDecimal.ZERO;
        }
    }

    static boolean bool(JsonObject o, String key) {
        return str(o, key).equalsIgnoreCase("true");
    }

    /** A plan's count: a number, or "unlimited" (UNLIMITED); 0 when the plan has none. */
    static int allowance(JsonObject plan, String key) {
        return str(plan, key).equalsIgnoreCase("unlimited") ? UNLIMITED : Math.min(UNLIMITED, num(plan, key).intValue());
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static long cents(BigDecimal amount) {
        return amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    static LocalDate date(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? LocalDate.MIN : LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s);
    }

    static ZoneId zone(JsonObject account) {
        String z = str(account, "timeZone");
        return z.isEmpty() ? ZoneId.of("America/Los_Angeles") : ZoneId.of(z);
    }

    static LocalDate today(JsonObject account) {
        return LocalDate.now(zone(account));
    }

    /** The time now in the account's zone, as XML schema dateTime without zone. */
    static String now(JsonObject account) {
        return LocalDateTime.now(zone(account)).withNano(0).format(XSD_TIME);
    }

    static LocalDate nextCycleStart(JsonObject account) {
        return date(obj(account, "cycle"), "end").plusDays(1);
    }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.isJsonObject() && str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The line with this number (ten digits; a leading 1 of eleven is dropped), or null. */
    static JsonObject line(JsonObject account, String msisdn) {
        String ten = msisdn.length() == 11 && msisdn.startsWith("1") ? msisdn.substring(1) : msisdn;
        return find(arr(account, "lines"), "msisdn", ten);
    }

    /** A line's usage this cycle: the account's own line has "usage", the others their own. */
    static JsonObject usageOf(JsonObject account, String msisdn) {
        if (msisdn.equals(str(account, "msisdn"))) {
            return obj(account, "usage");
        }
        JsonObject line = line(account, msisdn);
        return line == null ? new JsonObject() : obj(line, "usage");
    }

    /** The line's feature with this id in any status, or null. */
    static JsonObject feature(JsonObject account, String id) {
        return find(arr(account, "features"), "id", id);
    }

    static JsonObject pendingPlan(JsonObject account) {
        return account.has("pendingPlan") ? find(arr(account, "eligiblePlans"), "id", str(account, "pendingPlan")) : null;
    }
}
