/*
 * Adds overall results under /benchmark/results from per-workload scores, for full `benchmark`
 * documents. Existing overall result names are first rewritten to known result type names. Then,
 * for each workload with exactly one `results/result`, a new overall result is appended for its
 * primary score and for each secondary result. The primary result is keyed by the workload name
 * and each secondary result by its `result_type` attribute. A result is added only when its key
 * names a known result type that is not among the overall results present before additions. The
 * whole pass is skipped in the CLIENT serializing context when the application version is at least
 * 2.0.0.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.testdbloaders.UnknownResultType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.quirks.SerializingContext;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.serialization.util.ResultXmlDomUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig({Product.DM, Product.DM_ANDROID})
public class ResultsQuirkPlugin extends AbstractQuirkPlugin {

    private final static Logger log = LoggerFactory.getLogger(ResultsQuirkPlugin.class);

    // Only the keys matter: names found here are neither patched nor turned into overall results.
    private static final ImmutableMap<String, String> SETS_TO_SKIP = ImmutableMap.of(
            "SkyDiverPhysicsP", "SkyDiverPhysicsP");

    private static final Version UPPER_APPLICABLE_LIMIT = new Version("2.0.0");

    @Override
    public void handleQuirk(Document document, Product product) {
        if (!XmlUtil.isRootElement(document, "benchmark")) {
            log.debug("XML Quirk: <{}>, not full xml, test info node not required", "test_versions");
            return;
        }
        log.debug("XML Quirk: <{}>", "results");
        int addCount = 0;

        Element benchmarkElement = XmlUtil.getRootElement(document, "benchmark");
        // Stays 0.0 unless exactly one `application_version` value is found, so with zero or
        // several matches the version gate never skips.
        Version applicationVersion = new Version("0.0");
        // Selects the `value` sibling of an `info/name` whose text is `application_version`.
        ImmutableList<Element> foundApplicationVersions = XmlUtil.findElementsXpath(document, "/benchmark/application_info/info/name[text()=\"application_version\"]/../value");
        if (foundApplicationVersions.size() == 1) {
            applicationVersion = new Version(foundApplicationVersions.get(0).getTextContent());
        }
        // For example, in CLIENT a version of 1.5 runs and 2.0.0 is skipped; outside CLIENT any
        // version runs.
        boolean skipThisPlugin = serializingContext == SerializingContext.CLIENT && applicationVersion.isGreaterThanOrEquals(UPPER_APPLICABLE_LIMIT);

        if (benchmarkElement != null && !skipThisPlugin) {
            for (Element resultNode : XmlUtil.findElementsXpath(document, "/benchmark/results/result")) {
                // Renamed overall results also count toward addCount, so the final "added" count
                // mixes renames and additions.
                addCount += patchSomeOverallResultNames(resultNode);
            }

            // Taken after the renaming pass, so patched names count as already present. It is a
            // snapshot, so results appended later are not in it.
            ImmutableMap<String, Element> origOverallResults = ResultXmlDomUtil.getOverallResultElementsByName(document);

            List<Element> setNodes = getSetNodes(benchmarkElement);

            if(setNodes != null) {
                for(Element setNode : setNodes) {
                    List<Element> workloadNodes = getWorkloadNodes(setNode);
                    if (workloadNodes == null) {
                        continue;
                    }

                    for(Element workloadNode : workloadNodes) {
                        String name = XmlUtil.findSingleChildElement(workloadNode, "name").getTextContent();
                        // Workloads with no `results` element, or with other than exactly one
                        // `result`, contribute nothing.
                        Element resultElement = getSingleResultNode(workloadNode);

                        if(resultElement != null) {
                            Element statusElement = XmlUtil.findSingleChildElement(resultElement, "status");
                            // The status defaults to "OK" when the `status` child is missing or
                            // its text is empty.
                            String status = "OK";

                            if(statusElement != null) {
                                String statusValue = statusElement.getTextContent();
                                if (!statusValue.equals("")) {
                                    status = statusValue;
                                }
                            }

                            addCount = addCount + handlePrimaryResult(document, benchmarkElement, origOverallResults, resultElement, name, status);
                            addCount = addCount + handleSecondaryResults(document, benchmarkElement, origOverallResults, resultElement, status);
                        }
                    }
                }
            }
        }
        if(addCount > 0) {
            log.debug("XML Quirk: <{}> added <{}> results", "results", addCount);
        } else {
            log.debug("XML Quirk: <{}> - Did nothing", "results");
        }
    }

    // First maps the name back through
    // WorkloadSetNames3dmWinNoPOrCQuirkPlugin.REVERSE_REMAPPED_NAMES, stops for names in
    // SETS_TO_SKIP, and swaps a trailing custom-preset short name for the full one. The element
    // text is rewritten and counted only when the resulting name is a known result type.
    private int patchSomeOverallResultNames(Element resultElement) {
        int addCount = 0;

        Element nameElement = XmlUtil.findSingleChildElement(resultElement, "name");
        if (nameElement != null) {
            String name = nameElement.getTextContent();
            String originalName = WorkloadSetNames3dmWinNoPOrCQuirkPlugin.REVERSE_REMAPPED_NAMES.get(name);
            if (originalName != null) {
                name = originalName;
            }
            if (SETS_TO_SKIP.containsKey(name)) {
                return addCount;
            }
            // The name minus its last character gets the custom preset's full name appended.
            if (name.endsWith(Preset.CUSTOM.getShortName())) {
                name = name.substring(0, name.length() - 1) + Preset.CUSTOM.getName();
            }
            ResultType resultType = TestDb.findResultTypeByCamelCaseName(name);
            if (resultType != UnknownResultType.UNKNOWN) {
                addCount++;
                nameElement.setTextContent(name);
            }
        }
        return addCount;
    }

    private int handlePrimaryResult(Document document, Element benchmarkElement, ImmutableMap<String, Element> origOverallResults, Element resultElement, String name, String status) {
        int addCount = 0;
        Element primaryResultElement = XmlUtil.findSingleChildElement(resultElement, "primary_result");

        if(primaryResultElement != null) {
            double score;
            try {
                // Text that does not parse as a double is recorded as a score of 0.
                score = Double.parseDouble(primaryResultElement.getTextContent());
            } catch(NumberFormatException nfe) {
                score = 0;
            }
            String originalName = WorkloadSetNames3dmWinNoPOrCQuirkPlugin.REVERSE_REMAPPED_NAMES.get(name);
            log.debug("XML Quirk: <{}> handling primary result (original name: {}, adjusted name: {})", "results", name, originalName);
            if (originalName != null) {
                name = originalName;
            }
            if (SETS_TO_SKIP.containsKey(name)) {
                return addCount;
            }

            if (name.endsWith(Preset.CUSTOM.getShortName())) {
                name = name.substring(0, name.length() - 1) + Preset.CUSTOM.getName();
            }
            ResultType resultType = TestDb.findResultTypeByCamelCaseName(name);
            log.debug("XML Quirk: <{}> handling primary result, result type deduced to: {}", "results", resultType);
            // The adjusted name is compared against the original overall result names, so a
            // workload whose result already exists is not added twice.
            if(resultType != UnknownResultType.UNKNOWN && !(origOverallResults.containsKey(name))) {
                addCount++;
                addNewResultElement(document, benchmarkElement, resultType, score, status);
            }
        }

        return addCount;
    }

    private int handleSecondaryResults(Document document, Element benchmarkElement, ImmutableMap<String, Element> origOverallResults, Element resultElement, String status) {
        int addCount = 0;
        Element secondaryResultsElement = XmlUtil.findSingleChildElement(resultElement, "secondary_results");

        if(secondaryResultsElement != null) {
            List<Element> resultElements = XmlUtil.getElementChildren(secondaryResultsElement, "secondary_result");

            if(resultElements != null) {
                for(Element secondaryResultElement : resultElements) {

                    // The secondary result's `result_type` attribute serves both as its result
                    // type name and as the duplicate check key.
                    String name = secondaryResultElement.getAttribute("result_type");
                    double score;
                    try {
                        score = Double.parseDouble(secondaryResultElement.getTextContent());
                    } catch(NumberFormatException nfe) {
                        score = 0;
                    }

                    ResultType resultType = TestDb.findResultTypeByCamelCaseName(name);
                    if(resultType != UnknownResultType.UNKNOWN && !(origOverallResults.containsKey(name))) {
                        addCount++;
                        addNewResultElement(document, benchmarkElement, resultType, score, status);
                    }
                }
            }
        }
        return addCount;
    }

    // Returns null unless `results` exists and holds exactly one `result`.
    private Element getSingleResultNode(Element workloadNode) {
        Element resultsNode = XmlUtil.findSingleChildElement(workloadNode, "results");
        Element resultElement = null;
        if(resultsNode != null) {
            List<Element> resultNodes = XmlUtil.getElementChildren(resultsNode, "result");

            if (resultNodes.size() == 1) {
                resultElement = resultNodes.get(0);
            }
        }
        return resultElement;
    }

    // Returns null when there is no `sets` child; the caller checks for that.
    private List<Element> getSetNodes(Element benchmarkElement) {
        List<Element> setNodes = null;
        Element setsNode = XmlUtil.findSingleChildElement(benchmarkElement, "sets");

        if(setsNode != null) {
            setNodes = XmlUtil.getElementChildren(setsNode, "set");
        }
        return setNodes;
    }

    private List<Element> getWorkloadNodes(Element setElement) {
        List<Element> workloadNodes = null;
        Element workloadsNode = XmlUtil.findSingleChildElement(setElement, "workloads");

        if(workloadsNode != null) {
            workloadNodes = XmlUtil.getElementChildren(workloadsNode, "workload");
        }
        return workloadNodes;
    }

    private void addNewResultElement(Document document, Element benchmarkElement, ResultType resultType, double score, String status) {
        Element resultsElement = XmlUtil.findSingleChildElement(benchmarkElement, "results");

        // A `results` element is created and appended under `benchmark` when it is missing, so
        // additions always have a home.
        if(resultsElement == null) {
            resultsElement = document.createElement("results");
            benchmarkElement.appendChild(resultsElement);
        }
        Element resultNode = document.createElement("result");
        Element nameNode = document.createElement("name");
        nameNode.setTextContent(resultType.getCamelCaseName());
        resultNode.appendChild(nameNode);

        Element statusNode = document.createElement("status");
        statusNode.setTextContent(status);
        resultNode.appendChild(statusNode);
        Element valueNode = document.createElement("value");
        // The score is written with Java's double formatting, so 1234 becomes "1234.0" and an
        // unparsable score becomes "0.0".
        valueNode.setTextContent("" + score);
        resultNode.appendChild(valueNode);
        resultsElement.appendChild(resultNode);
    }

}
