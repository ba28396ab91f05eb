/*
 * Shows the account's plan and services screen. requestData asks DataManager for plan data, and
 * onDataReceived then chains two more requests, first multiline status and then available
 * upgrades, each answer filling its own part of the page. Plan data picks one of two page
 * variants, prepaid or postpaid/flexpay, and hides the other before filling the summary, the
 * service tables, pending changes, payment status and promotion lists. The activity listens for
 * clicks on the buttons, upgrade rows and promotion items it builds, and onClick dispatches on
 * view ids and on PromotionDiscountData tags. Fields such as managePlanURL, mMSISDN and promoTitle
 * carry state between the fill steps and later clicks.
 */
package com.valsaro.selfhelp.myaccount;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.AuthorizationData;
import com.valsaro.selfhelp.data.model.MultilineAvailableData;
import com.valsaro.selfhelp.data.model.PlansServicesData;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.data.model.UpgradeAvailableData;
import com.valsaro.selfhelp.login.RegistrationActivity;
import com.valsaro.selfhelp.myaccount.PlansFeatures.postpaid.FeatureListPostpaidActivity;
import com.valsaro.selfhelp.myaccount.PlansFeatures.prepaid.FeatureListPrepaidActivity;
import com.valsaro.selfhelp.myaccount.PlansFeatures.prepaid.PlanListPrepaidActivity;
import com.valsaro.selfhelp.utils.StringPair;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.ViewUtils;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as the DataManager callback for all three requests it makes, and as the click listener for
 * both views and popup dialog buttons.
 */
public class PlanServiceActivity extends MyAccountAbstractActivity implements DataRequest.DataRequestCallback,  View.OnClickListener {

    private LinearLayout mUpgradesLayout;
    private LinearLayout mUpgradesList;

	private TextView currentPlanSummary;
	private TextView currentPlanName;
	private TextView currentPlanPrice;
	private TableLayout socTable;
	private LinearLayout postpaidFlexpayPage;
	private LinearLayout prepaidPage;
	/**
	 * Set once the first non-empty promotion list has shown the shared "promotions" title, so the
	 * lists after it hide their own copy of that title. Reset at the start of each promotions
	 * fill.
	 */
	private boolean promoTitle;
	private LinearLayout prepaidPromotionViewActive, prepaidPromotionViewPending, prepaidPromotionViewEligible;
	// manage plan functionality
	private String managePlanURL;

    /**
     * Raw, unformatted number of the multiline account, or null when the account is not a valid
     * multiline. It is passed to the postpaid feature list screen.
     */
    private String mMSISDN;
	
	@Override
	public void onCreate(final Bundle icicle) {
	    super.onCreate(icicle);	
	    setContentView(R.layout.plan_services);

        postpaidFlexpayPage = (LinearLayout) findViewById(R.id.postflexpay_page_ref);
        prepaidPage = (LinearLayout) findViewById(R.id.prepaid_page_ref);
        currentPlanSummary = (TextView) findViewById(R.id.planservices_plan_details);
        currentPlanName = (TextView) findViewById(R.id.planservices_plan_name);
        currentPlanPrice = (TextView) findViewById(R.id.planservices_plan_price);
        socTable = (TableLayout) findViewById(R.id.planservices_table);
        mUpgradesLayout = (LinearLayout) findViewById(R.id.my_offers_layout);      
        mUpgradesList = (LinearLayout) findViewById(R.id.my_offers_layout_list);
        mLoadingView = (LoadingView)findViewById(R.id.loading_view);
        mContentView = findViewById(R.id.content);
		prepaidPromotionViewActive= (LinearLayout) prepaidPage.findViewById(R.id.promotion_discount_section_current);
        prepaidPromotionViewPending = (LinearLayout) prepaidPage.findViewById(R.id.promotion_discount_section_pending);
        prepaidPromotionViewEligible= (LinearLayout) prepaidPage.findViewById(R.id.promotion_discount_section_eligible);
        
        //Hook up the manage plan button
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.prepaid_manage_plan_layout);
        linearLayout.setOnClickListener(this);
        
        findViewById(R.id.registration_layout).setOnClickListener(this);
        findViewById(R.id.multiline_listitem_layout).setOnClickListener(this);
        // Kept hidden until the multiline response decides whether this account has other lines.
        findViewById(R.id.multiline_listitem_button).setVisibility(View.GONE);
        // Runs after the two listeners above are set. populateButtonItem sets the listener on
        // these layouts again, along with their text.
        initializeButtons();
        
