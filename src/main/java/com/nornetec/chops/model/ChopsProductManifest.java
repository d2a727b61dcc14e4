/*
 * Holds one product version's manifest: a key of product and version, regular DLC manifests
 * indexed by their product binding key, chained DLC manifests indexed by their full DLC key, and
 * change notes. addDlc and addChainedDlc keep the two maps apart: adding a DLC directly drops the
 * chained entry with the same key, and chained entries are deduplicated by name. Lookup helpers
 * read one or both maps, and getChainedDlcParentMap derives, once, which binding keys are chained
 * from which parents. Equality, hashing and isContent compare all four fields, while ordering uses
 * only the key.
 */
package com.nornetec.chops.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nonnull;

public class ChopsProductManifest implements ChopsManifest, Comparable<ChopsProductManifest> {
    @Nonnull
    private ChopsProductManifestKey key = ChopsProductManifestKey.UNKNOWN;

    @Nonnull
    private final TreeMap<ChopsDlcToProductBindingKey,ChopsDlcManifest<DisembodiedChunk>> dlcs = new TreeMap<ChopsDlcToProductBindingKey, ChopsDlcManifest<DisembodiedChunk>>();

    @Nonnull
    private final TreeMap<ChopsDlcKey,ChopsDlcManifest<DisembodiedChunk>> chainedDlcs = new TreeMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>>();

    @Nonnull
    private String changeNotes = "";

    /**
     * Lazily built result of getChainedDlcParentMap, null until the first call; volatile so a map
     * built on one thread is seen whole by others.
     */
    private volatile ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> chainedDlcParentMap;

    public ChopsProductManifest() {
    }

    public ChopsProductManifest(Product product, Version version) {
        key = new ChopsProductManifestKey(product, version);
    }

    public ChopsProductManifest(ChopsProductManifestKey key) {
        this.key = key;
    }

	@JsonIgnore
    public Product getProduct() {
        return key.getProduct();
    }

    @JsonIgnore
    public Version getVersion() {
        return key.getVersion();
    }

    /**
     * Replaces only the regular DLCs, going through addDlc so a repeated binding key in the
     * collection throws IllegalStateException and each added key leaves the chained map.
     */
    public void setDlcs(Collection<ChopsDlcManifest<DisembodiedChunk>> dlcCollection) {
        dlcs.clear();
        for (ChopsDlcManifest<DisembodiedChunk> dlc : dlcCollection) {
            addDlc(dlc);
        }
    }

    @Override
    public ChopsProductManifestKey getKey() {
        return key;
    }

    public void setKey(ChopsProductManifestKey key) {
        this.key = key;
    }

    @JsonIgnore
    public ChopsDlcManifest<DisembodiedChunk> getDlc(ChopsDlcToProductBindingKey dlcBindingKey) {
        return dlcs.get(dlcBindingKey);
    }

    /**
     * Linear scan because chainedDlcs is keyed by DLC key, not binding key; returns null when no
     * chained DLC has this binding key.
     */
    @JsonIgnore
    public ChopsDlcManifest<DisembodiedChunk> getChainedDlc(ChopsDlcToProductBindingKey dlcBindingKey) {
        for (ChopsDlcManifest<DisembodiedChunk> chopsDlcManifest : chainedDlcs.values()) {
            if(chopsDlcManifest.getChopsDlcToProductBindingKey().equals(dlcBindingKey)) {
                return chopsDlcManifest;
            }
        }
        return null;
    }

    public ImmutableList<ChopsDlcManifest<DisembodiedChunk>> getDlcs() {
        return ImmutableList.copyOf(dlcs.values());
    }

    /**
     * Throws IllegalStateException if the binding key is taken. Removing the same DLC key from
     * chainedDlcs turns a chained DLC into a regular one instead of holding it twice, which
     * getAllKnownDlcs would reject as a duplicate key.
     */
    public void addDlc(ChopsDlcManifest<DisembodiedChunk> chopsDlc) {
        ChopsDlcToProductBindingKey dlcBindingKey = chopsDlc.getChopsDlcToProductBindingKey();
        Preconditions.checkState(!dlcs.containsKey(dlcBindingKey), "Manifest already contains dlc " + dlcBindingKey);
        dlcs.put(dlcBindingKey, chopsDlc);
        chainedDlcs.remove(chopsDlc.getKey());
    }

