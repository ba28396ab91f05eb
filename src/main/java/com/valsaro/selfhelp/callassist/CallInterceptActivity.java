/*
 * Plays a chain of raw audio clips on entry and, after each clip, checks whether a Bluetooth
 * device or wired headset is still connected. If either is connected, the next clip plays, and
 * after the last clip customer care is dialled. If neither is connected, the call assist screen
 * opens instead. The fields fileToPlay, counter and mMediaPlayer are shared between the UI
 * callbacks, the playback thread and the timer, and carry the sequence from one clip to the next.
 * A row of shortcut buttons opens the account, billing, device, help and customer care screens,
 * and each of these leaves this activity.
 */
package com.valsaro.selfhelp.callassist;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.help.GetBatteryDetails;
import com.valsaro.selfhelp.help.HelpActivity;
import com.valsaro.selfhelp.myaccount.AccountActivity;
import com.valsaro.selfhelp.myaccount.BillingActivity;
import com.valsaro.selfhelp.mydevice.personalize.MyDevicePersonalizeActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.view.control.LoadingView;

import java.io.IOException;

/**
 * 
 * Plays a sequence of audio clips while a headset or Bluetooth device is connected and offers shortcuts to the
 * self help screens. Depending on the connection state it then opens the call assist screen or calls customer care.
 * 
 */
public class CallInterceptActivity extends Activity implements View.OnClickListener {

	/**
	 * Length in milliseconds of each TransitionTimerCount started when a clip completes; its
	 * onFinish makes the decision about the next step.
	 */
	private final long COUNTER_TIMER_LENGTH = 0;
	private final long COUNTER_TIMER_DELAY_PERIOD = 0;

	private MediaPlayer mMediaPlayer;
	/**
	 * Single shared timer; the completion listener replaces it, and the continue button and the
	 * last clip cancel it.
	 */
	private TransitionTimerCount counter;
	private Button continueBtn;
	/**
	 * Raw resource id of the clip now playing; onFinish passes it to nextAudioToPlay to choose the
	 * following clip.
	 */
	private int fileToPlay = 0;
	/**
	 * Set only when onCreate starts the clips, so that the onResume which always follows onCreate
	 * does not start them a second time.
	 */
	private boolean mClipsStartedInCreate = false;

	private View buttonsView;
	private View supportDivider;

	private static final String ACTION_CALLASSIST_ACTIVITY = "com.valsaro.intent.action.callassist";

	private LinearLayout supportLinearLayout;

	/**
	 * These values replace the row view ids in populateListItem, and onClick switches on them, so
	 * they must stay distinct.
	 */
	private static final int MY_ACCOUNT = 1000;
	private static final int PAY_NOW = 1001;
	private static final int MY_DEVICE = 1002;
	private static final int CUSTOMER_CARE = 1003;
	private static final int SUPPORT_ALERT = 1004;

	private LoadingView mLoadingView;

