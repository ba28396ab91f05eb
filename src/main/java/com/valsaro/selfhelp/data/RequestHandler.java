/*
 * Turns a DataRequest into a DataObject by switching on its request type and handing the work to
 * one of three collaborators, nearly always the NMC parser. Most branches create an empty model
 * object, stamp it with the account type fetched from the parser, and let the parser fill it only
 * for the account kinds that case allows. The request type is kept in sCurrentRequestType for the
 * whole call, so reportNetworkError can tag any error raised meanwhile with the request it belongs
 * to. Any exception other than DataException is logged as a metric and then rethrown wrapped in a
 * DataException. The cache-clearing methods pass the reset on to the collaborators.
 */
package com.valsaro.selfhelp.data;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.data.ESP.ESPServer;
import com.valsaro.selfhelp.data.NMC.NMCParser;
import com.valsaro.selfhelp.data.medio.MedioParser;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.AccountActivityEventsData;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.data.model.BillingData;
import com.valsaro.selfhelp.data.model.BillingHistoryData;
import com.valsaro.selfhelp.data.model.BillingHistoryDetailData;
import com.valsaro.selfhelp.data.model.ChangeFeaturesPostpaidData;
import com.valsaro.selfhelp.data.model.ChangeFeaturesPrepaidData;
import com.valsaro.selfhelp.data.model.ChangePasswordData;
import com.valsaro.selfhelp.data.model.ChangeRatePlanData;
import com.valsaro.selfhelp.data.model.CouponRefillData;
import com.valsaro.selfhelp.data.model.CouponRefillLookupData;
import com.valsaro.selfhelp.data.model.CurrentActivityData;
import com.valsaro.selfhelp.data.model.CurrentActivityMSISDNData;
import com.valsaro.selfhelp.data.model.E911AddressData;
import com.valsaro.selfhelp.data.model.EasyPayLookupData;
import com.valsaro.selfhelp.data.model.EasyPayManageData;
import com.valsaro.selfhelp.data.model.EligibleFeaturesPostpaidData;
import com.valsaro.selfhelp.data.model.EligibleFeaturesPrepaidData;
import com.valsaro.selfhelp.data.model.EligibleRatePlansData;
import com.valsaro.selfhelp.data.model.HandsetOrderStatusData;
import com.valsaro.selfhelp.data.model.ManualPaymentData;
import com.valsaro.selfhelp.data.model.MultiPlanData;
import com.valsaro.selfhelp.data.model.OffersData;
import com.valsaro.selfhelp.data.model.PasswordResetData;
import com.valsaro.selfhelp.data.model.PaymentCardLookupData;
import com.valsaro.selfhelp.data.model.PlansServicesData;
import com.valsaro.selfhelp.data.model.StoredPaymentSaveData;
import com.valsaro.selfhelp.data.model.UpgradeAvailableData;
import com.valsaro.selfhelp.data.model.UsageAlertDisplayData;
import com.valsaro.selfhelp.data.model.UsageDataAlertData;
import com.valsaro.selfhelp.data.model.UsageMessagesAlertData;
import com.valsaro.selfhelp.data.model.UsageMinutesAlertData;
import com.valsaro.selfhelp.data.model.ValidateChangeFeaturePostpaidData;
import com.valsaro.selfhelp.data.model.ValidateChangeFeaturePrepaidData;
import com.valsaro.selfhelp.data.model.ValidateChangeRatePlanData;
import com.valsaro.selfhelp.data.model.ValidateRenewEarlyData;
import com.valsaro.selfhelp.data.model.VestaCreditCardLookupData;
import com.valsaro.selfhelp.data.model.VestaPaymentData;
import com.valsaro.selfhelp.data.model.VestaPaymentMethodsData;
import com.valsaro.selfhelp.data.model.VestaTaxData;

public class RequestHandler {

