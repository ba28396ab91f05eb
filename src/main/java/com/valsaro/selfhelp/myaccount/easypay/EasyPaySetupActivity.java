/*
 * Introduces EasyPay setup and stops the user while a payment is still needed. onCreate reads the
 * balance flags and the days until the payment date from the extras. A past-due amount shows the
 * past-due dialog; otherwise a balance due within zero to four days shows the due-soon dialog.
 * onCreateDialog builds both dialogs with the same buttons: OK opens ChoosePaymentMethodActivity,
 * Close opens the billing tab, and each also finishes this screen. Next opens
 * EasyPayMethodsActivity and Back finishes.
 */
package com.valsaro.selfhelp.myaccount.easypay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.myaccount.storedpayment.ChoosePaymentMethodActivity;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.PopupDialog;

public class EasyPaySetupActivity extends Activity{

    /**
     * Extra keys that callers use to pass the balance state into this screen.
     */
    public static final String HAS_BALANCE = "com.valsaro.selfhelp.HasBalance";
    public static final String HAS_PASTDUE_AMOUNT = "com.valsaro.selfhelp.HasPastDueAmount";
    public static final String DAYS_UNTIL_PAYMENT_DATE = "com.valsaro.selfhelp.DaysUntilPaymentDate";
    private static final String PACKAGE_PREFIX = "com.valsaro.selfhelp.";

    /**
     * Ids passed to showDialog and resolved by onCreateDialog, which Android calls the first time
     * each id is shown.
     */
    public static final int DIALOG_EASYPAY_PASTDUE = 1;
    public static final int DIALOG_EASYPAY_DUESOON = 2;

    private boolean mHasBalance, mHasPastDueAmount;
    private int mDaysUntilPaymentDate;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.easypay_setup);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        mHasBalance = extras.getBoolean(HAS_BALANCE, false);
        mHasPastDueAmount = extras.getBoolean(HAS_PASTDUE_AMOUNT, false);
        // A missing value defaults to 0, which counts as due soon when a balance exists.
        mDaysUntilPaymentDate = extras.getInt(DAYS_UNTIL_PAYMENT_DATE, 0);

        // Past due takes precedence. With a balance, 0 to 4 days shows the due-soon dialog, e.g. 4
        // does while 5 or -1 shows nothing.
        if(mHasPastDueAmount) {
            showDialog(DIALOG_EASYPAY_PASTDUE);
        }else if(mHasBalance && (mDaysUntilPaymentDate >= 0 && mDaysUntilPaymentDate <= 4)) {
            showDialog(DIALOG_EASYPAY_DUESOON);
        }

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginActivity.showSecureActivity(EasyPaySetupActivity.this, EasyPayMethodsActivity.class, true);
            }

        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case DIALOG_EASYPAY_PASTDUE:
                // OK sends the user to pay first and Close returns to billing; both finish this
                // screen, so the setup flow is left either way.
                dialog = PopupDialog.create(this, getString(R.string.error), R.drawable.icon_info,
                        getString(R.string.easypay_error_pastdue),
                        getString(R.string.ok), getString(R.string.close),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginActivity.showSecureActivity(EasyPaySetupActivity.this, ChoosePaymentMethodActivity.class, false);
                                finish();
                            }

                        }, // ok click
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaseActivity.showTab(EasyPaySetupActivity.this,"com.valsaro.intent.action.billing");
                                finish();
                            }

                        }, // cancel click
                        null, false);
                break;
            case DIALOG_EASYPAY_DUESOON:
                // Built like the past-due dialog, differing only in its message string.
                dialog = PopupDialog.create(this, getString(R.string.error), R.drawable.icon_info,
                        getString(R.string.easypay_error_currentdue),
                        getString(R.string.ok), getString(R.string.close),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginActivity.showSecureActivity(EasyPaySetupActivity.this, ChoosePaymentMethodActivity.class, false);
                                finish();
                            }

                        }, // ok click
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaseActivity.showTab(EasyPaySetupActivity.this,"com.valsaro.intent.action.billing");
                                finish();
                            }

                        }, // cancel click
                        null, false);
                break;
            default :
                // Unknown ids fall back to the base implementation.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
}
