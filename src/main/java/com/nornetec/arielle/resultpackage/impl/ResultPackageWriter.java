/*
 * Writes a benchmark run into a zip result file and builds default result file paths. Callers set
 * the run state and optional inputs through the setters, then call writeTo, which checks that the
 * target or its parent directory is writable and writes Arielle.xml, Result.xml, SI.xml, optional
 * hash, log and monitoring entries, and finally every EXTRA_FILE output found in the run. Most
 * entries sit in their own try block, so a failure there is logged and the remaining entries are
 * still attempted; an IOException that escapes them makes writeTo return null. The static helpers
 * derive a per-product folder under the user's home directory and a timestamped file name.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.benchmarkresult.ExportService;
import com.nornetec.arielle.benchmarkresult.impl.ExportServiceImpl;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadOutput;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.OutputItemType;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class ResultPackageWriter {

    private static final Logger logger = LoggerFactory.getLogger(ResultPackageWriter.class);
    /**
     * Serializer that produces the Arielle.xml entry from runState.
     */
    private static final JavaxDomResultXmlSerializerImpl reader = new JavaxDomResultXmlSerializerImpl();

    /**
     * Hyphens stand in for the colons and the dot of an ISO time so the name is valid on FAT file
     * systems; a time of 14:05:09.123 is rendered as T14-05-09-123.
     */
    private static final String ISO_TIMESTAMP_FORMAT_FAT_FRIENDLY = "yyyy-MM-dd'T'HH-mm-ss-SSS";
    private static final String RESULT_FILE_SUFFIX = ".zip";

    /**
     * Must be set before writeTo: WriteExtraFilesToZip walks it outside any Throwable handler.
     */
    private BenchmarkRunState runState;
    private File monitoringCsv;
    private File rawMonitoringData;
    private Document systemInfoDocument;
    /**
     * When non-null, used for SI.xml instead of systemInfoDocument.
     */
    private byte[] systemInfoBytes;
    private byte[] resultPackageHashBytes;
    private byte[] resultPackageLogBytes;

    public BenchmarkRunState getRunState() {
        return runState;
    }

    public void setRunState(BenchmarkRunState runState) {
        this.runState = runState;
    }

    public File getMonitoringCsv() {
        return monitoringCsv;
    }

    public void setMonitoringCsv(File monitoringCsv) {
        this.monitoringCsv = monitoringCsv;
    }

    public File getRawMonitoringData() {
        return rawMonitoringData;
    }

    public void setRawMonitoringData(File rawMonitoringData) {
        this.rawMonitoringData = rawMonitoringData;
    }

    public Document getSystemInfoDocument() {
        return systemInfoDocument;
    }

    public void setSystemInfoDocument(Document systemInfoDocument) {
        this.systemInfoDocument = systemInfoDocument;
    }

    public void setSystemInfoBytes(byte[] systemInfoBytes) {
        this.systemInfoBytes = systemInfoBytes;
    }

    public void setResultPackageLogBytes(byte[] logBytes) {this.resultPackageLogBytes = logBytes;}

    public void setResultPackageHashBytes(byte[] hashBytes) {
        this.resultPackageHashBytes = hashBytes;
    }

    public File writeTo(File resultFile) {
        // The default leaves out the log entry even when log bytes were set.
        return writeTo(resultFile, false);
    }

    public File writeTo(File resultFile, boolean addLogFile) {
        logger.trace("storing result to {} with monitoring csv from {} and monitoring json from {}",
                resultFile, monitoringCsv, rawMonitoringData);
        // Returns null without creating anything when the target cannot be written.
        if (!checkAccess(resultFile)) {
            return null;
        }
        try {
            OutputStream fout = new FileOutputStream(resultFile);
            ZipOutputStream zout = new ZipOutputStream(fout);
            try {
                writeEntry(zout, "Arielle.xml", reader.serializeDocumentInvalid(runState));
            } catch (Throwable t) {
                logger.error("could not write Arielle.xml", t);
            }
            try {

                // Result.xml comes from wrapping the run in a MobileResultPackageAsModels and
                // exporting that single package as XML.
                ResultPackageAsModels resultPackage = new MobileResultPackageAsModels(runState);

                ExportService exportService = new ExportServiceImpl();
                byte[] resultBytes = exportService.exportAsXml(ImmutableList.of(resultPackage), null);

                writeEntry(zout, "Result.xml", new ByteArrayInputStream(resultBytes));

            } catch (Throwable t) {
                logger.error("could not write Result.xml", t);
            }
            try {
                if (null != systemInfoBytes)
                    writeEntry(zout, "SI.xml", systemInfoBytes);
                else
                    writeEntry(zout, "SI.xml", systemInfoDocument);
            } catch (Throwable t) {
                logger.error("could not write SI.xml", t);
            }

            if (null != resultPackageHashBytes) {
                try {
                    writeEntry(zout, "hash.txt", ByteSource.wrap(resultPackageHashBytes).openStream());
                } catch (Throwable t) {
                    logger.error("could not write hash.txt", t);
                }
            }

            // The log entry needs both stored log bytes and addLogFile set to true.
            if (null != resultPackageLogBytes && addLogFile ) {
                try {
                    writeEntry(zout, "product-info-level.log", ByteSource.wrap(resultPackageLogBytes).openStream());
                } catch (Throwable t) {
                    logger.error("could not write product-info-level.log", t);
                }
            }

            if (null != monitoringCsv) {
                try {
                    FileInputStream monitoringInputStream = new FileInputStream(monitoringCsv);
                    writeEntry(zout, "Monitoring.csv", monitoringInputStream);
                    // writeEntry already closed this stream; closing a FileInputStream a second
                    // time has no effect.
                    monitoringInputStream.close();
                } catch (Throwable t) {
                    logger.error("could not write Monitoring.csv", t);
                }
            } else {
                logger.info("Cannot write Monitoring.csv, no data available");
            }
            if (null != rawMonitoringData) {
                try {
                    FileInputStream monitoringInputStream = new FileInputStream(rawMonitoringData);
                    writeEntry(zout, "RawMonitoringData.json", monitoringInputStream);
                    monitoringInputStream.close();
                } catch (Throwable t) {
                    logger.error("could not write RawMonitoringData.json", t);
                }
            } else {
                logger.info("Cannot write RawMonitoringData.json, no data available");
            }

            // Runs outside any per-entry handler, so an IOException from opening an extra file
            // ends writeTo with null before the archive is finished.
            WriteExtraFilesToZip(zout);

            // finish writes the zip central directory; an archive written without it cannot be
            // read back as a zip.
            zout.finish();
            zout.flush();
            fout.flush();
            zout.close();
            fout.close();
            // resultFile.length() is read after the streams are closed, so it reports the size of
            // the finished archive.
            logger.trace("stored result to {}, total size {} bytes", resultFile, resultFile.length());
        } catch (IOException e) {
            logger.error("failed to write result file", e);
            return null;
        }
        return resultFile;
    }

    /**
     * Walks sets, workloads, results and outputs; each EXTRA_FILE output holds a file name inside
     * the run's temp directory, and that file is copied into an entry with the same name.
     */
    private void WriteExtraFilesToZip(ZipOutputStream zout) throws IOException {
        //search for workload outputs of type Extra File
        for (WorkloadSet workloadSet : runState.getSets()) {
            for (Workload workload : workloadSet.getWorkloads()) {
                for (WorkloadResult workloadResult : workload.getResults()) {
                    for (WorkloadOutput workloadOutput : workloadResult.getOutputs()) {
                        if (workloadOutput.getType() == OutputItemType.EXTRA_FILE) {
                            //this file is to be added to the zip, read it from the temp dir (using the filename) into an entry of the same name
                            String file = runState.getTempDirectory() + File.separator + workloadOutput.getValue();
                            // Opened outside the try, so a missing file throws
                            // FileNotFoundException up to writeTo instead of being logged and
                            // skipped.
                            FileInputStream fis = new FileInputStream(file);
                            try {
                                writeEntry(zout, workloadOutput.getValue(), fis);
                            } catch (Throwable t) {
                                // A failure while copying is logged and the walk continues with
                                // the next output; the finally still closes the input.
                                logger.error("could not write " + file, t);
                            } finally {
                                fis.close();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For a new file, the parent directory is created when absent and must be writable; for an
     * existing file, the file itself must be writable. A target whose parent folder is missing and
     * cannot be created returns false after a warning.
     */
    private static boolean checkAccess(File internal) {
        if (!internal.exists()) {
            File parentFile = internal.getAbsoluteFile().getParentFile();
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                logger.warn("unable to create result.zip, could not create parent path: {}", parentFile.getAbsolutePath());
                return false;
            } else if (!parentFile.canWrite()) {
                logger.warn("unable to create result.zip, can not write to given path (parent directory write access denied): {}", internal.getAbsolutePath());
                return false;
            }
        } else if (!internal.canWrite()) {
            logger.warn("unable to create result.zip, can not write to given path: {}", internal.getAbsolutePath());
            return false;
        }
        return true;
    }

    /**
     * Closes the given stream after copying, so callers need not close it themselves.
     */
    private static void writeEntry(ZipOutputStream zout, String entryName, InputStream stream) throws IOException {
        zout.putNextEntry(new ZipEntry(entryName));
        ByteStreams.copy(stream, zout);
        zout.flush();
        zout.closeEntry();
        stream.close();
    }


    /**
     * The document is turned into bytes through XmlUtil and written as the entry's whole content.
     */
    private static void writeEntry(ZipOutputStream zout, String entryName, Document document) throws IOException {
        zout.putNextEntry(new ZipEntry(entryName));
        zout.write(XmlUtil.documentToByteArray(document));
        zout.flush();
        zout.closeEntry();
    }

    private static void writeEntry(ZipOutputStream zout, String entryName, byte[] entryBytes)
                throws IOException {
        zout.putNextEntry(new ZipEntry(entryName));
        zout.write(entryBytes);
        zout.flush();
        zout.closeEntry();
    }

    public static File getDefaultAutomationResultFile(Product product) {
        return getDefaultAutomationResultFile(product, DateTime.now());
    }

    public static File getDefaultAutomationResultFile(Product product, DateTime time) {
        // The name is the product's short name, "-result-", the FAT-friendly timestamp and ".zip",
        // placed in the per-product folder.
        return new File(getAutomationResultFileStoreCanonical(product),
                product.getShortName() + "-result-" + getFatFriendlyTimestamp(time) + RESULT_FILE_SUFFIX);
    }

    public static File getAutomationResultFileStoreCanonical(Product product) {
        // The folder is user.home joined with the product's full name from getName, not the short
        // name used in file names, then canonicalized and given a trailing separator.
        return ensureTrailingSeparator(canonicalize(new File(System.getProperty("user.home"), product.getName())));
    }

    private static String getFatFriendlyTimestamp(DateTime time) {
        return time.toString(ISO_TIMESTAMP_FORMAT_FAT_FRIENDLY);
    }

    private static File ensureTrailingSeparator(File input) {
        String path = input.toString();
        // Appends File.separator only when the path does not already end with one.
        if (path.charAt(path.length() - 1) != File.separatorChar) {
            path += File.separator;
        }
        return new File(path);
    }
    
    public static File canonicalize(File input) {
        try {
            // An IOException from getCanonicalFile is logged and rethrown unchecked, so callers of
            // the path helpers see a RuntimeException instead of a checked exception.
            return input.getCanonicalFile();
        } catch (IOException e) {
            String message = "Failed to canonicalize file path " + input;
            logger.error(message);
            throw new RuntimeException(message, e);
        }
    }
}
