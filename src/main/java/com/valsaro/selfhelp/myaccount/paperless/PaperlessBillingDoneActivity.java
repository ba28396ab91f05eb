/*
 * Shows the closing screen after a paperless billing request, driven by three intent extras: an
 * email address, a message string resource id and a paperless status. The status picks the header
 * and decides whether the emailed-confirmation line shows. The done button only closes the screen.
 */
package com.valsaro.selfhelp.myaccount.paperless;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valsaro.selfhelp.R;

/**
 * This class is called after successful completion of signing up for a paperless billing.
 * This page will be navigated from PaperlessBillingSignUpActivity
 */
public class PaperlessBillingDoneActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paperless_billing_done_activity);
		TextView header = (TextView) findViewById(R.id.done_header);
		header.setVisibility(View.VISIBLE);
		TextView sentemail = (TextView) findViewById(R.id.email_sent);
		TextView followemailinstructions = (TextView) findViewById(R.id.follow_email);
		Button donebutton = (Button) findViewById(R.id.done_btn);
		Bundle bundle = this.getIntent().getExtras();
		// The extras are read without a null check, so the screen must be started with a bundle,
		// as the sign-up screen does.
		String email = bundle.getString("EMAILADDRESS");
		int instructions = bundle.getInt("MESSAGESTRING");
		int pbStatus = bundle.getInt("PBSTATUS");
		
		// Status 0 shows the sign-up header and the confirmation text, a space, the address and a
		// period. Status 2 shows the sign-up header without the email line, and 1 shows the manage
		// header. Other values leave the layout's defaults.
		if(pbStatus==0){
			header.setText(R.string.pb_billing_signup);
		    String emailtext = getApplication().getText(R.string.pb_emailed_confirmation) +" " +email +".";
		    sentemail.setText(emailtext);
		    sentemail.setVisibility(View.VISIBLE);
		}else if(pbStatus==2){
			header.setText(R.string.pb_billing_signup);
			sentemail.setVisibility(View.GONE);
		}else if(pbStatus==1){
			header.setText(R.string.pb_manage_billing);
			sentemail.setVisibility(View.GONE);
		}
		
		// An id of 0 means no instructions, and the line keeps its layout visibility.
		if(instructions!=0){
		    followemailinstructions.setText(instructions);
		    followemailinstructions.setVisibility(View.VISIBLE);
		}
		
		donebutton.setOnClickListener(new OnClickListener() { 
			public void onClick(View view) {
				finish();
			}
		});
	}
}
