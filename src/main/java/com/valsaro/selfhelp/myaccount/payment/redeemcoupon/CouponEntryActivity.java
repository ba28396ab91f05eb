/*
 * Runs the coupon entry screen and checks a coupon code entered by the user. It first requests
 * coupon refill lookup data and shows a loading view while it waits. DataManager reports the
 * result through onDataRequestFinished, which posts it to mHandler. The handler then either shows
 * an error, or reveals the entry form and buttons, plus any promotions for a prepaid account. A
 * valid code is passed to CouponCompletedActivity through LoginActivity.showSecureActivity, and
 * tapping a promotion row opens a popup with its full description.
 */
package com.valsaro.selfhelp.myaccount.payment.redeemcoupon;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.CouponRefillLookupData;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.login.LoginActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class CouponEntryActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener, DialogInterface.OnClickListener {
    public static final String ACCOUNT_BALANCE = "com.valsaro.selfhelp.account_balance";
    private LoadingView mLoadingView;
    private static final int PROMOTION_DATA_ERROR_MSG = -1;// when if any error msg occur
    private static final int PROMOTION_DATA_SUCCESS = 1;// when all ok
    /**
     * ContentView Element
     */
    private LinearLayout mContentView;

    private LinearLayout prepaidPromotionView;

    /**
     * Created while the activity is built, so this handler runs messages on the main thread's
     * looper. That lets onDataRequestFinished hand results over and have the view updates happen
     * on the UI thread. Messages are queued, so they run only after onCreate has returned, by
     * which point mLoadingView and mContentView have been assigned.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case PROMOTION_DATA_ERROR_MSG:
                    // An error message always carries the DataException itself as msg.obj, so this
                    // cast matches what onDataRequestFinished sends.
                    mLoadingView.setErrorState(((DataException) msg.obj).getUserMessage());
                    break;
                case PROMOTION_DATA_SUCCESS:
                    // if you got your data successfull just stop loadng
                    displaySuccessState((CouponRefillLookupData) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle oSavedInstanceState) {
        super.onCreate(oSavedInstanceState);

        // This must run before setContentView further down, because Android rejects window feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//Removes Title bar
        Bundle oExtras = getIntent().getExtras();
        String strAcctBalance = null;

        // Without extras the screen has nothing to show, so it closes and skips all view setup.
        if (oExtras == null) {
            finish();
        } else {
            strAcctBalance = oExtras.getString(ACCOUNT_BALANCE);
            setContentView(R.layout.coupon_entry);
            // The balance is appended after the label's existing text with a space and the
            // currency symbol. For example, a label "Balance:" with balance "20" becomes "Balance:
            // " plus the symbol plus the value as formatted by Utils.checkForCents.
            if (!Utils.isEmpty(strAcctBalance)) {
                TextView tvAccountBal = (TextView) findViewById(R.id.coupon_account_balance);
                SpannableStringBuilder ssb = new SpannableStringBuilder(tvAccountBal.getText());
                ssb.append(" ").append(getString(R.string.currency_symbol)).append(Utils.checkForCents(strAcctBalance));
                tvAccountBal.setText(ssb);
            }

            EditText et = (EditText) findViewById(R.id.coupon_code);
            // The listener consumes only the key-down event of the Enter key, so Enter never
            // reaches the field's default handling. All other keys pass through.
            et.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    return event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_ENTER;
                }
            });

            View cancelbutton = findViewById(R.id.cancel_btn);
            cancelbutton.setOnClickListener(this);
            View nextbutton = findViewById(R.id.submit_btn);
            nextbutton.setOnClickListener(this);

            mContentView = (LinearLayout) findViewById(R.id.coupon_code_ref);
            // The form and the buttons row stay hidden until displaySuccessState runs, so the user
            // cannot submit before the lookup has finished.
            mContentView.setVisibility(View.GONE);

            // Send Request to server to find promotion and discount
            DataManager.requestCouponRefillLookupData(this);
            // Get loading view and show Loading state
            mLoadingView = (LoadingView) findViewById(R.id.loading_view);
            mLoadingView.setLoadingState(R.string.processing);

            prepaidPromotionView = (LinearLayout) findViewById(R.id.promotion_discount_section);
            prepaidPromotionView.setVisibility(View.GONE);

            findViewById(R.id.buttons_ll).setVisibility(View.GONE);
            WiFiMonitor.onResume();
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

    /*
     * Cancel closes this activity, submit checks the coupon and moves on to the
     * CouponCompletedActivity, and a promotion item shows its description.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.submit_btn:
                onSubmitClicked();
                break;
            default:
                // Promotion rows carry their PromotionDiscountData as the view tag (see
                // generatePromotionDiscountView). Any other view with a different tag is ignored
                // here.
                if (view.getTag() instanceof PromotionDiscountData) {
                    PromotionDiscountData promotionDiscountData = (PromotionDiscountData) view.getTag();
                    PopupDialog.create(this, getText(R.string.promo_discount_description), 0, promotionDiscountData.getPromotionDescription(), getString(R.string.close), null, this, this, null, true);
                }
                break;
        }

    }

    /*
     * Validates the coupon code and takes them to the CouponCompletedActivity.
     */
    private void onSubmitClicked() {
        EditText nameOnCardED = (EditText) findViewById(R.id.coupon_code);
        String couponNum = nameOnCardED.getText().toString();
        // On a failed check the user stays on this screen with an error popup. Only a code that
        // passes validateCoupon is forwarded under the coupon_number extra.
        if (!validateCoupon(couponNum)) {
            showError(R.string.coupon_entry_error);
        } else {
            Bundle oBundle = new Bundle();
            oBundle.putString("com.valsaro.selfhelp.coupon_number", couponNum);
            LoginActivity.showSecureActivity(this, CouponCompletedActivity.class, oBundle, false);
        }
    }


    /*
     * Displays a popup that explains why the coupon code cannot be entered.
     */
    private void showError(int iErrorStringID) {
        PopupDialog.create(this, MyAccountApplication.getResString(com.valsaro.selfhelp.R.string.error), com.valsaro.selfhelp.R.drawable.icon_info,
                MyAccountApplication.getResString(iErrorStringID), MyAccountApplication.getResString(com.valsaro.selfhelp.R.string.ok), null, null, null, null, true);
    }

    /**
     * A code is valid only if it has at least 10 characters and every character is a letter or
     * digit, as judged by Character.isLetterOrDigit. For example, "ABC1234567" passes, "ABC123"
     * fails on length, and "ABC-123456" fails at the '-'. Blank or null input fails at once
     * through Utils.isBlank.
     */
    private boolean validateCoupon(String couponNum) {
        boolean bRes = true;
        if (Utils.isBlank(couponNum)) {
            bRes = false;
        } else {
            if (couponNum.length() >= 10) {

                for (int i = 0; i < couponNum.length(); i++) {
                    char ch = couponNum.charAt(i);
                    if (!Character.isLetterOrDigit(ch)) {
                        bRes = false;
                        break;
                    }
                }
            } else {
                bRes = false;
            }
        }
        return bRes;
    }

    /**
     * Shows loaded CouponRefillLookupData Data. Here we just show the content part by visibility true
     */
    private void displaySuccessState(final CouponRefillLookupData oCouponRefillLookupData) {
        // A null result still ends the loading state, but it shows a system error instead of the
        // form. The promotion section is filled only for prepaid accounts.
        if (oCouponRefillLookupData != null) {
            mLoadingView.hide();
            mContentView.setVisibility(View.VISIBLE);
            findViewById(R.id.buttons_ll).setVisibility(View.VISIBLE);
            if (oCouponRefillLookupData.isPrePaid()) {
                showPrepaidPromotionsNDiscounts(oCouponRefillLookupData);
            }
        } else {
            mLoadingView.setErrorState(getString(R.string.feature_prepaid_conf_system_error));
        }
    }

    /**
     * Shows Promotions and Discounts for PrePaid Account
     */
    private void showPrepaidPromotionsNDiscounts(CouponRefillLookupData oCouponRefillLookupData) {
        // A null or empty promotion list hides the whole section. Otherwise, the list is sorted by
        // expiry date in place and one row is built per entry.
        if (oCouponRefillLookupData.getEligiblePromotionDiscount().getPromotionsDiscount() == null || oCouponRefillLookupData.getEligiblePromotionDiscount().getPromotionsDiscount().size() == 0) {
            findViewById(R.id.promotion_discount_section).setVisibility(View.GONE);
        } else {
            findViewById(R.id.promotion_discount_section).setVisibility(View.VISIBLE);
            TextView title = (TextView) prepaidPromotionView.findViewById(R.id.promotion_discount_title);
            title.setText(R.string.promo_title);
            TextView subtitle = (TextView) prepaidPromotionView.findViewById(R.id.promotion_discount_subtitle);
            subtitle.setText(R.string.promo_subtitle_eligible);
            oCouponRefillLookupData.getEligiblePromotionDiscount().sortByExpiryDate();
            ArrayList<PromotionDiscountData> pdList = oCouponRefillLookupData.getEligiblePromotionDiscount().getPromotionsDiscount();
            LinearLayout pdElements = (LinearLayout) findViewById(R.id.promotion_discount_element);
            // The container is cleared first so that calling this again does not duplicate rows.
            pdElements.removeAllViews();// remove all views from that
            for (PromotionDiscountData promotionDiscountData : pdList) {
                pdElements.addView(generatePromotionDiscountView(promotionDiscountData));
            }
        }
    }

    /**
     * get single Prmotion item
     */
    private View generatePromotionDiscountView(PromotionDiscountData promotionDiscountData) {
        View view = LayoutInflater.from(this).inflate(R.layout.promotion_discount_item, null);
        TextView tvShortDescription = (TextView) view.findViewById(R.id.short_description_text);
        tvShortDescription.setText(promotionDiscountData.getPromotionShortDescription());

        TextView tvDate = (TextView) view.findViewById(R.id.date_text);
        // The date line stays hidden when there is no expiry date. Otherwise it shows the "act by"
        // text followed by a space and the date as formatted by Utils.format.
        tvDate.setVisibility(View.GONE);
        Calendar expiryDate = promotionDiscountData.getExpiryDate();
        if (expiryDate != null) {
            String actByString = getString(R.string.promo_act_by);
            String dateString = Utils.format(expiryDate);
            actByString = actByString + " " + dateString;// append act_by
            tvDate.setText(actByString);
            tvDate.setVisibility(View.VISIBLE);
        }
        // The tag and click listener link this row back to onClick, which reads the tag to show
        // the promotion's description.
        view.setTag(promotionDiscountData);
        view.setOnClickListener(this);
        view.setFocusable(true);
        return view;
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject dataObject,
                                      DataException error) {
        // An error takes precedence over any data object. Without an error, only
        // CouponRefillLookupData is forwarded, so other result types leave the loading view as it
        // is.
        if (error != null) {
            mHandler.sendMessage(Message.obtain(mHandler, PROMOTION_DATA_ERROR_MSG, error));
        } else {
            if (dataObject instanceof CouponRefillLookupData) {
                mHandler.sendMessage(Message.obtain(mHandler, PROMOTION_DATA_SUCCESS, dataObject));
            }
        }
    }

    /**
     * alert dialog on click listener
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button dismisses the dialog here; other buttons are ignored by this
        // listener.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                break;

            default:
                break;
        }
    }

}
