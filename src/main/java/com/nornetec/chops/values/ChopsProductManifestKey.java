/*
 * Identifies a product manifest by product and version, with an optional special mode. The encoded
 * and file forms join, with '-', the type's lowercase name, the product's short name and the
 * file-name form of the version. The string constructor reads that layout back and requires the
 * first part to be "product". Equality, hashing and ordering use only product and version, so keys
 * that differ just in mode are equal. minVersion and maxVersion derive keys for the same product
 * at Version.min() and Version.max().
 */
package com.nornetec.chops.values;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.util.VersionNumberUtil;
import com.nornetec.chops.constants.ChopsConstants;
import com.nornetec.chops.types.ChopsManifestKeyType;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableSet;

import java.util.Iterator;

@SuppressWarnings("MutableArgumentAccess")
public final class ChopsProductManifestKey implements ChopsManifestKey<ChopsProductManifestKey>, Comparable<ChopsProductManifestKey> {
    /** product this entity is for */
    private final Product product;

    /**
     * product version.
     */
    private final Version version;
    
    /** Difference from a basic key */
    private final ChopsManifestKey.SpecialMode specialMode;

    /**
     * Placeholder key holding Product.UNKNOWN and a default Version, built by the private
     * constructor.
     */
    public static final ChopsProductManifestKey UNKNOWN = new ChopsProductManifestKey();

    
    /**
     * Keeps only the product of old; the mode is reset to NONE rather than copied.
     */
    public ChopsProductManifestKey(ChopsProductManifestKey old, Version version) {
        this(old.product, version, SpecialMode.NONE);
    }
    
    
    /**
     * Neither this nor the three-argument constructor checks that the version is valid, unlike
     * ChopsDlcKey; mode is stored as given.
     */
    public ChopsProductManifestKey(Product product, Version version) {
        Preconditions.checkNotNull(product);
        Preconditions.checkNotNull(version);
        this.product = product;
        this.version = version;
        this.specialMode = SpecialMode.NONE;
    }
    
    public ChopsProductManifestKey(Product product, Version version, SpecialMode mode) {
        Preconditions.checkNotNull(product);
        Preconditions.checkNotNull(version);
        this.product = product;
        this.version = version;
        this.specialMode = mode;
    }

    private ChopsProductManifestKey() {
        product = Product.UNKNOWN;
        version = new Version();
        this.specialMode = SpecialMode.NONE;
    }

    @JsonCreator
    public ChopsProductManifestKey(String toStringKey) {
        // Needs at least three '-'-separated parts, since fewer makes iter.next() throw
        // NoSuchElementException. The version is the third part alone, so a version whose
        // file-name form contains '-' is cut there.
        Iterable<String> splitted = Splitter.on("-").split(toStringKey);
        Iterator<String> iter = splitted.iterator();
        String type = iter.next();
        if (!"product".equals(type)) {
            throw new IllegalArgumentException("invalid input, reading non-product as product '" + type + "'");
        }
        product = Product.parseShortName(iter.next());
        
        String versionStr = iter
                .next();

        this.version = new Version(VersionNumberUtil.normalizedVersionNumberFromFileName(versionStr));
        ImmutableSet.Builder<ChopsDlcKey> keys = ImmutableSet.builder();
        while (iter.hasNext()) {
            String keyEntry = iter.next();
            keys.add(new ChopsDlcKey(keyEntry));
        }
        // The encoded form carries no mode, so parsed keys get NONE.
        this.specialMode = SpecialMode.NONE;
    }

    /**
     * Swaps in product2 and keeps old's version, dropping old's mode.
     */
    public ChopsProductManifestKey(ChopsProductManifestKey old, Product product2) {
        this(product2, old.getVersion());
    }

    public ChopsProductManifestKey(ProductVersionKey productVersionKey) {
        this(productVersionKey.getProduct(), productVersionKey.getVersion());
    }

    @Override
    @JsonIgnore
    public ChopsManifestKeyType getType() {
        return ChopsManifestKeyType.PRODUCT;
    }

    public Product getProduct() {
        return product;
    }

    public Version getVersion() {
        return version;
    }

    @JsonIgnore
    @Override
    public String toFolder() {
        // The version is left out, so every version of a product shares one folder, which is
        // "manifests", the separator, the type's lowercase name, "-" and the short name.
        return toProductFolderPrefix() + product.getShortName();
    }
    
    private String toProductFolderPrefix() {
        return "manifests" + ChopsConstants.FILE_SEPARATOR + getType().getLowerCaseName()
        + "-";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((product == null) ? 0 : product.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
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
        if (!(obj instanceof ChopsProductManifestKey)) {
            return false;
        }
        ChopsProductManifestKey other = (ChopsProductManifestKey) obj;
        if (product != other.product) {
            return false;
        }
        if (version == null) {
            if (other.version != null) {
                return false;
            }
        } else if (!version.equals(other.version)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toFileName() {
        return toEncodedValue() + ".manifest";
    }
    
    @Override
    @JsonValue
    public String toEncodedValue() {
        String base = getType().getLowerCaseName() + "-" + product.getShortName() + "-" + VersionNumberUtil.normalizeVersionNumberToFileName(version.toString());
        return base;
    }

    @Override
    public SpecialMode getSpecialMode() {
        return specialMode;
    }
    
    @Override
    public ChopsProductManifestKey parseEncoded(String s) {
        return new ChopsProductManifestKey(s);
    }

    @Override
    public String toString() {
        return "ChopsProductManifestKey [product=" + product
               + ", version=" + version
               + "]";
    }

    @Override
    public int compareTo(ChopsProductManifestKey o) {
        // Orders by product first, so a product's keys sort together, bounded by its minVersion
        // and maxVersion keys when Version.min() and Version.max() are the ends of Version's
        // order.
        return ComparisonChain.start().compare(product, o.product).compare(version, o.version).result();
    }
    
    public String getFilePackageName() {
        // Leaves name mangling to Product, unlike ChopsDlcKey, which mangles its own name.
        return product.getFilePackageName()+"-"+getVersion().getPackageFileString();
    }
    
    @JsonIgnore
    public ChopsProductManifestKey minVersion() {
        return new ChopsProductManifestKey(product, Version.min());
    }
    
    @JsonIgnore
    public ChopsProductManifestKey maxVersion() {
        return new ChopsProductManifestKey(product, Version.max()); 
    }
}
