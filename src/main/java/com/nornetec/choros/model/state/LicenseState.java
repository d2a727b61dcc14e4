/*
 * Keeps the merged license picture: one key entry per license class, the tests those licenses
 * unlock, and the highest license type among the keys. addLicense is the only mutator; each call
 * rebuilds both lists from the old ones plus the new key, then recomputes the overall type, so
 * repeated calls accumulate. Getters expose the lists and derived values, with the JSON
 * overallType mapped through LicenseUtil.getUiType while the raw value stays internal.
 */
package com.nornetec.choros.model.state;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.choros.model.license.LicenseClass;
import com.nornetec.choros.model.license.LicenseKeyState;
import com.nornetec.choros.model.license.LicenseTestState;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.LicenseUtil;
import com.google.common.collect.ImmutableList;

public class LicenseState {

    /**
     * Replaced wholesale by addLicense rather than edited, so a list already handed out never
     * changes; starts empty.
     */
    private ImmutableList<LicenseKeyState> licenses = ImmutableList.of();
    /**
     * Stays BASIC until addLicense finds a key with a higher ordinal.
     */
    private LicenseType overallType = LicenseType.BASIC;
    private ImmutableList<LicenseTestState> tests = ImmutableList.of();

    public LicenseState() {
    }

    /**
     * Upserts the key for licenseClass: a stored entry of that class is replaced, otherwise one is
     * appended, so the list holds at most one entry per class. For example, with a stored
     * APPLICATION key, adding another class appends a second entry, while adding APPLICATION again
     * replaces the first.
     */
    public void addLicense(LicenseClass licenseClass, LicenseType licenseType,
        String key, String message, String date, String problemKey, boolean isCompleteApplicationLicense) {

        ImmutableList.Builder<LicenseKeyState> licenseKeyStateBuilder = ImmutableList.builder();
        boolean added = false;

        // if license class is not application full version and type basic -> skip
        if(licenseClass != LicenseClass.APPLICATION && licenseType == LicenseType.BASIC) {
            // Returning here leaves keys, tests and overall type as they were.
            return;
        }

        for(LicenseKeyState licenseKeyState: licenses) {
            // Forcing BASIC sits inside the loop, so it applies only when at least one key is
            // already stored; the changed type then also drives the test lookup and test entries
            // below.
            if ((licenseClass != LicenseClass.APPLICATION && isCompleteApplicationLicense)) {
                licenseType = LicenseType.BASIC;
            }
            LicenseKeyState newState = null;
            if (licenseKeyState.getLicenseClass() == licenseClass) {
                newState = new LicenseKeyState(licenseClass, licenseType, key, message, date, problemKey);
                added = true;
            } else {
                newState = licenseKeyState;
            }
            licenseKeyStateBuilder.add(newState);
        }
        if(!added) {
            licenseKeyStateBuilder.add(new LicenseKeyState(licenseClass, licenseType, key, message, date, problemKey));
        }

        ImmutableList.Builder<LicenseTestState> licenseTestStateBuilder = ImmutableList.builder();
        added = false;

        // Get tests that are handled by the license class and type
        ImmutableList<BenchmarkTestFamily> newTests = LicenseUtil.getHandledTests(ApplicationData.getProduct(), licenseClass, licenseType);

        // Stored tests named in newTests take the new type; the rest are kept as they are.
        for(LicenseTestState licenseTestState: tests) {
            LicenseTestState newState = null;
            if(newTests.contains(licenseTestState.getBenchmarkTestFamily())) {
                newState = new LicenseTestState(licenseTestState.getBenchmarkTestFamily(),
                    LicenseUtil.getDlcNameForTest(licenseTestState.getBenchmarkTestFamily()), licenseType);
                added = true;
            } else {
                newState = licenseTestState;
            }
            licenseTestStateBuilder.add(newState);
        }
        // newTests are appended only when no stored test matched, so when some families overlap,
        // the new families that do not overlap are not added.
        if(!added) {
            for (BenchmarkTestFamily benchmarkTestFamily : newTests) {
                licenseTestStateBuilder.add(new LicenseTestState(benchmarkTestFamily, LicenseUtil.getDlcNameForTest(benchmarkTestFamily), licenseType));
            }
        }

        // A complete application license appends this fixed set on top of the merged list without
        // checking whether those families are already present; the stress-test entries carry an
        // empty DLC name.
        if(isCompleteApplicationLicense) {
            licenseTestStateBuilder.add(new LicenseTestState(BenchmarkTestFamily.TIME_SPY, LicenseUtil.getDlcNameForTest(BenchmarkTestFamily.TIME_SPY), licenseType));
            licenseTestStateBuilder.add(new LicenseTestState(BenchmarkTestFamily.TIME_SPY_STRESS_TEST, "", licenseType));
            licenseTestStateBuilder.add(new LicenseTestState(BenchmarkTestFamily.NIGHT_RAID, LicenseUtil.getDlcNameForTest(BenchmarkTestFamily.NIGHT_RAID), licenseType));
            licenseTestStateBuilder.add(new LicenseTestState(BenchmarkTestFamily.NIGHT_RAID_STRESS_TEST, "", licenseType));
            licenseTestStateBuilder.add(new LicenseTestState(BenchmarkTestFamily.PORT_ROYAL, LicenseUtil.getDlcNameForTest(BenchmarkTestFamily.PORT_ROYAL), licenseType));
            licenseTestStateBuilder.add(new LicenseTestState(BenchmarkTestFamily.PORT_ROYAL_STRESS_TEST, "", licenseType));

            // The further families are added only for a WeGame installation.
            if(ApplicationData.isWeGameInstallation()) {
                licenseTestStateBuilder.add(new LicenseTestState(BenchmarkTestFamily.NVIDIA_DLSS, LicenseUtil.getDlcNameForTest(BenchmarkTestFamily.NVIDIA_DLSS), licenseType));
                licenseTestStateBuilder.add(new LicenseTestState(BenchmarkTestFamily.DIRECTX_RAYTRACING_FT, LicenseUtil.getDlcNameForTest(BenchmarkTestFamily.DIRECTX_RAYTRACING_FT), licenseType));
                licenseTestStateBuilder.add(new LicenseTestState(BenchmarkTestFamily.SAMPLER_FEEDBACK_FT, LicenseUtil.getDlcNameForTest(BenchmarkTestFamily.SAMPLER_FEEDBACK_FT), licenseType));
                licenseTestStateBuilder.add(new LicenseTestState(BenchmarkTestFamily.MESH_SHADER_FT, LicenseUtil.getDlcNameForTest(BenchmarkTestFamily.MESH_SHADER_FT), licenseType));
                licenseTestStateBuilder.add(new LicenseTestState(BenchmarkTestFamily.CPU_PROFILE, LicenseUtil.getDlcNameForTest(BenchmarkTestFamily.CPU_PROFILE), licenseType));
                licenseTestStateBuilder.add(new LicenseTestState(BenchmarkTestFamily.INTEL_XESS_FT, LicenseUtil.getDlcNameForTest(BenchmarkTestFamily.INTEL_XESS_FT), licenseType));
                licenseTestStateBuilder.add(new LicenseTestState(BenchmarkTestFamily.DM_STORAGE_TEST, LicenseUtil.getDlcNameForTest(BenchmarkTestFamily.DM_STORAGE_TEST), licenseType));
                licenseTestStateBuilder.add(new LicenseTestState(BenchmarkTestFamily.SPEED_WAY, LicenseUtil.getDlcNameForTest(BenchmarkTestFamily.SPEED_WAY), licenseType));
            }
        }

        licenses = licenseKeyStateBuilder.build();
        tests = licenseTestStateBuilder.build();

        // Recomputed from scratch each call: the key type with the highest enum ordinal wins, so
        // the result follows LicenseType declaration order and types ordered before BASIC never
        // win; e.g. stored types at ordinals 0 and 2 give the type at ordinal 2.
        overallType = LicenseType.BASIC;
        for(LicenseKeyState licenseKeyState : licenses) {
            if (licenseKeyState.getLicenseType().ordinal() > overallType.ordinal()) {
                overallType = licenseKeyState.getLicenseType();
            }
        }
    }

    /**
     * Raw type for internal use; the JSON overallType property comes from getUiOverallType
     * instead.
     */
    @JsonIgnore
    public LicenseType getOverallType() {
        return overallType;
    }

    @JsonProperty("overallType")
    public LicenseType getUiOverallType() {
        return LicenseUtil.getUiType(overallType);
    }

    /**
     * Decided on the UI-mapped type, not the raw one; the local shadows the field and is true only
     * for PROFESSIONAL or SITE after mapping.
     */
    public boolean getHideKeys() {
        LicenseType overallType = getUiOverallType();
        return overallType == LicenseType.PROFESSIONAL || overallType == LicenseType.SITE;
    }

    public ImmutableList<LicenseKeyState> getLicenses() {
        return licenses;
    }

    public ImmutableList<LicenseTestState> getTests() {
        return tests;
    }

    /**
     * Counts stored keys whose type is not BASIC; since addLicense keeps one key per class, this
     * equals the number of classes holding a non-BASIC key.
     */
    public int getNonBasicLicenseCount() {
        int count = 0;
        for(LicenseKeyState licenseKeyState : getLicenses()) {
            if(licenseKeyState.getLicenseType() != LicenseType.BASIC) {
                count++;
            }
        }

        return count;
    }
}
