/*
 * Checks a validate-change-rate-plan XML reply for a success status, then copies the prepaid rate
 * plan section into either a renew-early data object or a change-rate-plan data object. Both
 * public overloads call the private parse, which builds one XmlParser and throws DataException(-2)
 * unless the status code reads "S". Both then look up named children among the nodes at the same
 * prepayRatePlan path. The change-rate-plan overload reads every section: two flags, current and
 * future feature conflicts, current and future rate plan conflicts, and added, removed and
 * retained promotions. The renew-early overload reads only the flags, the future feature conflicts
 * and the added and removed promotions.
 */
package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.data.model.ValidateChangeRatePlanData;
import com.valsaro.selfhelp.data.model.ValidateRenewEarlyData;
import com.valsaro.selfhelp.utils.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class used for parsing the validate change rate plan response.
 */
public class ValidateChangeRatePlanParser {

    /**
     * Root element name; the data and status paths below are joined onto it with "/".
     */
    private static final String VALIDATE_CHANGE_RATEPLAN_PATH = "validateChangeRatePlanResponse";
    /**
     * Shared by both overloads, so renew-early and change-rate-plan replies are both read from the
     * same prepayRatePlan section.
     */
    private static final String DATA_AREA = VALIDATE_CHANGE_RATEPLAN_PATH + "/prepayRatePlan";
    /**
     * Status block whose statusCode child parse checks before any data is read.
     */
    private static final String STATUS_SUCCESS_PATH = VALIDATE_CHANGE_RATEPLAN_PATH + "/status";
    /**
     * The child names from here down are looked up among the nodes at DATA_AREA, or inside a
     * nested conflict or feature element.
     */
    private static final String FEATURE_NODE = "feature";
    private static final String CURRENT_PLAN_STATUS_NODE = "currentPlanStatusValid";
    private static final String BALANCE_SUFFICIENT_NODE = "balanceSufficient";
    private static final String CONFLICTING_CURRENT_FEATURES_NODE = "conflictingCurrentFeatures";
    private static final String CONFLICTING_FUTURE_FEATURES_NODE = "conflictingFutureFeatureChanges";
    private static final String CONFLICTING_CURRENT_RATEPLAN_NODE = "conflictingCurrentRatePlan";
    private static final String CONFLICTING_FUTURE_RATEPLAN_NODE = "conflictingFutureRatePlan";
    private static final String CONFLICT_DESCRIPTION = "description";
    /**
     * Promotion group containers; each holds repeated promotion children that are handed to
     * PromotionsAndDiscountsHelperParser.
     */
    private static final String PREPAID_ADDED_PROMOTIONS = "addedPromotions";
    private static final String PREPAID_REMOVED_PROMOTIONS = "removedPromotions";
    private static final String PREPAID_RETAINED_PROMOTIONS = "retainedPromotions";
    private static final String PREPAY_PROMOTION_NODE = "promotion";

    //parse this method is used to get validate change rate plan response
    private static XmlParser parse(String webData) throws DataException {
        // Validating the response is successful.
        XmlParser parser = new XmlParser(webData);
        // Success means a statusCode child that reads "S" in any case. A missing status block, a
        // missing statusCode or any other text throws DataException(-2), so callers only ever
        // receive a parser for a successful reply. Example: "s" passes, while "E" throws.
        String statusNodepath = STATUS_SUCCESS_PATH;
        NodeList successNodeList = parser.getNodesAt(statusNodepath);
        if (successNodeList == null) {
            // We can't tell whether the service request was successful
            throw new DataException(-2);
        }

        Node returnCodeNode = parser.findChildNode(successNodeList, "statusCode");
        // Left null when statusCode is absent; "S".equalsIgnoreCase(null) is false, so that case
        // fails below.
        String value = null;
        if (returnCodeNode != null) {
            value = parser.getTextChild(returnCodeNode);
        }
        if (!"S".equalsIgnoreCase(value)) {
            // Not successful
            throw new DataException(-2);
        }
        return parser;
    }

