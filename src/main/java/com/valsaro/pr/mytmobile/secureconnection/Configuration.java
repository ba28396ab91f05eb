/*
 * Holds the connection settings read by the secure-connection code: a handshake URI and flags for
 * debug logging, MMS routing, device emulation, GGSN emulation and gzip compression. The
 * constructor and setters are package-private, so outside code only reads values through the
 * getters, while changes go through ConfigurationBuilder in the same package.
 */
package com.valsaro.pr.mytmobile.secureconnection;

import android.net.Uri;

public class Configuration {

  private Uri handshakeUri;
  private boolean enableDebugLog;
  private boolean enableMmsRouting;
  private boolean emulateValidDevice;
  private boolean ggsnEmulation;
  private boolean useGzipCompression;

  /**
   * MMS routing starts enabled; every other flag starts false and the handshake URI starts null.
   */
  Configuration() {
    this.enableMmsRouting = true;
  }

  public Uri getHandshakeUri() {
    return handshakeUri;
  }

  public boolean isDebugLogEnabled() {
    return enableDebugLog;
  }

  public boolean isDeviceEmulationEnabled() {
    return emulateValidDevice;
  }

  public boolean isGgsnEmulationEnabled() {
    return ggsnEmulation;
  }

  public boolean isMmsRoutingEnabled() {
    return enableMmsRouting;
  }

  public boolean isUseGzipCompression() {
    return useGzipCompression;
  }

  void setDebugLogEnable(final boolean enableDebugLog) {
    this.enableDebugLog = enableDebugLog;
  }

  void setDeviceEmulationEnabled(final boolean emulateValidDevice) {
    this.emulateValidDevice = emulateValidDevice;
  }

  void setGgsnEmulation(final boolean ggsnEmulation) {
    this.ggsnEmulation = ggsnEmulation;
  }

  void setHandshakeUri(final Uri handshakeUri) {
    this.handshakeUri = handshakeUri;
  }

  void setMmsRouting(final boolean enable) {
    enableMmsRouting = enable;
  }

  void setUseGzipCompression(final boolean use) {
    useGzipCompression = use;
  }
}
