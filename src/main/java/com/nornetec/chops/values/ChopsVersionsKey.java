/*
 * Identifies the versions manifest of a product; it carries no version or mode of its own. Its
 * encoded form is the type's lowercase name, "-" and the product's lowercase name. The string
 * constructor checks the first part and parses the second, and toFileName appends ".manifest".
 * Every key shares the folder "versions", so only the file name tells products apart. Equality and
 * hashing compare the product by reference, and ordering delegates to Product.
 */
package com.nornetec.chops.values;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.chops.types.ChopsManifestKeyType;
import com.google.common.base.Splitter;

import java.util.Iterator;

public class ChopsVersionsKey implements ChopsManifestKey<ChopsVersionsKey> {

    private final Product product;

    /**
     * Defaults to Product.UNKNOWN.
     */
    public ChopsVersionsKey() {
        super();
        this.product = Product.UNKNOWN;
    }

    @JsonCreator
    public ChopsVersionsKey(@JsonProperty("product") Product product) {
        super();
        this.product = product;
    }

    public ChopsVersionsKey(String encoded) {
        // Splitter always yields at least one part, so the type check always runs. A mismatch or a
        // missing second part throws, and parts after the second are ignored.
        Iterator<String> parts = Splitter.on("-").split(encoded).iterator();
        if (parts.hasNext()) {
            String part = parts.next();
            if (!part.equals(getType().getLowerCaseName())) {
                throw new IllegalArgumentException("Key wrong format " + encoded);
            }
        }
        if (parts.hasNext()) {
            String part = parts.next();
            // Reads the lowercase name that toEncodedValue writes, not the short name used by
            // product keys.
            this.product = Product.parseProductByLowerCaseName(part);
        } else {
            throw new IllegalArgumentException("Key wrong format " + encoded);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getProduct() == null) ? 0 : getProduct().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ChopsVersionsKey)) {
            return false;
        }
        ChopsVersionsKey other = (ChopsVersionsKey) obj;
        if (getProduct() != other.getProduct()) {
            return false;
        }
        return true;
    }

    @Override
    @JsonIgnore
    public ChopsManifestKeyType getType() {
        return ChopsManifestKeyType.VERSIONS;
    }

    @Override
    public String toFolder() {
        return "versions";
    }

    public Product getProduct() {
        return product;
    }

    @Override
    public String toFileName() {
        return this.toEncodedValue() + ".manifest";
    }

    @Override
    public String toEncodedValue() {
        return getType().getLowerCaseName() + "-" + getProduct().getLowerCaseName();
    }

    @Override
    public String toString() {
        return "ChopsVersionsKey [product=" + product + "]";
    }

    @Override
    public SpecialMode getSpecialMode() {
        return SpecialMode.NONE;
    }

    @Override
    public ChopsVersionsKey parseEncoded(String s) {
        return new ChopsVersionsKey(s);
    }

    @Override
    public int compareTo(ChopsVersionsKey another) {
        return product.compareTo(another.getProduct());
    }

}
