/*
 * Members shared by every result package view: the product, cache eviction, and the source id.
 */
package com.nornetec.arielle.resultpackage;

import com.nornetec.arielle.model.types.Product;

public interface BaseResultPackage {

    Product getProduct();

    void evictCaches();

    String getSourceId();
}
