/*
 * Collects a street address for emergency calling over WiFi. The form is prefilled with the
 * address fetched in onCreate, and the entered address is sent for validation when Next is
 * pressed. DataManager replies arrive in onDataRequestFinished and are turned into Handler
 * messages by the two request-finished methods. dataManagerMessageHandler makes every view change
 * and then calls updateUI. A validated address is handed to E911ReviewActivity through intent
 * extras keyed by the constants below, and a DONE result from that activity finishes this one too.
 */
package com.valsaro.selfhelp.myaccount.wificalling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.E911AddressData;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;

/**
 * Class to gather address info for WiFi calling.
 * 
 */
public class E911AddressEditActivity extends Activity implements View.OnClickListener, TextWatcher,
        DataRequest.DataRequestCallback {

    /**
     * Bundle keys for saved field text, and extra keys for the review screen, which reads them
     * back as the literal strings address1, address2, city, state and zipCode; renaming a value
     * here breaks that hand-off.
     */
    protected static final String CITY = "city";

    protected static final String STATE = "state";

    protected static final String ZIP = "zipCode";

    protected static final String ADDRESS1 = "address1";

    protected static final String ADDRESS2 = "address2";

    /**
     * Request code for startActivityForResult; onActivityResult ignores it and acts only on the
     * result code.
     */
    protected static final int REVIEW_ACTIVITY_FINISHED = 2001;

    /**
     * NEW_ADDRESS and VALIDATE_ADDRESS are the values of typeOfAddressOperation that updateUI
     * switches on.
     */
    private static final int NEW_ADDRESS = 1001;

    private static final int VALIDATE_ADDRESS = 1002;

    protected static final int E911_SETUP_BUTTON = -1;

    protected static final int DONE_BUTTON = -2;

    /**
     * Result codes set by E911ReviewActivity: DONE makes onActivityResult finish this screen,
     * while EDIT leaves it open for more editing.
     */
    public final static int DONE = 2002;

    public final static int EDIT = 2003;

    /**
     * Message.what codes passed from the data callbacks to dataManagerMessageHandler; the two
     * exception codes carry the DataException in msg.obj, the others the E911AddressData, which
     * may be null.
     */
    protected final static int ADDRESS_VALIDATE_RECEIVED = 1;

    protected final static int ADDRESS_DATA_RECEIVED = 2;

    protected final static int ADDRESS_QUERY_EXCEPTION_RECEIVED = 3;

    protected final static int ADDRESS_VALIDATE_EXCEPTION_RECEIVED = 4;

    protected TextView title;

    protected TextView subTitle;

    protected LoadingView mLoadingView;

    protected View e911ContentView;

    protected View e911ErrorView;

    private TextView mPageIntro;

    private EditText mAddress1EditText;

    private EditText mAddress2EditText;

    private EditText mCityEditText;

    private EditText mStateEditText;

    private EditText mZipEditText;

    private Button mBackButton;

    private Button mNextButton;

    /**
     * Starts at 0, which matches no case in updateUI, so the intro text stays as laid out until
     * the first address fetch reply sets NEW_ADDRESS or VALIDATE_ADDRESS.
     */
    private int typeOfAddressOperation;

    /**
     * Set only in onRestoreInstanceState; while true, the fetched-address reply leaves the five
     * fields as restored instead of filling or clearing them.
     */
    private boolean mFieldsRestored;

    private TextView mErrorDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.e911_edit_address);

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.e911_title);

        subTitle = (TextView) findViewById(R.id.sub_title);
        subTitle.setText(R.string.e911_title_subtext);

        mLoadingView = (LoadingView) findViewById(R.id.loading_view);

        e911ContentView = (View) findViewById(R.id.e911_content_view);

        e911ErrorView = (View) findViewById(R.id.e911_error_content_view);

        mPageIntro = (TextView) findViewById(R.id.e911_page_intro);

        mErrorDetail = (TextView) findViewById(R.id.e911_error_page_text);

        mAddress1EditText = (EditText) findViewById(R.id.e911_address_1_edit_text);
        // All five fields share this activity as TextWatcher, so every edit, including setText
        // calls made by the handler, runs enableButtons through afterTextChanged.
        mAddress1EditText.addTextChangedListener(E911AddressEditActivity.this);

        mAddress2EditText = (EditText) findViewById(R.id.e911_address_2_edit_text);
        mAddress2EditText.addTextChangedListener(E911AddressEditActivity.this);

        mCityEditText = (EditText) findViewById(R.id.e911_city_edit_text);
        mCityEditText.addTextChangedListener(E911AddressEditActivity.this);

        mStateEditText = (EditText) findViewById(R.id.e911_state_edit_text);
        mStateEditText.addTextChangedListener(E911AddressEditActivity.this);

        mZipEditText = (EditText) findViewById(R.id.e911_zip_edit_text);
        mZipEditText.addTextChangedListener(E911AddressEditActivity.this);

        mBackButton = (Button) findViewById(R.id.e911_back_button);
        mBackButton.setOnClickListener(E911AddressEditActivity.this);
        mBackButton.setEnabled(true);
        mBackButton.setVisibility(View.VISIBLE);

        mNextButton = (Button) findViewById(R.id.e911_next_button);
        mNextButton.setOnClickListener(E911AddressEditActivity.this);
        // Next starts disabled and becomes usable only through enableButtons or the
        // VALIDATE_ADDRESS case of updateUI.
        mNextButton.setEnabled(false);

        // Also called from onResume, with the matching onPause call in onPause.
        WiFiMonitor.onResume();
        // Starts fetching the stored address; the reply comes back as E911_ADDRESS_DATA through
        // onDataRequestFinished and fills or clears the form.
        DataManager.requestE911Address(E911AddressEditActivity.this);

        Metrics.addPageMetric("E911_ADDRESS");

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Raised before the setText calls so that a later fetched-address reply does not replace
        // the restored text.
        mFieldsRestored = true;
        mAddress1EditText.setText(savedInstanceState.getCharSequence(ADDRESS1));
        mAddress2EditText.setText(savedInstanceState.getCharSequence(ADDRESS2));
        mCityEditText.setText(savedInstanceState.getCharSequence(CITY));
        mStateEditText.setText(savedInstanceState.getCharSequence(STATE));
        mZipEditText.setText(savedInstanceState.getCharSequence(ZIP));

        // Each setText above already runs enableButtons through afterTextChanged; this call checks
        // once more with all five fields set.
        enableButtons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The review activity reports DONE once the address has been submitted,
        // so this activity is finished as well.
        if (resultCode == DONE) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WiFiMonitor.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        WiFiMonitor.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putCharSequence(ADDRESS1, mAddress1EditText.getText());
        outState.putCharSequence(ADDRESS2, mAddress2EditText.getText());
        outState.putCharSequence(CITY, mCityEditText.getText());
        outState.putCharSequence(STATE, mStateEditText.getText());
        outState.putCharSequence(ZIP, mZipEditText.getText());
        super.onSaveInstanceState(outState);
    }

    /**
     * Enables Next only when address1, city and zip are non-empty, zip has exactly 5 characters
     * and state exactly 2; address2 is optional. For example, zip 1234 or state TEX leaves Next
     * disabled. Only length is checked, not whether the characters are digits or letters.
     */
    private void enableButtons() {
        mNextButton.setEnabled(false);
        if (!TextUtils.isEmpty(mAddress1EditText.getText())
                && !TextUtils.isEmpty(mCityEditText.getText())
                && !TextUtils.isEmpty(mZipEditText.getText())
                && (mZipEditText.getText().toString().length() == 5)
                && (mStateEditText.getText().toString().length() == 2)) {
            mNextButton.setEnabled(true);
        }
    }

    /**
     * Runs after every handler message. In VALIDATE_ADDRESS mode it enables Next whatever
     * enableButtons decided, so Next stays enabled even when the fields fail the length checks.
     */
    private void updateUI() {
        switch (typeOfAddressOperation) {
            case NEW_ADDRESS:
                mPageIntro.setText(R.string.e911_new_address_description);
                break;
            case VALIDATE_ADDRESS:
                mNextButton.setEnabled(true);
                mPageIntro.setText(R.string.e911_proposed_address_description);
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        enableButtons();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View view) {
        if (view == mBackButton) {
            finish();
        } else if (view == mNextButton) {
            // The form is hidden and the loading view shown until the validation reply arrives;
            // the handler then brings the form back, or shows the error view or an error state.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setLoadingState(R.string.processing);
            e911ContentView.setVisibility(View.GONE);

            // calls validate address data request
            DataManager.validateE911AddressRequest(mAddress1EditText.getText().toString(),
                    mAddress2EditText.getText().toString(), mCityEditText.getText().toString(),
                    mStateEditText.getText().toString(), mZipEditText.getText().toString(),
                    E911AddressEditActivity.this);
        }
    }

    /**
     * Runs whenever DataManager finishes a request made with this activity as callback. It only
     * forwards to a per-request method, which turns the result into a Handler message so that all
     * view changes happen in dataManagerMessageHandler. Request types other than the two handled
     * here are ignored.
     */
    @Override
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException error) {

        switch (request) {
            case E911_VALIDATE_ADDRESS:
                onValidateAddressRequestFinished((E911AddressData) data, error);
                break;
            case E911_ADDRESS_DATA:
                onAddressDataRequestFinished((E911AddressData) data, error);
                break;
        }
    }

    /**
     * A non-null error takes precedence over data: the error becomes msg.obj of
     * ADDRESS_VALIDATE_EXCEPTION_RECEIVED, otherwise the possibly null data goes with
     * ADDRESS_VALIDATE_RECEIVED.
     */
    private void onValidateAddressRequestFinished(E911AddressData data, DataException error) {
        if (error != null) {
            dataManagerMessageHandler.sendMessage(Message.obtain(dataManagerMessageHandler,
                    ADDRESS_VALIDATE_EXCEPTION_RECEIVED, error));
        } else {
            dataManagerMessageHandler.sendMessage(Message.obtain(dataManagerMessageHandler,
                    ADDRESS_VALIDATE_RECEIVED, data));
        }
    }

    private void onAddressDataRequestFinished(E911AddressData data, DataException error) {
        if (error != null) {
            dataManagerMessageHandler.sendMessage(Message.obtain(dataManagerMessageHandler,
                    ADDRESS_QUERY_EXCEPTION_RECEIVED, error));
        } else {
            dataManagerMessageHandler.sendMessage(Message.obtain(dataManagerMessageHandler,
                    ADDRESS_DATA_RECEIVED, data));
        }
    }

    /**
     * Handles callback from the data manager.
     */
    private final Handler dataManagerMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply hides the spinner first; the error branches below show the loading view
            // again to display an error state in it.
            mLoadingView.hide();
            // Replies that arrive after finish has been called are dropped, and updateUI is
            // skipped for them too.
            if (!isFinishing()) {
                switch (msg.what) {
                    // result of validating the entered address
                    case ADDRESS_VALIDATE_RECEIVED:

                        // Brings back the form hidden by onClick; the not-validated branches below
                        // hide it again in favor of the error view.
                        e911ContentView.setVisibility(View.VISIBLE);
                        E911AddressData validatedAddress = (E911AddressData) msg.obj;
                        if (validatedAddress != null) {
                            // Pass the validated address to the review activity.
                            if (validatedAddress.isValidated()) {
                                Metrics.addTransactionMetric("E911_VALIDATE_ADDRESS", "",
                                        "success", "");
                                Intent intent = new Intent(E911AddressEditActivity.this,
                                        E911ReviewActivity.class);
                                // Passes the address from the validation reply rather than the
                                // typed fields, so the review screen shows the reply's values.
                                intent.putExtra(ADDRESS1, validatedAddress.getAddress1());
                                intent.putExtra(ADDRESS2, validatedAddress.getAddress2());
                                intent.putExtra(CITY, validatedAddress.getCity());
                                intent.putExtra(STATE, validatedAddress.getState());
                                intent.putExtra(ZIP, validatedAddress.getZip());

                                // Start the review activity and wait for the
                                // result.
                                startActivityForResult(intent, REVIEW_ACTIVITY_FINISHED);
                            } else {
                                // The address could not be validated

                                Metrics.addTransactionMetric("E911_VALIDATE_ADDRESS", "",
                                        "error", "");
                                // A reply that is not validated and a null reply both swap the
                                // form for the error view with the same message; the back key then
                                // returns to the form.
                                title.setText(R.string.e911_address_validation_issue);
                                subTitle.setText("");
                                e911ContentView.setVisibility(View.GONE);
                                e911ErrorView.setVisibility(View.VISIBLE);
                                mErrorDetail.setText(Html.fromHtml(
                                        getText(R.string.e911_error_not_validated_description)
                                                .toString()).toString());

                            }

                        } else {
                            // No validation result was received
                            Metrics.addTransactionMetric("E911_VALIDATE_ADDRESS", "",
                                    "error", "");

                            title.setText(R.string.e911_address_validation_issue);
                            subTitle.setText("");
                            e911ContentView.setVisibility(View.GONE);
                            e911ErrorView.setVisibility(View.VISIBLE);
                            mErrorDetail.setText(Html.fromHtml(
                                    getText(R.string.e911_error_not_validated_description)
                                            .toString()).toString());

                        }

                        break;
                    case ADDRESS_DATA_RECEIVED:
                        e911ContentView.setVisibility(View.VISIBLE);
                        // Assigned here and again in the success branch, while the else branch
                        // overrides it with NEW_ADDRESS, so after this case the mode reflects
                        // whether a usable address was fetched.
                        typeOfAddressOperation = VALIDATE_ADDRESS;

                        E911AddressData address = (E911AddressData) msg.obj;
                        if ((address != null)
                                && (address.getStatusCode() == E911AddressData.SUCCESS)) {
                            // A non-null reply with status SUCCESS fills the form, which triggers
                            // enableButtons; the updateUI call that follows then enables Next
                            // regardless.
                            if (!mFieldsRestored) {
                                mAddress1EditText.setText(address.getAddress1());
                                mAddress2EditText.setText(address.getAddress2());
                                mCityEditText.setText(address.getCity());
                                mStateEditText.setText(address.getState());
                                mZipEditText.setText(address.getZip());
                            }
                            typeOfAddressOperation = VALIDATE_ADDRESS;

                        } else {
                            // Any other reply, including null, clears the fields unless restored
                            // input is present, and the empty address1 leaves Next disabled.
                            if (!mFieldsRestored) {
                                mAddress1EditText.setText("");
                                mAddress2EditText.setText("");
                                mCityEditText.setText("");
                                mStateEditText.setText("");
                                mZipEditText.setText("");
                            }
                            typeOfAddressOperation = NEW_ADDRESS;
                        }
                        break;

                    case ADDRESS_QUERY_EXCEPTION_RECEIVED:
                        if ((msg.obj != null) && (msg.obj instanceof Exception)) {
                            Metrics.addTransactionMetric("E911_QUERY_ADDRESS", "",
                                    "error", ((Exception) msg.obj).getMessage());
                        } else {
                            Metrics.addTransactionMetric("E911_QUERY_ADDRESS", "",
                                    "error", "");

                        }
                        // A failed fetch puts the screen in new-address mode and shows a
                        // connection error inside the loading view, with the title changed to the
                        // validation-issue text.
                        typeOfAddressOperation = NEW_ADDRESS;
                        mLoadingView.setVisibility(View.VISIBLE);
                        title.setText(R.string.e911_address_validation_issue);
                        subTitle.setText("");
                        mLoadingView.setErrorState(Html
                                .fromHtml(getText(R.string.e911_error_connection_error).toString()));
                        break;
                    case ADDRESS_VALIDATE_EXCEPTION_RECEIVED:
                        if ((msg.obj != null) && (msg.obj instanceof Exception)) {
                            Metrics.addTransactionMetric("E911_VALIDATE_ADDRESS", "",
                                    "error", ((Exception) msg.obj).getMessage());
                        } else {
                            Metrics.addTransactionMetric("E911_VALIDATE_ADDRESS", "",
                                    "error", "");

                        }
                        // A failed validation request is handled like a failed fetch; the form is
                        // still hidden from onClick, so only the loading view's error state is
                        // shown.
                        typeOfAddressOperation = NEW_ADDRESS;
                        mLoadingView.setVisibility(View.VISIBLE);
                        title.setText(R.string.e911_address_validation_issue);
                        subTitle.setText("");
                        mLoadingView.setErrorState(Html
                                .fromHtml(getText(R.string.e911_error_connection_error).toString()));
                        break;

                }

                // Runs for every handled message, so the intro text and, in VALIDATE_ADDRESS mode,
                // the Next button follow typeOfAddressOperation as it stands after the case above;
                // ADDRESS_VALIDATE_RECEIVED leaves the mode unchanged.
                updateUI();
            }
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key is consumed; other keys return false so that default handling applies.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When the not-validated error view is showing, back returns to the form with its
                // fields intact instead of leaving the screen.
                if (e911ErrorView.getVisibility() == View.VISIBLE) {
                    e911ContentView.setVisibility(View.VISIBLE);
                    e911ErrorView.setVisibility(View.GONE);
                } else {
                    finish();
                }
                handled = true;
        }
        return handled;
    }

}
