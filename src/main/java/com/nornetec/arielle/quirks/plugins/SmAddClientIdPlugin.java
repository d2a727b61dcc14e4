/*
 * Gives each object in the clients, databases and servers settings a sequential nodeid field, for
 * the products named in the QuirkConfig annotation. handleQuirk finds the settings under the
 * benchmark root and hands each matching value element to AddNodeId, whose rebuilt string replaces
 * that element's text.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.XmlUtil;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig({Product.SERVERMARK_VDI, Product.SERVERMARK_MT})
public class SmAddClientIdPlugin extends AbstractQuirkPlugin {

    private static final Logger log = LoggerFactory.getLogger(ProductTagQuirkPlugin.class);

    @Override
    public void handleQuirk(Document document, Product product) {
        Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");
        // With no benchmark root, the document is left unchanged and nothing is logged.
        if (benchmarkNode == null) {
            return;
        }
      
        Element settingsNode = XmlUtil.findSingleChildElement(benchmarkNode, "settings");
        if (settingsNode == null) {
            log.debug("XML Quirk: <{}> - Settings not found", "clients");
            return;
        }
          	Iterator iterator = XmlUtil.getElementChildren(settingsNode, "setting").iterator();
        while (iterator.hasNext()) {
            Element setting = (Element) iterator.next();
            Element nameNode = XmlUtil.findSingleChildElement(setting, "name");
			// Only these three names match, compared exactly and case-sensitively.
			if("clients".equals(nameNode.getTextContent()) || "databases".equals(nameNode.getTextContent()) || "servers".equals(nameNode.getTextContent())) {
				Element valueNode = XmlUtil.findSingleChildElement(setting, "value");
				valueNode.setTextContent(AddNodeId(valueNode));
			}
        }

    }

    // Rebuilds the list of {...} objects, appending a 1-based "nodeid" field to each.
    private String AddNodeId(Element valueNode) {
		String originalValue = valueNode.getTextContent();
		// The reluctant match ends each object at its first closing brace, and text outside braces
		// is dropped.
		Matcher clientObjects = Pattern.compile("\\{(.*?)\\}").matcher(originalValue);
        StringBuilder clientObjectsWithId = new StringBuilder("[");
 		int i = 1;
		while(clientObjects.find()) {
			if(i != 1)
				clientObjectsWithId.append(", ");
			clientObjectsWithId.append("{ ");
			clientObjectsWithId.append(clientObjects.group(1));
			// For example, [{"a":1},{"b":2}] becomes [{ "a":1, "nodeid" : 1 }, { "b":2, "nodeid" :
			// 2 }].
			clientObjectsWithId.append(", \"nodeid\" : " + i++);
			clientObjectsWithId.append(" }");
		}
		// A value with no brace pairs becomes "[]".
		clientObjectsWithId.append("]");

		return clientObjectsWithId.toString(); 	
	}
}
