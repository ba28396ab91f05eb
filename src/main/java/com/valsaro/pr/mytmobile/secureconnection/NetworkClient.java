/*
 * Sends HTTP requests through one process-wide Apache HttpClient, set up in a static initializer
 * with a thread-safe pooled connection manager and shared by all instances. Callers build a
 * request with newGetRequest, newPostRequest or newPutRequest, which add JSON and connection-close
 * headers and ask for gzip responses when the global configuration enables gzip. They may then add
 * headers such as X-HMAC and pass the request to downloadText, downloadFile or executeRequest.
 * Each of these runs getResponse, which prunes stale pooled connections and turns transport
 * failures into NetworkException, then checks the status code and maps 403, 401 and other rejected
 * codes to their own exceptions. Bodies are drained after use so their connections go back to the
 * pool.
 */
package com.valsaro.pr.mytmobile.secureconnection;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.valsaro.pr.mytmobile.secureconnection.network.exception.AccessDeniedException;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.ServerFailureException;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.UnauthorizedException;
import com.valsaro.pr.mytmobile.secureconnection.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

final class NetworkClient {

  private static final String BINARY_CONTENT_TYPE = "application/octet-stream";
  private static final String CONNECTION_CLOSE = "close";
  private static final int CONNECTION_TIMEOUT = 10000;
  private static final String CONTENT_ENCODING_GZIP = "gzip";
  private static final String ENCODING = "UTF-8";
  private static final String HEADER_CONNECTION = "connection";
  private static final String HEADER_CONTENT_TYPE = "content-type";
  private static final String HEADER_ENCODING = "Content-Encoding";
  private static final String HEADER_X_HMAC = "X-HMAC";
  private static final int IDLE_CONNECTION_TIMEOUT = 5;
  private static final String JSON_CONTENT_TYPE = "application/json";
  private static final int MAX_CONNECTIONS_FOR_ROUTE = 4;
  /**
   * 2 MiB (2 * 1024 * 1024 bytes), passed to StreamUtils.readFullStream as the size cap when
   * downloadText reads a body.
   */
  private static final int MAX_RESPONSE_SIZE = 2097152;
  private static final int PORT_HTTP = 80;
  private static final int PORT_HTTPS = 443;

  /**
   * Built once in the static block and shared by every NetworkClient instance, so pool limits and
   * the user agent apply process-wide.
   */
  private static final ClientConnectionManager CONNECTION_MANAGER;
  private static final DefaultHttpClient HTTP_CLIENT;