    /**
     * Unlike addDlc, overwrites any DLC already under this binding key and leaves chainedDlcs
     * untouched.
     */
    public void putDlc(ChopsDlcManifest<DisembodiedChunk> dlc) {
        dlcs.put(dlc.getChopsDlcToProductBindingKey(), dlc);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("key", key)
                .add("dlcs", dlcs.values())
                .add("chainedDlcs", chainedDlcs.values())
                .add("changeNotes", changeNotes)
                .toString();
    }

    /**
     * The check passes only when the stored DLC has exactly this key, so a different version under
     * the same binding key throws IllegalStateException.
     */
    public void removeDlc(ChopsDlcKey key) {
        Preconditions.checkState(containsDlc(key), "Manifest does not contain dlc " + key);
        dlcs.remove(key.getChopsDlcToProductBindingKey());
    }

    /**
     * Matches the binding key first, then the full key: with version 2 stored, asking for version
     * 1 under the same binding returns false.
     */
    public boolean containsDlc(ChopsDlcKey chopsDlcKey) {
        ChopsDlcToProductBindingKey dlcBindingKey = chopsDlcKey.getChopsDlcToProductBindingKey();
        if (dlcs.containsKey(dlcBindingKey)) {
            ChopsDlcManifest<DisembodiedChunk> dlc = dlcs.get(dlcBindingKey);
            return dlc.getKey().equals(chopsDlcKey);
        }
        return false;
    }

    @JsonIgnore
    public ImmutableList<ChopsDlcKey> getDlcKeys() {
        ImmutableList.Builder<ChopsDlcKey> keysBuilder = ImmutableList.builder();
        for (ChopsDlcManifest<DisembodiedChunk> dlc : dlcs.values()) {
            keysBuilder.add(dlc.getKey());
        }
        return keysBuilder.build();
    }

    @JsonIgnore
    public ImmutableSet<ChopsDlcKey> getDlcKeySet() {
        ImmutableSet.Builder<ChopsDlcKey> keysBuilder = ImmutableSet.builder();
        for (ChopsDlcManifest<DisembodiedChunk> dlc : dlcs.values()) {
            keysBuilder.add(dlc.getKey());
        }
        return keysBuilder.build();
    }

    public String getChangeNotes() {
        return changeNotes;
    }

    public void setChangeNotes(String changeNotes) {
        this.changeNotes = changeNotes;
    }

    /**
     * Orders by key only, so two manifests with the same key but different DLCs compare as 0 while
     * equals returns false.
     */
    @Override
    public int compareTo(ChopsProductManifest other) {
        return key.compareTo(other.key);
    }

    @JsonIgnore
    public String getFilePackageName() {
        return getKey().getFilePackageName();
    }

    @JsonIgnore
    public ImmutableSet<ChopsFile<DisembodiedChunk>> getFilesFromAllDlcs() {
        ImmutableSet.Builder<ChopsFile<DisembodiedChunk>> filesInVersion = ImmutableSet.builder();
        for (ChopsDlcManifest<DisembodiedChunk> dlc : dlcs.values()) {
            for (ChopsFile<DisembodiedChunk> file : dlc.getChopsFiles()) {
                filesInVersion.add(file);
            }
        }
        return filesInVersion.build();
    }

    @JsonIgnore
    public void addDlcs(ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder) {
        for (ChopsDlcManifest<DisembodiedChunk> dlc : dlcs.values()) {
            builder.put(dlc.getKey(), dlc);
        }
    }

    @JsonIgnore
    public void addChainedDlcs(ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder) {
        for (ChopsDlcManifest<DisembodiedChunk> dlc : chainedDlcs.values()) {
            builder.put(dlc.getKey(), dlc);
        }
    }

    @JsonIgnore
    public ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> getAllKnownDlcs() {
        ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder = new ImmutableMap.Builder<>();
        addDlcs(builder);
        addChainedDlcs(builder);
        return builder.build();
    }

