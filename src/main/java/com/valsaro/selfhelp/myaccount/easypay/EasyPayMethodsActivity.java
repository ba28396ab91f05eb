/*
 * Lets the user choose how EasyPay will be paid and passes that choice on to account entry. A
 * radio group offers a bank account or a card, and picking the card shows the financial networks
 * view. Next sends PaymentMethod 102 for a bank account or 101 for a card, together with
 * PaymentFlow 503, to ManPayAccountEntryActivity through LoginActivity.showSecureActivity. Back
 * just finishes.
 */
package com.valsaro.selfhelp.myaccount.easypay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.myaccount.payment.manualpayment.ManPayAccountEntryActivity;

public class EasyPayMethodsActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;
    private View mFinancialNetworks;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.easypay_methods_activity);

        mRadioGroup = (RadioGroup)findViewById(R.id.manualpaymentMethodlist);
        mRadioGroup.setOnCheckedChangeListener(this);
        mFinancialNetworks = findViewById(R.id.financial_networks);
        // Starts hidden; onCheckedChanged shows it only while the card option is checked.
        mFinancialNetworks.setVisibility(View.GONE);

        Button backButton = (Button)findViewById(R.id.back_btn);
        Button nextButton = (Button)findViewById(R.id.next_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId returns -1 when nothing is selected, so Next does
                // nothing until a choice is made; an unmatched checked id still sends the flow
                // code but no PaymentMethod.
                if (mRadioGroup.getCheckedRadioButtonId() > -1) {
                    Bundle b = new Bundle();
                    if(mRadioGroup.getCheckedRadioButtonId() == R.id.manual_payment_bankingacct_check){
                        b.putInt("com.valsaro.selfhelp.PaymentMethod", 102);
                    }else if (mRadioGroup.getCheckedRadioButtonId() == R.id.manual_payment_atm_debit_credit_card){
                        b.putInt("com.valsaro.selfhelp.PaymentMethod", 101);
                    }
                    b.putInt("com.valsaro.selfhelp.PaymentFlow", 503);
                    LoginActivity.showSecureActivity(EasyPayMethodsActivity.this, ManPayAccountEntryActivity.class, b, false);
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        // Reads the group's current selection rather than checkId, which holds the same id when
        // this listener fires.
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.manual_payment_atm_debit_credit_card) {
            mFinancialNetworks.setVisibility(View.VISIBLE);
        }
        else {
            mFinancialNetworks.setVisibility(View.GONE);
        }
    }
}
