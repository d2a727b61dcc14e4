/*
 * Implements ResultSerializer with the DOM API, turning BenchmarkRunState objects into benchmark
 * XML and back. It also handles fragments for workload sets, workload results and settings. Full
 * serialization and deserialization each come in two forms: the strict ones run the model
 * validator and throw ArielleValidationError on any error, and the "Invalid" ones skip it. Writing
 * delegates to DocumentSerializer. Reading first parses product and version, constructs the state
 * from them, then fills each section from the per-section readers. The fragment methods build or
 * parse standalone documents and check only the root element name.
 */
package com.nornetec.arielle.serialization.xml.impl;

import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.ERROR_DESERIALIZATION;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_BENCHMARK;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_PRODUCT;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_RESULT;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_SETTINGS;
import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.NODE_TEST_INFO;
import static com.nornetec.arielle.util.Pair.makePair;
import static com.nornetec.arielle.util.XmlUtil.documentToString;
import static com.nornetec.arielle.util.XmlUtil.findSingleChildElement;
import static com.nornetec.arielle.util.XmlUtil.findSingleOrNoElementXpath;
import static com.nornetec.arielle.util.XmlUtil.newDocument;
import static com.nornetec.arielle.util.XmlUtil.stringToDocument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.InstalledWorkload;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.serialization.ResultSerializer;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.Pair;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.arielle.validation.ArielleModelValidatorService;
import com.nornetec.arielle.validation.impl.ArielleModelValidatorServiceImpl;
import com.nornetec.arielle.validation.model.ArielleValidationError;
import com.nornetec.arielle.validation.model.ValidationResult;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Named
public final class JavaxDomResultXmlSerializerImpl implements ResultSerializer {

    private static final Logger log = LoggerFactory.getLogger(JavaxDomResultXmlSerializerImpl.class);

    /**
     * Built from every value Product.values() returns, so the membership test passes for each
     * product listed there. getSupportedProducts returns this same set.
     */
    public static final ImmutableSet<Product> SUPPORTED_PRODUCTS = ImmutableSet.copyOf(Product.values());

    /**
     * Initialised with a default validator instance, which both strict methods use.
     */
    @Inject
    private final ArielleModelValidatorService validatorService = new ArielleModelValidatorServiceImpl();

    /**
     * Guava's checkNotNull throws NullPointerException for a null product before the set lookup. A
     * product outside SUPPORTED_PRODUCTS gets IllegalArgumentException.
     */
    private static void checkProductSupport(Product product) {
        checkNotNull(product);
        if (!SUPPORTED_PRODUCTS.contains(product)) {
            throw new IllegalArgumentException("Cannot initialize serializer for unsupported product: " + product.getName());
        }
    }


    @Override
    public ImmutableSet<Product> getSupportedProducts() {
        return SUPPORTED_PRODUCTS;
    }

    @Override
    public Document serializeDocument(BenchmarkRunState benchmarkRunState) {
        ValidationResult validationResult = validatorService.getResult(benchmarkRunState);
        if (validationResult.hasErrors()) {
            throw new ArielleValidationError(validationResult, "Strictly refusing to serialize invalid Arielle model. "
                                                               + "Never create invalid benchmark run XML anywhere! "
                                                               + "Having internal model in invalid state is ok. ");
        }
        checkProductSupport(benchmarkRunState.getProduct());

        return DocumentSerializer.serializeDocumentInternal(benchmarkRunState);
    }

    @Override
    public Document serializeDocumentInvalid(BenchmarkRunState benchmarkRunState) {
        checkProductSupport(benchmarkRunState.getProduct());
        return DocumentSerializer.serializeDocumentInternal(benchmarkRunState);
    }

    @Override
    public BenchmarkRunState deserializeDocumentInvalid(Document document) {
        BenchmarkRunState bmRunState = deserializeDocumentInternal(document);
        return bmRunState;
    }


    @Override
    public BenchmarkRunState deserializeDocument(Document document) {
        BenchmarkRunState bmRunState = deserializeDocumentInternal(document);

        ValidationResult validationResult = validatorService.getResult(bmRunState);
        if (validationResult.hasErrors()) {
            throw new ArielleValidationError(validationResult, "Arielle model deserialized from XML is invalid."
                                                               + " Is this legacy XML"
                                                               + " and you forgot to apply QuirksMode to XML before parsing?");
        }

        return bmRunState;
    }


