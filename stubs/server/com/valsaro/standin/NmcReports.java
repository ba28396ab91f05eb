/*
 * Stand-in for the carrier's servers (test and start use only): the NMC report replies,
 * POST reports?rid=<n>, in the envelope NMCServer checks:
 * {"status":2,"statusText":"OK","response":{"success":...,"data":{...}}}. Every reply is computed
 * from the data file (stubs/account.json) and the request body; an upload that changes the account
 * (payment, paperless, EasyPay, password, registration, ...) is written back to the data file's
 * working copy, so later replies show it. Report 746 passes its ESP query on to EspReplies.
 */
package com.valsaro.standin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.valsaro.standin.EspReplies.allowance;
import static com.valsaro.standin.EspReplies.arr;
import static com.valsaro.standin.EspReplies.bool;
import static com.valsaro.standin.EspReplies.date;
import static com.valsaro.standin.EspReplies.find;
import static com.valsaro.standin.EspReplies.money;
import static com.valsaro.standin.EspReplies.nextCycleStart;
import static com.valsaro.standin.EspReplies.num;
import static com.valsaro.standin.EspReplies.obj;
import static com.valsaro.standin.EspReplies.own;
import static com.valsaro.standin.EspReplies.str;
import static com.valsaro.standin.EspReplies.today;
import static com.valsaro.standin.EspReplies.zone;

public final class NmcReports {

    /** NMCParser's date form (dateFormats "MM/dd/yy") and the report server's time form (LA time). */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yy", Locale.US);
    private static final DateTimeFormatter AS_OF = DateTimeFormatter.ofPattern("MM-dd hh:mm a", Locale.US);
    private static final ZoneId SERVER_ZONE = ZoneId.of("America/Los_Angeles");

    private NmcReports() {
    }

    /** The whole reply to report rid with this request body (empty for plain reports). */
    public static JsonObject reply(int rid, String body, JsonObject account) {
        JsonObject in = body(body);
        JsonObject r;
        switch (rid) {
            case 10: r = metrics(body, account); break;
            case 700: r = checkInternet(account); break;
            case 701: r = accountSummaryOld(account); break;
            case 702: r = usageDetails(account); break;
            case 703: r = planAndServices(account); break;
            case 704: r = additionalServices(account); break;
            case 706: r = paymentHistory(account); break;
            case 709: r = login(in, account); break;
            case 710: r = setPaperless(in, account); break;
            case 711: r = paymentMethods(account); break;
            case 712: r = submitPayment(in, account); break;
            case 715: r = serviceChange(in, account); break;
            case 723: r = accountLines(account); break;
            case 725: r = zipLogin(in, account); break;
            case 727: r = register(in, account); break;
            case 728: r = saveStoredPayment(in, account); break;
            case 729: r = easyPayManage(in, account); break;
            case 730: r = cardLookup(in, account); break;
            case 731: r = refillTax(in, account); break;
            case 732: r = refillPayment(in, account); break;
            case 734: r = manualPayment(in, account); break;
            case 735: r = accountSummary(account); break;
            case 736: r = billingSummary(account); break;
            case 737: r = pahRegistration(in, account); break;
            case 738: r = easyPayLookup(in, account); break;
            case 740: r = serviceLines(in, account); break;
            case 744: r = refillMethods(account); break;
            case 745: r = refillCardLookup(in, account); break;
            case 746: r = espPassThrough(in, account); break;
            default: r = refused(null, "Report " + rid + " is not served"); break;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 2);
        reply.addProperty("statusText", "OK");
        reply.add("response", r);
        return reply;
    }

    // ---- account and usage reports ----

    /** 701: the older account summary. */
    private static JsonObject accountSummaryOld(JsonObject account) {
        JsonObject balance = obj(account, "balance");
        JsonObject d = new JsonObject();
        d.addProperty("As of", asOf(account));
        d.addProperty("nextDueDate", day(date(balance, "dueDate")));
        d.addProperty("Amount Due", "$" + money(num(balance, "amountDue")));
        d.addProperty("New Min Start", day(nextCycleStart(account)));
        d.addProperty("FlexAccount", "$" + money(num(balance, "refill")));
        return ok(d);
    }

