/*
 * Mutable, fluent settings for a Chops client: environment, product version key, install and
 * sideload directories, timeout, DLC flag filters, client flags, ignored test families, per-DLC
 * source directories and an ordered list of state listeners. Most setters return this so calls can
 * be chained, though several return void. The DLC-derived maps are rebuilt on each call from DLC
 * definitions. Those definitions come from the override list when one is set, and otherwise from a
 * classpath repository queried with the current product version key, so set that key (or the
 * overrides) before reading the maps.
 */
package com.nornetec.chops.clientmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.productdb.DlcDefinition;
import com.nornetec.arielle.productdb.DlcFlag;
import com.nornetec.chops.types.ChopsEnvironment;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChopsClientConfig {

    /**
     * Defaults to LIVE; setAllowNetUsage(false) can later replace it with NO_NET.
     */
    private ChopsEnvironment env = ChopsEnvironment.LIVE;
    /**
     * The product, version and manifest key getters all derive from this key, and it selects which
     * DLC definitions the repository returns.
     */
    private ProductVersionKey productVersionKey = ProductVersionKey.UNKNOWN;
    private File installDir = new File("");
    private File sideloadDir = new File("");
    /**
     * Kept mutable and in registration order; addStateListenerFirst prepends, and
     * getStateListeners hands out an immutable copy so callers cannot alter this list.
     */
    private final ArrayList<ChopsStateListener> stateListeners = new ArrayList<>();
    /**
     * Null means DLC definitions are loaded from the classpath repository; any non-null list
     * replaces that lookup entirely.
     */
    @Deprecated private ImmutableList<DlcDefinition> overrideDlcDefinitions = null;
    private int timeoutSeconds = 30;
    /**
     * Flags subtracted from every DLC's flag set in getDlcFlags.
     */
    private ImmutableSet<DlcFlag> ignoredDlcFlags = ImmutableSet.of();
    private ImmutableSet<ChopsClientFlags> clientFlags = ImmutableSet.of();
    private ImmutableList<BenchmarkTestFamily> ignoredTests = ImmutableList.of();
    /**
     * Replaced by a rebuilt map on each setSeparateSourceForDlc call rather than mutated.
     */
    private ImmutableMap<String, File> separateSourceDirectories = ImmutableMap.of();

    public ImmutableSet<DlcFlag> getIgnoredDlcFlags() {
        return ignoredDlcFlags;
    }

    public ChopsClientConfig setIgnoredDlcFlags(ImmutableSet<DlcFlag> ignoredDlcFlags) {
        this.ignoredDlcFlags = ignoredDlcFlags;
        return this;
    }

    /**
     * Excluded from Jackson serialization; the list returned is a snapshot, so listeners added
     * afterwards do not appear in it.
     */
    @JsonIgnore
    public ImmutableList<ChopsStateListener> getStateListeners() {
        return ImmutableList.copyOf(stateListeners);
    }

    public ChopsEnvironment getEnv() {
        return env;
    }

    public Product getProduct() {
        return productVersionKey.getProduct();
    }

    public Version getVersion() {
        return productVersionKey.getVersion();
    }

    public File getInstallDir() {
        return installDir;
    }

    public File getSideloadDir() {
        return sideloadDir;
    }

    public ChopsClientConfig setEnv(ChopsEnvironment env) {
        this.env = env;
        return this;
    }

    public ChopsClientConfig setProductVersionKey(ProductVersionKey productVersionKey) {
        this.productVersionKey = productVersionKey;
        return this;
    }

    public ChopsClientConfig setInstallDir(File installDir) {
        this.installDir = installDir;
        return this;
    }

    public ChopsClientConfig setSideloadDir(File sideloadTempDir) {
        this.sideloadDir = sideloadTempDir;
        return this;
    }

    /**
     * Maps each distinct DLC name to NOT_DISCOVERED. Names already seen are skipped because
     * ImmutableMap.Builder rejects duplicate keys at build(); for example, definitions named A, B,
     * A give two entries, A and B.
     */
    @JsonIgnore
    public ImmutableMap<ChopsDlcToProductBindingKey, InstallState> getDlcInstallStateMap() {
        ImmutableMap.Builder<ChopsDlcToProductBindingKey, InstallState> builder = new ImmutableMap.Builder<>();
        List<ChopsDlcToProductBindingKey> keys = new ArrayList<>();
        for (DlcDefinition dlcDefinition : getDlcDefinitions()) {
            ChopsDlcToProductBindingKey key = new ChopsDlcToProductBindingKey(dlcDefinition.getDlcName());
            if (!keys.contains(key)) {
                builder.put(new ChopsDlcToProductBindingKey(dlcDefinition.getDlcName()),
                    InstallState.NOT_DISCOVERED);
                keys.add(key);
            }
        }
        return builder.build();
    }

    /**
     * Uses the same de-duplication as getDlcInstallStateMap; when two definitions share a name,
     * only the first one's flags are used.
     */
    @JsonIgnore
    public ImmutableMap<ChopsDlcToProductBindingKey, ImmutableSet<DlcFlag>> getDlcFlags() {
        ImmutableMap.Builder<ChopsDlcToProductBindingKey, ImmutableSet<DlcFlag>> builder = new ImmutableMap.Builder<>();
        List<ChopsDlcToProductBindingKey> keys = new ArrayList<>();
        for (DlcDefinition dlcDefinition : getDlcDefinitions()) {
            ChopsDlcToProductBindingKey key = new ChopsDlcToProductBindingKey(dlcDefinition.getDlcName());
            if (!keys.contains(key)) {
                builder.put(new ChopsDlcToProductBindingKey(dlcDefinition.getDlcName()), getFilteredDlcFlags(dlcDefinition));
                keys.add(key);
            }
        }
        return builder.build();
    }

    /**
     * Takes the set difference of the definition's flags minus ignoredDlcFlags and copies it to an
     * immutable set: flags {X, Y} with ignored {Y} yield {X}.
     */
    private ImmutableSet<DlcFlag> getFilteredDlcFlags(DlcDefinition dlcDefinition) {
        return ImmutableSet.copyOf(Sets.difference(dlcDefinition.getFlags(), ignoredDlcFlags));
    }

    /**
     * When no override is set, a new repository is created and queried on each call, so every DLC
     * map getter repeats the lookup.
     */
    private ImmutableList<DlcDefinition> getDlcDefinitions() {
        if (overrideDlcDefinitions == null) {
            ClasspathBenchmarkTestDefRepository repository = new ClasspathBenchmarkTestDefRepository();
            return repository.findDlcDefinitions(getProductVersionKey());
        } else {
            return overrideDlcDefinitions;
        }
    }

    public ChopsClientConfig addStateListener(ChopsStateListener stateListener) {
        stateListeners.add(stateListener);
        return this;
    }

    /**
     * Adds state listener to be called before all earlier attached listeners.
     */
    public ChopsClientConfig addStateListenerFirst(ChopsStateListener stateListener) {
        stateListeners.add(0, stateListener);
        return this;
    }

    @JsonIgnore
    public ChopsProductManifestKey getChopsProductManifestKey() {
        return new ChopsProductManifestKey(productVersionKey);
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public ChopsClientConfig setTimeoutSeconds(final int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    /**
     * Can only restrict: false switches env to NO_NET, while true leaves env as it is and does not
     * undo an earlier false. A later setEnv call overrides either.
     */
    @JsonIgnore
    public void setAllowNetUsage(boolean allowNetUsage) {
        env = allowNetUsage ? env : ChopsEnvironment.NO_NET;
    }

    public ProductVersionKey getProductVersionKey() {
        return productVersionKey;
    }

    public void setOverrideDlcDefinitions(ImmutableList<DlcDefinition> overrideDlcDefinitions) {
        this.overrideDlcDefinitions = overrideDlcDefinitions;
    }

    public ImmutableSet<ChopsClientFlags> getClientFlags() {
        return clientFlags;
    }

    public void setClientFlags(ImmutableSet<ChopsClientFlags> clientFlags) {
        this.clientFlags = clientFlags;
    }

    /**
     * Merges with the existing flags instead of replacing them, which is what setClientFlags does.
     */
    public void addClientFlags(ImmutableSet<ChopsClientFlags> flags) {
        clientFlags = ImmutableSet.copyOf(Sets.union(clientFlags, flags));
    }

    public void setIgnoredTests(ImmutableList<BenchmarkTestFamily> ignoredTests) {
        this.ignoredTests = ignoredTests;
    }

    public ImmutableList<BenchmarkTestFamily> getIgnoredTests() {
        return ignoredTests;
    }

    /**
     * Builds a new map from the old entries plus this one. Calling twice with the same DLC name
     * makes build() throw on the duplicate key, so each name can be set only once.
     */
    public void setSeparateSourceForDlc(String dlcName, File sourceDirectory) {
        ImmutableMap.Builder<String, File> newMap = ImmutableMap.<String, File>builder();
        newMap.putAll(separateSourceDirectories);
        newMap.put(dlcName, sourceDirectory);
        separateSourceDirectories = newMap.build();
    }

    /**
     * Returns null for a DLC name that has no separate source directory.
     */
    public File getSeparateSourceDirectoryForDlc(String dlcName) {
        return separateSourceDirectories.get(dlcName);
    }
}
