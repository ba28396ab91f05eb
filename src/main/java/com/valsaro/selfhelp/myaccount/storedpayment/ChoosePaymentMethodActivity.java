/*
 * Shows a screen where the user picks a payment amount and a payment method, checks the amount,
 * and opens the next payment screen. onCreate hides the content and asks DataManager for payment
 * information. The result comes back through onDataRequestFinished, is posted to mHandler, and
 * handleMessage calls either the error or the success display. The success path stores
 * mPaymentInfoData, builds mPaymentMethodTypes, and draws the header and both radio groups; the
 * Next button then runs onNextClicked against that stored data. Each payment method's position in
 * mPaymentMethodTypes is also its radio button id, and the stored-payment path relies on this when
 * it reads the list.
 */
package com.valsaro.selfhelp.myaccount.storedpayment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataObject.DataObjectType;
import com.valsaro.selfhelp.data.DataRequest.DataRequestCallback;
import com.valsaro.selfhelp.data.model.AccountTypeData.AccountType;
import com.valsaro.selfhelp.data.model.PaymentInfoData;
import com.valsaro.selfhelp.data.model.PaymentInfoData.PaymentType;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.myaccount.payment.manualpayment.ManPayAccountEntryActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.util.ArrayList;

/**
 * This activity implements Choose Payment method screen for Stored Payment and
 * Manual Payment flow.
 *
 */
public class ChoosePaymentMethodActivity extends Activity implements DataRequestCallback, OnCheckedChangeListener {
    private RadioButton mPayamountdueRB;
    private RadioButton mPaypastdueRB;
    private RadioGroup mRadioGroupPaymentAmount;
    private RadioGroup mRadioGroupPaymentMethodlist;
    private EditText mPayOtherAmountEditText;
    private TextView mAmountdueTV;
    private TextView mFlexacctbalance;
    private TextView mAmountDueDateTV;
    private LoadingView mLoadingView;
    /**
     * Hidden at start and shown by the method-list listener only while the entry with type 101 is
     * checked.
     */
    private View mFinancialNetworks;
    private ScrollView mScrollView;

    /**
     * Holds the chosen amount as text, whichever amount option supplied it; onNextClicked parses
     * it and both next-screen launchers put it in the bundle.
     */
    private String mPayOtherAmount;
    /**
     * Null until displaySuccessState runs, so onNextClicked and the popups that read it assume
     * data has already arrived.
     */
    private PaymentInfoData mPaymentInfoData;
    /**
     * Set to the list size each time showPaymentMethodsList runs.
     */
    private int mTotalPaymentmethods = 0;

    /**
     * Server-supplied payment types followed by the entries added in displaySuccessState; an
     * item's index is also the id of its radio button.
     */
    private final ArrayList<PaymentType> mPaymentMethodTypes = new ArrayList<PaymentType>();

    /**
     * Both bounds are inclusive, because onNextClicked rejects only amounts strictly below or
     * above them; for example 1.00 and 25000.00 pass, while 0.99 and 25000.01 fail.
     */
    private final static float PAYMENT_LOWEST_AMOUNT = 1.00f;
    private final static float PAYMENT_MAX_AMOUNT = 25000.00f;