	/**
	 * Both values are milliseconds, as the 3 and 22 second notes say; nothing in this class reads
	 * them.
	 */
	public static final long NETWORK_RETRY_WAIT = 3000; // start retrying in 3 seconds
	public static final long NETWORK_RETRY_WINDOW = 22000; // stop retrying after 22 seconds

	/**
	 * The three collaborators each receive this handler when they are built, so they share its
	 * request type, exception count and metric key.
	 */
	public final ESPServer mESPServer;
	public final MedioParser mMedioParser;
	private final NMCParser mNMCParser;
	
	/**
	 * The order matters if a collaborator's constructor calls back into the handler: while
	 * ESPServer is being built, mMedioParser and mNMCParser are still null, and while MedioParser
	 * is being built, mNMCParser is still null.
	 */
	public RequestHandler() {
		mESPServer = new ESPServer(this);
		mMedioParser = new MedioParser(this);
		mNMCParser = new NMCParser (this);
	}
	

	/**
	 * Set at the start of retreiveData and cleared in its finally block; reportNetworkError reads
	 * it, so a report made outside a request carries a null type.
	 */
	public DataObject.DataObjectType sCurrentRequestType;
	/**
	 * Passed to every error metric by reportNetworkError; this class never changes it.
	 */
	public int mExceptionCount;
	/**
	 * The only thing this class does with it is reset it to null in clearCaches.
	 */
	public String mMetricKey;

	
	/**
	 * Returns a non-null object for every type except SEND_METRICS, DOWNLOAD_MANIFEST and
	 * CLEAR_CACHE, which return null straight from the switch and skip the null check. A type with
	 * no case, or a case that produces null, raises DataException. A DataException thrown inside
	 * passes through unchanged, and any other exception is first recorded as an "Unhandled Data
	 * Manager Error" metric and then wrapped.
	 */
	public DataObject retreiveData(DataRequest request) throws DataException {

		DataObject.DataObjectType gotype = request.getDataObjectType();
		// Set before any parser call so that errors reported during this request are tagged with
		// its type.
		sCurrentRequestType = gotype;
		String input = request.getInputData();
		try {
			DataObject data;
			switch (gotype) {
			case CHECK_INTERNET_REPORT:
				data = mNMCParser.requestCheckInternetReport(input);
				break;
			case PAYMENT_ALERT_DATA:
				data = mNMCParser.requestPaymentData();
				break;
			case PAYMENT_ALERT_DISPLAY_DATA: 
				data = mNMCParser.requestPaymentDisplayData();
				break;
			// The account type is stamped on the result for every account, but the parser fills in
			// the rest only for postpaid kinds; any other account gets back an object holding just
			// its account type. The persisted data-usage flag goes to the parser as an argument.
			case USAGE_MINUTES_ALERT_DATA: {
				UsageMinutesAlertData umaData = new UsageMinutesAlertData();
				AccountTypeData atd = getAccountType();
				umaData.setAccountType(atd.getAccountType());
				if (atd.isAnyPostPaid()) {
					mNMCParser.requestUsageMinutesAlertData(umaData, MyAccountPersistence.isDataUsageAlertEnabled());
				}
				data = umaData;
				break;
			}
			case USAGE_MESSAGES_ALERT_DATA: {
				UsageMessagesAlertData umaData = new UsageMessagesAlertData();
				AccountTypeData atd = getAccountType();
				umaData.setAccountType(atd.getAccountType());
				if (atd.isAnyPostPaid()) {
					mNMCParser.requestUsageMessagesAlertData(umaData, MyAccountPersistence.isDataUsageAlertEnabled());
				}
				data = umaData;
				break;
			}
			case USAGE_ALERT_DISPLAY_DATA: {
				UsageAlertDisplayData uadData = new UsageAlertDisplayData();
				AccountTypeData atd = getAccountType();
				uadData.setAccountType(atd.getAccountType());
				
				// The plan name is requested first, and then one of two overage calls runs
				// depending on the persisted flag: false calls requestUsageOverageData, true calls
				// requestUsageOverageDataPostpaid.
				if (atd.isAnyPostPaid()) {
					mNMCParser.requestUsageOveragePlanNameData(uadData);
					if (!MyAccountPersistence.isDataUsageAlertEnabled()) {
						mNMCParser.requestUsageOverageData(uadData);
					} else {
						mNMCParser.requestUsageOverageDataPostpaid(uadData);
					}
					
				}
				data = uadData;
				break;
			}
			// Unlike the other usage alerts, this one has no account-type gate, so the parser is
			// called for every kind of account.
			case USAGE_DATA_ALERT_DATA: {
				UsageDataAlertData udaData = new UsageDataAlertData();
				AccountTypeData atd = getAccountType();
				udaData.setAccountType(atd.getAccountType());
				mNMCParser.requestUsageDataAlertData(udaData);
				data = udaData;
				break;
			}
			case UPSELL_IDC_ALERT_DATA:
				data = mNMCParser.requestUpsellIDCAlertData();
				break;
			case UPSELL_IDCMM_ALERT_DATA:
				data = mNMCParser.requestUpsellIDCMMAlertData();
				break;
			case PLAN_AND_SERVICES_DATA: {
				PlansServicesData adata = new PlansServicesData();
				AccountTypeData atd = getAccountType();
				adata.setAccountType(atd.getAccountType());
				mNMCParser.requestPlanServicesData(adata);
				data = adata;
				break;
			}
			case SERVICE_LINES_DATA:
				data = mNMCParser.requestServiceLinesData();
				break;
			case MULTI_PLAN_DATA: {
				// Built from the raw input string, and the account type comes from a separate
				// parser request made before the fill.
				MultiPlanData mp = new MultiPlanData(input);
				mp.setAccountType(getAccountType().getAccountType());
				mNMCParser.requestMultiPlanData(mp);
				data = mp;
				break;
			}
			case BILL_SUMMARY_DATA: {
				// getBillingData picks the prepaid or the non-prepaid billing request.
				data = getBillingData();
				break;
			}
			case CURRENT_ACTIVITY_DATA: {
				data = getCurrentActivityData();
				break;
			}
			case CURRENT_ACTIVITY_MSISDN_DATA: {
				CurrentActivityMSISDNData ca = new CurrentActivityMSISDNData(input);
				ca.setAccountType(getAccountType().getAccountType());
				mNMCParser.requestCurrentActivityMSISDNData(ca);
				// Marked complete only after the parser returns; if the parser throws, the
				// exception leaves the method before this line runs.
				ca.setLoadingComplete();
				data = ca;
				break;
			}
			case PAYMENT_HISTORY_DATA: {
				data = mNMCParser.requestPaymentHistoryActivityData();
				break;
			}
			case ACCOUNT_TYPE_DATA: {
				data = mNMCParser.requestAccountTypeData();
				break;
			}
			case WIDGET_USAGE_DATA:
				data = mNMCParser.requestWidgetUsageData();
				break;
			case WIDGET_PAYMENT_DATA:
				data = mNMCParser.requestWidgetPaymentData();
				break;
			case AUTHORIZATION_DATA:
				data = mNMCParser.requestAuthorizationData(true);
				break;
			case PAYMENT_INFO_DATA:
				data = mNMCParser.requestPaymentInfoData();
				break;
			case GET_PAPERLESS_STATUS_DATA:
				data = mNMCParser.requestPaperlessStatusData();
				break;
			// The gate here is isPostPaid, while the usage alerts use isAnyPostPaid, so the two
			// may let different accounts through.
			case UPGRADE_AVAILABLE_DATA: {
				data = new UpgradeAvailableData();
				if (getAccountType().isPostPaid()) {
					mNMCParser.requestUpgradeAvailableDataPostpaid((UpgradeAvailableData) data);
				}
				break;
			}
			case MULTILINE_AVAILABLE_DATA:
				data = mNMCParser.requestMultilineAvailableData();
				break;
			case EMPLOYEE_STATUS_DATA:
				data = mNMCParser.requestEmployeeStatusData();
				break;
			// Nothing comes back for metrics; returning here keeps the null check below from
			// turning that into a DataException.
			case SEND_METRICS:
				mNMCParser.sendMetricsData(input);
				return null;
			case LOGIN_RESPONSE_DATA:
				data = mNMCParser.sendLoginRequest(input);
				break;
			case ZIP_LOGIN_RESPONSE_DATA:
				data = mNMCParser.sendZipLoginRequest(input);
				break;
			case MAKE_PAYMENT_RESPONSE_DATA:
				data = mNMCParser.sendMakePayment(input);
				break;
			case SET_PAPERLESS_RESPONSE_DATA:
				data = mNMCParser.sendSetPaperlessStatus(input);
				break;
			case SERVICE_CHANGE_RESPONSE_DATA:
				data = mNMCParser.sendServiceChangeRequest(input);
				break;
			case COUPON_REFILL_DATA: {
				CouponRefillData couponData = new CouponRefillData(input);
				AccountTypeData atd = getAccountType();
				couponData.setAccountType(atd.getAccountType());
				// Only prepaid and FlexPay accounts are sent to the parser; others get an object
				// holding only the input and the account type.
				if (atd.isPrePaid() || atd.isFlexPay()) {
					mNMCParser.requestCouponRefillData(couponData);
				}
				data = couponData;
				break;
			}
			case EASYPAY_LOOKUP_DATA: {
				// getBAN makes a full current-activity request before the account type is checked,
				// so that request runs even for accounts that then skip the lookup.
				EasyPayLookupData easypayData = new EasyPayLookupData(getBAN());
				AccountTypeData atd = getAccountType();
				easypayData.setAccountType(atd.getAccountType());
				if (atd.isPostPaid() || atd.isFlexPay()) {
					mNMCParser.requestEasyPayLookupData(easypayData);
				}
				data = easypayData;
				break;
			}
			case EASYPAY_MANAGE_DATA: {
				// Unlike the lookup case, no account type is set here; the raw input goes to the
				// parser together with the empty model.
				EasyPayManageData easypayData = new EasyPayManageData();
				AccountTypeData atd = getAccountType();
				if (atd.isPostPaid() || atd.isFlexPay()) {
					mNMCParser.sendEasyPayManageData(easypayData, input);
				}
				data = easypayData;
				break;
			}
			case PAYMENT_CARD_LOOKUP: {
				PaymentCardLookupData lookupData = new PaymentCardLookupData(input);
				mNMCParser.requestPaymentCardLookupData(lookupData);
				data = lookupData;
				break;
			}
			case VESTA_PAYMENT_METHODS_DATA: {
				VestaPaymentMethodsData paymentData = new VestaPaymentMethodsData();
				AccountTypeData atd = getAccountType();
				paymentData.setAccountType(atd.getAccountType());
				if (atd.isFlexPay() || atd.isPrePaid()) {
					// Billing data is fetched as well, and getBillingData requests the account
					// type again, so this case asks for it twice.
					mNMCParser.requestVestaPaymentMethodsData(paymentData, getBillingData());
				}
				data = paymentData;
				break;
			}
			case VESTA_CC_LOOKUP_DATA: {
				VestaCreditCardLookupData cardData = new VestaCreditCardLookupData(input);
				AccountTypeData atd = getAccountType();
				cardData.setAccountType(atd.getAccountType());
				if (atd.isPrePaid() || atd.isFlexPay()) {
					mNMCParser.requestVestaCreditCardLookupData(cardData);
				}
				data = cardData;
				break;
			}
			case VESTA_TAX_DATA: {
				VestaTaxData taxData = new VestaTaxData(input);
				mNMCParser.requestVestaTaxData(taxData);
				data = taxData;
				break;
			}
			case VESTA_PAYMENT_DATA: {
				VestaPaymentData payData = new VestaPaymentData(input);
				payData.setAccountType(getAccountType().getAccountType());
				mNMCParser.requestVestaPaymentData(payData);
				data = payData;
				break;
			}
			case MANUAL_PAYMENT_DATA: {
				ManualPaymentData payData = new ManualPaymentData(input);
				mNMCParser.requestManualPaymentData(payData);
				data = payData;
				break;
			}
			case STOREDPAYMENT_SAVE_DATA: {
				StoredPaymentSaveData saveData = new StoredPaymentSaveData();
				mNMCParser.sendStoredPaymentSaveData(saveData, input);
				data = saveData;
				break;
			}
			case ACCOUNT_ACTIVITY_EVENTS_DATA: {
				AccountActivityEventsData aael = new AccountActivityEventsData(input);
				// Only prepaid accounts are skipped here, so FlexPay and postpaid accounts are
				// both queried; the handset order case below uses the same gate.
				if (!getAccountType().isPrePaid()) {
					mNMCParser.requestAccountActivityEventListData(aael);
				}
				data = aael;
				break;
			}
			case HANDSET_ORDER_STATUS_DATA: {
				HandsetOrderStatusData hsos = new HandsetOrderStatusData();
				if (!getAccountType().isPrePaid()) {
					mNMCParser.requestHandsetOrderStatusListData(hsos);
				}
				data = hsos;
				break;
			}
			case PASSWORD_RESET_DATA: {
				PasswordResetData pwdr = new PasswordResetData(input);
				mNMCParser.requestPasswordResetData(pwdr);
				data = pwdr;
				break;
			}
			case BILLING_HISTORY_DATA: {
				BillingHistoryData bh = new BillingHistoryData();
				mNMCParser.requestBillingHistoryData(bh);
				data =bh;
				break;
			}
			case BILLING_HISTORY_DETAIL_DATA: {
				BillingHistoryDetailData bh = new BillingHistoryDetailData(input);
				mNMCParser.requestBillingHistoryDetailData(bh);
				data =bh;
				break;
			}
			case CHANGE_PASSWORD_DATA: {
				ChangePasswordData cpwrd = new ChangePasswordData(input);
				mNMCParser.requestChangePasswordData(cpwrd);
				data = cpwrd;
				break;
			}
			// The prepaid variant takes no input, while the postpaid variant below is built from
			// it; both go through the same parser method.
			case ELIGIBLE_FEATURES_PREPAID_DATA: {
				EligibleFeaturesPrepaidData ef = new EligibleFeaturesPrepaidData();
				ef.setAccountType(this.getAccountType().getAccountType());
				mNMCParser.requestEligibleFeaturesData(ef);
				data = ef;
				break;
			}
			case ELIGIBLE_FEATURES_POSTPAID_DATA: {
				EligibleFeaturesPostpaidData ef = new EligibleFeaturesPostpaidData(input);
				ef.setAccountType(this.getAccountType().getAccountType());
				mNMCParser.requestEligibleFeaturesData(ef);
				data = ef;
				break;
			}
			case ELIGIBLE_RATEPLANS_DATA: {
				EligibleRatePlansData erp = new EligibleRatePlansData();
				erp.setAccountType(this.getAccountType().getAccountType());
				mNMCParser.requestEligibleRatePlansData(erp);
				data = erp;
				break;
			}
			case VALIDATE_CHANGE_RATEPLAN_DATA: {
				ValidateChangeRatePlanData vcrp = new ValidateChangeRatePlanData(input);
				vcrp.setAccountType(this.getAccountType().getAccountType());
				mNMCParser.requestValidateChangeRatePlanData(vcrp);
				data = vcrp;
				break;
			}
			case VALIDATE_CHANGE_FEATURE_PREPAID_DATA: {
				ValidateChangeFeaturePrepaidData vcf = new ValidateChangeFeaturePrepaidData(input);
				vcf.setAccountType(this.getAccountType().getAccountType());
				mNMCParser.requestValidateChangeFeatureData(vcf);
				data = vcf;
				break;
			}
			case VALIDATE_CHANGE_FEATURE_POSTPAID_DATA: {
				ValidateChangeFeaturePostpaidData vcf = new ValidateChangeFeaturePostpaidData(input);
				vcf.setAccountType(this.getAccountType().getAccountType());
				mNMCParser.requestValidateChangeFeatureData(vcf);
				data = vcf;
				break;
			}
			case VALIDATE_RENEW_EARLY_DATA: {
				ValidateRenewEarlyData vre = new ValidateRenewEarlyData(input);
				vre.setAccountType(this.getAccountType().getAccountType());
				mNMCParser.requestValidateRenewEarlyData(vre);
				data = vre;
				break;
			}
			case CHANGE_RATEPLAN_DATA: {
				ChangeRatePlanData crp = new ChangeRatePlanData(input);
				crp.setAccountType(this.getAccountType().getAccountType());
				mNMCParser.requestChangeRatePlanData(crp);
				data = crp;
				break;
			}
			case CHANGE_FEATURE_PREPAID_DATA: {
				ChangeFeaturesPrepaidData cf = new ChangeFeaturesPrepaidData(input);
				cf.setAccountType(this.getAccountType().getAccountType());
				mNMCParser.requestChangeFeaturesData(cf);
				data = cf;
				break;
			}
			case CHANGE_FEATURE_POSTPAID_DATA: {
				ChangeFeaturesPostpaidData cf = new ChangeFeaturesPostpaidData(input);
				cf.setAccountType(this.getAccountType().getAccountType());
				mNMCParser.requestChangeFeaturesData(cf);
				data = cf;
				break;
			}
			// Like SEND_METRICS, this returns null before the null check is reached.
			case DOWNLOAD_MANIFEST:
				mNMCParser.downloadManifest();
				return null;
			case REGISTER_FROM_DEVICE:
				data = mNMCParser.sendRegistrationRequest(input);
				break;
			case PAH_REGISTRATION:
				data = mNMCParser.sendPAHRequest(input);
				break;
			// A null parameter clears everything, including the Medio cache and the metric key.
			// Any other parameter is cast to a request type, and a value of another class throws
			// ClassCastException, which the generic catch records and wraps. Clearing a single
			// type touches only the NMC and ESP caches.
			case CLEAR_CACHE:
				if (request.getParameter()==null)
					this.clearCaches();
				else
					this.clearCache((DataObject.DataObjectType) request.getParameter());
				return null;
            // The three E911 cases differ only in the type passed to the model's constructor; the
            // same parser call serves all three.
            case E911_ADDRESS_DATA:{
                E911AddressData addressData = new E911AddressData(input,DataObject.DataObjectType.E911_ADDRESS_DATA);
                addressData.setAccountType(getAccountType().getAccountType());
                mNMCParser.requestE911AddressData(addressData);
                data = addressData;
                break;
            }
            case E911_VALIDATE_ADDRESS:{
                E911AddressData addressData = new E911AddressData(input,DataObject.DataObjectType.E911_VALIDATE_ADDRESS);
                addressData.setAccountType(getAccountType().getAccountType());
                mNMCParser.requestE911AddressData(addressData);
                data = addressData;
                break;
            }
            case E911_UPDATE_ADDRESS:{
                E911AddressData addressData = new E911AddressData(input,DataObject.DataObjectType.E911_UPDATE_ADDRESS);
                addressData.setAccountType(getAccountType().getAccountType());
                mNMCParser.requestE911AddressData(addressData);
                data = addressData;
                break;
            }
            // This is the only case served by the Medio parser rather than the NMC parser.
            case OFFERS_DATA:
            {
                OffersData offerData = new OffersData();
                mMedioParser.requestOffersData(offerData);
                data = offerData;
                break;
            }
			// This case has no braces, so the name promotionData stays in scope for the rest of
			// the switch and no later case can declare it again.
			case COUPON_REFILL_LOOKUP:
				CouponRefillLookupData promotionData = new CouponRefillLookupData();
				mNMCParser.requestCouponRefillLookup(promotionData);
				data = promotionData;
				break;
			// Reached by any request type without a case above.
			default:  {
				throw new DataException();
			}
            }
			// Catches the cases that return a parser result directly when that result is null.
			if (data == null) {
				throw new DataException();
			}
			return data;
		}
		catch (DataException de) {
			// if the data retrieve also includes a data exception, just pass that on
			throw de;
		} catch (Exception e) {
			// This metric has no report number and a count of 0, unlike network errors, which
			// carry mExceptionCount.
			String metricError = "Unhandled Data Manager Error";
			Metrics.addErrorMetric(metricError, null, 0, gotype, e, null);
			throw new DataException(e);
		} finally {
			// Runs on every exit, including the early null returns and thrown exceptions, so no
			// stale type is left for later error reports.
			sCurrentRequestType = null;
		}
	}
	

