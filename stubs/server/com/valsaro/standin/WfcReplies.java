package com.valsaro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The Wi-Fi calling metrics service on the IssueAssist host (secure channel, X-HMAC checked as for
 * the other service methods): GetWfcConfiguration answers the data file's "wfc" sleepInterval and
 * syncInterval (hours); SendWfcMetrics adds the posted metrics to the working copy's "wfc.metrics".
 */
final class WfcReplies {
    static final String CONFIGURATION_PATH = IssueAssistReplies.SERVICE_PATH + "GetWfcConfiguration";
    static final String METRICS_PATH = IssueAssistReplies.SERVICE_PATH + "SendWfcMetrics";

    private WfcReplies() {
    }

    /** The reply for a metrics service request, or null when the request is not one. */
    static StandInServer.Reply route(StandInServer.Request r, JsonObject account) {
        if (!r.method.equals("POST") || !(r.path.equals(CONFIGURATION_PATH) || r.path.equals(METRICS_PATH))) {
            return null;
        }
        StandInServer.Reply denied = IssueAssistReplies.checkHmac(r, account);
        if (denied != null) {
            return denied;
        }
        JsonObject wfc = account.has("wfc") ? account.getAsJsonObject("wfc") : new JsonObject();
        if (r.path.equals(CONFIGURATION_PATH)) {
            JsonObject reply = new JsonObject();
            reply.add("sleepInterval", wfc.get("sleepInterval"));
            reply.add("syncInterval", wfc.get("syncInterval"));
            return StandInServer.Reply.json(reply.toString());
        }
        JsonElement posted = JsonParser.parseString(r.bodyText()).getAsJsonObject().get("metrics");
        if (posted == null || !posted.isJsonArray()) {
            return StandInServer.Reply.error(400, "stand-in: no metrics");
        }
        JsonArray metrics = wfc.has("metrics") ? wfc.getAsJsonArray("metrics") : new JsonArray();
        metrics.addAll(posted.getAsJsonArray());
        wfc.add("metrics", metrics);
        account.add("wfc", wfc);
        NmcReports.save(account);
        return StandInServer.Reply.json("{}");
    }
}
