package com.valsaro.pr.mytmobile.secureconnection;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valsaro.pr.mytmobile.secureconnection.network.exception.MmsRoutingException;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.RoutingTimeoutException;

/**
 * MMS network routing controller.
 */
public final class MmsRouter {

  private static final String FEATURE_ENABLE_MMS = "enableMMS";
  private static final int SLEEP_TIME = 500;
  private static final int DEFAULT_TIMEOUT = 30 * 1000;
  private static final int APN_TYPE_NOT_AVAILABLE = 2;
  private static final int APN_REQUEST_FAILED = 3;

  private volatile boolean isEnabled;
  private ConnectivityManager connectivityManager;

  /**
   * Process-wide singleton. It is created once by initialize and read by getInstance, which both
   * synchronize on the class.
   */
  private static MmsRouter mmsRouter;

  /**
   * Keeps only the application context's service and fails at once if the connectivity service is
   * unavailable.
   */
  private MmsRouter(Context context) {
    connectivityManager = (ConnectivityManager) context.getApplicationContext().
        getSystemService(Context.CONNECTIVITY_SERVICE);
    if(connectivityManager == null)
      throw new IllegalStateException("could not retrieve connectivity manager");
  }

  private void changeRoutingState(boolean enable) throws MmsRoutingException,
      RoutingTimeoutException {
    int flag;

    if (enable) {
      DebugLog.i("STARTUsingNetworkFeature");
      flag = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
          FEATURE_ENABLE_MMS);
    } else {
      DebugLog.i("STOPUsingNetworkFeature");
      flag = connectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
          FEATURE_ENABLE_MMS);
    }

    // -1, not-available and request-failed mean the feature request failed outright, so no
    // polling is tried.
    if (flag == -1 || flag == APN_TYPE_NOT_AVAILABLE || flag == APN_REQUEST_FAILED)
      throw new MmsRoutingException();

    // A result of 0 skips the wait. Any other non-negative result polls the MMS network every 500
    // ms until it matches the requested state, giving up after 30 s.
    if (flag != 0) {
      long now = System.currentTimeMillis();
      while (!checkMmsConnectivityState(enable)) {
        // An interrupt is swallowed without restoring the flag, so polling continues until the
        // state matches or the timeout passes.
        try {
          Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
        }

        if (System.currentTimeMillis() - now > DEFAULT_TIMEOUT)
          throw new RoutingTimeoutException();
      }
    }
    // Only reached on success, so isEnabled holds the state of the last successful change.
    isEnabled = enable;
  }

  /**
   * Missing MMS network info counts as not matching, which keeps the caller polling until the
   * timeout.
   */
  private boolean checkMmsConnectivityState(boolean enable) {
    boolean result = false;
    NetworkInfo network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
    if (network != null) {
      result = network.isConnected() == enable;
    }
    else {
      DebugLog.w("[MMS Routing] no MMS network info");
    }
    return result;
  }

  /**
   * Gets a MMS router instance. You must make sure to initialize it. 
   * 
   * @see #initialize(Context)
   * @return
   * the MMS router instance
   * @throws IllegalStateException
   * thrown if the router was not yet initialized
   */
  public synchronized static MmsRouter getInstance() {
    if(mmsRouter == null) {
      throw new IllegalStateException();
    }
    return mmsRouter;
  }
  
  /**
   * Initialize the MMS router.
   * 
   * @param context
   * the android context used by the MMS router
   */
  public synchronized static void initialize(Context context) {
    if(mmsRouter == null) {
      mmsRouter = new MmsRouter(context);
    }
  }

  /**
   * Disables MMS routing.
   * 
   * @throws MmsRoutingException
   * thrown if the router was unable to disable MMS routing
   * @throws RoutingTimeoutException
   * thrown if the router was unable to disable MMS routing in a given timeout
   */
  public void disableMmsRouting() throws MmsRoutingException, RoutingTimeoutException {
    // Both exceptions are logged here and rethrown unchanged.
    DebugLog.logMethod();
    try {
      changeRoutingState(false);
    } catch (MmsRoutingException e) {
      DebugLog.logException(e);
      throw e;
    } catch (RoutingTimeoutException e) {
      DebugLog.logException(e);
      throw e;
    }
  }

  /**
   * Enables MMS routing. This should be called whenever a MMS sending is going to happen.
   * 
   * @throws MmsRoutingException
   * thrown if the router was unable to enable MMS routing
   * @throws RoutingTimeoutException
   * thrown if the router was unable to enable MMS routing in a given timeout (default
   * 30 seconds)
   */
  public void enableMmsRouting() throws MmsRoutingException, RoutingTimeoutException {
    DebugLog.logMethod();
    try {
      changeRoutingState(true);
    } catch (MmsRoutingException e) {
      DebugLog.logException(e);
      throw e;
    } catch (RoutingTimeoutException e) {
      DebugLog.logException(e);
      throw e;
    }
  }

  /**
   * Checks previously set MMS routing.
   * @return
   * whether MMS routing is currently enabled
   */
  public boolean isMmsRoutingEnabled() {
    NetworkInfo network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
    // True only if the last successful change enabled routing and the MMS network is currently
    // available and connected.
    return network != null && network.isAvailable() && network.isConnected() && isEnabled;

  }

  /**
   * Sets the MMS route to a given host.
   * 
   * @param ipAddress
   * a raw integer IP address to use
   * @return
   * whether the operation was successful
   */
  public boolean requestMmsRouteToHost(int ipAddress) {
    return connectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_MMS, ipAddress);

  }
}
