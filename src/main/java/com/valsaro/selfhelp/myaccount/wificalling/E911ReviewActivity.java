/*
 * Shows the validated address received through intent extras and sends it to be saved when Submit
 * is pressed. The DataManager callback is routed through onDataRequestFinished into Handler
 * messages, and dataManagerMessageHandler updates the views. On success the Submit button is
 * relabeled done and a second press just finishes; on failure the loading view shows a connection
 * error. The result code set here tells E911AddressEditActivity whether to finish (DONE) or stay
 * open for editing (EDIT).
 */
package com.valsaro.selfhelp.myaccount.wificalling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
 * Class to review and submit the validated E911 address for WiFi calling.
 */
public class E911ReviewActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener {

    /**
     * Message.what codes; both request types report failures as ADDRESS_EXCEPTION_RECEIVED with
     * the DataException in msg.obj.
     */
    protected static final int ADDRESS_UPDATE_RECEIVED = 1;

    protected static final int ADDRESS_DATA_RECEIVED = 2;

    protected static final int ADDRESS_EXCEPTION_RECEIVED = 3;

    protected TextView title;

    protected TextView subTitle;

    protected LoadingView mLoadingView;

    protected View e911ContentView;

    protected View e911PageIntroLayout;

    protected TextView e911PageIntro;

    protected View e911ButtonBar;

    private TextView mAddress1TextView;

    private TextView mAddress2TextView;

    private TextView mCityTextView;

    private TextView mStateTextView;

    private TextView mZipTextView;

    private Button mBackButton;

