/*
 * Parses the system info and benchmark run entries of a raw-files view into DOM documents and
 * keeps each one until evictCaches. The product is either given to the constructor or read once
 * from the benchmark run XML. The cache-touching methods are synchronized on the instance, so a
 * lazy parse and an eviction cannot interleave.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawFiles;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawXml;
import com.nornetec.arielle.util.XmlUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResultPackageAsRawXmlFromFiles implements ResultPackageAsRawXml {
  private final ResultPackageAsRawFiles rawFiles;
  private Document systemInfoXml;
  private Document arielleXml;
  /**
   * Not final: it stays null until getProduct resolves it, unless a value was given to the
   * constructor.
   */
  private Product product;
  private Logger log = LoggerFactory.getLogger(ResultPackageAsRawXmlFromFiles.class);

  public ResultPackageAsRawXmlFromFiles(ResultPackageAsRawFiles rawFiles) {
    // A null product makes getProduct work it out from the Arielle XML on its first call.
    this(rawFiles, null);
  }

  public ResultPackageAsRawXmlFromFiles(ResultPackageAsRawFiles rawFiles, Product product) {
    this.rawFiles = rawFiles;
    this.product = product;
  }

  @Override
  public synchronized Document getSystemInfoXml() {
    byte[] bytes = rawFiles.getSystemInfoXmlBytes();
    // Empty bytes skip parsing, and a parse failure is only traced; both lead to the fallback
    // below.
    if (this.systemInfoXml == null && bytes.length > 0) {
      try {
        this.systemInfoXml = XmlUtil.byteArrayToDocument(bytes);
      } catch (Exception e) {
        log.trace("Failed to load system info from result file");
      }
    }
    // The empty System_Info document is cached, so later calls return it without re-parsing until
    // evictCaches.
    if (this.systemInfoXml == null) {
      this.systemInfoXml = XmlUtil.newDocument("System_Info");
    }
    return systemInfoXml;
  }

  @Override
  public synchronized Document getArielleXml() {
    byte[] bytes = rawFiles.getArielleXmlBytes();
    if (arielleXml == null) {
      // Unlike system info, a parse error here reaches the caller and nothing is cached.
      arielleXml = XmlUtil.byteArrayToDocument(bytes);
    }
    return arielleXml;
  }

  @Override
  public synchronized Product getProduct() {
    // Resolved once and kept; evictCaches does not reset it.
    if (product == null) {
      // Read Arielle.xml, first child of root element specifies product
      Element productNode =
          XmlUtil.findSingleOrNoElementXpath(getArielleXml(), "/benchmark/product");
      if (productNode == null) {
        // A missing product element maps to UNKNOWN instead of failing.
        product = Product.UNKNOWN;
      } else {
        product = Product.parseShortName(productNode.getTextContent());
      }
    }
    return product;
  }

  @Override
  public synchronized void evictCaches() {
    systemInfoXml = null;
    arielleXml = null;
    // Passes the eviction down so the raw-files view also drops whatever it holds.
    rawFiles.evictCaches();
  }

  @Override
  public String getSourceId() {
    return rawFiles.getSourceId();
  }

}
