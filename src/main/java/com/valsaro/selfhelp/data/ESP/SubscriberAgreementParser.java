/*
 * Reads a service agreement XML response into whichever account model the caller passes, with one
 * overload of parseSubscriberAgreement per model type. Every overload first runs parse, which
 * wraps the text in an XmlParser and throws DataException unless the response status code is S. It
 * then branches on the account type: prepaid data comes from paths under prepayServiceAgreement,
 * and postpaid data from the children of PostpayServiceAgreement. Values reach the model through
 * its setters and add methods, with cent amounts turned into dollars, XML dates formatted with the
 * device locale, and status codes mapped to Android string resources. Promotion nodes go through
 * PromotionsAndDiscountsHelperParser and are either appended to the model's lists or used to
 * overwrite matching promotions the model already holds.
 */
package com.valsaro.selfhelp.data.ESP;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.data.model.BillingData;
import com.valsaro.selfhelp.data.model.CouponRefillLookupData;
import com.valsaro.selfhelp.data.model.CurrentActivityData;
import com.valsaro.selfhelp.data.model.EligibleFeaturesPostpaidData;
import com.valsaro.selfhelp.data.model.EligibleFeaturesPrepaidData;
import com.valsaro.selfhelp.data.model.EligibleRatePlansData;
import com.valsaro.selfhelp.data.model.MultiPlanData;
import com.valsaro.selfhelp.data.model.PlansServicesData;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.data.model.PromotionsAndDiscountsList;
import com.valsaro.selfhelp.data.model.ValidateChangeFeaturePostpaidData;
import com.valsaro.selfhelp.data.model.ValidateChangeFeaturePrepaidData;
import com.valsaro.selfhelp.data.model.ValidateChangeRatePlanData;
import com.valsaro.selfhelp.data.model.ValidateRenewEarlyData;
import com.valsaro.selfhelp.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every member is static and every field is a constant, so calls share no mutable state. Each
 * overload works only on the XmlParser it builds from its own text and on the model object passed
 * in, which it fills in place and never returns.
 */
public class SubscriberAgreementParser {

	/**
	 * Slash-separated element paths from the response root, handed to XmlParser.getNodesAt. All
	 * prepaid paths sit under getServiceAgreementResponse/ServiceAgreement/prepayServiceAgreement.
	 * The postpaid agreement is read from getServiceAgreementResponse/PostpayServiceAgreement, one
	 * level shallower and without the ServiceAgreement wrapper, so a path edited for one account
	 * type cannot be copied to the other unchanged.
	 */
	private static final String PREPAYSERVICE_AGREEMENT_NODE_PATH = "getServiceAgreementResponse/ServiceAgreement/prepayServiceAgreement";
	private static final String POSTPAIDSERVICE_AGREEMENT_NODE_PATH = "getServiceAgreementResponse/PostpayServiceAgreement";
	private static final String RATEPLANINFO_NODE_PATH = "getServiceAgreementResponse/ServiceAgreement/prepayServiceAgreement/ratePlanInfo";
	private static final String PREPAID_LISTOF_FEATURES_NODE_PATH = "getServiceAgreementResponse/ServiceAgreement/prepayServiceAgreement/ratePlanInfo/listOfFeatures";
	private static final String PLANRENEWAL_NODE_PATH = "getServiceAgreementResponse/ServiceAgreement/prepayServiceAgreement/PlanRenewal";
	private static final String PLANEVENT_NODE_PATH = "getServiceAgreementResponse/ServiceAgreement/prepayServiceAgreement/firstChargedEvent";
	private static final String ELIGIBLEDATAPASSES_NODE_PATH = "getServiceAgreementResponse/ServiceAgreement/prepayServiceAgreement/eligibleDataPasses";
	private static final String PREPAY_PENDING_SERVICES_NODE_PATH = "getServiceAgreementResponse/ServiceAgreement/prepayServiceAgreement/scheduledOptionalFeatureChanges";
	private static final String PREPAY_ADDITIONAL_SERVICES_NODE_PATH = "getServiceAgreementResponse/ServiceAgreement/prepayServiceAgreement/ratePlanInfo/chargeableOptionalFeatures";
	private static final String PREPAY_ELIGIBLE_DISCOUNTS_NODE_PATH = "getServiceAgreementResponse/ServiceAgreement/prepayServiceAgreement/eligiblePromotions";
	private static final String PREPAY_ACTIVE_DISCOUNTS_NODE_PATH = "getServiceAgreementResponse/ServiceAgreement/prepayServiceAgreement/activePromotions";
	private static final String PREPAY_PENDING_DISCOUNTS_NODE_PATH = "getServiceAgreementResponse/ServiceAgreement/prepayServiceAgreement/pendingPromotions";

	/**
	 * Local names of elements read below a postpaid agreement node. POSTPAID_FEATURES_NODE is also
	 * matched against the children of the prepaid listOfFeatures path. The usage bucket names are
	 * looked up under a rate plan's usageBuckets element, and each bucket found is shown with its
	 * own string resource label.
	 */
	private static final String POSTPAID_FEATURES_NODE = "features";
	private static final String POSTPAID_RATE_PLAN_NODE = "ratePlan";
	private static final String POSTPAID_RATE_PLAN_USAGE_NODE = "usageBuckets";
	private static final String FEATURE_IS_CURRENT = "isCurrent";
	private static final String FEATURE_DESCRIPTION = "description";
	private static final String FEATURE_PRICE = "price";
	private static final String USAGE_BUCKET_ANYTIME = "anytimeBucket";
	private static final String USAGE_BUCKET_WEEKEND = "weekendBucket";
	private static final String USAGE_BUCKET_WEEKNIGHT = "weeknightBucket";
	private static final String USAGE_BUCKET_MOBILE2MOBILE = "mobile2mobileBucket";
	private static final String USAGE_BUCKET_SMS = "smsBucket";
	private static final String USAGE_BUCKET_HOMEWIFI = "HomeWiFiBucket";
	private static final String USAGE_BUCKET_MYFAVE = "myFaveBucket";

	/**
	 * Names read inside the postpaid discounts element. The status element sits beside the
	 * discount elements and decides whether any of them are read; the remaining names are children
	 * of each discount.
	 */
	private static final String POSTPAID_DISCOUNTS_NODE = "discounts";
	private static final String POSTPAID_DISCOUNT_NODE = "discount";
	private static final String DISCOUNT_ACCOUNT_LEVEL = "accountLevel";
	private static final String DISCOUNT_DESCRIPTION = "description";
	private static final String DISCOUNT_AMOUNT = "amount";
	private static final String DISCOUNT_EFF_DATE = "effectiveDate";
	private static final String DISCOUNT_EXP_DATE = "expirationDate";
	private static final String DISCOUNT_TYPE = "type";
	private static final String DISCOUNT_STATUS = "status";
	/**
	 * SimpleDateFormat patterns passed to formatDateString. The date-only pattern is used for
	 * renewal and next-charge dates. The pattern with twelve-hour time and an AM/PM marker is used
	 * for the first charged event timestamp.
	 */
	private static final String DATE_PATTERN_MMDDYY = "MM-dd-yy";
	private static final String DATE_TIME_PATTERN_MMDDYY_HHMMAA = "MM-dd-yy hh:mm aa";
	/**
	 * Unit name that makes convertToDollar divide by 100. The one-argument convertToDollar always
	 * passes it, so amounts sent through that overload are treated as cents.
	 */
	private static final String CENTS_UNIT = "CENTS";
	/**
	 * Local name each child of a prepaid promotion list must have before it is parsed. Children
	 * with any other name fail the equals check and are skipped, including whitespace text nodes,
	 * whose DOM local name is null.
	 */
	private static final String PREPAY_PROMOTION_NODE = "promotion";
	/**
	 * Postpaid rate plan nodes are read with the FEATURE_* names, which hold the same text as the
	 * matching RATE_PLAN_* names.
	 */
	private static final String FEATURE_ID = "id";
	private static final String FEATURE_IS_PENDING = "isPending";
	private static final String RATE_PLAN_IS_CURRENT = "isCurrent";
	private static final String RATE_PLAN_IS_PENDING = "isPending";
	private static final String RATE_PLAN_PRICE = "price";
	private static final String RATE_PLAN_DESCRIPTION = "description";
	private static final String FEATURE_IS_DATA = "isData";

	/**
	 * Wraps the response text in an XmlParser and checks the status block before any caller reads
	 * data. The statusCode child of getServiceAgreementResponse/status must equal S, ignoring
	 * case. A missing status block, a missing statusCode or any other code throws DataException
	 * with code -2. On success the same parser is returned, so the caller can query data paths
	 * without parsing the text again.
	 */
	public static XmlParser parse(String webData) throws DataException {

		XmlParser parser = new XmlParser(webData);
		Node statusNode;
		final String statusNodepath = "getServiceAgreementResponse/status";
		String value = null;

		// A null list means the response has no getServiceAgreementResponse/status element, so the
		// call fails before the statusCode lookup is attempted.
		NodeList successNodeList = parser.getNodesAt(statusNodepath);
		if (successNodeList == null) {
			parser.getNodesAt("esBaseResponse/status");
			throw new DataException(-2);
		}

		statusNode = parser.findChildNode(successNodeList, "statusCode");
		if (null != statusNode) {
			value = parser.getTextChild(statusNode);
		}
		// value stays null when statusCode is absent, and "S".equalsIgnoreCase(null) is false, so
		// a missing code is rejected the same way as a wrong one. For example, a code of s passes
		// and a code of E throws.
		if (!"S".equalsIgnoreCase(value)) {
			throw new DataException(-2);
		}
		return parser;
	}