    /** 735: the account summary. */
    private static JsonObject accountSummary(JsonObject account) {
        JsonObject balance = obj(account, "balance");
        JsonObject d = new JsonObject();
        d.addProperty("asOf", asOf(account));
        d.addProperty("amountDue", "$" + money(num(balance, "amountDue")));
        d.addProperty("nextDueDate", day(date(balance, "dueDate")));
        d.addProperty("newMinStart", day(nextCycleStart(account)));
        d.addProperty("flexAccount", "$" + money(num(balance, "refill")));
        return ok(d);
    }

    /** 736: the billing summary; paymentReceived is the latest payment. */
    private static JsonObject billingSummary(JsonObject account) {
        JsonObject balance = obj(account, "balance");
        JsonObject paperless = obj(account, "paperless");
        JsonObject last = latestPayment(account);
        JsonObject d = new JsonObject();
        d.addProperty("paymentReceived", last == null ? "n/a" : "$" + money(num(last, "amount")));
        d.addProperty("pastDue", "$" + money(num(balance, "pastDue")));
        d.addProperty("easyPay", bool(obj(account, "easyPay"), "enabled") ? "A" : "R");
        d.addProperty("daysUntilPaymentDate",
                String.valueOf(ChronoUnit.DAYS.between(today(account), date(balance, "dueDate"))));
        d.addProperty("PBStatus", str(paperless, "status"));
        d.addProperty("textReminderEnabled", bool(paperless, "textReminder"));
        d.addProperty("email", str(paperless, "email"));
        return ok(d);
    }

    /** 702: minutes and messages "used/total" this cycle. */
    private static JsonObject usageDetails(JsonObject account) {
        JsonObject plan = obj(account, "plan");
        JsonObject use = obj(account, "usage");
        JsonObject d = new JsonObject();
        d.addProperty("Whenever", usedOf(use, "minutes", plan));
        d.addProperty("SMS Messages", usedOf(use, "messages", plan));
        d.addProperty("nextBillCycleStartDate", day(nextCycleStart(account)));
        d.addProperty("asofDateValue", asOf(account));
        return ok(d);
    }

    private static String usedOf(JsonObject use, String key, JsonObject plan) {
        int total = allowance(plan, key);
        return num(use, key).intValue() + "/" + (total >= EspReplies.UNLIMITED ? "unlimited" : String.valueOf(total));
    }

    /** 703: the plan (the one key whose value is a "$" price) and its minutes. */
    private static JsonObject planAndServices(JsonObject account) {
        JsonObject plan = obj(account, "plan");
        JsonObject d = new JsonObject();
        d.addProperty(str(plan, "name"), "$" + money(num(plan, "price")));
        int minutes = allowance(plan, "minutes");
        d.addProperty("Anytime Minutes - ", minutes >= EspReplies.UNLIMITED ? "Unlimited" : String.valueOf(minutes));
        d.addProperty("itemCount", 1);
        return ok(d);
    }

    /** 704: the line's current optional services, by name. */
    private static JsonObject additionalServices(JsonObject account) {
        JsonObject d = new JsonObject();
        for (JsonElement f : arr(account, "features")) {
            JsonObject feature = f.getAsJsonObject();
            if (!str(feature, "status").equals("pendingAdd")) {
                d.addProperty(str(feature, "name"), "$" + money(num(feature, "price")));
            }
        }
        return ok(d);
    }

    /** 706: payments newest first, keys "N. date". */
    private static JsonObject paymentHistory(JsonObject account) {
        JsonObject d = new JsonObject();
        int n = 1;
        for (JsonObject payment : paymentsNewestFirst(account)) {
            d.addProperty(n++ + ". " + day(date(payment, "date")), "$" + money(num(payment, "amount")));
        }
        return ok(d);
    }

    /** 740: the account's lines (as 723) for a number on the account. */
    private static JsonObject serviceLines(JsonObject in, JsonObject account) {
        if (EspReplies.line(account, str(in, "MSISDN")) == null) {
            return refused("InvalidMSISDN", "Line " + str(in, "MSISDN") + " is not on this account");
        }
        return accountLines(account);
    }

