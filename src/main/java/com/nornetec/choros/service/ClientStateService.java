/*
 * Declares reading client state, either general or for a device with result flags, together with
 * resetting, storing or license-adjusting application settings and setting a forced result-load
 * flag.
 */
package com.nornetec.choros.service;

import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.choros.model.state.ClientState;
import com.nornetec.choros.model.type.LicenseType;
import com.google.common.collect.ImmutableList;

public interface ClientStateService {
    ClientState getClientState();

    ClientState getClientStateWegame(Integer deviceId, boolean hasResults, boolean isValid);

    void resetApplicationSettings();
    
    void storeApplicationSettings(ImmutableList<SettingTemplate> settingTemplates);

    void updateSettingsByLicenseType(LicenseType licenseType);

    void setForceResultLoad(boolean forceResultLoad);
}
