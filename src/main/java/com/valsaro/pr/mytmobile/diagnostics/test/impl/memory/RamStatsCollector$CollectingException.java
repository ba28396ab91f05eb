/*
 * Checked exception RamStatsCollector throws when memory figures can't be read; it wraps either a
 * message or the underlying parse or I/O error.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.memory;

class RamStatsCollector$CollectingException extends Exception {
    private static final long serialVersionUID = 3675973582957960039L;

    RamStatsCollector$CollectingException(String message) {
        super(message);
    }

    RamStatsCollector$CollectingException(Throwable throwable) {
        super(throwable);
    }
}
