/*
 * Plain mutable holder for the client's view of discovery and DLC install state. It keeps the
 * discovery result and progress, per-DLC install progress and error messages, the DLC parent
 * relations, and target and current versions. Most collections start empty rather than null.
 * setDlcError rebuilds its immutable map instead of editing it.
 */
package com.nornetec.chops.client;

import com.nornetec.arielle.model.Version;
import com.nornetec.chops.constants.DlcError;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.progress.SimpleProgress;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

public class MutableChopsState {
   /**
    * Has no initial value, so it stays null until a discovery result is set.
    */
   private DiscoveryResult discoveryResult;
   @Nonnull
   private TreeMap<ChopsDlcToProductBindingKey, Progress> dlcInstallProgress = new TreeMap<ChopsDlcToProductBindingKey, Progress>();
   @Nonnull
   private ImmutableMap<ChopsDlcToProductBindingKey, String> dlcError       = ImmutableMap.<ChopsDlcToProductBindingKey, String>of();

   @Nonnull
   private ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> dlcParents = ImmutableMultimap.<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey>of();
   @Nonnull
   private Progress discoveryProgress = SimpleProgress.ZERO;
   @Nonnull
   private ImmutableMap<ChopsDlcToProductBindingKey, Version> targetDlcVersions = ImmutableMap.of();
   ImmutableMap<ChopsDlcToProductBindingKey, Version> currentDlcVersions = ImmutableMap.of();

   public DiscoveryResult getDiscoveryResult() {
       return discoveryResult;
   }

   public void setDiscoveryResult(DiscoveryResult discoveryResult) {
       this.discoveryResult = discoveryResult;
   }

   /**
    * Returns the live TreeMap, so changes a caller makes through it alter this state directly.
    */
   @Nonnull
   public TreeMap<ChopsDlcToProductBindingKey, Progress> getDlcInstallProgress() {
       return dlcInstallProgress;
   }

   public void setDlcInstallProgress(@Nonnull TreeMap<ChopsDlcToProductBindingKey, Progress> dlcInstallProgress) {
       this.dlcInstallProgress = dlcInstallProgress;
   }

   @Nonnull
   public ImmutableMap<ChopsDlcToProductBindingKey, String> getDlcError() {
       return dlcError;
   }

   public void setDlcError(@Nonnull ImmutableMap<ChopsDlcToProductBindingKey, String> dlcError) {
       this.dlcError = dlcError;
   }

   /**
    * A non-null error stores its message for the DLC, replacing any earlier one. A null error
    * removes the DLC's entry, and if there is none, dlcError keeps the same instance.
    */
   public void setDlcError(@Nonnull ChopsDlcToProductBindingKey dlc, DlcError error) {
       if (error != null) {
           // The copy goes through a HashMap, so the rebuilt map's iteration order can differ from
           // the previous one.
           Map<ChopsDlcToProductBindingKey, String> mutableMap = new HashMap<ChopsDlcToProductBindingKey, String>(dlcError);
           mutableMap.put(dlc, error.getMsg());
           dlcError = new ImmutableMap.Builder<ChopsDlcToProductBindingKey, String>().putAll(mutableMap).build();
       } else if (dlcError.containsKey(dlc)) {
           Map<ChopsDlcToProductBindingKey, String> mutableMap = new HashMap<ChopsDlcToProductBindingKey, String>(dlcError);
           mutableMap.remove(dlc);
           dlcError = new ImmutableMap.Builder<ChopsDlcToProductBindingKey, String>().putAll(mutableMap).build();
       }
   }

   @Nonnull
   public ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> getDlcParents() {
       return dlcParents;
   }

   public void setDlcParents(@Nonnull ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> dlcParents) {
       this.dlcParents = dlcParents;
   }

   @Nonnull
   public Progress getDiscoveryProgress() {
       return discoveryProgress;
   }

   public void setDiscoveryProgress(@Nonnull Progress discoveryProgress) {
       this.discoveryProgress = discoveryProgress;
   }

   @Nonnull
   public ImmutableMap<ChopsDlcToProductBindingKey, Version> getTargetDlcVersions() {
       return targetDlcVersions;
   }

   @Nonnull
   public ImmutableMap<ChopsDlcToProductBindingKey, Version> getCurrentDlcVersions() {
       return currentDlcVersions;
   }

   public void setTargetDlcVersions(@Nonnull ImmutableMap<ChopsDlcToProductBindingKey, Version> targetDlcVersions) {
       this.targetDlcVersions = targetDlcVersions;
   }

   public void setCurrentDlcVersions(@Nonnull ImmutableMap<ChopsDlcToProductBindingKey, Version> currentDlcVersions) {
       this.currentDlcVersions = currentDlcVersions;
   }
}
