package com.valsaro.pr.mytmobile.secureconnection.queue;


import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.secureconnection.MmsRouter;
import com.valsaro.pr.mytmobile.secureconnection.SecureConnection;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.MmsRoutingException;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.RoutingTimeoutException;

/**
 * Network operation that does not require MMS routing. When
 * MMS routing is in effect it will be stopped.
 */
public abstract class NonMmsNetworkOperation<T> extends NetworkOperation<T> {

    @Override
    AsyncExecutionResult<T> execute() {

        // Routing left on by an earlier MMS operation is turned off first, so this request is not
        // sent over the MMS route.
        if (SecureConnection.getConfiguration().isMmsRoutingEnabled()) {
            MmsRouter router = MmsRouter.getInstance();

            if (router.isMmsRoutingEnabled()) {
                try {
                    DebugLog.i("disabling MMS routing " + toString());
                    router.disableMmsRouting();
                } catch (RoutingTimeoutException | MmsRoutingException e) {
                    // failure to disable routing is ignored
                }
            }
        }

        // Runs even if disabling failed. A cancelled operation also gets this far, since the
        // cancel check happens in super.execute.
        return super.execute();
    }
}
