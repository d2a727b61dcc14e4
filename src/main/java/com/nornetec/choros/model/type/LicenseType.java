/*
 * Lists the license levels, maps each to the coarser arielle license type, and answers
 * per-license-class questions from LicenseData. Those questions go through getLicenseDatas, which
 * loads the map from LicenseUtil for the current product on first use and then keeps it on the
 * constant.
 */
package com.nornetec.choros.model.type;

import com.nornetec.choros.model.license.LicenseClass;
import com.nornetec.choros.model.license.LicenseData;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.LicenseUtil;
import com.google.common.collect.ImmutableMap;

public enum LicenseType {
    BASIC,
    ADVANCED,
    ADVANCED_ICFT,
    ADVANCED_ICFTP,
    ADVANCED_ICFTPS,
    PROFESSIONAL,
    PROFESSIONAL_ALL,
    PROFESSIONAL_DATED,
    PROFESSIONAL_DATED_ALL,
    SITE,
    DEVELOPER;

    /**
     * Filled lazily by getLicenseDatas; since each enum constant is a single instance, the cached
     * map is shared by every caller and keeps the product read at first use.
     */
    private ImmutableMap<LicenseClass, LicenseData> licenseDatas;

    /**
     * All ADVANCED variants become S, and every PROFESSIONAL variant plus SITE becomes PRO; no
     * current constant reaches the return after the switch, but the compiler needs it.
     */
    public com.nornetec.arielle.license.model.LicenseType arielleType() {
        switch (this) {
            case BASIC:
                return com.nornetec.arielle.license.model.LicenseType.BASIC;
            case ADVANCED:
            case ADVANCED_ICFT:
            case ADVANCED_ICFTP:
            case ADVANCED_ICFTPS:
                return com.nornetec.arielle.license.model.LicenseType.S;
            case PROFESSIONAL:
            case PROFESSIONAL_DATED:
            case SITE:
            case PROFESSIONAL_ALL:
            case PROFESSIONAL_DATED_ALL:
                return com.nornetec.arielle.license.model.LicenseType.PRO;
            case DEVELOPER:
                return com.nornetec.arielle.license.model.LicenseType.DEV;
        }
        return com.nornetec.arielle.license.model.LicenseType.BASIC;
    }

    /**
     * Each query needs an entry for licenseClass; ImmutableMap.get returns null for a missing key,
     * and the call on it then throws.
     */
    public boolean isExpiring(LicenseClass licenseClass) {
        return getLicenseDatas().get(licenseClass).isExpiring();
    }

    public boolean isDated(LicenseClass licenseClass) {
        return getLicenseDatas().get(licenseClass).isDated();
    }

    public boolean onlineCheckNeeded(LicenseClass licenseClass) {
        return getLicenseDatas().get(licenseClass).isOnlineCheck();
    }

    public boolean onlineCheckMandatory(LicenseClass licenseClass) {
        return getLicenseDatas().get(licenseClass).isOnlineCheckMandatory();
    }

    public boolean isCompleteKey(LicenseClass licenseClass) {
        return getLicenseDatas().get(licenseClass).isCompleteKey();
    }

    private ImmutableMap<LicenseClass, LicenseData> getLicenseDatas() {
        if (licenseDatas == null) {
            licenseDatas = LicenseUtil.getLicenseDatas(ApplicationData.getProduct(), this);
        }
        return licenseDatas;
    }


}