    //parse this method is used to get prepaid validate change rate plan response for renew early
    public static void parseValidateChangeRatePlan(String webData, ValidateRenewEarlyData data)
            throws DataException {

        // Fills renew-early data from only part of the rate plan section: both flags, the future
        // feature conflicts, and the added and removed promotions. Current conflicts, rate plan
        // conflicts and retained promotions in the same reply are not read here. A missing or
        // empty data area skips everything without raising an error.
        XmlParser parser = parse(webData);
        if (parser == null) {
            throw new DataException(-2);
        }

        NodeList featureNodeList = parser.getNodesAt(DATA_AREA);
        if (featureNodeList != null && featureNodeList.getLength() > 0) {

            Node theNode = parser.findChildNode(featureNodeList, CURRENT_PLAN_STATUS_NODE);
            if (theNode != null) {
                // Set only when the node exists, with Utils.isTrue interpreting the text, so an
                // absent flag keeps whatever value data already held.
                data.setCurrentPlanValid(Utils.isTrue(parser.getTextChild(theNode)));
            }

            theNode = parser.findChildNode(featureNodeList, BALANCE_SUFFICIENT_NODE);
            if (theNode != null) {
                data.setBalanceSufficient(Utils.isTrue(parser.getTextChild(theNode)));
            }

            // Each feature child of the future conflicts element contributes its nested
            // description text, and blank descriptions are dropped. Non-feature children, such as
            // whitespace text nodes, have a null local name and are skipped.
            Node conflictNode = parser.findChildNode(featureNodeList, CONFLICTING_FUTURE_FEATURES_NODE);
            if (conflictNode != null) {
                NodeList conflicts = conflictNode.getChildNodes();
                if (conflicts != null && conflicts.getLength() > 0) {
                    for (int i = 0; i < conflicts.getLength(); i++) {
                        Node feature = conflicts.item(i);
                        if (FEATURE_NODE.equals(feature.getLocalName())) {
                            NodeList featureFieldList = feature.getChildNodes();
                            if (featureFieldList != null) {
                                theNode = parser.findChildNode(featureFieldList, CONFLICT_DESCRIPTION);
                                if (theNode != null) {
                                    String desc = parser.getTextChild(theNode);
                                    if (!Utils.isBlank(desc)) {

                                        data.addFutureConflictingFeature(desc);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Each promotion child is parsed by the shared helper using this same parser, then
            // passed in document order to the matching group on data.
            Node promotionDiscountNode = parser.findChildNode(featureNodeList, PREPAID_ADDED_PROMOTIONS);
            if (promotionDiscountNode != null) {
                NodeList promotionNodeList = promotionDiscountNode.getChildNodes();
                if (promotionNodeList != null && promotionNodeList.getLength() > 0) {
                    for (int i = 0; i < promotionNodeList.getLength(); i++) {
                        if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i).getLocalName())) {
                            Node promotionNode = promotionNodeList.item(i);
                            PromotionDiscountData promotion =
                                    PromotionsAndDiscountsHelperParser.parsePromotionsAndDiscounts(parser, promotionNode);
                            data.getAddedPromotionDiscount().addPromotionDiscount(promotion);
                        }
                    }
                }
            }
            promotionDiscountNode = parser.findChildNode(featureNodeList, PREPAID_REMOVED_PROMOTIONS);
            if (promotionDiscountNode != null) {
                NodeList promotionNodeList = promotionDiscountNode.getChildNodes();
                if (promotionNodeList != null && promotionNodeList.getLength() > 0) {
                    for (int i = 0; i < promotionNodeList.getLength(); i++) {
                        if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i).getLocalName())) {
                            Node promotionNode = promotionNodeList.item(i);
                            PromotionDiscountData promotion =
                                    PromotionsAndDiscountsHelperParser.parsePromotionsAndDiscounts(parser, promotionNode);
                            data.getRemovedPromotionDiscounts().addPromotionDiscount(promotion);
                        }
                    }
                }
            }
        }

    }

    //parse this method is used to get prepaid validate change rate plan response
    public static void parseValidateChangeRatePlan(String webData, ValidateChangeRatePlanData data)
            throws DataException {

        // Fills change-rate-plan data from the whole rate plan section after the status check.
        // Each section is read only when its node exists, so a partial reply fills only part of
        // data.
        XmlParser parser = parse(webData);
        if (parser == null) {
            throw new DataException(-2);
        }

        NodeList featureNodeList = parser.getNodesAt(DATA_AREA);
        if (featureNodeList != null && featureNodeList.getLength() > 0) {
            Node theNode = parser.findChildNode(featureNodeList, CURRENT_PLAN_STATUS_NODE);
            if (theNode != null) {
                data.setCurrentPlanValid(Utils.isTrue(parser.getTextChild(theNode)));
            }

            theNode = parser.findChildNode(featureNodeList, BALANCE_SUFFICIENT_NODE);
            if (theNode != null) {
                data.setBalanceSufficient(Utils.isTrue(parser.getTextChild(theNode)));
            }

            // Example: a current conflicts element whose feature children have the descriptions
            // "A" and blank adds only "A". The future conflicts block below repeats this walk for
            // the future list.
            Node conflictNode = parser.findChildNode(featureNodeList, CONFLICTING_CURRENT_FEATURES_NODE);
            if (conflictNode != null) {
                NodeList conflicts = conflictNode.getChildNodes();
                if (conflicts != null && conflicts.getLength() > 0) {
                    for (int i = 0; i < conflicts.getLength(); i++) {
                        Node feature = conflicts.item(i);
                        if (FEATURE_NODE.equals(feature.getLocalName())) {
                            NodeList featureFieldList = feature.getChildNodes();
                            if (featureFieldList != null) {
                                theNode = parser.findChildNode(featureFieldList, CONFLICT_DESCRIPTION);
                                if (theNode != null) {
                                    String desc = parser.getTextChild(theNode);
                                    if (!Utils.isBlank(desc)) {
                                        data.addCurrentConflictingFeature(desc);
                                    }
                                }
                            }
                        }
                    }
                }
            }


            conflictNode = parser.findChildNode(featureNodeList, CONFLICTING_FUTURE_FEATURES_NODE);
            if (conflictNode != null) {
                NodeList conflicts = conflictNode.getChildNodes();
                if (conflicts != null && conflicts.getLength() > 0) {
                    for (int i = 0; i < conflicts.getLength(); i++) {
                        Node feature = conflicts.item(i);
                        if (FEATURE_NODE.equals(feature.getLocalName())) {
                            NodeList featureFieldList = feature.getChildNodes();
                            if (featureFieldList != null) {
                                theNode = parser.findChildNode(featureFieldList, CONFLICT_DESCRIPTION);
                                if (theNode != null) {
                                    String desc = parser.getTextChild(theNode);
                                    if (!Utils.isBlank(desc)) {

                                        data.addFutureConflictingFeature(desc);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Each rate plan conflict is one element with its description directly beneath it.
            // Unlike the feature loops, this adds at most one current and one future rate plan
            // text per call.
            conflictNode = parser.findChildNode(featureNodeList, CONFLICTING_CURRENT_RATEPLAN_NODE);
            if (conflictNode != null) {
                NodeList featureFieldList = conflictNode.getChildNodes();
                if (featureFieldList != null) {
                    theNode = parser.findChildNode(featureFieldList, CONFLICT_DESCRIPTION);
                    if (theNode != null) {
                        String desc = parser.getTextChild(theNode);
                        if (!Utils.isBlank(desc)) {

                            data.addCurrentConflictingRatePlan(desc);
                        }
                    }
                }
            }

            conflictNode = parser.findChildNode(featureNodeList, CONFLICTING_FUTURE_RATEPLAN_NODE);
            if (conflictNode != null) {
                NodeList featureFieldList = conflictNode.getChildNodes();
                if (featureFieldList != null) {
                    theNode = parser.findChildNode(featureFieldList, CONFLICT_DESCRIPTION);
                    if (theNode != null) {
                        String desc = parser.getTextChild(theNode);
                        if (!Utils.isBlank(desc)) {

                            data.addFutureConflictingRatePlan(desc);
                        }
                    }
                }
            }


            // Each promotion child of a container is parsed by the shared helper and passed to the
            // matching group on data; children with any other local name are ignored.
            Node promotionDiscountNode = parser.findChildNode(featureNodeList, PREPAID_ADDED_PROMOTIONS);
            if (promotionDiscountNode != null) {
                NodeList promotionNodeList = promotionDiscountNode.getChildNodes();
                if (promotionNodeList != null && promotionNodeList.getLength() > 0) {
                    for (int i = 0; i < promotionNodeList.getLength(); i++) {
                        if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i).getLocalName())) {
                            Node promotionNode = promotionNodeList.item(i);
                            PromotionDiscountData promotion =
                                    PromotionsAndDiscountsHelperParser.parsePromotionsAndDiscounts(parser, promotionNode);
                            data.getAddedPromotionDiscount().addPromotionDiscount(promotion);
                        }
                    }
                }
            }
            promotionDiscountNode = parser.findChildNode(featureNodeList, PREPAID_REMOVED_PROMOTIONS);
            if (promotionDiscountNode != null) {
                NodeList promotionNodeList = promotionDiscountNode.getChildNodes();
                if (promotionNodeList != null && promotionNodeList.getLength() > 0) {
                    for (int i = 0; i < promotionNodeList.getLength(); i++) {
                        if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i).getLocalName())) {
                            Node promotionNode = promotionNodeList.item(i);
                            PromotionDiscountData promotion =
                                    PromotionsAndDiscountsHelperParser.parsePromotionsAndDiscounts(parser, promotionNode);
                            data.getRemovedPromotionDiscounts().addPromotionDiscount(promotion);
                        }
                    }
                }
            }

            // Only this overload reads retained promotions; the renew-early variant stops after
            // the removed group.
            promotionDiscountNode = parser.findChildNode(featureNodeList, PREPAID_RETAINED_PROMOTIONS);
            if (promotionDiscountNode != null) {
                NodeList promotionNodeList = promotionDiscountNode.getChildNodes();
                if (promotionNodeList != null && promotionNodeList.getLength() > 0) {
                    for (int i = 0; i < promotionNodeList.getLength(); i++) {
                        if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i).getLocalName())) {
                            Node promotionNode = promotionNodeList.item(i);
                            PromotionDiscountData promotion =
                                    PromotionsAndDiscountsHelperParser.parsePromotionsAndDiscounts(parser, promotionNode);
                            data.getRetainedPromotionDiscounts().addPromotionDiscount(promotion);
                        }
                    }
                }
            }
        }
    }
}
