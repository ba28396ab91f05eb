package com.valsaro.selfhelp.roaming;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.utils.Utils;

import java.util.Calendar;

/**
 * IntentService handles each intent on a worker thread, one at a time, so two checks never run at
 * once.
 */
public class DataRoamingService extends IntentService {
    
    /**
     * 720 minutes is 12 hours, the shortest gap between two warnings.
     */
    private static final int WARN_INTERVAL = 720; // minutes

    public DataRoamingService() {
        super("DataRoamingService");
    }

    /**
     * Check if the user has data roaming on. Data roaming is normally not on. Warn the user if 
     * data roaming is on, and roaming outside of the US.
     */
	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		// Roaming counts as on only when the setting reads exactly "1"; a null or any other value
		// skips the check.
		String roamingSetting = Settings.Secure.getString(context.getContentResolver(),
			Settings.Secure.DATA_ROAMING);

		// Check each time if data roaming is on and international roaming is true
		if ("1".equals(roamingSetting) && Utils.isInternationalRoaming(context)) {
			// Time of the last warning
			Calendar lastWarning = Calendar.getInstance();
			lastWarning.setTimeInMillis(MyAccountPersistence.getLastIntlRoamingWarning());

			// Add WARN_INTERVAL minutes to the last warning to get my next warning time
			lastWarning.add(Calendar.MINUTE, WARN_INTERVAL);

			// If now is after the next warning time warn user and set new last warning
			Calendar now = Calendar.getInstance();
			// A warning stored at 08:00 allows the next one only after 20:00. The time is saved
			// before the activity starts, so a failed launch still counts as a warning.
			if (now.after(lastWarning)) {
				MyAccountPersistence.setLastIntlRoamingWarning(now.getTimeInMillis());	    
				showWarning(context);
			}
		}
	}

	/**
	 * Launch the activity to warn the user that he has turned on data roaming.
	 * Ask if he wants to change the data roaming option. If he does, then launch the system
	 * setting screen.
	 * 
	 */
	private void showWarning(Context context) {		
		Intent warnintent = new Intent(context, WarnDataRoamingActivity.class);
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
		warnintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(warnintent);
	}
}