        Metrics.addPageMetric("MAM", "PLS");
	}
	
	/**
	 * Fills the caption and description of every action row on both page variants, whether or not
	 * that row's button ends up visible. The setup methods later reveal only the buttons that
	 * apply.
	 */
	private void initializeButtons() {	   
	    View view;
	    LinearLayout ll;
	    view = findViewById(R.id.registration_layout);
	    populateButtonItem((LinearLayout) view, R.string.registration_title, R.string.registration_subtext, R.id.registration_layout);
	    ll = (LinearLayout) findViewById(R.id.postpaid_manage_plan_layout);
        populateButtonItem(ll, R.string.prepaid_manage_plan, R.string.prepaid_manage_plan, R.id.postpaid_manage_plan_layout);
	    ll = (LinearLayout) findViewById(R.id.prepaid_manage_plan_layout);
        populateButtonItem(ll, R.string.prepaid_manage_plan, R.string.prepaid_manage_plan, R.id.prepaid_manage_plan_layout);
        ll = (LinearLayout) findViewById(R.id.postpaid_change_plan_layout);
        populateButtonItem(ll, R.string.planservices_change_plan_title, R.string.planservices_change_plan, R.id.postpaid_change_plan_layout);
        ll = (LinearLayout) findViewById(R.id.postpaid_change_services_layout);
        populateButtonItem(ll, R.string.planservices_change_services_title, R.string.planservices_change_services, R.id.postpaid_change_services_layout);
        ll = (LinearLayout) findViewById(R.id.prepaid_change_plan_layout);
        populateButtonItem(ll, R.string.planservices_change_plan_title, R.string.planservices_change_plan, R.id.prepaid_change_plan_layout);
        ll = (LinearLayout) findViewById(R.id.prepaid_change_services_layout);
        populateButtonItem(ll, R.string.planservices_change_services_title, R.string.planservices_change_services, R.id.prepaid_change_services_layout);   
	}
	
	/**
	 * Sets the top caption and, unless the bottom key is 0, the description. A 0 bottom key hides
	 * the description row instead. It then makes the activity the row's click listener and sets
	 * the row's id to the given resource id, which onClick compares against.
	 */
	private void populateButtonItem(LinearLayout ll, int translationKeyTop, int translationKeyBottom, int resourceId) {
	    TextView caption = (TextView) ll.findViewById(R.id.caption_text);	    
	    caption.setText(translationKeyTop);
	    caption = (TextView) ll.findViewById(R.id.description_text);	    
	    if (translationKeyBottom == 0) 
	        caption.setVisibility(View.GONE); 
	    else { 
	        caption.setText(translationKeyBottom);
	        caption.setVisibility(View.VISIBLE); 
	    }
	    
	    ll.setOnClickListener(this);
	    ll.setId(resourceId); 
	}
	
	@Override
	public void requestData() {
	    // Puts the screen into its first state before the request, so the page shows that state
	    // until onDataReceived or onExceptionReceived changes it.
	    setStateVisibility(0);
	    DataManager.requestPlansServicesActivityData(PlanServiceActivity.this);
	}

	
	/**
	 * Fills the postpaid/flexpay page. Summary lines are "name - value", or just the name when the
	 * value is blank. The service table prices each entry with a literal "$". The buttons shown
	 * depend on the voice-plan flag, the postpaid flag and the employee status.
	 */
	private void setupUIforPostpaidFlexpay(PlansServicesData planServicesData) {
		prepaidPage.setVisibility(View.GONE);

		SpannableStringBuilder summaryText = new SpannableStringBuilder();
		ArrayList<StringPair> buckets = planServicesData.getBuckets();
		if (buckets != null) {
			for (StringPair bucket : buckets) {
				summaryText.append(bucket.name);
				if (Utils.isNotBlank(bucket.value)) {
					summaryText.append(" - ").append(bucket.value);
				}
				summaryText.append('\n');
			}
		}

		// Drops the one trailing newline left by the loop. For buckets ("Minutes","500") and
		// ("Text",""), the text "Minutes - 500\nText\n" becomes "Minutes - 500\nText". The cast
		// works because SpannableStringBuilder.subSequence returns another SpannableStringBuilder.
		if (summaryText.length() > 0 && summaryText.charAt(summaryText.length() - 1) == '\n') {
			summaryText = (SpannableStringBuilder) summaryText.subSequence(0, summaryText.length() - 1);
		}

		currentPlanSummary.setText(summaryText);

		//set the current Plan
		if (Utils.isNotBlank(planServicesData.getPlansServicesName())){
			SpannableStringBuilder summaryPlanPriceText = new SpannableStringBuilder();
			SpannableStringBuilder summaryPlanNameText = new SpannableStringBuilder();

			//add PlanName
			summaryPlanNameText.append(Utils.validateString(planServicesData.getPlansServicesName()));
			currentPlanName.setText(summaryPlanNameText);

			//add PlanPrice
			summaryPlanPriceText.append(getString(R.string.currency_symbol)).append(planServicesData.getPlansPricePlan());
			currentPlanPrice.setText(summaryPlanPriceText);
		}
	
      // Cleared first so a reload does not append a second copy of the rows.
      socTable.removeAllViews();
      ArrayList<StringPair> socs = planServicesData.getPlansServicesBucketInfo();
      
      if(socs != null && socs.size() > 0) {
          for(int x = 0; x < socs.size(); x++) { 
        	  StringPair soc = socs.get(x);
              String name = Utils.validateString(soc.name);
              ViewUtils.addRow(socTable, PlanServiceActivity.this, name, "$" + soc.value); 
          }          
      } else { 
          // With a null or empty list, the table still gets one row: the no-services message with
          // an empty value.
          ViewUtils.addRow(socTable, PlanServiceActivity.this,  getString(R.string.multiline_plan_noservices), ""); 
      }
	   
	    
		// Without a voice plan, the manage plan button appears only for employee status 2 or 0.
		// With a voice plan, only postpaid accounts get the change plan and change services
		// buttons, so a flexpay account with a voice plan shows none of these three.
		if (!planServicesData.hasVoicePlan()) {
		  int status = MyAccountPersistence.getEmployeeStatus();
		  if (status == 2 || status == 0) {
		      findViewById(R.id.postpaid_manage_plan_layout_button).setVisibility(View.VISIBLE);
		  }
		} else if (planServicesData.isPostPaid()){
		        findViewById(R.id.postpaid_change_plan_layout_button).setVisibility(View.VISIBLE);
		        findViewById(R.id.postpaid_change_services_layout_button).setVisibility(View.VISIBLE);
		}

        findViewById(R.id.discount_section).setVisibility(View.GONE);

}


	/**
	 * Fills the prepaid page. The summary uses "name value" lines, and the bucket value is always
	 * appended, even when blank. The page then adds optional services, promotions, payment status,
	 * the manage plan button for accounts without a voice plan, and pending changes.
	 */
	private void setupUIforPrepaid(PlansServicesData planServicesData) {
		postpaidFlexpayPage.setVisibility(View.GONE);

		SpannableStringBuilder summaryText = new SpannableStringBuilder();
		ArrayList<StringPair> buckets = planServicesData.getBuckets();
		if (buckets != null) {
			for (StringPair bucket : buckets) {
				summaryText.append(bucket.name).append(' ').append(bucket.value).append('\n');
			}
		}

		// Same trailing-newline trim as the postpaid page. For example, "Minutes 500\nData 2GB\n"
		// becomes "Minutes 500\nData 2GB".
		if (summaryText.length() > 0 && summaryText.charAt(summaryText.length() - 1) == '\n') {
			summaryText = (SpannableStringBuilder) summaryText.subSequence(0, summaryText.length() - 1);
		}

		currentPlanSummary.setText(summaryText);

		//set the current Plan
		if (Utils.isNotBlank(planServicesData.getPlansServicesName())){
			SpannableStringBuilder summaryPlanPriceText = new SpannableStringBuilder();
			SpannableStringBuilder summaryPlanNameText = new SpannableStringBuilder();

			//add PlanName
			summaryPlanNameText.append(Utils.validateString(planServicesData.getPlansServicesName()));
			currentPlanName.setText(summaryPlanNameText);

			//add PlanPrice
			summaryPlanPriceText.append(getString(R.string.currency_symbol)).append(planServicesData.getPlansPricePlan());
			currentPlanPrice.setText(summaryPlanPriceText);
		}
	
		showPrepaidAdditionalServices(planServicesData);
		showPrepaidPromotionsNDiscounts(planServicesData);

		// Payment status is shown only when it is not blank. Otherwise the status section keeps
		// its layout visibility.
		if (Utils.isNotBlank(planServicesData.getPrepaidPaymentStatus()))
			showPrepaidPaymentStatus(planServicesData);
		    
		if (!planServicesData.hasVoicePlan()) {		    
		    findViewById(R.id.prepaid_manage_plan_layout_button).setVisibility(View.VISIBLE);
		}
		
		showPendingFeatures(planServicesData);
		
	}
	
	/**
	 * Lists optional prepaid features. Each price is the currency symbol plus Utils.checkForCents
	 * of the value, and a blank value gives an empty price cell. The section is made visible only
	 * when the list has entries and is never hidden here.
	 */
	private void showPrepaidAdditionalServices(PlansServicesData planServicesData) {
		TableLayout additionalServicesTb = (TableLayout) findViewById(R.id.prepaid_additional_services_table);
		additionalServicesTb.removeAllViews();

		ArrayList<StringPair> optionalFeaturesBuckets = planServicesData.getPrepaidOptionalFeaturesBucket();
		if (optionalFeaturesBuckets != null && optionalFeaturesBuckets.size() > 0) {
			for (StringPair bucket : optionalFeaturesBuckets) { 
				String name = Utils.validateString(bucket.name);
				if (Utils.isNotBlank(bucket.value)) {
					ViewUtils.addRow(additionalServicesTb, PlanServiceActivity.this, name, (getString(R.string.currency_symbol) + Utils.checkForCents(bucket.value))); 
				} else {
					ViewUtils.addRow(additionalServicesTb, PlanServiceActivity.this, name, "");
				}
			}
			findViewById(R.id.prepaid_additional_services).setVisibility(View.VISIBLE);
		} 
	}

    private void showPendingFeatures(PlansServicesData planServicesData) {
        // A reload starts with the pending parts hidden; each part with content shows itself.
        findViewById(R.id.prepaid_pending_features_section).setVisibility(View.GONE);
        findViewById(R.id.prepaid_pending_feature_addition).setVisibility(View.GONE);
        findViewById(R.id.prepaid_pending_feature_removal).setVisibility(View.GONE);
	    populatePendingRatePlan(planServicesData);
        populatePrepaidFeatureAdditions(planServicesData);
        populatePrepaidFeatureRemovals(planServicesData);
    }
    
    /**
     * Clears and hides its own part before checking, so a plan that no longer has a future rate
     * plan leaves nothing behind. The future cost is formatted like the optional feature prices.
     */
    private void populatePendingRatePlan(PlansServicesData planServicesData) {
        TableLayout ratePlanTb = (TableLayout) findViewById(R.id.prepaid_pending_rate_plan_table);
        ratePlanTb.removeAllViews();
        findViewById(R.id.prepaid_pending_rate_plan).setVisibility(View.GONE);
        if(Utils.isNotBlank(planServicesData.getPrepaidFutureRatePlanName())) {
            String name = Utils.validateString(planServicesData.getPrepaidFutureRatePlanName()); 
            if (Utils.isNotBlank(planServicesData.getPrepaidFutureRatePlanCost())) {
                ViewUtils.addRow(ratePlanTb, PlanServiceActivity.this, name, (getString(R.string.currency_symbol) + Utils.checkForCents(planServicesData.getPrepaidFutureRatePlanCost()))); 
            } else {
                ViewUtils.addRow(ratePlanTb, PlanServiceActivity.this, name, "");
            } 
            // The shared pending section is opened by whichever part has content first. Removals
            // and additions set it visible again, which is harmless.
            findViewById(R.id.prepaid_pending_features_section).setVisibility(View.VISIBLE);
            findViewById(R.id.prepaid_pending_rate_plan).setVisibility(View.VISIBLE);
        }        
    }
    
    /**
     * Same row format as the optional features: currency symbol plus checkForCents for a non-blank
     * value, otherwise an empty price cell.
     */
    private void populatePrepaidFeatureAdditions(PlansServicesData planServicesData) {
        TableLayout addFeatureTb = (TableLayout) findViewById(R.id.prepaid_feature_addition_table);
        addFeatureTb.removeAllViews();
        
        ArrayList<StringPair> addBuckets = planServicesData.getPrepaidFeaturesAdditionsBucket();
        if (addBuckets != null && addBuckets.size() > 0) {
            for (StringPair bucket : addBuckets) { 
                String name = Utils.validateString(bucket.name);
                if (Utils.isNotBlank(bucket.value)) {
                    ViewUtils.addRow(addFeatureTb, PlanServiceActivity.this, name, (getString(R.string.currency_symbol) + Utils.checkForCents(bucket.value))); 
                } else {
                    ViewUtils.addRow(addFeatureTb, PlanServiceActivity.this, name, ""); 
                }
            }
            // The three pending parts share one section. It becomes visible if any part has
            // content; showPendingFeatures hides it before they are filled.
            findViewById(R.id.prepaid_pending_features_section).setVisibility(View.VISIBLE);
            findViewById(R.id.prepaid_pending_feature_addition).setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Removal rows carry only the feature name. Any value in the bucket is not shown.
     */
    private void populatePrepaidFeatureRemovals(PlansServicesData planServicesData) {
	     TableLayout remFeatureTb = (TableLayout) findViewById(R.id.prepaid_feature_removal_table);
	        remFeatureTb.removeAllViews();

	        ArrayList<StringPair> remBuckets = planServicesData.getPrepaidFeatureRemovalsBucket();
	        if (remBuckets != null && remBuckets.size() > 0) {
	            for (StringPair bucket : remBuckets) { 
	                String name = Utils.validateString(bucket.name);
                    ViewUtils.addRow(remFeatureTb, PlanServiceActivity.this, name, ""); 	                
	            }
	            findViewById(R.id.prepaid_pending_features_section).setVisibility(View.VISIBLE);
	            findViewById(R.id.prepaid_pending_feature_removal).setVisibility(View.VISIBLE);
	        }
    }
    
    /**
     * The caller has already checked that the status is not blank, so the check inside repeats
     * that condition. The single row puts the status text in the value column with an empty label.
     */
    private void showPrepaidPaymentStatus(PlansServicesData planServicesData) {
        LinearLayout statusLL = (LinearLayout) findViewById(R.id.prepaid_status_section);
        statusLL.setVisibility(View.VISIBLE);
        TableLayout planStatusTbl = (TableLayout) findViewById(R.id.prepaid_plan_status_table);
        planStatusTbl.removeAllViews();
        
        String paymentStatus = planServicesData.getPrepaidPaymentStatus();
        if(Utils.isNotBlank(paymentStatus)) {
            ViewUtils.addRow(planStatusTbl, PlanServiceActivity.this, "", paymentStatus);         
        }
    }
    
    /**
     * Rebuilds the offers list from the upgrade codes. Each row's view id is set to its code so
     * onClick can tell which offer was tapped. getAvailableUpgrades must not return null, because
     * size() is called on it directly. An empty list hides the whole offers layout.
     */
    private void showUpgrades(UpgradeAvailableData upgradeAvailableData) {
        
        ArrayList<Integer> upgrades = upgradeAvailableData.getAvailableUpgrades();
        if (upgrades.size() == 0) {            
            mUpgradesLayout.setVisibility(View.GONE);
        } else {
            mUpgradesLayout.setVisibility(View.VISIBLE);
            mUpgradesList.removeAllViews();
                     
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Rows are built first so the second loop knows the total count and can put a divider
            // only between rows. With n rows there are n - 1 dividers, for example 3 rows and 2
            // dividers.
            ArrayList<View> views = new ArrayList<View>();
            
            for (int upgrade : upgrades) {
                // Inflated with the list as parent but not attached, so the row keeps the list's
                // layout params without being added twice.
                View view = inflater.inflate(R.layout.list_item_with_arrow, mUpgradesList, false);             
                
                TextView text = (TextView) view.findViewById(R.id.description_text);
                text.setText(getOfferText(upgrade, upgradeAvailableData));
                
                TextView hiddenTextView = (TextView) view.findViewById(R.id.caption_text);
                // Only the description line carries the offer text. The caption is hidden.
                hiddenTextView.setVisibility(View.GONE);
                
                view.setId(upgrade);
                view.setOnClickListener(this);
                
                views.add(view);  
            }
            
            for (int i = 0; i < views.size(); i++) {
                mUpgradesList.addView(views.get(i));            
                
                if (i < views.size() - 1) {              
                    // The divider height in pixels is the display density truncated to an int,
                    // about one density-independent pixel. For example, density 1.5 gives 1 px and
                    // density 3.0 gives 3 px.
                    int h = (int) getResources().getDisplayMetrics().density;
                    View divider = new View(this, null, R.style.list_divider);
                    divider.setBackgroundResource(R.drawable.list_divider);
                    ViewGroup.LayoutParams p  = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);                        
                    mUpgradesList.addView(divider, p);
                }
            }
        }       
    }
    
    /**
     * Maps an upgrade code to its row text. An unknown code gives an empty string, so the row is
     * still added but is blank.
     */
    private CharSequence getOfferText(int upgrade, UpgradeAvailableData upgradeAvailableData) {
        CharSequence offerText;
        
        switch (upgrade) {
        case 1: // caller tune
            offerText = getText(R.string.upgrade_popup_title_callertune);
            break;
        case 2: // international calling
            offerText = getText(R.string.upgrade_popup_title_idc);
            break;
        case 3: // Mexico international calling
            offerText = getText(R.string.upgrade_popup_title_mexico_idc);
            break;
        case 4: // survey
            offerText = getText(R.string.survey_title);
            break;
        case 5: // gift card
            offerText = getText(R.string.giftorder_title);
            break;
        case 6: // marketing offer
            offerText = getText(R.string.offer_ad_list_item);
            break;
        default:
            offerText = "";
            break;
        }
        
        return offerText;
    }

	@Override
	public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception) {
		// A failed plan request goes through handleDataError. A failed multiline or upgrade
		// request only posts a message to the handler, so the plan content already on screen stays
		// in place.
		if (exception != null) {
		    if (request == DataObject.DataObjectType.PLAN_AND_SERVICES_DATA) {
		        handleDataError(exception);
		    } else {
                handler.sendMessage(handler.obtainMessage(3, 1, 0));	
		    }            
			
		} else {
			handleDataReceived(data);
		}
	}
	
	/**
	 * Clears promoTitle before the three lists run in fixed order: active, pending, eligible. The
	 * first non-empty list takes the main title and the later ones show a spacer instead.
	 */
	private void showPrepaidPromotionsNDiscounts(PlansServicesData planServicesData) {
		promoTitle = false;
		showActivePromotionsList(planServicesData);
		showPendingPromotionsList(planServicesData);
		showEligiblePromotionsList(planServicesData);
	}

	/**
	 * Relies on getActivePromotionDiscounts() being non-null. Only the list inside it is checked
	 * for null or empty.
	 */
	private void showActivePromotionsList(PlansServicesData planServicesData) {
		/*
		Show the "CURRENT PROMOTION & DISCOUNTS" list
		 only if at least 1 promo/discount is active
		 */
		if (planServicesData.getActivePromotionDiscounts().getPromotionsDiscount()!=null &&
				planServicesData.getActivePromotionDiscounts().getPromotionsDiscount().size()!=0) {
			prepaidPromotionViewActive.setVisibility(View.VISIBLE);

			// When active promotions exist, this list is always first, so it sets the title text
			// and shows the divider.
			if(!promoTitle){
				//Mark the title
				prepaidPromotionViewActive.findViewById(R.id.promotion_divider).setVisibility(View.VISIBLE);
				((TextView)prepaidPromotionViewActive.findViewById(R.id.promotion_discount_title)).setText(R.string.promo_title);
				promoTitle = true;
			} else {
				prepaidPromotionViewActive.findViewById(R.id.promotion_divider).setVisibility(View.GONE);
				prepaidPromotionViewActive.findViewById(R.id.promotion_discount_title).setVisibility(View.GONE);
			}
			//Mark the sublist title
			((TextView)prepaidPromotionViewActive.findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_subtitle_current );
			//Sort the list
			planServicesData.getActivePromotionDiscounts().sortByCompletionDate();
			//Add the items to the list view
			ArrayList<PromotionDiscountData> activeList =
					planServicesData.getActivePromotionDiscounts().getPromotionsDiscount();
			LinearLayout activeView = (LinearLayout)prepaidPromotionViewActive.findViewById(R.id.promotion_discount_element);
			// Cleared so repeated loads do not stack duplicate items.
			activeView.removeAllViews();

			for (PromotionDiscountData promo : activeList) {
				activeView.addView(generatePromotionDiscountViewEffective(promo));
			}

		} else {
			prepaidPromotionViewActive.setVisibility(View.GONE);
		}
	}

	/**
	 * Example: with no active, two pending and one eligible promotion, the pending list shows the
	 * title, the eligible list hides its title and shows spacer_pending, and spacer_current stays
	 * hidden.
	 */
	private void showPendingPromotionsList(PlansServicesData planServicesData) {
		//spacer is shown only when the title is omitted
		findViewById(R.id.promotion_discount_spacer_current).setVisibility(View.GONE);

		//Show the pending list
		if (planServicesData.getPendingPromotionDiscounts().getPromotionsDiscount() != null &&
				planServicesData.getPendingPromotionDiscounts().getPromotionsDiscount().size() != 0) {

			// The spacer is hidden above before this check, so it is visible only when pending
			// items exist and an active list already holds the title.
			prepaidPromotionViewPending.setVisibility(View.VISIBLE);
			//Mark the title
			if (!promoTitle) {
				//This is now the first visible title
				prepaidPromotionViewPending.findViewById(R.id.promotion_divider).setVisibility(View.VISIBLE);
				((TextView) prepaidPromotionViewPending.findViewById(R.id.promotion_discount_title)).setText(R.string.promo_title);
				prepaidPromotionViewPending.findViewById(R.id.promotion_discount_title).setVisibility(View.VISIBLE);
				promoTitle = true;
			} else {
				prepaidPromotionViewPending.findViewById(R.id.promotion_divider).setVisibility(View.GONE);
				prepaidPromotionViewPending.findViewById(R.id.promotion_discount_title).setVisibility(View.GONE);
				//add spacer instead, since title is omitted
				findViewById(R.id.promotion_discount_spacer_current).setVisibility(View.VISIBLE);
			}
			//Mark the sublist title
			((TextView) prepaidPromotionViewPending.findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_subtitle_pending);
			//Sort the list
			planServicesData.getPendingPromotionDiscounts().sortByCompletionDate();
			//Add the items to the list view
			ArrayList<PromotionDiscountData> pendingList =
					planServicesData.getPendingPromotionDiscounts().getPromotionsDiscount();
			LinearLayout pendingView = (LinearLayout) prepaidPromotionViewPending.findViewById(R.id.promotion_discount_element);
			pendingView.removeAllViews();

			for (PromotionDiscountData promo : pendingList) {
				pendingView.addView(generatePromotionDiscountViewEffective(promo));
			}

		} else {
			prepaidPromotionViewPending.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs last. It shows spacer_pending in place of the title when an earlier list already took
	 * it, and hides that spacer otherwise.
	 */
	private void showEligiblePromotionsList(PlansServicesData planServicesData) {

		//Show the "Act By" list
		findViewById(R.id.promotion_discount_spacer_pending).setVisibility(View.GONE);

		if (planServicesData.getEligiblePromotionDiscounts().getPromotionsDiscount() != null &&
				planServicesData.getEligiblePromotionDiscounts().getPromotionsDiscount().size() != 0) {

			prepaidPromotionViewEligible.setVisibility(View.VISIBLE);

			//Mark the title
			if (!promoTitle) {
				//This is now the first visible title
				prepaidPromotionViewEligible.findViewById(R.id.promotion_divider).setVisibility(View.VISIBLE);
				((TextView) prepaidPromotionViewEligible.findViewById(R.id.promotion_discount_title)).setText(R.string.promo_title);
				prepaidPromotionViewEligible.findViewById(R.id.promotion_discount_title).setVisibility(View.VISIBLE);
				promoTitle = true;
			} else {
				prepaidPromotionViewEligible.findViewById(R.id.promotion_divider).setVisibility(View.GONE);
				prepaidPromotionViewEligible.findViewById(R.id.promotion_discount_title).setVisibility(View.GONE);
				//add spacer instead, since title is omitted
				findViewById(R.id.promotion_discount_spacer_pending).setVisibility(View.VISIBLE);
			}
			//Mark the sublist title
			((TextView) prepaidPromotionViewEligible.findViewById(R.id.promotion_discount_subtitle)).setText(R.string.promo_subtitle_eligible);
			//Sort the list
			planServicesData.getEligiblePromotionDiscounts().sortByExpiryDate();
			//Add the items to the list view
			ArrayList<PromotionDiscountData> eligibleList =
					planServicesData.getEligiblePromotionDiscounts().getPromotionsDiscount();
			LinearLayout eligibleView = (LinearLayout) prepaidPromotionViewEligible.findViewById(R.id.promotion_discount_element);
			eligibleView.removeAllViews();

			for (PromotionDiscountData promo : eligibleList) {
				eligibleView.addView(generatePromotionDiscountViewActBy(promo));
			}

		} else {
			prepaidPromotionViewEligible.setVisibility(View.GONE);
		}
	}

	//Generate an "eligible list" view - date labeled "Act By", short description only !
	private View generatePromotionDiscountViewActBy(PromotionDiscountData promoItem) {
		LayoutInflater inflater =
				LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.promotion_discount_item, null);
		TextView tvShortDesc = (TextView)view.findViewById(R.id.short_description_text);
		tvShortDesc.setText(promoItem.getPromotionShortDescription());
		TextView tvExpiryDate = (TextView) view.findViewById(R.id.date_text);
		tvExpiryDate.setVisibility(View.GONE); //no date if no expiryDate
		Calendar expiryDate = promoItem.getExpiryDate();
		if (expiryDate!=null) {
			String takeActionByDate = getString(R.string.promo_act_by);
			// The date text is the "act by" label, a space and the formatted expiry date. Without
			// an expiry date the date line stays hidden.
			String date = Utils.format(expiryDate);
			takeActionByDate += " "+date;
			tvExpiryDate.setText(takeActionByDate);
			tvExpiryDate.setVisibility(View.VISIBLE);
		}
		view.setTag(promoItem);
		view.setOnClickListener(this);
		view.setFocusable(true);

		return view;
	}

	//Generate an "effective list" view - date labeled "Effective", short description only !
	private View generatePromotionDiscountViewEffective(PromotionDiscountData promoItem) {
		LayoutInflater inflater =
			LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.promotion_discount_item, null);
		TextView tvShortDesc = (TextView)view.findViewById(R.id.short_description_text);
		tvShortDesc.setText(promoItem.getPromotionShortDescription());
		TextView tvDate = (TextView) view.findViewById(R.id.date_text);
		tvDate.setVisibility(View.GONE); //no date if no effectiveDate
		// 3 options:
		// a. no effective date or end date:
		//    Don't show =  no tvDate change
		// b.effective date but NO end date:
		//    "Effective " + effective date (as is)
		// c. effective date & end date:
		//   "Effective dates" + effective date (as is) + "to" + end date (as is)
		String strDate;
		// A row with an end date but no start date shows no date at all, because only the start
		// date is checked first.
		if (promoItem.getAwardStartDate()!=null ) {
			String startDate = Utils.format(promoItem.getAwardStartDate());
			if(promoItem.getAwardEndDate()!=null){
				//plural label & append extra "to" word
				strDate = getString(R.string.promo_effective_dates);
				strDate += " " + startDate;
				String endDate = Utils.format(promoItem.getAwardEndDate());
				strDate += " " + getString(R.string.promo_to)+ " " + endDate;

			} else {
				//normal processing as is
				strDate = getString(R.string.promo_effective_date);
				strDate +=" "+startDate;

				}
			tvDate.setText(strDate);
			tvDate.setVisibility(View.VISIBLE);
		}

		// The tag is what onClick checks to recognise a promotion tap, as opposed to a button or
		// offer row.
		view.setTag(promoItem);
		view.setOnClickListener(this);
		view.setFocusable(true);

		return view;
	}

	@Override
	protected void onDataReceived(DataObject data) {
		// Responses that arrive while the activity is not active are dropped, and the chain of
		// follow-up requests stops there.
		if (mActive) {
			if (data instanceof PlansServicesData) { 
			    // The first two responses pass state 3, and the final upgrade response passes
			    // state 1.
			    setStateVisibility(3);

			    PlansServicesData planServicesData = (PlansServicesData)data;
				// Prepaid accounts with a voice plan get one manage plan address. Prepaid accounts
				// without one, and all postpaid/flexpay accounts, share the other.
				if(planServicesData.isPrePaid()){
					setupUIforPrepaid(planServicesData);
				    if (planServicesData.hasVoicePlan()) {
                        managePlanURL = "http://m.carrier-app.example/myaccount";
                    } else {
                        managePlanURL = "https://account.carrier.example";
                    }
                } else {
					setupUIforPostpaidFlexpay(planServicesData);
                    managePlanURL = "https://account.carrier.example";
                }                      
				// Plan data is followed by the multiline request. Its answer in turn triggers the
				// upgrade request, so all three responses arrive in this order.
				DataManager.requestMultilineAvailableData(PlanServiceActivity.this);  
			} else if (data instanceof MultilineAvailableData) {
			    setStateVisibility(3);
			    checkMultilineStatus((MultilineAvailableData) data);            
                DataManager.requestUpgradeAvailableData(PlanServiceActivity.this);                
			} else if (data instanceof UpgradeAvailableData) {
			    setStateVisibility(1);
	            showUpgrades((UpgradeAvailableData) data);
			}
		}
	}
	   	
    
	@Override
	protected void onExceptionReceived(CharSequence errorText) {
	    setStateVisibility(2, errorText);
	}
	
	/**
	 * For a valid multiline account it shows the multiline row, captioned with the formatted
	 * number and the "my line" text, and hides the top margin. Otherwise the reverse. The raw
	 * number is kept in mMSISDN for the postpaid services screen.
	 */
	private void checkMultilineStatus(MultilineAvailableData data) {

	    boolean multi = data.isValidMultiline();
	    findViewById(R.id.multiline_listitem_button).setVisibility(multi ? View.VISIBLE : View.GONE);
	    findViewById(R.id.top_margin).setVisibility(multi ? View.GONE : View.VISIBLE);
	    
	    if (multi) {	    
	        String phone = PhoneNumberUtils.formatNumber(data.getPhoneNumber());
	        String lineText = phone + ", " + getString(R.string.multiline_my_line);
	        View view = findViewById(R.id.multiline_listitem_layout);  
	        ((TextView)view.findViewById(R.id.caption_text)).setText(lineText);
	        ((TextView)view.findViewById(R.id.description_text)).setText(R.string.multiline_clickhere);
	        mMSISDN = data.getPhoneNumber();
	    } else {	        
	        mMSISDN = null;
	    }
	   
	    AuthorizationData ad = data.getAuthorization();
	    // The registration row appears only when authorization data is present and reports no
	    // registered password. With null authorization it stays hidden.
	    boolean register = ((ad != null) && (!ad.getPasswordRegistered()));
	    findViewById(R.id.registration_layout_button).setVisibility(register ? View.VISIBLE : View.GONE);
	}
	
    /**
     * Ids are tested in a fixed order: manage plan rows, upgrade codes 4 to 6, layout resource
     * ids, promotion tags, and finally upgrade codes 1 to 3. A view whose id matches none of these
     * still reaches the last branch and records an upgrade metric.
     */
    @Override
	public void onClick(View v) {
        int id = v.getId();
        // The ids are read back from the layouts instead of compared as constants.
        // populateButtonItem gave each layout its own resource id as the view id.
        if (id == findViewById(R.id.postpaid_manage_plan_layout).getId() || id == findViewById(R.id.prepaid_manage_plan_layout).getId()) {
                managePlanWebView();
        } else if (id == 4) { // survey
            showDialog(7);
        } else if (id == 5) { // gift card
            // The gift card offer records its metric before the dialog opens. The survey offer
            // above records none.
            Metrics.addTransactionMetric("UPV", "PLS", "success", UpgradeAvailableData.getMetricCode(id));
            showDialog(104);
        } else if (id == 6) { // marketing offer
            Metrics.addTransactionMetric("MED_OFFER_VIEWED", "PLS");
            
            String URL_MED_OFFER = "http://ma.carrier-app.example/myaccount/offerList.do?src=MAANDR&ver=%d&orig=PS";
            // The app version is substituted into the %d placeholder of the offer address before
            // it is opened in a browser view.
            String uri = String.format(URL_MED_OFFER, Utils.getApplicationVersion(this, false));
            Uri url = Uri.parse(uri);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, url);
            startActivity(intent);  
        } else if (id == R.id.registration_layout) {
            Intent intent = new Intent(this, RegistrationActivity.class);
            startActivity(intent);
        } else if (id == R.id.multiline_listitem_layout) {
            startActivity(new Intent(this, MultiLinePlanServicesActivity.class));
        } else if (id == R.id.postpaid_change_plan_layout) {
            Uri uri = Uri.parse("http://u.carrier-app.example/upsell/changerateplan.do?origin=client");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            
        } else if (id == R.id.postpaid_change_services_layout) {
            Bundle bundle = new Bundle();
            // The extra is never null. A blank or null mMSISDN is sent as an empty string.
            if (Utils.isBlank(mMSISDN)) {
                bundle.putString("com.valsaro.selfhelp.MSISDN", "");
            } else {
                bundle.putString("com.valsaro.selfhelp.MSISDN", mMSISDN);
            }
            
            bundle.putString("com.valsaro.selfhelp.MSISDN_NAME", getString(R.string.multiline_my_line));
            bundle.putBoolean("com.valsaro.selfhelp.DATA_UPSELL", false);

            Intent intent;
            intent = new Intent(this, FeatureListPostpaidActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);           
            
        } else if (id == R.id.prepaid_change_plan_layout) {
            Bundle bundle = new Bundle();
            // Tells the prepaid plan list which screen to return to after a plan change.
            bundle.putString("com.valsaro.selfhelp.RETURN_TO", "com.valsaro.intent.action.planservices");
            Intent intent = new Intent(this, PlanListPrepaidActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            
        } else if (id == R.id.prepaid_change_services_layout) {
            Intent intent = new Intent(this, FeatureListPrepaidActivity.class);
            startActivity(intent);
         } else if(v.getTag() instanceof PromotionDiscountData){
			 // clicked on a data point

			 PromotionDiscountData promotion = (PromotionDiscountData)v.getTag();
			 // Opens a popup with the promotion's full description and a close button. The
			 // activity is passed as the button listener, so onClick(DialogInterface, int) handles
			 // the result.
			 PopupDialog.create(this, getText(R.string.promo_discount_description),
					 0, promotion.getPromotionDescription(), getString(R.string.close), null,
					 this, this,	null, true);

         } else { 
            // Upgrade codes 1 to 3 record the metric and open their own popup. Any other unmatched
            // id records the metric and opens nothing.
            Metrics.addTransactionMetric("UPV", "PLS", "success", UpgradeAvailableData.getMetricCode(id));
            
            if (id == 1) { // caller tune
                showDialog(101);
            } else if (id == 2) { // international calling
                showDialog(102);
            } else if (id == 3) { // Mexico international calling
                showDialog(103);
            }
        }
	}
	

	/**
	 * Opens managePlanURL in an external view. The URL is set only once plan data has been
	 * received.
	 */
	private void managePlanWebView() {
	      Uri uri = Uri.parse(managePlanURL);         
	      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	      startActivity(intent);
	}

	@Override
	public void onClick(DialogInterface dialog, int btn) {
		switch (btn) {
		case DialogInterface.BUTTON_POSITIVE:
			dialog.dismiss();
			// The upgrade popups (ids 101 to 103) are handled by MyAccountAbstractActivity.
			if (((PopupDialog) dialog).getId() != 0) {
				super.onClick(dialog, btn);
			}
			break;
		}
	}

}
