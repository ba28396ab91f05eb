/*
 * Shows a subscriber's current usage of minutes, messages, data and roaming, using a
 * postpaid/flexpay page or a prepaid page depending on the loaded record. Views are bound once in
 * onCreate. requestData then starts a chain of asynchronous DataManager requests, where each
 * result handled in onDataReceived fires the next: current activity data, then multiline status,
 * then upgrade offers. Rendering stores values in fields that click handling reads later: the
 * prepaid plan id for early renewal, the line's number for the data upsell screen, and the chosen
 * offer for the advertisement button. Every click goes through one onClick switch on view ids, and
 * promotion rows are recognised by their tag.
 */
package com.valsaro.selfhelp.myaccount;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.CurrentActivityData;
import com.valsaro.selfhelp.data.model.MultilineAvailableData;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.data.model.UpgradeAvailableData;
import com.valsaro.selfhelp.myaccount.PlansFeatures.postpaid.FeatureListPostpaidActivity;
import com.valsaro.selfhelp.myaccount.PlansFeatures.prepaid.PlanListPrepaidActivity;
import com.valsaro.selfhelp.myaccount.PlansFeatures.prepaid.PlanRenewDetailPrepaidActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.ViewUtils;
import com.valsaro.selfhelp.view.control.ComprehensiveBarView;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PercentageBarView;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Activity view - Current Activity
 * 
 */
