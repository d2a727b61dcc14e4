/*
 * A single document fix-up step: it is given the serializing context, then edits a DOM document
 * for a product.
 */
package com.nornetec.arielle.quirks;

import com.nornetec.arielle.model.types.Product;

import org.w3c.dom.Document;

public interface QuirkPlugin {

  void setSerializingContext(SerializingContext serializingContext);
  void handleQuirk(Document document, Product product);


}
