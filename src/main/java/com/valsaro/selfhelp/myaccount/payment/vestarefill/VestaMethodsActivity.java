/*
 * Loads payment options for an account refill, shows them as two radio lists, and hands the chosen
 * amount and payment method to the next secure screen. onCreate hides the content, shows a loading
 * state and starts the data request. The result comes back through onDataRequestFinished and is
 * posted to mHandler, which either shows an error or builds both lists from the data. When Next is
 * clicked, the tags on the two checked buttons choose the amount and the route: a manual card
 * entry screen, or a stored-method screen for cards or banking. mVestPaymentMethodsData and the
 * two RadioGroup fields are set only when data is displayed, and onNextClick and the payment
 * builders read them.
 */
package com.valsaro.selfhelp.myaccount.payment.vestarefill;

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
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataObject.DataObjectType;
import com.valsaro.selfhelp.data.DataRequest.DataRequestCallback;
import com.valsaro.selfhelp.data.model.VestaPaymentMethodsData;
import com.valsaro.selfhelp.data.model.VestaPaymentMethodsData.OpenPricePoint;
import com.valsaro.selfhelp.data.model.VestaPaymentMethodsData.PaymentType;
import com.valsaro.selfhelp.data.model.VestaPaymentMethodsData.PricePoint;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.myaccount.payment.manualpayment.ManPayAccountEntryActivity;
import com.valsaro.selfhelp.myaccount.payment.manualpayment.ManPayCardValidationActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

public class VestaMethodsActivity extends Activity implements DataRequestCallback, OnCheckedChangeListener {

    /**
     * Message codes for mHandler. The first carries a VestaPaymentMethodsData in msg.obj and the
     * second carries a DataException.
     */
    private static final int VESTA_METHODS_RECEIVED_DATA = 1;
    private static final int VESTA_METHODS_CARD_ERROR = 2;
    /**
     * Set in displayVestaMethodsPaymentDetails. Both payment builders read its account number into
     * the outgoing bundle.
     */
    private VestaPaymentMethodsData mVestPaymentMethodsData;
    private RadioGroup mDenominatorRadioGroup;
    private RadioGroup mPaymentMethodsRadioGroup;
    private LoadingView mLoadingView;
    private LinearLayout navBarLL;
    /**
     * A Handler built with no Looper binds to the thread that creates it, here the activity's
     * thread. Work posted from onDataRequestFinished therefore touches views on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VESTA_METHODS_RECEIVED_DATA:
                    displayVestaMethodsPaymentDetails((VestaPaymentMethodsData) msg.obj);
                    break;
                case VESTA_METHODS_CARD_ERROR:
                    displayErrorState(((DataException) msg.obj).getUserMessage());
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vesta_methods_activity);
        // The other amount field starts disabled. onCheckedChanged enables it only while the other
        // amount radio button is checked.
        findViewById(R.id.pay_other_amount).setEnabled(false);
        RadioGroup rbg = (RadioGroup) findViewById(R.id.denominatorList);
        // Only the denominator group reports to onCheckedChanged. The payment methods group has no
        // listener.
        rbg.setOnCheckedChangeListener(this);
        WiFiMonitor.onResume();
        // The content stays hidden until displayVestaMethodsPaymentDetails succeeds. On failure
        // only the loading view's error state is shown.
        findViewById(R.id.content).setVisibility(View.GONE);
        navBarLL = (LinearLayout) findViewById(R.id.buttons_ll);
        View cancelbutton = navBarLL.findViewById(R.id.back_btn);
        cancelbutton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        View nextbutton = navBarLL.findViewById(R.id.next_btn);
        nextbutton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                onNextClick();
            }
        });
        // The reply is queued through mHandler, so a message sent during this call is handled
        // after onCreate returns. By then mLoadingView is assigned.
        DataManager.requestVestaPaymentMethodsData(this);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
    }

    protected void onNextClick() {
        // A denominator tag is either a PricePoint or an OpenPricePoint. A payment method tag is a
        // PaymentType, or null for the manual card entry button added last in
        // collectMethodPaymentTypes.
        Object pricePoint = findViewById(mDenominatorRadioGroup.getCheckedRadioButtonId()).getTag();
        PaymentType paymentMethod = (PaymentType) findViewById(mPaymentMethodsRadioGroup.getCheckedRadioButtonId()).getTag();
        if (pricePoint instanceof OpenPricePoint) {
            String price;
            price = ((EditText) findViewById(R.id.pay_other_amount)).getText().toString();
            // The normalized text is what gets checked, parsed and later sent.
            // makeManualVestaPayment and makeStoredVestaPayment apply the same call, so the sent
            // amount matches the validated one.
            price = Utils.checkForCents(price);
            if (Utils.isBlank(price)) {
                showPaymentAmountInvalidPopUp((OpenPricePoint) pricePoint);
                return;
            }
            float chosenPaymentAmount;
            try {
                // Text that does not parse as a float shows the same popup as a blank or
                // out-of-range entry.
                chosenPaymentAmount = Float.parseFloat(price);
            } catch (Exception e) {
                showPaymentAmountInvalidPopUp((OpenPricePoint) pricePoint);
                return;
            }
            // Both bounds are inclusive. With min 10 and max 100, entries of 10 and 100 pass and
            // 9.99 is rejected.
            if (chosenPaymentAmount < ((OpenPricePoint) pricePoint).getMinPrice()
                    || chosenPaymentAmount > ((OpenPricePoint) pricePoint).getMaxPrice()) {
                showPaymentAmountInvalidPopUp((OpenPricePoint) pricePoint);
                return;
            }
        }
        // A null tag means the manual card entry button was checked.
        if (paymentMethod == null) {
            makeManualVestaPayment(pricePoint);
        } else {
            makeStoredVestaPayment(pricePoint, paymentMethod);
        }
    }

    /**
     * The dialog text is formatted with the open price point's min and max. The close button's
     * listener does nothing itself.
     */
    private void showPaymentAmountInvalidPopUp(OpenPricePoint pricePoint) {
        PopupDialog.create(this, MyAccountApplication.getResString(R.string.error), R.drawable.icon_info,
                String.format(MyAccountApplication.getResString(R.string.payment_amount_invalid_message), pricePoint.getMinPrice(),
                        pricePoint.getMaxPrice()), MyAccountApplication.getResString(R.string.close), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null, null, true);
    }

