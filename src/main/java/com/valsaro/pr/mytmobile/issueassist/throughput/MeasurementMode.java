package com.valsaro.pr.mytmobile.issueassist.throughput;

/**
 * A set of throughput measurement modes.
 *
 */
public enum MeasurementMode {
    /**
     * Declaration order fixes ordinal() values; add new modes at the end.
     */
    ACTIVE,

    PASSIVE
}