    /** 723: the account's lines, MSISDN0.. with Name and AccountStatus. */
    private static JsonObject accountLines(JsonObject account) {
        JsonObject d = new JsonObject();
        int i = 0;
        for (JsonElement l : arr(account, "lines")) {
            JsonObject line = l.getAsJsonObject();
            d.addProperty("MSISDN" + i, str(line, "msisdn"));
            d.addProperty("MSISDN" + i + "Name", str(line, "name"));
            d.addProperty("MSISDN" + i + "AccountStatus", str(line, "status"));
            i++;
        }
        return ok(d);
    }

    /** 700: whether the line's plan or a current feature carries data. */
    private static JsonObject checkInternet(JsonObject account) {
        boolean data = allowance(obj(account, "plan"), "dataMB") > 0;
        for (JsonElement f : arr(account, "features")) {
            data |= bool(f.getAsJsonObject(), "isData") && str(f.getAsJsonObject(), "status").equals("current");
        }
        JsonObject r = new JsonObject();
        r.addProperty("success", data);
        if (!data) {
            r.addProperty("errorCode", "NoDataPlan");
        }
        return r;
    }

    // ---- sign-in and registration ----

    /** 709: the password against the data file's; failures count down to a lockout. */
    private static JsonObject login(JsonObject in, JsonObject account) {
        JsonObject login = own(account, "login");
        int allowed = num(login, "maxAuthFailures").intValue();
        int failed = num(login, "failedAttempts").intValue();
        JsonObject r = new JsonObject();
        if (allowed > 0 && failed >= allowed) {
            r.addProperty("success", false);
            r.addProperty("errorCode", "LoginLockout");
            r.addProperty("authFailuresRemaining", 0);
        } else if (str(in, "data").equals(str(login, "password")) && !str(login, "password").isEmpty()) {
            login.addProperty("failedAttempts", 0);
            save(account);
            JsonObject d = new JsonObject();
            d.addProperty("mustChangePassword", bool(login, "mustChangePassword"));
            return ok(d);
        } else {
            login.addProperty("failedAttempts", failed + 1);
            save(account);
            r.addProperty("success", false);
            r.addProperty("errorCode", allowed > 0 && failed + 1 >= allowed ? "LoginLockout" : "InvalidPassword");
            r.addProperty("authFailuresRemaining", Math.max(0, allowed - failed - 1));
        }
        r.addProperty("passwordResetEligible", num(login, "passwordResetsLeft").intValue() > 0);
        return r;
    }

    /** 725: the billing ZIP code as proof of the account. */
    private static JsonObject zipLogin(JsonObject in, JsonObject account) {
        if (str(in, "zipCode").equals(str(obj(account, "holder"), "billingZip"))) {
            return ok(new JsonObject());
        }
        return refused("InvalidZip", "The ZIP code does not match the billing address");
    }