	/**
	 * Shared by the CURRENT_ACTIVITY_DATA case and getBAN; the account type is fetched from the
	 * parser before the fill.
	 */
	private CurrentActivityData getCurrentActivityData() throws DataException {
		CurrentActivityData adata = new CurrentActivityData();
		AccountTypeData atd = this.getAccountType();
		adata.setAccountType(atd.getAccountType());
		mNMCParser.requestCurrentActivityData(adata);
		return adata;
	}

	/**
	 * Prepaid accounts use the prepaid billing request; every other kind, FlexPay included, uses
	 * the non-prepaid one.
	 */
	private BillingData getBillingData() throws DataException {
		BillingData adata = new BillingData();
		AccountTypeData atd = getAccountType();
		adata.setAccountType(atd.getAccountType());
		if (atd.isPrePaid()) {
			mNMCParser.requestBillingDataPrepaid(adata);
		} else {
			mNMCParser.requestBillingDataNonPrepaid(adata);
		}
		return adata;
	}

	/**
	 * Each call is a separate call to the parser, and a single request may make several, for
	 * example three in VESTA_PAYMENT_METHODS_DATA when getBillingData is counted.
	 */
	private AccountTypeData getAccountType() throws DataException {
    	return mNMCParser.requestAccountTypeData();
	}

