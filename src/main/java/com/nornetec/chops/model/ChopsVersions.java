/*
 * Collects product manifests for one versions key, at most one per manifest key, kept in a TreeMap
 * so listings and equality follow key order. Callers put, find and remove manifests by key, and
 * getAllDlcs merges the regular DLCs of every manifest into one map keyed by DLC key.
 */
package com.nornetec.chops.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsManifestKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.chops.values.ChopsVersionsKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.TreeMap;

public class ChopsVersions implements ChopsManifest {
    /**
     * Null after the no-argument constructor until setKey is called; equals and hashCode allow a
     * null key, getProduct reads through it.
     */
    private ChopsVersionsKey key;

    private final TreeMap<ChopsProductManifestKey, ChopsProductManifest> manifests = new TreeMap<>();

    public ChopsVersions() {

    }

    public ChopsVersions(ChopsVersionsKey key) {
        this.key = key;
    }

    public ChopsProductManifest findManifest(ChopsProductManifestKey key) {
        return manifests.get(key);
    }

    public ImmutableList<ChopsProductManifest> getManifests() {
        return ImmutableList.copyOf(manifests.values());
    }

    /**
     * Clears first, then puts each manifest, so of two with the same key the later one stays.
     */
    public void setManifests(ImmutableList<ChopsProductManifest> manifestsList) {
        manifests.clear();
        for (ChopsProductManifest manifest : manifestsList) {
            putManifest(manifest);
        }
    }

    /**
     * Replaces any manifest already stored under the same key.
     */
    public void putManifest(ChopsProductManifest productManifest) {
        this.manifests.put(productManifest.getKey(), productManifest);
    }

    public boolean containsManifest(ChopsProductManifestKey key) {
        return manifests.containsKey(key);
    }

    public void removeManifest(ChopsProductManifestKey key) {
        manifests.remove(key);
    }

    @Override
    public ChopsManifestKey getKey() {
        return key;
    }

    @JsonIgnore
    public Product getProduct() {
        return key.getProduct();
    }

    public void setKey(ChopsVersionsKey key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChopsVersions that = (ChopsVersions) o;

        // Two null keys count as equal. The manifest lists come from the TreeMap in key order, so
        // insertion order does not affect the result.
        if (key != null ? !key.equals(that.key) : that.key != null)
            return false;
        if (!this.getManifests().equals(that.getManifests())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + this.getManifests().hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ChopsVersions [key=" + key + ", manifests=" + manifests.values() + "]";
    }

    @JsonIgnore
    public ImmutableList<ChopsProductManifestKey> getManifestKeys() {
        // A copy of the keys in sorted order; later changes to the manifests do not alter it.
        return ImmutableList.copyOf(manifests.keySet());
    }

    @JsonIgnore
    public ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> getAllDlcs() {
        ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder = new ImmutableMap.Builder<>();
        for (ChopsProductManifest manifest : manifests.values()) {
            manifest.addDlcs(builder);
        }
        return builder.build();
    }

    @JsonIgnore
    public ImmutableMap<ChopsProductManifestKey, ChopsProductManifest> getManifestsMap() {
        // A snapshot: later puts or removals do not change the returned map.
        return ImmutableMap.copyOf(manifests);
    }
}
