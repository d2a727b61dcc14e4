/*
 * Lists the license classes the application knows about. Each one carries a description, registry
 * key and status key names, a legacy flag and a DLC name.
 */
package com.nornetec.choros.model.license;

public enum LicenseClass {
    /**
     * APPLICATION is the only legacy-key class, and every description is empty.
     */
    APPLICATION("", "KeyCode", "KeyStatus", true, "3dmark-product"),
    TIME_SPY("", "TimeSpyKeyCode", "TimeSpyKeyStatus", false, "time-spy-test"),
    STORAGE("", "StorageKeyCode", "StorageKeyStatus", false, "storage-test"),
    PORT_ROYAL("", "PortRoyalKeyCode", "PortRoyalKeyStatus", false, "port-royal-test"),
    SPEED_WAY("", "SpeedWayKeyCode", "SpeedWayKeyStatus", false, "speed-way-test");

    private final String description;
    private final String registryKey;
    private final String registryStatusKey;
    private final String dlcName;
    private final boolean isLegacyKey;

    /**
     * In the parameter order, isLegacyKey comes before dlcName, unlike the field order. New
     * constants must pass the boolean fourth.
     */
    LicenseClass(String description, String registryKey, String registryStatusKey, boolean isLegacyKey, String dlcName) {

        this.description = description;
        this.registryKey = registryKey;
        this.registryStatusKey = registryStatusKey;
        this.isLegacyKey = isLegacyKey;
        this.dlcName = dlcName;
    }

    public String getDescription() {
        return description;
    }

    public String getRegistryKey() {
        return registryKey;
    }

    public String getRegistryStatusKey() {
        return registryStatusKey;
    }

    public boolean isLegacyKey() {
        return isLegacyKey;
    }

    public String getDlcName() {
        return dlcName;
    }
}