	/**
	 * Fills the activity model for a prepaid account. It reads plan id, name, cost, payment status
	 * and the monthly flag from ratePlanInfo, then the renewal date and pending-change flag from
	 * PlanRenewal. It also reads the last charged event from firstChargedEvent, day-pass
	 * eligibility and the eligible promotions. Each block runs only when its path returns a
	 * non-empty list, so a missing section leaves its fields as they were. A failed status check
	 * propagates as DataException.
	 */
	public static void parseSubscriberAgreement(String webData,
			CurrentActivityData currentActivityData,
			AccountTypeData.AccountType acount) throws DataException {

		XmlParser parser = parse(webData);

		if (parser == null) {
			throw new DataException(-2);
		}

		// Only prepaid accounts are read; for any other account type the call returns after the
		// status check without touching currentActivityData.
		if (acount == AccountTypeData.AccountType.PREPAID) {
			/**
			 * Parse Rate Plan Info
			 */
			NodeList ratePlanInfoNodeList = parser
					.getNodesAt(RATEPLANINFO_NODE_PATH);

			if (ratePlanInfoNodeList != null
					&& ratePlanInfoNodeList.getLength() > 0) {
				Node node;

				/*
				 * Get rate Plan identifier
				 */
				node = parser.findChildNode(ratePlanInfoNodeList,
						"identifier");
				if (node != null) {
					currentActivityData.setPrepaidPlanId(parser
							.getTextChild(node));
				}

				/*
				 * Get rate Plan description
				 */
				node = parser.findChildNode(ratePlanInfoNodeList,
						RATE_PLAN_DESCRIPTION);
				if (node != null) {
					currentActivityData.setPrepaidPlanNameDescription(parser
							.getTextChild(node));
				}

				node = parser.findChildNode(ratePlanInfoNodeList,
						"dataOnly");
				// dataOnly is inverted into the voice flag: true gives no voice plan, and anything
				// Utils.isTrue rejects gives a voice plan. Because of the hasVoicePlan check, a
				// voice flag that is already true is never cleared here.
				if (node != null && !currentActivityData.hasVoicePlan()) {
					currentActivityData.setVoicePlan(!Utils
							.isTrue(parser.getTextChild(node)));
				}

				// Monthly is the default and is set before the lookup, so a plan without an
				// isDailyPlan element is still marked monthly. When the element is present its
				// value is inverted, so isDailyPlan true gives a non-monthly plan.
				currentActivityData.setIsMonthlyPlan(true);
				node = parser.findChildNode(ratePlanInfoNodeList,
						"isDailyPlan");
				if (node != null) {
					currentActivityData.setIsMonthlyPlan(!Utils.isTrue(parser
							.getTextChild(node)));
				}

				node = parser.findChildNode(ratePlanInfoNodeList,
						"currentPlanCost");
				if (node != null) {
					// currentPlanCost is in cents. convertToDollar divides by 100 before
					// formatting, so 2500 becomes the Utils.convertFloatToDollar text for 25.0.
					currentActivityData.setPrepaidCurrentPlanCost(convertToDollar(parser.getTextChild(node)));
				}

				/**
				 * Get Plan Payment status
				 */
				node = parser.findChildNode(ratePlanInfoNodeList,
						"paymentStatus");
				if (node != null) {
					// Stored as display text from convertToDisplayStatus rather than as the raw
					// paid or unpaid code. The firstChargedEvent step below reads this stored
					// value back and compares it with the same string resources. This assignment
					// therefore has to run before that step for an UNKNOWN event to get a
					// paid-today or not-paid-today message.
					currentActivityData.setPrepaidPaymentStatus(convertToDisplayStatus(parser.getTextChild(node)));
				}
			}

			/**
			 * Get Renewal date
			 */
			NodeList planRenewalNodeList = parser
					.getNodesAt(PLANRENEWAL_NODE_PATH);

			if (planRenewalNodeList != null
					&& planRenewalNodeList.getLength() > 0) {
				Node node;

				node = parser.findChildNode(planRenewalNodeList,
						"Date");
				// Utils turns the XML schema date into a Calendar, which is then formatted with
				// the date-only pattern. formatDateString returns null for a null Calendar, and
				// that null is what the setter then receives.
				if (node != null) {
					currentActivityData
							.setPrepaidRenewalDate(formatDateString(
									Utils.convertXMLSchemaDate(parser
											.getTextChild(node)),
									DATE_PATTERN_MMDDYY));
				}

				// get Transaction reason
				node = parser.findChildNode(planRenewalNodeList,
						"TransactionReason");
				if (node != null) {
					String reason = parser.getTextChild(node);

					/**
					 * Check if transaction reason is normal reneal, then do not parse any thing else.
					 * If its not normal renewal, then check if description exists, if it does, then
					 * set the pending feature flag to true else not. 
					 */

					if (!"normalRenewal".equalsIgnoreCase(reason)) {

						// A missing TransactionReason element skips this block, but a reason whose
						// text comes back null still counts as a change, because
						// "normalRenewal".equalsIgnoreCase(null) is false. A non-normal reason
						// marks a pending feature only when PlanDescription also exists. The flag
						// is only ever set to true here, never reset.
						node = parser.findChildNode(planRenewalNodeList,
								"PlanDescription");
						if (node != null) {
							currentActivityData.setHasPendingFeature(true);
						}

					}
				}
			}
			/**
			 * Check if the the node is present in parsing then only update the
			 * Account plan information with the transaction date.
			 */
			NodeList planEventNodeList = parser
					.getNodesAt(PLANEVENT_NODE_PATH);
			if (planEventNodeList != null
					&& planEventNodeList.getLength() > 0) {
				Node node;

				// The event timestamp uses the pattern with hours, minutes and an AM/PM marker, so
				// the time of day of the charge is kept, not only the date.
				node = parser.findChildNode(planEventNodeList,
						"eventTimeStamp");
				if (node != null) {
					currentActivityData
							.setPrepaidTriggeredEventDate(formatDateString(
									Utils.convertXMLSchemaDate(parser
											.getTextChild(node)),
									DATE_TIME_PATTERN_MMDDYY_HHMMAA));
				}
				node = parser.findChildNode(planEventNodeList,
						"eventType");
				if (node != null) {
					// eventType is mapped to a message string. The payment status passed along is
					// the display text stored earlier in this call or by a previous one;
					// convertEventStatus uses it only for the UNKNOWN type.
					currentActivityData.setPrepaidTriggeredEventType(convertEventStatus(parser.getTextChild(node), currentActivityData.getPrepaidPaymentStatus()));
				}
			}
			/**
			 * Eligible for Day pass
			 */
			NodeList eligibleDataPassesNodeList = parser
					.getNodesAt(ELIGIBLEDATAPASSES_NODE_PATH);
			// Eligibility depends only on the presence of eligibleDataPasses: a non-empty node
			// list sets true. A missing or empty path explicitly sets false, so a true value from
			// earlier data is overwritten.
			if (eligibleDataPassesNodeList != null
					&& eligibleDataPassesNodeList.getLength() > 0) {
				currentActivityData.setPrepaidEligibleForDayPass(true);
			} else {
				currentActivityData.setPrepaidEligibleForDayPass(false);
			}
			/**
			 * Has pending features.
			 */

			NodeList pendingFeatureChangesNodeList = parser
					.getNodesAt(PREPAY_PENDING_SERVICES_NODE_PATH);
			// A non-empty scheduledOptionalFeatureChanges list is a second way to set the pending
			// feature flag, independent of the PlanRenewal check above; either source alone is
			// enough.
			if (pendingFeatureChangesNodeList != null
					&& pendingFeatureChangesNodeList.getLength() > 0) {
				currentActivityData.setHasPendingFeature(true);
			}

			/**
			 * Parse list of eligible promotions
			 */

			NodeList promotionNodeList = parser
					.getNodesAt(PREPAY_ELIGIBLE_DISCOUNTS_NODE_PATH);

			// Each promotion child is parsed by PromotionsAndDiscountsHelperParser and appended to
			// the model's eligible list. A null list skips the loop and an empty list runs it zero
			// times.
			if (promotionNodeList != null) {
				for (int i = 0; i < promotionNodeList.getLength(); i++) {

					if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
							.getLocalName())) {
						Node promotionNode = promotionNodeList.item(i);

						PromotionDiscountData promotion = PromotionsAndDiscountsHelperParser
								.parsePromotionsAndDiscounts(parser,
										promotionNode);

						// add the promotion to eligible promotions
						currentActivityData.getEligiblePromotionsDiscount()
								.addPromotionDiscount(promotion);
					}
				}
			}

			/**
			 * Parse list of Active Promotions
			 */

			promotionNodeList = parser
					.getNodesAt(PREPAY_ACTIVE_DISCOUNTS_NODE_PATH);