public class AccountActivity extends MyAccountAbstractActivity implements DataRequest.DataRequestCallback,
		View.OnClickListener {

	/**
	 * Postpaid/flexpay sections. Each usage container is retitled in onCreate and hidden during
	 * rendering when its allowance is missing. The throttle, roaming and upsell sections are shown
	 * only by the data and roaming bar methods.
	 */
	private LinearLayout minutesView;
	private LinearLayout messagesView;
	private LinearLayout dataUsageView;
	private LinearLayout throttleView;
	private LinearLayout roamingView;
	private LinearLayout upsellView;
	/**
	 * Only one of the two pages is visible once viewDisplayData has run.
	 */
	private LinearLayout postpaidFlexpayPage;
	private LinearLayout prepaidPage;
	private ComprehensiveBarView minutesCompBarView;
	private ComprehensiveBarView messagesCompBarView;
	private ComprehensiveBarView dataUsageCompBarView;
	private ComprehensiveBarView dataRoamingCompBarView;
	/**
	 * Number of the line, set by checkMultilineStatus when the multiline data is valid and null
	 * otherwise. The data upgrade button click sends an empty string in its place when it is
	 * blank.
	 */
	private String mMSISDN;
	/**
	 * Plan id captured by showPrepaidData and sent to the early renewal screen; it stays empty
	 * until a prepaid record has been shown.
	 */
	private String mPrepaidPlanId = "";

	/**
	 * Offer code chosen by showUpgradeAdvertisement. -1 means no offer; only 1, 2, 3, 5 and 6 give
	 * the button text and a click action.
	 */
	private int availableUpgrade = -1;

	/*
	 * Prepaid
	 */
	private ComprehensiveBarView prepaidMsgBarView;
	/**
	 * Prepaid bars are drawn through the text-only setBar overload or with showBarView false,
	 * which hides the percentage bar on the limited-plan paths.
	 */
	private ComprehensiveBarView prepaidMinsBarView;
	private ComprehensiveBarView prepaidDataUsageCompBarView;
	/**
	 * Both are filled from one SpannableStringBuilder in showPrepaidData: the name view gets the
	 * plan line, and the details view gets every other text line.
	 */
	private TextView prepaidDetails;
	private TextView prepaidName;
	private LinearLayout prepaidMinutesView;
	private LinearLayout prepaidMessagesView;
	private LinearLayout prepaidDataUsageView;
	private LinearLayout prepaidThrottleView;

	/**
	 * Promotion and discount section, visible only when the prepaid record lists eligible
	 * promotions.
	 */
	private LinearLayout prepaidPromotionView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.accountactivity_main);

		// Records a page metric each time the screen is created.
		Metrics.addPageMetric("MAM", "CUA");

		// Both pages are kept so that viewDisplayData can show one and hide the other.
		postpaidFlexpayPage = (LinearLayout) findViewById(R.id.postflexpay_page);
		prepaidPage = (LinearLayout) findViewById(R.id.prepaid_page);

		// Get links to all view containers
		minutesView = (LinearLayout) findViewById(R.id.minutes);
		// Every usage section reuses one layout, so usage_title is set per section and the bar is
		// looked up starting from that section.
		TextView tv = (TextView) minutesView.findViewById(R.id.usage_title);
		tv.setText(R.string.usagedetails_minutes_used);
		minutesCompBarView = (ComprehensiveBarView) minutesView.findViewById(R.id.comprehensive_usage);

		messagesView = (LinearLayout) findViewById(R.id.messages);
		tv = (TextView) messagesView.findViewById(R.id.usage_title);
		tv.setText(R.string.usagedetails_messages_used);
		messagesCompBarView = (ComprehensiveBarView) messagesView.findViewById(R.id.comprehensive_usage);

		dataUsageView = (LinearLayout) findViewById(R.id.data_usage);
		tv = (TextView) dataUsageView.findViewById(R.id.usage_title);
		tv.setText(R.string.usagedetails_data_used);
		dataUsageCompBarView = (ComprehensiveBarView) dataUsageView.findViewById(R.id.comprehensive_usage);

		throttleView = (LinearLayout) findViewById(R.id.throttled);

		roamingView = (LinearLayout) findViewById(R.id.roaming);
		tv = (TextView) roamingView.findViewById(R.id.usage_title);
		tv.setText(R.string.usagedetails_data_roaming);
		dataRoamingCompBarView = (ComprehensiveBarView) roamingView.findViewById(R.id.comprehensive_usage);

		upsellView = (LinearLayout) findViewById(R.id.upgrade_data_plan);
		// The upsell button sits inside upsellView, so it is reached through that container;
		// initializeButtons fills its texts later.
		View buttonView = upsellView.findViewById(R.id.upgrade_data_plan_btn);
		buttonView.setOnClickListener(this);

		// Assigns the inherited loading and content view fields before any request is made.
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mContentView = findViewById(R.id.content);

		// prepaid page views mapping

		prepaidMinutesView = (LinearLayout) prepaidPage.findViewById(R.id.prepaid_minutes);

		// Prepaid sections are searched inside prepaidPage, so shared ids such as usage_title and
		// comprehensive_usage resolve to the prepaid copies.
		tv = (TextView) prepaidMinutesView.findViewById(R.id.usage_title);
		tv.setText(R.string.usagedetails_minutes_used);
		prepaidMinsBarView = (ComprehensiveBarView) prepaidMinutesView.findViewById(R.id.comprehensive_usage);

		prepaidMessagesView = (LinearLayout) prepaidPage.findViewById(R.id.prepaid_messages);

		tv = (TextView) prepaidMessagesView.findViewById(R.id.usage_title);
		tv.setText(R.string.usagedetails_messages_used);
		prepaidMsgBarView = (ComprehensiveBarView) prepaidMessagesView.findViewById(R.id.comprehensive_usage);

		prepaidDataUsageView = (LinearLayout) prepaidPage.findViewById(R.id.prepaid_data_usage);

		tv = (TextView) prepaidDataUsageView.findViewById(R.id.usage_title);
		tv.setText(R.string.usagedetails_data_used);
		prepaidDataUsageCompBarView = (ComprehensiveBarView) prepaidDataUsageView
				.findViewById(R.id.comprehensive_usage);

		prepaidThrottleView = (LinearLayout) prepaidPage.findViewById(R.id.throttle_indication);
		// Looked up from the activity root; showPrepaidData fills them with styled text.
		prepaidName = (TextView) findViewById(R.id.prepaid_name);
		prepaidDetails = (TextView) findViewById(R.id.prepaid_details);

		prepaidPromotionView = (LinearLayout) prepaidPage.findViewById(R.id.promotion_discount_section);

		// register the click listeners and populate the text on the buttons
		findViewById(R.id.scheduled_plan_changes).setOnClickListener(this);
		// populateButtonItem sets these listeners again, and the click is routed by the id each
		// button is given there.
		findViewById(R.id.change_rate_plan_changes).setOnClickListener(this);
		findViewById(R.id.prepaid_renewal).setOnClickListener(this);

		// Fills the caption and description of the four action buttons.
		initializeButtons();

		// Listeners are attached now, although the multiline item and the upgrade button get their
		// content only after the second and third requests return.
		findViewById(R.id.multiline_listitem).setOnClickListener(this);
		findViewById(R.id.upgradeAdv).setOnClickListener(this);
	}

	/**
	 * Both branches delegate to the superclass, so the back key and every other key get the
	 * parent's handling, and its result is returned unchanged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = super.onKeyDown(keyCode, event);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	// Request data from the data manager
	@Override
	public void requestData() {

		// State 0 is set before the request goes out. The result comes back through the
		// DataRequestCallback methods below, and onDataReceived moves to state 3 when current
		// activity data arrives.
		setStateVisibility(0);

		// Asynchronous request to the DataManager
		DataManager.requestCurrentActivityData(this);
	}

	/**
	 * Uses getText, so any styling in the resource is kept; some callers cast the result to String
	 * where a plain string is needed.
	 */
	private final CharSequence getResourceText(int resource_id) {
		return getText(resource_id);
	}

	private void viewDisplayData(CurrentActivityData cd) {

		// A prepaid record fills the prepaid page and every other record fills the
		// postpaid/flexpay page; each path hides the other page.
		if (cd.isPrePaid()) {
			showPrepaidData(cd);
		} else {
			showPostpaidFlexpayData(cd);
		}

	}

	/**
	 * Voice, message and data bars are drawn only when the plan includes them. The roaming section
	 * is evaluated last on every call and hides itself unless the account is capped or near its
	 * cap.
	 */
	private void showPostpaidFlexpayData(CurrentActivityData cd) {
		prepaidPage.setVisibility(View.GONE);
		postpaidFlexpayPage.setVisibility(View.VISIBLE);

		setAsOfTime(cd.getAsOfTime());

		TextView view = (TextView) findViewById(R.id.new_minutes);
		// Shows the start date of the next bill cycle as the record provides it.
		view.setText(cd.getNextBillCycleStartDate());

		// Populate the views
		// Voice
		if (cd.hasVoicePlan() == true) {
			// Postpaid calls pass showBarView true and a decrement rate of -1, so setBar never
			// takes its per-minute path here.
			setBar(minutesCompBarView, cd.isMinutesUnlimited(), cd.hasMinutesOverage(), cd.getOverageMinutes(),
					cd.getUsedMinutes(), cd.getRemainingMinutes(), cd.getIncludedMinutes(), true, -1);
		} else {
			minutesView.setVisibility(View.GONE);
		}

		// SMS
		if (cd.isMessagesBucketAvaialble() == true) {
			setBar(messagesCompBarView, cd.isMessgaesUnlimited(), cd.hasMessagesOverage(),
					cd.getOverageMessages(), cd.getUsedMessages(), cd.getRemainingMessages(),
					cd.getIncludedMessages(), true, -1);
		} else {
			messagesView.setVisibility(View.GONE);
		}

		// Data
		if ((cd.isUnlimitedData() != true) && (cd.getIncludedData() <= 0)) {
			// Data is hidden only when the plan is limited and includes nothing. For example, 0
			// included on a limited plan hides it, while an unlimited plan with 0 included still
			// shows it.
			dataUsageView.setVisibility(View.GONE);
		} else {
			// For unlimited postpaid data, setDataBar also decides whether the throttle and upsell
			// sections appear.
			setDataBar(cd, dataUsageCompBarView, cd.isUnlimitedData(), cd.getIncludedData(), cd.getUsedData(),
					cd.getRemainingData(), true);
		}

		// Data Roaming
		setDataRoamingBar(cd, dataRoamingCompBarView);
	}

	private void showPrepaidData(CurrentActivityData cd) {
		postpaidFlexpayPage.setVisibility(View.GONE);
		prepaidPage.setVisibility(View.VISIBLE);

		// Kept for the renew early click, which reads it after rendering.
		mPrepaidPlanId = cd.getPrepaidPlanId();

		// One builder serves two TextViews. It first collects the plan name for prepaidName, is
		// cleared, then collects every details line for prepaidDetails in the order of the calls
		// below.
		SpannableStringBuilder sb = new SpannableStringBuilder();

		setAsOfTime(cd.getAsOfTime());

		// populate the current plan name and description
		showName(sb, cd);

		prepaidName.setText(sb);

		// Clearing starts the details text empty; everything appended from here on lands in
		// prepaidDetails.
		sb.clear();

		// populate the minutes and messages usage status
		if (cd.getSharedIncludedMinMsg() != 0) {
			// A nonzero shared minutes-and-messages allowance replaces the two bars with one
			// details line. For example, 120 left of 500 gives the label, 120, the "of" string and
			// 500.
			showMinMsgLeftOfIncluded(sb, cd);
		} else {
			// With no shared allowance, minutes and messages each get their own bar section.
			showPrepaidMinutesBarView(cd);
			showPrepaidMessagesBarView(cd);
		}

		// populate the data usage status
		if (cd.isSessionDataPlan() == false) {
			// Day-pass (session) plans never get the data bar, because their data is shown as
			// details lines further down. Other plans get it only when included data is above 0.
			if (cd.getIncludedData() > 0) {
				showPrepaidDataUsageBar(cd);
			}
		}

		// A pending feature reveals the scheduled plan changes button, whose click opens
		// PlanServiceActivity.
		if (cd.hasPendingFeature() == true) {
			showScheduledPlanChange();
		}

		// populate the gold rewards status or amount needed
		showGoldRewardsStatus(sb, cd);

		// populate the plan status
		showPlanStatus(sb, cd);

		// populate the plan triggered event
		showPlanTriggeredEvent(sb, cd);

		// populate the change rate plan button
		showChangeRatePlanButton();

		// populate the next charge date for monthly plan
		if (cd.isMonthlyPlan()) {
			// Lines are appended in call order, so moving these calls changes the order of the
			// details text.
			showNextChargeDate(sb, cd);
		}

		// populate the day pass status and data remaining for data day pass
		if (cd.isSessionDataPlan()) {
			// Day-pass plans add an active-until line and a data remaining line.
			showDayPassActiveUntil(sb, cd);
			showDataRemaining(sb, cd);
		}

		// populate the plan amount balance
		showPlanAmountBalance(sb, cd);

		// populate throttle message
		if (cd.isDataThrottled() == true) {
			showThrottleMessage();
		}

		// populate the renew early eligibility
		if (cd.isPrepaidEligibleForRenewEarly() == true) {
			// Eligibility adds a details line and reveals the renew early button, whose click
			// sends mPrepaidPlanId.
			showRenewEligibilityMessage(sb);
			showRenewEarlyLink();
		}

		prepaidDetails.setText(sb);

		sb.clear();

		// populate the promotion & discount section
		showPrepaidPromotionsNDiscounts(cd);

	}

	/**
	 * Called on every prepaid render; the button's click opens the prepaid plan list.
	 */
	private void showChangeRatePlanButton() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.change_rate_plan_button);
		layout.setVisibility(View.VISIBLE);
	}

	private void showRenewEarlyLink() {
		View visibleLayout = findViewById(R.id.prepaid_renewal_button);
		visibleLayout.setVisibility(View.VISIBLE);
	}

	private void showScheduledPlanChange() {
		View visibleLayout = findViewById(R.id.scheduled_plan_changes_button);
		visibleLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends showBarView false, so for a limited plan only the usage text stays visible; the
	 * section is then shown.
	 */
	private void showPrepaidDataUsageBar(CurrentActivityData cd) {

		setDataBar(cd, prepaidDataUsageCompBarView, cd.isUnlimitedData(), cd.getIncludedData(),
				cd.getUsedData(), cd.getRemainingData(), false);
		prepaidDataUsageView.setVisibility(View.VISIBLE);

	}

	/**
	 * Appends only the coloured label with no line break after it; it is the last text added to
	 * the details.
	 */
	private void showRenewEligibilityMessage(SpannableStringBuilder text) {

		ViewUtils.appendColoredText(text, getString(R.string.prepaid_renew_eligibility),
				getResources().getColor(R.color.secondary_text_blue));
	}

	/**
	 * Adds the day-pass expiry line only when the expiration date is not blank.
	 */
	private void showDayPassActiveUntil(SpannableStringBuilder text, CurrentActivityData cd) {

		String expiryDate = cd.getDataExpirationDate();

		if (Utils.isNotBlank(expiryDate)) {

			ViewUtils.appendColoredText(text, getString(R.string.prepaid_daypass_active),
					getResources().getColor(R.color.secondary_text_blue));

			text.append(' ').append(expiryDate).append('\n');
		}
	}

	/**
	 * Qualified accounts get the qualified line whatever the amount. Otherwise the needed amount
	 * is shown only when above 0; for example, 250.0 becomes the currency symbol plus
	 * checkForCents("250.0"), followed by the coloured label.
	 */
	private void showGoldRewardsStatus(SpannableStringBuilder text, CurrentActivityData cd) {

		Float amt = cd.getPrepaidAmountNeededForGoldInCents();
		boolean qualifiedGold = cd.isPrepaidEligibleForGoldStatus();

		if (qualifiedGold) {

			ViewUtils.appendColoredText(text, getString(R.string.prepaid_gold_rewards_qualified),
					getResources().getColor(R.color.secondary_text_blue));

			text.append('\n');

		} else if (amt > 0) {

			String amtRequired = getString(R.string.currency_symbol)
					+ Utils.checkForCents(Float.toString(amt));

			text.append(amtRequired).append(" ");

			ViewUtils.appendColoredText(text, getString(R.string.prepaid_gold_rewards_amount),
					getResources().getColor(R.color.secondary_text_blue));
			text.append('\n');
		}

	}

	private void showPlanStatus(SpannableStringBuilder text, CurrentActivityData cd) {

		// This and showPlanTriggeredEvent exclude each other. The status line is added only when
		// the triggered event date is blank, and then only when the payment status is not blank;
		// the last payment line is added only when that date is present.
		String status = cd.getPrepaidTriggeredEventDate();

		if (Utils.isBlank(status)) {

			status = cd.getPrepaidPaymentStatus();

			if (Utils.isNotBlank(status)) {

				ViewUtils.appendColoredText(text, getString(R.string.prepaid_plan_status) + ":", getResources()
						.getColor(R.color.secondary_text_blue));

				text.append(' ').append(status).append('\n');

			}
		}

	}

	/**
	 * The section shows only when the eligible list is non-null and non-empty. Otherwise it is
	 * hidden, leaving any earlier rows in place.
	 */
	private void showPrepaidPromotionsNDiscounts(CurrentActivityData cd) {
		if (cd.getEligiblePromotionsDiscount().getPromotionsDiscount() != null
				&& cd.getEligiblePromotionsDiscount().getPromotionsDiscount().size() != 0) {

			prepaidPromotionView.setVisibility(View.VISIBLE);

			TextView view = (TextView) prepaidPromotionView.findViewById(R.id.promotion_discount_title);
			view.setText(R.string.promo_title);

			view = (TextView) prepaidPromotionView.findViewById(R.id.promotion_discount_subtitle);
			view.setText(R.string.promo_subtitle_eligible);

			// The sort runs before the list is read, so rows appear ordered by expiry date.
			cd.getEligiblePromotionsDiscount().sortByExpiryDate();

			ArrayList<PromotionDiscountData> promotionList = cd.getEligiblePromotionsDiscount()
					.getPromotionsDiscount();

			LinearLayout promotionContainer = (LinearLayout) findViewById(R.id.promotion_discount_element);
			// Emptying the container first keeps a repeated render from adding duplicate rows.
			promotionContainer.removeAllViews();
			for (PromotionDiscountData promotion : promotionList) {
				((LinearLayout) promotionContainer).addView(generatePromotionDiscountView(promotion));
			}
		} else {
			prepaidPromotionView.setVisibility(View.GONE);
		}

	}

	/**
	 * Inflates one promotion row without a parent. The date line starts hidden and appears only
	 * when an expiry date exists, as the act-by label plus the formatted date.
	 */
	private View generatePromotionDiscountView(PromotionDiscountData data) {

		View view = LayoutInflater.from(this).inflate(R.layout.promotion_discount_item, null);
		TextView promotionText = (TextView) view.findViewById(R.id.short_description_text);
		promotionText.setText(data.getPromotionShortDescription());

		TextView promoDate = (TextView) view.findViewById(R.id.date_text);
		promoDate.setVisibility(View.GONE);
		Calendar date = data.getExpiryDate();
		if (date != null) {
			String dateOut = getString(R.string.promo_act_by);
			String formattedDate = Utils.format(date);
			dateOut = dateOut + " " + formattedDate;
			promoDate.setText(dateOut);
			promoDate.setVisibility(View.VISIBLE);
		}

		// using a tag to associate the promotion in case they want to click on
		// it link
		view.setTag(data);
		// The row's tag carries the promotion, so the default branch of onClick can show its full
		// description; focusable lets it be selected without touch.
		view.setOnClickListener(this);
		view.setFocusable(true);

		return view;
	}

	/**
	 * Adds the last payment line only when the triggered event date is present.
	 */
	private void showPlanTriggeredEvent(SpannableStringBuilder text, CurrentActivityData cd) {
		String date = cd.getPrepaidTriggeredEventDate();
		if (Utils.isNotBlank(date)) {
			ViewUtils.appendColoredText(text, getString(R.string.plan_prepaid_last_payment) + " ",
					getResources().getColor(R.color.secondary_text_blue));

			text.append(date).append('\n');
		}
	}

	/**
	 * The next charge line uses the renewal date and is skipped when that date is blank.
	 */
	private void showNextChargeDate(SpannableStringBuilder text, CurrentActivityData cd) {
		String date = cd.getPrepaidRenewalDate();
		if (Utils.isNotBlank(date)) {
			ViewUtils.appendColoredText(text, getString(R.string.prepaid_next_charge) + ":", getResources()
					.getColor(R.color.secondary_text_blue));

			text.append(' ').append(date).append('\n');
		}
	}

	/**
	 * The balance string is used as given: checkForCents is applied to it and the currency symbol
	 * placed in front. A blank balance adds no line.
	 */
	private void showPlanAmountBalance(SpannableStringBuilder text, CurrentActivityData cd) {

		String amt = cd.getPrepaidCurrentBalance();

		if (Utils.isNotBlank(amt)) {

			String sb = getString(R.string.currency_symbol) + Utils.checkForCents(amt);

			ViewUtils.appendColoredText(text, getString(R.string.prepaid_balance), getResources().getColor(
					R.color.secondary_text_blue));

			text.append(' ').append(sb).append('\n');
		}

	}

	private void showThrottleMessage() {
		prepaidThrottleView.setVisibility(View.VISIBLE);
	}

	/**
	 * Both amounts are formatted first. Unlimited plans ignore them and show the unlimited string,
	 * while limited plans show the remaining amount (five decimals) of the included amount.
	 */
	private void showDataRemaining(SpannableStringBuilder text, CurrentActivityData cd) {

		String included = Utils.formatLargeSize(cd.getIncludedData());
		String remaining = Utils.formatLargeSizeWithFiveDecimals(cd.getRemainingData());

		if (cd.isUnlimitedData()) {
			// Unlimited account, ignore the included and update with the
			// Unlimited string
			showDataUnlimited(text);
		} else {
			showDataRemainingLeft(text, included, remaining);
		}

	}

	private void showDataUnlimited(SpannableStringBuilder text) {
		String includedData = getString(R.string.usagedetails_unlimited);

		ViewUtils.appendColoredText(text, getString(R.string.prepaid_data_rem), getResources().getColor(
				R.color.secondary_text_blue));

		text.append(' ').append(includedData).append('\n');

	}

	/**
	 * Adds the line only when both formatted values are non-blank: the label, then remaining, the
	 * "of" string and included.
	 */
	private void showDataRemainingLeft(SpannableStringBuilder text, String included, String remaining) {

		if (Utils.isNotBlank(included) && Utils.isNotBlank(remaining)) {
			String includedData = remaining + " " + getString(R.string.prepaid_of) + " " + included;

			ViewUtils.appendColoredText(text, getString(R.string.prepaid_data_rem), getResources().getColor(
					R.color.secondary_text_blue));

			text.append(' ').append(includedData).append('\n');
		}

	}

	/**
	 * Unlimited minutes use the text-only bar. Otherwise the plan's decrement rate is passed, so
	 * per-minute plans take setBar's rate path.
	 */
	private void showPrepaidMinutesBarView(CurrentActivityData cd) {
		if (cd.isMinutesUnlimited()) {
			setBar(prepaidMinsBarView, (String) getResourceText(R.string.usagedetails_unlimited));
		} else {

			setBar(prepaidMinsBarView, false, cd.hasMinutesOverage(), cd.getOverageMinutes(),
					cd.getUsedMinutes(), cd.getRemainingMinutes(), cd.getIncludedMinutes(), false,
					cd.getMinutesDecrementRate());
		}

		TextView minsMsgText = (TextView) findViewById(R.id.minutes_message_indication_text);
		// The used-up notice appears only for per-minute plans that had included minutes and have
		// none left. For example, rate 10, included 50 and remaining 0 shows it, while remaining 5
		// hides it.
		if (cd.getMinutesDecrementRate() > 0.0f && cd.getIncludedMinutes() > 0
				&& cd.getRemainingMinutes() == 0) {
			minsMsgText.setText(R.string.plan_prepaid_minutes_used_notice);
			minsMsgText.setVisibility(View.VISIBLE);
		} else {
			minsMsgText.setVisibility(View.GONE);
		}

		prepaidMinutesView.setVisibility(View.VISIBLE);
	}

	/**
	 * Limited message plans pass a rate of -1, so setBar always uses its count-based paths for
	 * them.
	 */
	private void showPrepaidMessagesBarView(CurrentActivityData cd) {
		// Messages are shown only if included.
		if (cd.isMessagesBucketAvaialble()) {
			if (cd.isMessgaesUnlimited()) {
				setBar(prepaidMsgBarView, (String) getResourceText(R.string.usagedetails_unlimited));
				prepaidMessagesView.setVisibility(View.VISIBLE);
			} else {
				setBar(prepaidMsgBarView, false, cd.hasMessagesOverage(), cd.getOverageMessages(),
						cd.getUsedMessages(), cd.getRemainingMessages(), cd.getIncludedMessages(), false, -1);
				prepaidMessagesView.setVisibility(View.VISIBLE);
			}
		} else {
			prepaidMessagesView.setVisibility(View.GONE);
		}
	}

	private void showMinMsgLeftOfIncluded(SpannableStringBuilder text, CurrentActivityData cd) {

		// The count is converted from an int, so a number is always appended once the label is
		// added.
		String msg = Integer.toString(cd.getSharedRemainingMinMsg());

		if (Utils.isNotBlank(msg)) {

			ViewUtils.appendColoredText(text, getString(R.string.prepaid_min_msg_rem), getResources()
					.getColor(R.color.secondary_text_blue));

			text.append(' ').append(msg);

			// The "of" part is added only for a positive allowance; a negative allowance passes
			// the caller's nonzero check and shows just the remaining count.
			if (cd.getSharedIncludedMinMsg() > 0) {
				String minMsgIncluded = Integer.toString(cd.getSharedIncludedMinMsg());

				text.append(' ').append(getString(R.string.prepaid_of)).append(' ');
				text.append(minMsgIncluded);
			}

			text.append('\n');
		}

	}

	/**
	 * Adds the plan line only when the name description is not blank; the result becomes
	 * prepaidName's whole text.
	 */
	private void showName(SpannableStringBuilder text, CurrentActivityData cd) {

		String name = cd.getPrepaidPlanNameDescription();

		if (Utils.isNotBlank(name)) {
			ViewUtils.appendColoredText(text, getString(R.string.prepaid_plan), getResources().getColor(
					R.color.secondary_text_blue));

			text.append(' ').append(name).append('\n');
		}
	}

	/**
	 * Text-only overload: hides the percentage bar and shows the message alone, used for unlimited
	 * prepaid minutes and messages.
	 */
	private void setBar(ComprehensiveBarView bar, String showMessage) {
		PercentageBarView percentageBar = (PercentageBarView) bar.findViewById(R.id.usage_bar);
		percentageBar.setVisibility(View.GONE);
		bar.setUsageTextOnlyTextView(showMessage);

	}

	/**
	 * A positive decrement rate takes priority over every other flag. Without one, unlimited,
	 * no-total, overage and regular plans each fill the bar's text differently, and showBarView
	 * false then hides the bar for limited plans.
	 */
	private void setBar(ComprehensiveBarView bar, boolean mUnlimited, boolean mOverage, int overage,
			int usedM, int remainingM, int totalM, boolean showBarView, float minutesDecrementRate) {

		// Rate path: the bar is hidden and only one text line is shown. The rate is divided by 100
		// before conversion, so 25 is passed on as 0.25.
		if (minutesDecrementRate > 0.0) {
			// Update the Minutes Bar view.
			PercentageBarView percentageBar = (PercentageBarView) bar.findViewById(R.id.usage_bar);
			percentageBar.setVisibility(View.GONE);

			String showMessage = null;
			// Only included minutes with some left give a count. For example, total 100 and
			// remaining 30 show "30" plus the remaining string; total 100 and remaining 0, or
			// total 0 and used 0, show the per-minute rate.
			if (totalM == 0 && usedM == 0) {
				showMessage = String.format(getString(R.string.plan_prepaid_per_minute),
						Utils.convertFloatToDollar(minutesDecrementRate / 100));
			} else if (totalM > 0 && remainingM > 0) {
				showMessage = remainingM + " " + getString(R.string.usagedetails_remaining);
			} else if (totalM > 0 && remainingM == 0) {
				showMessage = String.format(getString(R.string.plan_prepaid_per_minute),
						Utils.convertFloatToDollar(minutesDecrementRate / 100));
			} else {
				showMessage = String.format(getString(R.string.plan_prepaid_per_minute),
						Utils.convertFloatToDollar(minutesDecrementRate / 100));
			}

			bar.setUsageTextOnlyTextView(showMessage);
			return;

		}

		// Unlimited plans hide the bar and show the used count next to the unlimited string.
		if (mUnlimited == true) {
			PercentageBarView percentageBar = (PercentageBarView) bar.findViewById(R.id.usage_bar);
			percentageBar.setVisibility(View.GONE);
			bar.setUnlimitedUsageTextView(usedM, getResourceText(R.string.usagedetails_used),
					getResourceText(R.string.usagedetails_unlimited));
		} else {
			// Regular plan - percentage bar to be updated
			if (totalM == 0) {
				// With no total there is nothing to measure against, so only the used count is
				// shown and no percentage level is set.
				bar.setNoTotalUsageTextView(usedM, getResourceText(R.string.usagedetails_used));
			} else if (mOverage == true) {
				// Overage shows used, total and overage counts, and the level is still set from
				// used over total.
				bar.setOverageUsageTextView(usedM, totalM, overage,
						getResourceText(R.string.usagedetails_used),
						getResourceText(R.string.usagedetails_total), getResourceText(R.string.usagedetails_over));
				bar.setPercentageLevel(usedM, totalM);
			} else {

				bar.setPercentageLevel(usedM, totalM);
				bar.setRegularUsageTextView(usedM, totalM, remainingM,
						getResourceText(R.string.usagedetails_used),
						getResourceText(R.string.usagedetails_remaining));
			}

			// Applies only to limited plans; unlimited ones have already hidden the bar above.
			if (showBarView == false) {
				PercentageBarView percentageBar = (PercentageBarView) bar.findViewById(R.id.usage_bar);
				percentageBar.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Unlimited postpaid data is measured against the throttle limit and drives the throttle and
	 * upsell sections. Unlimited non-postpaid data shows text only, and limited data is measured
	 * against the included amount.
	 */
	private void setDataBar(CurrentActivityData data, ComprehensiveBarView bar, boolean mUnlimited,
			long includedData, long usedData, long remainingData, boolean showBarView) {

		if (mUnlimited == true) {
			if (data.isPostPaid()) {

				// Calculate the percentage bar to update current data usage
				if (data.isDataThrottled()) {
					// If the account is throttled set the alert message
					throttleView.setVisibility(View.VISIBLE);
					// Throttled shows the alert and near-limit shows the warning, and both reveal
					// the upsell. Neither hides the section again if the account is below the
					// limit.
					TextView tv = (TextView) throttleView.findViewById(R.id.throttled_msg);
					tv.setText(getResourceText(R.string.throttle_alert));
					upsellView.setVisibility(View.VISIBLE);
				} else if (data.isNearThrottleLimit()) {
					throttleView.setVisibility(View.VISIBLE);
					TextView tv = (TextView) throttleView.findViewById(R.id.throttled_msg);
					tv.setText(getResourceText(R.string.throttle_warning));
					upsellView.setVisibility(View.VISIBLE);
				} else {
					throttleView.setVisibility(View.GONE);
				}

				// A throttle limit of 0 gives no scale, so the bar is hidden and only usage
				// against the unlimited string is shown.
				if (data.getThrottleLimit() == 0) {
					PercentageBarView percentageBar = (PercentageBarView) bar.findViewById(R.id.usage_bar);
					percentageBar.setVisibility(View.GONE);
					bar.setUnlimitedDataUsageTextView(usedData, getResourceText(R.string.usagedetails_used),
							getResourceText(R.string.usagedetails_unlimited));
				} else {

					// Remaining is derived as limit minus used. For example, a limit of 5000 with
					// 1200 used passes 3800 remaining, and the level is 1200 of 5000.
					bar.setThrottledDataUsagePercentage(usedData, (data.getThrottleLimit() - usedData),
							data.getThrottleLimit(), getResourceText(R.string.usagedetails_used),
							getResourceText(R.string.usagedetails_unlimited),
							getResourceText(R.string.unlimited_data_footnote_msg));

					bar.setPercentageLevel(usedData, data.getThrottleLimit());
				}

			} else {
				// Not postpaid, update view value only
				PercentageBarView percentageBar = (PercentageBarView) bar.findViewById(R.id.usage_bar);
				// Non-postpaid unlimited data never shows the bar or the throttle section here.
				percentageBar.setVisibility(View.GONE);
				bar.setUnlimitedDataUsageTextView(usedData, getResourceText(R.string.usagedetails_used),
						getResourceText(R.string.usagedetails_unlimited));
			}
		} else { // regular plan with percentage bar to be updated

			// Limited data: for example, 300 used of 1000 included sets the level to 300 of 1000;
			// the bar is then hidden when showBarView is false.
			bar.setDataUsagePercentage(usedData, remainingData, includedData,
					getResourceText(R.string.usagedetails_used),
					getResourceText(R.string.usagedetails_remaining));

			bar.setPercentageLevel(usedData, includedData);
			if (showBarView == false) {
				View percentageBarView = bar.findViewById(R.id.usage_bar);
				percentageBarView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only postpaid accounts that are capped or near the cap see roaming. Both cases draw the bar
	 * from used over limit and reveal the upsell; they differ only in the message.
	 */
	private void setDataRoamingBar(CurrentActivityData data, ComprehensiveBarView bar) {
		if (data.isPostPaid()) {
			// This is for postpaid only

			if (data.isDataRoamingCapped()) {
				roamingView.setVisibility(View.VISIBLE);

				TextView tv = (TextView) roamingView.findViewById(R.id.roaming_msg);
				tv.setText(getResourceText(R.string.data_roaming_alert));
				bar.setDataRoamingUsagePercentage(data.getDataRoamingUsed(), data.getDataRoamingRemaining(),
						data.getDataRoamingLimit(), getResourceText(R.string.usagedetails_used),
						getResourceText(R.string.usagedetails_remaining));
				bar.setPercentageLevel(data.getDataRoamingUsed(), data.getDataRoamingLimit());
				upsellView.setVisibility(View.VISIBLE);
			} else if (data.isNearDataRoamingCap()) {
				roamingView.setVisibility(View.VISIBLE);
				TextView tv = (TextView) roamingView.findViewById(R.id.roaming_msg);
				tv.setText(getResourceText(R.string.data_roaming_warning));
				bar.setDataRoamingUsagePercentage(data.getDataRoamingUsed(), data.getDataRoamingRemaining(),
						data.getDataRoamingLimit(), getResourceText(R.string.usagedetails_used),
						getResourceText(R.string.usagedetails_remaining));
				bar.setPercentageLevel(data.getDataRoamingUsed(), data.getDataRoamingLimit());
				upsellView.setVisibility(View.VISIBLE);
			} else {
				roamingView.setVisibility(View.GONE);
			}
		} else {
			roamingView.setVisibility(View.GONE);
		}
	}

	/**
	 * A blank date clears the label, so a time from an earlier load is not left showing.
	 */
	private void setAsOfTime(String date) {
		TextView tv = (TextView) findViewById(R.id.as_of);
		if (Utils.isNotBlank(date)) {
			tv.setText(getResourceText(R.string.account_as_of) + " " + date);
		} else {
			tv.setText("");
		}
	}

	/**
	 * A description resource of 0 marks a button with no subtitle.
	 */
	private void initializeButtons() {
		LinearLayout buttonView = (LinearLayout) findViewById(R.id.scheduled_plan_changes);
		populateButtonItem(buttonView, R.string.prepaid_scheduled_plan_changes, 0,
				R.id.scheduled_plan_changes);

		buttonView = (LinearLayout) findViewById(R.id.change_rate_plan_changes);
		populateButtonItem(buttonView, R.string.plan_prepaid_title,
				R.string.plan_prepid_plan_options_message, R.id.change_rate_plan_changes);

		buttonView = (LinearLayout) findViewById(R.id.prepaid_renewal);
		populateButtonItem(buttonView, R.string.prepaid_renew_early, 0, R.id.prepaid_renewal);
		
		buttonView = (LinearLayout) findViewById(R.id.upgrade_data_plan_btn);
		populateButtonItem(buttonView, R.string.throttle_upgrade_data_plan_title,
				R.string.throttle_upgrade_data_plan, R.id.upgrade_data_plan_btn);
	}

	/**
	 * The layout is given the id that onClick switches on. With a subtitle of 0 the description
	 * view is hidden; otherwise it is filled and made visible.
	 */
	private void populateButtonItem(LinearLayout view, int titleString, int subtitleString, int id) {

		TextView tv = (TextView) view.findViewById(R.id.caption_text);
		tv.setText(titleString);

		tv = (TextView) view.findViewById(R.id.description_text);

		if (subtitleString == 0) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(subtitleString);
			tv.setVisibility(View.VISIBLE);
		}

		view.setOnClickListener(this);
		view.setId(id);
	}

	// Callback for individual data requests
	@Override
	public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException ex) {

		// Any non-null result is handed to handleDataReceived. A failure on the current activity
		// request goes to handleDataError, while a failure on any other request posts a handler
		// message with what 3 and arg1 1.
		if (data != null) {
			handleDataReceived(data);
		} else {
			switch (request) {
			case CURRENT_ACTIVITY_DATA:
				handleDataError(ex);
				break;
			default:
				handler.sendMessage(handler.obtainMessage(3, 1, 0));
				break;
			}
		}
	}

	// Batched response callback from the Data Manager.
	@Override
	public void onDataReceived(DataObject data) {

		// Runs only while the activity is active. Each type starts the next request, so the chain
		// stops when a step's data is not delivered: current activity, then multiline, then
		// upgrade.
		if (mActive) {
			if (data instanceof CurrentActivityData) {
				setStateVisibility(3);
				viewDisplayData((CurrentActivityData) data);

				// On current activity, multiline data request is the second
				// request after current activity data
				DataManager.requestMultilineAvailableData(this);

			} else if (data instanceof MultilineAvailableData) {
				setStateVisibility(1);
				checkMultilineStatus((MultilineAvailableData) data);
				// On current activity, upgrade available data request is the
				// third request after current activity data
				DataManager.requestUpgradeAvailableData(this);

			} else if (data instanceof UpgradeAvailableData) {
				setStateVisibility(1);
				showUpgradeAdvertisement((UpgradeAvailableData) data);
			}
		}
	}

	/**
	 * Multiline accounts see the list item and lose the top margin, and single-line accounts the
	 * reverse; the line's number is stored for the upsell click.
	 */
	private void checkMultilineStatus(MultilineAvailableData data) {

		boolean isMultiline = data.isValidMultiline();

		// Show/hide the multiline line user list-item based on if the user
		// has multilines
		findViewById(R.id.multiline).setVisibility(isMultiline ? View.VISIBLE : View.GONE);
		// Show/hide the top margin as required
		findViewById(R.id.top_margin).setVisibility(isMultiline ? View.GONE : View.VISIBLE);

		if (isMultiline) {
			// The title is the formatted phone number followed by the my-line string, for example
			// "number, my line".
			String title = PhoneNumberUtils.formatNumber(data.getPhoneNumber()) + ", "
					+ getString(R.string.multiline_my_line);
			View listView = findViewById(R.id.multiline_listitem);

			TextView tv = (TextView) listView.findViewById(R.id.caption_text);
			tv.setText(title);

			tv = (TextView) listView.findViewById(R.id.description_text);
			tv.setText(R.string.multiline_clickhere);

			mMSISDN = data.getPhoneNumber();
		} else {
			mMSISDN = null;
		}
	}

	/**
	 * Stores whichever offer code the data returns; the button is set up only when the code is not
	 * -1.
	 */
	private void showUpgradeAdvertisement(UpgradeAvailableData data) {

		// getting a random advertisement offer.
		availableUpgrade = data.getRandomAdvertisementOffer();

		// making the upgrade button visible if there is any upgrade seen as
		// available from the data set.
		if (availableUpgrade != -1) {
			setUpgradeAdvButton(data);
		}
	}

	/**
	 * The button is made visible before its text is chosen. Codes other than 1, 2, 3, 5 and 6
	 * leave the text empty.
	 */
	private void setUpgradeAdvButton(UpgradeAvailableData data) {
		Button advButton = (Button) findViewById(R.id.upgradeAdv);
		CharSequence text = "";
		advButton.setVisibility(View.VISIBLE);

		// getting the text for the button from string references and spanning
		// the text.
		if (availableUpgrade == 1) {
			text = getResourceText(R.string.upgrade_callertunes_button);
		} else if (availableUpgrade == 2) {
			text = getResourceText(R.string.upgrade_idc_button);
		} else if (availableUpgrade == 3) {
			text = getResourceText(R.string.upgrade_mexico_idc_button);
		} else if (availableUpgrade == 5) {
			text = getResourceText(R.string.giftorder_ad_description);
		} else if (availableUpgrade == 6) {
			CharSequence textutx = getResourceText(R.string.offer_ad_description);
			SpannableStringBuilder ssb = new SpannableStringBuilder(textutx);
			text = ssb;
		}

		// Text between "##" markers is coloured and enlarged by 1.21, and text between "$$"
		// markers is coloured and shrunk to 0.86.
		text = ViewUtils.setSpanBetweenTokens(text, "##",
				new ForegroundColorSpan(ViewUtils.TMOBILE_PINK_COLOR), new RelativeSizeSpan(1.21f));
		text = ViewUtils.setSpanBetweenTokens(text, "$$",
				new ForegroundColorSpan(ViewUtils.TMOBILE_PINK_COLOR), new RelativeSizeSpan(0.86f));
		advButton.setText(text);
	}

	@Override
	protected void onExceptionReceived(CharSequence errorMessage) {
		// State 2 is shown with the error message, and the as-of label is cleared through the
		// blank-date path.
		setStateVisibility(2, errorMessage);
		setAsOfTime("");
	}

	/**
	 * OnClick method for view containers
	 * 
	 * @param v
	 *            - View that was clicked
	 */
	@Override
	public void onClick(View v) {

		// Button ids come from populateButtonItem or the layout. Views with any other id fall to
		// the default branch, which acts only on promotion rows.
		switch (v.getId()) {
		case R.id.multiline_listitem:
			startActivity(new Intent(this, MultiLineUsageActivity.class));
			break;
		case R.id.upgradeAdv:
			// when upgrade button is clicked, based on the type of upgrade
			// availble, the corresponding dialogue is launched or the browser
			// intent is fired off.
			if (availableUpgrade == 1) {
				// Offers 1, 2, 3 and 5 log a success metric with the offer's code and open dialogs
				// 101 to 104. Offer 6 logs a viewed metric and opens a browser view instead.
				Metrics.addTransactionMetric("UPV", "CUA", "success",
						UpgradeAvailableData.getMetricCode(availableUpgrade));
				showDialog(101);
			} else if (availableUpgrade == 2) {
				Metrics.addTransactionMetric("UPV", "CUA", "success",
						UpgradeAvailableData.getMetricCode(availableUpgrade));
				showDialog(102);
			} else if (availableUpgrade == 3) {
				Metrics.addTransactionMetric("UPV", "CUA", "success",
						UpgradeAvailableData.getMetricCode(availableUpgrade));
				showDialog(103);
			} else if (availableUpgrade == 5) {
				Metrics.addTransactionMetric("UPV", "CUA", "success",
						UpgradeAvailableData.getMetricCode(availableUpgrade));
				showDialog(104);
			} else if (availableUpgrade == 6) {
				Metrics.addTransactionMetric("MED_OFFER_VIEWED", "CUA");
				Uri testUri = Uri
						.parse("http://offers.example/myaccount/offerList.do?src=MAANDR&ver=%d&orig=CA");
				// The offer address has a %d placeholder that is filled with the application
				// version before the view intent is sent.
				testUri = Uri.parse(String.format(testUri.toString(),
						Utils.getApplicationVersion(this, false)));
				Intent intent = new Intent(Intent.ACTION_VIEW, testUri);
				startActivity(intent);
			}
			break;

		case R.id.upgrade_data_plan_btn:
			// The upsell screen receives the line's number, or an empty string when none is
			// stored, plus the my-line label and a flag marking it as a data upsell.
			Bundle bundle = new Bundle();
			// pass the MSISDN of the primary line to FeatureList(Postpaid).
			if (Utils.isBlank(mMSISDN)) {
				bundle.putString("com.valsaro.selfhelp.MSISDN", "");
			} else {
				bundle.putString("com.valsaro.selfhelp.MSISDN", mMSISDN);
			}
			bundle.putString("com.valsaro.selfhelp.MSISDN_NAME", getString(R.string.multiline_my_line));
			bundle.putBoolean("com.valsaro.selfhelp.DATA_UPSELL", true);
			Intent intent = new Intent(this, FeatureListPostpaidActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);

			break;
		case R.id.scheduled_plan_changes:
			startActivity(new Intent(this, PlanServiceActivity.class));
			// This screen finishes after starting the plan service screen, so going back does not
			// return here.
			finish();
			break;
		case R.id.change_rate_plan_changes:
			bundle = new Bundle();
			// Tells the plan list which action to return to.
			bundle.putString("com.valsaro.selfhelp.RETURN_TO", "com.valsaro.intent.action.currentactivity");
			intent = new Intent(this, PlanListPrepaidActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.prepaid_renewal:
			bundle = new Bundle();
			// Sends the plan id stored by showPrepaidData; it is empty if no prepaid record has
			// been shown.
			bundle.putString("com.valsaro.selfhelp.RATE_PLAN_ID", mPrepaidPlanId);
			intent = new Intent(this, PlanRenewDetailPrepaidActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			// Promotion rows carry their data as the tag; their popup shows the full description
			// with a close button and uses this activity as its listener.
			if (v.getTag() instanceof PromotionDiscountData) {
				PromotionDiscountData promotion = (PromotionDiscountData) v.getTag();
				PopupDialog.create(this, getText(R.string.promo_discount_description),
						0, promotion.getPromotionDescription(),
						getString(R.string.close), null, this, this, null, true);
			}
			break;
		}
	}

	/**
	 * Only the positive button is handled: the dialog is dismissed first, and dialogs with id 0
	 * are not passed to the parent.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			dialog.dismiss();
			// The upgrade popups (ids 101 to 103) are handled by MyAccountAbstractActivity.
			if (((PopupDialog) dialog).getId() != 0) {
				super.onClick(dialog, which);
			}
			break;
		}
	}

}
