package com.valsaro.selfhelp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;

/**
 * Reads a one-time snapshot of the battery state from the sticky battery broadcast.
 */
public class BatteryUtils {

	public static BatteryDetails getBatteryDetails() {
		// A null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
		// registering anything, so there is nothing to unregister. BatteryDetails needs this
		// intent to be non-null.
		Intent batteryIntent = MyAccountApplication.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		BatteryDetails batteryDetails = new BatteryDetails(batteryIntent);
		return batteryDetails;
	}
	
	/**
	 * All values are read once in the constructor and do not follow later battery changes.
	 */
	public static class BatteryDetails {

        /**
		 * The current battery level.
		 */
		private int mBatteryLevel;

		/**
		 * Temperature in Fahrenheit.
		 */
		private final float mTemperatureF;

		/**
		 * Temperature in Celsius.
		 */
		private final float mTemperatureC;

		/**
		 * Temperature in Fahrenheit as String.
		 */
		private final String mTemperatureFString;

		/**
		 * Voltage in milli Volt as String.
		 */
		private final String mVoltageString;

		/**
		 * Voltage in milli Volt.
		 */
		private final int mVoltage;

		/**
		 * Battery health as defined in the battery details documentation:
		 * http://developer.android.com/reference/android/os/BatteryManager.html#EXTRA_HEALTH.
		 */
		private final int mHealth;

		/**
		 * Battery health as a translated string.
		 */
		private final String mHealthString;

		/**
		 * Battery health as a metric string.
		 */
		private final String mHealthMetricString;
		
		/**
		 * What is the power source.
		 */
		private final String mPluggedString;

		/**
		 * What is the power source as an int defined here:
		 * http://developer.android.com/reference/android/os/BatteryManager.html#EXTRA_PLUGGED.
		 */
		private final int mPlugged;

		/**
		 * Charging state defined here:
		 * http://developer.android.com/reference/android/os/BatteryManager.html#EXTRA_STATUS.
		 */
		private final int mStatus;

		/**
		 * Charging state defined here translated into a string.
		 */
		private final String mStatusString;

		/**
		 * The raw battery level.
		 */
		private final int mRawLevel;

		/**
		 * The scale used when determining the battery level.
		 */
		private final int mScale;

		/**
		 * The type of battery technology used.
		 */
		private String mTechnology;
		
		/**
		 * Constructor of the class.
		 */
		public BatteryDetails(Intent battertyIntent) {
			Context context = MyAccountApplication.getContext();
				    
			// Status of the battery
			mRawLevel = battertyIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			mScale = battertyIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			mStatus = battertyIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			mStatusString = convertStatusToString(context, mStatus);

			// Level of the battery
			mBatteryLevel = -1;
			// The level stays -1 when the raw level is missing or the scale is not positive, which
			// also avoids dividing by zero. Integer division truncates: 37 of 40 gives 3700 / 40 =
			// 92, not 92.5.
			if (mRawLevel >= 0 && mScale > 0) {
				mBatteryLevel = (mRawLevel * 100) / mScale;
			}

			// Health of the battery
			mHealth = battertyIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
			mHealthString = convertHealthToString(context, mHealth);
			mHealthMetricString = convertHealthToMetricString(mHealth);

			// Plug Type of the battery
			mPlugged = battertyIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			mPluggedString = convertPlugTypeToString(context, mPlugged);

			// Voltage of the battery
			mVoltage = battertyIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
			// A missing voltage still yields a string, reading "-1" followed by the unit.
			mVoltageString = Integer.toString(mVoltage) + " " + context.getString(R.string.batterydetail_page_millivolt);

			// Temperature of the battery
			mTemperatureC = (float) battertyIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10;
			mTemperatureF = Utils.convertCelsiusToFahrenheit(mTemperatureC);
			// Widening the float to double can expose rounding digits, such as 88.69999694824219
			// for 88.7f.
			mTemperatureFString = Utils.truncateDigits(Double.toString(mTemperatureF)) + " " + context.getString(R.string.fahrenheit_symbol);

			// Technology of the battery
			mTechnology = battertyIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
			// A missing technology is shown as the localized unknown text.
			if (mTechnology == null) {
				mTechnology = context.getString(R.string.batterydetail_page_unknown);
			}
		}