    /**
     * Builds the bundle for entering a new card. The price is stored under both PricePoint and
     * Amount, and AsStoredPayment is false.
     */
    private void makeManualVestaPayment(Object pricePoint) {
        Bundle bundle = new Bundle();
        String price;
        String pricePointId;
        if (pricePoint instanceof PricePoint) {
            price=((PricePoint) pricePoint).getPrice();
            pricePointId=((PricePoint) pricePoint).getPricePointId();
        } else {
            // For an open price point the field is read again, because only the price point object
            // is passed in.
            price=((EditText) findViewById(R.id.pay_other_amount)).getText().toString();
            price = Utils.checkForCents(price);
            pricePointId=((OpenPricePoint) pricePoint).getPricePointId();
        }
        bundle.putString("com.valsaro.selfhelp.PricePoint",price);
        bundle.putString("com.valsaro.selfhelp.PricePointId",pricePointId);
        // Fixed codes that are passed on as they stand. The stored-payment path uses 101 for cards
        // as well.
        bundle.putInt("com.valsaro.selfhelp.PaymentMethod", 101);
        bundle.putString("com.valsaro.selfhelp.Amount", price);
        bundle.putString("com.valsaro.selfhelp.Vesta_Account", mVestPaymentMethodsData.getVestaAccountNumber());
        bundle.putInt("com.valsaro.selfhelp.PaymentFlow", 502);
        bundle.putBoolean("com.valsaro.selfhelp.AsStoredPayment", false);
        LoginActivity.showSecureActivity(this, ManPayAccountEntryActivity.class, bundle, false);
    }

