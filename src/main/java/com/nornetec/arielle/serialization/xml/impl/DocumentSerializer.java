/*
 * Builds a DOM document from a BenchmarkRunState, producing either the full run XML or a reduced
 * definition document. The full form writes the benchmark root and then hands each section to a
 * per-section serializer in a fixed order. It skips application info when it is null and skips
 * several collection sections when they are empty. The definition form writes only test info and
 * the names of all workloads as selected workloads. Each method creates its own Document and
 * returns it to the caller.
 */
package com.nornetec.arielle.serialization.xml.impl;

import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.ATTRIBUTE_SELECTED_WORKLOAD_NAME;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_APPLICATION_INFO;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_BENCHMARK;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_PRODUCT;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_SELECTED_WORKLOAD;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_SELECTED_WORKLOADS;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_TEST_INFO;

import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.InstalledWorkload;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DocumentSerializer {

    /**
     * Children are appended in a fixed order: product, application_info, test_info, sets,
     * settings, run errors, results, execution state. That order is the element order of the
     * output. The product's getShortName is called without a null test. The serializer class in
     * this package calls checkProductSupport before coming here, and that method rejects null.
     */
    static Document serializeDocumentInternal(final BenchmarkRunState bmRunState) {
        Product product = bmRunState.getProduct();
        Document document = XmlUtil.newDocument();
        Element benchmarkNode = XmlUtil.addElement(document, NODE_BENCHMARK);
        Element productNode = document.createElement(NODE_PRODUCT);
        // The reader passes this text to Product.tryParseProductByShortName, so the short name
        // written here must be one that method maps back.
        productNode.setTextContent(product.getShortName());
        benchmarkNode.appendChild(productNode);

        ApplicationInfo applicationInfo = bmRunState.getApplicationInfo();
        // A null application info writes no application_info element at all.
        if (applicationInfo != null) {
            benchmarkNode.appendChild(ApplicationInfoSerializer.serializeApplicationInfo(document, applicationInfo));
        }

        // test_info is always written, even when its lists are empty, because deserialization
        // throws SerializationException when this element is missing.
        Element testInfoNode = document.createElement(NODE_TEST_INFO);
        List<BenchmarkTestInfoItem> benchmarkTestInfoItems = bmRunState.getBenchmarkTestInfoItems();
        testInfoNode.appendChild(TestInfoSerializer.serializeBenchmarkTestInfoItems(document, benchmarkTestInfoItems));
        ImmutableSet<WorkloadSetType> workloadSetTypes = bmRunState.getSelectedWorkloadSetTypes();
        testInfoNode.appendChild(TestInfoSerializer.serializeWorkloadSetTypes(document, workloadSetTypes));
        ImmutableSet<InstalledWorkload> installedWorkloads = bmRunState.getInstalledWorkloads();
        // installed_workloads is omitted when empty. On reading, an empty result leaves the
        // state's installed workloads unset.
        if (!installedWorkloads.isEmpty()) {
            testInfoNode.appendChild(TestInfoSerializer.serializeInstalledWorkloads(document, installedWorkloads));
        }
        benchmarkNode.appendChild(testInfoNode);

        List<WorkloadSet> workloadSets = bmRunState.getSets();
        // Sets, settings, run errors and results are each written only when non-empty, so an empty
        // collection produces no wrapper element.
        if (!workloadSets.isEmpty()) {
            benchmarkNode.appendChild(WorkloadSetSerializer.serializeWorkloadSets(document, workloadSets));
        }

        ImmutableList<ConcreteSetting> settings = bmRunState.getSettings();
        if (!settings.isEmpty()) {
            benchmarkNode.appendChild(SettingsSerializer.serializeSettings(document, settings));
        }

        ImmutableList<BenchmarkRunError> runErrors = bmRunState.getRunErrors();
        if (!runErrors.isEmpty()) {
            benchmarkNode.appendChild(BenchmarkRunErrorsSerializer.serializeRunErrors(document, runErrors));
        }

        ImmutableList<BenchmarkResult> benchmarkResults = bmRunState.getResults();
        if (!benchmarkResults.isEmpty()) {
            benchmarkNode.appendChild(BenchmarkResultsSerializer.serializeBenchmarkResults(document, product, benchmarkResults));
        }

        // Execution state is written unconditionally as the last child of the root.
        benchmarkNode.appendChild(BmRunExecutionStateSerializer.serializeBmRunExecutionState(document, bmRunState.getBmRunExecutionState()));

        return document;
    }

    /**
     * Writes no product element, so reading this document through the full deserializer would find
     * no product node and fall back to Product.UNKNOWN. Here test_info comes before
     * application_info, the reverse of the full form.
     */
    public static Document serializeDefinitionDocument(BenchmarkRunState runState) {
        Document doc = XmlUtil.newDocument();
        // Sets the standalone flag that DOM writers emit in the XML declaration.
        doc.setXmlStandalone(true);
        Element benchmarkNode = XmlUtil.addElement(doc, NODE_BENCHMARK);
        Element testInfoNode = XmlUtil.addElement(benchmarkNode, NODE_TEST_INFO);
        List<BenchmarkTestInfoItem> benchmarkTestInfoItems = runState.getBenchmarkTestInfoItems();

        // Uses the overload with a trailing true, unlike the two-argument call in the full
        // serializer.
        testInfoNode.appendChild(TestInfoSerializer.serializeBenchmarkTestInfoItems(doc, benchmarkTestInfoItems, true));
        Element applicationInfoNode = XmlUtil.addElement(benchmarkNode, NODE_APPLICATION_INFO);
        Element selectedWorkloadsNode = XmlUtil.addElement(applicationInfoNode, NODE_SELECTED_WORKLOADS);

        // Writes one selected_workload per entry of getAllWorkloads, carrying only the workload
        // type's name. Duplicate entries in that list yield duplicate elements.
        for (Workload workload : runState.getAllWorkloads()) {
            Element selectedWorkloadNode = XmlUtil.addElement(selectedWorkloadsNode, NODE_SELECTED_WORKLOAD);
            selectedWorkloadNode.setAttribute(ATTRIBUTE_SELECTED_WORKLOAD_NAME, workload.getType().getName());
        }

        return doc;
    }

}
