package com.nornetec.arielle.quirks;

import com.nornetec.arielle.model.types.Product;

import org.w3c.dom.Document;

/**
 * Applies all registered quirk plugins to a result document before it is serialized.
 */
public interface QuirksMode {

  /**
   * Handle quirks for serialization.
   *
   * @param document Target document
   * @param product Product of the result
   */
  void handleQuirks(Document document, Product product);

  /**
   * Handle quirks for serialization
   *
   * @param document Target document
   * @param product Product of the result
   * @param ctx Serialization context
   */
  void handleQuirks(Document document, Product product, SerializingContext ctx);
}
