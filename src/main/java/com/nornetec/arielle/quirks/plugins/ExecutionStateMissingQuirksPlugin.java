/*
 * Acts only on documents whose root is benchmark and returns others unchanged. When benchmark has
 * no execution_state child, a freshly constructed BmRunExecutionState is serialized into the
 * document and appended as the last child. A document that already has one is not touched, so
 * repeated runs add nothing.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.serialization.xml.impl.BmRunExecutionStateSerializer;
import com.nornetec.arielle.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates an execution state in the document when it is missing.
 */
@QuirkConfig({Product.DM_ANDROID, Product.PCMARK_8, Product.DM})
public class ExecutionStateMissingQuirksPlugin extends AbstractQuirkPlugin {

    @Override
    public void handleQuirk(Document sourceDocument, Product product) {
        if (!XmlUtil.isRootElement(sourceDocument, "benchmark")) {
            return;
        }

        final Element benchmarkNode = XmlUtil.getRootElement(sourceDocument, "benchmark");
        final Element stateElem = XmlUtil.findSingleChildElement(benchmarkNode, "execution_state");
        if (stateElem == null) {
            // append default state
            final BmRunExecutionState state = new BmRunExecutionState();
            Element element = BmRunExecutionStateSerializer.serializeBmRunExecutionState(sourceDocument, state);
            benchmarkNode.appendChild(element);
        }
    }
}