			if (promotionNodeList != null) {
				for (int i = 0; i < promotionNodeList.getLength(); i++) {

					if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
							.getLocalName())) {
						Node promotionNode = promotionNodeList.item(i);

						PromotionsAndDiscountsHelperParser
								.parsePromotionsAndDiscounts(parser,
										promotionNode);
					}
				}
			}

			/**
			 * Parse list of Pending Promotions
			 */

			promotionNodeList = parser
					.getNodesAt(PREPAY_PENDING_DISCOUNTS_NODE_PATH);

			if (promotionNodeList != null) {
				for (int i = 0; i < promotionNodeList.getLength(); i++) {

					if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
							.getLocalName())) {
						Node promotionNode = promotionNodeList.item(i);

						PromotionsAndDiscountsHelperParser
								.parsePromotionsAndDiscounts(parser,
										promotionNode);
					}
				}
			}

		}
	}

	/**
	 * Fills the billing model for a prepaid account with three values: the voice flag, the monthly
	 * flag and the formatted renewal date. The rules match the activity overload. dataOnly is
	 * inverted only when no voice plan is set yet, monthly defaults to true until isDailyPlan says
	 * otherwise, and the renewal Date uses the date-only pattern. Other account types are left
	 * untouched.
	 */
	public static void parseSubscriberAgreement(String webData,
			BillingData billingData,
			AccountTypeData.AccountType acount) throws DataException {

		XmlParser parser = parse(webData);

		if (parser == null) {
			return;
		}

		if (acount == AccountTypeData.AccountType.PREPAID) {
			/**
			 * Parse Rate Plan Info
			 */
			NodeList ratePlanInfoNodeList = parser
					.getNodesAt(RATEPLANINFO_NODE_PATH);

			if (ratePlanInfoNodeList != null
					&& ratePlanInfoNodeList.getLength() > 0) {
				Node node;

				node = parser.findChildNode(ratePlanInfoNodeList,
						"dataOnly");
				if (node != null && !billingData.hasVoicePlan()) {
					billingData.setVoicePlan(!Utils.isTrue(parser.getTextChild(node)));
				}

				billingData.setIsMonthlyPlan(true);
				node = parser.findChildNode(ratePlanInfoNodeList,"isDailyPlan");
				if (node != null) {
					billingData.setIsMonthlyPlan(!Utils.isTrue(parser.getTextChild(node)));
				}
			}

			/**
			 * Get Renewal date
			 */
			NodeList planRenewalNodeList = parser
					.getNodesAt(PLANRENEWAL_NODE_PATH);

			if (planRenewalNodeList != null
					&& planRenewalNodeList.getLength() > 0) {
				Node node;

				node = parser.findChildNode(planRenewalNodeList,
						"Date");
				if (node != null) {
					// formatDateString returns null for a null Calendar, and the setter is still
					// called with that value.
					billingData.setPrepaidRenewalDate(formatDateString(Utils.convertXMLSchemaDate(parser.getTextChild(node)),
							DATE_PATTERN_MMDDYY));
				}
				
			}
		}
	}
	
	/**
	 * Entry point for the plans and services model. After the status check, prepaid accounts go to
	 * parseSubscriberAgreementPrepaid. Every other account type, not only postpaid, goes to
	 * parseSubscriberAgreementOtherAccounts, which reads the PostpayServiceAgreement path.
	 */
	public static void parseSubscriberAgreement(String webData,
			PlansServicesData plansServicesData,
			AccountTypeData.AccountType acount) throws DataException {

		XmlParser parser = parse(webData);

		if (parser == null) {
			throw new DataException(-2);
		}

		if (acount == AccountTypeData.AccountType.PREPAID) {
			parseSubscriberAgreementPrepaid(parser, plansServicesData);

		}

		else {

			parseSubscriberAgreementOtherAccounts(parser, plansServicesData);

		}
	}

	/**
	 * Reads the prepaid plan name, cost, payment status and voice flag, along with the included
	 * feature names. It also reads the next charge date with any scheduled plan change, pending
	 * feature additions and removals, chargeable optional features, and the eligible, active and
	 * pending promotion lists. Money fields are stored as dollar strings built from cents.
	 * Sections whose path is missing are skipped without touching the model.
	 */
	private static void parseSubscriberAgreementPrepaid(XmlParser parser,
			PlansServicesData plansServicesBillingData) throws DataException {
		if (parser != null) {
			/**
			 * Parse Rate Plan Info
			 */
			NodeList ratePlanInfoNodeList = parser
					.getNodesAt(RATEPLANINFO_NODE_PATH);

			if (ratePlanInfoNodeList != null
					&& ratePlanInfoNodeList.getLength() > 0) {
				Node node;

				/*
				 * Get rate Plan description
				 */
				node = parser.findChildNode(ratePlanInfoNodeList,
						RATE_PLAN_DESCRIPTION);
				if (node != null) {
					plansServicesBillingData.setPlansServicesName(parser
							.getTextChild(node));
				}

				/**
				 * Get Plan Payment status
				 */
				node = parser.findChildNode(ratePlanInfoNodeList,
						"paymentStatus");
				// Stored as display text: paid and unpaid become their string resources, and any
				// other code is kept as sent.
				if (node != null) {
					plansServicesBillingData.setPrepaidPaymentStatus(convertToDisplayStatus(parser.getTextChild(node)));
				}

				/**
				 * Get Plan cost
				 */

				node = parser.findChildNode(ratePlanInfoNodeList,
						"currentPlanCost");
				if (node != null) {
					plansServicesBillingData
							.setPlansPricePlan(convertToDollar(parser.getTextChild(node)));
				}

				/*
				 * ParseVoicePlan
				 */
				node = parser.findChildNode(ratePlanInfoNodeList,
						"dataOnly");
				if (node != null && !plansServicesBillingData.hasVoicePlan()) {
					plansServicesBillingData.setVoicePlan(!Utils
							.isTrue(parser.getTextChild(node)));
				}

			}

			/**
			 * Get plan features
			 */

			NodeList featuresNodeList = parser
					.getNodesAt(PREPAID_LISTOF_FEATURES_NODE_PATH);
			// Each features child of listOfFeatures becomes a bucket whose label is the child's
			// text and whose value is empty. Children with other names, such as whitespace text
			// nodes, are skipped.
			if (featuresNodeList != null && featuresNodeList.getLength() > 0) {
				for (int i = 0; i < featuresNodeList.getLength(); i++) {
					Node feature = featuresNodeList.item(i);
					if (POSTPAID_FEATURES_NODE.equals(feature.getLocalName())) {
						plansServicesBillingData.addBucket(
								parser.getTextChild(feature), "");
					}
				}

			}
			/**
			 * Get Renewal date and future rate plan details.
			 */
			NodeList planRenewalNodeList = parser
					.getNodesAt(PLANRENEWAL_NODE_PATH);

			if (planRenewalNodeList != null
					&& planRenewalNodeList.getLength() > 0) {
				Node node;

				node = parser.findChildNode(planRenewalNodeList,
						"Date");
				if (node != null) {
					// The renewal Date is stored as the next charge date, formatted with the
					// date-only pattern.
					plansServicesBillingData
							.setPrepaidNextChargeDate(formatDateString(
									Utils.convertXMLSchemaDate(parser
											.getTextChild(node)),
									DATE_PATTERN_MMDDYY));
				}

				// get Transaction reason
				node = parser.findChildNode(planRenewalNodeList,
						"TransactionReason");
				if (node != null) {
					String reason = parser.getTextChild(node);

					/**
					 * Check if transaction reason is normal reneal, then do not parse any thing else.
					 * If its not normal renewal, then parse futurePlanName and futurePlanCost
					 * when they exist. 
					 */

					if (!"normalRenewal".equalsIgnoreCase(reason)) {

						// A non-normal or null reason means a plan change is scheduled.
						// PlanDescription and PlanCost describe that future plan, with the cost
						// converted from cents. Each is set only if its element exists, so a
						// missing one leaves its setter's earlier value in place.
						node = parser.findChildNode(planRenewalNodeList,
								"PlanDescription");
						if (node != null) {
							plansServicesBillingData
									.setPrepaidFutureRatePlanName(parser
											.getTextChild(node));
						}

						node = parser.findChildNode(planRenewalNodeList,
								"PlanCost");
						if (node != null) {
							plansServicesBillingData
									.setPrepaidFutureRatePlanCost(convertToDollar(parser
											.getTextChild(node)));
						}
					}
				}

			}

			/**
			 * Parse Pending Features
			 */

			NodeList pendingFeatureChangesNodeList = parser
					.getNodesAt(PREPAY_PENDING_SERVICES_NODE_PATH);
			if (pendingFeatureChangesNodeList != null
					&& pendingFeatureChangesNodeList.getLength() > 0) {
				for (int index = 0; index < pendingFeatureChangesNodeList
						.getLength(); index++) {
					// Each scheduled change is a feature element with changeType, description and
					// an optional chargeDetail/costInCents. The cost becomes a dollar string, so
					// 500 cents gives the text for 5.0. Changes without a changeType element, or
					// whose changeType is neither ADD nor REMOVE, are ignored.
					Node features = pendingFeatureChangesNodeList.item(index);
					if (features != null
							&& "feature".equals(features.getLocalName())) {
						NodeList featuresNode = features.getChildNodes();
						if (featuresNode != null) {
							Node changeTypeNode = parser.findChildNode(
									featuresNode, "changeType");
							Node descriptionNode = parser.findChildNode(
									featuresNode, "description");
							Node chargeDetailNode = parser.findChildNode(
									featuresNode, "chargeDetail");

							if (changeTypeNode != null) {
								String changeTypeValue = parser.getTextChild(changeTypeNode);
								String descriptionValue = parser.getTextChild(descriptionNode);
								// null means no cost was found. Below it is replaced by an empty
								// string, so the entry is still recorded with a blank price
								// instead of a converted zero.
								String chargeDetailValue = null;
								if (chargeDetailNode != null) {	
									NodeList chargeDetails =  chargeDetailNode.getChildNodes();
									if (chargeDetails != null && chargeDetails.getLength() > 0) {
										Node costInCents = parser.findChildNode(chargeDetails, "costInCents");
										if (costInCents != null) {
											chargeDetailValue = convertToDollar(parser.getTextChild(costInCents));
										}										
									}									
								}

								// ADD feeds the additions bucket through a set method, while
								// REMOVE appends through an add method. A null description drops
								// the change in both cases.
								if ("ADD".equalsIgnoreCase(changeTypeValue)) {
									if (descriptionValue != null) {
										if (chargeDetailValue != null) {
											plansServicesBillingData.setPrepaidFeaturesAdditionsBucket(descriptionValue, chargeDetailValue);
										} else {
											plansServicesBillingData.setPrepaidFeaturesAdditionsBucket(descriptionValue, "");
										}
									}
								} else if ("REMOVE"
										.equalsIgnoreCase(changeTypeValue)) {
									if (descriptionValue != null) {
										if (chargeDetailValue != null) {
											plansServicesBillingData
													.addPrepaidFeatureRemovalsBucket(
														descriptionValue, chargeDetailValue);
										} else {
											plansServicesBillingData
													.addPrepaidFeatureRemovalsBucket(
														descriptionValue, "");
										}
									}

								}
							}
						}
					}
				}
			}

			/**
			 * Parse Additional Features
			 */

			NodeList optionalFeaturesNodeList = parser
					.getNodesAt(PREPAY_ADDITIONAL_SERVICES_NODE_PATH);
			// Optional chargeable features always get a price. When chargeDetail or its
			// costInCents child is missing, costInCentsValue stays empty and that empty string is
			// what convertToDollar receives.
			if (optionalFeaturesNodeList != null
					&& optionalFeaturesNodeList.getLength() > 0) {
				for (int index = 0; index < optionalFeaturesNodeList
						.getLength(); index++) {
					Node features = optionalFeaturesNodeList.item(index);
					if (features != null
							&& "feature".equals(features.getLocalName())) {
						NodeList featuresNode = features.getChildNodes();
						if (featuresNode != null) {
							Node node;

							/**
							 * Get optional feature description
							 */

							node = parser.findChildNode(featuresNode,
									"description");
							if (node != null) {
								String descriptionValue = parser
										.getTextChild(node);
								if (descriptionValue != null) {
									String costInCentsValue = "";
									node = parser.findChildNode(featuresNode,
											"chargeDetail");
									NodeList chargeDetailNodeList = node != null ? node
											.getChildNodes() : null;
									if (chargeDetailNodeList != null
											&& chargeDetailNodeList.getLength() > 0) {
										node = parser.findChildNode(
												chargeDetailNodeList,
												"costInCents");
										if (node != null) {
											costInCentsValue = parser
													.getTextChild(node);
										}
									}
									plansServicesBillingData
											.addPrepaidOptionalFeaturesBucket(
													descriptionValue,
													convertToDollar(costInCentsValue));
								}
							}

						}
					}
				}
			}

			/**
			 * Parse list of eligible promotions
			 */

			NodeList promotionNodeList = parser
					.getNodesAt(PREPAY_ELIGIBLE_DISCOUNTS_NODE_PATH);

			// The three promotion paths are read the same way and land in three separate model
			// lists: eligible, active and pending. A promotion element is parsed once for each
			// path it appears under and stored in that path's list.
			if (promotionNodeList != null) {
				for (int i = 0; i < promotionNodeList.getLength(); i++) {

					if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
							.getLocalName())) {
						Node promotionNode = promotionNodeList.item(i);

						PromotionDiscountData promotion = PromotionsAndDiscountsHelperParser
								.parsePromotionsAndDiscounts(parser,
										promotionNode);

						// add the promotion to eligible promotions
						plansServicesBillingData
								.getEligiblePromotionDiscounts()
								.addPromotionDiscount(promotion);
					}
				}
			}

			/**
			 * Parse list of Active Promotions
			 */

			promotionNodeList = parser
					.getNodesAt(PREPAY_ACTIVE_DISCOUNTS_NODE_PATH);

			if (promotionNodeList != null) {
				for (int i = 0; i < promotionNodeList.getLength(); i++) {

					if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
							.getLocalName())) {
						Node promotionNode = promotionNodeList.item(i);

						PromotionDiscountData promotion = PromotionsAndDiscountsHelperParser
								.parsePromotionsAndDiscounts(parser,
										promotionNode);

						// add the promotion to Active promotions
						plansServicesBillingData
								.getActivePromotionDiscounts()
								.addPromotionDiscount(promotion);
					}
				}
			}

			/**
			 * Parse list of Pending Promotions
			 */

			promotionNodeList = parser
					.getNodesAt(PREPAY_PENDING_DISCOUNTS_NODE_PATH);

			if (promotionNodeList != null) {
				for (int i = 0; i < promotionNodeList.getLength(); i++) {

					if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
							.getLocalName())) {
						Node promotionNode = promotionNodeList.item(i);

						PromotionDiscountData promotion = PromotionsAndDiscountsHelperParser
								.parsePromotionsAndDiscounts(parser,
										promotionNode);

						// add the promotion to pending promotions
						plansServicesBillingData
								.getPendingPromotionDiscounts()
								.addPromotionDiscount(promotion);
					}
				}
			}
		}

	}

	/**
	 * Reads a postpaid agreement into the plans model by walking the nodes returned for
	 * PostpayServiceAgreement and dispatching on each node's local name. features, ratePlan and
	 * discounts elements are read, and other names are ignored. Only current features and the
	 * current rate plan are kept, and discounts are read only when their block reports SUCCESS.
	 * Unlike the prepaid paths, prices here are parsed as plain numbers and never divided by 100.
	 */
	private static void parseSubscriberAgreementOtherAccounts(
			XmlParser parser, PlansServicesData plansServicesBillingData)
			throws DataException {
		if (parser == null) {
			throw new DataException(-2);
		}

		/**
		 * Parse Postpaid service agreement
		 */
		NodeList saNodeList = parser
				.getNodesAt(POSTPAIDSERVICE_AGREEMENT_NODE_PATH);

		if (saNodeList != null && saNodeList.getLength() > 0) {
			for (int i = 0; i < saNodeList.getLength(); i++) {
				Node saNode = saNodeList.item(i);
				Node theNode;
				// A feature is added with its description and price only when isCurrent is true; a
				// missing isCurrent counts as false. A missing description falls back to an empty
				// string and a missing price to 0.0.
				if (POSTPAID_FEATURES_NODE.equals(saNode.getLocalName())) {
					NodeList fieldList = saNode.getChildNodes();

					if (fieldList != null && fieldList.getLength() > 0) {

						String description = "";
						float price = 0.0f;
						boolean isCurrent = false;

						// check if the feature is current and if only, then
						// process it
						theNode = parser.findChildNode(fieldList,
								FEATURE_IS_CURRENT);
						if (theNode != null) {
							isCurrent = Utils.isTrue(parser
									.getTextChild(theNode));
						}

						if (!isCurrent) {
							// if its not current, then no need to parse it
							continue;
						}

						/**
						 * Get description of feature
						 */
						theNode = parser.findChildNode(fieldList,
								FEATURE_DESCRIPTION);
						if (theNode != null) {
							description = parser.getTextChild(theNode);
						}

						/**
						 * Get price of feature
						 */

						theNode = parser.findChildNode(fieldList, FEATURE_PRICE);
						// The price is passed through as a float rather than converted from cents,
						// so a price of 9.99 is stored as 9.99.
						if (theNode != null) {
							price = Utils
									.parseFloatValue(parser
											.getTextChild(theNode));
						}

						plansServicesBillingData.addPlansServicesBucketInfo(
								description, price);

					}
				} else if (POSTPAID_RATE_PLAN_NODE
						.equals(saNode.getLocalName())) {
					NodeList fieldList = saNode.getChildNodes();
					if (fieldList != null && fieldList.getLength() > 0) {
						theNode = parser.findChildNode(fieldList,FEATURE_IS_CURRENT);
						// Only a rate plan whose isCurrent is true sets the plan name, price and
						// usage buckets; any other rate plan node is skipped whole. If several
						// rate plans are current, each one overwrites the name and price and adds
						// its own buckets.
						if (theNode != null
								&& Utils.isTrue(parser.getTextChild(theNode))) {

							theNode = parser.findChildNode(fieldList, FEATURE_DESCRIPTION);
							if (theNode != null) {
								plansServicesBillingData.setPlansServicesName(parser.getTextChild(theNode));
							}

							// The price text is parsed and formatted by Utils.convertFloatToDollar
							// without dividing by 100. A plan with no price element shows 0.00.
							theNode = parser.findChildNode(fieldList, FEATURE_PRICE);
							if (theNode != null) {
								plansServicesBillingData
										.setPlansPricePlan(Utils.convertFloatToDollar(Utils.parseFloatValue(parser
												.getTextChild(theNode))));
							} else {
								plansServicesBillingData
										.setPlansPricePlan("0.00");
							}

							// get usage buckets to display
							Context context = MyAccountApplication
									.getContext();

							// Usage buckets are read from a fixed list of child names in a fixed
							// order: anytime, weekend, weeknight, mobile to mobile, myFave, SMS
							// and Home Wi-Fi. Each is labelled with a string resource taken from
							// the application context.
							theNode = parser.findChildNode(fieldList,
									POSTPAID_RATE_PLAN_USAGE_NODE);
							if (theNode != null) {
								NodeList bucketList = theNode.getChildNodes();
								if (bucketList != null
										&& bucketList.getLength() > 0) {
									String usg;
									int mins = 0;



									// Anytime bucket
									theNode = parser.findChildNode(bucketList,
											USAGE_BUCKET_ANYTIME);
									if (theNode != null) {
										usg = parser.getTextChild(theNode);
										// A bucket value counts only if it is non-blank and all
										// digits. Values of 99999 or more are shown with the
										// unlimited string, values from 1 upward are shown as the
										// original text, and 0 adds nothing. For example, 450 adds
										// 450, 120000 adds the unlimited string, and -5 or 10.5
										// fails the digit check and is skipped. Integer.parseInt
										// throws NumberFormatException for digit strings beyond
										// the int range.
										if (!Utils.isBlank(usg)
												&& TextUtils.isDigitsOnly(usg)) {

											mins = Integer.parseInt(usg);
											if (mins >= 99999) {
												plansServicesBillingData
														.addBucket(
																context
																		.getString(R.string.planservices_mins_whenever),
																context
																		.getString(R.string.planservices_unlimited));
											}else if (mins > 0) {
												plansServicesBillingData
														.addBucket(
																context
																		.getString(R.string.planservices_mins_whenever),
																usg);
											}

										}
									}

									// Weekend bucket
									theNode = parser.findChildNode(bucketList,
											USAGE_BUCKET_WEEKEND);
									// Same digit, zero and 99999 rule as the anytime bucket, with
									// the weekend label. mins is reassigned for each bucket, so no
									// value carries over from one bucket to the next.
									if (theNode != null) {
										usg = parser.getTextChild(theNode);
										if (!Utils.isBlank(usg)
												&& TextUtils.isDigitsOnly(usg)) {
											mins = Integer.parseInt(usg);
											if (mins >= 99999) {
												plansServicesBillingData
														.addBucket(
																context
																		.getString(R.string.planservices_mins_weekend),
																context
																		.getString(R.string.planservices_unlimited));
											}else if (mins > 0) {
												plansServicesBillingData
														.addBucket(
																context
																		.getString(R.string.planservices_mins_weekend),
																usg);
											}

										}
									}

									// weeknight bucket
									theNode = parser.findChildNode(bucketList,
											USAGE_BUCKET_WEEKNIGHT);
									if (theNode != null) {
										usg = parser.getTextChild(theNode);
										if (!Utils.isBlank(usg)
												&& TextUtils.isDigitsOnly(usg)) {
											mins = Integer.parseInt(usg);
											if (mins >= 99999) {
												plansServicesBillingData
														.addBucket(
																context
																		.getString(R.string.planservices_mins_weeknight),
																context
																		.getString(R.string.planservices_unlimited));
											}else if (mins > 0) {
												plansServicesBillingData
														.addBucket(
																context
																		.getString(R.string.planservices_mins_weeknight),
																usg);
											}

										}
									}

									// mobile to mobile bucket
									theNode = parser.findChildNode(bucketList,
											USAGE_BUCKET_MOBILE2MOBILE);
									if (theNode != null) {
										usg = parser.getTextChild(theNode);
										if (!Utils.isBlank(usg)
												&& TextUtils.isDigitsOnly(usg)) {

											mins = Integer.parseInt(usg);
											if (mins >= 99999) {
												plansServicesBillingData
														.addBucket(
																context
																		.getString(R.string.planservices_mins_m2m),
																context
																		.getString(R.string.planservices_unlimited));
											}else if (mins > 0) {
												plansServicesBillingData
														.addBucket(
																context
																		.getString(R.string.planservices_mins_m2m),
																usg);
											}
											
										}
									}

									// my fave bucket
									theNode = parser.findChildNode(bucketList,
											USAGE_BUCKET_MYFAVE);
									if (theNode != null) {
										usg = parser.getTextChild(theNode);
										if (!Utils.isBlank(usg)
												&& TextUtils.isDigitsOnly(usg)) {

											mins = Integer.parseInt(usg);
											if (mins >= 99999) {
												plansServicesBillingData
														.addBucket(
																context
																		.getString(R.string.planservices_mins_myfaves),
																context
																		.getString(R.string.planservices_unlimited));
											}else if (mins > 0) {
												plansServicesBillingData
														.addBucket(
																context
																		.getString(R.string.planservices_mins_myfaves),
																usg);
											}

										}
									}

									// SMS buckets

									theNode = parser.findChildNode(bucketList,
											USAGE_BUCKET_SMS);
									// The SMS and Home Wi-Fi counts go through the same mins
									// variable and the same 99999 threshold as the minute buckets,
									// only with their own labels.
									if (theNode != null) {
										usg = parser.getTextChild(theNode);
										if (!Utils.isBlank(usg)
												&& TextUtils.isDigitsOnly(usg)) {

											mins = Integer.parseInt(usg);
											if (mins >= 99999) {
												plansServicesBillingData
														.addBucket(
																context
																		.getString(R.string.planservices_text_msg),
																context
																		.getString(R.string.planservices_unlimited));
											}else if (mins > 0) {
												plansServicesBillingData
														.addBucket(
																context
																		.getString(R.string.planservices_text_msg),
																usg);
											}

										}
									}

									// Home Wi-Fi bucket

									theNode = parser.findChildNode(bucketList,
											USAGE_BUCKET_HOMEWIFI);
									if (theNode != null) {
										usg = parser.getTextChild(theNode);
										if (!Utils.isBlank(usg)
												&& TextUtils.isDigitsOnly(usg)) {
											mins = Integer.parseInt(usg);
											if (mins >= 99999) {
												plansServicesBillingData
														.addBucket(
																context
																		.getString(R.string.planservices_homewifi_msg),
																context
																		.getString(R.string.planservices_unlimited));
											}else if (mins > 0) {
												plansServicesBillingData
														.addBucket(
																context
																		.getString(R.string.planservices_homewifi_msg),
																usg);
											}

										}
									}

								}
							}

						}
					}

				} else if (POSTPAID_DISCOUNTS_NODE.equals(saNode
						.getLocalName())) {

					// A discounts element holds a status child and any number of discount
					// children. The status must read SUCCESS, ignoring case; a blank, different or
					// missing status skips every discount in the block.
					NodeList fieldList = saNode.getChildNodes();

					if (fieldList != null && fieldList.getLength() > 0) {
						boolean statusSuccess = false;

						// get the status
						theNode = parser
								.findChildNode(fieldList, DISCOUNT_STATUS);
						if (theNode != null) {
							String status = parser.getTextChild(theNode);

							if (Utils.isBlank(status)) {
								statusSuccess = false;
							} else {
								statusSuccess = "SUCCESS"
										.equalsIgnoreCase(status);
							}

						}

						// parse success discounst only
						if (statusSuccess) {
							// parse the dicount nodes

							for (int d = 0; d < fieldList.getLength(); d++) {
								// theNode is reused. It first holds the d-th child of the
								// discounts element and is then reassigned to fields inside that
								// discount; the next pass reloads it from fieldList.item(d).
								theNode = fieldList.item(d);
								if (theNode != null
										&& POSTPAID_DISCOUNT_NODE.equals(theNode
												.getLocalName())) {
									NodeList discountFieldList = theNode
											.getChildNodes();

									// Each discount starts from defaults, so a field missing from
									// one discount never inherits the previous discount's value.
									// The defaults are not account level, empty description and
									// type, amount 0.0 and null dates.
									if (discountFieldList != null) {
										// set default values
										boolean accountLevel = false;
										String discountDesc = "";
										String discountType = "";
										float discountAmount = 0.0f;
										Calendar discountEffDate = null;
										Calendar discountExpDate = null;

										/**
										 * account level
										 */
										theNode = parser.findChildNode(
												discountFieldList,
												DISCOUNT_ACCOUNT_LEVEL);
										if (theNode != null) {
											accountLevel = Utils.isTrue(parser
													.getTextChild(theNode));
										}

										/**
										 * discount description
										 */
										theNode = parser.findChildNode(
												discountFieldList,
												DISCOUNT_DESCRIPTION);
										if (theNode != null) {
											discountDesc = parser
													.getTextChild(theNode);
										}

										// Blank text is replaced by an empty string before it
										// reaches the model; the type below gets the same
										// treatment.
										if (Utils.isBlank(discountDesc)) {
											discountDesc = "";
										}

										/**
										 * Discount type
										 */
										theNode = parser.findChildNode(
												discountFieldList,
												DISCOUNT_TYPE);
										if (theNode != null) {
											discountType = parser
													.getTextChild(theNode);
										}

										if (Utils.isBlank(discountType)) {
											discountType = "";
										}

										/**
										 * discount amount
										 */
										theNode = parser.findChildNode(
												discountFieldList,
												DISCOUNT_AMOUNT);
										// The amount is a plain float parsed from the text and is
										// not divided by 100.
										if (theNode != null) {
											discountAmount = Utils
													.parseFloatValue(parser
															.getTextChild(theNode));
										}

										/**
										 * discount effective date
										 */
										theNode = parser.findChildNode(
												discountFieldList,
												DISCOUNT_EFF_DATE);
										// Dates stay null when their element is missing; otherwise
										// they hold whatever Calendar Utils.convertXMLSchemaDate
										// produces.
										if (theNode != null) {
											discountEffDate = Utils
													.convertXMLSchemaDate(parser
															.getTextChild(theNode));
										}

										/**
										 * discount expiration date
										 */
										theNode = parser.findChildNode(
												discountFieldList,
												DISCOUNT_EXP_DATE);
										if (theNode != null) {
											discountExpDate = Utils
													.convertXMLSchemaDate(parser
															.getTextChild(theNode));
										}

										// add to discount node
										if (accountLevel) {
											// accountLevel true files the discount as account
											// wide. false, including a missing accountLevel
											// element, files it against the line.
											plansServicesBillingData
													.addAccountLevelDiscount(
															discountDesc,
															discountType,
															discountAmount,
															discountEffDate,
															discountExpDate);
										} else {
											plansServicesBillingData
													.addLineLevelDiscount(
															discountDesc,
															discountType,
															discountAmount,
															discountEffDate,
															discountExpDate);
										}

									}
								}

							}

						}
					}

				}
			}

		}

	}

	/**
	 * Fills the prepaid feature-change model with the plan's paid flag, the scheduled feature
	 * additions and removals with float dollar costs, and the eligible, active and pending
	 * promotions. Unlike the plans overload, pending changes here keep their featureID and use
	 * empty strings for missing text. Other account types are left unchanged.
	 */
	public static void parseSubscriberAgreement(String webData,
			EligibleFeaturesPrepaidData eligibleFeaturesPrepaidData,
			AccountTypeData.AccountType acount) throws DataException {

		XmlParser parser = parse(webData);

		if (parser == null) {
			return;
		}

		if (acount == AccountTypeData.AccountType.PREPAID) {
			/**
			 * Parse Rate Plan Info
			 */
			NodeList ratePlanInfoNodeList = parser
					.getNodesAt(RATEPLANINFO_NODE_PATH);

			if (ratePlanInfoNodeList != null
					&& ratePlanInfoNodeList.getLength() > 0) {
				Node node;

				/**
				 * Get Plan Payment status
				 */
				node = parser.findChildNode(ratePlanInfoNodeList,
						"paymentStatus");
				if (node != null) {
					// Only paid, ignoring case, sets true; unpaid or any other value sets false. A
					// missing paymentStatus element leaves the flag unchanged.
					if ("paid".equalsIgnoreCase(parser.getTextChild(node))) {
						eligibleFeaturesPrepaidData.setPlanStatus(true);
					} else {
						eligibleFeaturesPrepaidData.setPlanStatus(false);
					}
				}
			}

			/**
			 * Parse Pending Features
			 */

			NodeList pendingFeatureChangesNodeList = parser
					.getNodesAt(PREPAY_PENDING_SERVICES_NODE_PATH);
			if (pendingFeatureChangesNodeList != null
					&& pendingFeatureChangesNodeList.getLength() > 0) {
				for (int index = 0; index < pendingFeatureChangesNodeList
						.getLength(); index++) {
					Node features = pendingFeatureChangesNodeList.item(index);
					if (features != null
							&& "feature".equals(features.getLocalName())) {
						NodeList featuresNode = features.getChildNodes();
						if (featuresNode != null) {
							Node changeTypeNode = parser.findChildNode(
									featuresNode, "changeType");
							Node featureNameNode = parser.findChildNode(
									featuresNode, "featureID");
							Node descriptionNode = parser.findChildNode(
									featuresNode, "description");
							Node chargeDetailNode = parser.findChildNode(
									featuresNode, "chargeDetail");
							float chargeDetailValue = 0.0f;
							if (changeTypeNode != null) {
								String changeType = parser
										.getTextChild(changeTypeNode);
								String description = parser
										.getTextChild(descriptionNode);
								String featureName = parser
										.getTextChild(featureNameNode);
								// Null text becomes an empty string, so the model never receives
								// null for the change type, description or feature id. An empty
								// change type then matches neither ADD nor REMOVE.
								if (changeType == null) {
									changeType = "";
								}

								if (description == null) {
									description = "";
								}

								if (featureName == null) {
									featureName = "";
								}

								if (chargeDetailNode != null) {
									NodeList chargeDetails = chargeDetailNode
											.getChildNodes();
									if (chargeDetails != null
											&& chargeDetails.getLength() > 0) {
										Node costInCents = parser
												.findChildNode(chargeDetails,
														"costInCents");
										if (costInCents != null) {
											// Cents become dollars as a float, so 250 gives 2.5.
											// The value stays 0.0 when chargeDetail or costInCents
											// is missing.
											chargeDetailValue = Utils
													.parseFloatValue(parser
															.getTextChild(costInCents)) / 100;
										}

									}
								}

								if ("ADD".equalsIgnoreCase(changeType)) {
									eligibleFeaturesPrepaidData
											.addPendingAddFeature(featureName,
													description,
													chargeDetailValue);
								} else if ("REMOVE"
										.equalsIgnoreCase(changeType)) {
									eligibleFeaturesPrepaidData
											.addPendingRemoveFeature(
													featureName, description,
													chargeDetailValue);
								}
							}
						}
					}
				}
			}

			/**
			 * Parse list of eligible promotions
			 */

			NodeList promotionNodeList = parser
					.getNodesAt(PREPAY_ELIGIBLE_DISCOUNTS_NODE_PATH);

			if (promotionNodeList != null) {
				for (int i = 0; i < promotionNodeList.getLength(); i++) {

					if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
							.getLocalName())) {
						Node promotionNode = promotionNodeList.item(i);

						PromotionDiscountData promotion = PromotionsAndDiscountsHelperParser
								.parsePromotionsAndDiscounts(parser,
										promotionNode);

						// add the promotion to eligible promotions
						eligibleFeaturesPrepaidData
								.getEligiblePromotionDiscount()
								.addPromotionDiscount(promotion);
					}
				}
			}

			/**
			 * Parse list of Active Promotions
			 */

			promotionNodeList = parser
					.getNodesAt(PREPAY_ACTIVE_DISCOUNTS_NODE_PATH);

			if (promotionNodeList != null) {
				for (int i = 0; i < promotionNodeList.getLength(); i++) {

					if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
							.getLocalName())) {
						Node promotionNode = promotionNodeList.item(i);

						PromotionDiscountData promotion = PromotionsAndDiscountsHelperParser
								.parsePromotionsAndDiscounts(parser,
										promotionNode);

						// add the promotion to Active promotions
						eligibleFeaturesPrepaidData
								.getActivePromotionDiscounts()
								.addPromotionDiscount(promotion);
					}
				}
			}

			/**
			 * Parse list of Pending Promotions
			 */

			promotionNodeList = parser
					.getNodesAt(PREPAY_PENDING_DISCOUNTS_NODE_PATH);

			if (promotionNodeList != null) {
				for (int i = 0; i < promotionNodeList.getLength(); i++) {

					if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
							.getLocalName())) {
						Node promotionNode = promotionNodeList.item(i);

						PromotionDiscountData promotion = PromotionsAndDiscountsHelperParser
								.parsePromotionsAndDiscounts(parser,
										promotionNode);

						// add the promotion to pending promotions
						eligibleFeaturesPrepaidData
								.getPendingPromotionDiscounts()
								.addPromotionDiscount(promotion);
					}
				}
			}

		}
	}

	/**
	 * Fills the renew-early validation model for a prepaid account. It reads the current plan id,
	 * description and cost, a pending-plan flag, the included features, and optional features with
	 * float dollar costs. It then uses the agreement's active and pending promotions to refresh
	 * promotions the model already lists as added or removed, rather than adding new ones.
	 */
	public static void parseSubscriberAgreement(String webData,
			ValidateRenewEarlyData validateRenewEarlyData,
			AccountTypeData.AccountType acount) throws DataException {

		XmlParser parser = parse(webData);

		if (parser == null) {
			throw new DataException(-2);
		}

		if (acount == AccountTypeData.AccountType.PREPAID) {
			/**
			 * Parse Rate Plan Info
			 */
			NodeList ratePlanInfoNodeList = parser
					.getNodesAt(RATEPLANINFO_NODE_PATH);

			if (ratePlanInfoNodeList != null
					&& ratePlanInfoNodeList.getLength() > 0) {
				Node node;

				/*
				 * Get rate Plan identifier
				 */
				node = parser.findChildNode(ratePlanInfoNodeList,
						"identifier");
				if (node != null) {
					validateRenewEarlyData.setRatePlanId(parser
							.getTextChild(node));
				}

				/*
				 * Get rate Plan description
				 */
				node = parser.findChildNode(ratePlanInfoNodeList,
						RATE_PLAN_DESCRIPTION);
				if (node != null) {
					validateRenewEarlyData.setRatePlanDescription(parser
							.getTextChild(node));
				}


				/*
				 * Get rate Plan cost
				 */
				node = parser.findChildNode(ratePlanInfoNodeList,
						"currentPlanCost");
				if (node != null) {
					// currentPlanCost is in cents and is stored as a float in dollars, so 3000
					// becomes 30.0.
					validateRenewEarlyData.setRatePlanCost(Utils
							.parseFloatValue(parser.getTextChild(node)) / 100);
				}


			}

			/**
			 * Check whether a rate plan change is pending.
			 */
			NodeList planRenewalNodeList = parser
					.getNodesAt(PLANRENEWAL_NODE_PATH);

			if (planRenewalNodeList != null
					&& planRenewalNodeList.getLength() > 0) {
				Node node;

				// get Transaction reason
				node = parser.findChildNode(planRenewalNodeList,
						"TransactionReason");
				if (node != null) {
					String reason = parser.getTextChild(node);

					/**
					 * Any transaction reason other than normal renewal means a
					 * pending plan.
					 */

					if (!"normalRenewal".equalsIgnoreCase(reason)) {

						// Any reason other than normalRenewal, ignoring case, marks a pending
						// plan. The flag is only set to true here, and a missing PlanRenewal or
						// TransactionReason leaves it as it was.
						validateRenewEarlyData.setPendingPlan(true);
					}
				}
			}

			/**
			 * Get plan features
			 */

			NodeList featuresNodeList = parser
					.getNodesAt(PREPAID_LISTOF_FEATURES_NODE_PATH);
			if (featuresNodeList != null && featuresNodeList.getLength() > 0) {
				for (int i = 0; i < featuresNodeList.getLength(); i++) {
					Node feature = featuresNodeList.item(i);
					if (POSTPAID_FEATURES_NODE.equals(feature.getLocalName())) {
						// The text of each features child is added as a plan feature name, in
						// document order.
						validateRenewEarlyData.addPlanFeature(parser
								.getTextChild(feature));
					}
				}

			}

			/**
			 * Parse Additional Features
			 */

			NodeList optionalFeaturesNodeList = parser
					.getNodesAt(PREPAY_ADDITIONAL_SERVICES_NODE_PATH);
			if (optionalFeaturesNodeList != null
					&& optionalFeaturesNodeList.getLength() > 0) {
				for (int index = 0; index < optionalFeaturesNodeList
						.getLength(); index++) {
					Node features = optionalFeaturesNodeList.item(index);
					if (features != null
							&& "feature".equals(features.getLocalName())) {
						NodeList featuresNode = features.getChildNodes();
						if (featuresNode != null) {
							Node node;

							/**
							 * Get optional feature description
							 */

							node = parser.findChildNode(featuresNode,
									"description");
							if (node != null) {
								String descriptionValue = parser
										.getTextChild(node);
								if (descriptionValue != null) {
									String costInCentsValue = "";
									node = parser.findChildNode(featuresNode,
											"chargeDetail");
									NodeList chargeDetailNodeList = node != null ? node
											.getChildNodes() : null;
									if (chargeDetailNodeList != null
											&& chargeDetailNodeList.getLength() > 0) {
										node = parser.findChildNode(
												chargeDetailNodeList, "costInCents");
										if (node != null) {
											costInCentsValue = parser
													.getTextChild(node);
										}
									}

									// The cost is cents divided by 100 as a float. When no
									// costInCents is found, the empty string is parsed instead.
									validateRenewEarlyData
											.addAdditionalFeature(descriptionValue,
													Utils.parseFloatValue(costInCentsValue) / 100);
								}
							}

						}
					}
				}
			}

			/**
			 * Parse list of Active Promotions
			 */
			NodeList promotionNodeList = parser.getNodesAt(PREPAY_ACTIVE_DISCOUNTS_NODE_PATH);
			
			if (promotionNodeList != null) {
				
				// Active promotions are used only to update matches already in the model's added
				// and removed lists; a promotion with no match is dropped.
				ReplaceRenewEarlyPromotionDiscountValues(validateRenewEarlyData, parser, promotionNodeList);
		}

			/**
			 * Parse list of Pending Promotions
			 */

			promotionNodeList = parser.getNodesAt(PREPAY_PENDING_DISCOUNTS_NODE_PATH);
			
			if (promotionNodeList != null) {
				// Running after the active pass means that, for a promotion identifier present in
				// both lists, the pending values are the ones left on the model.
				ReplaceRenewEarlyPromotionDiscountValues(validateRenewEarlyData, parser, promotionNodeList);
		}
			
		}
	}

	/**
	 * Parses each promotion element once and copies its details onto the first promotion with the
	 * same identifier, first in the model's added list and then in its removed list. A null list,
	 * or a null parsed promotion, skips that list. Entries are only updated here; none are
	 * inserted or removed.
	 */
	private static void ReplaceRenewEarlyPromotionDiscountValues(
			ValidateRenewEarlyData validateRenewEarlyData, XmlParser parser,
			NodeList promotionNodeList) {
		for (int i = 0; i < promotionNodeList.getLength(); i++) {

			if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
					.getLocalName())) {
				Node promotionNode = promotionNodeList.item(i);

				PromotionDiscountData promotion = PromotionsAndDiscountsHelperParser
						.parsePromotionsAndDiscounts(parser,
								promotionNode);

				PromotionsAndDiscountsList promoList;

				// find the promotion in the added promotions, and replace it

				promoList = validateRenewEarlyData
						.getAddedPromotionDiscount();
				if (promoList != null && promotion!=null) {
					ReplacePromotionsWithThoseFromServiceAgreement(
							promotion, promoList);
				}

				/**
				 * find promotion in the removed promotion list, and replace it
				 */
				promoList = validateRenewEarlyData
						.getRemovedPromotionDiscounts();
				if (promoList != null && promotion!=null) {
					ReplacePromotionsWithThoseFromServiceAgreement(
							promotion, promoList);
				}

			}
		}
	}

	/**
	 * Fills the eligible rate plans model for a prepaid account. From ratePlanInfo it reads the
	 * paid status, the discontinued, activation-only and monthly flags. It records a pending rate
	 * plan with id, description and dollar cost when the renewal reason is not normalRenewal, and
	 * reads the three promotion lists.
	 */
	public static void parseSubscriberAgreement(String webData,
			EligibleRatePlansData eligibleRatePlansData,
			AccountTypeData.AccountType acount) throws DataException {

		XmlParser parser = parse(webData);

		if (parser == null) {
			throw new DataException(-2);
		}

		if (acount == AccountTypeData.AccountType.PREPAID) {
			/**
			 * Parse Rate Plan Info
			 */
			NodeList ratePlanInfoNodeList = parser
					.getNodesAt(RATEPLANINFO_NODE_PATH);

			if (ratePlanInfoNodeList != null
					&& ratePlanInfoNodeList.getLength() > 0) {
				Node node;

				/**
				 * Get Plan Payment status
				 */
				node = parser.findChildNode(ratePlanInfoNodeList,
						"paymentStatus");
				if (node != null) {
					if ("paid".equalsIgnoreCase(parser.getTextChild(node))) {
						eligibleRatePlansData.setPlanStatus(true);
					} else {
						eligibleRatePlansData.setPlanStatus(false);
					}
				}

				/**
				 * Get plan discontinued
				 */

				node = parser.findChildNode(ratePlanInfoNodeList,
						"grandfathered");
				if (node != null) {
					// The grandfathered element is stored as the discontinued flag.
					eligibleRatePlansData.setPlanDiscontinued(Utils
							.isTrue(parser.getTextChild(node)));					

				}

				/*
				 * Get rate Plan AvailableForActivationOnly
				 */
				node = parser.findChildNode(ratePlanInfoNodeList,
						"availableForActivationOnly");
				if (node != null) {
					eligibleRatePlansData.setAvailableForActivationOnly(Utils
							.isTrue(parser.getTextChild(node)));
				}

				// Unlike the activity and billing overloads, the monthly flag has no default here.
				// It is set only when isDailyPlan exists, inverted so that a daily plan is not
				// monthly.
				node = parser.findChildNode(ratePlanInfoNodeList,
						"isDailyPlan");
				if (node != null) {
					eligibleRatePlansData.setPlanMonthly(!Utils.isTrue(parser
							.getTextChild(node)));
				}

			}



			/**
			 * Get future rate plan details if pending.
			 */
			NodeList planRenewalNodeList = parser
					.getNodesAt(PLANRENEWAL_NODE_PATH);

			if (planRenewalNodeList != null
					&& planRenewalNodeList.getLength() > 0) {
				Node node;

				// get Transaction reason
				node = parser.findChildNode(planRenewalNodeList,
						"TransactionReason");
				if (node != null) {
					String reason = parser.getTextChild(node);

					/**
					 * Check if transaction reason is normal reneal, then do not parse any thing else.
					 * If its not normal renewal, then parse the pending plan id, description
					 * and cost. 
					 */

					if (!"normalRenewal".equalsIgnoreCase(reason)) {

						// The defaults let a pending plan be recorded even when some of its
						// elements are missing: empty id and description, and a cost of 0.0. A
						// PlanCost of 4500 cents is stored as 45.0.
						String ratePlanId = "";
						String description = "";
						float cost = 0.0f;

						node = parser.findChildNode(planRenewalNodeList,
								"PlanID");
						if (node != null) {
							ratePlanId = parser.getTextChild(node);
							if (ratePlanId == null) {
								ratePlanId = "";
							}
						}

						node = parser.findChildNode(planRenewalNodeList,
								"PlanDescription");
						if (node != null) {
							description = parser.getTextChild(node);
							if (description == null) {
								description = "";
							}
						}


						node = parser.findChildNode(planRenewalNodeList,
								"PlanCost");
						if (node != null) {
							cost = (Utils.parseFloatValue(parser.getTextChild(node)) / 100);
						}

						eligibleRatePlansData.setPendingRatePlan(ratePlanId,
								description, cost);
					}

				}
			}

			/**
			 * Parse list of eligible promotions
			 */

			NodeList promotionNodeList = parser
					.getNodesAt(PREPAY_ELIGIBLE_DISCOUNTS_NODE_PATH);

			if (promotionNodeList != null) {
				for (int i = 0; i < promotionNodeList.getLength(); i++) {

					if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
							.getLocalName())) {
						Node promotionNode = promotionNodeList.item(i);

						PromotionDiscountData promotion = PromotionsAndDiscountsHelperParser
								.parsePromotionsAndDiscounts(parser,
										promotionNode);

						// add the promotion to eligible promotions
						eligibleRatePlansData.getEligiblePromotionDiscount()
								.addPromotionDiscount(promotion);
					}
				}
			}

			/**
			 * Parse list of Active Promotions
			 */

			promotionNodeList = parser
					.getNodesAt(PREPAY_ACTIVE_DISCOUNTS_NODE_PATH);

			if (promotionNodeList != null) {
				for (int i = 0; i < promotionNodeList.getLength(); i++) {

					if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
							.getLocalName())) {
						Node promotionNode = promotionNodeList.item(i);

						PromotionDiscountData promotion = PromotionsAndDiscountsHelperParser
								.parsePromotionsAndDiscounts(parser,
										promotionNode);

						// add the promotion to Active promotions
						eligibleRatePlansData.getActivePromotionDiscounts()
								.addPromotionDiscount(promotion);
					}
				}
			}

			/**
			 * Parse list of Pending Promotions
			 */

			promotionNodeList = parser
					.getNodesAt(PREPAY_PENDING_DISCOUNTS_NODE_PATH);

			if (promotionNodeList != null) {
				for (int i = 0; i < promotionNodeList.getLength(); i++) {

					if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
							.getLocalName())) {
						Node promotionNode = promotionNodeList.item(i);

						PromotionDiscountData promotion = PromotionsAndDiscountsHelperParser
								.parsePromotionsAndDiscounts(parser,
										promotionNode);

						// add the promotion to pending promotions
						eligibleRatePlansData.getPendingPromotionDiscounts()
								.addPromotionDiscount(promotion);
					}
				}
			}

		}
	}

	/**
	 * Fills the postpaid feature model with the account's current features only. Every field of a
	 * features element is read first, and the entry is kept when isCurrent is true. id,
	 * description, price and isData default to empty, empty, 0.0 and false. Rate plan and discount
	 * nodes are ignored, as are all account types other than POSTPAID.
	 */
	public static void parseSubscriberAgreement(String webData,
			EligibleFeaturesPostpaidData eligibleFeaturesPostpaidData,
			AccountTypeData.AccountType acount) throws DataException {

		XmlParser parser = parse(webData);

		if (parser == null) {
			throw new DataException(-2);
		}

		if (acount == AccountTypeData.AccountType.POSTPAID) {

			/**
			 * Parse Postpaid Service Agreement details
			 */
			NodeList saNodeList = parser
					.getNodesAt(POSTPAIDSERVICE_AGREEMENT_NODE_PATH);

			if (saNodeList != null && saNodeList.getLength() > 0) {
				for (int i = 0; i < saNodeList.getLength(); i++) {
					Node saNode = saNodeList.item(i);
					Node theNode;
					if (POSTPAID_FEATURES_NODE.equals(saNode.getLocalName())) {
						NodeList fieldList = saNode.getChildNodes();

						if (fieldList != null && fieldList.getLength() > 0) {

							String id = "";
							String description = "";
							float price = 0.0f;
							boolean isData = false;
							boolean isCurrent = false;

							/**
							 * Get current or not
							 */
							theNode = parser.findChildNode(fieldList,
									FEATURE_IS_CURRENT);
							if (theNode != null) {
								isCurrent = Utils.isTrue(parser
										.getTextChild(theNode));
							}

							/**
							 * Get id
							 */
							theNode = parser.findChildNode(fieldList,
									FEATURE_ID);
							if (theNode != null) {
								id = parser.getTextChild(theNode);
							}

							/**
							 * Get description
							 */
							theNode = parser.findChildNode(fieldList,
									FEATURE_DESCRIPTION);
							if (theNode != null) {
								description = parser.getTextChild(theNode);
							}

							/**
							 * Get price
							 */
							theNode = parser.findChildNode(fieldList,
									FEATURE_PRICE);
							if (theNode != null) {
								price = Utils.parseFloatValue(parser
										.getTextChild(theNode));
							}

							/**
							 * get isData
							 */
							theNode = parser.findChildNode(fieldList,
									FEATURE_IS_DATA);
							if (theNode != null) {
								isData = Utils.isTrue(parser
										.getTextChild(theNode));
							}

							if (isCurrent) {
								eligibleFeaturesPostpaidData.addCurrentFeature(
										id, description, price, isData);
							}
						}
					} 
				}
			}
		}
	}

	/**
	 * Fills the postpaid feature-change validation model with current features, pending features,
	 * and whether any rate plan change is pending. The pending flag is gathered across all
	 * ratePlan nodes and written once after the loop. When no ratePlan has isPending true, it is
	 * explicitly set to false.
	 */
	public static void parseSubscriberAgreement(String webData,
			ValidateChangeFeaturePostpaidData validateChangeFeaturePostpaidData,
			AccountTypeData.AccountType acount) throws DataException {

		XmlParser parser = parse(webData);
		boolean isPendingRatePlanChange = false;
		if (parser == null) {
			throw new DataException(-2);
		}

		if (acount == AccountTypeData.AccountType.POSTPAID) {

			/**
			 * Parse Postpaid Service Agreement details
			 */
			NodeList saNodeList = parser
					.getNodesAt(POSTPAIDSERVICE_AGREEMENT_NODE_PATH);

			if (saNodeList != null && saNodeList.getLength() > 0) {
				for (int i = 0; i < saNodeList.getLength(); i++) {
					Node saNode = saNodeList.item(i);
					Node theNode;
					if (POSTPAID_FEATURES_NODE.equals(saNode.getLocalName())) {
						NodeList fieldList = saNode.getChildNodes();

						if (fieldList != null && fieldList.getLength() > 0) {

							String id = "";
							String description = "";
							float price = 0.0f;
							boolean isData = false;
							boolean isCurrent = false;
							boolean isPending = false;

							/**
							 * Get current or not
							 */
							theNode = parser.findChildNode(fieldList,
									FEATURE_IS_CURRENT);
							if (theNode != null) {
								isCurrent = Utils.isTrue(parser
										.getTextChild(theNode));
							}

							/**
							 * Get pending or not
							 */
							theNode = parser.findChildNode(fieldList,
									FEATURE_IS_PENDING);
							if (theNode != null) {
								isPending = Utils.isTrue(parser
										.getTextChild(theNode));
							}

							/**
							 * Get id
							 */
							theNode = parser.findChildNode(fieldList,
									FEATURE_ID);
							if (theNode != null) {
								id = parser.getTextChild(theNode);
							}

							/**
							 * Get description
							 */
							theNode = parser.findChildNode(fieldList,
									FEATURE_DESCRIPTION);
							if (theNode != null) {
								description = parser.getTextChild(theNode);
							}

							/**
							 * Get price
							 */
							theNode = parser.findChildNode(fieldList,
									FEATURE_PRICE);
							if (theNode != null) {
								price = Utils.parseFloatValue(parser
										.getTextChild(theNode));
							}

							/**
							 * get isData
							 */
							theNode = parser.findChildNode(fieldList,
									FEATURE_IS_DATA);
							if (theNode != null) {
								isData = Utils.isTrue(parser
										.getTextChild(theNode));
							}

							// isCurrent wins over isPending: a feature flagged as both is recorded
							// only as current, and one flagged as neither is dropped.
							if (isCurrent) {
								validateChangeFeaturePostpaidData
										.addCurrentFeature(id, description,
												price, isData);
							} else if (isPending) {
								validateChangeFeaturePostpaidData
										.addPendingFeature(id, description,
												price, isData);
							}
						}
					} 
					
					else if (POSTPAID_RATE_PLAN_NODE.equals(saNode.getLocalName())) {
						NodeList fieldList = saNode.getChildNodes();

						if (fieldList != null && fieldList.getLength() > 0) {

							// A single ratePlan with isPending true is enough. Later nodes cannot
							// clear the flag, because the loop only ever assigns it true.
							theNode = parser.findChildNode(fieldList,
									FEATURE_IS_PENDING);
								if (theNode != null && Utils.isTrue(parser
										.getTextChild(theNode))) {
									isPendingRatePlanChange = true;
								}
							}
						}
					
					
				}
			}
			
			// Runs only for postpaid accounts, so for other types the model's existing flag is
			// left alone.
			validateChangeFeaturePostpaidData.setPendingRatePlanChange(isPendingRatePlanChange);
		}
	}

	/**
	 * Fills the multi-plan model for a postpaid account with the same rules the plans model uses
	 * for non-prepaid accounts. It keeps current features with plain float prices, the current
	 * rate plan's name, dollar price and usage buckets, and account or line level discounts from
	 * blocks whose status is SUCCESS. Unlike that path, this overload reads nothing for
	 * non-postpaid accounts.
	 */
	public static void parseSubscriberAgreement(String webData,
			MultiPlanData multiPlanData,
			AccountTypeData.AccountType acount) throws DataException {

		XmlParser parser = parse(webData);

		if (parser == null) {
			throw new DataException(-2);
		}

		if (acount == AccountTypeData.AccountType.POSTPAID) {
			/**
			 * Parse Postpaid service agreement
			 */
			NodeList saNodeList = parser
					.getNodesAt(POSTPAIDSERVICE_AGREEMENT_NODE_PATH);

			if (saNodeList != null && saNodeList.getLength() > 0) {
				for (int i = 0; i < saNodeList.getLength(); i++) {
					Node saNode = saNodeList.item(i);
					Node theNode;
					if (POSTPAID_FEATURES_NODE.equals(saNode.getLocalName())) {
						NodeList fieldList = saNode.getChildNodes();

						if (fieldList != null && fieldList.getLength() > 0) {

							String description = "";
							float price = 0.0f;
							boolean isCurrent = false;

							// check if the feature is current and if only, then
							// process it
							theNode = parser.findChildNode(fieldList,
									FEATURE_IS_CURRENT);
							if (theNode != null) {
								isCurrent = Utils.isTrue(parser
										.getTextChild(theNode));
							}

							// Features not marked current are skipped before their description and
							// price are read.
							if (!isCurrent) {
								// if its not current, then no need to parse it
								continue;
							}

							/**
							 * Get description of feature
							 */
							theNode = parser.findChildNode(fieldList,
									FEATURE_DESCRIPTION);
							if (theNode != null) {
								description = parser.getTextChild(theNode);
							}

							/**
							 * Get price of feature
							 */

							theNode = parser.findChildNode(fieldList,
									FEATURE_PRICE);
							if (theNode != null) {
								price = Utils.parseFloatValue(parser
										.getTextChild(theNode));
							}

							multiPlanData.addPlansServicesBucketInfo(
									description, price);

						}
					} else if (POSTPAID_RATE_PLAN_NODE.equals(saNode
							.getLocalName())) {
						NodeList fieldList = saNode.getChildNodes();
						if (fieldList != null && fieldList.getLength() > 0) {
							// check if the plan is current and if only, then
							// process it

							theNode = parser.findChildNode(fieldList,
									FEATURE_IS_CURRENT);
							// Only a rate plan with isCurrent true sets the name, price and
							// buckets. A current plan without a price element shows 0.00.
							if (theNode != null
									&& Utils.isTrue(parser
											.getTextChild(theNode))) {

								theNode = parser.findChildNode(fieldList,
										FEATURE_DESCRIPTION);
								if (theNode != null) {
									multiPlanData
											.setPlansServicesName(parser
													.getTextChild(theNode));
								}

								theNode = parser.findChildNode(fieldList,
										FEATURE_PRICE);
								if (theNode != null) {
									multiPlanData
											.setPlansPricePlan(Utils
													.convertFloatToDollar(Utils
															.parseFloatValue(parser
																	.getTextChild(theNode))));
								} else {
									multiPlanData.setPlansPricePlan("0.00");
								}

								// get usage buckets to display
								Context context = MyAccountApplication
										.getContext();

								theNode = parser.findChildNode(fieldList,
										POSTPAID_RATE_PLAN_USAGE_NODE);
								if (theNode != null) {
									NodeList bucketList = theNode
											.getChildNodes();
									if (bucketList != null
											&& bucketList.getLength() > 0) {
										String usg;
										int mins = 0;



										// Anytime bucket
										theNode = parser.findChildNode(
												bucketList,
												USAGE_BUCKET_ANYTIME);
										if (theNode != null) {
											usg = parser.getTextChild(theNode);
											if (!Utils.isBlank(usg)
													&& TextUtils
															.isDigitsOnly(usg)) {

												mins = Integer.parseInt(usg);
												// As on the plans path, 99999 or more shows the
												// unlimited string, 1 up to 99998 shows the digits
												// as sent, and 0 or non-digit text adds nothing.
												if (mins >= 99999) {
													multiPlanData
															.addBucket(
																	context
																			.getString(R.string.planservices_mins_whenever),
																	context
																			.getString(R.string.planservices_unlimited));
												}else if (mins > 0) {
													multiPlanData
															.addBucket(
																	context
																			.getString(R.string.planservices_mins_whenever),
																	usg);
												}
											}
										}

										// Weekend bucket
										theNode = parser.findChildNode(
												bucketList,
												USAGE_BUCKET_WEEKEND);
										if (theNode != null) {
											usg = parser.getTextChild(theNode);
											if (!Utils.isBlank(usg)
													&& TextUtils
															.isDigitsOnly(usg)) {
												mins = Integer.parseInt(usg);
												if (mins >= 99999) {
													multiPlanData
															.addBucket(
																	context
																			.getString(R.string.planservices_mins_weekend),
																	context
																			.getString(R.string.planservices_unlimited));
												}else if (mins > 0) {
													multiPlanData
															.addBucket(
																	context
																			.getString(R.string.planservices_mins_weekend),
																	usg);
												}

											}
										}

										// weeknight bucket
										theNode = parser.findChildNode(
												bucketList,
												USAGE_BUCKET_WEEKNIGHT);
										if (theNode != null) {
											usg = parser.getTextChild(theNode);
											if (!Utils.isBlank(usg)
													&& TextUtils
															.isDigitsOnly(usg)) {
												mins = Integer.parseInt(usg);
												if (mins >= 99999) {
													multiPlanData
															.addBucket(
																	context
																			.getString(R.string.planservices_mins_weeknight),
																	context
																			.getString(R.string.planservices_unlimited));
												}else if (mins > 0) {
													multiPlanData
															.addBucket(
																	context
																			.getString(R.string.planservices_mins_weeknight),
																	usg);
												}

											}
										}

										// mobile to mobile bucket
										theNode = parser
												.findChildNode(
														bucketList,
														USAGE_BUCKET_MOBILE2MOBILE);
										if (theNode != null) {
											usg = parser.getTextChild(theNode);
											if (!Utils.isBlank(usg)
													&& TextUtils
															.isDigitsOnly(usg)) {

												mins = Integer.parseInt(usg);
												if (mins >= 99999) {
													multiPlanData
															.addBucket(
																	context
																			.getString(R.string.planservices_mins_m2m),
																	context
																			.getString(R.string.planservices_unlimited));
												}else if (mins > 0) {
													multiPlanData
															.addBucket(
																	context
																			.getString(R.string.planservices_mins_m2m),
																	usg);
												}
											}
										}

										// my fave bucket
										theNode = parser.findChildNode(
												bucketList, USAGE_BUCKET_MYFAVE);
										if (theNode != null) {
											usg = parser.getTextChild(theNode);
											if (!Utils.isBlank(usg)
													&& TextUtils
															.isDigitsOnly(usg)) {

												mins = Integer.parseInt(usg);
												if (mins >= 99999) {
													multiPlanData
															.addBucket(
																	context
																			.getString(R.string.planservices_mins_myfaves),
																	context
																			.getString(R.string.planservices_unlimited));
												}else if (mins > 0) {
													multiPlanData
															.addBucket(
																	context
																			.getString(R.string.planservices_mins_myfaves),
																	usg);
												}

											}
										}

										// SMS buckets

										theNode = parser.findChildNode(
												bucketList, USAGE_BUCKET_SMS);
										if (theNode != null) {
											usg = parser.getTextChild(theNode);
											if (!Utils.isBlank(usg)
													&& TextUtils
															.isDigitsOnly(usg)) {

												mins = Integer.parseInt(usg);
												if (mins >= 99999) {
													multiPlanData
															.addBucket(
																	context
																			.getString(R.string.planservices_text_msg),
																	context
																			.getString(R.string.planservices_unlimited));
												}else if (mins > 0) {
													multiPlanData
															.addBucket(
																	context
																			.getString(R.string.planservices_text_msg),
																	usg);
												}

											}
										}

										// Home Wi-Fi bucket

										theNode = parser.findChildNode(
												bucketList,
												USAGE_BUCKET_HOMEWIFI);
										if (theNode != null) {
											usg = parser.getTextChild(theNode);
											if (!Utils.isBlank(usg)
													&& TextUtils
															.isDigitsOnly(usg)) {
												mins = Integer.parseInt(usg);
												if (mins >= 99999) {
													multiPlanData
															.addBucket(
																	context
																			.getString(R.string.planservices_homewifi_msg),
																	context
																			.getString(R.string.planservices_unlimited));
												}else if (mins > 0) {
													multiPlanData
															.addBucket(
																	context
																			.getString(R.string.planservices_homewifi_msg),
																	usg);
												}
											}
										}

									}
								}

							}
						}

					} else if (POSTPAID_DISCOUNTS_NODE.equals(saNode
							.getLocalName())) {

						NodeList fieldList = saNode.getChildNodes();

						if (fieldList != null && fieldList.getLength() > 0) {
							boolean statusSuccess = false;

							// get the status
							theNode = parser.findChildNode(fieldList,
									DISCOUNT_STATUS);
							if (theNode != null) {
								String status = parser.getTextChild(theNode);

								if (Utils.isBlank(status)) {
									statusSuccess = false;
								} else {
									// Only a non-blank status equal to SUCCESS, ignoring case,
									// lets the discount children below be read.
									statusSuccess = "SUCCESS"
											.equalsIgnoreCase(status);
								}

							}

							// parse success discounst only
							if (statusSuccess) {
								// parse the dicount nodes

								for (int d = 0; d < fieldList.getLength(); d++) {
									// theNode first holds each child of the discounts element.
									// Only children named discount are read, and the variable is
									// then reused for that discount's fields.
									theNode = fieldList.item(d);
									if (theNode != null
											&& POSTPAID_DISCOUNT_NODE
													.equals(theNode
															.getLocalName())) {
										NodeList discountFieldList = theNode
												.getChildNodes();

										if (discountFieldList != null) {
											// set default values
											boolean accountLevel = false;
											String discountDesc = "";
											String discountType = "";
											float discountAmount = 0.0f;
											Calendar discountEffDate = null;
											Calendar discountExpDate = null;

											/**
											 * account level
											 */
											theNode = parser
													.findChildNode(
															discountFieldList,
															DISCOUNT_ACCOUNT_LEVEL);
											if (theNode != null) {
												accountLevel = Utils.isTrue(parser
														.getTextChild(theNode));
											}

											/**
											 * discount description
											 */
											theNode = parser.findChildNode(
													discountFieldList,
													DISCOUNT_DESCRIPTION);
											if (theNode != null) {
												discountDesc = parser
														.getTextChild(theNode);
											}

											if (Utils.isBlank(discountDesc)) {
												discountDesc = "";
											}

											/**
											 * Discount type
											 */
											theNode = parser
													.findChildNode(
															discountFieldList,
															DISCOUNT_TYPE);
											if (theNode != null) {
												discountType = parser
														.getTextChild(theNode);
											}

											if (Utils.isBlank(discountType)) {
												discountType = "";
											}

											/**
											 * discount amount
											 */
											theNode = parser
													.findChildNode(
															discountFieldList,
															DISCOUNT_AMOUNT);
											if (theNode != null) {
												discountAmount = Utils
														.parseFloatValue(parser
																.getTextChild(theNode));
											}

											/**
											 * discount effective date
											 */
											theNode = parser
													.findChildNode(
															discountFieldList,
															DISCOUNT_EFF_DATE);
											if (theNode != null) {
												discountEffDate = Utils
														.convertXMLSchemaDate(parser
																.getTextChild(theNode));
											}

											/**
											 * discount expiration date
											 */
											theNode = parser
													.findChildNode(
															discountFieldList,
															DISCOUNT_EXP_DATE);
											if (theNode != null) {
												discountExpDate = Utils
														.convertXMLSchemaDate(parser
																.getTextChild(theNode));
											}

											// add to discount node
											if (accountLevel) {
												// accountLevel decides which list the discount
												// joins; a missing flag counts as line level.
												multiPlanData
														.addAccountLevelDiscount(
																discountDesc,
																discountType,
																discountAmount,
																discountEffDate,
																discountExpDate);
											} else {
												multiPlanData
														.addLineLevelDiscount(
																discountDesc,
																discountType,
																discountAmount,
																discountEffDate,
																discountExpDate);
											}

										}
									}

								}

							}
						}

					}
				}

			}
		}
	}

	/**
	 * Reads only the eligible promotions of a prepaid account into the coupon refill model. Every
	 * other part of the agreement, and every other account type, is ignored.
	 */
	public static void parseSubscriberAgreement(String webData,
			CouponRefillLookupData couponRefillLookupData,
			AccountTypeData.AccountType acount) throws DataException {

		XmlParser parser = parse(webData);

		if (parser == null) {
			throw new DataException(-2);
		}

		if (acount == AccountTypeData.AccountType.PREPAID) {
			/**
			 * Parse list of eligible promotions
			 */

			NodeList promotionNodeList = parser
					.getNodesAt(PREPAY_ELIGIBLE_DISCOUNTS_NODE_PATH);

			if (promotionNodeList != null) {
				for (int i = 0; i < promotionNodeList.getLength(); i++) {

					if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
							.getLocalName())) {
						Node promotionNode = promotionNodeList.item(i);

						PromotionDiscountData promotion = PromotionsAndDiscountsHelperParser
								.parsePromotionsAndDiscounts(parser,
										promotionNode);

						// add the promotion to eligible promotions
						couponRefillLookupData
								.getEligiblePromotionDiscount()
								.addPromotionDiscount(promotion);
					}
				}
			}

		}
	}

	/**
	 * Refreshes promotions the change-rate-plan model already holds as added, removed or retained,
	 * using details from the agreement's active and pending prepaid promotions. A DataException
	 * from the status check is caught and dropped. This overload therefore declares no exception,
	 * and a failed response leaves the model unchanged without telling the caller.
	 */
	public static void parseSubscriberAgreement(String webData,
			ValidateChangeRatePlanData validateChangeRatePlanData,
			AccountTypeData.AccountType acount) {

		XmlParser parser;
		// The try block covers the whole body, so a DataException thrown by parse, or by the null
		// check below, ends the call quietly.
		try {
			parser = parse(webData);
		

		if (parser == null) {
			throw new DataException(-2);
		}

		if (acount == AccountTypeData.AccountType.PREPAID) {

			/**
			 * Parse list of Active Promotions
			 */
			NodeList promotionNodeList = parser.getNodesAt(PREPAY_ACTIVE_DISCOUNTS_NODE_PATH);
			
			if (promotionNodeList != null) {
				
				// Active promotions are applied first and pending ones second. When a promotion
				// identifier appears in both, the pending values are the ones left on the model.
				ReplaceChangeRatePlanPromotionDiscountValues(validateChangeRatePlanData, parser, promotionNodeList);
		}

			/**
			 * Parse list of Pending Promotions
			 */

			promotionNodeList = parser.getNodesAt(PREPAY_PENDING_DISCOUNTS_NODE_PATH);
			
			if (promotionNodeList != null) {
				ReplaceChangeRatePlanPromotionDiscountValues(validateChangeRatePlanData, parser, promotionNodeList);
		}
			
		}
		} catch (DataException e1) {
		}
		
	}

	/**
	 * Same flow as the change-rate-plan overload, but for the prepaid feature-change model. Active
	 * and then pending promotions update matching added, removed and retained entries. A failed
	 * status check is swallowed, so the model is left as it was.
	 */
	public static void parseSubscriberAgreement(String webData,
			ValidateChangeFeaturePrepaidData validateChangeFeaturePrepaidData,
			AccountTypeData.AccountType acount){
		

		XmlParser parser;
		try {
			parser = parse(webData);

		if (parser == null) {
			throw new DataException(-2);
		}

		if (acount == AccountTypeData.AccountType.PREPAID) {

			/**
			 * Parse list of Active Promotions
			 */
			NodeList promotionNodeList = parser.getNodesAt(PREPAY_ACTIVE_DISCOUNTS_NODE_PATH);
			
			if (promotionNodeList != null) {
				
				ReplaceChangeFeaturesPromotionDiscountValues(validateChangeFeaturePrepaidData, parser, promotionNodeList);
		}

			/**
			 * Parse list of Pending Promotions
			 */

			promotionNodeList = parser.getNodesAt(PREPAY_PENDING_DISCOUNTS_NODE_PATH);
			
			if (promotionNodeList != null) {
				ReplaceChangeFeaturesPromotionDiscountValues(validateChangeFeaturePrepaidData, parser, promotionNodeList);
		}
			
		}
		
	
	
		} catch (DataException e) {
		}
		
	}

	/**
	 * Parses each promotion element once and copies its details onto the first same-identifier
	 * promotion in each of the model's added, removed and retained lists. A null list or a null
	 * parsed promotion skips that list, and promotions without a match are not inserted.
	 */
	private static void ReplaceChangeRatePlanPromotionDiscountValues(
			ValidateChangeRatePlanData validateChangeRatePlanData,
			XmlParser parser, NodeList promotionNodeList) {
		for (int i = 0; i < promotionNodeList.getLength(); i++) {
			if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
					.getLocalName())) {
				Node promotionNode = promotionNodeList.item(i);
				PromotionDiscountData promotion = PromotionsAndDiscountsHelperParser
						.parsePromotionsAndDiscounts(parser,
								promotionNode);
				PromotionsAndDiscountsList promoList;
				/**
				 * find the promotion in the added promotions, and replace it
				 */
				promoList = validateChangeRatePlanData
						.getAddedPromotionDiscount();
				if (promoList != null && promotion!=null) {
					ReplacePromotionsWithThoseFromServiceAgreement(
							promotion, promoList);
				}
              /**
				 * find promotion in the removed promotion list, and replace it
				 */
				promoList = validateChangeRatePlanData
						.getRemovedPromotionDiscounts();
				if (promoList != null && promotion!=null) {
					ReplacePromotionsWithThoseFromServiceAgreement(
							promotion, promoList);
				}
				/**
				 * find promotion in the retained promotion list, and replace it
				 */
				promoList = validateChangeRatePlanData
						.getRetainedPromotionDiscounts();
				if (promoList != null && promotion!=null) {
					ReplacePromotionsWithThoseFromServiceAgreement(
							promotion, promoList);
				}
			}
		}
	}
	
	

	/**
	 * Mirrors the change-rate-plan replacement for the feature-change model, touching the added,
	 * removed and retained lists in that order.
	 */
	private static void ReplaceChangeFeaturesPromotionDiscountValues(
			ValidateChangeFeaturePrepaidData validateChangeFeaturePrepaidData,
			XmlParser parser, NodeList promotionNodeList) {
		for (int i = 0; i < promotionNodeList.getLength(); i++) {
			if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i)
					.getLocalName())) {
				Node promotionNode = promotionNodeList.item(i);
				PromotionDiscountData promotion = PromotionsAndDiscountsHelperParser
						.parsePromotionsAndDiscounts(parser,
								promotionNode);
				PromotionsAndDiscountsList promoList;
				/**
				 * find the promotion in the added promotions, and replace it
				 */
				promoList = validateChangeFeaturePrepaidData
						.getAddedPromotionDiscount();
				if (promoList != null && promotion!=null) {
					ReplacePromotionsWithThoseFromServiceAgreement(
							promotion, promoList);
				}
               /**
				 * find promotion in the removed promotion list, and replace it
				 */
				promoList = validateChangeFeaturePrepaidData
						.getRemovedPromotionDiscounts();
				if (promoList != null && promotion!=null) {
					ReplacePromotionsWithThoseFromServiceAgreement(
							promotion, promoList);
				}
				/**
				 * find promotion in the retained promotion list, and replace it
				 */
				promoList = validateChangeFeaturePrepaidData
						.getRetainedPromotionDiscounts();
				if (promoList != null && promotion!=null) {
					ReplacePromotionsWithThoseFromServiceAgreement(
							promotion, promoList);
				}
			}
		}
	}
	/**
	 * Copies the agreement's view of a promotion onto the first entry in promoList whose
	 * identifier equals saPromotion's. Eight fields are overwritten: short description, state,
	 * award trigger, rate plan id, feature id, award start date, award end date and expiry date.
	 * Other fields of the existing entry are kept, and if no identifier matches, the list is
	 * unchanged.
	 */
	private static void ReplacePromotionsWithThoseFromServiceAgreement(
			PromotionDiscountData saPromotion,
			PromotionsAndDiscountsList promoList) {
		PromotionDiscountData promo;
		
		
		// The list is fetched through getPromotionsDiscount on every pass, and its elements are
		// cast to PromotionDiscountData.
		for(int i = 0;i<promoList.getPromotionsDiscount().size();i++){
			promo = (PromotionDiscountData) promoList.getPromotionsDiscount().get(i);
			// equals is called on the existing entry's identifier, so that identifier must be
			// non-null for the comparison to run.
			if(promo.getPromotionIdentifier().equals(saPromotion.getPromotionIdentifier())){
				promo.setPromotionShortDescription(saPromotion.getPromotionShortDescription());
				promo.setPromotionState(saPromotion.getPromotionState());
				promo.setAwardTriggerType(saPromotion.getAwardTrigger());
				promo.setPromotionRatePlanId(saPromotion.getPromotionRatePlanId());
				promo.setPromotionFeatureId(saPromotion.getPromotionFeatureID());
				promo.setAwardStartDate(saPromotion.getAwardStartDate());
				promo.setAwardEndDate(saPromotion.getAwardEndDate());
				promo.setExpiryDate(saPromotion.getExpiryDate());
				// Only the first match is updated; a later entry with the same identifier keeps
				// its old values.
				break;
			}
		}
	
	}
	
	

	/**
	 * Treats the amount as cents by passing CENTS_UNIT to the two-argument form.
	 */
	private static String convertToDollar(String amount) {
		// by default, convert cents to $
		return convertToDollar(amount, CENTS_UNIT);
	}
	
	/**
	 * For the CENTS unit, ignoring case, it parses the text with Utils.parseFloatValue, divides by
	 * 100 and formats the result with Utils.convertFloatToDollar, so 1999 becomes the formatted
	 * 19.99. Any other unit, or a null unit, returns the amount text unchanged.
	 */
	private static String convertToDollar(String amount, String unit) {
		if (unit != null && CENTS_UNIT.equalsIgnoreCase(unit)) {
			amount = Utils.convertFloatToDollar(Utils.parseFloatValue(amount) / 100);
		}
		return amount;
	}

	/**
	 * Maps the raw payment code to a display string. paid and unpaid, ignoring case, become the
	 * prepaid_status_paid and prepaid_status_unpaid resources from the application context. Any
	 * other code is returned as sent, and null stays null.
	 */
	private static String convertToDisplayStatus(String paymentStatus) {

		if (paymentStatus != null) {
			if ("paid".equalsIgnoreCase(paymentStatus)) {
				paymentStatus = MyAccountApplication.getContext().getResources()
				        .getString(R.string.prepaid_status_paid);
			} else if ("unpaid".equalsIgnoreCase(paymentStatus)) {
				paymentStatus = MyAccountApplication.getContext().getResources()
				        .getString(R.string.prepaid_status_unpaid);
			}
		}
		return paymentStatus;
	}

	/**
	 * Turns a prepaid event type into a message. CALL, SMS, and DATA_EVENT or DATA_MB each map to
	 * a fixed resource. UNKNOWN depends on the payment status and gives the paid-today or
	 * not-paid-today message. A blank type, an unrecognised type, or UNKNOWN with a blank or
	 * unmatched status returns the empty string, never null.
	 */
	private static String convertEventStatus(String eventType, String paymentStatus) {

		String eventMessage = "";

		if (Utils.isNotBlank(eventType)) {
			if (eventType.equalsIgnoreCase("CALL")) {
				eventMessage = MyAccountApplication.getContext().getResources()
				        .getString(
				                R.string.plan_prepaid_sent_received_call);
			} else if (eventType.equalsIgnoreCase("SMS")) {
				eventMessage = MyAccountApplication.getContext()
				        .getResources()
				        .getString(
				                R.string.plan_prepaid_sent_received_message);
			} else if (eventType.equalsIgnoreCase("DATA_EVENT")
			        || eventType.equalsIgnoreCase("DATA_MB")) {
				eventMessage = MyAccountApplication.getContext().getResources()
				        .getString(
				                R.string.plan_prepaid_data_services);
			} else if (eventType.equalsIgnoreCase("UNKNOWN")) {
				// The payment status stored by the caller has already been mapped to resource text
				// by convertToDisplayStatus. It is therefore compared with the same resources here
				// rather than with the raw paid and unpaid codes.
				if (Utils.isNotBlank(paymentStatus)) {
					String paid = MyAccountApplication.getContext()
							.getResources()
					        .getString(
							        R.string.prepaid_status_paid);
					String unpaid = MyAccountApplication.getContext()
							.getResources()
					        .getString(
					                R.string.prepaid_status_unpaid);

					if (paid.equalsIgnoreCase(paymentStatus)) {
						eventMessage = MyAccountApplication.getContext().getResources()
						        .getString(
						                R.string.plan_prepaid_paid_today);
					} else if (unpaid.equalsIgnoreCase(paymentStatus)) {
						eventMessage = MyAccountApplication.getContext()
						        .getResources()
						        .getString(
						                R.string.plan_prepaid_not_paid_today);
					}
				} else {
					eventMessage = "";
				}
			}
		}

		return eventMessage;
	}

	/**
	 * Sets a time zone on the Calendar and formats it with a SimpleDateFormat pattern. The locale
	 * comes from the device configuration read through Settings.System, falling back to
	 * Locale.getDefault when none is set. A TimeZone is looked up using that locale's display
	 * name, and an Eastern zone name is replaced with America/New_York. A null Calendar, or a null
	 * time from it, returns null.
	 */
	private static String formatDateString(Calendar cal, String pattern) {
		if (cal != null) {
			// First get the locale of the phone so that we can determine the
			// time zone
			Configuration userConfig = new Configuration();
			// The Configuration is filled from the system settings through the application's
			// content resolver, so the locale follows the device setting.
			Settings.System.getConfiguration(MyAccountApplication.getContext()
					.getContentResolver(), userConfig);

			Locale currentLocale = userConfig.locale;
			if (currentLocale == null) {
				currentLocale = Locale.getDefault();
			}

			// Now we will determine the time zone

			TimeZone tz = TimeZone.getTimeZone(currentLocale.getDisplayName());
			String name = tz.getDisplayName();

			// Four spellings are accepted, long and short, standard and daylight, ignoring case;
			// any other zone name keeps the zone found above.
			if ("Eastern Standard Time".equalsIgnoreCase(name)
					|| "Eastern Daylight Time".equalsIgnoreCase(name)
					|| "EST".equalsIgnoreCase(name)
					|| "EDT".equalsIgnoreCase(name)) {
				tz = TimeZone.getTimeZone("America/New_York");
			}

			// This modifies the caller's Calendar object itself, so its time zone stays changed
			// after this method returns.
			cal.setTimeZone(tz);
			Date date = cal.getTime();

			if (date != null) {
				// A new SimpleDateFormat is built on each call from the caller's pattern.
				SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
				return dateFormat.format(date);
			}
		}

		return null;
	}

}
