/*
 * Shows a prepaid account's features in four groups (eligible, current, pending add and pending
 * remove) and a list of eligible promotions and discounts. onCreate sends the eligible-features
 * request and shows a loading view. onDataRequestFinished forwards the result or error through
 * mHandler, which either shows the error text or calls displaySuccessState to build the rows. Each
 * row carries its CommonFeature or PromotionDiscountData as its view tag, and onClick reads that
 * tag to open a detail screen or a promotion popup. mPaidStatus is copied from the loaded data and
 * passed on to the detail screens.
 */
package com.valsaro.selfhelp.myaccount.PlansFeatures.prepaid;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.model.EligibleFeaturesPrepaidData;
import com.valsaro.selfhelp.data.model.EligibleFeaturesPrepaidData.CommonFeature;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The activity acts as the listener for its own data request, for every row tap and for the
 * promotion popup's buttons, so each of these lands in one of its callbacks.
 */
public class FeatureListPrepaidActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener, DialogInterface.OnClickListener
{
    private LinearLayout mEligibleList;
    private LinearLayout mCurrentList;
    private LinearLayout mPendingAddList;
    private LinearLayout mPendingRemoveList;
    private LoadingView mLoadingView;
    private LinearLayout mContentView;
    /**
     * Set in displaySuccessState before any row is created, so the value onClick forwards under
     * PAID_STATUS always comes from the loaded plan.
     */
    private boolean mPaidStatus = false;
    private static final int FEATURES_ERROR = -1;
    private static final int FEATURES_SUCCESS = 1;
    /**
     * Built with the no-argument constructor on the thread that creates the activity, so
     * handleMessage runs on that thread's looper. The data callback posts here instead of touching
     * views itself. msg.what picks the branch: -1 carries a DataException in obj, and 1 carries
     * the loaded data in obj.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case FEATURES_ERROR:
                    mLoadingView.setErrorState(((DataException)msg.obj).getUserMessage());
                    break;

                case FEATURES_SUCCESS:
                    displaySuccessState((EligibleFeaturesPrepaidData)msg.obj);
                    break;

                default:
                    break;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feature_list_prepaid_activity);
        WiFiMonitor.onResume();
        
        mEligibleList = (LinearLayout)findViewById(R.id.feature_eligible_list);
        mCurrentList = (LinearLayout)findViewById(R.id.feature_current_list);
        mPendingAddList = (LinearLayout)findViewById(R.id.feature_pending_add_list);
        mPendingRemoveList = (LinearLayout)findViewById(R.id.feature_pending_remove_list);
        // The request goes out before mLoadingView and mContentView are looked up. This order
        // works because results reach the views only through mHandler, whose messages are handled
        // after onCreate has returned.
        DataManager.requestEligibleFeaturesPrepaid(this);
        mLoadingView = (LoadingView)findViewById(R.id.loading_view);
        mContentView = (LinearLayout)findViewById(R.id.content);
        mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
        // Content stays hidden until displaySuccessState succeeds; on an error or empty data, only
        // the loading view's error state is ever shown.
        mContentView.setVisibility(View.GONE);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        WiFiMonitor.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        WiFiMonitor.onResume();
    }

    /**
     * Builds every group from one successful response. If data is null or hasFeaturesToDisplay is
     * false, nothing is built and the loading view shows the none-available message instead.
     */
    private void displaySuccessState(EligibleFeaturesPrepaidData data)
    {
        if(data != null && data.hasFeaturesToDisplay()){
            mPaidStatus = data.isPlanStatusPaid();

            LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Tracks whether the top-most visible group has been handled. The first non-empty
            // group hides its own divider (the eligible group has none to hide) and sets the flag,
            // so later groups keep theirs. Example: eligible and current are empty and pending add
            // has 2 rows, so pending add's divider is hidden and pending remove keeps its divider.
            boolean topDividerHidden = false;

            if (data.getEligibleFeatures().size() > 0)
            {
                topDividerHidden = true;
                findViewById(R.id.feature_eligible_group).setVisibility(View.VISIBLE);
                // The unpaid notice inside the eligible group is shown only when the plan is not
                // paid.
                if(mPaidStatus){
                    findViewById(R.id.feature_eligible_unpaid).setVisibility(View.GONE);
                    
                }else{
                    findViewById(R.id.feature_eligible_unpaid).setVisibility(View.VISIBLE);
                }
                ArrayList<View> views = new ArrayList<View>();

                for (CommonFeature feature : data.getEligibleFeatures())
                {
                    // Rows are inflated with attachToRoot false so that addElementsToDisplayList
                    // can add them itself with dividers between them.
                    View view = inflater.inflate(R.layout.feature_plan_list_row, mEligibleList,false );
                    ((TextView)view.findViewById(R.id.item_title)).setText(feature.getDescription());
                    ((TextView)view.findViewById(R.id.item_detail)).setText(Utils.convertFloatToDollarWith$(feature.getCost()));
                    views.add(view);
                    // The tag lets the shared onClick recover which feature a row stands for; rows
                    // in all four groups use this same layout and listener.
                    view.setTag(feature);
                    view.setOnClickListener(this);
                }
               addElementsToDisplayList(mEligibleList, views);

            }else{
                findViewById(R.id.feature_eligible_group).setVisibility(View.GONE);
            }
            // Promotions are filled in after the eligible group, but whether their section shows
            // has no effect on the divider flag.
            showPrepaidPromotionsNDiscounts(data);
            if (data.getCurrentFeatures().size() > 0)
            {
                if(!topDividerHidden){
                    topDividerHidden = true;
                    findViewById(R.id.feature_current_divider).setVisibility(View.GONE);
                }
                findViewById(R.id.feature_current_group).setVisibility(View.VISIBLE);
                ArrayList<View> views = new ArrayList<View>();
                for (CommonFeature feature : data.getCurrentFeatures())
                {
                    View view = inflater.inflate(R.layout.feature_plan_list_row, mCurrentList,false );
                    ((TextView)view.findViewById(R.id.item_title)).setText(feature.getDescription());
                    ((TextView)view.findViewById(R.id.item_detail)).setText(Utils.convertFloatToDollarWith$(feature.getCost()));
                    views.add(view);
                    view.setTag(feature);
                    view.setOnClickListener(this);
                }
               addElementsToDisplayList(mCurrentList, views);
            }else{
                findViewById(R.id.feature_current_group).setVisibility(View.GONE);
            }

            if (data.getPendingAddFeatures().size() > 0)
            {
                if(!topDividerHidden){
                    topDividerHidden = true;
                    findViewById(R.id.feature_pending_add_divider).setVisibility(View.GONE);
                }
                findViewById(R.id.feature_pending_add_group).setVisibility(View.VISIBLE);
                ArrayList<View> views = new ArrayList<View>();
                for (CommonFeature feature : data.getPendingAddFeatures())
                {
                    View view = inflater.inflate(R.layout.feature_plan_list_row, mPendingAddList,false );
                    ((TextView)view.findViewById(R.id.item_title)).setText(feature.getDescription());
                    ((TextView)view.findViewById(R.id.item_detail)).setText(Utils.convertFloatToDollarWith$(feature.getCost()));
                    views.add(view);
                    view.setTag(feature);
                    view.setOnClickListener(this);
                }
                addElementsToDisplayList(mPendingAddList, views);
            }else{
                findViewById(R.id.feature_pending_add_group).setVisibility(View.GONE);
            }

            if (data.getPendingRemoveFeatures().size() > 0)
            {
                // This group is the last one checked, so it does not set the flag; no later code
                // reads it.
                if(!topDividerHidden){
                    findViewById(R.id.feature_pending_remove_divider).setVisibility(View.GONE);
                }
                findViewById(R.id.feature_pending_remove_group).setVisibility(View.VISIBLE);
                ArrayList<View> views = new ArrayList<View>();
                for (CommonFeature feature : data.getPendingRemoveFeatures())
                {
                    View view = inflater.inflate(R.layout.feature_plan_list_row, mPendingRemoveList,false );
                    ((TextView)view.findViewById(R.id.item_title)).setText(feature.getDescription());
                    ((TextView)view.findViewById(R.id.item_detail)).setText(Utils.convertFloatToDollarWith$(feature.getCost()));
                    views.add(view);
                    view.setTag(feature);
                    view.setOnClickListener(this);
                }
                addElementsToDisplayList(mPendingRemoveList, views);
            }else{
                findViewById(R.id.feature_pending_remove_group).setVisibility(View.GONE);
            }

            // Reached only on the success path, which is the one place the content is made
            // visible.
            mLoadingView.hide();
            mContentView.setVisibility(View.VISIBLE);
        }else{
            mLoadingView.setErrorState(getString(R.string.feature_prepaid_none_available));
        }
    }
    /**
     * Adds the rows in order, with a divider view between consecutive rows but none after the
     * last. Example: 3 rows give row, divider, row, divider, row, which is five children.
     */
    private void addElementsToDisplayList(LinearLayout layout, ArrayList<View> views)
    {
        for (int i = 0; i < views.size(); i++)
        {
            layout.addView((View)views.get(i));
            if (i < views.size() - 1)
            {
                // one density-pixel divider between rows
                int h = (int)getResources().getDisplayMetrics().density;
                // Height h is the screen density cast to int, so density 2.0 gives 2 px and 1.5
                // gives 1 px; the width matches the parent.
                View view = new View(this, null, R.style.list_divider);
                view.setBackgroundResource(R.drawable.list_divider);
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, h);
                layout.addView(view, p);
            }
        }
    }

    /**
     * Dispatches on the tag's type. Promotion rows open a popup with the full promotion
     * description, and any other tag is taken as a CommonFeature. Eligible features open
     * FeatureDetailPrepaidActivity; all others open FeatureRemoveDetailPrepaidActivity with the
     * extra FEATURE_CURRENT flag from isCurrentFeature.
     */
    public void onClick(View view)
    {
        if(view.getTag() instanceof PromotionDiscountData){
            PromotionDiscountData promotion = (PromotionDiscountData)view.getTag();
            PopupDialog.create(this, this.getText(R.string.promo_discount_description), 0,
                    promotion.getPromotionDescription(),
                    getString(R.string.close), null, this, this, null, true);
        } else {
            // These keys are the extras the detail screens read, for example
            // FeatureRemoveConfirmationPrepaidActivity reads FEATURE_ID, FEATURE_DESCRIPTION,
            // FEATURE_PRICE and PAID_STATUS.
            Bundle bundle = new Bundle();
            CommonFeature feature = (CommonFeature)view.getTag();
            bundle.putString("com.valsaro.selfhelp.FEATURE_ID", feature.getFeatureName());
            bundle.putString("com.valsaro.selfhelp.FEATURE_DESCRIPTION", feature.getDescription());
            bundle.putFloat("com.valsaro.selfhelp.FEATURE_PRICE", feature.getCost());
            bundle.putFloat("com.valsaro.selfhelp.FEATURE_PRORATED_PRICE", feature.getProratedCost());
            bundle.putBoolean("com.valsaro.selfhelp.PAID_STATUS", mPaidStatus);
            if(feature.isEligibleFeature()){
                Intent intent = new Intent(this, FeatureDetailPrepaidActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }else{
                bundle.putBoolean("com.valsaro.selfhelp.FEATURE_CURRENT", feature.isCurrentFeature());
                Intent intent = new Intent(this, FeatureRemoveDetailPrepaidActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Any exception wins over data. A non-null result that is not EligibleFeaturesPrepaidData
     * sends no message, so the loading view stays as it is.
     */
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception)
    {
        if (exception != null)
        {
            mHandler.sendMessage(Message.obtain(mHandler, FEATURES_ERROR, exception));
        }
        else if (data instanceof EligibleFeaturesPrepaidData)
        {
            mHandler.sendMessage(Message.obtain(mHandler, FEATURES_SUCCESS, data));
        }
    }
    /**
     * Hides the promotion section when the list is null or empty. Otherwise it sets the title
     * texts, sorts the list by expiry date before reading it back, and clears the container before
     * adding one row per promotion, so a repeated call does not duplicate rows.
     */
    private void showPrepaidPromotionsNDiscounts(EligibleFeaturesPrepaidData data)

    {   if(data.getEligiblePromotionDiscount().getPromotionsDiscount() == null || data.getEligiblePromotionDiscount().getPromotionsDiscount().size() == 0){
        findViewById(R.id.promotion_discount_section).setVisibility(View.GONE);
    }else{
        ((TextView)findViewById(R.id.promotion_discount_title)).setText(R.string.promo_title);
        ((TextView)findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_subtitle_eligible);
        findViewById(R.id.promotion_discount_section).setVisibility(View.VISIBLE);
        data.getEligiblePromotionDiscount().sortByExpiryDate();
        ArrayList<PromotionDiscountData> promoDiscounts = data.getEligiblePromotionDiscount().getPromotionsDiscount();
        LinearLayout view= (LinearLayout) findViewById(R.id.promotion_discount_element);
        view.removeAllViews();

        for ( int i = 0 ; i < promoDiscounts.size(); i++){
            view.addView(generatePromotionDiscountView(promoDiscounts.get(i)));
        }
    }

    }

    /**
     * Inflates one promotion row. The date line starts hidden and is shown only when an expiry
     * date exists, as the promo_act_by text, a space and the date from Utils.format. The tag and
     * click listener route taps to onClick, which opens the description popup.
     */
    private View generatePromotionDiscountView(PromotionDiscountData promoItem){
        View view = LayoutInflater.from(this).inflate(R.layout.promotion_discount_item,null);
        TextView tvShortDesc = (TextView)view.findViewById(R.id.short_description_text);
        tvShortDesc.setText(promoItem.getPromotionShortDescription());
        TextView tvExpiryDate = (TextView)view.findViewById(R.id.date_text);
        tvExpiryDate.setVisibility(View.GONE);
        Calendar expiryDate = promoItem.getExpiryDate();
        if ( expiryDate != null ){
            String takeActionByDate = getString(R.string.promo_act_by);

            String date = Utils.format(expiryDate);

            takeActionByDate = takeActionByDate + " " + date;
            tvExpiryDate.setText(takeActionByDate);
            tvExpiryDate.setVisibility(View.VISIBLE);
        }
        view.setTag(promoItem);
        view.setOnClickListener(this);
        view.setFocusable(true);
        return view;
    }


    /**
     * Handles the promotion popup's buttons: the positive button dismisses it, while negative and
     * any other button do nothing.
     */
    public void onClick(DialogInterface dialogInterface, int whichButton)
    {
        switch (whichButton)
        {
            case DialogInterface.BUTTON_POSITIVE:
                dialogInterface.dismiss();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
            default:
                break;
        }
    }

}
