/*
 * Stand-in for the carrier's servers (test and start use only): the offers channel feed that
 * MedioParser reads, {"offers":[{"offerId","title","shortDescription","targetUri"}, ...]}, built
 * from the data file's "offers" (stubs/account.json).
 */
package com.valsaro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class MedioReplies {

    private MedioReplies() {
    }

    /** The feed: each offer of the data file that has an id, in the file's order. */
    public static String offers(JsonObject account) {
        JsonArray offers = new JsonArray();
        for (JsonElement e : EspReplies.arr(account, "offers")) {
            JsonObject in = e.getAsJsonObject();
            if (EspReplies.str(in, "offerId").isEmpty()) {
                continue;
            }
            JsonObject offer = new JsonObject();
            for (String key : new String[] {"offerId", "title", "shortDescription", "targetUri"}) {
                offer.addProperty(key, EspReplies.str(in, key));
            }
            offers.add(offer);
        }
        JsonObject feed = new JsonObject();
        feed.add("offers", offers);
        return feed.toString();
    }
}
