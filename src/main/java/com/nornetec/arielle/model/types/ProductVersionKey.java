/*
 * Pairs a product with a version as an immutable value that Jackson builds through the annotated
 * constructor from the "product" and "version" properties. Equality and hash cover both parts, so
 * a key can serve in maps and sets, and isValid is kept out of the JSON by @JsonIgnore.
 */
package com.nornetec.arielle.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Version;
import com.google.common.base.Objects;

/**
 * Identifies one version of a product, for example the folder of its product database.
 */
public final class ProductVersionKey {
    /**
     * A shared placeholder built from Product.UNKNOWN, so isValid returns false for it whatever
     * the default Version holds.
     */
    public static final ProductVersionKey UNKNOWN = new ProductVersionKey(Product.UNKNOWN, new Version());

    private final Product product;
    private final Version version;

    @JsonCreator
    public ProductVersionKey(@JsonProperty("product") Product product, @JsonProperty("version") Version version) {
        this.product = product;
        this.version = version;
    }

    public Product getProduct() {
        return product;
    }

    public Version getVersion() {
        return version;
    }

    /**
     * Valid when the product is known and the version has a non-zero component.
     */
    @JsonIgnore
    public boolean isValid() {
        // Each null check runs before the next part is used, so a key built with null product or
        // null version reports invalid instead of throwing.
        return product != null && product != Product.UNKNOWN && version != null && version.isValid();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductVersionKey that = (ProductVersionKey) o;
        // Product is compared with ==, while version goes through Objects.equal, which accepts
        // null on either side.
        return product == that.product && Objects.equal(version, that.version);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(product, version);
    }

    @Override
    public String toString() {
        return "ProductVersionKey{product=" + product + ", version=" + version + '}';
    }
}
