package com.nornetec.chops.clientmodel;

import com.nornetec.arielle.model.Version;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import javax.annotation.Nonnull;

/**
 * ChopsState is used to share complete state information between the Chops Client and
 * caller. ChopsState contains purely data.
 * ChopsState -interface is just a nicer way to access {@link ChopsStateImpl} -class. Use interface from the caller
 * code and implementation code internally.
 */
public interface ChopsState {

    /**
     * Overall state of Chops Client (both installing and uninstalling).
     * If you need more detailed state, see {@link #getDlcInstallState(com.nornetec.chops.values.ChopsDlcToProductBindingKey)}
     *
     * @return overall state
     */
    @Nonnull
    OverallState getOverallState();

    /**
     * Overall progress across all work the client is doing.
     */
    @Nonnull
    Progress getProgress();

    /**
     * Yields a state even for DLCs the client does not know about, never null.
     */
    @Nonnull
    InstallState getDlcInstallState(ChopsDlcToProductBindingKey dlcToProductBindingKey);

    @Nonnull
    ImmutableMap<ChopsDlcToProductBindingKey, InstallState> getDlcInstallStateMap();

    /**
     * Variant keyed by a plain DLC name.
     */
    @Nonnull
    Progress getDlcProgress(String dlcToWaitFor);

    @Nonnull
    Progress getDlcProgress(ChopsDlcToProductBindingKey dlcToWaitFor);

    /**
     * Returns an empty string rather than null when the DLC has no error.
     */
    @Nonnull
    String getDlcError(ChopsDlcToProductBindingKey dlcBindingKey);

    /**
     * Maps each chained DLC to its parent DLCs; a key may have several parents.
     */
    @Nonnull 
    ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> getChainedDlcParentMap();

    boolean isWorkingOnDlc(ChopsDlcToProductBindingKey dlcBindingKey);

    boolean isDiscovering();

    boolean isWorking();

    boolean isIdle();

    /**
     * Denotes if Chops Client has broken products.
     *
     * @return true when broken products exist
     */
    boolean isBroken();

    /**
     * When true, Chops Client is broken but idle.
     * @return true when idle with broken products
     */
    boolean isBrokenIdle();

    /**
     * Target version the DLC is being brought to; may be null when unknown.
     */
    Version getDlcVersion(ChopsDlcToProductBindingKey chopsDlcToProductBindingKey);

    /**
     * Version currently installed for the DLC; may be null when unknown.
     */
    Version getCurrentDlcVersion(ChopsDlcToProductBindingKey chopsDlcToProductBindingKey);
}
