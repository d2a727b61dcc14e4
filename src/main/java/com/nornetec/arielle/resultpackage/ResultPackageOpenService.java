/*
 * Opens a zipped result package supplied as a Guava ByteSource into one of three views: parsed
 * models, raw file bytes, or raw XML documents. Each view has a current method that takes only the
 * data and a source id, and a deprecated overload that also takes an explicit Product.
 */
package com.nornetec.arielle.resultpackage;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.impl.ResultPackageAsModelsFromZip;
import com.nornetec.arielle.resultpackage.impl.ResultPackageAsRawFilesFromZip;
import com.nornetec.arielle.resultpackage.impl.ResultPackageAsRawXmlFromFiles;
import com.google.common.io.ByteSource;

public interface ResultPackageOpenService {
    /**
     * A ByteSource can open a fresh stream on each call, so an implementation may read the zip
     * data more than once.
     */
    ResultPackageAsModelsFromZip openZip(ByteSource resultPackageZipStream, String sourceId);

    ResultPackageAsRawFilesFromZip openZipAsRawFiles(ByteSource resultPackageZipStream, String sourceId);

    ResultPackageAsRawXmlFromFiles openZipAsRawXml(ByteSource resultPackageZipStream, String sourceId);

    @Deprecated
    ResultPackageAsModelsFromZip openZip(ByteSource resultPackageZipStream, Product product,
                                                                          String sourceId);

    @Deprecated
    ResultPackageAsRawFilesFromZip openZipAsRawFiles(ByteSource resultPackageZipStream, Product product,
                                                                                String sourceDescription);

    @Deprecated
    ResultPackageAsRawXmlFromFiles openZipAsRawXml(ByteSource resultPackageZipStream, Product product,
                                                                                    String sourceDescription);
}
