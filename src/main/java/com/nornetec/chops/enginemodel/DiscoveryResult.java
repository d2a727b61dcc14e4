/*
 * Collects the product and DLC manifests found during discovery, which DLC versions are installed,
 * and which DLC versions can be sideloaded, then classifies each DLC's change against a target
 * product manifest. The store methods fill four sorted collections. Storing a product manifest
 * also stores every DLC manifest it knows, and a sideloadable package stores both of its manifests
 * plus where its files live. The analysis methods read those collections: they resolve the target
 * DLC version (direct binding first, then chained) and the installed version by name, choose an
 * UpdateType, and total the target manifest's file lengths. A DLC manifest must be stored before
 * any analysis that needs its size or content, because the lookups throw when it is absent.
 * Jackson rebuilds instances through the annotated constructor, and computed accessors are marked
 * ignored.
 */
package com.nornetec.chops.enginemodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Version;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.ChopsVersions;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.util.ManifestUtil;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.chops.values.ChopsVersionsKey;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryResult {

    private static final Logger log = LoggerFactory.getLogger(DiscoveryResult.class);
    /**
     * Product version whose manifest is the default target for every current-product query; it is
     * UNKNOWN when built with the no-argument constructor.
     */
    final ChopsProductManifestKey currentProductManifestKey;
    /**
     * Installed DLC keys, each a name plus a version. Version lookup matches by name and takes the
     * first hit in sort order, which is why setInstalled clears other versions of a DLC before
     * adding one.
     */
    final TreeSet<ChopsDlcKey> currentlyInstalledDlcs;
    /**
     * Kept sorted so that getProductVersions can take a key range with subMap.
     */
    final TreeMap<ChopsProductManifestKey, ChopsProductManifest> discoveredProductManifests;
    /**
     * Keyed by name plus version, so storing a manifest with an existing key replaces the earlier
     * one.
     */
    final TreeMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> discoveredDlcManifests;

    /**
     * DLC keys that have a sideload source, mapped to the outer zip location and the inner entry
     * name. A key counts as sideloadable only while it is present here.
     */
    final TreeMap<ChopsDlcKey, DlcSideloadInfo> sideloadables;

    /**
     * Stored and exposed through the accessors only; none of the analysis in this class reads it.
     */
    boolean offline;


    /**
     * Starts with UNKNOWN as the current product, empty collections and offline set to false.
     */
    public DiscoveryResult() {
        this(ChopsProductManifestKey.UNKNOWN);
    }

    public DiscoveryResult(ChopsProductManifestKey currentProductManifestKey) {
        this(currentProductManifestKey,
                new TreeSet<ChopsDlcKey>(),
                new TreeMap<ChopsProductManifestKey, ChopsProductManifest>(),
                new TreeMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>>(),
                new TreeMap<ChopsDlcKey, DlcSideloadInfo>(),
                false);
    }


    /**
     * Keeps the given collections as they are, without copying, so the store and setInstalled
     * calls later change the caller's objects.
     */
    @JsonCreator
    public DiscoveryResult(@JsonProperty("currentProductManifestKey") ChopsProductManifestKey currentProductManifestKey,
                           @JsonProperty("currentlyInstalledDlcs") TreeSet<ChopsDlcKey> currentlyInstalledDlcs,
                           @JsonProperty("discoveredProductManifests") TreeMap<ChopsProductManifestKey, ChopsProductManifest> discoveredProductManifests,
                           @JsonProperty("discoveredDlcManifests") TreeMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> discoveredDlcManifests,
                           @JsonProperty("sideloadables") TreeMap<ChopsDlcKey, DlcSideloadInfo> sideloadables,
                           @JsonProperty("offline") boolean offline) {
        this.currentProductManifestKey = currentProductManifestKey;
        this.currentlyInstalledDlcs = currentlyInstalledDlcs;
        this.discoveredProductManifests = discoveredProductManifests;
        this.discoveredDlcManifests = discoveredDlcManifests;
        this.sideloadables = sideloadables;
        this.offline = offline;
    }

    /**
     * Covers the DLCs bound in the current product manifest together with the installed ones, with
     * no filtering by type.
     */
    @JsonIgnore
    public ImmutableMap<ChopsDlcToProductBindingKey, UpdateInfo> getUpdateInfos() {
        return getUpdateInfos(getCurrentProductManifestKey(), getInterestingDlcs(), ImmutableSet.copyOf(UpdateType.values()));
    }

    /**
     * If the current product manifest was never discovered, getManifest returns an empty
     * placeholder, and this map comes from that placeholder.
     */
    public ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> getChainedDlcParentMap() {
        return getCurrentProductManifest().getChainedDlcParentMap();
    }

    /**
     * Uses the binding keys of every stored DLC manifest, so it also reports DLCs that are neither
     * bound to the current product nor installed.
     */
    @JsonIgnore
    public ImmutableMap<ChopsDlcToProductBindingKey, UpdateInfo> getAllUpdateInfos() {
        return getUpdateInfos(getCurrentProductManifestKey(), getAllKnownDlcs(), ImmutableSet.copyOf(UpdateType.values()));
    }

    /**
     * Drops entries whose type is not in the set. Passing null disables the filter, as
     * getUpdateInfos shows.
     */
    @JsonIgnore
    public ImmutableMap<ChopsDlcToProductBindingKey, UpdateInfo> getCurrentProductUpdateInfos(ImmutableSet<UpdateType> updateTypes) {
        return getUpdateInfos(getCurrentProductManifestKey(), getInterestingDlcs(), updateTypes);
    }

    @JsonIgnore
    public ImmutableMap<ChopsDlcToProductBindingKey, UpdateInfo> getCurrentProductUpdateInfos(UpdateType updateType) {
        return getUpdateInfos(getCurrentProductManifestKey(), getInterestingDlcs(), ImmutableSet.of(updateType));
    }

    @JsonIgnore
    public UpdateInfo getCurrentProductUpdateInfo(ChopsDlcToProductBindingKey productDlc) {
        ChopsProductManifestKey targetProductVersion = getCurrentProductManifestKey();
        return getUpdateInfo(targetProductVersion, productDlc);
    }


    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    @JsonIgnore
    public ChopsVersionsKey productVersionsManifestKey() {
        return new ChopsVersionsKey(currentProductManifestKey.getProduct());
    }

    /**
     * Adds to the installed set without clearing it. It also stores the manifests, so later size
     * and sideload lookups can find those keys.
     */
    @JsonIgnore
    public void storeCurrentlyInstalledDlcs(ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> currentlyInstalledDlcs) {
        this.currentlyInstalledDlcs.addAll(currentlyInstalledDlcs.keySet());
        storeDlcManifests(currentlyInstalledDlcs);
    }

    @JsonIgnore
    public void storeManifests(Iterable<ChopsDlcManifest<DisembodiedChunk>> dlcManifests) {
        // Duplicates are filtered by ManifestUtil before storing, so each key is stored once.
        storeDlcManifests(ManifestUtil.toMapFilteringDupes(dlcManifests));
    }

    @JsonIgnore
    public void storeManifest(ChopsVersions productVersionsManifest) {
        // Each product manifest in the versions manifest is stored along with all of its known
        // DLCs.
        storeProductManifests(productVersionsManifest.getManifestsMap());
        ChopsProductManifest productManifest = getCurrentProductManifest();
        // getCurrentProductManifest returns a generated placeholder when the key is not
        // discovered, and this check keeps that placeholder out of the map.
        if (isCurrrentProductManifestValid()) {
            storeManifest(productManifest);
        }
    }


    @JsonIgnore
    public void storeManifest(ChopsProductManifest manifest) {
        // Replaces any manifest stored under the same key, then stores every DLC that the product
        // manifest knows about.
        discoveredProductManifests.put(manifest.getKey(), manifest);
        storeDlcManifests(manifest.getAllKnownDlcs());
    }

    @JsonIgnore
    public void storeManifest(ChopsDlcManifest<DisembodiedChunk> manifest) {
        discoveredDlcManifests.put(manifest.getKey(), manifest);
    }

    @JsonIgnore
    public void storeDlcManifests(Map<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> manifests) {
        for (ChopsDlcManifest<DisembodiedChunk> manifest : manifests.values()) {
            storeManifest(manifest);
        }
    }

    @JsonIgnore
    public void storeProductManifests(Map<ChopsProductManifestKey, ChopsProductManifest> manifests) {
        for (ChopsProductManifest manifest : manifests.values()) {
            storeManifest(manifest);
        }
    }

    /**
     * The product manifest and its DLCs are stored first, so the package's own DLC manifest,
     * stored last, overwrites any manifest with the same key that the product manifest supplied.
     */
    @JsonIgnore
    public void storeManifestFromSideloadable(SideLoadablePackage sideloadable) {
        storeManifest(sideloadable.getProductManifest());
        sideloadables.put(sideloadable.getDlcManifest().getKey(),
                new DlcSideloadInfo(sideloadable.getOuterZipFileLocation(), sideloadable.getInnerZipEntryName()));
        storeManifest(sideloadable.getDlcManifest());
    }

    //////////////////////////
    // Analysis

    private ImmutableMap<ChopsDlcToProductBindingKey, UpdateInfo> getUpdateInfos(ChopsProductManifestKey targetProductVersion,
                                                                                 Collection<ChopsDlcToProductBindingKey> dlcBindings,
                                                                                 ImmutableSet<UpdateType> updateTypes) {
        // ImmutableMap.Builder throws at build time on duplicate keys. The callers pass sets, so
        // each binding appears once.
        ImmutableMap.Builder<ChopsDlcToProductBindingKey, UpdateInfo> builder =
                new ImmutableMap.Builder<ChopsDlcToProductBindingKey, UpdateInfo>();
        for (ChopsDlcToProductBindingKey dlcBindingKey : dlcBindings) {
            UpdateInfo updateInfo = getUpdateInfo(targetProductVersion, dlcBindingKey);
            // A null set keeps every type, while any other set drops types it does not contain.
            if (updateTypes != null && !updateTypes.contains(updateInfo.getUpdateType())) {
                continue;
            }
            builder.put(dlcBindingKey, updateInfo);
        }
        return builder.build();
    }

    @JsonIgnore
    public UpdateInfo getUpdateInfo(ChopsDlcToProductBindingKey productDlcKey) {
        return getUpdateInfo(getCurrentProductManifestKey(), productDlcKey);
    }


    @JsonIgnore
    private UpdateInfo getUpdateInfo(ChopsProductManifestKey targetProductVersion, ChopsDlcToProductBindingKey dlcBindingKey) {
        Version dlcVerInTarget = getBoundDlcVersion(targetProductVersion, dlcBindingKey);
        Version dlcVerInSource = getCurrentlyInstalledDlcVersion(dlcBindingKey);
        boolean sideloadable;
        boolean chained;
        ImmutableSet.Builder<UpdateClassifier> classifiersBuilder = new ImmutableSet.Builder<>();

        // Sideloadable and chained only count when the target binds a valid version. Sideloading
        // is checked for that exact name and target version.
        if (dlcVerInTarget.isValid()) {
            sideloadable = isSideloadable(new ChopsDlcKey(dlcBindingKey.getName(), dlcVerInTarget));
            // Chained means the version was resolved through the chain because the product
            // manifest has no direct binding for this key.
            chained = !isDirectlyBoundDlc(targetProductVersion, dlcBindingKey);
        } else {
            sideloadable = false;
            chained = false;
        }

        if (sideloadable) {
            classifiersBuilder.add(UpdateClassifier.SIDELOADABLE);
        }
        ImmutableSet<UpdateClassifier> classifiers = Sets.immutableEnumSet(classifiersBuilder.build());

        ImmutableCollection<ChopsDlcToProductBindingKey> parents;
        if (chained) {
            // Parents are looked up only for chained DLCs, while directly bound ones get an empty
            // list.
            parents = getChainedDlcParents(targetProductVersion, dlcBindingKey);
        } else {
            parents = ImmutableList.of();
        }

        // Both sides are valid. For example, installed 2 and target 3 gives UPDATE, installed 3
        // and target 2 gives ROLLBACK, and equal versions give NO_UPDATE with size 0. The non-zero
        // sizes come from the target version's manifest.
        if (dlcVerInSource.isValid() && dlcVerInTarget.isValid()) {
            if (dlcVerInSource.equals(dlcVerInTarget)) {
                return new UpdateInfo(dlcBindingKey, UpdateType.NO_UPDATE.setChained(chained), dlcVerInSource, dlcVerInTarget, classifiers, parents, 0);
            } else if (dlcVerInSource.isGreaterThan(dlcVerInTarget)) {
                long totalDlcSize = getDlcSizeBytes(dlcBindingKey, dlcVerInTarget);
                return new UpdateInfo(dlcBindingKey, UpdateType.ROLLBACK.setChained(chained), dlcVerInSource, dlcVerInTarget, classifiers, parents, totalDlcSize);
            } else {
                long totalDlcSize = getDlcSizeBytes(dlcBindingKey, dlcVerInTarget);
                return new UpdateInfo(dlcBindingKey, UpdateType.UPDATE.setChained(chained), dlcVerInSource, dlcVerInTarget, classifiers, parents, totalDlcSize);
            }
        } else if (dlcVerInSource.isValid() && !dlcVerInTarget.isValid()) {
            // The DLC is installed but the target does not bind it. The check is made on the
            // current product manifest, not on the target key passed in, and it yields UNKNOWN
            // when that manifest is missing.
            if (isCurrrentProductManifestValid()) {
                return new UpdateInfo(dlcBindingKey, UpdateType.UNINSTALL.setChained(chained), dlcVerInSource, dlcVerInTarget, classifiers, parents, 0);
            } else {
                return new UpdateInfo(dlcBindingKey, UpdateType.UNKNOWN.setChained(chained), dlcVerInSource, dlcVerInTarget, classifiers, parents, 0);
            }
        } else if (!dlcVerInSource.isValid() && dlcVerInTarget.isValid()) {
            // The target binds the DLC but it is not installed, so the result is NEW, sized from
            // the target manifest.
            long totalDlcSize = getDlcSizeBytes(dlcBindingKey, dlcVerInTarget);
            return new UpdateInfo(dlcBindingKey, UpdateType.NEW.setChained(chained), dlcVerInSource, dlcVerInTarget, classifiers, parents, totalDlcSize);
        } else {
            // Neither side has a valid version, so the result is UNKNOWN with size 0.
            return new UpdateInfo(dlcBindingKey, UpdateType.UNKNOWN.setChained(chained), dlcVerInSource, dlcVerInTarget, classifiers, parents, 0);
        }

    }

    /**
     * Sums the lengths of the target manifest's files. Lengths of 10 and 20 give 30, and a
     * manifest with no files gives 0. It throws if the target DLC manifest was never stored.
     */
    private long getDlcSizeBytes(ChopsDlcToProductBindingKey dlcBindingKey, Version dlcVerInTarget) {
        ChopsDlcManifest<DisembodiedChunk> cloudManifest = getManifest(new ChopsDlcKey(dlcBindingKey.getName(), dlcVerInTarget));
        long totalDlcSize = 0;
        for (ChopsFile<DisembodiedChunk> chopsFile : cloudManifest.getChopsFiles()) {
            totalDlcSize += chopsFile.getLength();
        }
        return totalDlcSize;
    }

    /**
     * ImmutableMultimap.get returns an empty collection for a key with no parents. getManifest
     * throws for a product key that is neither stored nor current.
     */
    public ImmutableCollection<ChopsDlcToProductBindingKey> getChainedDlcParents(ChopsProductManifestKey targetProductVersion, ChopsDlcToProductBindingKey dlcBindingKey) {
        ChopsProductManifest prodManifest = getManifest(targetProductVersion);
        return prodManifest.getChainedDlcParentMap().get(dlcBindingKey);
    }

    @JsonIgnore
    private Version getBoundDlcVersion(ChopsProductManifestKey productKey, ChopsDlcToProductBindingKey productDlcBindingKey) {
        Version currentDlcVersion = getDirectlyBoundDlcVersion(productKey, productDlcBindingKey);
        if (currentDlcVersion.isValid()) {
            return currentDlcVersion;
        }
        return getChainedDlcVersion(productKey, productDlcBindingKey);
    }

    private Version getChainedDlcVersion(ChopsProductManifestKey productKey, ChopsDlcToProductBindingKey productDlcBindingKey) {
        // getChainedDlc returning null means there is no chained binding, which is reported as an
        // invalid Version.
        ChopsDlcManifest<DisembodiedChunk> chainedManifest = getManifest(productKey).getChainedDlc(productDlcBindingKey);
        if (chainedManifest == null) {
            return new Version();
        } else {
            return chainedManifest.getVersion();
        }
    }

    @JsonIgnore
    private boolean isDirectlyBoundDlc(ChopsProductManifestKey productKey, ChopsDlcToProductBindingKey productDlcBindingKey) {
        return getManifest(productKey).getDlc(productDlcBindingKey) != null;
    }

    @JsonIgnore
    private Version getDirectlyBoundDlcVersion(ChopsProductManifestKey productKey, ChopsDlcToProductBindingKey productDlcBindingKey) {
        ChopsProductManifest prodManifest = getManifest(productKey);
        ChopsDlcManifest<DisembodiedChunk> currentDlc = prodManifest.getDlc(productDlcBindingKey);
        if (currentDlc == null) {
            return new Version();
        } else {
            return currentDlc.getVersion();
        }
    }

    @JsonIgnore
    private Version getCurrentlyInstalledDlcVersion(ChopsDlcToProductBindingKey productDlc) {
        for (ChopsDlcKey installedKey : currentlyInstalledDlcs) {
            if (productDlc.getName().equals(installedKey.getName())) {
                return installedKey.getVersion();
            }
        }
        return new Version();
    }

    /**
     * Returns the live set, so changes made by the caller affect later analysis.
     */
    public TreeSet<ChopsDlcKey> getCurrentlyInstalledDlcs() {
        return currentlyInstalledDlcs;
    }


    public ChopsProductManifestKey getCurrentProductManifestKey() {
        return currentProductManifestKey;
    }


    @JsonIgnore
    public ChopsProductManifest getCurrentProductManifest() {
        return getManifest(currentProductManifestKey);
    }


    /**
     * True only once a manifest under the current key has been stored.
     */
    public boolean isCurrrentProductManifestValid() {
        return discoveredProductManifests.containsKey(currentProductManifestKey);
    }

    @JsonIgnore
    public ChopsProductManifest getManifest(ChopsProductManifestKey productKey) {
        if (!discoveredProductManifests.containsKey(productKey)) {
            if (productKey.equals(currentProductManifestKey)) {
                log.trace("No valid manifest for current product version. Generating a dummy. {}.", currentProductManifestKey);
                ChopsProductManifest productManifest = new ChopsProductManifest(currentProductManifestKey);
                return productManifest;
            } else {
                throw new RuntimeException("No product manifest info for " + discoveredProductManifests);
            }
        }
        return discoveredProductManifests.get(productKey);
    }

    @JsonIgnore
    public ChopsDlcManifest<DisembodiedChunk> getManifest(ChopsDlcKey dlcKey) {
        if (!discoveredDlcManifests.containsKey(dlcKey)) {
            throw new RuntimeException("No dlc manifest info for " + dlcKey);
        }
        return discoveredDlcManifests.get(dlcKey);
    }

    @JsonIgnore
    public DlcSideloadInfo getSideloadableInfo(ChopsDlcKey dlcKey) {
        if (!sideloadables.containsKey(dlcKey)) {
            throw new RuntimeException("No sideloadable info for " + dlcKey);
        }
        return sideloadables.get(dlcKey);
    }

    @JsonIgnore
    public boolean isSideloadable(ChopsDlcKey dlcKey) {
        return sideloadables.containsKey(dlcKey);
    }

    /**
     * Runs a full classification against the current product. It is true only when the target
     * version is valid and that exact key has sideload info.
     */
    public boolean isSideloadable(ChopsDlcToProductBindingKey dlcBindingKey) {
        return getCurrentProductUpdateInfo(dlcBindingKey).isSideloadable();
    }

    @JsonIgnore
    public boolean isSideloadable(Iterable<ChopsDlcKey> chain) {
        for (ChopsDlcKey key : chain) {
            if (!isSideloadable(key)) {
                return false;
            }
        }
        return true;
    }

    @JsonIgnore
    public Set<ChopsDlcToProductBindingKey> getInterestingDlcs() {
        return Sets.union(getCurrentProductManifest().getBindingKeys(),
                getCurrentlyInstalledProductDlcs());
    }

    /**
     * Several stored versions of one DLC collapse into a single binding key.
     */
    private ImmutableSet<ChopsDlcToProductBindingKey> getAllKnownDlcs() {
        ImmutableSet.Builder<ChopsDlcToProductBindingKey> builder = new ImmutableSet.Builder<>();
        for (ChopsDlcKey key : discoveredDlcManifests.keySet()) {
            builder.add(key.getChopsDlcToProductBindingKey());
        }
        return builder.build();
    }

    @JsonIgnore
    private Set<ChopsDlcToProductBindingKey> getCurrentlyInstalledProductDlcs() {
        ImmutableSet.Builder<ChopsDlcToProductBindingKey> builder = new ImmutableSet.Builder<>();
        for (ChopsDlcKey key : currentlyInstalledDlcs) {
            builder.add(key.getChopsDlcToProductBindingKey());
        }
        return builder.build();
    }

    @JsonIgnore
    public ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> getDlcChain(ChopsDlcKey dlcKey) {
        ChopsDlcManifest<DisembodiedChunk> rootManifest = getManifest(dlcKey);
        ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> map = ImmutableMap.of(dlcKey, rootManifest);
        for (ChopsDlcKey key : rootManifest.getChainedDlcs()) {
            if (key.equals(dlcKey)) {
                continue;// This would cause infinite recursion
            }
            map = ManifestUtil.toMapFilteringDupes(Iterables.concat(map.values(), getDlcChain(key).values()));
        }
        return map;
    }

    @JsonIgnore
    public ImmutableList<ChopsProductManifestKey> getProductVersions() {
        ChopsProductManifestKey productManifestKey = getCurrentProductManifestKey();
        return getProductVersions(productManifestKey);
    }

    @JsonIgnore
    public ImmutableList<ChopsProductManifestKey> getProductVersions(ChopsProductManifestKey productManifestKey) {
        // Uses TreeMap.subMap, so the range includes minVersion and excludes maxVersion, and the
        // keys come back in ascending order.
        return ImmutableList.copyOf(discoveredProductManifests.subMap(productManifestKey.minVersion(), productManifestKey.maxVersion()).keySet());
    }

    @JsonIgnore
    public ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> getManifestsForKeys(Collection<ChopsDlcKey> dlcKeys) {
        ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder = new ImmutableMap.Builder<>();
        for (ChopsDlcKey key : dlcKeys) {
            builder.put(key, getManifest(key));
        }
        return builder.build();
    }

    @JsonIgnore
    public ImmutableList<ChopsDlcManifest<DisembodiedChunk>> getManifestsForKeysAsList(Collection<ChopsDlcKey> dlcKeys) {
        ImmutableList.Builder<ChopsDlcManifest<DisembodiedChunk>> builder = new ImmutableList.Builder<>();
        for (ChopsDlcKey key : dlcKeys) {
            builder.add(getManifest(key));
        }
        return builder.build();
    }

    @JsonIgnore
    public ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> getManifests(Collection<UpdateInfo> updateInfos) {
        ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder = new ImmutableMap.Builder<>();
        for (UpdateInfo info : updateInfos) {
            ChopsDlcKey dlcKey = info.getTargetDlcKey();
            builder.put(dlcKey, getManifest(dlcKey));
        }
        return builder.build();
    }


    @JsonIgnore
    public static ImmutableList<ChopsDlcKey> getTargetDlcKeys(Collection<UpdateInfo> updateInfos) {
        ImmutableList.Builder<ChopsDlcKey> builder = new ImmutableList.Builder<>();
        for (UpdateInfo info : updateInfos) {
            builder.add(info.getTargetDlcKey());
        }
        return builder.build();
    }


    public ChopsDlcManifest<DisembodiedChunk> getTargetManifest(UpdateInfo updateInfo) {
        return getManifest(updateInfo.getTargetDlcKey());
    }

    /**
     * Returns the map's live key view, which changes as more manifests are stored.
     */
    public Set<ChopsDlcKey> getAllDiscoveredDlcManifestKeys() {
        return discoveredDlcManifests.keySet();
    }

    @Override
    public String toString() {
        StringBuilder report = new StringBuilder();
        // Runs the full current-product analysis, so printing can throw when a target DLC manifest
        // is missing.
        for (UpdateInfo updateInfo : getUpdateInfos().values()) {
            report.append(" ");
            report.append(updateInfo.toString());
            report.append("\n");
        }
        return Objects.toStringHelper(this)
                .add("currentProductManifestKey", currentProductManifestKey)
                .add("offline", offline)
                .add("currentlyInstalledDlcs", currentlyInstalledDlcs)
                .add("discoveredProductManifests", discoveredProductManifests.size())
                .add("sideloadables", sideloadables.keySet())
                .add("discoveredDlcManifests", discoveredDlcManifests.size())
                .toString() + "\n" + report;
    }

    /**
     * Removes the first installed key with the given binding key and returns at once, so the
     * iterator is never used after the removal. Returns false when nothing matched.
     */
    public boolean setNotIntalled(ChopsDlcToProductBindingKey notIntalled) {
        for (ChopsDlcKey currentlyInstalledDlc : currentlyInstalledDlcs) {
            if (currentlyInstalledDlc.getChopsDlcToProductBindingKey().equals(notIntalled)) {
                currentlyInstalledDlcs.remove(currentlyInstalledDlc);
                return true;
            }
        }
        return false;
    }

    public boolean setInstalled(ChopsDlcToProductBindingKey installed) {
        // Only DLCs directly bound in the current product manifest can be marked installed, and
        // the installed version is the one that manifest binds.
        ChopsDlcManifest<DisembodiedChunk> manifest = getCurrentProductManifest().getDlc(installed);
        if (manifest == null) {
            return false;
        }
        // Repeats until no installed version remains, so afterwards exactly one version of this
        // DLC is installed.
        while (setNotIntalled(installed)) {
            // Drops any other installed version of this DLC.
        }
        currentlyInstalledDlcs.add(manifest.getKey());
        // The installed version no longer reports a sideload source, so isSideloadable(key)
        // returns false for it.
        sideloadables.remove(manifest.getKey());
        return true;
    }
}
