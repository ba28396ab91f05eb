/*
 * Wraps an HTTP response entity so callers can read its body as a stream and then release it.
 * dispose consumes any remaining content once; a flag makes later calls no-ops. getFileStream
 * reads the static SecureConnection configuration to decide on gzip decoding, so the library must
 * be initialised first.
 */
package com.valsaro.pr.mytmobile.secureconnection;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;


import com.valsaro.pr.mytmobile.secureconnection.util.IDisposable;

import java.io.InputStream;

import org.apache.http.HttpEntity;

public final class StreamedFile implements IDisposable {

    private final HttpEntity entity;

    private boolean disposed = false;

    public StreamedFile(final HttpEntity entity) {
        this.entity = entity;
    }

    private void finalizeEntity() {
        try {
            entity.consumeContent();
        } catch (Exception exception) {
            DebugLog.logException(exception);
        }
    }

    @Override
    public void dispose() {
        if (!disposed) {
            finalizeEntity();
            disposed = true;
        }
    }

    public long getFileSize() {
        // Returns -1 for a missing entity; otherwise the entity's own length, which is negative
        // when unknown.
        return entity != null ? entity.getContentLength() : -1;
    }

    public InputStream getFileStream() {
        InputStream input = null;
        try {
            if (SecureConnection.getConfiguration().isUseGzipCompression()) {
                input = AndroidHttpClient.getUngzippedContent(entity);
            } else {
                input = entity.getContent();
            }
        } catch (Exception exception) {
            DebugLog.logException(exception);
        }
        return input;
    }
}
