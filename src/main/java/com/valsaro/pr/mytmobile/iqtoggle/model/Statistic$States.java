/*
 * Defines two states, DENY and ALLOW, with no data attached beyond their declaration order.
 */
package com.valsaro.pr.mytmobile.iqtoggle.model;

public enum Statistic$States {
    DENY, ALLOW;
}