    /**
     * Builds the bundle for a saved method, adding its number, id, type and zip code. Banking
     * methods get code 102 and go to the terms screen; cards get 101 and go to card validation.
     */
    private void makeStoredVestaPayment(Object pricePoint, PaymentType paymentMethod) {
        Bundle bundle = new Bundle();
        String price;
        String pricePointId;
        if (pricePoint instanceof PricePoint) {
            price=((PricePoint) pricePoint).getPrice();
            pricePointId=((PricePoint) pricePoint).getPricePointId();
        } else {
            price=((EditText) findViewById(R.id.pay_other_amount)).getText().toString();
            price = Utils.checkForCents(price);
            pricePointId=((OpenPricePoint) pricePoint).getPricePointId();
        }
        bundle.putString("com.valsaro.selfhelp.PricePoint",price);
        bundle.putString("com.valsaro.selfhelp.PricePointId",pricePointId);
        bundle.putString("com.valsaro.selfhelp.AccountNumber", paymentMethod.getNumber());
        bundle.putString("com.valsaro.selfhelp.VestaPaymentId", paymentMethod.getPaymentId());
        bundle.putString("com.valsaro.selfhelp.CardPaymentType", paymentMethod.getPaymentType());
        bundle.putString("com.valsaro.selfhelp.Amount", price);
        // This is the same label format used on the radio buttons, for example a type name
        // followed by " *" and the last four characters of the number.
        String paymentMethodDisplayName = paymentMethod.getPaymentTypeDisplayName() + " *"
                + Utils.getLastnCharacters(paymentMethod.getNumber(), 4);
        if (paymentMethod.isPaymentTypeBanking()) {
            bundle.putInt("com.valsaro.selfhelp.PaymentMethod", 102);
        } else {
            bundle.putInt("com.valsaro.selfhelp.PaymentMethod", 101);
        }
        bundle.putString("com.valsaro.selfhelp.PaymentMethodDisplayName", paymentMethodDisplayName);
        bundle.putString("com.valsaro.selfhelp.Vesta_Account", mVestPaymentMethodsData.getVestaAccountNumber());
        bundle.putString("com.valsaro.selfhelp.zipcode", paymentMethod.getZipCode());
        bundle.putInt("com.valsaro.selfhelp.PaymentFlow", 502);
        bundle.putBoolean("com.valsaro.selfhelp.AsStoredPayment", true);
        if (paymentMethod.isPaymentTypeBanking()) {
            LoginActivity.showSecureActivity(this, VestaTermsConditionsActivity.class, bundle, false);
        } else {
            LoginActivity.showSecureActivity(this, ManPayCardValidationActivity.class, bundle, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // WiFiMonitor is paired with the lifecycle. onCreate also calls WiFiMonitor.onResume
        // before the first onResume runs.
        WiFiMonitor.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        WiFiMonitor.onResume();
    }

    private void displayErrorState(CharSequence message) {
        mLoadingView.setErrorState(message);
    }

    private void displayVestaMethodsPaymentDetails(VestaPaymentMethodsData data) {
        // A missing result, or one with no price points, is shown as a network error rather than
        // an empty form.
        if (data == null || data.getPricePoints().size()==0) {
                displayErrorState(getString(R.string.network_error));
        } else {
            mDenominatorRadioGroup = (RadioGroup) findViewById(R.id.denominatorList);
            mPaymentMethodsRadioGroup = (RadioGroup) findViewById(R.id.paymentMethodsList);
            // Only the payment methods group is cleared before rebuilding. The denominator group
            // keeps its children, including the static ones at its end.
            mPaymentMethodsRadioGroup.removeAllViews();
            mVestPaymentMethodsData = data;
            LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            // Building the payment methods list checks its first button. Building the price points
            // list then checks the first visible amount.
            collectMethodPaymentTypes(layoutParams);
            collectDenominatorPricePoints(layoutParams);
            mLoadingView.hide();
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            TextView tvAccountBalance=((TextView)findViewById(R.id.account_balance));
            // Appends to the label text from the layout. A balance of 25.00 turns the label into
            // the label followed by " $25.00"; a null balance leaves it unchanged.
            SpannableStringBuilder sb=new SpannableStringBuilder(tvAccountBalance.getText());
            if(data.getAccountBalance()!=null){
                sb.append(" ").append("$").append(data.getAccountBalance());
            }
            tvAccountBalance.setText(sb);
            findViewById(R.id.buttons_ll).setVisibility(View.VISIBLE);
        }
    }

    private void collectDenominatorPricePoints(LinearLayout.LayoutParams layoutParams) {
        int buttonDrawableID = R.drawable.radio_button;
        for (int position = 0; position < mVestPaymentMethodsData.getPricePoints().size(); position++) {
            Object p = mVestPaymentMethodsData.getPricePoints().get(position);
            if (p instanceof PricePoint) {
                RadioButton radioButton = new RadioButton(this, null, R.attr.radioButton);
                String cardDisplayName = "$" + ((PricePoint) p).getPrice();
                radioButton.setButtonDrawable(buttonDrawableID);
                radioButton.setText(cardDisplayName);
                radioButton.setTag(p);
                // Inserting at count minus 3 keeps the group's last three children at the end.
                // With 3 static children, the first price goes to index 0 and the second to index
                // 1.
                mDenominatorRadioGroup.addView(radioButton, mDenominatorRadioGroup.getChildCount() - 3, layoutParams);
            } else {
                // Any entry that is not a PricePoint is treated as an OpenPricePoint. It reveals
                // the existing other amount button, field and hint instead of adding a button.
                RadioButton rb = (RadioButton) findViewById(R.id.payotheramountRB);
                rb.setVisibility(View.VISIBLE);
                rb.setTag(p);
                findViewById(R.id.pay_other_amount).setVisibility(View.VISIBLE);
                TextView tv = (TextView) findViewById(R.id.pay_other_amount_text);
                tv.setVisibility(View.VISIBLE);
                // The hint text from the layout is used as a format string, filled with the min
                // and max prices.
                tv.setText(String.format(tv.getText().toString(), ((OpenPricePoint) p).getMinPrice(),
                        ((OpenPricePoint) p).getMaxPrice()));
            }
        }
        // Checks the first visible radio button, so the first fixed price is chosen by default, or
        // the other amount button if it comes first. Checking it also fires onCheckedChanged.
        for (int i = 0; i < mDenominatorRadioGroup.getChildCount(); i++) {
            View view = mDenominatorRadioGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                if (view.getVisibility() == View.VISIBLE) {
                    ((RadioButton) view).setChecked(true);
                    break;
                }
            }
        }
    }

    private void collectMethodPaymentTypes(LinearLayout.LayoutParams layoutParams) {
        int buttonDrawableID = R.drawable.radio_button;
        for (int position = 0; position < mVestPaymentMethodsData.getPaymentTypes().size(); position++) {
            PaymentType p = (PaymentType) mVestPaymentMethodsData.getPaymentTypes().get(position);
            String cardDisplayName = p.getPaymentTypeDisplayName() + " *"
                    + Utils.getLastnCharacters(p.getNumber(), 4);
            RadioButton radioButton = new RadioButton(this, null, R.attr.radioButton);
            radioButton.setButtonDrawable(buttonDrawableID);
            radioButton.setText(cardDisplayName);
            radioButton.setTag(p);
            mPaymentMethodsRadioGroup.addView(radioButton, layoutParams);
        }
        // The manual entry button is always added last, with a null tag, so the group has at least
        // one button even with no saved methods.
        RadioButton radioButton = new RadioButton(this, null, R.attr.radioButton);
        radioButton.setButtonDrawable(buttonDrawableID);
        radioButton.setText(getString(R.string.manual_payment_atm_debit_credit_card));
        radioButton.setTag(null);
        mPaymentMethodsRadioGroup.addView(radioButton, layoutParams);
        // The first saved method is checked by default, or the manual entry button when there are
        // none.
        for (int i = 0; i < mPaymentMethodsRadioGroup.getChildCount(); i++) {
            View view = mPaymentMethodsRadioGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                if (view.getVisibility() == View.VISIBLE) {
                    ((RadioButton) view).setChecked(true);
                    break;
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every change in the denominator group clears and disables the amount field. It is
        // enabled again only when the other amount button is the one checked.
        TextView tv = ((TextView) findViewById(R.id.pay_other_amount));
        tv.setEnabled(false);
        tv.setText("");
        if (group.getCheckedRadioButtonId() == R.id.payotheramountRB) {
            tv.setEnabled(true);
        }

    }

    /**
     * Both outcomes are forwarded to mHandler rather than handled here, so the view updates run on
     * the handler's thread.
     */
    @Override
    public void onDataRequestFinished(DataObjectType request, 
            DataObject data, DataException exception) {
        if (exception != null) {
            mHandler.sendMessage(Message.obtain(mHandler, VESTA_METHODS_CARD_ERROR, exception));
        } else {
            mHandler.sendMessage(Message.obtain(mHandler, VESTA_METHODS_RECEIVED_DATA, data));
        }
    }

}
