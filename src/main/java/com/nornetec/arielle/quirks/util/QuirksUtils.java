/*
 * Helpers that bring a benchmark XML element into the expected shape. They turn set names into
 * workload set types, create an empty test_info skeleton, and merge workload set types into
 * test_info/workload_sets and into the sets element. Each patch method returns whether it changed
 * the DOM, so a caller can tell whether a quirk applied. ensureEmptyTestInfo creates the test_info
 * and workload_sets elements that patchTestInfoSelectedWorkloads then fetches with
 * getSingleChildElement, so it normally runs first.
 */
package com.nornetec.arielle.quirks.util;

import com.nornetec.arielle.model.types.DeprecatedWorkloadSetTypes;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.quirks.plugins.TestInfoFromLegacyTestVersionsQuirkPlugin;
import com.nornetec.arielle.serialization.xml.impl.TestInfoSerializer;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class QuirksUtils {
    private static final Logger log = LoggerFactory.getLogger(QuirksUtils.class);

    /**
     * Resolves every sets/set/name to a WorkloadSetType. If a resolved type is a key in the
     * deprecated map, the preset short name is appended to the raw name and the lookup runs again:
     * name "X" with preset "Y" is looked up as "XY". The set builder keeps one copy of each type,
     * so two names that resolve to the same type give a single entry.
     */
    public static ImmutableSet<WorkloadSetType> getWorkloadSetTypesFromSets(Element setsNode, String pcm8ComputeModePreset) {
        ImmutableSet.Builder<WorkloadSetType> workloadSetTypesBuilder = new ImmutableSet.Builder<>();
        List<Element> setNodes = XmlUtil.getElementChildren(setsNode, "set");
        for (Element set : setNodes) {
            Element setName = XmlUtil.findSingleChildElement(set, "name");
            String name = setName.getTextContent();
            WorkloadSetType setType = WorkloadSetTypeUtil.getByName(name);
            if (DeprecatedWorkloadSetTypes.DEPRECATED_WORKLOAD_SET_TYPES_TO_GOOD_TYPES.containsKey(setType)) {
                String newName = name + pcm8ComputeModePreset;
                log.trace("Pcm8 quirk: Patching workload set name {} to {}", name, newName);
                setType = WorkloadSetTypeUtil.getByName(newName);
            }
            workloadSetTypesBuilder.add(setType);
        }
        return workloadSetTypesBuilder.build();
    }

    /**
     * Adds test_info if it is missing, then adds benchmark_tests and workload_sets inside it, and
     * leaves existing elements alone. Returns false only when all three were already present.
     */
    public static boolean ensureEmptyTestInfo(Logger log, Element benchmarkNode) {
        boolean didSomething = false;

        Element testInfoElement = XmlUtil.findSingleChildElement(benchmarkNode, "test_info");
        if (testInfoElement == null) {
            log.debug("XML Quirk: Created <{}>", "test_info");
            testInfoElement = XmlUtil.addElement(benchmarkNode, "test_info");
            didSomething = true;
        }
        Element benchmarkTestsElement = XmlUtil.findSingleChildElement(testInfoElement, "benchmark_tests");
        if (benchmarkTestsElement == null) {
            log.debug("XML Quirk: Created <{}>", "benchmark_tests");
            XmlUtil.addElement(testInfoElement, "benchmark_tests");
            didSomething = true;
        }
        Element workloadsElement = XmlUtil.findSingleChildElement(testInfoElement, "workload_sets");
        if (workloadsElement == null) {
            log.debug("XML Quirk: Created <{}>", "workload_sets");
            XmlUtil.addElement(testInfoElement, "workload_sets");
            didSomething = true;
        }

        return didSomething;
    }

    /**
     * List variant. With allowDuplicates, any non-empty list replaces workload_sets with a
     * serialization of that list alone, so previously selected types are dropped, and an empty
     * list changes nothing. Without allowDuplicates, workload_sets is rebuilt from the union only
     * when the union adds a type.
     */
    public static boolean patchTestInfoSelectedWorkloads(Logger log, Element benchmarkNode, ImmutableList<WorkloadSetType> selectedWorkloadSetsToAdd, boolean allowDuplicates) {

        boolean didSomething = false;
        Element testInfoElement = XmlUtil.getSingleChildElement(benchmarkNode, "test_info");
        Element workloadsElement = XmlUtil.getSingleChildElement(testInfoElement, "workload_sets");
        ImmutableSet<WorkloadSetType> previousSelectedWorkloadSets =
                TestInfoFromLegacyTestVersionsQuirkPlugin.getSelectedWorkloadSetsFromTestInfo(testInfoElement);
        // Example: previous {A,B} plus [B] gives the union {A,B}, which equals previous, so
        // nothing is written unless allowDuplicates is set. Adding [C] gives {A,B,C}, and the
        // element is rewritten. previousSelectedWorkloadSets is an ImmutableSet, so this view
        // stays stable while the DOM changes.
        Sets.SetView<WorkloadSetType> newSelectedSet = Sets.union(previousSelectedWorkloadSets, ImmutableSet.copyOf(selectedWorkloadSetsToAdd));

        //Replace workload list
        if ((allowDuplicates && selectedWorkloadSetsToAdd.size() > 0) ||
                (!allowDuplicates && !newSelectedSet.equals(previousSelectedWorkloadSets))) {

            log.debug("XML Quirk: replacing previous <test_info><selected_workloads>", "selected_workloads", previousSelectedWorkloadSets);
            // The old element is removed and the new one is appended, so workload_sets ends up as
            // the last child of test_info.
            XmlUtil.removeNode(workloadsElement);
            if (allowDuplicates) {
                Element serialized = TestInfoSerializer.serializeWorkloadSetTypes(benchmarkNode.getOwnerDocument(), selectedWorkloadSetsToAdd);
                workloadsElement = serialized;
                testInfoElement.appendChild(serialized);
                log.debug("XML Quirk: Legacy app info <{}> with {} added to <test_info><{}> which now has {}",
                        "selected_workloads", selectedWorkloadSetsToAdd, "workload_sets", selectedWorkloadSetsToAdd);

            } else {
                Element serialized = TestInfoSerializer.serializeWorkloadSetTypes(benchmarkNode.getOwnerDocument(), newSelectedSet);
                workloadsElement = serialized;
                testInfoElement.appendChild(serialized);
                log.debug("XML Quirk: Legacy app info <{}> with {} added to <test_info><{}> which now has {}",
                        "selected_workloads", selectedWorkloadSetsToAdd, "workload_sets", newSelectedSet);
            }
            didSomething = true;
        }
        return didSomething;
    }
    /**
     * Set variant. It replaces only when the union adds a type that is not selected yet; with
     * allowDuplicates it then writes just the given set.
     */
    public static boolean patchTestInfoSelectedWorkloads(Logger log, Element benchmarkNode, ImmutableSet<WorkloadSetType> selectedWorkloadSetsToAdd, boolean allowDuplicates) {

        boolean didSomething = false;
        Element testInfoElement = XmlUtil.getSingleChildElement(benchmarkNode, "test_info");
        Element workloadsElement = XmlUtil.getSingleChildElement(testInfoElement, "workload_sets");
        ImmutableSet<WorkloadSetType> previousSelectedWorkloadSets =
                TestInfoFromLegacyTestVersionsQuirkPlugin.getSelectedWorkloadSetsFromTestInfo(testInfoElement);
        // Example: previous {A} plus {A} gives a union equal to previous, so nothing changes even
        // with allowDuplicates. The list variant would rewrite in that case.
        Sets.SetView<WorkloadSetType> newSelectedSet = Sets.union(previousSelectedWorkloadSets, selectedWorkloadSetsToAdd);

        //Replace workload list
        if (!newSelectedSet.equals(previousSelectedWorkloadSets)) {

            log.debug("XML Quirk: replacing previous <test_info><selected_workloads>", "selected_workloads", previousSelectedWorkloadSets);
            XmlUtil.removeNode(workloadsElement);
            // Only the given set is serialized, so previously selected types that are not in it
            // are lost.
            if (allowDuplicates) {
                Element serialized = TestInfoSerializer.serializeWorkloadSetTypes(benchmarkNode.getOwnerDocument(), selectedWorkloadSetsToAdd);
                workloadsElement = serialized;
                testInfoElement.appendChild(serialized);
                log.debug("XML Quirk: Legacy app info <{}> with {} added to <test_info><{}> which now has {}",
                        "selected_workloads", selectedWorkloadSetsToAdd, "workload_sets", selectedWorkloadSetsToAdd);

            } else {
                Element serialized = TestInfoSerializer.serializeWorkloadSetTypes(benchmarkNode.getOwnerDocument(), newSelectedSet);
                workloadsElement = serialized;
                testInfoElement.appendChild(serialized);
                log.debug("XML Quirk: Legacy app info <{}> with {} added to <test_info><{}> which now has {}",
                        "selected_workloads", selectedWorkloadSetsToAdd, "workload_sets", newSelectedSet);
            }
            didSomething = true;
        }
        return didSomething;
    }

    /**
     * For each type, appends a set whose name and whose single workload name both equal the type
     * name. A type whose name already matches a set/name is skipped unless allowDuplicates is set.
     * If sets was missing, it is built detached and attached to benchmarkNode only when something
     * was added, so an empty list leaves the document unchanged.
     */
    public static boolean patchSetsWithWorkloads(Logger log, Element benchmarkNode, ImmutableList<WorkloadSetType> selectedWorkloadSetsToAdd, boolean allowDuplicates) {
        boolean didSomething = false;
        Element setsElement = XmlUtil.findSingleChildElement(benchmarkNode, "sets");
        boolean setsMissing = false;
        if (setsElement == null) {
            setsMissing = true;
            setsElement = benchmarkNode.getOwnerDocument().createElement("sets");
        }
        for (WorkloadSetType wst : selectedWorkloadSetsToAdd) {
            // Matches the exact text of a name element directly under a set child of sets.
            Element existingSetNode = XmlUtil.findSingleOrNoElementXpath(setsElement, "set/name[text()='" + wst.getName() + "']");
            if (existingSetNode != null && !allowDuplicates) { continue; }
            Element newSet = setsElement.getOwnerDocument().createElement("set");

            Element name = newSet.getOwnerDocument().createElement("name");
            Element workloadsElement = newSet.getOwnerDocument().createElement("workloads");

            Element workload = workloadsElement.getOwnerDocument().createElement("workload");
            Element wName = workload.getOwnerDocument().createElement("name");
            name.setTextContent(wst.getName());
            wName.setTextContent(wst.getName());

            newSet.appendChild(name);
            newSet.appendChild(workloadsElement);
            workloadsElement.appendChild(workload);
            workload.appendChild(wName);

            setsElement.appendChild(newSet);
            didSomething = true;
        }
        // On a newly created sets element, any child must be a set added in the loop above, so a
        // non-zero child count means there is something to attach.
        if (setsElement.getChildNodes().getLength() > 0 && setsMissing) {
            benchmarkNode.appendChild(setsElement);
            didSomething = true;
        }
        return didSomething;
    }
}