  static {
    HttpParams params = new BasicHttpParams();
    // The total and per-route caps are both 4, so one host can take the whole pool, and a fifth
    // concurrent request waits for a connection to be released.
    ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS_FOR_ROUTE);
    ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute() {
      @Override
      public int getMaxForRoute(HttpRoute route) {
        return MAX_CONNECTIONS_FOR_ROUTE;
      }
    });
    HttpProtocolParams.setContentCharset(params, ENCODING);
    // Expect: 100-continue is off, so request bodies are sent at once without waiting for an
    // interim reply.
    HttpProtocolParams.setUseExpectContinue(params, false);
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    // The 10000 ms limit covers both opening a connection and each socket read.
    HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
    HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
    CONNECTION_MANAGER = createConnectionManager(params);
    HTTP_CLIENT = new DefaultHttpClient(CONNECTION_MANAGER, params);
  }

  public NetworkClient() {
  }

  /**
   * Accepts only 200 through 203: 200 and 201 pass, while 204 No Content and any 3xx, 4xx or 5xx
   * fail. The url argument does not affect the result.
   */
  private boolean checkStatusCode(String url, int statusCode) {
    return statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_NO_CONTENT;
  }

  /**
   * Runs before every request, so pooled connections that have expired or sat idle for more than 5
   * seconds are closed rather than reused.
   */
  private void cleanupConnections() {
    CONNECTION_MANAGER.closeExpiredConnections();
    CONNECTION_MANAGER.closeIdleConnections(IDLE_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
  }

  private static ClientConnectionManager createConnectionManager(HttpParams params) {
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    // Plain http uses port 80, and https uses port 443 with the default SSL socket factory.
    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), PORT_HTTP));
    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), PORT_HTTPS));
    return new ThreadSafeClientConnManager(params, schemeRegistry);
  }

  @SneakyThrows
  public static HttpEntity createEntity(final String input, boolean enableCompression) throws IOException {
    HttpEntity result;
    // With compression, the whole string is gzipped in memory and tagged with Content-Encoding
    // gzip, which newPostRequest later copies into the request header; without it, a UTF-8
    // StringEntity is used.
    if(enableCompression) {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      GZIPOutputStream gzipStream = null;
      try {
        gzipStream = new GZIPOutputStream(outputStream);
        gzipStream.write(input.getBytes());
      } finally {
        if(gzipStream != null) {
          gzipStream.close();
        }
      }
      ByteArrayEntity entity = new ByteArrayEntity(outputStream.toByteArray());
      entity.setContentEncoding(CONTENT_ENCODING_GZIP);
      result = entity;
    } else {
      result = new StringEntity(input, ENCODING);
    }
    return result;
  }

  /**
   * Wraps raw bytes with no content type or encoding; callers set the type, for instance with
   * setBinaryContentType.
   */
  public static HttpEntity createEntity(final byte[] input) {
    ByteArrayEntity entity = new ByteArrayEntity(input);
    return entity;
  }

  /**
   * Drains the entity so its connection is released; any error while draining is ignored.
   */
  private void finalizeEntity(HttpEntity entity) {
    if(entity != null) {
      try {
        entity.consumeContent();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Does the same draining for a whole response; any exception is swallowed, including one raised
   * when the response carries no entity.
   */
  private void finalizeResponse(HttpResponse response) {
    try {
      response.getEntity().consumeContent();
    } catch (Exception e) {
    }
  }

  @SneakyThrows
  private HttpResponse getResponse(HttpUriRequest request) {
    cleanupConnections();
    HttpResponse httpResponse;
    try {
      DebugLog.i(request.getURI().toURL().toString());
      httpResponse = HTTP_CLIENT.execute(request);
      DebugLog.i("http client executed request");
      if(httpResponse == null) {
        throw new NetworkException("couldn't get a response from the server");
      }
    } catch (ClientProtocolException e) {
      DebugLog.logException(e);
      throw new NetworkException("HTTP protocol failure", e);
    } catch (IOException e) {
      DebugLog.logException(e);
      throw new NetworkException("network exception: " + e.getMessage(), e);
    } catch (Exception e) {
      DebugLog.logExceptionWithStackTrace(e);
      throw new NetworkException("unknown exception: " + e.getMessage(), e);
    }
    return httpResponse;

  }

  @SneakyThrows
  private HttpEntity getResponseEntity(String url, HttpResponse httpResponse) {
    final int statusCode = httpResponse.getStatusLine().getStatusCode();
    HttpEntity entity;
    if(!checkStatusCode(url, statusCode)) {
      finalizeResponse(httpResponse);
      if(HttpStatus.SC_FORBIDDEN == statusCode) {
        throw new AccessDeniedException(url, statusCode);
      } else if(HttpStatus.SC_UNAUTHORIZED == statusCode) {
        throw new UnauthorizedException(url, statusCode);
      } else {
        throw new ServerFailureException(statusCode);
      }
    } else {
      entity = httpResponse.getEntity();
      if(entity == null) {
        throw new NetworkException("null response result");
      }
    }
    return entity;
  }

  private void printRequestInfo(HttpUriRequest request) {
    // Logs every header through DebugLog, including X-HMAC when it is set.
    for(Header header : request.getAllHeaders()) {
      DebugLog.i(header.toString());
    }
  }

  public static void setBinaryContentType(HttpUriRequest request) {
    // setHeader replaces the JSON content type set by setDefaultRequestHeaders rather than adding
    // a second one.
    request.setHeader(HEADER_CONTENT_TYPE, BINARY_CONTENT_TYPE);
  }

  public static void setCustomHeader(HttpUriRequest request, String header, String value) {
    request.setHeader(header, value);
  }

  /**
   * Every request built by the new*Request methods starts with these two headers.
   */
  private static void setDefaultRequestHeaders(HttpUriRequest request) {
    request.setHeader(HEADER_CONTENT_TYPE, JSON_CONTENT_TYPE);
    request.setHeader(HEADER_CONNECTION, CONNECTION_CLOSE);
  }

  public static void setHmac(HttpUriRequest request, byte[] hmac) {
    // NO_WRAP keeps the Base64 text on one line, because a line break inside a header value would
    // split the header.
    request.setHeader(HEADER_X_HMAC, Base64.encodeToString(hmac, Base64.NO_WRAP));
  }

  /**
   * Unlike downloadText, this method does not drain the entity; it passes it to StreamedFile still
   * open, so the pooled connection is not released here.
   */
  public StreamedFile downloadFile(HttpUriRequest request) throws NetworkException {
    printRequestInfo(request);
    HttpResponse httpResponse = getResponse(request);
    HttpEntity responseEntity = getResponseEntity(request.getURI().toString(), httpResponse);
    return new StreamedFile(responseEntity);
  }

  @SneakyThrows
  public String downloadText(HttpUriRequest request) throws NetworkException {
    printRequestInfo(request);
    HttpResponse httpResponse = getResponse(request);
    HttpEntity entity = getResponseEntity(request.getURI().toString(), httpResponse);

    final int statusCode = httpResponse.getStatusLine().getStatusCode();
    String result;
    try {
      InputStream stream;
      // The body is read through AndroidHttpClient.getUngzippedContent only when the global gzip
      // flag is set, the same flag the new*Request methods use to ask for gzip.
      if(SecureConnection.getConfiguration().isUseGzipCompression()) {
        stream = AndroidHttpClient.getUngzippedContent(entity);
      } else {
        stream = entity.getContent();
      }
      // Passes UTF-8 and the 2 MiB cap to readFullStream; an empty result counts as a failure.
      result = StreamUtils.readFullStream(stream, ENCODING, MAX_RESPONSE_SIZE);
      if(TextUtils.isEmpty(result)) {
        throw new NetworkException("empty result", statusCode);
      }
      DebugLog.w(result);
    } catch (Exception e) {
      throw new NetworkException("couldn't get HTTP entity text", e, statusCode);
    } finally {
      finalizeEntity(entity);
    }
    return result;
  }

  @SneakyThrows
  public void executeRequest(HttpUriRequest request) throws NetworkException {
    printRequestInfo(request);
    HttpResponse response = getResponse(request);
    // The response is drained in every case, so its connection goes back to the pool.
    finalizeResponse(response);
    // The status line stays readable after the body has been drained.
    final int statusCode = response.getStatusLine().getStatusCode();
    if(!checkStatusCode(request.getURI().toString(), statusCode)) {
      if(HttpStatus.SC_FORBIDDEN == statusCode) {
        throw new AccessDeniedException(request.getURI().toString(), statusCode);
      } else if(HttpStatus.SC_UNAUTHORIZED == statusCode) {
        throw new UnauthorizedException(request.getURI().toString(), statusCode);
      } else {
        throw new ServerFailureException(statusCode);
      }
    }
  }

  public HttpUriRequest newGetRequest(final Uri uri) {
    HttpUriRequest request = new HttpGet(uri.toString());
    setDefaultRequestHeaders(request);
    // The configuration is read when the request is built, so a later change to it does not affect
    // requests already built.
    if(SecureConnection.getConfiguration().isUseGzipCompression()) {
      AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);
    }
    return request;
  }

  /**
   * Content-Encoding gzip is set only when the body entity is gzip-encoded. Global gzip asks for a
   * gzipped response.
   */
  public HttpUriRequest newPostRequest(final Uri uri, HttpEntity body) {
    HttpUriRequest request = new HttpPost(uri.toString());
    setDefaultRequestHeaders(request);
    if(body != null) {
      ((HttpPost) request).setEntity(body);
    }
    // The header is read only from a non-null body. For example, an entity from createEntity(text,
    // true) carries gzip and gets the header, while a StringEntity carries none.
    Header entityType = body != null ? body.getContentEncoding() : null;
    if(entityType != null && entityType.getValue().equalsIgnoreCase(CONTENT_ENCODING_GZIP)) {
      request.setHeader(HEADER_ENCODING, CONTENT_ENCODING_GZIP);
    }
    if(SecureConnection.getConfiguration().isUseGzipCompression()) {
      AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);
    }
    return request;
  }

  /**
   * No body is attached here, so no Content-Encoding is declared. Global gzip asks for a gzipped
   * response.
   */
  public HttpUriRequest newPutRequest(final Uri uri) {
    HttpUriRequest request = new HttpPut(uri.toString());
    setDefaultRequestHeaders(request);
    if(SecureConnection.getConfiguration().isUseGzipCompression()) {
      AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);
    }
    return request;
  }

  public void setCustomUserAgent(String value) {
    // Changes the parameters of the static client, so the agent applies to every NetworkClient
    // instance and every later request.
    HTTP_CLIENT.getParams().setParameter(CoreProtocolPNames.USER_AGENT, value);
  }
}
