package com.valsaro.selfhelp.utils;

class MonitorThread extends Thread {
	/**
	 * The flag is volatile so a cancel() from another thread is seen by run().
	 */
	private volatile boolean mRunning = true;

	/**
	 * Constructor of MonitorThread.
	 */
	public MonitorThread() {
		super("Wi-Fi Monitor");
	}

	/**
	 * Sets the running flag to false to indicate that the worker thread should stop.
	 */
	public void cancel() {
		mRunning = false;
	}

	/**
	 * Main execution method of the MonitorThread.
	 */
	@Override
	public void run() {
		// Waits in one-second steps so that cancel() takes effect within a second; Wi-Fi is
		// restored only if the thread was not cancelled.
		int i = 0;

		// Run for ~3 seconds and then restore Wi-Fi connection
		while (i < 3) {
			if (!mRunning) {
				break;
			}
			Utils.sleep(1000);

			i++;
		}

		if (mRunning) {
			// Restore Wi-Fi connection
			WiFiMonitor.reenableWiFiConnection();
		}
	}

}