		public String getStatusAsString() { return mStatusString; }
		public int getStatusAsInt() { return mStatus; }

		public int getScaleAsInt() { return mScale; }

		/**
		 * An unknown level reads "-1%".
		 */
		public String getBatteryLevelAsString() { return Integer.toString(mBatteryLevel) + "%"; }
		public int getBatteryLevelAsInt() { return mBatteryLevel; }
		
		public String getHealthAsString() { return mHealthString; }
		public String getHealthAsMetricString() { return mHealthMetricString; }
		public int getHealthAsInt() { return mHealth; }
		
		/**
		 * True for every value other than GOOD and UNKNOWN, including a missing health (-1) and
		 * values the converters do not list.
		 */
		public boolean isHealthBad() { return (mHealth != BatteryManager.BATTERY_HEALTH_GOOD && mHealth != BatteryManager.BATTERY_HEALTH_UNKNOWN); }
		
		public String getVoltageAsString() { return mVoltageString; }
		public int getVoltageAsInt() { return mVoltage; }
		
		public String getPluggedAsString() { return mPluggedString; }
		public int getPluggedAsInt() { return mPlugged; }
		
		public String getTemperatureFarenheitAsString() { return mTemperatureFString; }
		public float getTemperatureFarenheitAsFloat() { return mTemperatureF; }
		
		public float getTemperatureCelsius() { return mTemperatureC; }

		public String getTechnology() { return mTechnology; }

		/**
		 * Convert the battery status to a user readable string.
		 * 
		 * @param context
		 * @param status
		 * @return
		 */
		private String convertStatusToString(Context context, int status) {
			String statusString = null;
			switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					statusString = context.getString(R.string.batterydetail_page_charging);
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					statusString = context.getString(R.string.batterydetail_page_discharging);
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					statusString = context.getString(R.string.batterydetail_page_fullycharged);
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					statusString = context.getString(R.string.batterydetail_page_not_charging);
					break;
				default:
					statusString = context.getString(R.string.batterydetail_page_unknown);
					break;
			}
			return statusString;
		}

		/**
		 * Convert the plug type into a user readable string.
		 * 
		 * @param context
		 * @param plugType
		 * @return
		 */
		private String convertPlugTypeToString(Context context, int plugType) {
			String pluggedString = "";
			switch (plugType) {
				case BatteryManager.BATTERY_PLUGGED_AC:
					pluggedString = context.getString(R.string.batterydetail_page_ac);
					break;
				case BatteryManager.BATTERY_PLUGGED_USB:
					pluggedString = context.getString(R.string.batterydetail_page_usb);
					break;
			}
			return pluggedString;
		}

		/**
		 * Convert the battery health into a user readable string.
		 * 
		 * @param context
		 * @param health
		 * @return
		 */
		private String convertHealthToString(Context context, int health) {
			String healthString = null;
			switch (health) {
				case BatteryManager.BATTERY_HEALTH_DEAD:
					healthString = context.getString(R.string.batterydetail_page_dead);
					break;
				case BatteryManager.BATTERY_HEALTH_GOOD:
					healthString = context.getString(R.string.batterydetail_page_good);
					break;
				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					healthString = context.getString(R.string.batterydetail_page_overheat);
					break;
				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					healthString = context.getString(R.string.batterydetail_page_overvolt);
					break;
				case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
					healthString = context.getString(R.string.batterydetail_page_failure);
					break;
				default:
					healthString = context.getString(R.string.batterydetail_page_unknown);
					break;
			}
			return healthString;
		}

		/**
		 * Convert the battery health into a metric string.
		 * 
		 * @param health
		 * @return
		 */
		private String convertHealthToMetricString(int health) {
			String healthString = null;
			switch (health) {
				case BatteryManager.BATTERY_HEALTH_DEAD:
					healthString = health + "/Dead";
				break;
			
				case BatteryManager.BATTERY_HEALTH_GOOD:
					healthString = health + "/Good";
				break;
			
				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					healthString = health + "/Overheating";
				break;
			
				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					healthString = health + "/Over Voltage";
				break;
			
				case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
					healthString = health + "/Unspecified Failure";
				break;
			
				default:
					healthString = health + "/Unknown";
				break;
			}
			return healthString;
		}
	}

}