    /**
     * Product and version are parsed first because the BenchmarkRunState constructor needs both.
     * The test info reader also needs the product.
     */
    private BenchmarkRunState deserializeDocumentInternal(Document document) {
        Pair<Product, Version> product = parseAndDetermineProduct(document);
        BenchmarkRunState bmRunState = new BenchmarkRunState(product.first, product.second);

        // Application Info
        bmRunState.setApplicationInfo(ApplicationInfoDeserializer.deserializeApplicationInfo(document));
        Element benchmarkNode = XmlUtil.getRootElement(document, NODE_BENCHMARK);


        // Test info
        Element testInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, NODE_TEST_INFO);
        // test_info is mandatory, and its absence throws SerializationException after application
        // info has already been read. The section readers below receive the whole document rather
        // than this element, so the element only gates whether they run.
        if (testInfoNode != null) {
            ImmutableList<BenchmarkTestInfoItem> benchmarkTestInfoItems = TestInfoDeserializer.deserializeBenchmarkTestInfo(document, product.first);
            // Empty results are not stored, so the fields keep whatever the constructor set
            // instead of being overwritten with empty collections.
            if (!benchmarkTestInfoItems.isEmpty()) {
                bmRunState.setBenchmarkTestInfoItems(benchmarkTestInfoItems);
            }
            ImmutableSet<WorkloadSetType> workloadSetTypes = TestInfoDeserializer.deserializeWorkloadSetType(document);
            if (!workloadSetTypes.isEmpty()) {
                bmRunState.setSelectedWorkloadSetTypes(workloadSetTypes);
            }
            ImmutableSet<InstalledWorkload> installedWorkloads = TestInfoDeserializer.deserializeInstalledWorkloads(document);
            if (!installedWorkloads.isEmpty()) {
                bmRunState.setInstalledWorkloads(installedWorkloads);
            }

            // Workload sets
            ImmutableList<WorkloadSet> sets = WorkloadSetDeserializer.deserializeWorkloadSets(bmRunState, document);
            if (!sets.isEmpty()) {
                bmRunState.setSets(sets);
            }

            // Benchmark results
            ImmutableList<BenchmarkResult> results = BenchmarkResultsSerializer.deserializeBenchmarkResults(document);
            if (!results.isEmpty()) {
                bmRunState.setResults(results);
            }

            //setting
            ImmutableList<ConcreteSetting> settings = SettingsSerializer.deserializeSettings(document);
            if (!settings.isEmpty()) {
                bmRunState.setSettings(settings);
            }

            //  Benchmark run errors
            bmRunState.setRunErrors(BenchmarkRunErrorsSerializer.deserializeRunErrors(document));

            // Deserialize execution state
            bmRunState.setBmRunExecutionState(BmRunExecutionStateSerializer.deserializeBmRunExecutionState(document));
        } else {
            throw new SerializationException(ERROR_DESERIALIZATION + ": No tag test_info found for " + NODE_BENCHMARK);
        }
        return bmRunState;
    }

    private Pair<Product, Version> parseAndDetermineProduct(Document document) {
        Product parsedProduct;
        Version parsedVersion;
        Element benchmarkNode = XmlUtil.getRootElement(document, NODE_BENCHMARK);
        Element productNode = findSingleChildElement(benchmarkNode, NODE_PRODUCT);
        // Picks the value sibling of the name element whose text is application_version. For
        // example, application_info/info holding name "application_version" and value X yields
        // version X. Without such an entry the version falls back to "0.0".
        Element versionNode = findSingleOrNoElementXpath(benchmarkNode, "application_info/info/name[text()=\"application_version\"]/../value");
        if (productNode == null) {
            parsedProduct = Product.UNKNOWN;
        } else {
            parsedProduct = Product.tryParseProductByShortName(productNode.getTextContent());
        }

        if (versionNode == null) {
            parsedVersion = new Version("0.0");
        } else {
            parsedVersion = new Version(versionNode.getTextContent());
        }
        // Runs after both values are parsed, so a product the short-name lookup cannot resolve is
        // rejected here if it is null or unsupported.
        checkProductSupport(parsedProduct);
        return makePair(parsedProduct, parsedVersion);
    }

    @Override
    public WorkloadSet deserializeWorkloadSet(Element workloadSetXml) {
        try {
            return WorkloadSetDeserializer.deserializeWorkloadSet(null, workloadSetXml);
        } catch (RuntimeException e) {
            log.error("Could not deserialize {}", documentToString(workloadSetXml), e);
            throw e;
        }
    }

    @Override
    public Element serializeWorkloadSet(WorkloadSet workloadSet) {
        // The returned element belongs to a new Document, so placing it in another document
        // requires importNode or adoptNode.
        Document doc = XmlUtil.newDocument();
        doc.appendChild(WorkloadSetSerializer.serializeWorkloadSet(doc, workloadSet));
        return doc.getDocumentElement();
    }

    @Override
    public String serializeWorkloadResult(WorkloadResult result) {
        // Wraps the single result element in its own document and returns the document's text.
        Document doc = newDocument();
        doc.appendChild(WorkloadsSerializer.serializeResult(doc, result));
        return documentToString(doc);
    }

    @Override
    public List<ConcreteSetting> deserializeSettingsXml(String settingsXml) {

        // Parse failures come from XmlUtil.stringToDocument. The root check below handles
        // well-formed XML, returning an empty list when the root is not settings.
        Document document = stringToDocument(settingsXml);

        Element settingsNode = document.getDocumentElement();
        if (settingsNode != null && settingsNode.getNodeName().equals(NODE_SETTINGS)) {

            return SettingsSerializer.deserializeSettings(settingsNode);
        } else {
            return ImmutableList.of();
        }
    }

    @Override
    public WorkloadResult deserializeWorkloadResult(String xmlString) {
        Document document = XmlUtil.stringToDocument(xmlString);
        Element resultNode = document.getDocumentElement();
        // Unlike the settings reader, a root other than result throws IllegalArgumentException
        // instead of returning an empty value.
        if (resultNode != null && resultNode.getNodeName().equals(NODE_RESULT)) {
            return ResultsDeserializer.deserializeWorkloadResult(resultNode);
        } else {
            throw new IllegalArgumentException("could not read " + "xml as a workload result");
        }
    }

    @Override
    public String serializeSettings(List<ConcreteSetting> settings) {
        // Builds a fresh document whose root is the serialized settings list and returns its text.
        Document doc = newDocument();
        doc.appendChild(SettingsSerializer.serializeSettings(doc, settings));
        return documentToString(doc);
    }
}
