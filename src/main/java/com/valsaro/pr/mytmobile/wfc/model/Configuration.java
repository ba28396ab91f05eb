/*
 * Parses a JSON configuration with Gson and rejects empty input, malformed JSON and out-of-range
 * intervals. The getters convert the hour values to milliseconds.
 */
package com.valsaro.pr.mytmobile.wfc.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valsaro.pr.mytmobile.secureconnection.ProtocolData;

@ProtocolData
public class Configuration {

    private long sleepInterval; // hours
    /**
     * Stays at 24 hours when the JSON omits it, because Gson builds the object through the
     * no-argument constructor.
     */
    private long syncInterval = 24;

    public static Configuration parse(String json) throws InvalidConfigurationException {
        if (TextUtils.isEmpty(json)) {
            throw new InvalidConfigurationException("empty configuration json");
        }
        try {
            Configuration configuration = new Gson().fromJson(json, Configuration.class);
            // Syntax errors are wrapped as InvalidConfigurationException, and range checks run
            // before the object is returned.
            configuration.validate();
            return configuration;
        } catch (JsonSyntaxException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    public static long getMillisPerDay() {
        return 24L * 60L * 60L * 1000L;
    }

    private void validate() throws InvalidConfigurationException {
        // The upper limit is 60*24 = 1440 hours; no lower bound is checked.
        if (sleepInterval > 60L * 24L) {
            throw new InvalidConfigurationException("sleep interval is too long: " + sleepInterval + " hours");
        }
        // Zero or negative sync intervals are rejected.
        if (syncInterval < 1) {
            throw new InvalidConfigurationException("sync interval is too small: " + syncInterval + " hours");
        }
    }

    public long getSyncInterval() {
        // Hours to milliseconds: 24 gives 86,400,000.
        return syncInterval * 60L * 60L * 1000L;
    }

    public long getSleepInterval() {
        return sleepInterval * 60L * 60L * 1000L;
    }

    public static final class InvalidConfigurationException extends Exception {

        private static final long serialVersionUID = -1694447682027479448L;

        public InvalidConfigurationException(String message) {
            super(message);
        }

        public InvalidConfigurationException(Throwable cause) {
            super(cause);
        }
    }
}
