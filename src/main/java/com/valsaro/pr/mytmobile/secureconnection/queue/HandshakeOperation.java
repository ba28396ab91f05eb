/*
 * MMS-routed operation that runs the secure connection's handshake. The configured handshake URI
 * is the host that MmsNetworkOperation routes to. A completed handshake yields true. A
 * HandshakeFailedException becomes a NetworkException, so the queue reports it as a failed result.
 */
package com.valsaro.pr.mytmobile.secureconnection.queue;

import com.valsaro.pr.mytmobile.secureconnection.SecureConnection;
import com.valsaro.pr.mytmobile.secureconnection.content.exception.HandshakeFailedException;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;

/**
 * Perform handshake
 */
public final class HandshakeOperation extends MmsNetworkOperation<Boolean> {

    public HandshakeOperation() {
        super(SecureConnection.getConfiguration().getHandshakeUri());
    }

    @Override
    protected Boolean onExecute() throws NetworkException {
        try {
            SecureConnection.getInstance().performHandshake();
            // handshake either succeeds or throws exception
            return true;
        } catch (HandshakeFailedException e) {
            throw new NetworkException("Handshake failed", e);
        }
    }

}
