/*
 * Opens a result package supplied as zip bytes at three levels: raw files, raw XML built on those
 * files, and full models. Every path starts with a ResultPackageAsRawFilesFromZip; the XML level
 * wraps it in ResultPackageAsRawXmlFromFiles, and the model level passes both to
 * ResultPackageAsModelsFromZip together with the static serializers, this instance's quirks mode
 * and parsed monitoring data. Monitoring data comes from the raw-monitoring JSON first and from
 * the monitoring CSV only when the JSON yields null, so it can end up null. The quirks mode can be
 * replaced per instance with setUsedQuirksMode.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.quirks.QuirksMode;
import com.nornetec.arielle.quirks.impl.QuirksModeImpl;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawFiles;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawXml;
import com.nornetec.arielle.resultpackage.ResultPackageOpenService;
import com.nornetec.arielle.serialization.ResultSerializer;
import com.nornetec.arielle.serialization.SystemInfoSerializer;
import com.nornetec.arielle.serialization.SystemInfoXmlSerializer;
import com.nornetec.arielle.serialization.json.impl.SystemInfoSerializerImpl;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.nornetec.arielle.serialization.xml.impl.SystemInfoXmlSerializerImpl;
import com.nornetec.arielle.util.JsonUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteSource;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultPackageOpenServiceImpl implements ResultPackageOpenService {

    private static final Logger log = LoggerFactory.getLogger(ResultPackageOpenServiceImpl.class);

    private static final SystemInfoXmlSerializer systemInfoSerializer = new SystemInfoXmlSerializerImpl();
    private static final SystemInfoSerializer mobileSystemInfoSerializer = new SystemInfoSerializerImpl();
    private static final SystemInfoSerializer servermarkSystemInfoSerializer = new SystemInfoSerializerImpl();
    private static final ResultSerializer resultSerializer = new JavaxDomResultXmlSerializerImpl();
    private static final QuirksMode quirksMode = new QuirksModeImpl();
    /**
     * Starts as the shared default; getModels reads this field on each call, so a value set
     * through setUsedQuirksMode applies to every later openZip call on this instance.
     */
    private QuirksMode usedQuirksMode = quirksMode;

    @Override
    public ResultPackageAsModelsFromZip openZip(ByteSource zipFileBytes, String sourceId) {
        // Without a product argument, the raw files are opened with Product.UNKNOWN by the
        // two-argument openZipAsRawFiles.
        ResultPackageAsRawFiles rawFiles = openZipAsRawFiles(zipFileBytes, sourceId);
        ResultPackageAsRawXml xmls = new ResultPackageAsRawXmlFromFiles(rawFiles);
        return getModels(rawFiles, xmls);
    }

    public void setUsedQuirksMode(QuirksMode usedQuirksMode) {
        this.usedQuirksMode = usedQuirksMode;
    }

    @Override
    public ResultPackageAsRawFilesFromZip openZipAsRawFiles(ByteSource zipFileBytes, String sourceId) {
        return new ResultPackageAsRawFilesFromZip(zipFileBytes, Product.UNKNOWN, sourceId);
    }

    @Override
    public ResultPackageAsRawXmlFromFiles openZipAsRawXml(ByteSource zipFileBytes, String sourceId) {
        ResultPackageAsRawFiles rawFiles = openZipAsRawFiles(zipFileBytes, sourceId);
        return new ResultPackageAsRawXmlFromFiles(rawFiles);
    }

    @Override
    public ResultPackageAsModelsFromZip openZip(ByteSource zipFileBytes, Product product, String sourceId) {
        ResultPackageAsRawFiles rawFiles = openZipAsRawFiles(zipFileBytes, product, sourceId);
        // With a product, it is handed to both the raw-file wrapper and the raw-XML wrapper.
        ResultPackageAsRawXml xmls = new ResultPackageAsRawXmlFromFiles(rawFiles, product);
        return getModels(rawFiles, xmls);
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public ResultPackageAsRawFilesFromZip openZipAsRawFiles(ByteSource zipFileBytes, Product product, String sourceId) {
        return new ResultPackageAsRawFilesFromZip(zipFileBytes, product, sourceId);
    }

    @Override
    public ResultPackageAsRawXmlFromFiles openZipAsRawXml(ByteSource zipFileBytes, Product product, String sourceId) {
        ResultPackageAsRawFiles rawFiles = openZipAsRawFiles(zipFileBytes, product, sourceId);
        return new ResultPackageAsRawXmlFromFiles(rawFiles);
    }

    private ResultPackageAsModelsFromZip getModels(ResultPackageAsRawFiles rawFiles, ResultPackageAsRawXml xmls) {
        // May be null when neither the JSON nor the CSV monitoring data could be read; the models
        // object receives it as is.
        ImmutableMap<String, ImmutableList<Double>> rawMonitoringData = getRawMonitoringData(rawFiles);

        return new ResultPackageAsModelsFromZip(rawFiles, xmls, rawMonitoringData, usedQuirksMode,
                systemInfoSerializer, mobileSystemInfoSerializer, servermarkSystemInfoSerializer,
                resultSerializer);
    }

    /**
     * @return {@code null} if no data is available or it can't be deserialized.
     */
    private ImmutableMap<String, ImmutableList<Double>> getRawMonitoringData(ResultPackageAsRawFiles rawFiles) {
        // JSON is tried first; the CSV is parsed only when the JSON step returned null, so a JSON
        // file that deserializes to a map wins even when a CSV is also present.
        ImmutableMap<String, ImmutableList<Double>> rawMonitoringData = getRawMonitoringDataFromJson(rawFiles);
        if (rawMonitoringData == null) {
            rawMonitoringData = getRawMonitoringDataFromCsv(rawFiles);
        }
        return rawMonitoringData;
    }

    private ImmutableMap<String, ImmutableList<Double>> getRawMonitoringDataFromJson(ResultPackageAsRawFiles rawFiles) {
        ImmutableMap<String, ImmutableList<Double>> rawMonitoringData = null;
        try {
            // The anonymous TypeReference subclass keeps the full generic type at runtime, so
            // Jackson knows to build a map of string keys to lists of doubles.
            TypeReference<ImmutableMap<String, ImmutableList<Double>>> typeRef = new TypeReference<ImmutableMap<String, ImmutableList<Double>>>() {
            };
            // Any exception here is caught and logged only at trace level, leaving the result null
            // so the CSV fallback runs.
            rawMonitoringData = JsonUtil.getCommonCommonMapper().readValue(rawFiles.getRawMonitoringData(), typeRef);
        } catch (Exception e) {
            // No data (The file was missing or otherwise didn't seem to deserialize)
            log.trace("Failed to deserialize raw monitoring data json", e);
        }
        return rawMonitoringData;
    }

    private ImmutableMap<String, ImmutableList<Double>> getRawMonitoringDataFromCsv(ResultPackageAsRawFiles rawFiles) {
        try {
            // Builders are gathered in a HashMap keyed by the shortened name, so the order of the
            // finished map follows HashMap iteration rather than the order of the series.
            HashMap<String, ImmutableList.Builder<Double>> listBuilderMap = new HashMap<>();

            byte[] monitoringDataBytes = rawFiles.getMonitoringData();
            MonitoringData monitoringData = MonitoringData.fromRawData(monitoringDataBytes);
            for (Map.Entry<SeriesKey, Series> entry : monitoringData.getSeriesMap().entrySet()) {

                // Keep the raw key name up to and including its final colon.
                String rawKeyName = entry.getKey().getName();
                int lastColonIx = rawKeyName.lastIndexOf(':');
                // For "cpu:0:load" lastIndexOf returns 5 and the key becomes "cpu:0:"; a name with
                // no colon gives -1 and is kept whole.
                String keyName = 0 <= lastColonIx ? rawKeyName.substring(0, lastColonIx + 1) : rawKeyName;

                ImmutableList.Builder<Double> list = ImmutableList.builder();
                // put replaces any earlier builder under the same key, so when two series shorten
                // to the same name, such as "cpu:0:load" and "cpu:0:freq", only the samples of the
                // one iterated later are kept.
                listBuilderMap.put(keyName, list);

                Series series = entry.getValue();
                for (int i = 0; i < series.size(); i++) {
                    try {
                        // NaN samples are dropped and samples whose parsing throws
                        // NumberFormatException are skipped, so a list can be shorter than its
                        // series or even empty.
                        double sample = series.getDoubleValue(i);
                        if (!Double.isNaN(sample)) {
                            list.add(sample);
                        }
                    } catch (NumberFormatException e) {
                        //NOP
                    }
                }
            }

            // Each builder is frozen into an ImmutableList only after all series are read, because
            // a key's builder may still be replaced while looping.
            ImmutableMap.Builder<String, ImmutableList<Double>> listMapBuilder = ImmutableMap.builder();
            for (Map.Entry<String, ImmutableList.Builder<Double>> entry : listBuilderMap.entrySet()) {
                listMapBuilder.put(entry.getKey(), entry.getValue().build());
            }

            return listMapBuilder.build();
        } catch (Exception e) {
            // Any exception while reading or parsing the CSV logs an error and returns null
            // instead of a partial map.
            log.error("Failed to parse monitoring data csv", e);
            return null;
        }
    }

}