    /** 727: a web account for a holder who has none yet. */
    private static JsonObject register(JsonObject in, JsonObject account) {
        JsonObject holder = own(account, "holder");
        if (bool(holder, "registered")) {
            return refused("AlreadyRegistered", "This account is already registered");
        }
        if (!str(in, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return refused("InvalidEmail", "The e-mail address is not valid");
        }
        if (!str(in, "password").matches("[a-zA-Z0-9]{4,15}")) {
            return refused("InvalidPassword", "A password has 4 to 15 letters or digits");
        }
        holder.addProperty("registered", true);
        holder.addProperty("firstName", str(in, "firstName"));
        holder.addProperty("lastName", str(in, "lastName"));
        holder.addProperty("email", str(in, "email"));
        own(account, "login").addProperty("password", str(in, "password"));
        save(account);
        return ok(new JsonObject());
    }

    /** 737: primary account holder, proven by the SSN's last four digits and the date of birth. */
    private static JsonObject pahRegistration(JsonObject in, JsonObject account) {
        JsonObject holder = own(account, "holder");
        String ssn = str(in, "SSN").replaceAll("[^0-9]", "");
        boolean ssnOk = ssn.length() >= 4 && ssn.endsWith(str(holder, "ssnLast4"));
        if (!ssnOk || !sameBirthDate(str(in, "DOB"), str(holder, "dob"))) {
            return refused("InvalidPAHInfo", "The SSN or date of birth does not match the account holder");
        }
        holder.addProperty("permission", "PAH");
        save(account);
        return ok(new JsonObject());
    }

    private static boolean sameBirthDate(String a, String b) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("M/d/yyyy");
        try {
            return LocalDate.parse(a, f).equals(LocalDate.parse(b, f));
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    // ---- billing settings ----

    /** 710: paperless billing sign-up or update; e-mail is required. */
    private static JsonObject setPaperless(JsonObject in, JsonObject account) {
        String email = str(in, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return refused("InvalidEmail", "The e-mail address is not valid");
        }
        JsonObject paperless = own(account, "paperless");
        String type = str(in, "activityType");
        if (!type.equals("pending")) {
            paperless.addProperty("status", "P");
        }
        paperless.addProperty("email", email);
        paperless.addProperty("textReminder", str(in, "textReminder").equalsIgnoreCase("true"));
        save(account);
        return ok(new JsonObject());
    }

    /** 711: the holder and the stored payment methods. */
    private static JsonObject paymentMethods(JsonObject account) {
        JsonObject holder = obj(account, "holder");
        JsonObject d = new JsonObject();
        d.addProperty("firstName", str(holder, "firstName"));
        d.addProperty("lastName", str(holder, "lastName"));
        d.addProperty("BANNumber", str(account, "ban"));
        d.addProperty("zipCode", str(holder, "billingZip"));
        JsonArray types = new JsonArray();
        for (JsonElement m : arr(account, "paymentMethods")) {
            JsonObject method = m.getAsJsonObject();
            JsonObject t = new JsonObject();
            t.addProperty("name", str(method, "name"));
            t.addProperty("number", str(method, "number"));
            t.addProperty("type", str(method, "type"));
            types.add(t);
        }
        d.add("paymentTypes", types);
        return ok(d);
    }

    /** 728: a payment method kept for later (its last four digits). */
    private static JsonObject saveStoredPayment(JsonObject in, JsonObject account) {
        String type = str(in, "type");
        String number = str(in, "number");
        if (!number.matches("[0-9]{4,19}")) {
            return refused("InvalidNumber", "The account number is not valid");
        }
        JsonObject method = new JsonObject();
        method.addProperty("id", "PM" + (arr(account, "paymentMethods").size() + 1));
        if (type.equals("CHECK")) {
            if (!str(in, "rtNumber").matches("[0-9]{9}")) {
                return refused("InvalidRoutingNumber", "A routing number has 9 digits");
            }
            method.addProperty("name", "CHECK");
            method.addProperty("type", "ECP");
        } else {
            JsonObject range = cardRange(account, number);
            method.addProperty("name", type.equals("DEBIT") ? "DB" : range == null ? "" : str(range, "type"));
            method.addProperty("type", "CCP");
            method.addProperty("expires", str(in, "expDate"));
        }
        method.addProperty("number", number.substring(number.length() - 4));
        method.addProperty("zip", str(in, "zipCode"));
        method.addProperty("country", "US");
        JsonArray methods = arr(account, "paymentMethods");
        methods.add(method);
        account.add("paymentMethods", methods);
        save(account);
        return ok(new JsonObject());
    }

    /** 729: EasyPay set up with a card or bank account, or turned off. */
    private static JsonObject easyPayManage(JsonObject in, JsonObject account) {
        JsonObject easyPay = own(account, "easyPay");
        if (str(in, "disable").equals("true")) {
            if (!bool(easyPay, "enabled")) {
                return refused(null, "EasyPay is not on for this account");
            }
            easyPay.addProperty("enabled", false);
        } else {
            String type = str(in, "type");
            String number = str(in, "number");
            if (!number.matches("[0-9]{4,19}")) {
                return refused(null, "The account number is not valid");
            }
            if (type.equals("ECP") && !str(in, "rtNumber").matches("[0-9]{9}")) {
                return refused(null, "A routing number has 9 digits");
            }
            if (type.equals("CC") && str(in, "expDate").isEmpty()) {
                return refused(null, "The card's expiration date is required");
            }
            JsonObject range = cardRange(account, number);
            easyPay.addProperty("enabled", true);
            easyPay.addProperty("type", type);
            easyPay.addProperty("number", number.substring(number.length() - 4));
            easyPay.addProperty("cardType", type.equals("ECP") ? "" : range == null ? "" : str(range, "type"));
        }
        save(account);
        return ok(new JsonObject());
    }

    /** 738: the EasyPay payment method of this BAN. */
    private static JsonObject easyPayLookup(JsonObject in, JsonObject account) {
        JsonObject easyPay = obj(account, "easyPay");
        if (!str(in, "BAN").equals(str(account, "ban"))) {
            return refused("InvalidBAN", "Unknown account " + str(in, "BAN"));
        }
        if (!bool(easyPay, "enabled")) {
            return refused("EasyPayNotFound", "EasyPay is not on for this account");
        }
        JsonObject d = new JsonObject();
        d.addProperty("acctNum", str(easyPay, "number"));
        d.addProperty("creditCardType", str(easyPay, "cardType"));
        d.addProperty("type", str(easyPay, "type"));
        return ok(d);
    }

    /** 715: a service (feature) added or removed on the line. */
    private static JsonObject serviceChange(JsonObject in, JsonObject account) {
        String id = str(in, "ID");
        String action = str(in, "action").toUpperCase();
        JsonArray features = arr(account, "features");
        JsonObject have = EspReplies.feature(account, id);
        if (action.equals("REMOVE") || action.equals("DELETE")) {
            if (have == null) {
                return refused("InvalidFeature", "Feature " + id + " is not on this line");
            }
            features.remove(have);
        } else {
            JsonObject offer = find(arr(account, "eligibleFeatures"), "id", id);
            if (offer == null || have != null) {
                return refused("InvalidFeature", "Feature " + id + " cannot be added on this line");
            }
            JsonObject added = new JsonObject();
            added.addProperty("id", id);
            added.addProperty("name", str(offer, "name"));
            added.add("price", new JsonPrimitive(num(offer, "price")));
            added.addProperty("status", str(in, "takeEffect").equalsIgnoreCase("true")
                    || str(in, "takeEffect").equalsIgnoreCase("now") ? "current" : "pendingAdd");
            added.addProperty("isData", bool(offer, "isData"));
            features.add(added);
        }
        account.add("features", features);
        save(account);
        return ok(new JsonObject());
    }

    // ---- payments ----

    /** 712: a payment of the balance with a stored method (its last four digits and type). */
    private static JsonObject submitPayment(JsonObject in, JsonObject account) {
        BigDecimal amount = amount(str(in, "amount"));
        JsonObject method = null;
        for (JsonElement m : arr(account, "paymentMethods")) {
            JsonObject candidate = m.getAsJsonObject();
            if (str(candidate, "number").equals(str(in, "number")) && str(candidate, "type").equals(str(in, "type"))) {
                method = candidate;
            }
        }
        if (method == null) {
            return refused(null, "No stored " + str(in, "type") + " method ending in " + str(in, "number"));
        }
        if (amount.signum() <= 0) {
            return refused(null, "The amount must be more than $0.00");
        }
        String conf = pay(account, amount, str(method, "id"));
        JsonObject d = new JsonObject();
        d.addProperty("confirmationNum", conf);
        d.addProperty("authorizationNum", "A" + conf.substring(conf.length() - 6));
        return ok(d);
    }

    /** 734: a one-time payment with a card (CCP, ATM) or bank account (ECP). */
    private static JsonObject manualPayment(JsonObject in, JsonObject account) {
        BigDecimal amount = amount(str(in, "amount"));
        String type = str(in, "type");
        String number = str(in, "number");
        String problem = null;
        if (amount.signum() <= 0) {
            problem = "The amount must be more than $0.00";
        } else if (!number.matches("[0-9]{4,19}")) {
            problem = "The account number is not valid";
        } else if (type.equals("ECP") && !str(in, "rtNum").matches("[0-9]{9}")) {
            problem = "A routing number has 9 digits";
        } else if (type.equals("CCP")) {
            if (!str(in, "cvv").matches("[0-9]{3,4}")) {
                problem = "The security code is not valid";
            } else if (!str(in, "zip").equals(str(obj(account, "holder"), "billingZip"))) {
                problem = "The ZIP code does not match the card's billing address";
            } else if (!cardValidOn(str(in, "expDate"), today(account))) {
                problem = "The card has expired";
            } else if (cardRange(account, number) == null) {
                problem = "This card is not accepted";
            }
        }
        if (problem != null) {
            // Worded as a decline of the entered details, the phrase PaymentUtils looks for.
            return refused(null, "Unable to process this payment: " + problem);
        }
        String conf = pay(account, amount, type + "-" + number.substring(number.length() - 4));
        JsonObject d = new JsonObject();
        d.addProperty("confNumber", conf);
        d.addProperty("authNumber", "A" + conf.substring(conf.length() - 6));
        return ok(d);
    }

    /** A card's "yyyy/MM" expiry: valid through the end of that month. */
    private static boolean cardValidOn(String expiry, LocalDate today) {
        try {
            String[] ym = expiry.split("/");
            return !LocalDate.of(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]), 1).plusMonths(1).isBefore(today.plusDays(1));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Records a payment: lowers the amount due (past due first) and returns its confirmation number. */
    private static String pay(JsonObject account, BigDecimal amount, String method) {
        JsonObject balance = own(account, "balance");
        BigDecimal pastDue = num(balance, "pastDue");
        balance.add("pastDue", new JsonPrimitive(pastDue.subtract(amount).max(BigDecimal.ZERO)));
        balance.add("amountDue", new JsonPrimitive(num(balance, "amountDue").subtract(amount)));
        JsonObject payment = new JsonObject();
        payment.addProperty("date", today(account).toString());
        payment.add("amount", new JsonPrimitive(amount));
        payment.addProperty("method", method);
        JsonArray payments = arr(account, "payments");
        payments.add(payment);
        account.add("payments", payments);
        save(account);
        return confirmation(account);
    }

    private static String confirmation(JsonObject account) {
        return "C" + LocalDateTime.now(zone(account)).format(DateTimeFormatter.ofPattern("yyMMddHHmmss"))
                + arr(account, "payments").size();
    }

    // ---- refills (prepaid and FlexPay) ----

    /** 744: the refill account, stored methods and price points. */
    private static JsonObject refillMethods(JsonObject account) {
        JsonObject refill = obj(account, "refill");
        JsonObject d = new JsonObject();
        d.addProperty("vestaAcctNum", str(refill, "vestaAccount"));
        d.addProperty("BANNumber", str(account, "ban"));
        JsonArray types = new JsonArray();
        for (JsonElement m : arr(account, "paymentMethods")) {
            JsonObject method = m.getAsJsonObject();
            JsonObject t = new JsonObject();
            t.addProperty("paymentID", str(method, "id"));
            t.addProperty("number", str(method, "number"));
            t.addProperty("type", str(method, "name"));
            t.addProperty("expReq", str(method, "type").equals("CCP"));
            t.addProperty("postalCode", str(method, "zip"));
            t.addProperty("countryCode", str(method, "country"));
            types.add(t);
        }
        d.add("paymentTypes", types);
        JsonArray points = new JsonArray();
        for (JsonElement pp : arr(refill, "pricePoints")) {
            JsonObject point = pp.getAsJsonObject();
            JsonObject t = new JsonObject();
            t.addProperty("pricePTID", str(point, "id"));
            t.addProperty("price", "$" + money(num(point, "price")));
            t.addProperty("description", str(point, "description"));
            points.add(t);
        }
        d.add("pricePoints", points);
        return ok(d);
    }

    /** 745: a card for a refill: its type and what the payment form must ask. */
    private static JsonObject refillCardLookup(JsonObject in, JsonObject account) {
        JsonObject stored = find(arr(account, "paymentMethods"), "id", str(in, "paymentID"));
        String type;
        if (stored != null) {
            type = str(stored, "name");
        } else {
            JsonObject range = cardRange(account, str(in, "number"));
            if (range == null) {
                return refused("UnknownCard", "This card is not accepted");
            }
            type = str(range, "type");
        }
        JsonObject d = new JsonObject();
        d.addProperty("type", type);
        d.addProperty("cvvLength", type.equalsIgnoreCase("AM") ? 4 : 3);
        d.addProperty("cvvReq", stored == null);
        d.addProperty("ssnReq", false);
        return ok(d);
    }

    /** 730: a card's type and category (CC, ATM or HYBRID) from its number. */
    private static JsonObject cardLookup(JsonObject in, JsonObject account) {
        JsonObject range = cardRange(account, str(in, "number"));
        if (range == null) {
            return refused("UnknownCard", "This card is not accepted");
        }
        JsonObject d = new JsonObject();
        d.addProperty("category", str(range, "category"));
        d.addProperty("type", str(range, "type"));
        return ok(d);
    }

    /** 731: the tax on a refill price point at the data file's tax rate. */
    private static JsonObject refillTax(JsonObject in, JsonObject account) {
        JsonObject refill = obj(account, "refill");
        String problem = refillProblem(refill, str(in, "pricePTID"), amount(str(in, "pricePT")));
        if (problem == null && !str(in, "zipCode").matches("[0-9]{5}")) {
            problem = "A ZIP code has 5 digits";
        }
        if (problem != null) {
            return refused("InvalidPricePoint", problem);
        }
        BigDecimal tax = tax(refill, amount(str(in, "pricePT")));
        JsonObject d = new JsonObject();
        d.addProperty("tax", "$" + money(tax));
        d.addProperty("taxID", taxId(str(in, "pricePTID"), tax));
        return ok(d);
    }

    /** 732: a refill payment; the balance grows by the price point. */
    private static JsonObject refillPayment(JsonObject in, JsonObject account) {
        JsonObject refill = obj(account, "refill");
        BigDecimal price = amount(str(in, "price"));
        String problem = refillProblem(refill, str(in, "pricePTID"), price);
        BigDecimal tax = tax(refill, price);
        if (problem == null && !str(in, "vestaAcctNum").equals(str(refill, "vestaAccount"))) {
            problem = "Unknown refill account " + str(in, "vestaAcctNum");
        } else if (problem == null && !str(in, "taxID").equals(taxId(str(in, "pricePTID"), tax))) {
            problem = "The tax quote does not match this price";
        } else if (problem == null && str(in, "paymentID").isEmpty() && !str(in, "number").matches("[0-9]{4,19}")) {
            problem = "The account number is not valid";
        }
        if (problem != null) {
            JsonObject r = refused(null, problem);
            r.addProperty("responseCode", "DECLINED");
            r.addProperty("moreInfoNumber", "611");
            return r;
        }
        JsonObject balance = own(account, "balance");
        BigDecimal after = num(balance, "refill").add(price);
        balance.add("refill", new JsonPrimitive(after));
        save(account);
        JsonObject d = new JsonObject();
        d.addProperty("confNum", confirmation(account));
        d.addProperty("date", day(today(account)));
        d.addProperty("newBal", "$" + money(after));
        d.addProperty("newExp", day(nextCycleStart(account)));
        return ok(d);
    }

    /** null when the price point exists and the price fits it (fixed, or inside an open range). */
    private static String refillProblem(JsonObject refill, String id, BigDecimal price) {
        JsonObject point = find(arr(refill, "pricePoints"), "id", id);
        if (point == null) {
            return "Unknown price point " + id;
        }
        if (num(point, "price").signum() > 0) {
            return num(point, "price").compareTo(price) == 0 ? null : "The price of " + id + " is " + money(num(point, "price"));
        }
        String[] open = str(point, "description").split(",");
        BigDecimal min = open.length == 3 ? amount(open[1]) : BigDecimal.TEN;
        BigDecimal max = open.length == 3 ? amount(open[2]) : BigDecimal.valueOf(100);
        return price.compareTo(min) >= 0 && price.compareTo(max) <= 0 ? null
                : "Choose an amount from $" + money(min) + " to $" + money(max);
    }

    private static BigDecimal tax(JsonObject refill, BigDecimal price) {
        return price.multiply(num(refill, "taxPercent")).movePointLeft(2);
    }

    private static String taxId(String pricePoint, BigDecimal tax) {
        return "TX-" + pricePoint + "-" + EspReplies.cents(tax);
    }

    // ---- ESP, metrics ----

    /** 746: the ESP query {"query":"/rest/...","jsonConvert":"false"|"true"}; its reply in serverResponse. */
    private static JsonObject espPassThrough(JsonObject in, JsonObject account) {
        JsonObject d = new JsonObject();
        d.addProperty("serverResponse", EspReplies.query(str(in, "query"), bool(in, "jsonConvert"), account));
        return ok(d);
    }

    /**
     * 10: metrics lines "timestamp,category,trigger,key,text,data"; the app ignores the reply. The
     * lines received are kept in the data file's "metrics" array.
     */
    private static JsonObject metrics(String body, JsonObject account) {
        int lines = 0;
        JsonArray received = account.has("metrics") ? account.getAsJsonArray("metrics") : new JsonArray();
        for (String line : (body == null ? "" : body).split("\r?\n")) {
            if (line.split(",", -1).length >= 6) {
                received.add(line);
                lines++;
            }
        }
        account.add("metrics", received);
        save(account);
        JsonObject d = new JsonObject();
        d.addProperty("received", lines);
        return ok(d);
    }

    // ---- helpers ----

    private static JsonObject ok(JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.add("data", data);
        return r;
    }

    private static JsonObject refused(String errorCode, String errorMessage) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        if (errorCode != null) {
            r.addProperty("errorCode", errorCode);
        }
        r.addProperty("errorMessage", errorMessage);
        return r;
    }

    private static JsonObject body(String body) {
        try {
            JsonElement e = JsonParser.parseString(body == null ? "" : body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim().replace("$", "").replace(",", ""));
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The usage "as of" time, in the report server's time form (Los Angeles, no year). */
    private static String asOf(JsonObject account) {
        String at = str(obj(account, "usage"), "asOf");
        LocalDateTime time = at.isEmpty() ? LocalDateTime.now(zone(account)) : LocalDateTime.parse(at);
        return ZonedDateTime.of(time, zone(account)).withZoneSameInstant(SERVER_ZONE).format(AS_OF);
    }

    private static String day(LocalDate date) {
        return date.equals(LocalDate.MIN) ? "" : date.format(DATE);
    }

    private static JsonObject latestPayment(JsonObject account) {
        List<JsonObject> all = paymentsNewestFirst(account);
        return all.isEmpty() ? null : all.get(0);
    }

    private static List<JsonObject> paymentsNewestFirst(JsonObject account) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement p : arr(account, "payments")) {
            all.add(p.getAsJsonObject());
        }
        all.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        return all;
    }

    /** The data file's card range with the longest prefix of this number, or null. */
    private static JsonObject cardRange(JsonObject account, String number) {
        JsonObject best = null;
        for (JsonElement r : arr(account, "cardRanges")) {
            JsonObject range = r.getAsJsonObject();
            String prefix = str(range, "prefix");
            if (number.matches("[0-9]{12,19}") && number.startsWith(prefix)
                    && (best == null || prefix.length() > str(best, "prefix").length())) {
                best = range;
            }
        }
        return best;
    }

    /**
     * Writes a changed account to the stand-in's working copy of the data file, which the server
     * reads for every request; stubs/account.json itself is never written.
     */
    static synchronized void save(JsonObject account) {
        try {
            Files.createDirectories(StandInServer.ACCOUNT_COPY.getParent());
            try (Writer out = Files.newBufferedWriter(StandInServer.ACCOUNT_COPY, StandardCharsets.UTF_8)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(account, out);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot write " + StandInServer.ACCOUNT_COPY, e);
        }
    }
}