    /**
     * Message codes for mHandler, chosen in onDataRequestFinished by whether an exception came
     * back.
     */
    private static final int PAYMENTINFO_RECEIVED_DATA = 1;
    private static final int PAYMENTINFO_ERROR = 2;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.choosepaymentmethod_activity);

        mAmountdueTV = (TextView) findViewById(R.id.amount_due);
        mAmountDueDateTV = (TextView) findViewById(R.id.amount_due_date);
        mFlexacctbalance = (TextView) findViewById(R.id.flex_acct_balance);
        mPayamountdueRB = (RadioButton) findViewById(R.id.payamountdueRB);
        mPaypastdueRB = (RadioButton) findViewById(R.id.paypastdueRB);
        mPayOtherAmountEditText = (EditText) findViewById(R.id.pay_other_amount);

        mRadioGroupPaymentAmount = (RadioGroup) findViewById(R.id.paymentamount_radiogroup);
        // The activity itself handles amount-option changes so that the other-amount field is
        // switched on only for its own option.
        mRadioGroupPaymentAmount.setOnCheckedChangeListener(this);

        // Starts disabled; onCheckedChanged enables it only when the other-amount option is
        // checked.
        mPayOtherAmountEditText.setEnabled(false);

        mFinancialNetworks = findViewById(R.id.financial_networks);
        // Hidden until a card entry is checked in the method list.
        mFinancialNetworks.setVisibility(View.GONE);

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        WiFiMonitor.onResume();

        // calls when the back button is clicked
        final View backbutton = findViewById(R.id.back_btn);
        backbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });

        // calls when Next button clicked
        final View nextbutton = findViewById(R.id.next_btn);
        nextbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                onNextClicked();
            }
        });

        // Content and navbar stay hidden while the request runs; displaySuccessState shows both,
        // and displayErrorState shows only the navbar.
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.navbar).setVisibility(View.GONE);

        // initiate data request for paymentinformation
        DataManager.requestPaymentInformationData(ChoosePaymentMethodActivity.this);

        // The loading view shows loading text until mHandler calls hide or setErrorState.
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
    }

    @Override
    public void onPause() {
        super.onPause();
        WiFiMonitor.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        WiFiMonitor.onResume();

    }

    /**
     * Validates the chosen payment amount and payment method, then moves on to the next screen.
     */
    private void onNextClicked() {
        // Each amount option writes its text into mPayOtherAmount; for the other-amount option, a
        // blank result stops here with the invalid-amount popup.
        final int paymentamount_checked_option = mRadioGroupPaymentAmount.getCheckedRadioButtonId();
        switch (paymentamount_checked_option) {
            case R.id.payamountdueRB:
                mPayOtherAmount = mPaymentInfoData.getAmountDue();
                break;
            case R.id.paypastdueRB:
                mPayOtherAmount = mPaymentInfoData.getAmountPastDue();
                break;
            case R.id.payotheramountRB:
                mPayOtherAmount = Utils.checkForCents(mPayOtherAmountEditText.getText().toString());
                if (Utils.isBlank(mPayOtherAmount)) {
                    showPaymentAmountInvalidPopUp();
                    return;
                }
                break;
            // With no known option checked, mPayOtherAmount keeps whatever it held before, and a
            // null value makes parseFloat throw, which leads to the invalid-amount popup.
            default:
                break;
        }

        float chosenPaymentAmount;
        try {
            // For example, entering "." gets past the blank check but fails to parse, so the catch
            // shows the invalid-amount popup.
            chosenPaymentAmount = Float.parseFloat(mPayOtherAmount);
        } catch (final Exception e) {
            // the entered amount can't be converted to float
            // possible entry of "."
            showPaymentAmountInvalidPopUp();
            return;
        }
        // Checks run in this order: range first, then flex balance, then amount due. For example,
        // with 120 due and 150 chosen, the range check passes and the amount-due popup appears.
        if (chosenPaymentAmount < PAYMENT_LOWEST_AMOUNT
                || chosenPaymentAmount > PAYMENT_MAX_AMOUNT) {
            showPaymentAmountInvalidPopUp();

        } else {
            final PaymentType paymentType = getSelectedPaymentType();
            // 104 is the type given to the flex-account entry added in displaySuccessState; that
            // entry needs the amount covered by the flex balance.
            if (paymentType != null && paymentType.type == 104
                    && chosenPaymentAmount > mPaymentInfoData.getFlexAccountBalanceFloat()) {
                // flex account payment chosen but insufficient flex balance
                showPaymentInsufficientFlexBalancePopUp();
                return;
            }

            // An amount above the amount due does not block the payment; the popup asks for
            // confirmation, and its Yes button goes straight to validationPassedGotoNextScreen.
            if (chosenPaymentAmount > mPaymentInfoData.getAmountDueFloat()) {
                // show popup that chosen payment is more than amount due
                showPaymentLargerThanAmountDuePopUp();
                return;
            }

            validationPassedGotoNextScreen();
        }

    }

    /**
     * Opens the screen for the selected payment method.
     */
    private void validationPassedGotoNextScreen() {

        // Stored-payment entries open the review screen; the fixed bank and card entries open
        // manual account entry with their type.
        final PaymentType paymentType = getSelectedPaymentType();
        if (paymentType != null) {
            if (paymentType.isStoredPayment) {
                showStoredPaymentReviewActivity();
            } else {
                // goto mpadebitcredit card/mpacheckingaccount activity
                showManPayAccountEntryActivity(paymentType.type);
            }
        }
    }

    /**
     * Returns the PaymentType stored as the tag of the checked method button, or null when none is
     * checked, since RadioGroup then reports -1.
     */
    private PaymentType getSelectedPaymentType() {
        final int selectedId = mRadioGroupPaymentMethodlist.getCheckedRadioButtonId();
        if (selectedId > -1) {
            final View button = findViewById(selectedId);
            return (PaymentType) button.getTag();
        }
        return null;
    }

    /**
     * Passes the method type, the amount text and a flow value of 501 to
     * ManPayAccountEntryActivity through LoginActivity.showSecureActivity.
     */
    private void showManPayAccountEntryActivity(final int paymentMethodType) {
        // go to mpadebitcredit card/mpacheckingaccount activity
        Class<? extends Activity> activityClazz = null;
        final Bundle bundle = new Bundle();
        bundle.putInt("com.valsaro.selfhelp.PaymentMethod", paymentMethodType);
        bundle.putString("com.valsaro.selfhelp.Amount", mPayOtherAmount);
        bundle.putInt("com.valsaro.selfhelp.PaymentFlow", 501);
        activityClazz = ManPayAccountEntryActivity.class;
        LoginActivity.showSecureActivity(this, activityClazz, bundle, false);
    }

    /**
     * Reads name, number and type from mPaymentMethodTypes by using the checked radio button id as
     * the list index. This works only because showPaymentMethodsList sets each button's id to its
     * position in that list.
     */
    private void showStoredPaymentReviewActivity() {

        final Bundle bundle = new Bundle();
        bundle.putString("com.valsaro.selfhelp.Name",
                mPaymentMethodTypes.get(mRadioGroupPaymentMethodlist.getCheckedRadioButtonId()).name);
        bundle.putString("com.valsaro.selfhelp.AccountNumber",
                mPaymentMethodTypes.get(mRadioGroupPaymentMethodlist.getCheckedRadioButtonId()).number);
        bundle.putInt("com.valsaro.selfhelp.PaymentMethod", // put user selected Payment method
                mPaymentMethodTypes.get(mRadioGroupPaymentMethodlist.getCheckedRadioButtonId()).type);
        bundle.putString("com.valsaro.selfhelp.Amount", mPayOtherAmount);// payment amount read from user selection
        LoginActivity.showSecureActivity(this, StoredPayReviewTermsActivity.class, bundle, false);
    }


    /**
     * Error popup shown when the flex-account entry is chosen for more than the flex balance; its
     * close listener does nothing further.
     */
    private void showPaymentInsufficientFlexBalancePopUp() {
        PopupDialog.create(this, MyAccountApplication.getResString(R.string.error), R.drawable.icon_info,
                MyAccountApplication.getResString(R.string.insufficient_flex_balance_error_message),
                MyAccountApplication.getResString(R.string.close), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                    }
                }, null, null, true);
    }

    /**
     * Fills the message with the two limit constants, so the range shown to the user matches the
     * range onNextClicked enforces.
     */
    private void showPaymentAmountInvalidPopUp() {
        PopupDialog.create(this, MyAccountApplication.getResString(R.string.error), R.drawable.icon_info, String
                .format(MyAccountApplication.getResString(R.string.payment_amount_invalid_message),
                        PAYMENT_LOWEST_AMOUNT, PAYMENT_MAX_AMOUNT), MyAccountApplication.getResString(R.string.close),
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                    }
                }, null, null, true);
    }

    /**
     * Amount due falls back to "0.00" when the formatted value is blank, so the message always has
     * two amounts to show.
     */
    private void showPaymentLargerThanAmountDuePopUp() {

        String amountdue = Utils.checkForCents(mPaymentInfoData.getAmountDue());
        if (Utils.isBlank(amountdue)) {
            amountdue = "0.00";
        }

        final String message = String.format(
                MyAccountApplication.getResString(R.string.payment_larger_than_amountdue_message),
                Utils.checkForCents(mPayOtherAmount), amountdue);

        // Only Yes has a listener, and it continues to the next screen; No has none, so the user
        // stays on this screen.
        PopupDialog.create(this, MyAccountApplication.getResString(R.string.make_payment_title), 0, message,
                MyAccountApplication.getResString(R.string.yes), MyAccountApplication.getResString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        validationPassedGotoNextScreen();
                    }
                }, null, null, true);

    }

    /** Data request callback methods */
    @Override
    public void onDataRequestFinished(final DataObjectType request, final DataObject data, final DataException exception) {

        // The result is not handled here; it goes to mHandler as a Message, with the exception or
        // data as msg.obj, and handleMessage applies it to the views.
        if (exception != null) {
            // error
            mHandler.sendMessage(Message.obtain(mHandler, PAYMENTINFO_ERROR, exception));
        } else {
            // payment information data
            mHandler.sendMessage(Message.obtain(mHandler, PAYMENTINFO_RECEIVED_DATA, data));
        }
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Each change clears and locks the other-amount field, so text typed earlier never carries
        // over to a different option.
        mPayOtherAmountEditText.setText("");

        mPayOtherAmountEditText.setEnabled(false);
        mPayOtherAmountEditText.setFocusable(false);
        mPayOtherAmountEditText.setFocusableInTouchMode(false);

        // The field is unlocked again only for the other-amount option, with focus allowed by
        // touch as well as by key.
        if (group.getCheckedRadioButtonId() == R.id.payotheramountRB) {
            mPayOtherAmountEditText.setEnabled(true);
            mPayOtherAmountEditText.setFocusable(true);
            mPayOtherAmountEditText.setFocusableInTouchMode(true);
        }
    }

    /**
     * make header string with payment info data. this header should be on
     * top-left in choosepaymentmethod screen.
     *
     * @param data payment information to display
     */
    private void makePaymentMethodDisplayHeader(final PaymentInfoData data) {
        // The current balance line always appears, using "0.00" when the formatted amount due is
        // blank.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String amountDue = Utils.checkForCents(data.getAmountDue());
        if (Utils.isBlank(amountDue)) {
            amountDue = "0.00";
        }

        sb = sb.append(getString(R.string.bill_current_balance)).append(" ").append("$").append(amountDue);
        mAmountdueTV.setText(sb);

        // A blank due date hides its line instead of showing an empty label.
        if (Utils.isNotBlank(data.getPaymentDueDate())) {
            SpannableStringBuilder sb1 = new SpannableStringBuilder();
            sb1 = sb1.append(getString(R.string.amount_due_on)).append(" ").append(data.getPaymentDueDate());
            mAmountDueDateTV.setText(sb1);
        } else {
            // in cases where amt is current balance , due date might not be
            // present,hide due date then.
            mAmountDueDateTV.setVisibility(View.GONE);
        }

        // Hidden by default; shown only for FLEXPAY accounts whose formatted flex balance is
        // present and not "0.00".
        mFlexacctbalance.setVisibility(View.GONE);
        if (data.getAccountType() == AccountType.FLEXPAY) {
            // display flex account balance below amount due
            if (Utils.isNotBlank(data.getFlexAccountBalance())
                    && !Utils.checkForCents(data.getFlexAccountBalance()).equals("0.00")) {
                mFlexacctbalance.setVisibility(View.VISIBLE);
                SpannableStringBuilder sb1 = new SpannableStringBuilder();
                sb1 = sb1.append(getString(R.string.flex_acct_balance)).append(" ").append("$")
                        .append(Utils.checkForCents(data.getFlexAccountBalance()));
                mFlexacctbalance.setText(sb1);
            }
        }
    }

    /**
     * @param data payment information used to fill the payment amount options
     */
    private void populateScreen(final PaymentInfoData data) {
        new SpannableStringBuilder();

        if (data != null) {

            // Each amount button starts hidden and is shown only when its formatted amount is
            // present and not "0.00"; the past-due option also needs a POSTPAID account.
            mPayamountdueRB.setVisibility(View.GONE);
            if (Utils.isNotBlank(data.getAmountDue())) {

                if (!Utils.checkForCents(data.getAmountDue()).equals("0.00")) {
                    // display this radiobutton only when amount due >
                    // 0.00
                    mPayamountdueRB.setVisibility(View.VISIBLE);
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    sb = sb.append(getString(R.string.choose_payment_amount_due)).append(" ").append("($")
                            .append(Utils.checkForCents(data.getAmountDue())).append(")");
                    mPayamountdueRB.setText(sb);

                }
            }

            mPaypastdueRB.setVisibility(View.GONE);
            if (data.getAccountType() == AccountType.POSTPAID) {
                // show pay past due amount only when account is post paid .
                if (Utils.isNotBlank(data.getAmountPastDue())) {
                    if (!Utils.checkForCents(data.getAmountPastDue()).equals("0.00")) {
                        SpannableStringBuilder sb = new SpannableStringBuilder();
                        mPaypastdueRB.setVisibility(View.VISIBLE);
                        sb = sb.append(getString(R.string.choose_payment_amount_pay_past_due_amount)).append(" ")
                                .append("($").append(Utils.checkForCents(data.getAmountPastDue())).append(")");
                        mPaypastdueRB.setText(sb);
                    }
                }
            }

            // Checks the first visible RadioButton in the amount group. This fires
            // onCheckedChanged, which sets the state of the other-amount field to match.
            for (int index = 0; index < mRadioGroupPaymentAmount.getChildCount(); index++) {
                final View radiobutton = mRadioGroupPaymentAmount.getChildAt(index);
                if (radiobutton instanceof RadioButton) {
                    if (radiobutton.getVisibility() == View.VISIBLE) {
                        ((RadioButton) radiobutton).setChecked(true);
                        break;
                    }
                }
            }

            // Runs only when data is non-null, so the method list is built after the amount
            // options.
            showPaymentMethodsList(data);
        }

    }

    /**
     * Fills the payment method radio group with one button per payment type.
     */
    private void showPaymentMethodsList(final PaymentInfoData data) {

        // The group is looked up and emptied here, so getSelectedPaymentType and
        // showStoredPaymentReviewActivity can only work after this has run.
        mRadioGroupPaymentMethodlist = (RadioGroup) findViewById(R.id.paymentMethodlist);
        mRadioGroupPaymentMethodlist.removeAllViews();

        final android.widget.RadioGroup.LayoutParams lp = new android.widget.RadioGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (mPaymentMethodTypes != null) {
            mTotalPaymentmethods = mPaymentMethodTypes.size();
            if (mTotalPaymentmethods != 0) {

                for (int position = 0; position < mTotalPaymentmethods; position++) {
                    final PaymentType p = mPaymentMethodTypes.get(position);
                    if (p != null) {
                        final RadioButton radioButton = new RadioButton(this, null, R.attr.radioButton);

                        String cardDisplayName;
                        // Stored entries with a number show the pay-with label, the name, an
                        // asterisk and the result of Utils.getLastnCharacters with 4; other
                        // entries show just the name.
                        if (p.isStoredPayment && !Utils.isBlank(p.number)) {
                            cardDisplayName = getString(R.string.pay_with) + " " + p.name + " *"
                                    + Utils.getLastnCharacters(p.number, 4);
                        } else {
                            cardDisplayName = p.name;
                        }

                        // The id equals the list position; showStoredPaymentReviewActivity uses it
                        // as an index into mPaymentMethodTypes.
                        radioButton.setId(position);
                        radioButton.setButtonDrawable(R.drawable.radio_button);
                        radioButton.setText(cardDisplayName);
                        radioButton.setTag(p);

                        // The same listener is set on the group again for each button, so the last
                        // one set is the one that handles changes.
                        mRadioGroupPaymentMethodlist.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                                boolean display = false;

                                // Looks for the checked button's tag. For type 101 it shows the
                                // financial networks view and scrolls to the bottom after the
                                // pending layout; any other choice, or no choice, hides the view.
                                if (checkedId != -1) {

                                    final int count = group.getChildCount();

                                    for (int i = 0; i < count; i++) {
                                        final RadioButton btn = (RadioButton) group.getChildAt(i);
                                        if (btn.getId() == checkedId) {
                                            if (btn.getTag() != null) {
                                                final PaymentType p = (PaymentType) btn.getTag();
                                                if (p.type == 101) {
                                                    display = true;
                                                    mFinancialNetworks.setVisibility(View.VISIBLE);
                                                    mScrollView.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            mScrollView.fullScroll(View.FOCUS_DOWN);
                                                        }
                                                    });
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                                if (!display) {
                                    mFinancialNetworks.setVisibility(View.GONE);
                                    }
                                }
                            });

                        mRadioGroupPaymentMethodlist.addView(radioButton, lp);
                    }
                }
            }
        }

        // Checking the first button fires the listener set above, so the financial networks view
        // is correct from the start.
        if (mRadioGroupPaymentMethodlist.getChildCount() > 0) {
            final RadioButton btn = (RadioButton) mRadioGroupPaymentMethodlist.getChildAt(0);
            btn.setChecked(true);
        }
    }

    /**
     * Shows the navbar with the Next button hidden, and puts the exception's user message in the
     * loading view.
     */
    private void displayErrorState(final DataException exception) {

        findViewById(R.id.navbar).setVisibility(View.VISIBLE);
        findViewById(R.id.next_btn).setVisibility(View.GONE);
        mLoadingView.setErrorState(exception.getUserMessage());
    }

    /**
     * Builds the method list in a fixed order: server types first, then the flex-account entry
     * when isFlexpay is true, then the bank entry, then the card entry. This order sets each
     * entry's index and radio button id.
     */
    private void displaySuccessState(final PaymentInfoData data) {

        mLoadingView.hide();

        findViewById(R.id.content).setVisibility(View.VISIBLE);
        findViewById(R.id.navbar).setVisibility(View.VISIBLE);
        mPaymentInfoData = data;
        // once paymentinfo value received , display the data in screen
        mPaymentMethodTypes.addAll(data.getPaymentTypes());

        if (data.isFlexpay()) {
            final PaymentType paymentType = new PaymentType();
            paymentType.name = MyAccountApplication.getContext().getString(
                    R.string.choose_payment_method_transfer_from_flex_account);
            paymentType.number = "";
            paymentType.type = 104;
            mPaymentMethodTypes.add(paymentType);
        }

        // adding a fixed entry for Banking Account
        final PaymentType paymentType = new PaymentType();
        paymentType.name = MyAccountApplication.getContext().getString(R.string.manual_payment_bankingacct_check);
        paymentType.number = "";
        paymentType.type = 102;
        paymentType.isStoredPayment = false;
        mPaymentMethodTypes.add(paymentType);

        // adding a fixed entry for Credit/Debit Card
        final PaymentType paymentType1 = new PaymentType();
        paymentType1.name = MyAccountApplication.getContext().getString(R.string.manual_payment_atm_debit_credit_card);
        paymentType1.number = "";
        paymentType1.type = 101;
        paymentType1.isStoredPayment = false;
        mPaymentMethodTypes.add(paymentType1);

        // The header and radio groups are drawn only after mPaymentInfoData and the full method
        // list are in place.
        makePaymentMethodDisplayHeader(mPaymentInfoData);
        populateScreen(mPaymentInfoData);
    }

    /**
     * A Handler made with no arguments uses the Looper of the thread that creates the activity, so
     * view updates from handleMessage run on that thread.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            // Message codes that are not listed are ignored.
            switch (msg.what) {
                case PAYMENTINFO_RECEIVED_DATA:
                    displaySuccessState((PaymentInfoData) msg.obj);
                    break;
                case PAYMENTINFO_ERROR:
                    displayErrorState((DataException) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
