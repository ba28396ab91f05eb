/*
 * Fluent builder over a single Configuration created in the constructor. Each setter writes
 * straight through to that object and returns the builder for chaining, e.g. new
 * ConfigurationBuilder().setHandshakeUri(uri).setUseGzipCompression(true).
 */
package com.valsaro.pr.mytmobile.secureconnection;

import android.net.Uri;

public class ConfigurationBuilder {

  private Configuration configuration;

  public ConfigurationBuilder() {
    configuration = new Configuration();
  }

  /**
   * Returns the same live instance, not a copy, so setter calls made later on this builder still
   * change it.
   */
  public Configuration getConfiguration() {
    return configuration;
  }

  public ConfigurationBuilder setDebugLogEnable(final boolean enable) {
    configuration.setDebugLogEnable(enable);
    return this;
  }

  public ConfigurationBuilder setDeviceEmulationEnabled(final boolean shouldEnableValidDevice) {
    configuration.setDeviceEmulationEnabled(shouldEnableValidDevice);
    return this;
  }

  public ConfigurationBuilder setGgsnEmulation(final boolean useGgsn) {
    configuration.setGgsnEmulation(useGgsn);
    return this;
  }

  public ConfigurationBuilder setHandshakeUri(final Uri handshakeUri) {
    configuration.setHandshakeUri(handshakeUri);
    return this;
  }

  public ConfigurationBuilder setMmsRouting(final boolean enable) {
    configuration.setMmsRouting(enable);
    return this;
  }

  public ConfigurationBuilder setUseGzipCompression(final boolean use) {
    configuration.setUseGzipCompression(use);
    return this;
  }
}
