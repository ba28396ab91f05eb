package unnamed;

/** Told of the call state and number once a call has ended (see PhoneCallListener). */
public interface PhoneCallStateListener {

    /**
     * @param status the phone's call state (TelephonyManager.CALL_STATE_*)
     * @param number the number of the last call in the call log
     */
    void onPhoneCallState(int status, String number);
}
