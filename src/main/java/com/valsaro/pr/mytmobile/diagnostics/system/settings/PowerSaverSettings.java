package com.valsaro.pr.mytmobile.diagnostics.system.settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * A general container class abstracting power save settings for a mobile device. It is essentially a set of features
 * that can be configured on supported devices.
 * 
 */
public final class PowerSaverSettings {
    /**
     * Features that can be toggled. Each carries a protocol string that identifies it outside the
     * enum.
     */
    public static enum Feature {
        ACCOUNT_SYNC("accountSync"),
        BLUETOOTH("bluetooth"),
        GPS("gps"),
        WIFI("wifi"),
        SCREEN_BRIGHTNESS("screenBrightness"),
        SCREEN_TIMEOUT("screenTimeout");

        /**
         * Separate from Enum.name(): for ACCOUNT_SYNC, getProtocolName() returns "accountSync"
         * while name() still returns "ACCOUNT_SYNC".
         */
        private final String name;

        private Feature(final String name) {
            this.name = name;
        }

        /**
         * Each feature can be represented with a simple string.
         * 
         * @return Protocol name for this feature.
         */
        public String getProtocolName() {
            return this.name;
        }
    }

    /**
     * EnumSet keeps features in declaration order. Adding null throws NullPointerException.
     */
    private final Set<Feature> features = EnumSet.noneOf(Feature.class);

    /**
     * Creates a new PowerSaverSettings instance without any features.
     */
    private PowerSaverSettings() {
    }

    /**
     * Creates a PowerSaverSettings instance which has all known features.
     * 
     * @return An instance of PowerSaverSettings with all known features.
     */
    public static PowerSaverSettings createWithAllFeatures() {
        final PowerSaverSettings result = new PowerSaverSettings();
        // Takes every Feature value, so new enum constants are included without changes here.
        result.features.addAll(Arrays.asList(Feature.values()));
        return result;
    }

    /**
     * Creates a PowerSaverSettings instance which is complete empty.
     * 
     * @return An empty instance of PowerSaverSettings.
     */
    public static PowerSaverSettings createEmpty() {
        return new PowerSaverSettings();
    }

    public Set<Feature> getFeatures() {
        // Read-only view. Later changes made through setFeatureEnabled show through it.
        return Collections.unmodifiableSet(this.features);
    }

    /**
     * Sets whether a particular feature is enabled.
     * 
     * @param feature
     *            The feature for which a particular state is being set.
     * @param enabled
     *            The desired feature state (enabled or disabled).
     */
    public void setFeatureEnabled(final Feature feature, final boolean enabled) {
        // Adding a feature that is already set, or removing one that is absent, changes nothing. A
        // null feature throws when enabling and is ignored when disabling.
        if (enabled) {
            this.features.add(feature);
        } else {
            this.features.remove(feature);
        }
    }

    /**
     * Tests whether a given feature is enabled.
     * 
     * @param feature
     *            The feature to test for the state.
     * @return Returns true is the given feature is enabled, otherwise false.
     */
    public boolean isFeatureEnabled(final Feature feature) {
        // Returns false for null.
        return this.features.contains(feature);
    }
}
