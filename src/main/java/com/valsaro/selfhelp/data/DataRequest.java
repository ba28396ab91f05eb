/*
 * One queued request for a DataObjectType, carrying either a callback or a plain parameter, plus
 * optional input text. It later holds the loaded data or the exception, which the queue thread
 * fills in before passing the request on for completion.
 */
package com.valsaro.selfhelp.data;

import com.valsaro.selfhelp.data.DataObject.DataObjectType;

import java.lang.ref.WeakReference;

public class DataRequest {
    
    private final DataObjectType type;

    /**
     * Held weakly, so a pending request does not keep its callback alive. Once the callback is
     * collected, getCallback returns null and the queue drops the request unless it is a null
     * request.
     */
    private final WeakReference<DataRequestCallback> callback;
    
    private final Object parameter;

    /**
     * True when there is no callback to wait on; such requests are never dropped as stale.
     */
    private final boolean nullRequest;

    private final String inputData;

    private DataObject data;
    private DataException exception;
    
    public DataRequest(DataObjectType type, DataRequestCallback callback) {
        this(type, callback, null);
    }
    
    public DataRequest(DataObjectType type, DataRequestCallback callback, String inputData) {
        this.type = type;
        this.callback = new WeakReference<DataRequestCallback>(callback);
        this.inputData = inputData;
        parameter = null;
        // A null callback makes this a null request, so the queue still processes it.
        if (callback != null) {
        	nullRequest = false;
        }
        else {
        	nullRequest = true;
        }
    }

    /**
     * This form never has a callback, so it is always a null request.
     */
    public DataRequest(DataObjectType type, Object parameter) {
        this.type = type;
        this.parameter = parameter;
        inputData = null;
        callback = null;
        nullRequest = true;
    }

    public DataObjectType getDataObjectType() {
        return type;
    }
    
    public String getInputData() {
    	return inputData;
    }
    
    public DataObject getData() {
        return data;
    }
    
    public Object getParameter() {
        return parameter;
    }

    public DataRequestCallback getCallback() {
        return callback != null ? callback.get() : null;
    }
    
    public boolean isNullRequest() {
    	return nullRequest;
    }
    
    public DataException getException() {
        return exception;
    }

    public void setData(DataObject data) {
        this.data = data;
    }

    public void setException(DataException exception) {
        this.exception = exception;
    }
    
    @Override
    public String toString() {
        return "DataRequest " + type;
    }

    public interface DataRequestCallback {
        public void onDataRequestFinished(DataObjectType type, DataObject data, DataException e);
    }
    
    public interface DataRequestWithInputCallback extends DataRequestCallback {
    	public void onDataRequestFinished(DataObjectType type, DataObject data, DataException e, String input);
    }
}
