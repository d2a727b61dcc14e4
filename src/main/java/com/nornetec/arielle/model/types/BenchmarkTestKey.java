/*
 * Holds a product, a version and a test-and-preset type as one key that can be compared and
 * hashed. Every constructor funnels into the three-argument form, which rejects nulls, so the
 * fields are set once and never null. equals and hashCode use all three fields, and
 * getProductVersionKey drops the type to give the narrower product-and-version key.
 */
package com.nornetec.arielle.model.types;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.testdbloaders.UnknownTestAndPresetType;
import com.google.common.base.Preconditions;

public class BenchmarkTestKey {
    private final Product product;
    private final Version version;
    private final TestAndPresetType testAndPresetType;

    /**
     * Fills in UnknownTestAndPresetType.UNKNOWN, so keys built without a type still carry a
     * non-null one and match each other for the same product and version.
     */
    public BenchmarkTestKey(Product product, Version version) {
        this(product, version, UnknownTestAndPresetType.UNKNOWN);
    }

    /**
     * Each argument is checked before any field is set, so a null throws NullPointerException and
     * no half-built key escapes.
     */
    public BenchmarkTestKey(Product product, Version version, TestAndPresetType testAndPresetType) {

        Preconditions.checkNotNull(product);
        Preconditions.checkNotNull(version);
        Preconditions.checkNotNull(testAndPresetType);

        this.product = product;
        this.version = version;
        this.testAndPresetType = testAndPresetType;
    }

    public BenchmarkTestKey(ProductVersionKey dbKey, TestAndPresetType testAndPresetType) {
        // Only the product and version are read from dbKey; a null dbKey fails here, before the
        // checks below run.
        this(dbKey.getProduct(), dbKey.getVersion(), testAndPresetType);
    }

    public Product getProduct() {
        return product;
    }

    public Version getVersion() {
        return version;
    }

    public TestAndPresetType getTestAndPresetType() {
        return testAndPresetType;
    }

    @Override
    public String toString() {
        return "BenchmarkTestKey{" + "product=" + product + ", version=" + version + ", testAndPresetType=" + testAndPresetType + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BenchmarkTestKey that = (BenchmarkTestKey) o;

        // Product is compared by reference, while version and type use equals; hashCode folds in
        // the same three fields so equal keys give equal hashes.
        if (product != that.product) return false;
        if (testAndPresetType != null ? !testAndPresetType.equals(that.testAndPresetType) : that.testAndPresetType != null) return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = product != null ? product.hashCode() : 0;
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (testAndPresetType != null ? testAndPresetType.hashCode() : 0);
        return result;
    }

    public ProductVersionKey getProductVersionKey() {
        // Builds a new key from product and version alone, so two keys that differ only in type
        // yield the same pair of values.
        return new ProductVersionKey(product, version);
    }
}
