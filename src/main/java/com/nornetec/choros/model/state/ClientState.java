/*
 * Immutable description of the client's configuration and session: product, version, language,
 * flavor, platform, edition, license, actions, settings lists, ignored messages, drive data and
 * several flags. An instance is never mutated. Each change overload copies every field into a new
 * ClientState with one value replaced. Those overloads also pass empty lists for
 * applicationSettings and featureSettings, so the settings held by the old instance are not
 * carried into the new one. Bitness and drive information are not stored as fields of their own;
 * they are read through version and driveData on each call.
 */
package com.nornetec.choros.model.state;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.choros.model.DriveData;
import com.nornetec.choros.model.DriveInfo;
import com.nornetec.choros.model.InitialView;
import com.nornetec.choros.model.UiAction;
import com.nornetec.choros.model.type.Platform;
import com.nornetec.choros.model.type.ProductEdition;
import com.nornetec.choros.model.type.ProductFlavor;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ClientState {

    private final Product product;

    private final Version version;

    private final String language;

    private final ProductFlavor productFlavor;

    private final Platform platform;

    private final Version systemInfoVersion;

    private final ProductEdition edition;

    private final InitialView initialView;


    private final LicenseState licenseState;

    private final ImmutableList<UiAction> actions;
    private final ImmutableList<SettingTemplate> applicationSettings;
    private final ImmutableList<SettingTemplate> featureSettings;
    private final ImmutableList<String> ignoredMessages;
    /**
     * Declared as a boxed Boolean but filled from a primitive constructor parameter, so it is
     * never null.
     */
    private final Boolean isUseDevPromoMsgs;
    /**
     * Filled from the constructor's forceResultLoad parameter. The names differ, but the value is
     * the same.
     */
    private final boolean loadLatestResult;
    private final boolean eulaAccepted;
    private final String wegameUserId;
    private final DriveData driveData;

    /**
     * The parameter order differs from the field order: isUseDevPromoMsgs comes first and platform
     * follows edition. Positional callers, including the change overloads below, must match this
     * signature exactly, or values of the same type could silently swap.
     */
    public ClientState(boolean isUseDevPromoMsgs,
                       Product product,
                       Version version,
                       String language,
                       ProductFlavor productFlavor,
                       Version systemInfoVersion,
                       ProductEdition edition,
                       Platform platform,
                       InitialView view,
                       LicenseState licenseState,
                       ImmutableList<UiAction> actions,
                       ImmutableList<SettingTemplate> applicationSettings,
                       ImmutableList<SettingTemplate> featureSettings,
                       ImmutableList<String> ignoredMessages,
                       boolean forceResultLoad,
                       boolean eulaAccepted,
                       String wegameUserId,
                       DriveData driveData) {
        this.product = product;
        this.version = version;
        this.language = language;
        this.productFlavor = productFlavor;
        this.systemInfoVersion = systemInfoVersion;
        this.edition = edition;
        this.platform = platform;
        this.initialView = view;
        this.licenseState = licenseState;
        this.actions = actions;
        this.applicationSettings = applicationSettings;
        this.featureSettings = featureSettings;
        this.ignoredMessages = ignoredMessages;
        this.loadLatestResult = forceResultLoad;
        this.eulaAccepted = eulaAccepted;
        this.isUseDevPromoMsgs = isUseDevPromoMsgs;
        this.wegameUserId = wegameUserId;
        this.driveData = driveData;
    }

    public LicenseState getLicenseState() {
        return licenseState;
    }

    public Boolean getIsUseDevPromoMsgs() {
        return isUseDevPromoMsgs;
    }

    public ImmutableList<SettingTemplate> getApplicationSettings() {
        return applicationSettings;
    }

    public ImmutableList<SettingTemplate> getFeatureSettings() {
        return featureSettings;
    }

    public Product getProduct() {
        return product;
    }

    public Version getVersion() {
        return version;
    }

    public Version getSystemInfoVersion() {
        return systemInfoVersion;
    }

    public ProductEdition getEdition() {
        return edition;
    }

    public InitialView getInitialView() {
        return initialView;
    }

    public ImmutableList<UiAction> getActions() {
        return actions;
    }

    public ProductFlavor getProductFlavor() {
        return productFlavor;
    }

    public String getLanguage() {
        return language;
    }

    public ImmutableList<String> getIgnoredMessages() {
        return ignoredMessages;
    }

    /**
     * Reports the forceResultLoad value given at construction.
     */
    public boolean getLoadLatestResult() {
        return loadLatestResult;
    }

    public boolean getIsEulaAccepted() {
        return eulaAccepted;
    }

    public String getWegameUserId() {
        return wegameUserId;
    }

    public Platform getPlatform() {
        return platform;
    }

    /**
     * Derived from version rather than stored, so a change(Version) also changes the reported
     * bitness. A null version throws NullPointerException here.
     */
    public Version.Bitness getBitness() {
        return version.getBitness();
    }

    /**
     * Delegates to driveData on each call, so a null driveData throws here. The same holds for
     * getDriveInfoMessage.
     */
    public List<DriveInfo> getDriveInfos() {
        return driveData.getDriveInfos();
    }

    public String getDriveInfoMessage() {
        return driveData.getDriveInfoMessage();
    }

    /**
     * Copies every field except product, which takes the argument. Like each change overload it
     * passes empty lists for application and feature settings, so this instance's settings are
     * dropped.
     */
    public ClientState change(Product product) {
        return new ClientState(
                isUseDevPromoMsgs,
                product,
                version,
                language,
                productFlavor,
                systemInfoVersion,
                edition,
                platform,
                initialView,
                licenseState,
                actions,
                ImmutableList.of(),
                ImmutableList.of(),
                ignoredMessages,
                loadLatestResult,
                eulaAccepted,
                wegameUserId,
                driveData);
    }

    /**
     * The parameter shadows the version field, so the new state takes the argument, and bitness
     * follows it.
     */
    public ClientState change(Version version) {
        return new ClientState(
                isUseDevPromoMsgs,
                product,
                version,
                language,
                productFlavor,
                systemInfoVersion,
                edition,
                platform,
                initialView,
                licenseState,
                actions,
                ImmutableList.of(),
                ImmutableList.of(),
                ignoredMessages,
                loadLatestResult,
                eulaAccepted,
                wegameUserId,
                driveData);
    }

    /**
     * Replaces only the license state. Settings are emptied here as in the other overloads.
     */
    public ClientState change(LicenseState newLicenseState) {
        return new ClientState(
                isUseDevPromoMsgs,
                product,
                version,
                language,
                productFlavor,
                systemInfoVersion,
                edition,
                platform,
                initialView,
                newLicenseState,
                actions,
                ImmutableList.of(),
                ImmutableList.of(),
                ignoredMessages,
                loadLatestResult,
                eulaAccepted,
                wegameUserId,
                driveData);
    }

    /**
     * Replaces the language only. Because the overload is chosen by argument type, a bare null
     * argument does not compile, since it matches all four change methods.
     */
    public ClientState change(String language) {
        return new ClientState(
                isUseDevPromoMsgs,
                product,
                version,
                language,
                productFlavor,
                systemInfoVersion,
                edition,
                platform,
                initialView,
                licenseState,
                actions,
                ImmutableList.of(),
                ImmutableList.of(),
                ignoredMessages,
                loadLatestResult,
                eulaAccepted,
                wegameUserId,
		driveData);
    }
}
