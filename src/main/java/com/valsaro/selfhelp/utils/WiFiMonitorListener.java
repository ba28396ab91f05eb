package com.valsaro.selfhelp.utils;

/**
 * Interface class so that various App screens can respond to
 * WiFi Monitor events. It allows the screen to respond to a 
 * change in the WiFi connection.
 */
public interface WiFiMonitorListener {
    /**
     * This method is called when WiFi gets disabled.
     */
    void wiFiDisabled();
}
