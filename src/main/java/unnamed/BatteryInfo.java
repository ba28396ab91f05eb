package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.valsaro.selfhelp.utils.BatteryUtils;

/**
 * A snapshot of the battery state for the battery tests, read once from the sticky battery
 * broadcast through the device tab's {@link BatteryUtils.BatteryDetails}.
 */
public class BatteryInfo {
    private final BatteryUtils.BatteryDetails details;

    public BatteryInfo(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Without a sticky broadcast every value reads as missing (-1).
        details = new BatteryUtils.BatteryDetails(batteryIntent != null ? batteryIntent : new Intent(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Level in percent, or -1 when unknown.
     */
    public int getLevel() {
        return details.getBatteryLevelAsInt();
    }

    /**
     * "battery" when unplugged, otherwise "ac", "usb", "wireless" or "unknown".
     */
    public String getPowerSource() {
        switch (details.getPluggedAsInt()) {
            case 0:
                return "battery";
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "ac";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "usb";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "wireless";
            default:
                return "unknown";
        }
    }

    public boolean isCharging() {
        int status = details.getStatusAsInt();
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * The raw BatteryManager health code.
     */
    public int getHealth() {
        return details.getHealthAsInt();
    }

    /**
     * Temperature in whole degrees Celsius.
     */
    public int getTemperature() {
        return Math.round(details.getTemperatureCelsius());
    }

    /**
     * The battery reports that it is overheating.
     */
    public boolean isOverheated() {
        return details.getHealthAsInt() == BatteryManager.BATTERY_HEALTH_OVERHEAT;
    }
}
