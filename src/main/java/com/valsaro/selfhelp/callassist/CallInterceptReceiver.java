package com.valsaro.selfhelp.callassist;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * Tracks whether a Bluetooth device is connected, based on the ACL connect
 * and disconnect broadcasts.
 * 
 */

public class CallInterceptReceiver extends BroadcastReceiver 
{
	private static final String ACTION_ACL_CONNECTED = "android.bluetooth.device.action.ACL_CONNECTED";
	private static final String ACTION_ACL_DISCONNECTED = "android.bluetooth.device.action.ACL_DISCONNECTED";
	/**
	 * Static, so CallInterceptActivity reads the same flag. It stays false until an ACL connect
	 * broadcast arrives in this process.
	 */
	private static boolean isBluetoothConnected = false;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		BluetoothDevice device = intent
				.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

		// Any other action leaves the recorded state unchanged. The last connect or disconnect
		// broadcast wins, whichever device sent it.
		if (intent.getAction().equals(ACTION_ACL_CONNECTED)) 
		{
			// connected
			setBluetoothConnected(true);
		}
		if (intent.getAction().equals(ACTION_ACL_DISCONNECTED)) 
		{
			// disconnected
			setBluetoothConnected(false);
		}
	}

	/**
	 * 
	 * Tells whether a Bluetooth device is currently connected.
	 * 
	 * @return true if the last broadcast received was an ACL connect
	 */
	public static boolean isBTconnected() 
	{
		return isBluetoothConnected;
	}

	/**
	 * 
	 * Records the Bluetooth connection state.
	 * 
	 * @param connected whether a Bluetooth device is connected
	 */
	private void setBluetoothConnected(boolean connected) 
	{
		isBluetoothConnected = connected;
	}

}
