/*
 * Shows a dialog-sized pager over a list of rich SMS messages received in intent extras, with a
 * counter, previous and next navigation and a row of buttons generated per message. onCreate and
 * onNewIntent share one loading path that merges incoming messages, skips duplicates and shows the
 * first one. Button and navigation listeners live outside this class and reach its private state
 * through the static helpers. On pause, every message still in the list is written back as pending
 * to one of two stores, chosen by its source. Listeners can set suppressSave to skip that write,
 * and onResume clears it.
 */
package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.banners.Banner;
import com.valsaro.pr.mytmobile.data.RichSmsConfig;
import com.valsaro.pr.mytmobile.data.RichSmsData;
import com.valsaro.pr.mytmobile.data.RichSmsData.ButtonConfig;
import com.valsaro.selfhelp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import unnamed.Analytics;
import unnamed.RichSmsPrimaryStore;
import unnamed.RichSmsSecondaryStore;
import unnamed.NextClickListener;
import unnamed.PrevClickListener;
import unnamed.DefaultClickListener;
import unnamed.ButtonActionListener;
import unnamed.ButtonLinkListener;
import unnamed.ButtonTabListener;
import unnamed.DontShowAgainListener;
import unnamed.ActivityClassProvider;

public class RichSmsActivity extends Activity {

    /**
     * When true, onPause skips saving the messages; onResume resets it, so it only affects the
     * next pause.
     */
    private boolean suppressSave = false;

    /**
     * Counter text; for index 0 in a list of 3 it gives "1 of 3 messages".
     */
    private static String counterFormat = "%d of %d messages";

    /**
     * Position in messages of the message on screen; the outside navigation listeners move it
     * through the static helpers.
     */
    private int currentIndex = 0;
    private View.OnClickListener defaultClickListener;

    /**
     * Null until the first intent with the extra arrives; afterwards later intents add to it.
     */
    private ArrayList<RichSmsData> messages;

    private ImageButton dismissButton;
    private TextView counterText;
    private TextView titleText;
    private TextView descShortText;
    private TextView descLongText;
    private ImageView messageImage;

    private LinearLayout navigationContainer;
    private ImageView navSeparator;
    private TextView prevButton;
    private TextView nextButton;
    /**
     * Extras key under which callers pass an ArrayList of RichSmsData.
     */
    public static String richSmsDataKey = "rich_sms_data";

    /**
     * The default listener is created here so it exists before onCreate assigns it to the dismiss
     * button.
     */
    public RichSmsActivity() {
        super();
        defaultClickListener = new DefaultClickListener(this);
        currentIndex = 0;
    }

    /**
     * Post-increment: returns the index before the change, so an index of 2 returns 2 and leaves
     * 3.
     */
    public static int incrementIndex(RichSmsActivity activity) {
        return activity.currentIndex++;
    }

    /**
     * Post-decrement: an index of 2 returns 2 and leaves 1. Callers need to use the returned value
     * with that in mind.
     */
    public static int decrementIndex(RichSmsActivity activity) {
        return activity.currentIndex--;
    }

    /**
     * Returns the value it stored, not the previous index.
     */
    public static int setIndex(RichSmsActivity activity, int index) {
        activity.currentIndex = index;
        return index;
    }

    public static int getIndex(RichSmsActivity activity) {
        return activity.currentIndex;
    }

    public static boolean setSuppressSave(RichSmsActivity activity, boolean suppress) {
        activity.suppressSave = suppress;
        return suppress;
    }

    /**
     * Returns the live list, so changes made by callers are seen by showMessage and onPause.
     */
    public static ArrayList getMessages(RichSmsActivity activity) {
        return activity.messages;
    }

    /**
     * The static wrappers below expose private steps to listener classes that hold only the
     * activity.
     */
    public static void updateRemindTime(RichSmsActivity activity, RichSmsData message) {
        activity.applyRemindTime(message);
    }

    public static void displayMessage(RichSmsActivity activity, int index) {
        activity.showMessage(index);
    }

    public static void saveForLater(RichSmsActivity activity, RichSmsData message) {
        activity.markPendingAndSave(message);
    }

    public static void launchTarget(RichSmsActivity activity, int action) {
        activity.openTarget(action);
    }