	private final int FIRST_AMR = R.raw.first_amr;
	private final int SECOND_AMR = R.raw.second_amr;
	private final int THIRD_AMR = R.raw.third_amr;
	private final int FOURTH_AMR = R.raw.fourth_amr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.callintercept_activity);

		mLoadingView = (LoadingView) findViewById(R.id.loading_view);

		supportDivider = findViewById(R.id.support_alert_divider);

		continueBtn = (Button) findViewById(R.id.continue_button);
		continueBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				stopMediaPlayer();

				if (counter != null) {
					counter.cancel();
				}

				showCallAssistScreen();
			}
		});

		buttonsView = findViewById(R.id.ca_buttons);
		// Must run before onResume, because it assigns supportLinearLayout, which
		// showSupportAlertPanel reads.
		setupButtons();

		// do not delay the call if flight mode is on
		if (Utils.isAirplaneModeOn(this)) {
			Uri uri = Uri.fromParts("tel", "#646#", null);
			callCustomerCareIntent(uri);
		} else {
			// initializing the variable with the reference to first amr file
			// and starting the mediaplayer.
			showCurrentProgress();
			mClipsStartedInCreate = true;
		}
	}

	/**
	 * Restarts the sequence from the first clip, so a resume after onPause (which released the
	 * player) plays from the start again.
	 */
	private void showCurrentProgress() {
		mLoadingView.setLoadingState(R.string.loading);
		((LinearLayout) findViewById(R.id.navbar)).setVisibility(View.GONE);
		fileToPlay = FIRST_AMR;
		try {
			playTMobileJingle(FIRST_AMR);
		} catch (IOException e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopMediaPlayer();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Do not delay the call if flight
		// mode is on
		if (Utils.isAirplaneModeOn(this)) {
			Uri uri = Uri.fromParts("tel", "#646#", null);
			callCustomerCareIntent(uri);
		} else if (mClipsStartedInCreate) {
			// onCreate has already started the clips for this launch
			mClipsStartedInCreate = false;
		} else {
			showCurrentProgress();
		}

		showSupportAlertPanel();
	}

	private void showSupportAlertPanel() {
		// elapsedRealtime counts milliseconds since boot, so the panel is shown straight away only
		// when the device has been up longer than the suggested period.
		long suggestedTimeBetweenReboots = MyAccountPersistence.getSuggestedRebootPeriod();
		long timeSinceReboot = SystemClock.elapsedRealtime();
		if (timeSinceReboot > suggestedTimeBetweenReboots) {
			supportDivider.setVisibility(View.VISIBLE);
			supportLinearLayout.setVisibility(View.VISIBLE);
		} else {
			// Otherwise both views are handed to GetBatteryDetails to decide on.
			new GetBatteryDetails().execute(supportLinearLayout, supportDivider);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopMediaPlayer();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			stopMediaPlayer();
			finish();
			// Returning true consumes the back key, so the default handling does not run as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void stopMediaPlayer() {
		// releasing the resources consumed by the media player
		if (mMediaPlayer != null) {
			// stop is called only on a playing player; release is called either way.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			// Nulling the field lets later calls see that no player exists and skip the release.
			mMediaPlayer = null;
			Runtime.getRuntime().gc();
		}
	}

	/**
	 * 
	 * Plays the given audio clip on a background thread.
	 * 
	 */
	public void playTMobileJingle(final int whichFile) throws IOException {

		Runnable r = new Runnable() {

			public void run() {
				try {
					accessAudioFileAndPlay(whichFile);
				} catch (IOException e) {
				}
			}
		};
		// Playback setup runs on a new thread each time, and IOExceptions are swallowed, so a
		// failure gives no visible result here.
		new Thread(r).start();

	}

	/**
	 * 
	 * Creates a MediaPlayer for the current clip and starts playing it. Once the clip completes, a timer is started
	 * that decides what happens next. If the clip cannot be played, customer care is called instead.
	 * 
	 */
	public void accessAudioFileAndPlay(int whichFile) throws IOException {
		// The player loads the fileToPlay field, not whichFile; each shown caller sets fileToPlay
		// before passing the same value, so the two match. A value of 0 skips playback entirely.
		if (whichFile > 0) {
			// creating media player
			stopMediaPlayer();
			// Any earlier player is released first, so only one exists at a time. create returns
			// null when the clip can't be prepared.
			mMediaPlayer = MediaPlayer.create(getBaseContext(), fileToPlay);
			if (null == mMediaPlayer) {
				make611Call();
			} else {
				try {

					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						public void onCompletion(MediaPlayer mdPlayer) {

							if (counter != null) {
								counter.cancel();
								counter = null;
							}

							// Any earlier timer is cancelled before it is replaced, so only one
							// onFinish decision is pending at a time.
							counter = new TransitionTimerCount(COUNTER_TIMER_LENGTH, 0);
							counter.start();

						}
					});

					// Play the Music:
					mMediaPlayer.start();

				} catch (Exception e) {
					// Any failure while setting up or starting playback falls back to dialling
					// customer care.
					make611Call();
				}
			}
		}
	}

	private void nextAudioToPlay(int whichFile) throws IOException {

		// The chain goes first clip, then third, then fourth, then a call; the second clip, if
		// reached, also leads to the third.
		switch (whichFile) {
		case FIRST_AMR:
		case SECOND_AMR:

			fileToPlay = THIRD_AMR;
			playTMobileJingle(fileToPlay);

			break;
		case THIRD_AMR:

			fileToPlay = FOURTH_AMR;
			playTMobileJingle(fileToPlay);

			break;
		case FOURTH_AMR:

			// The timer is cancelled before dialling, because make611Call finishes the activity.
			if (counter != null) {
				counter.cancel();
			}

			make611Call();
			break;
		}
	}

	/**
	 * 
	 * Opens the call assist screen and closes this activity.
	 * 
	 */
	private void showCallAssistScreen() {
		// starting the callassist screen

		try {
			Intent callAssistIntent = new Intent(ACTION_CALLASSIST_ACTIVITY);
			callAssistIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// The activity is reached by its action string; if nothing handles that action, the
			// exception is caught and this screen still closes.
			startActivity(callAssistIntent);
		} catch (Exception e) {
			// intent-filter not defined
		}

		finish();

	}

	private boolean isHeadsetConnected() {

		boolean mIsHeadsetPlugged;

		// To check is the Headset is Plugged in.
		Intent headsetConnectedIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		if (headsetConnectedIntent != null) {
			mIsHeadsetPlugged = headsetConnectedIntent.getIntExtra("state", 0) == 1;
		} else
			mIsHeadsetPlugged = false;

		return mIsHeadsetPlugged;
	}

	/**
	 * 
	 * Calls customer care.
	 * 
	 */
	private void make611Call() {
		Uri uri = Uri.fromParts("tel", "0005550123", null);
		// Dials through callCustomerCareIntent, which also finishes this activity.
		callCustomerCareIntent(uri);
	}

	private void setupButtons() {
		LinearLayout myAccView = (LinearLayout) buttonsView.findViewById(R.id.ca_myaccount);
		populateListItem(myAccView, R.string.callassis_myaccount, R.string.callassis_myaccount_descr, MY_ACCOUNT);

		LinearLayout payNowView = (LinearLayout) buttonsView.findViewById(R.id.ca_paynow);
		populateListItem(payNowView, R.string.callassist_paynow, R.string.callassist_paynow_descr, PAY_NOW);

		supportLinearLayout = (LinearLayout) buttonsView.findViewById(R.id.support_alert);
		populateListItem(supportLinearLayout, R.string.support_alert_title, R.string.support_alert_description,
				SUPPORT_ALERT);
		supportLinearLayout.setVisibility(View.GONE);
		supportDivider.setVisibility(View.GONE);

		LinearLayout myDeviceView = (LinearLayout) buttonsView.findViewById(R.id.ca_mydevice);
		populateListItem(myDeviceView, R.string.callassist_mydevice, R.string.callassist_mydevice_descr, MY_DEVICE);

		LinearLayout customerCareView = (LinearLayout) buttonsView.findViewById(R.id.ca_customercare);
		populateListItem(customerCareView, R.string.callassist_customercare,
				R.string.callassist_customercare_descr, CUSTOMER_CARE);
	}

	private void populateListItem(LinearLayout view, int resTitle, int resDescr, int id) {
		TextView toptext = (TextView) view.findViewById(R.id.caption_text);
		toptext.setText(resTitle);

		TextView bottomtext = (TextView) view.findViewById(R.id.description_text);
		bottomtext.setText(resDescr);
		view.setOnClickListener(this);
		// Overwriting the view id means later lookups by the layout id no longer find this row;
		// onClick relies on the new id.
		view.setId(id);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		Uri uri = null;
		switch (id) {
		case MY_ACCOUNT:
			startActivity(new Intent(this, AccountActivity.class));
			finish();
			break;
		case PAY_NOW:
			startActivity(new Intent(this, BillingActivity.class));
			finish();
			break;
		case MY_DEVICE:
			startActivity(new Intent(this, MyDevicePersonalizeActivity.class));
			finish();
			break;
		case CUSTOMER_CARE:
			// When airplane mode is on, the other number is used, as in onCreate and onResume.
			if (Utils.isAirplaneModeOn(this)) {
				uri = Uri.fromParts("tel", "#646#", null);
			} else {
				uri = Uri.fromParts("tel", "0005550123", null);
			}
			callCustomerCareIntent(uri);
			break;
		case SUPPORT_ALERT:
			startActivity(new Intent(this, HelpActivity.class));
			finish();
			break;
		}

	}

	private void callCustomerCareIntent(Uri callNumber) {
		// ACTION_CALL places the call without a confirmation step. NEW_TASK is set on the intent,
		// and the activity finishes afterwards.
		Intent intent = new Intent(Intent.ACTION_CALL, callNumber);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Counts down COUNTER_TIMER_LENGTH after a clip completes. onTick does nothing; all the work
	 * happens in onFinish.
	 */
	public class TransitionTimerCount extends CountDownTimer {

		public TransitionTimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Bluetooth state comes from the static flag kept by CallInterceptReceiver, and
			// headset state from the sticky broadcast.
			if (!CallInterceptReceiver.isBTconnected() && !isHeadsetConnected()) {
				// If user disconnects the bluetooth or Headset before the counter
				// ends, the call assist screen is shown
				if (!CallInterceptReceiver.isBTconnected() && !isHeadsetConnected()) {
					showCallAssistScreen();
				}
			} else {
				try {
					// The next clip is queued first, and then the shortcut buttons are hidden and
					// the navigation bar is shown.
					nextAudioToPlay(fileToPlay);
					buttonsView.setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.navbar)).setVisibility(View.VISIBLE);
				} catch (IOException e) {
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}	
		
		/**
		 * Starts the shared counter of the outer activity, not necessarily this instance, and does
		 * nothing while it is null.
		 */
		public void start(View view) {
			if (counter != null) {
				counter.start();
			}
		}
	}
}
