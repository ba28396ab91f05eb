/*
 * Base for operations whose traffic must go over the MMS route to one host. When the configuration
 * asks for MMS routing, execute() first turns routing on through the shared MmsRouter, resolves
 * the host to an IPv4 address and requests a route to it. Only if all of that succeeds does the
 * operation body run; otherwise a failed result is returned. lastTimeEnabled is static, so it is
 * shared by every instance.
 */
package com.valsaro.pr.mytmobile.secureconnection.queue;


import android.net.Uri;
import android.os.SystemClock;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.secureconnection.MmsRouter;
import com.valsaro.pr.mytmobile.secureconnection.SecureConnection;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.MmsRoutingException;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.RoutingTimeoutException;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public abstract class MmsNetworkOperation<T> extends NetworkOperation<T> {
    private static final int BAD_IP = -1;
    /**
     * Milliseconds after which routing is enabled again, even if the router reports it as already
     * on.
     */
    private static final long ROUTING_REENABLE_TIME = 30000L;

    /**
     * Starts at 0 and is updated after each enable; volatile so a write on one thread is visible
     * on others.
     */
    private static volatile long lastTimeEnabled;

    private Uri mmsHost;

    public MmsNetworkOperation(Uri mmsHost) {
        this.mmsHost = mmsHost;
    }

    private boolean enableMmsRouting() throws MmsRoutingException, RoutingTimeoutException {
        if (SecureConnection.getConfiguration().isMmsRoutingEnabled()) {
            int ip;
            MmsRouter router = MmsRouter.getInstance();

            final long currentTime = SystemClock.elapsedRealtime();
            // Example: enabled at 100000 ms and checked at 131000 ms gives 31000 > 30000, so
            // routing is enabled again; at 120000 ms the existing routing is reused.
            if (!router.isMmsRoutingEnabled() || currentTime - lastTimeEnabled > ROUTING_REENABLE_TIME) {

                DebugLog.i("enableMmsRouting() " + toString());

                router.enableMmsRouting();
                lastTimeEnabled = SystemClock.elapsedRealtime();
            }

            ip = lookupHost(mmsHost.getHost());

            // A failed lookup short-circuits, so no route is requested for BAD_IP.
            return ip != BAD_IP && router.requestMmsRouteToHost(ip);
        }

        // With MMS routing off in the configuration, there is nothing to set up and execution
        // proceeds.
        return true;
    }

    private static int lookupHost(String hostname) {
        InetAddress host = null;

        try {
            // The route takes an IPv4 address only, so the first IPv4 address of the host is used.
            for (InetAddress candidate : InetAddress.getAllByName(hostname)) {
                if (candidate instanceof Inet4Address) {
                    host = candidate;
                    break;
                }
            }
        } catch (UnknownHostException e) {
            DebugLog.logException(e);
            return BAD_IP;
        }
        if (host == null) {
            DebugLog.w("No IPv4 address for MMS routing: " + hostname);
            return BAD_IP;
        }

        byte[] addrBytes = host.getAddress();

        // pack the four address bytes into an int, lowest byte first
        return (addrBytes[3] & 0xff) << 24 |
                (addrBytes[2] & 0xff) << 16 |
                (addrBytes[1] & 0xff) << 8 |
                (addrBytes[0] & 0xff) << 0;
    }

    @Override
    AsyncExecutionResult<T> execute() {
        DebugLog.i("execute() " + toString());

        AsyncExecutionResult result;
        try {
            final boolean enableRoutingOk = enableMmsRouting();
            if (enableRoutingOk) {
                result = super.execute();
            } else {
                result = AsyncExecutionResult.forException(new NetworkException("cannot enable MMS routing"));
            }
        } catch (Exception e) {
            // Failures while enabling routing, such as MmsRoutingException or
            // RoutingTimeoutException, become a failed result with an empty message instead of
            // propagating.
            result = AsyncExecutionResult.forException(new NetworkException("", e));
        }

        return result;
    }
}
