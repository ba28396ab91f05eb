/*
 * Turns an eligible-rate-plans XML response into rate-plan entries on an EligibleRatePlansData
 * model. The private parse step builds an XmlParser and throws DataException(-2) unless the status
 * code is S. The public method then finds the prepaid rate-plan list. For each rateplan element it
 * reads the identifier, description, cost in cents, charge frequency and a multi-line long
 * description. The charge type and frequency are reduced to one monthly flag before the entry is
 * added.
 */
package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.model.EligibleRatePlansData;
import com.valsaro.selfhelp.utils.Utils;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EligibleRatePlansParser {

	private static final String STATUS_SUCCESS_PATH        = "getEligibleRatePlansResponse/status";
	private static final String ELIGIBLE_RATEPLAN_PATH     = "getEligibleRatePlansResponse";
	private static final String PREPAID_ELIGIBLE_RATEPLANS = "PrepayElilgibleRatePlans";
	private static final String RATEPLAN_NODE              = "rateplan";
	private static final String RATEPLAN_ID               = "identifier";
	private static final String DESCRIPTION                = "description";
	private static final String LONG_DESCRIPTION           = "longDescription";
	private static final String CHARGE_DETAIL_NODE         = "chargeDetail";
	private static final String COST_IN_CENTS              = "costInCents";
	private static final String CHARGE_TYPE_NODE           = "chargeType";
	private static final String FREQUENCY_NODE             = "frequency";
	private static final String VALUE_NODE                 = "value";
	private static final String UNIT_NODE                  = "unit";

    /**
     * @param webData The XML string to parse.
     * @return An XmlParser object.
     * @throws DataException if an error occurred.
     */
    private static XmlParser parse(String webData) throws DataException {
        // This is the same status check as in the features parser: unless the status element holds
        // a statusCode equal to S, ignoring case, the response is rejected before any plan is
        // read.
        XmlParser parser = new XmlParser(webData);
        
		String statusNodepath = STATUS_SUCCESS_PATH;
		NodeList successNodeList = parser.getNodesAt(statusNodepath);
		if (successNodeList == null) {
			throw new DataException(-2);
		}
		Node returnCodeNode = parser.findChildNode(successNodeList, "statusCode");
		String value = null;
		if (returnCodeNode != null) {
			value = parser.getTextChild(returnCodeNode);
		}
		if (!"S".equalsIgnoreCase(value)) {
			throw new DataException(-2);
		}
        return parser;
    }
    
    /**
     * Parse the prepaid eligible rate plans data.
     * @param webData the data string from web call in xml format
     * @param data the data model to keep the parsed data in
     * @throws DataException if an error occurred.
     */
    public static void parseEligibleRatePlans(String webData, EligibleRatePlansData data) throws DataException {
        XmlParser parser = parse(webData);

		if (parser == null) {
            throw new DataException(-2);
		}

		NodeList eligibleRatePlans = parser.getNodesAt(ELIGIBLE_RATEPLAN_PATH);
		// A successful response without the root element returns without adding any plans.
		if (eligibleRatePlans == null || eligibleRatePlans.getLength() == 0) {
			return;
		}

		Node prepayEligibleRatePlanNode = parser.findChildNode(eligibleRatePlans, PREPAID_ELIGIBLE_RATEPLANS);

		NodeList ratePlans = null;
		if (prepayEligibleRatePlanNode != null) {
			ratePlans = prepayEligibleRatePlanNode.getChildNodes();
			if (ratePlans != null && ratePlans.getLength() > 0) {
				for (int i=0; i<ratePlans.getLength(); i++) {
					Node ratePlan = ratePlans.item(i);
					// Only rateplan elements are processed; other child nodes, such as whitespace
					// text, are skipped.
					if (RATEPLAN_NODE.equals(ratePlan.getLocalName())) {
						NodeList ratePlanFieldList = ratePlan.getChildNodes();
						if (ratePlanFieldList != null) {
							String ratePlanId = "";
							String description = "";
							float cost = 0;
							// monthly starts true and is recomputed only when chargeDetail exists
							// and has children, so a plan with no chargeDetail is reported as
							// monthly.
							boolean monthly = true;
							int value = 0;
							String unit = "";
							String chargeType = "";
							Node theNode = parser.findChildNode(ratePlanFieldList, RATEPLAN_ID);
							if (theNode != null) {
								ratePlanId = parser.getTextChild(theNode);
								if (Utils.isBlank(ratePlanId)) {
									ratePlanId = "";
								}
							}
							theNode = parser.findChildNode(ratePlanFieldList, DESCRIPTION);
							if (theNode != null) {
								description = parser.getTextChild(theNode);
								if (Utils.isBlank(description)) {
									description = "";
								}
							}
							theNode = parser.findChildNode(ratePlanFieldList, CHARGE_DETAIL_NODE);
							if (theNode != null) {
								NodeList chargeDetails = theNode.getChildNodes();
								if (chargeDetails != null && chargeDetails.getLength() > 0) {

									theNode = parser.findChildNode(chargeDetails, COST_IN_CENTS);
									if (theNode != null) {
										cost = (float)Utils.parseFloatValue(parser.getTextChild(theNode), 0)/(float)100.0;
									}

									theNode = parser.findChildNode(chargeDetails, CHARGE_TYPE_NODE);
									if (theNode != null) chargeType = parser.getTextChild(theNode);
									
									theNode = parser.findChildNode(chargeDetails, FREQUENCY_NODE);
									if (theNode != null) {
										NodeList freqDetails = theNode.getChildNodes();
										if (freqDetails != null && freqDetails.getLength() > 0) {
											theNode = parser.findChildNode(freqDetails, VALUE_NODE);
											// value stays 0 when the frequency has no value
											// element, which makes a month unit count as not
											// monthly.
											if (theNode != null) value = Utils.parseNumberValue(parser.getTextChild(theNode));
											theNode = parser.findChildNode(freqDetails, UNIT_NODE);
											if (theNode != null) unit = parser.getTextChild(theNode);
										}
									}
									
									// A plan counts as monthly only when the charge type is blank
									// or everyPeriod and the frequency is at least one month or at
									// least 30 days. So 1 month or 30 day gives true, while 28
									// day, 2 week or a blank unit give false, and any other charge
									// type gives false.
									if (Utils.isBlank(chargeType) || "everyPeriod".equalsIgnoreCase(chargeType)) {
										if (Utils.isBlank(unit)) {
											monthly = false;
										} else {
											if ("month".equalsIgnoreCase(unit)) {
												monthly = (value >= 1) ? true : false;
											} else if ("day".equalsIgnoreCase(unit)) {
												monthly = (value >= 30) ? true : false;
											} else {
												monthly = false;
											}
										}
									} else {
										monthly = false;
									}
								}
							}

							// longDescription collects the description child lines joined by
							// newlines; it stays empty when the element is absent.
							StringBuilder longDescription = new StringBuilder("");
							theNode = parser.findChildNode(ratePlanFieldList, LONG_DESCRIPTION);
							if (theNode != null) {
								NodeList lines = theNode.getChildNodes();
								ArrayList<String> lineList = new ArrayList<String>();
								for (int line=0; line<lines.getLength(); line++) {
									theNode = lines.item(line);
									// Line elements are matched by local name ignoring case,
									// unlike the case-sensitive rateplan check.
									if (DESCRIPTION.equalsIgnoreCase(theNode.getLocalName())) {
										String theLine = parser.getTextChild(theNode);
										if (!Utils.isBlank(theLine)) {
											lineList.add(theLine);
										}
									}
								}
								// Blank lines were dropped above and the separator goes only
								// between lines, so lines A, blank, C produce A, a newline, then
								// C, with no trailing newline.
								for (int line=0; line<lineList.size(); line++) {
									longDescription.append(lineList.get(line));
									if (line<lineList.size()-1) {
										longDescription.append("\n");
									}
								}
							}
							
                            data.addEligibleRatePlan(ratePlanId, description, longDescription.toString(), cost, monthly);
						}
					}
				}
			}
		}
    }


}