	/**
	 * The account number comes from a full current-activity request, so it costs as much as a
	 * CURRENT_ACTIVITY_DATA request.
	 */
	private String getBAN() throws DataException {
		CurrentActivityData activityData = getCurrentActivityData();
		return activityData.getBAN();
	}

	/**
	 * Leaves the Medio cache and mMetricKey untouched, unlike clearCaches.
	 */
	private void clearCache(DataObject.DataObjectType dataType) {
		mNMCParser.clearCache(dataType);
		mESPServer.clearCache(dataType);
	}
	
	/**
	 * Resets the NMC, ESP and Medio caches and forgets the metric key.
	 */
	public void clearCaches() {
		mNMCParser.clearCache();
		mESPServer.clearCache();
		mMedioParser.clearCache();
		mMetricKey = null;
	}
	
	/**
	 * Only a DataException with error code -7 gets the custom text "No Server Data". Any other
	 * code, or any other exception type, is sent with null text. For example, a DataException with
	 * code -7 is recorded under errorCategory with "No Server Data" and the current request type.
	 */
	public void reportNetworkError(Exception e, String reportNumber, String errorCategory) {
		String customText = null;
        if (e instanceof DataException) {
        	int errorCode = ((DataException) e).getErrorCode();
        	// -7: the server sent no data
        	if (errorCode==-7) {
        		customText = "No Server Data";
        	}
        }
        Metrics.addErrorMetric(errorCategory, reportNumber, mExceptionCount, sCurrentRequestType, e, customText);
	}

	/**
	 * Used when there is no exception object, so the metric receives null for the exception and
	 * only the caller's text describes the error.
	 */
	public void reportNetworkError(String customText, String reportNumber, String errorCategory) {
        Metrics.addErrorMetric(errorCategory, reportNumber, mExceptionCount, sCurrentRequestType, null, customText);
	}


}
