/*
 * Turns system-info XML, result XML and optional mobile and servermark system-info payloads into
 * one ResultPackageAsModels. Each getPackage overload only parses its XML inputs into DOM
 * documents, from strings or from bytes, and hands everything to getResultPackageAsModels. That
 * method first applies quirks handling to the result document for the given product, then
 * deserializes each system-info source, leaving a part null when it throws SerializationException.
 * The result document is deserialized last, and a failure there is not caught. The serializers and
 * the quirks handler are static, so all instances share them.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.si.SystemInfoXmlModel;
import com.nornetec.arielle.model.systeminfoservermark.SystemInfoServermark;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.QuirksMode;
import com.nornetec.arielle.quirks.impl.QuirksModeImpl;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.nornetec.arielle.resultpackage.ResultPackageFactory;
import com.nornetec.arielle.serialization.ResultSerializer;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.serialization.SystemInfoSerializer;
import com.nornetec.arielle.serialization.SystemInfoXmlSerializer;
import com.nornetec.arielle.serialization.json.impl.SystemInfoSerializerImpl;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.nornetec.arielle.serialization.xml.impl.SystemInfoXmlSerializerImpl;
import com.nornetec.arielle.util.XmlUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class ResultPackageFactoryImpl implements ResultPackageFactory {

    private static final Logger log = LoggerFactory.getLogger(ResultPackageFactoryImpl.class);

    private static final SystemInfoXmlSerializer systemInfoSerializer = new SystemInfoXmlSerializerImpl();
    private static final SystemInfoSerializer mobileSystemInfoSerializer = new SystemInfoSerializerImpl();
    private static final SystemInfoSerializer servermarkSystemInfoSerializer = new SystemInfoSerializerImpl();
    private static final ResultSerializer resultSerializer = new JavaxDomResultXmlSerializerImpl();
    private static final QuirksMode quirksMode = new QuirksModeImpl();

    /**
     * String-based variant with all inputs; unlike the three-argument overload it does not load
     * the test db before parsing.
     */
    @Override
    @Deprecated
    public ResultPackageAsModels getPackage(String siXml,
                                            byte[] mobileSystemInfoData,
                                            byte[] servermarkSystemInfoData,
                                            String resultXml,
                                            Product product,
                                            String sourceId) {

        Document systemInfoDocument = XmlUtil.stringToDocument(siXml);
        Document resultDocument = XmlUtil.stringToDocument(resultXml);

        return getResultPackageAsModels(resultDocument, systemInfoDocument, mobileSystemInfoData, servermarkSystemInfoData, product, sourceId);
    }

    @Override
    public ResultPackageAsModels getPackage(byte[] siXmlBytes,
                                            byte[] mobileSystemInfoData,
                                            byte[] servermarkSystemInfoData,
                                            byte[] resultXmlBytes,
                                            Product product,
                                            String sourceId) {

        // Same flow as the String overload, except the XML is parsed straight from bytes.
        Document systemInfoDocument = XmlUtil.byteArrayToDocument(siXmlBytes);
        Document resultDocument = XmlUtil.byteArrayToDocument(resultXmlBytes);

        return getResultPackageAsModels(resultDocument, systemInfoDocument, mobileSystemInfoData, servermarkSystemInfoData, product, sourceId);
    }

    @Override
    @Deprecated
    public ResultPackageAsModels getPackage(String siXml, String resultXml, Product product) {

        // load the test db before the documents are parsed
        TestDb.loadAllBenchmarkTests();

        Document systemInfoDocument = XmlUtil.stringToDocument(siXml);
        Document resultDocument = XmlUtil.stringToDocument(resultXml);

        // This overload has no mobile or servermark payloads and no source id, so all three are
        // passed on as null.
        return getResultPackageAsModels(resultDocument, systemInfoDocument, null, null, product, null);
    }

    private ResultPackageAsModels getResultPackageAsModels(Document resultDocument, Document systemInfoDocument, byte[] mobileSystemInfoData, byte[] servermarkSystemInfoData, Product product, String sourceId) {
        // Runs before the result document is deserialized below, so whatever handleQuirks does to
        // resultDocument for this product is in place first; the system-info document is not
        // passed to it.
        quirksMode.handleQuirks(resultDocument, product);

        // Stays null when deserialization throws SerializationException, so the package is still
        // built from result data alone; other exception types are not caught and reach the caller.
        SystemInfoXmlModel systemInfo = null;
        try {
            systemInfo = systemInfoSerializer.deserializeDocument(systemInfoDocument);
        } catch (SerializationException e) {
            log.warn("Invalid SystemInfo XML found! Continuing export with only result data.");
        }

        MobileSystemInfo mobileSystemInfo = null;
        try {
            mobileSystemInfo = mobileSystemInfoSerializer.deserialize(mobileSystemInfoData);
        } catch (SerializationException e) {
            log.warn("Invalid Mobile SystemInfo json found! Continuing export with only result data.");
        }

        // Same pattern as the mobile block: a SerializationException leaves this model null and
        // the export continues.
        SystemInfoServermark servermarkSystemInfo = null;
        try {
            servermarkSystemInfo = servermarkSystemInfoSerializer.deserializeServermarkSysteminfo(servermarkSystemInfoData);
        } catch (SerializationException e) {
            log.warn("Invalid Mobile SystemInfo json found! Continuing export with only result data.");
        }

        // Not wrapped in a try, so any exception from deserializing the result data reaches the
        // caller.
        BenchmarkRunState bmRunState = resultSerializer.deserializeDocument(resultDocument);
        // Any of the three system-info models may be null here, depending on which
        // deserializations failed above.
        return new SimpleResultPackageAsModels(bmRunState, systemInfo, mobileSystemInfo, servermarkSystemInfo, sourceId);
    }
}
