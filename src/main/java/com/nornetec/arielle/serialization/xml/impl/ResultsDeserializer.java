/*
 * Turns DOM elements of a results document into model objects. deserializeWorkloadResults sends
 * each "result" child through deserializeWorkloadResult, which reads pass index, repeat, status,
 * warning, detailed information and checksum, then builds the primary item (paired with a sibling
 * time_deviation element), the secondary items and the outputs. A result item or compound result
 * becomes a typed object when its result_type attribute names a known type; otherwise it becomes a
 * legacy custom object filled from its unit and other attributes. Malformed pass index, repeat,
 * status code, value and residual numbers raise SerializationException, while absent optional
 * elements leave the model's defaults in place.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.CompoundResult;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.WorkloadOutput;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadResultItem;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.impl.CompoundResultImpl;
import com.nornetec.arielle.model.impl.CompoundResultTypeImpl;
import com.nornetec.arielle.model.impl.CustomWorkloadResultItem;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.testdbloaders.UnknownResultType;
import com.nornetec.arielle.model.types.OutputItemType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.DateTimeConverter;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Holds only static helpers and keeps no state between calls, so each method depends solely on the
 * elements passed in.
 */
public class ResultsDeserializer {

    private static final Logger log = LoggerFactory.getLogger(ResultsDeserializer.class);

    /**
     * Chooses the item kind from the result_type attribute. A known type yields a
     * TypedWorkloadResultItem that takes its status and error message from the owning result at
     * construction, so that result's status must already be set when this runs. Otherwise a
     * CustomWorkloadResultItem is filled from the element's attributes. deviationElement may be
     * null, which gives a NaN deviation in both branches.
     */
    static WorkloadResultItem deserializeWorkloadResultItem(WorkloadResult workloadResult,
                                                            Element resultElement,
                                                            Element deviationElement) {

        ResultType resultType = parseResultTypeAttribute(resultElement);

        if (resultType != null) {
            // Create typed workload result item
            double value = parseWorkloadResultItemValueAttribute(resultElement);
            double deviation = getWorkloadResultItemDeviationAttribute(deviationElement);
            TypedWorkloadResultItem workloadResultItem = new TypedWorkloadResultItem(resultType, value, deviation, workloadResult
                    .getStatus(), workloadResult.getErrorMessage());

            // Sanity check that all results have their unit set.
            Preconditions.checkNotNull(workloadResultItem.getUnit());

            return workloadResultItem;
        } else {
            // Create legacy custom workload result item
            CustomWorkloadResultItem workloadResultItem = new CustomWorkloadResultItem();
            deserializeWorkloadResultItemAttributes(workloadResultItem, resultElement, deviationElement);
            return workloadResultItem;
        }
    }

    /**
     * Returns null both when the attribute is missing or empty (DOM getAttribute gives an empty
     * string for an absent attribute) and when the name resolves to UnknownResultType.UNKNOWN, so
     * the caller needs only a null check. Only the unknown-name case is logged.
     */
    private static ResultType parseResultTypeAttribute(Element resultElement) {
        String resultTypeAttr = resultElement.getAttribute("result_type");
        if (StringUtils.isNotEmpty(resultTypeAttr)) {
            // Use result type if it was found from the database
            ResultType resultType = TestDb.findResultTypeByCamelCaseName(resultTypeAttr);
            if (resultType != UnknownResultType.UNKNOWN) {
                return resultType;
            } else {
                log.warn("unknown result type {}", resultTypeAttr);
            }
        }
        return null;
    }

