/*
 * Names the three places a configuration can come from: built-in defaults, a cache, or a server.
 */
package com.valsaro.pr.mytmobile.diagnostics.config;

public enum ConfigurationSource {
    DEFAULT, CACHE, SERVER;
}
