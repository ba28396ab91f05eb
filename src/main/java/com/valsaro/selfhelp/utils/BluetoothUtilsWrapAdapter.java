package com.valsaro.selfhelp.utils;

import android.bluetooth.BluetoothAdapter;

/**
 * Wraps BluetoothAdapter so that its absence can be detected at class load time.
 */
public class BluetoothUtilsWrapAdapter {
	private final BluetoothAdapter mBluetoothAdapter;

	static { // block to throw an exception if the class is not found, so we can test for it.
		try {
			Class.forName("android.bluetooth.BluetoothAdapter");
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Calling this empty method forces the class to load and run the static check.
	 */
	public static void checkIfBluetoothAdapterAvailable() {
	}

	public BluetoothUtilsWrapAdapter() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public boolean isAvailable() {
		// getDefaultAdapter returns null on devices without Bluetooth.
		return mBluetoothAdapter != null;
	}
}
