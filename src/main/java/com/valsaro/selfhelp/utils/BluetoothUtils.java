/*
 * Reports whether Bluetooth can be reached, choosing between two probes by SDK level. A static
 * block decides once per class load whether BluetoothUtilsWrapAdapter can be used. Each
 * constructor call then probes through that wrapper, or through the "bluetooth" system service in
 * BluetoothOld. The results are stored in static flags, so isAvailable reflects whichever instance
 * was constructed most recently.
 */
package com.valsaro.selfhelp.utils;

import com.valsaro.selfhelp.MyAccountApplication;

public class BluetoothUtils {

	private BluetoothUtilsWrapAdapter mBluetoothAdapter = null;
	private BluetoothOld mBluetoothOld = null;
	
	private static boolean mBluetoothAdapterSupported = false;
	private static boolean mBluetoothAdapterAvailable = false;
	private static boolean mBluetoothOldAvailable = false;
	
	static {
		try {
			if (Utils.getSdkVersion() >= 5) {
				// Calling the empty method forces the wrapper class to load. Class-loading
				// failures are Errors, not Exceptions, which is why Throwable is caught below.
				BluetoothUtilsWrapAdapter.checkIfBluetoothAdapterAvailable();
				mBluetoothAdapterSupported = true;
			} else {
				mBluetoothAdapterSupported = false;
			}
		} catch(Throwable e) {
		    // Cannot instantiate this, class bluetooth not found
			mBluetoothAdapterSupported = false;
		}
	}
	
    /**
     * When library is instantiated check to see if we have access to 
     * a bluetooth adapter.
     */
    public BluetoothUtils()
    {
    	if (mBluetoothAdapterSupported) {
	    	mBluetoothAdapter = new BluetoothUtilsWrapAdapter();
	    	// An instance constructor writes this static field, so every instance shares the
	    	// latest result.
	    	mBluetoothAdapterAvailable = mBluetoothAdapter.isAvailable();
	    	
    	// Older API less than level 5
    	} else {
    		try {
    			mBluetoothOld = new BluetoothOld();
	    		mBluetoothOldAvailable = mBluetoothOld.isAvailable();
    		} catch (Exception ex) {
    			mBluetoothOldAvailable = false;
    		}
    	}
    }
    
    public boolean isAvailable() {
        return mBluetoothAdapterAvailable || mBluetoothOldAvailable;
    }
	
    /**
     * Class: BluetoothOld
     * 
     * Invocation for SDK versions below 5.
     */
    public class BluetoothOld {
        private Object mDevice; 
        private boolean mAvailable = false;
        
        public BluetoothOld() {
        	try {
   	            mDevice = (Object)MyAccountApplication.getContext().getSystemService("bluetooth");
	 		   	// Availability means only that the service lookup returned non-null; the object is
	 		   	// not used otherwise.
	 		   	mAvailable = (mDevice != null);
        	} catch(Exception e) {
        		mAvailable = false;
        	}
        }

        /**
         * isAvailable()
         * 
         * @return
         */
        public boolean isAvailable() {
            return mAvailable;
        }
	}

}
