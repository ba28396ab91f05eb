/*
 * Shows the account's billing summary and a page of billing actions chosen by account type
 * (postpaid, flexpay, prepaid, or business/government). requestData starts a fetch through
 * DataManager. The result arrives in onDataRequestFinished, and its outcome ends in onDataReceived
 * or onExceptionReceived, which set mDataStatus and fill the summary text. Tapping an action that
 * needs billing data records it in mItemClicked and goes through processItemClick. If data is
 * still loading, a loading dialog is shown and the pending action is replayed or turned into an
 * error popup once the fetch finishes. Actions that need no data start their activity at once.
 */
package com.valsaro.selfhelp.myaccount;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.AccountTypeData.AccountType;
import com.valsaro.selfhelp.data.model.BillingData;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.myaccount.easypay.EasyPayPaymentDetailsActivity;
import com.valsaro.selfhelp.myaccount.easypay.EasyPaySetupActivity;
import com.valsaro.selfhelp.myaccount.paperless.PaperlessBillingSignUpActivity;
import com.valsaro.selfhelp.myaccount.payment.redeemcoupon.CouponEntryActivity;
import com.valsaro.selfhelp.myaccount.payment.vestarefill.VestaMethodsActivity;
import com.valsaro.selfhelp.myaccount.storedpayment.ChoosePaymentMethodActivity;
import com.valsaro.selfhelp.myaccount.wificalling.E911AddressEditActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.ViewUtils;
import com.valsaro.selfhelp.view.control.LoadingDialog;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

/**
 * Serves as its own click listener for every action row: each row's view id is replaced with one
 * of the integer constants below, so onClick can switch on view ids.
 */