    @JsonIgnore
    public Set<ChopsDlcToProductBindingKey> getBindingKeys() {
        // Returns the TreeMap's live key view, so removing through it removes DLCs from this
        // manifest.
        return dlcs.keySet();
    }

    public ImmutableList<ChopsDlcManifest<DisembodiedChunk>> getChainedDlcs() {
        return ImmutableList.copyOf(chainedDlcs.values());
    }

    /**
     * Adds one by one through addChainedDlc without clearing, so among several with the same name
     * the last in the collection wins.
     */
    public void setChainedDlcs(Collection<ChopsDlcManifest<DisembodiedChunk>> dlcs) {
        for (ChopsDlcManifest<DisembodiedChunk> dlc : dlcs) {
            addChainedDlc(dlc);
        }
    }

    @JsonIgnore
    public void addChainedDlc(ChopsDlcManifest<DisembodiedChunk> dlc) {
        // A DLC already held as a regular DLC under this binding key is not also kept as chained.
        if (dlcs.containsKey(dlc.getChopsDlcToProductBindingKey())) {
            return;
        }

        // Remove chained dlcs with the same name so that only the new one is kept
        ImmutableList.Builder<ChopsDlcKey> dlcsToRemove = new ImmutableList.Builder<ChopsDlcKey>();
        for (Map.Entry<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> entry : chainedDlcs.entrySet()) {
            // Only names are compared, versions are ignored
            if(entry.getKey().getName().equals(dlc.getKey().getName())) {
                dlcsToRemove.add(entry.getKey());
            }
        }

        // Removal waits until the scan ends because removing from chainedDlcs while iterating its
        // entry set would throw ConcurrentModificationException.
        for (ChopsDlcKey chopsDlcKey : dlcsToRemove.build()) {
            chainedDlcs.remove(chopsDlcKey);
        }

        chainedDlcs.put(dlc.getKey(), dlc);
    }

    @JsonIgnore
    private void addChainedDlcParents(Multimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> result, ChopsDlcManifest<DisembodiedChunk> dlc) {
        ChopsDlcToProductBindingKey parentBindingKey = dlc.getChopsDlcToProductBindingKey();
        for (ChopsDlcKey chopsDlcKey : dlc.getChainedDlcs()) {
            ChopsDlcToProductBindingKey bindingKey = chopsDlcKey.getChopsDlcToProductBindingKey();
            if(!result.containsEntry(bindingKey, parentBindingKey)) {
                result.put(bindingKey, parentBindingKey);
            }
        }
    }

    @JsonIgnore
    public ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> getChainedDlcParentMap() {
        if(this.chainedDlcParentMap != null) {
            return this.chainedDlcParentMap;
        }
        Multimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> result = LinkedListMultimap.create();
        for (ChopsDlcManifest<DisembodiedChunk> dlc : dlcs.values()) {
            addChainedDlcParents(result, dlc);
        }

        for (ChopsDlcManifest<DisembodiedChunk> dlc : chainedDlcs.values()) {
            addChainedDlcParents(result, dlc);
        }

        // The field is written only after the full map is built, so a concurrent reader sees null
        // or a complete map, never a partial one.
        chainedDlcParentMap = ImmutableMultimap.copyOf(result);
        return chainedDlcParentMap;
    }

    @JsonIgnore
    public boolean isContent() {
        // True when this manifest holds more than an empty manifest with the same key
        return !new ChopsProductManifest(getKey()).equals(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChopsProductManifest that = (ChopsProductManifest) o;

        if (!key.equals(that.key)) return false;
        if (!dlcs.equals(that.dlcs)) return false;
        if (!chainedDlcs.equals(that.chainedDlcs)) return false;
        return changeNotes.equals(that.changeNotes);

    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the multiply-by-31 scheme, so equal
        // manifests hash equally.
        int result = key.hashCode();
        result = 31 * result + dlcs.hashCode();
        result = 31 * result + chainedDlcs.hashCode();
        result = 31 * result + changeNotes.hashCode();
        return result;
    }
}
