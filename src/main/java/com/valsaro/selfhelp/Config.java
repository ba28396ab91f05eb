package com.valsaro.selfhelp;

/**
 * Configuration variables
 */
public class Config {

    /** If true, we are using a local server for UI testing automation */
    public static final boolean NETWORK_LOCAL = false;
    /** If true, we are using a local server for LiteApi emulation */
    public static final boolean NETWORK_LITEAPI = false;
    /** If true, we are using the "real" nmc offline mode */
    public static final boolean NETWORK_NMC = true;
    /** If true, we are using the 'testing' server for local debugging */
    public static final boolean NETWORK_TESTING = false;

    //-------------------------------------------------------------

    public static String NETWORK_URL = "http://service.example";

    /** If true, we want to use the advanced features of MyCoverage */
    public static final boolean MYCOVERAGE_ADVANCED  = false;

    /** If true, widget updates are enabled */
    public static final boolean WIDGET = false;

    /** If true, file logging is enabled */
    public static final boolean FILE_LOGGING = false;

    // Logging info
    /** If true, allows error logging */
    public static final boolean LOGGING = false;

    /** If true, network logging is also enabled */
    public static final boolean NETWORK_LOGGING = false;

    public static final int NETWORK_FAILURE    = 0;

    /**
     * 1 * 15 * 60 * 1000 = 900000 ms.
     */
    public static final long NETWORK_CACHE_INTERVAL = 1 * 15 * 60 * 1000; // 15 minutes
    /**
     * 1 * 60 * 60 * 1000 = 3600000 ms.
     */
    public static final long WIDGET_UPDATE_INTERVAL = 1 * 60 * 60 * 1000; // 1 hour

}
