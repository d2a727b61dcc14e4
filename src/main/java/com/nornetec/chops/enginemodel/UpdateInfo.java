/*
 * Holds the result of analysing one DLC binding as an immutable value: the update type, installed
 * and target versions, classifiers, parent bindings and total size. DLC keys for the current or
 * target version are built on demand from the binding's name plus the matching version. Among the
 * shown members, parents and size are read only by toString.
 */
package com.nornetec.chops.enginemodel;

import com.nornetec.arielle.model.Version;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

/**
 * The update analysis of one DLC: installed and target versions and the kind of move between
 * them.
 */
public class UpdateInfo {
    private final ChopsDlcToProductBindingKey dlcBindingKey;
    private final UpdateType updateType;
    private final Version currentlyInstalledVersion;
    private final Version targetDlcVersion;
    /**
     * isSideloadable looks up SIDELOADABLE in this set.
     */
    private final ImmutableSet<UpdateClassifier> classifiers;
    private final ImmutableCollection<ChopsDlcToProductBindingKey> parents;
    /**
     * The size in bytes as given to the constructor; toString prints it and no getter exposes it.
     */
    private final long totalDlcSizeBytes;

    public UpdateInfo(ChopsDlcToProductBindingKey dlcBindingKey, UpdateType updateType,
                      Version currentlyInstalledVersion, Version targetDlcVersion,
                      ImmutableSet<UpdateClassifier> classifiers,
                      ImmutableCollection<ChopsDlcToProductBindingKey> parents,
                      long totalDlcSizeBytes) {
        this.dlcBindingKey = dlcBindingKey;
        this.updateType = updateType;
        this.currentlyInstalledVersion = currentlyInstalledVersion;
        this.targetDlcVersion = targetDlcVersion;
        this.classifiers = classifiers;
        this.parents = parents;
        this.totalDlcSizeBytes = totalDlcSizeBytes;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    public Version getCurrentlyInstalledVersion() {
        return currentlyInstalledVersion;
    }

    public Version getTargetDlcVersion() {
        return targetDlcVersion;
    }

    /**
     * True only when SIDELOADABLE was among the classifiers passed in; an empty set gives false.
     */
    public boolean isSideloadable() {
        return classifiers.contains(UpdateClassifier.SIDELOADABLE);
    }

    /**
     * A fresh key is built on each call from the binding's name and the target version, so equal
     * calls give equal but separate keys.
     */
    public ChopsDlcKey getTargetDlcKey() {
        return new ChopsDlcKey(dlcBindingKey.getName(), targetDlcVersion);
    }

    /**
     * Uses the same name as getTargetDlcKey with whatever installed version the constructor
     * received.
     */
    public ChopsDlcKey getCurrentDlcKey() {
        return new ChopsDlcKey(dlcBindingKey.getName(), currentlyInstalledVersion);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("dlc", dlcBindingKey)
                .add("updateType", updateType)
                .add("installed", currentlyInstalledVersion)
                .add("target", targetDlcVersion)
                .add("classifiers", classifiers)
                .add("parents", parents)
                .add("totalDlcSizeBytes", totalDlcSizeBytes)
                .toString();
    }
}
