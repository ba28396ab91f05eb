/*
 * Lists the backend environments, each fixing a handshake URI plus host names for the
 * configuration and storage servers; callers read these through the three getters.
 */
package com.valsaro.pr.mytmobile.base.content;

public enum ServerType {

  /**
   * Staging, production and development differ only by host prefix; the arguments follow
   * constructor order: handshake URI, config host, storage host.
   */
  STAGING(
      "http://test-assist.service.example/IssueAssistService.svc/Handshake",
      "test-config.service.example",
      "test-storage.service.example"),

  PRODUCTION(
      "http://assist.service.example/IssueAssistService.svc/Handshake",
      "config.service.example",
      "storage.service.example"
      ),

  DEVELOPMENT(
      "http://dev-assist.service.example/IssueAssistService.svc/Handshake",
      "dev-config.service.example",
      "dev-storage.service.example"),;

  private final String handshakeUri;
  private final String configServer;
  private final String storageServer;

  ServerType(String handshakeUri, String configServer, String storageServer) {
    this.handshakeUri = handshakeUri;
    this.configServer = configServer;
    this.storageServer = storageServer;
  }

  public String getConfigServer() {
    return configServer;
  }

  public String getHandshakeUri() {
    return handshakeUri;
  }

  public String getStorageServer() {
    return storageServer;
  }
}