    /**
     * Value, raw text and deviation are always set. Unit, quantity, start and stop are set only
     * when their attribute is non-empty, and otherwise keep the item's defaults. start and stop
     * are converted through DateTimeConverter.
     */
    private static void deserializeWorkloadResultItemAttributes(CustomWorkloadResultItem workloadResultItem,
                                                                Element resultElement,
                                                                Element deviationElement) {
        workloadResultItem.setValue(parseWorkloadResultItemValueAttribute(resultElement));
        workloadResultItem.setRawValue(getWorkloadResultRawValue(resultElement));
        workloadResultItem.setDeviation(getWorkloadResultItemDeviationAttribute(deviationElement));

        String unitAttr = resultElement.getAttribute("unit");
        if (StringUtils.isNotEmpty(unitAttr)) {
            workloadResultItem.setUnit(unitAttr);
        }

        String quantityAttr = resultElement.getAttribute("quantity");
        if (StringUtils.isNotEmpty(quantityAttr)) {
            workloadResultItem.setQuantity(quantityAttr);
        }

        String startAttr = resultElement.getAttribute("start");
        if (StringUtils.isNotEmpty(startAttr)) {
            workloadResultItem.setStart(DateTimeConverter.deserialize(startAttr));
        }

        String stopAttr = resultElement.getAttribute("stop");
        if (StringUtils.isNotEmpty(stopAttr)) {
            workloadResultItem.setStop(DateTimeConverter.deserialize(stopAttr));
        }
    }

    /**
     * Reads the element text as a double. Empty text gives 0. The literal "-∞" and "∞" map to the
     * infinities because Double.parseDouble accepts "Infinity" but not the ∞ sign. Any other text
     * that does not parse becomes a SerializationException quoting the text. For example, "12.5"
     * gives 12.5 and "abc" throws.
     */
    private static double parseWorkloadResultItemValueAttribute(Element resultElement) {
        if (StringUtils.isNotEmpty(resultElement.getTextContent())) {
            try {
                if (resultElement.getTextContent().equals("-∞")) {
                    return Double.NEGATIVE_INFINITY;
                } else if (resultElement.getTextContent().equals("∞")) {
                    return Double.POSITIVE_INFINITY;
                } else {
                    return Double.parseDouble(resultElement.getTextContent());
                }
            } catch (NumberFormatException e) {
                throw new SerializationException("XML deserialization failed.: Could not parse workload result value with " +
                        "value: " + resultElement.getTextContent(), e);
            }
        } else {
            return 0;
        }
    }

    /**
     * Keeps the element text exactly as written, untrimmed, for the custom item. A null element
     * gives an empty string.
     */
    private static String getWorkloadResultRawValue(Element resultElement) {
        if (resultElement != null) {
            return resultElement.getTextContent();
        } else {
            return "";
        }
    }

    /**
     * A missing deviation element yields NaN rather than 0, so an absent deviation stays
     * distinguishable from a measured zero. Secondary results always arrive here with null.
     */
    private static double getWorkloadResultItemDeviationAttribute(Element deviationElement) {
        if (deviationElement != null) {
            return Double.parseDouble(deviationElement.getTextContent());
        } else {
            return Double.NaN;
        }
    }

    /**
     * Builds one item for each element that getElementChildren returns for "secondary_result", in
     * that order. The null deviation element passed here gives each secondary item a NaN
     * deviation.
     */
    static ImmutableList<WorkloadResultItem> deserializeWorkloadResultsList(WorkloadResult workloadResult,
                                                                            Element secondaryResultsNode) {
        ImmutableList.Builder<WorkloadResultItem> builder = ImmutableList.builder();

        for (Element resultItemNode : XmlUtil.getElementChildren(secondaryResultsNode, "secondary_result")) {
            builder.add(deserializeWorkloadResultItem(workloadResult, resultItemNode, null));
        }

        return builder.build();
    }