    /**
     * Sets the remind time from the target of any button whose action is 4, parsed as a float.
     * With several such buttons, the last one wins; with none, the remind time is left unchanged.
     * A target that does not parse, such as "soon", and any other exception in the scan, including
     * a null button array, make the catch set DEFAULT_REMIND_TIME.
     */
    private void applyRemindTime(RichSmsData message) {
        try {
            ButtonConfig[] buttons = message.getButtons();

            for (ButtonConfig config : buttons) {
                int action = config.getAction();
                if (action == 4) {
                    String time = config.getTarget();
                    float remindTime = Float.parseFloat(time);
                    message.setRemindTime(remindTime);
                }
            }
        } catch (Exception e) {
            message.setRemindTime(RichSmsData.DEFAULT_REMIND_TIME);
        }
    }

    /**
     * Two messages count as the same when both their hash and their name match; a null or empty
     * list contains nothing.
     */
    private boolean containsMessage(RichSmsData message) {
        if (messages == null || messages.size() == 0)
            return false;

        for (RichSmsData item : messages) {
            if (item.getHash().equals(message.getHash()) && item.getName().equals(message.getName()))
                return true;
        }

        return false;
    }

    /**
     * Marks the message to come back later: remind time from its buttons, timestamp of now,
     * pending flag. It then does a load, update and save on the store for its source, where source
     * 11 goes to the secondary store and every other source to the primary.
     */
    private void markPendingAndSave(RichSmsData message) {
        applyRemindTime(message);
        message.setTimeStamp(System.currentTimeMillis());
        message.setPending(true);

        if (message.getSource() == 11) {
            RichSmsConfig config = RichSmsSecondaryStore.load();
            config.updateSms(message);
            RichSmsSecondaryStore.save(config);
        } else {
            RichSmsConfig config = RichSmsPrimaryStore.load();
            config.updateSms(message);
            RichSmsPrimaryStore.save(config);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        WindowManager wind = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height = wind.getDefaultDisplay().getHeight();

        // When the display is shorter than the dialog height, the height dimension is passed as
        // the width and the width dimension as the height, so the dialog fits that orientation.
        if (height < getResources().getDimensionPixelSize(R.dimen.rich_sms_dialog_height)) {
            getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.rich_sms_dialog_height),
                    getResources().getDimensionPixelSize(R.dimen.rich_sms_dialog_width));
        } else {
            getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.rich_sms_dialog_width),
                    getResources().getDimensionPixelSize(R.dimen.rich_sms_dialog_height));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView; the window feature cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rich_sms);

        WindowManager wind = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height = wind.getDefaultDisplay().getHeight();

        if (height < getResources().getDimensionPixelSize(R.dimen.rich_sms_dialog_height)) {
            getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.rich_sms_dialog_height),
                    getResources().getDimensionPixelSize(R.dimen.rich_sms_dialog_width));
        } else {
            getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.rich_sms_dialog_width),
                    getResources().getDimensionPixelSize(R.dimen.rich_sms_dialog_height));
        }
        dismissButton = (ImageButton) findViewById(R.id.dismiss_button);

        counterText = (TextView) findViewById(R.id.sms_counter_text_view);
        titleText = (TextView) findViewById(R.id.rich_sms_title);
        descShortText = (TextView) findViewById(R.id.rich_sms_desc_short);
        descLongText = (TextView) findViewById(R.id.rich_sms_desc_long);
        messageImage = (ImageView) findViewById(R.id.rich_sms_image);

        navigationContainer = (LinearLayout) findViewById(R.id.navigation_container);

        prevButton = (TextView) findViewById(R.id.prev_button);
        nextButton = (TextView) findViewById(R.id.next_button);

        navSeparator = (ImageView) findViewById(R.id.nav_separator);

        nextButton.setOnClickListener(new NextClickListener(this));
        prevButton.setOnClickListener(new PrevClickListener(this));
        dismissButton.setOnClickListener(defaultClickListener);

        // Sends the launching intent through the same path as later intents, so the first load and
        // later loads both merge and show in one way.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Intents without the extra are ignored and leave the current message on screen.
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey(richSmsDataKey)) {

                ArrayList<RichSmsData> params = (ArrayList<RichSmsData>) bundle.get(richSmsDataKey);

                if (params != null) {
                    // A later intent appends only messages not already present by hash and name.
                    // The first intent adopts the passed list itself.
                    if (messages != null) {
                        for (RichSmsData message : params) {
                            if (!containsMessage(message)) {
                                messages.add(message);
                            }
                        }
                    } else {
                        messages = params;
                    }
                }
                // An empty result closes the dialog; otherwise the view always resets to the first
                // message, even if another one was showing.
                if (messages.size() == 0) {
                    finish();
                } else {
                    currentIndex = 0;
                    showMessage(currentIndex);
                }
            }
        } catch (Exception e) {
            // Any failure while reading or showing the extras logs the error and closes the
            // dialog.
            DebugLog.log(e, getClass().getSimpleName() + ".onCreate(): Failed.");
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Nothing is saved when there are no messages or a listener has set suppressSave, for
        // example before closing on its own terms.
        if (messages == null || messages.size() == 0 || suppressSave) {
            super.onPause();
            return;
        }

        // Both stores are loaded up front so each is saved once, after all messages are sorted
        // into them.
        RichSmsConfig dHConfig = RichSmsSecondaryStore.load();
        RichSmsConfig config = RichSmsPrimaryStore.load();

        for (RichSmsData message : messages) {
            message.setPending(true);
            // Unlike markPendingAndSave, which stamps the current time, messages left open on
            // pause get DISPLAY_TIME_NEVER.
            message.setTimeStamp(RichSmsData.DISPLAY_TIME_NEVER);

            if (message.getSource() == 11) {
                dHConfig.updateSms(message);
            } else {
                config.updateSms(message);
            }
        }

        // Both stores are saved even when every message went to only one of them.
        RichSmsSecondaryStore.save(dHConfig);
        RichSmsPrimaryStore.save(config);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.resumeTracking();
        suppressSave = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.stopSession(this);
    }

    /**
     * Opens the target activity on a tab chosen from the action code: 6 gives tab 0, 7 gives 2 and
     * 8 gives 1, while 9 through 17 all give tab 4. Codes 10 through 17 also add a source key
     * naming the item to open. Any other code, such as 5, starts the target with no tab extra. The
     * dialog then finishes.
     */
    private void openTarget(int action) {
        Intent targetIntent = new Intent(getApplicationContext(), ActivityClassProvider.getTargetActivity());
        // NEW_TASK is needed because the start goes through the application context, not this
        // activity.
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (action == 6) {
            targetIntent.putExtra("active_tab_number_key", 0);
        } else if (action == 7) {
            targetIntent.putExtra("active_tab_number_key", 2);
        } else if (action == 8) {
            targetIntent.putExtra("active_tab_number_key", 1);
        } else if (action == 9) {
            targetIntent.putExtra("active_tab_number_key", 4);
        } else if (action == 10) {
            targetIntent.putExtra("active_tab_number_key", 4);
            targetIntent.putExtra("source_key", "installed_apps_src");
        } else if (action == 11) {
            targetIntent.putExtra("active_tab_number_key", 4);
            targetIntent.putExtra("source_key", "device_help_src");
        } else if (action == 12) {
            targetIntent.putExtra("active_tab_number_key", 4);
            targetIntent.putExtra("source_key", "device_uptime_src");
        } else if (action == 13) {
            targetIntent.putExtra("active_tab_number_key", 4);
            targetIntent.putExtra("source_key", "data_plan_check_src");
        } else if (action == 14) {
            targetIntent.putExtra("active_tab_number_key", 4);
            targetIntent.putExtra("source_key", "device_data_settings_src");
        } else if (action == 15) {
            targetIntent.putExtra("active_tab_number_key", 4);
            targetIntent.putExtra("source_key", "connectivity_issues_src");
        } else if (action == 16) {
            targetIntent.putExtra("active_tab_number_key", 4);
            targetIntent.putExtra("source_key", "support_community_src");
        } else if (action == 17) {
            targetIntent.putExtra("active_tab_number_key", 4);
            targetIntent.putExtra("source_key", "call_customer_care_src");
        }

        getApplicationContext().startActivity(targetIntent);
        finish();
    }

    /**
     * Rebuilds the button row from scratch for the given message. Each button gets equal weight,
     * and a one-pixel separator follows every button except the last. The last button also gets
     * one when a don't-show-again button follows. For two buttons with the flag set, the row
     * becomes button, separator, button, separator, don't-show-again. Failures are logged, and the
     * row is left partly built.
     */
    private void setupButtons(RichSmsData message) {
        try {
            LinearLayout.LayoutParams params;

            ButtonConfig[] buttons = message.getButtons();
            LinearLayout container = (LinearLayout) findViewById(R.id.rich_sms_plugin_container_buttons);

            container.removeAllViews();

            if (buttons != null && buttons.length > 0) {
                for (int i = 0; i < buttons.length; i++) {
                    ButtonConfig button = buttons[i];

                    TextView btn = new TextView(getApplicationContext());

                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT);
                    params.weight = 1;
                    btn.setPadding(12, 12, 12, 12);
                    btn.setClickable(true);
                    btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.whats_new_button_background_selector));
                    btn.setTextSize(15);
                    btn.setTextColor(getResources().getColor(R.color.text_dark_grey));

                    btn.setText(button.getTitle());

                    btn.setGravity(Gravity.CENTER);

                    container.addView(btn, params);

                    if (i < buttons.length - 1 || (i == buttons.length - 1 && message.showDontShowAgaingFlag())) {
                        ImageView separator = new ImageView(getApplicationContext());
                        separator.setImageDrawable(getResources().getDrawable(R.drawable.separator_dark_grey));

                        params = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.FILL_PARENT);

                        container.addView(separator, params);
                    }

                    int action = button.getAction();
                    // Picks the listener by action code: 5 through 17 go to the tab listener, 4 to
                    // the link listener, and 2 and 3 to the action listener. Any other code gets
                    // the default listener, the same one the dismiss button uses.
                    switch (action) {
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        btn.setOnClickListener(new ButtonTabListener(this, button));
                        break;
                    case 4:
                        btn.setOnClickListener(new ButtonLinkListener(this, button));
                        break;
                    case 2:
                    case 3:
                        btn.setOnClickListener(new ButtonActionListener(this, button));
                        break;
                    default:
                        btn.setOnClickListener(defaultClickListener);
                        break;
                    }
                }
            }

            // Added after the regular buttons so it is always the rightmost entry.
            if (message.showDontShowAgaingFlag()) {
                TextView btn = new TextView(getApplicationContext());

                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
                params.weight = 1;
                btn.setPadding(12, 12, 12, 12);
                btn.setClickable(true);
                btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.whats_new_button_background_selector));
                btn.setTextSize(15);
                btn.setTextColor(getResources().getColor(R.color.text_dark_grey));

                btn.setText(R.string.dont_show_again);
                btn.setGravity(Gravity.CENTER);

                container.addView(btn, params);

                btn.setOnClickListener(new DontShowAgainListener(this));
            }
        } catch (Exception e) {
            DebugLog.log(e, getClass().getSimpleName() + ".setupButtons(): Failed.");
        }
    }

    /**
     * Shows navigation and the separator only when there is more than one message, and hides both
     * for a single message. The counter is then set from the index argument, which overrides the
     * text written from currentIndex just above. The message's image is used when present and
     * loadable; a missing image or a load failure shows the default icon. An empty list closes the
     * dialog.
     */
    private void showMessage(int index) {
        try {
            if (messages.size() == 0) {
                finish();
            } else {
                if (messages.size() > 1) {
                    navigationContainer.setVisibility(View.VISIBLE);
                    navSeparator.setVisibility(View.VISIBLE);
                    counterText.setText(String.format(counterFormat, currentIndex + 1, messages.size()));
                } else {
                    navigationContainer.setVisibility(View.GONE);
                    navSeparator.setVisibility(View.GONE);
                }
                counterText.setText(String.format(counterFormat, index + 1, messages.size()));

                RichSmsData message = messages.get(index);

                titleText.setText(message.getMessageTitle());
                descShortText.setText(message.getMessageDescription());
                descLongText.setText(message.getLongMessageDescription());

                Banner image = message.getMessageImage();
                if (image != null) {
                    try {
                        messageImage.setImageDrawable(image.getDrawable(getApplicationContext()));
                    } catch (Exception e) {
                        messageImage.setImageDrawable(getResources().getDrawable(R.drawable.rich_sms_default_icon));
                    }
                } else {
                    messageImage.setImageDrawable(getResources().getDrawable(R.drawable.rich_sms_default_icon));
                }

                setupButtons(message);
            }
        } catch (Exception e) {
            DebugLog.log(e, getClass().getSimpleName() + ".showMessage(): Failed.");
        }
    }

    /**
     * Logs one analytics event with the parameter "Button title"; a group of "Main" and a title of
     * "OK" give "Main: OK is pressed".
     */
    public void trackButtonClick(String group, String title) {
        Map<String, String> parameters = new HashMap<String, String>();

        parameters.put("Button title", String.format("%s: %s is pressed", group, title));
        Analytics.trackEvent("Rich SMS Dialog button is clicked", parameters);
    }
}