    private Button mSubmitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.e911_review_address);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.e911_title);

        subTitle = (TextView) findViewById(R.id.sub_title);
        subTitle.setText(R.string.e911_title_subtext);

        e911PageIntroLayout = (View) findViewById(R.id.e911_page_intro_layout);
        e911PageIntro = (TextView) findViewById(R.id.e911_page_intro);

        e911ButtonBar = (View) findViewById(R.id.button_bar);

        e911ContentView = (View) findViewById(R.id.e911_content_view);

        mLoadingView = (LoadingView) findViewById(R.id.loading_view);

        mAddress1TextView = (TextView) findViewById(R.id.e911_address_1_text_view);

        mAddress2TextView = (TextView) findViewById(R.id.e911_address_2_text_view);

        mCityTextView = (TextView) findViewById(R.id.e911_city_text_view);

        mStateTextView = (TextView) findViewById(R.id.e911_state_text_view);

        mZipTextView = (TextView) findViewById(R.id.e911_zip_text_view);

        mBackButton = (Button) findViewById(R.id.e911_back_button);
        mBackButton.setOnClickListener(this);
        mBackButton.setEnabled(true);

        mSubmitButton = (Button) findViewById(R.id.e911_submit_button);
        mSubmitButton.setOnClickListener(this);
        mSubmitButton.setEnabled(true);

        Intent intent = getIntent();
        // The extra keys match the ADDRESS1, ADDRESS2, CITY, STATE and ZIP constants of
        // E911AddressEditActivity; a missing extra yields null, and the view shows empty text.
        mAddress1TextView.setText(intent.getStringExtra("address1"));
        mAddress2TextView.setText(intent.getStringExtra("address2"));
        mCityTextView.setText(intent.getStringExtra("city"));
        mStateTextView.setText(intent.getStringExtra("state"));
        mZipTextView.setText(intent.getStringExtra("zipCode"));

        // The address is already in hand, so no request is made here and the content shows at
        // once.
        mLoadingView.setVisibility(View.GONE);
        e911ContentView.setVisibility(View.VISIBLE);

        WiFiMonitor.onResume();

    }

    @Override
    public void onClick(View view) {
        if (view == mBackButton) {
            // EDIT makes the edit activity's onActivityResult do nothing, so the user lands back
            // on the form with its fields.
            setResult(E911AddressEditActivity.EDIT);
            finish();
        } else if (view == mSubmitButton) {
            // After a successful save the button label is the done string; this comparison tells
            // that second press, which only finishes, from a first press, which submits.
            if (mSubmitButton.getText().equals(getText(R.string.done))) {
                finish();
            } else {
                // DONE is set before the request is sent, so a later exit by the done press or the
                // system back key still reports DONE, whether or not the save succeeded.
                setResult(E911AddressEditActivity.DONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(R.string.processing);
                e911ContentView.setVisibility(View.GONE);

                // calls update data request
                DataManager.updateE911AddressRequest(mAddress1TextView.getText().toString(),
                        mAddress2TextView.getText().toString(), mCityTextView.getText().toString(),
                        mStateTextView.getText().toString(), mZipTextView.getText().toString(),
                        this);
            }
        }
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException error) {
        // Forwards by request type and ignores other types; each forwarding method posts a message
        // so that view updates run in dataManagerMessageHandler.
        switch (request) {
            case E911_UPDATE_ADDRESS:
                onUpdateAddressRequestFinished((E911AddressData) data, error);
                break;
            case E911_ADDRESS_DATA:
                onAddressDataRequestFinished((E911AddressData) data, error);
                break;
        }
    }

    private void onUpdateAddressRequestFinished(E911AddressData data, DataException error) {
        if (error != null) {
            dataManagerMessageHandler.sendMessage(Message.obtain(dataManagerMessageHandler,
                    ADDRESS_EXCEPTION_RECEIVED, error));
        } else {
            dataManagerMessageHandler.sendMessage(Message.obtain(dataManagerMessageHandler,
                    ADDRESS_UPDATE_RECEIVED, data));
        }
    }

    /**
     * Failures reuse ADDRESS_EXCEPTION_RECEIVED, so a failed address fetch is recorded under the
     * save metric name, like a failed update.
     */
    private void onAddressDataRequestFinished(E911AddressData data, DataException error) {
        if (error != null) {
            dataManagerMessageHandler.sendMessage(Message.obtain(dataManagerMessageHandler,
                    ADDRESS_EXCEPTION_RECEIVED, error));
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
            // Messages that arrive after finish has been called are ignored.
            if (!isFinishing()) {
                switch (msg.what) {
                    case ADDRESS_UPDATE_RECEIVED:
                        // Hides the spinner shown since onClick before either outcome updates the
                        // screen.
                        mLoadingView.hide();
                        E911AddressData address = (E911AddressData) msg.obj;

                        // isUpdated decides between the confirmation layout and the error state,
                        // and the metric E911_SAVE_ADDRESS records either outcome.
                        if (address.isUpdated()) {
                            Metrics.addTransactionMetric("E911_SAVE_ADDRESS", "",
                                    "success", "");
                            title.setText(R.string.e911_address_validation_title);
                            subTitle.setText("");
                            e911ContentView.setVisibility(View.GONE);
                            e911PageIntro.setText(R.string.e911_address_updated);
                            // Relabeling Submit to done is what the text comparison in onClick
                            // detects, and hiding Back leaves done as the on-screen way out.
                            mSubmitButton.setText(R.string.done);
                            mBackButton.setVisibility(View.GONE);

                        } else {
                            Metrics.addTransactionMetric("E911_SAVE_ADDRESS", "",
                                    "error", "");
                            // A save that returns without isUpdated hides the intro, buttons and
                            // content, leaving only the loading view's error message; the system
                            // back key then finishes with the DONE result already set.
                            e911PageIntroLayout.setVisibility(View.GONE);
                            e911ButtonBar.setVisibility(View.GONE);
                            e911ContentView.setVisibility(View.GONE);
                            mLoadingView.setVisibility(View.VISIBLE);

                            title.setText(R.string.e911_address_validation_issue);
                            subTitle.setText("");
                            mLoadingView
                                    .setErrorState(Html
                                            .fromHtml(getText(R.string.e911_error_connection_error)
                                                    .toString()));

                        }
                        break;
                    case ADDRESS_DATA_RECEIVED:
                        mLoadingView.hide();
                        // Restores every part that the update branches may have hidden and fills
                        // the read-only fields from the reply.
                        e911PageIntroLayout.setVisibility(View.VISIBLE);
                        e911ButtonBar.setVisibility(View.VISIBLE);
                        mBackButton.setVisibility(View.VISIBLE);
                        title.setText(R.string.e911_title);
                        subTitle.setText(R.string.e911_title_subtext);

                        e911ContentView.setVisibility(View.VISIBLE);

                        E911AddressData retrievedAddress = (E911AddressData) msg.obj;
                        mAddress1TextView.setText(retrievedAddress.getAddress1());
                        mAddress2TextView.setText(retrievedAddress.getAddress2());
                        mCityTextView.setText(retrievedAddress.getCity());
                        mStateTextView.setText(retrievedAddress.getState());
                        mZipTextView.setText(retrievedAddress.getZip());
                        break;

                    case ADDRESS_EXCEPTION_RECEIVED:
                        // Records the exception message when msg.obj is an Exception, and an empty
                        // detail otherwise.
                        if ((msg.obj != null) && (msg.obj instanceof Exception)) {
                            Metrics.addTransactionMetric("E911_SAVE_ADDRESS", "",
                                    "error", ((Exception) msg.obj).getMessage());
                        } else {
                            Metrics.addTransactionMetric("E911_SAVE_ADDRESS", "",
                                    "error", "");

                        }
                        // Unlike the update case, the loading view is not hidden first; it is made
                        // visible and switched straight to the connection error state, with the
                        // intro, buttons and form hidden.
                        e911PageIntroLayout.setVisibility(View.GONE);
                        e911ButtonBar.setVisibility(View.GONE);
                        e911ContentView.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);

                        title.setText(R.string.e911_address_validation_issue);
                        subTitle.setText("");
                        mLoadingView.setErrorState(Html
                                .fromHtml(getText(R.string.e911_error_connection_error).toString()));
                        break;

                }

            }
        }
    };
}