    /**
     * Fills a WorkloadResult in a fixed order. The status and error message are set before the
     * primary and secondary items are built, because typed items copy them from the result when
     * they are constructed; moving those steps later would leave the items with the default
     * status.
     */
    static WorkloadResult deserializeWorkloadResult(Element workloadResultNode) {

        WorkloadResult workloadResult = new WorkloadResult();

        String passIndexAttr = workloadResultNode.getAttribute("pass_index");
        // An absent attribute reads as an empty string, so the setter is skipped and the default
        // pass index stays. A present but non-integer value such as "2a" throws.
        if (StringUtils.isNotEmpty(passIndexAttr)) {
            try {
                workloadResult.setPassIndex(Integer.parseInt(passIndexAttr));
            } catch (NumberFormatException e) {
                throw new SerializationException("Could not parse workload result pass_index attribute with value: "
                        + passIndexAttr, e);
            }
        }

        String repeatAttr = workloadResultNode.getAttribute("repeat");
        if (StringUtils.isNotEmpty(repeatAttr)) {
            try {
                workloadResult.setRepeat(Integer.parseInt(repeatAttr));
            } catch (NumberFormatException e) {
                throw new SerializationException("Could not parse workload result repeat attribute with value: "
                        + repeatAttr, e);
            }
        }

        // A missing status element or an empty code leaves the default status. Non-empty element
        // text still becomes the error message even when no code is given.
        Element statusNode = XmlUtil.findSingleChildElement(workloadResultNode, "status");
        if (statusNode != null) {
            String codeAttr = statusNode.getAttribute("code");
            if (StringUtils.isNotEmpty(codeAttr)) {
                try {
                    workloadResult.setStatus(Status.get(Integer.parseInt(codeAttr)));
                } catch (NumberFormatException e) {
                    throw new SerializationException("Could not parse workload status code attribute with value: "
                            + codeAttr, e);
                }
            }
            if (!StringUtils.isEmptyOrNull(statusNode.getTextContent())) {
                workloadResult.setErrorMessage(statusNode.getTextContent());
            }
        }

        Element warningNode = XmlUtil.findSingleChildElement(workloadResultNode, "warning");
        if (warningNode != null) {
            if (!StringUtils.isEmptyOrNull(warningNode.getTextContent())) {
                workloadResult.setWarningMessage(warningNode.getTextContent());
            }
        }

        Element detailedInformationNode = XmlUtil.findSingleChildElement(workloadResultNode, "detailed_information");
        if (detailedInformationNode != null) {
            if (!StringUtils.isEmptyOrNull(detailedInformationNode.getTextContent())) {
                workloadResult.setDetailedInformation(detailedInformationNode.getTextContent());
            }
        }

        Element checksumNode = XmlUtil.findSingleChildElement(workloadResultNode, "checksum");
        if (XmlUtil.elementIsNotEmpty(checksumNode)) {
            workloadResult.setChecksum(checksumNode.getTextContent());
        }

        Element primaryResultNode = XmlUtil.findSingleChildElement(workloadResultNode,
                "primary_result");

        // The deviation is a sibling of primary_result, not a child of it, and it is used only for
        // the primary item.
        Element deviationNode = XmlUtil.findSingleChildElement(workloadResultNode,
                "time_deviation");
        if (primaryResultNode != null) {
            workloadResult.setPrimaryResultItem(deserializeWorkloadResultItem(workloadResult, primaryResultNode,
                    deviationNode));
        }

        Element secondaryResultsNode = XmlUtil.findSingleChildElement(workloadResultNode,
                "secondary_results");
        if (secondaryResultsNode != null) {
            workloadResult.setSecondaryResultItems(deserializeWorkloadResultsList(workloadResult, secondaryResultsNode));
        }

        Element outputsNode = XmlUtil.findSingleChildElement(workloadResultNode,
                "outputs");
        if (outputsNode != null) {
            workloadResult.setOutputs(deserializeOutputsList(outputsNode));
        }

        return workloadResult;
    }

    private static ImmutableList<WorkloadOutput> deserializeOutputsList(Element outputsNode) {
        ImmutableList.Builder<WorkloadOutput> builder = ImmutableList.builder();
        for (Element workloadResultNode : XmlUtil.getElementChildren(outputsNode, "output")) {
            builder.add(deserializeWorkloadResultOutput(workloadResultNode));
        }
        return builder.build();
    }

