/*
 * Makes sure a full benchmark document carries a product element, creating it with the short name
 * of the given product when it is absent.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.XmlUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig({Product.DM_ANDROID, Product.PCMARK_8, Product.DM, Product.DM_11, Product.VRMARK, Product.PCMARK_10, Product.SERVERMARK_VDI})
public class ProductTagQuirkPlugin extends AbstractQuirkPlugin {

    private static final Logger log = LoggerFactory.getLogger(ProductTagQuirkPlugin.class);

    @Override
    public void handleQuirk(Document sourceDocument, Product product) {
        // Documents with another root are returned unchanged.
        if (!XmlUtil.isRootElement(sourceDocument, "benchmark")) {
            log.debug("XML Quirk: <{}>, not full xml, product node not required", "product");
            return;
        }

        log.debug("XML Quirk: <{}>", "product");

        final Element benchmarkNode = XmlUtil.getRootElement(sourceDocument, "benchmark");
        Element productNode = XmlUtil.findSingleChildElement(benchmarkNode, "product");
        // An existing product element is kept even if its text differs from the product's short
        // name, so repeated runs create only one.
        if (productNode == null) {
            productNode = sourceDocument.createElement("product");
            productNode.setTextContent(product.getShortName());
            // The new element is appended after all existing children of benchmark.
            benchmarkNode.appendChild(productNode);
            log.debug("XML Quirk: <{}> created with value {}", "product", product.getShortName());
        } else {
            log.debug("XML Quirk: <{}> - Did nothing", "product");
        }
    }
}
