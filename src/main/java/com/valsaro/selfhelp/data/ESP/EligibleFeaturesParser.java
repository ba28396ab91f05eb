/*
 * Turns an eligible-features XML response into entries on a prepaid or postpaid features model.
 * Both public overloads first run the private parse step. That step builds an XmlParser and throws
 * DataException(-2) unless the response status code is S. Each overload then finds its own data
 * area and walks every child feature element, filling defaults for missing fields. The prepaid
 * overload reads two lists, current chargeable features and eligible chargeable features. The
 * postpaid overload reads one eligible list that adds category, sort order, long description and a
 * data flag, and every money amount is read in cents and divided by 100.
 */
package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.model.EligibleFeaturesPostpaidData;
import com.valsaro.selfhelp.data.model.EligibleFeaturesPrepaidData;
import com.valsaro.selfhelp.utils.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EligibleFeaturesParser {

	/**
	 * Element names and slash-separated paths looked up in the response; paths go to
	 * XmlParser.getNodesAt, bare names go to findChildNode on a sibling list.
	 */
	private static final String CHARGE_DETAIL_NODE         = "chargeDetail";
	private static final String STATUS_SUCCESS_PATH        = "getEligibleFeaturesResponse/status";
	private static final String ELIGIBLE_FEATURE_PATH      = "getEligibleFeaturesResponse";
	private static final String POSTPAID_DATA_AREA         = "getEligibleFeaturesResponse/PostpayEligibleFeatures";
	private static final String PREPAID_DATA_AREA          = "getEligibleFeaturesResponse/PrepayEligibleFeatures";
	private static final String CATEGORY_NAME              = "category";
	private static final String CATEGORY_SORT_ORDER        = "categorySortOrder";
	private static final String FEATURE_NODE               = "feature";
	private static final String ELIGIBLE_FEATURES          = "eligibleFeatures";
	private static final String CURRENT_CHARGEABLE_FEATURES  = "currentChargeableOptionalFeatures";
	private static final String ELIGIBLE_CHARGEABLE_FEATURES = "eligibleChargeableOptionalFeatures";
	private static final String FEATURE_NAME               = "featureName";
	private static final String LONG_DESCRIPTION           = "longDescription";
	private static final String DESCRIPTION                = "description";
	private static final String COST_IN_CENTS              = "costInCents";
	private static final String IS_DATA_SOC                = "isDataSoc";
	private static final String PRORATED_COST              = "proratedCost";
	

    /**
     * @param webData The XML string to parse.
     * @return An XmlParser object.
     * @throws DataException if an error occurred.
     */
    private static XmlParser parse(String webData) throws DataException {
        // The status is validated before any feature is read, so a rejected response leaves the
        // caller's model untouched.
        XmlParser parser = new XmlParser(webData);
        
		String statusNodepath = STATUS_SUCCESS_PATH;
		NodeList successNodeList = parser.getNodesAt(statusNodepath);
		// A response with no status element is rejected with the same code as a non-success
		// status.
		if (successNodeList == null) {
			throw new DataException(-2);
		}
		Node returnCodeNode = parser.findChildNode(successNodeList, "statusCode");
		String value = null;
		if (returnCodeNode != null) {
			value = parser.getTextChild(returnCodeNode);
		}
		// The comparison ignores case and tolerates null: an absent statusCode leaves value null,
		// which fails the check, so s passes while a missing code or any other value throws.
		if (!"S".equalsIgnoreCase(value)) {
			throw new DataException(-2);
		}
        return parser;
    }

    /**
     * 
     * @param webData the data string from web call in xml format
     * @param data the data model to keep the parsed data in
     * @throws DataException
     */
    public static void parseEligibleFeatures(String webData, EligibleFeaturesPrepaidData data) throws DataException {
        XmlParser parser = parse(webData);
        
		if (parser == null) {
            throw new DataException(-2);
		}

		NodeList featureNodeList = parser.getNodesAt(PREPAID_DATA_AREA);
		// A successful response without the prepaid area is not an error; the method returns
		// without adding anything.
		if (featureNodeList == null || featureNodeList.getLength() == 0) {
			return;
		}
		Node chargeableFeatureNode = parser.findChildNode(featureNodeList, CURRENT_CHARGEABLE_FEATURES);
		NodeList features = null;
		if (chargeableFeatureNode != null) {
			features = chargeableFeatureNode.getChildNodes();
			if (features != null && features.getLength() > 0) {
				for (int i=0; i<features.getLength(); i++) {
					Node feature = features.item(i);
					// Only children whose local name is feature are used; text nodes between
					// elements carry no local name and are skipped.
					if (FEATURE_NODE.equals(feature.getLocalName())) {
						NodeList featureFieldList = feature.getChildNodes();
						if (featureFieldList != null) {
							// These defaults let every feature element produce a model entry even
							// when fields are missing: empty name and description, zero cost.
							String featureName = "";
							String description = "";
							float cost = 0;
							Node theNode = parser.findChildNode(featureFieldList, FEATURE_NAME);
							if (theNode != null) {
								featureName = parser.getTextChild(theNode);
								// Text that Utils.isBlank rejects is replaced by an empty string
								// before it reaches the model.
								if (Utils.isBlank(featureName)) {
									featureName = "";
								}
							}
							theNode = parser.findChildNode(featureFieldList, DESCRIPTION);
							if (theNode != null) {
								description = parser.getTextChild(theNode);
								if (Utils.isBlank(description)) {
									description = "";
								}
							}
							// Cost sits one level deeper inside chargeDetail, so theNode is reused
							// to descend into that element's children.
							theNode = parser.findChildNode(featureFieldList, CHARGE_DETAIL_NODE);
							if (theNode != null) {
								NodeList chargeDetails = theNode.getChildNodes();
								if (chargeDetails != null && chargeDetails.getLength() > 0) {
									theNode = parser.findChildNode(chargeDetails, COST_IN_CENTS);
									if (theNode != null) {
										// Cents are converted to currency units, so costInCents
										// 1999 gives 19.99f; 0 is passed to Utils.parseFloatValue
										// as its default.
										cost = (float)Utils.parseFloatValue(parser.getTextChild(theNode), 0)/(float)100.0;
									}
								}
							}
                            data.addChargeableFeature(featureName, description, cost);
						}
					}
				}
			}
		}

		// The second list repeats the same walk over the eligible chargeable features, reusing
		// chargeableFeatureNode and features, but its entries go to addEligibleFeature with a
		// prorated cost.
		chargeableFeatureNode = parser.findChildNode(featureNodeList, ELIGIBLE_CHARGEABLE_FEATURES);
		if (chargeableFeatureNode != null) {
			features = chargeableFeatureNode.getChildNodes();
			if (features != null && features.getLength() > 0) {
				for (int i=0; i<features.getLength(); i++) {
					Node feature = features.item(i);
					if (FEATURE_NODE.equals(feature.getLocalName())) {
						NodeList featureFieldList = feature.getChildNodes();
						if (featureFieldList != null) {
							String featureName = "";
							String description = "";
							float cost = 0;
							float proratedCost = 0;
							Node theNode = parser.findChildNode(featureFieldList, FEATURE_NAME);
							if (theNode != null) {
								featureName = parser.getTextChild(theNode);
								if (Utils.isBlank(featureName)) {
									featureName = "";
								}
							}
							theNode = parser.findChildNode(featureFieldList, DESCRIPTION);
							if (theNode != null) {
								description = parser.getTextChild(theNode);
								if (Utils.isBlank(description)) {
									description = "";
								}
							}
							// Unlike costInCents, proratedCost is a direct child of the feature
							// rather than of chargeDetail, but it is likewise in cents, so 550
							// becomes 5.5.
							theNode = parser.findChildNode(featureFieldList, PRORATED_COST);
							if (theNode != null) {
								proratedCost = (float)Utils.parseFloatValue(parser.getTextChild(theNode), 0)/(float)100.0;
							}

	                        theNode = parser.findChildNode(featureFieldList, CHARGE_DETAIL_NODE);
							if (theNode != null) {
								NodeList chargeDetails = theNode.getChildNodes();
								if (chargeDetails != null && chargeDetails.getLength() > 0) {
									theNode = parser.findChildNode(chargeDetails, COST_IN_CENTS);
									if (theNode != null) {
										cost = (float)Utils.parseFloatValue(parser.getTextChild(theNode), 0)/(float)100.0;
									}
								}
							}
                            data.addEligibleFeature(featureName, description, cost, proratedCost);
						}
					}
				}
			}
		}
    }
    
    /**
     * 
     * @param webData the data string from web call in xml format
     * @param data the data model to keep the parsed data in
     * @throws DataException
     */
    public static void parseEligibleFeatures(String webData, EligibleFeaturesPostpaidData data) throws DataException {
        XmlParser parser = parse(webData);

		if (parser == null) {
            throw new DataException(-2);
		}

		NodeList featureNodeList = parser.getNodesAt(POSTPAID_DATA_AREA);
		// As in the prepaid case, a missing postpaid area returns quietly with no entries added.
		if (featureNodeList == null || featureNodeList.getLength() == 0) {
			return;
		}

		Node eligibleFeatureNode = parser.findChildNode(featureNodeList, ELIGIBLE_FEATURES);
		NodeList features = null;
		if (eligibleFeatureNode != null) {
			features = eligibleFeatureNode.getChildNodes();
			if (features != null && features.getLength() > 0) {
				for (int i=0; i<features.getLength(); i++) {
					Node feature = features.item(i);
					if (FEATURE_NODE.equals(feature.getLocalName())) {
						NodeList featureFieldList = feature.getChildNodes();
						if (featureFieldList != null) {
							String categoryName = "";
							// Integer.MAX_VALUE is kept when the sort-order element is absent and
							// is also passed as the default when its text is parsed.
							int categorySortOrder = Integer.MAX_VALUE;
							String featureName = "";
							String description = "";
							String longDescription = "";
							float cost = 0;
							boolean isDataSOC = false;
							Node theNode = parser.findChildNode(featureFieldList, CATEGORY_NAME);
							if (theNode != null) {
								categoryName = parser.getTextChild(theNode);
								if (Utils.isBlank(categoryName)) {
									categoryName = "";
								}
							}
							theNode = parser.findChildNode(featureFieldList, CATEGORY_SORT_ORDER);
							if (theNode != null) {
								categorySortOrder = Utils.parseNumberValue(parser.getTextChild(theNode), Integer.MAX_VALUE);
							}
							theNode = parser.findChildNode(featureFieldList, FEATURE_NAME);
							if (theNode != null) {
								featureName = parser.getTextChild(theNode);
								if (Utils.isBlank(featureName)) {
									featureName = "";
								}
							}
							theNode = parser.findChildNode(featureFieldList, DESCRIPTION);
							if (theNode != null) {
								description = parser.getTextChild(theNode);
								if (Utils.isBlank(description)) {
									description = "";
								}
							}
							theNode = parser.findChildNode(featureFieldList, LONG_DESCRIPTION);
							if (theNode != null) {
								longDescription = parser.getTextChild(theNode);
								// A long description may arrive as plain text or as a CDATA
								// section; the CDATA child is tried only when the text child is
								// blank.
								if (Utils.isBlank(longDescription)) {
									longDescription = parser.getCDATAChild(theNode);
								}
								if (Utils.isBlank(longDescription)) {
									longDescription = "";
								} else {
									// HTML formatting is stripped only from non-blank text, so a
									// long description that is still blank is stored as an empty
									// string.
									longDescription = Utils.removeHTMLFormatting(longDescription);
								}
							}
							
							theNode = parser.findChildNode(featureFieldList, CHARGE_DETAIL_NODE);
							if (theNode != null) {
								NodeList chargeDetails = theNode.getChildNodes();
								if (chargeDetails != null && chargeDetails.getLength() > 0) {
									theNode = parser.findChildNode(chargeDetails, COST_IN_CENTS);
									if (theNode != null) {
										cost = (float)Utils.parseFloatValue(parser.getTextChild(theNode), 0)/(float)100.0;
									}
								}
							}

							theNode = parser.findChildNode(featureFieldList, IS_DATA_SOC);
							if (theNode != null) {
								// isDataSOC stays false unless the element exists and Utils.isTrue
								// accepts its text.
								isDataSOC = Utils.isTrue(parser.getTextChild(theNode));
							}

							data.addEligibleFeature(categoryName, categorySortOrder, featureName, 
									description, longDescription, cost, isDataSOC);
						}
					}
				}
			}
		}

    }
}