    /**
     * Name and value are trimmed child texts, empty when the child is missing. The name is
     * resolved to an OutputItemType, while the value stays a plain string.
     */
    private static WorkloadOutput deserializeWorkloadResultOutput(Element workloadResultNode) {
        String name = XmlUtil.getTrimmedChildContentOrEmpty(workloadResultNode, "name");
        String value = XmlUtil.getTrimmedChildContentOrEmpty(workloadResultNode, "value");

        OutputItemType type = OutputItemType.get(name);

        return new WorkloadOutput(type, value);
    }

    /**
     * Produces one WorkloadResult per "result" child, in document order, as an immutable list.
     */
    static ImmutableList<WorkloadResult> deserializeWorkloadResults(Element workloadResults) {
        ImmutableList.Builder<WorkloadResult> builder = ImmutableList.builder();

        for (Element workloadResultNode : XmlUtil.getElementChildren(
                workloadResults, "result")) {
            builder.add(deserializeWorkloadResult(workloadResultNode));
        }

        return builder.build();
    }

    /**
     * Mirrors item deserialization for compound results. Residual and value are parsed first; then
     * a known result_type yields a CompoundResultTypeImpl and anything else yields a
     * CompoundResultImpl. An unknown name is not logged here, and the unit attribute is read only
     * on the legacy path.
     */
    static CompoundResult deserializeCompoundResult(Element compoundResultNode, WorkloadSet workloadSet) {
        String unitAttr = compoundResultNode.getAttribute("unit");

        double residual = Double.NaN;
        // Presence of the residual is tracked separately from its value, so the typed constructor
        // is chosen by whether the attribute exists, not by testing for NaN. A residual written as
        // "NaN" therefore still counts as present.
        boolean residualPresent = false;
        String residualAttr = compoundResultNode.getAttribute("residual");
        if (StringUtils.isNotEmpty(residualAttr)) {
            try {
                residual = Double.valueOf(residualAttr);
                residualPresent = true;
            } catch (final NumberFormatException e) {
                throw new SerializationException("XML deserialization failed.: Could not parse compound_result residual with " +
                        "value: " + residualAttr);
            }
        }

        // Empty text gives 0, as it does for items. The ∞ forms mapped for items are not handled
        // here, so only Double.valueOf syntax such as "Infinity" or "-Infinity" parses.
        double value = 0;
        if (StringUtils.isNotEmpty(compoundResultNode.getTextContent())) {
            try {
                value = Double.valueOf(compoundResultNode.getTextContent());
            } catch (NumberFormatException e) {
                throw new SerializationException("XML deserialization failed.: Could not parse compound_result value with value: "
                        + compoundResultNode.getTextContent());
            }
        }

        ResultType resultType = null;
        final String resultTypeAttr = compoundResultNode.getAttribute("result_type");
        if (StringUtils.isNotEmpty(resultTypeAttr)) {
            resultType = TestDb.findResultTypeByCamelCaseName(resultTypeAttr);
        }

        // Both checks are needed: resultType stays null when the attribute is empty, and UNKNOWN
        // marks a name the lookup did not recognise. Either case falls through to the legacy
        // object.
        if (resultType != null && resultType != UnknownResultType.UNKNOWN) {
            // Create typed compound result
            if (residualPresent) {
                return new CompoundResultTypeImpl(resultType, value, true, residual);
            } else {
                return new CompoundResultTypeImpl(resultType, value);
            }
        } else {
            // Create legacy custom compound result
            CompoundResultImpl compoundResult = new CompoundResultImpl();

            if (residualPresent) {
                compoundResult.setResidual(residual);
            }

            if (StringUtils.isNotEmpty(unitAttr)) {
                compoundResult.setUnit(unitAttr);
            }

            compoundResult.setValue(value);

            return compoundResult;
        }

    }
}