public class BillingActivity extends MyAccountAbstractActivity implements DataRequest.DataRequestCallback,
        View.OnClickListener {
    /**
     * Values for mDataStatus. processItemClick reads them to decide whether a tap waits, fails or
     * proceeds.
     */
    private static final int BILLING_SUMMARY_LOADING = 0;
    private static final int BILLING_SUMMARY_RECEIVED_DATA = 1;
    private static final int BILLING_SUMMARY_ERROR = 2;

    /**
     * Ids assigned to action rows by populateListItem. The POSTPAID and FLEXPAY variants of one
     * action share handling in onClick and showItemDetails. Every page's E911 row uses
     * E911_ADDRESS_MANAGER_POSTPAID.
     */
    private static final int PAY_NOW_POSTPAID = 100;
    private static final int PAY_NOW_FLEXPAY = 101;
    private static final int PAPERLESS_BILLING_POSTPAID = 110;
    private static final int PAPERLESS_BILLING_FLEXPAY = 111;
    private static final int PAYMENT_HISTORY_POSTPAID = 120;
    private static final int PAYMENT_HISTORY_FLEXPAY = 121;
    private static final int REFILL_FLEXPAY = 130;
    private static final int REFILL_PREPAID = 131;
    private static final int REDEEM_COUPON_FLEXPAY = 140;
    private static final int REDEEM_COUPON_PREPAID = 141;
    private static final int BILLING_HISTORY_POSTPAID = 160;
    private static final int BILLING_HISTORY_FLEXPAY = 161;
    private static final int EASYPAY_SETUP_POSTPAID = 150;
    private static final int EASYPAY_SETUP_FLEXPAY = 151;
    private static final int E911_ADDRESS_MANAGER_POSTPAID = 170;

    /**
     * The four alternative action pages. requestData and displayBillingSummaryDetails set their
     * visibility from the account type.
     */
    private LinearLayout postpaidPage;
    private LinearLayout flexpayPage;
    private LinearLayout prepaidPage;
    private LinearLayout busGovtPage;

    private BillingData mBillingData;
    /**
     * The action id waiting for billing data, or -1 when nothing is pending. showItemDetails
     * resets it to -1 after acting on it.
     */
    private int mItemClicked = -1; // flexpay or postpaid item
    /**
     * Starts as loading, so a tap before any fetch result opens the loading dialog.
     */
    private int mDataStatus = BILLING_SUMMARY_LOADING;
    /**
     * Copied from BillingData.isStorePaymentEnabled. It decides whether Pay Now opens the in-app
     * payment flow or the browser prompt.
     */
    private boolean isStoredPayment;

    /**
     * Error text kept from the failed fetch, so showItemErrorPopup can show it later.
     */
    private CharSequence mErrorMessage;
    /**
     * Set only when data arrives. processItemClick checks it for the business/government case.
     */
    private AccountType mAccountType;
    private LoadingDialog mDialog;
    private View mPostpaidBillingList;
    private View mFlexPayBillingList;
    private TextView billSummaryView;
    /**
     * Balance passed to the coupon screen. It holds the flexpay refill balance or the prepaid
     * current balance, depending on which page was last filled.
     */
    private String mAccountBalance;
    /**
     * The last summary text shown. It is passed to BillingHistoryActivity as the bill header, and
     * it is null until a summary has been displayed.
     */
    private SpannableStringBuilder mBillingSummaryHeaderData;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.billing_main);

        mDialog = new LoadingDialog(this);
        // The two summary rows must be captured before setupBillingList runs. That method replaces
        // their view ids, after which findViewById with the layout ids would no longer find them.
        postpaidPage = (LinearLayout) findViewById(R.id.postpaid_page);
        flexpayPage = (LinearLayout) findViewById(R.id.flexpay_page);
        prepaidPage = (LinearLayout) findViewById(R.id.prepaid_page);
        busGovtPage = (LinearLayout) findViewById(R.id.postpaid_bus_govt_page);
        mPostpaidBillingList = findViewById(R.id.list_postpaid_billing_content);
        mFlexPayBillingList = findViewById(R.id.list_flexpay_billing_content);
        setupBillingList();

        // mLoadingView and mContentView are not declared here. The content view doubles as the
        // plain summary text view used for prepaid accounts.
        mLoadingView = (LoadingView)findViewById(R.id.loading_view);
        mContentView = findViewById(R.id.billing_content);
        billSummaryView = (TextView) mContentView;
        Metrics.addPageMetric("MAM", "MAB");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 5:
                mDialog.setTitle(getText(R.string.app_name));
                mDialog.setMessage(getText(R.string.loading));
                return mDialog;
            case 8:
                return PopupDialog.create(this, getString(R.string.make_payment_title), R.drawable.icon_info,
                    getString(R.string.bill_easypay_paynow_warning), getString(R.string.yes), getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LoginActivity.showSecureActivity(BillingActivity.this, ChoosePaymentMethodActivity.class, false);
                        }
                    }, null, null, false);
            }

        return super.onCreateDialog(id);
    }

    /**
     * Fills a row's caption and description, makes this activity its click listener and overwrites
     * its view id with the action constant. Each row must be looked up by its layout id before
     * this call, because afterwards that id no longer matches.
     */
    private void populateListItem(LinearLayout view, int resTitle, int resDescr, int id) {
        TextView toptext = (TextView) view.findViewById(R.id.caption_text);
        toptext.setText(resTitle);
        TextView bottomtext = (TextView) view.findViewById(R.id.description_text);
        bottomtext.setText(resDescr);
        view.setOnClickListener(this);
        view.setId(id);
    }

    /**
     * A null listView means the prepaid case: the text goes into the standalone summary view.
     * Otherwise the standalone view is hidden, the row's caption is hidden and the summary
     * replaces the row's description. In both cases the text is remembered for the billing history
     * screen.
     */
    private void showBillSummaryData(View listView, SpannableStringBuilder text) {
        if (listView == null) {
            billSummaryView.setText(text);
            billSummaryView.setVisibility(View.VISIBLE);
        } else {
            billSummaryView.setVisibility(View.GONE);
            TextView tv = (TextView) listView.findViewById(R.id.caption_text);
            tv.setVisibility(View.GONE);
            tv = (TextView) listView.findViewById(R.id.description_text);
            tv.setText(text);
        }
        mBillingSummaryHeaderData = text;
    }

    /**
     * Each lookup is scoped to its page, because the E911 row uses the same layout id on all four
     * pages.
     */
    private void setupBillingList() {

        LinearLayout view = (LinearLayout) postpaidPage.findViewById(R.id.e911_address_manager);
        populateListItem(view, R.string.e911_billing_summary_title, R.string.e911_billing_summary_summary, E911_ADDRESS_MANAGER_POSTPAID);

        view = (LinearLayout) postpaidPage.findViewById(R.id.list_postpaid_billing_content);
        populateListItem(view, R.string.bill_reminder_alert_caption, R.string.bill_reminder_caption, BILLING_HISTORY_POSTPAID);

        view = (LinearLayout) postpaidPage.findViewById(R.id.list_postpaid_pay_now);
        populateListItem(view, R.string.pay_now, R.string.bill_paynow_note, PAY_NOW_POSTPAID);

        view = (LinearLayout) postpaidPage.findViewById(R.id.list_postpaid_paperless_billing);
        populateListItem(view, R.string.bill_paperless_billing, R.string.bill_paperless_note, PAPERLESS_BILLING_POSTPAID);

        view = (LinearLayout) postpaidPage.findViewById(R.id.list_postpaid_payment_history);
        populateListItem(view, R.string.bill_view_history, R.string.bill_paymenthistory_note, PAYMENT_HISTORY_POSTPAID);

        view = (LinearLayout) postpaidPage.findViewById(R.id.list_postpaid_easypay);
        populateListItem(view, R.string.bill_easypay, R.string.bill_easypay_note, EASYPAY_SETUP_POSTPAID);

        view = (LinearLayout) flexpayPage.findViewById(R.id.e911_address_manager);
        populateListItem(view, R.string.e911_billing_summary_title, R.string.e911_billing_summary_summary, E911_ADDRESS_MANAGER_POSTPAID);

        view = (LinearLayout) flexpayPage.findViewById(R.id.list_flexpay_billing_content);
        populateListItem(view, R.string.bill_reminder_alert_caption, R.string.bill_reminder_caption, BILLING_HISTORY_FLEXPAY);

        view = (LinearLayout) flexpayPage.findViewById(R.id.list_flexpay_pay_now);
        populateListItem(view, R.string.pay_now, R.string.bill_paynow_note, PAY_NOW_FLEXPAY);

        view = (LinearLayout) flexpayPage.findViewById(R.id.list_flexpay_paperless_billing);
        populateListItem(view, R.string.bill_paperless_billing, R.string.bill_paperless_note, PAPERLESS_BILLING_FLEXPAY);

        view = (LinearLayout) flexpayPage.findViewById(R.id.list_flexpay_payment_history);
        populateListItem(view, R.string.bill_view_history, R.string.bill_paymenthistory_note, PAYMENT_HISTORY_FLEXPAY);

        view = (LinearLayout) flexpayPage.findViewById(R.id.list_flexpay_easypay);
        populateListItem(view, R.string.bill_easypay, R.string.bill_easypay_note, EASYPAY_SETUP_FLEXPAY);

        view = (LinearLayout) flexpayPage.findViewById(R.id.list_flexpay_refill);
        populateListItem(view, R.string.bill_refill, R.string.bill_refill_note, REFILL_FLEXPAY);

        view = (LinearLayout) flexpayPage.findViewById(R.id.list_flexpay_coupon);
        populateListItem(view, R.string.bill_coupon, R.string.bill_coupon_descr, REDEEM_COUPON_FLEXPAY);

        view = (LinearLayout) prepaidPage.findViewById(R.id.e911_address_manager);
        populateListItem(view, R.string.e911_billing_summary_title, R.string.e911_billing_summary_summary, E911_ADDRESS_MANAGER_POSTPAID);

        view = (LinearLayout) prepaidPage.findViewById(R.id.list_prepaid_refill);
        populateListItem(view, R.string.bill_refill, R.string.bill_refill_note, REFILL_PREPAID);

        view = (LinearLayout) prepaidPage.findViewById(R.id.list_prepaid_coupon);
        populateListItem(view, R.string.bill_coupon, R.string.bill_coupon_descr, REDEEM_COUPON_PREPAID);

        //business and government page
        view = (LinearLayout) busGovtPage.findViewById(R.id.e911_address_manager);
        populateListItem(view, R.string.e911_billing_summary_title, R.string.e911_billing_summary_summary, E911_ADDRESS_MANAGER_POSTPAID);
    }

    /**
     * With data still loading, only the loading dialog opens; onDataReceived later dismisses it
     * and calls showItemDetails for the stored mItemClicked. After an error, the saved message is
     * offered instead. Business/government accounts get a fixed message and the as-of line is
     * cleared. Only loaded data for other account types reaches showItemDetails.
     */
    private void processItemClick() {
        if (mDataStatus == BILLING_SUMMARY_LOADING) {
            showItemLoadingPopup();
        } else {
            if (mDataStatus == BILLING_SUMMARY_ERROR) {
                showItemErrorPopup();
            } else if (mAccountType == AccountType.POSTPAID_BUSINESS_GOVERNMENT) {
                PopupDialog.create(this, getString(R.string.error), 0, getString(R.string.bill_govt_msg),
                    getString(R.string.ok), null, null, null, null, true);
                setAsOfTime(null);
            } else {
                showItemDetails();
            }
        }

    }

    /**
     * Pay Now, paperless, refill, coupon and EasyPay taps depend on billing data, so they are
     * stored and routed through processItemClick. Payment history, billing history and E911 open
     * immediately, whatever the fetch state.
     */
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case PAY_NOW_POSTPAID:
            case PAY_NOW_FLEXPAY:
                mItemClicked = id;
                processItemClick();
                break;
            case PAPERLESS_BILLING_POSTPAID:
            case PAPERLESS_BILLING_FLEXPAY:
                mItemClicked = id;
                processItemClick();
                break;
            case PAYMENT_HISTORY_POSTPAID:
            case PAYMENT_HISTORY_FLEXPAY:
                startActivity(new Intent(this, PaymentHistoryActivity.class));
                break;

            case BILLING_HISTORY_POSTPAID:
            case BILLING_HISTORY_FLEXPAY: {
                Intent intent = new Intent(this, BillingHistoryActivity.class);

                Bundle bundle = new Bundle();
                // Sends the as-of text exactly as displayed, prefix included, or an empty string
                // after it was cleared. The header can be null if no summary has been shown yet.
                bundle.putString("com.valsaro.selfhelp.AS_OF", getAsOfTime());
                CharSequence chr = mBillingSummaryHeaderData;
                bundle.putCharSequence("com.valsaro.selfhelp.BILL_HDR", chr);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }

            case REDEEM_COUPON_FLEXPAY:
            case REDEEM_COUPON_PREPAID:
            case REFILL_FLEXPAY:
            case REFILL_PREPAID:
                mItemClicked = id;
                processItemClick();
                break;

            case EASYPAY_SETUP_POSTPAID:
            case EASYPAY_SETUP_FLEXPAY:
                mItemClicked = id;
                processItemClick();
                break;

            case E911_ADDRESS_MANAGER_POSTPAID: {
                Intent intent = new Intent(this, E911AddressEditActivity.class);
                startActivity(intent);
                break;
            }

            default:
                break;
        }
    }

    private void showItemLoadingPopup() {
        showDialog(5);
    }

    /**
     * Does nothing when no action is pending, so a fetch error with no tap waiting shows no popup.
     * mItemClicked is not reset here.
     */
    private void showItemErrorPopup() {
        if (mItemClicked != -1) {
            PopupDialog.create(this, getString(R.string.error), 0, mErrorMessage, getString(R.string.ok), null, null,
                    null, null, true);
        }
    }

    /**
     * Acts on the action stored in mItemClicked, then clears it so a later data arrival does not
     * run it again. For Pay Now, stored payments with EasyPay active ask for confirmation via
     * dialog 8. Stored payments without EasyPay go straight to choosing a method. Without stored
     * payments, the user is offered the browser.
     */
    private void showItemDetails() {
        if (mItemClicked != -1) {
            switch (mItemClicked) {
                case PAY_NOW_POSTPAID:
                case PAY_NOW_FLEXPAY:
                    if (isStoredPayment) {
                        if (mBillingData.hasEasyPay()) {
                            showDialog(8);
                        } else {
                            LoginActivity.showSecureActivity(this, ChoosePaymentMethodActivity.class, false);
                        }
                    } else {
                        openPayNowDialogPrompt();
                    }
                    break;
                case PAPERLESS_BILLING_POSTPAID:
                case PAPERLESS_BILLING_FLEXPAY:
                    LoginActivity.showSecureActivity(this, PaperlessBillingSignUpActivity.class, true);
                    break;
                case REFILL_FLEXPAY:
                case REFILL_PREPAID:
                    LoginActivity.showSecureActivity(this, VestaMethodsActivity.class, false);
                    break;
                case REDEEM_COUPON_FLEXPAY:
                case REDEEM_COUPON_PREPAID: {
                    Bundle bundle = new Bundle();
                    // The balance is passed as text. It may be null if no flexpay or prepaid data
                    // was shown.
                    bundle.putString("com.valsaro.selfhelp.account_balance", mAccountBalance);
                    LoginActivity.showSecureActivity(this, CouponEntryActivity.class, bundle, false);
                }
                    break;

                case EASYPAY_SETUP_POSTPAID:
                case EASYPAY_SETUP_FLEXPAY:
                    // Only this case checks mBillingData for null. With EasyPay active it opens
                    // the details screen. Otherwise it opens setup with the balance, past-due and
                    // days-until-payment values from the current billing data.
                    if (mBillingData != null) {
                        if (mBillingData.hasEasyPay()) {
                            LoginActivity.showSecureActivity(this, EasyPayPaymentDetailsActivity.class, true);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("com.valsaro.selfhelp.HasBalance", mBillingData.getHasBalance());
                            bundle.putBoolean("com.valsaro.selfhelp.HasPastDueAmount", mBillingData.getHasPastDueAmount());
                            bundle.putInt("com.valsaro.selfhelp.DaysUntilPaymentDate",
                                mBillingData.getDaysUntilPaymentDate());
                            LoginActivity.showSecureActivity(this, EasyPaySetupActivity.class, bundle, true);
                        }
                    }
                    break;
                default:
                    break;
            }
            mItemClicked = -1;
        }

    }

    /**
     * Business/government accounts skip the fetch entirely and show their fixed page and message.
     * Other types enter the loading state and request billing data. For UNKNOWN all pages are
     * hidden, and for PREPAID the prepaid page is shown early. The postpaid and flexpay pages keep
     * their current visibility until displayBillingSummaryDetails runs.
     */
    public void requestData() {
        AccountType accountType = MyAccountPersistence.getAccountType();
        if (accountType == AccountType.POSTPAID_BUSINESS_GOVERNMENT) {
            postpaidPage.setVisibility(View.GONE);
            flexpayPage.setVisibility(View.GONE);
            prepaidPage.setVisibility(View.GONE);
            busGovtPage.setVisibility(View.VISIBLE);
            billSummaryView.setText(R.string.bill_govt_msg);
            // Passes 1, the same value displayBillingSummaryDetails uses when data is shown, since
            // this account type has no summary to load.
            setStateVisibility(1);
            setAsOfTime(null);
        } else {
            if (accountType == AccountType.UNKNOWN) {
                postpaidPage.setVisibility(View.GONE);
                flexpayPage.setVisibility(View.GONE);
                prepaidPage.setVisibility(View.GONE);
                busGovtPage.setVisibility(View.GONE);
            } else {
                if (accountType == AccountType.PREPAID) {
                    postpaidPage.setVisibility(View.GONE);
                    flexpayPage.setVisibility(View.GONE);
                    prepaidPage.setVisibility(View.VISIBLE);
                    busGovtPage.setVisibility(View.GONE);
                }
            }
            setStateVisibility(0);

            // Reset before the request, so taps during the fetch wait for the new result rather
            // than acting on older data.
            mDataStatus = BILLING_SUMMARY_LOADING;

            DataManager.requestBillingActivityData(this);
        }

    }

    /**
     * Any non-null exception wins over the data object. Both handlers are defined outside this
     * class.
     */
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception) {
        if (exception != null) {
            handleDataError(exception);
        } else {
            handleDataReceived(data);
        }
    }

    /**
     * Clears the as-of line and summary text. It keeps the message for later error popups and
     * switches the state view to 2, with the message attached.
     */
    protected void displayBillingSummaryErrorState(CharSequence exception) {

        setAsOfTime(null);
        billSummaryView.setText("");
        mErrorMessage = exception;
        setStateVisibility(2, mErrorMessage);
    }

    /**
     * Stores the stored-payment flag and account type that click handling relies on, then shows
     * the matching page and fills its summary. busGovtPage is made visible only in the
     * business/government branch. Its visibility is not touched for other types, and an unmatched
     * type leaves every page as it was.
     */
    protected void displayBillingSummaryDetails(BillingData data) {
        setStateVisibility(1);

        isStoredPayment = data.isStorePaymentEnabled();
        mAccountType = data.getAccountType();

        if (mAccountType == AccountType.POSTPAID_BUSINESS_GOVERNMENT) {
            postpaidPage.setVisibility(View.GONE);
            flexpayPage.setVisibility(View.GONE);
            prepaidPage.setVisibility(View.GONE);
            busGovtPage.setVisibility(View.VISIBLE);
            billSummaryView.setText(R.string.bill_govt_msg);
            setAsOfTime(null);
        } else {
            if (mAccountType == AccountType.POSTPAID) {
                postpaidPage.setVisibility(View.VISIBLE);
                flexpayPage.setVisibility(View.GONE);
                prepaidPage.setVisibility(View.GONE);
                showPostPaidData(data);
            } else {
                if (mAccountType == AccountType.FLEXPAY) {
                    postpaidPage.setVisibility(View.GONE);
                    flexpayPage.setVisibility(View.VISIBLE);
                    prepaidPage.setVisibility(View.GONE);
                    showFlexpayData(data);

                } else {
                    if (mAccountType == AccountType.PREPAID) {
                        postpaidPage.setVisibility(View.GONE);
                        flexpayPage.setVisibility(View.GONE);
                        prepaidPage.setVisibility(View.VISIBLE);
                        showPrepaidData(data);
                    }

                }
            }
        }
    }

    /**
     * Displays the data for Flexpay, when applicable
     */
    private void showFlexpayData(BillingData data) {
        // For example, with a balance, a cycle end date and a due date, the text reads: newline,
        // continue-service text, space, through text directly followed by the end date, space,
        // please-pay text, space, currency symbol, the balance, space, by text, space, the due
        // date, and a period. Without an end date a comma replaces the through part. Without a
        // balance, only the no-payment text is used and no leading newline is added.
        SpannableStringBuilder text = new SpannableStringBuilder();

        setAsOfTime(data.getAsOfTime());

        // account balance
        if (data.getHasBalance()) {

            text.append('\n');
            text.append(getString(R.string.bill_continue_service));

            if (Utils.isNotBlank(data.getFlexpayNextBillCycleEndDate())) {
                text.append(' ').append(getString(R.string.bill_through));
                text.append(data.getFlexpayNextBillCycleEndDate());
            } else {
                text.append(',');
            }

            text.append(' ').append(getString(R.string.bill_please_pay)).append(' ');
            text.append(getString(R.string.currency_symbol));
            text.append(Utils.checkForCents(data.getCurrentBalance()));

            if (Utils.isNotBlank(data.getPaymentDueDate())) {
                text.append(' ').append(getString(R.string.bill_by)).append(' ');
                text.append(data.getPaymentDueDate());
            }
            text.append('.');
        } else {
            text.append(getString(R.string.no_payment_due));
        }

        // Flexpay balance
        text.append('\n');
        text.append(getString(R.string.flex_acct_balance)).append(' ');
        text.append(getString(R.string.currency_symbol) + Utils.checkForCents(data.getFlexpayRefillBalance()));
        // Keeps the same refill balance for the coupon screen, without the currency symbol.
        mAccountBalance = Utils.checkForCents(data.getFlexpayRefillBalance());

        showBillSummaryData(mFlexPayBillingList, text);
    }

    private void showPostPaidData(BillingData data) {

        SpannableStringBuilder text = new SpannableStringBuilder();
        setAsOfTime(data.getAsOfTime());

        // Display current balance
        String currentBalance = data.getCurrentBalance();
        // Colour used both for the current balance and for the past-due line.
        int magenta = getResources().getColor(R.color.highlight_magenta);

        // When the current balance is null, both the balance and due-date lines are left out, and
        // the text begins with the cycle start date.
        if (currentBalance != null) {

            // display the balance
            ViewUtils.appendStyledText(text, getString(R.string.bill_current_balance) + " " + getString(
                            R.string.currency_symbol) + Utils.checkForCents(currentBalance), new ForegroundColorSpan(magenta),
                    new RelativeSizeSpan(1.3f));

            // if there is a balance, show the due date, if available
            text.append('\n');
            // The due date line appears only when there is a balance and the date is not blank.
            // Its trailing newline keeps the cycle start date on its own line.
            if (data.getHasBalance()) {

                String paymentDueDate = data.getPaymentDueDate();
                if (Utils.isNotBlank(paymentDueDate)) {
                    text.append(getString(R.string.bill_due_on));
                    text.append(' ').append(paymentDueDate);
                    text.append('\n');
                }
            }
        }

        // Always shown. The date is appended even if it is null or blank.
        text.append(getString(R.string.new_bill_cycle_start_date));
        text.append(' ').append(data.getMinutesStartDate());

        if (data.getHasPastDueAmount()) {
            String pastdueamount = "\n" + getString(R.string.bill_past_due) + " " + getString(
                    R.string.currency_symbol) + Utils.checkForCents(data.getPastDueAmount());
            ViewUtils.appendColoredText(text, pastdueamount, magenta);
        }

        // A last payment is shown only when the value is non-empty and its formatted form is not
        // exactly "0.00", so a zero payment adds no line.
        String lastPay = data.getLastPaymentReceived();
        if (Utils.isNotEmpty(lastPay)) {
            lastPay = Utils.checkForCents(lastPay);
            if (!lastPay.equals("0.00")) {
                text.append('\n');
                text.append(getString(R.string.bill_last_payment_rcvd));
                text.append(' ').append(getString(R.string.currency_symbol));
                text.append(Utils.checkForCents(lastPay));
            }

        }

        showBillSummaryData(mPostpaidBillingList, text);
    }

    /**
     * Prepaid uses no action row for the summary, so a null list view sends the text to the
     * standalone summary view. The balance is appended as received, without the cents formatting
     * used on the other pages.
     */
    private void showPrepaidData(BillingData data) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        setAsOfTime(data.getAsOfTime());

        // Billing Balance
        if (Utils.isNotBlank(data.getCurrentBalance())) {
            text.append(getString(R.string.prepaid_billing_balance));
            text.append(' ').append(getString(R.string.currency_symbol)).append(data.getCurrentBalance());
        }

        // Renewal message for monthly plan?
        if (data.isMonthlyPlan() && Utils.isNotBlank(data.getPrepaidRenewalDate())) {

            text.append('\n');
            text.append(getString(R.string.prepaid_next_charge) + ":");
            text.append(' ').append(data.getPrepaidRenewalDate());
        }

        // The raw current balance, possibly null or blank, is what the coupon screen receives for
        // prepaid accounts.
        mAccountBalance = data.getCurrentBalance();
        showBillSummaryData(null, text);
    }

    /**
     * A null or blank time clears the line, so setAsOfTime(null) and setAsOfTime("") have the same
     * effect.
     */
    private void setAsOfTime(String asOfTime) {
        TextView textView = (TextView) findViewById(R.id.as_of);
        if (Utils.isNotBlank(asOfTime)) {
            textView.setText(getString(R.string.account_as_of) + " " + asOfTime);
        } else {
            textView.setText("");
        }
    }

    /**
     * Reads back the displayed label, including the as-of prefix, rather than the raw time. It
     * returns an empty string after the line was cleared.
     */
    private String getAsOfTime() {
        TextView textView = (TextView) findViewById(R.id.as_of);
        return textView.getText().toString();
    }

    /**
     * OK opens a billing web page through an ACTION_VIEW intent; Cancel does nothing. The intent
     * is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK because that
     * context is not an activity.
     */
    private void openPayNowDialogPrompt() {
        PopupDialog.create(BillingActivity.this, getString(R.string.pay_now), R.drawable.icon_info,
                getString(R.string.bill_pay_now_message), getString(R.string.ok), getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent CallIntent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("https://account.example/Pda/Billing"));
                        CallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyAccountApplication.getContext().startActivity(CallIntent);
                    }
                }, null, null, true);
    }

    /**
     * The status and billing data are set before the page is drawn. If the loading dialog is
     * showing, a tap arrived during the fetch, so the dialog is dismissed and the pending action
     * is carried out with the new data.
     */
    protected void onDataReceived(DataObject data) {
        mDataStatus = BILLING_SUMMARY_RECEIVED_DATA;
        mBillingData = (BillingData) data;
        displayBillingSummaryDetails((BillingData) data);

        if (mDialog.isShowing()) {
            dismissDialog(5);
            showItemDetails();
        }
    }
    
    @Override
    protected void onExceptionReceived(CharSequence errorText) {
        mDataStatus = BILLING_SUMMARY_ERROR;
        mBillingData = null;

        displayBillingSummaryErrorState(errorText);
        setAsOfTime("");

        if (mDialog.isShowing()) {
            dismissDialog(5);
            showItemErrorPopup();
        }
    }
}
