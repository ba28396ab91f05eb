/*
 * Runs queued data requests one at a time on a single background thread, which starts on demand
 * and exits when the queue empties. Every access to the shared list and the thread field holds the
 * class lock. Retrieval runs outside that lock, so callers adding requests are not blocked.
 */
package com.valsaro.selfhelp.data;

import java.util.LinkedList;

public class DataRequestQueue implements Runnable {

    private static final DataRequestQueue instance = new DataRequestQueue();

    private static final LinkedList<DataRequest> requests = new LinkedList<DataRequest>();

    private static Thread thread = null;
    
    private final RequestHandler requestHandler = new RequestHandler();

    private DataRequestQueue() {

    }

    protected synchronized static void addRequest(DataRequest request) {
    	removeStaleRequests();
        requests.add(request);
        checkForRequests();
    }
    
    // drops requests whose callback has been garbage collected
    private static void removeStaleRequests() {
    	// Walks backwards so that removing by index does not skip the next element.
    	for (int i=requests.size()-1;i>=0;i--) {
    		DataRequest request =  requests.get(i);
    		if ((!request.isNullRequest()) && (request.getCallback()==null)) {
    			requests.remove(i);
    		}
    	}
    }

    private static synchronized void checkForRequests() {
        if (thread == null) {
            thread = new Thread(instance, "DataRequestQueue");
            thread.start();
        }
    }

    public void run() {
        while (true) {
            DataRequest request;
            synchronized (DataRequestQueue.class) {

            	removeStaleRequests();
                if (requests.isEmpty()) {
                    // stop running; checkForRequests starts a new thread when needed
                    thread = null;
                    // Clearing thread under the same lock that addRequest holds means any request
                    // added after this point starts a fresh thread.
                    return;
                }
                request = requests.removeFirst();
            }
            // The callback may have been collected since the sweep above.
            if ((!request.isNullRequest()) && (request.getCallback()==null)) {
            	continue;
            }
            try {
                DataObject data = requestHandler.retreiveData(request);
                request.setData(data);
            } catch (Exception e) {
                if(e instanceof DataException) {
                		request.setException((DataException) e); 
                }
                else {
                    // Any other exception is wrapped with the SERVER_ERROR code.
                    request.setException(new DataException(e)); 
                }
                requestHandler.clearCaches();
            }
            // Called for success and failure alike.
            DataManager.onRequestComplete(request);
        }
    }
}
