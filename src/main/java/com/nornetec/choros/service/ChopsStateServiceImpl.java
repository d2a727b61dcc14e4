/*
 * Converts the client's per-DLC install state into the UI-facing ChopsState, applying hide rules,
 * basic-license overrides and a linked-DLC override. Across calls it also tracks DLCs being
 * installed past their required version. Such a DLC seen as INSTALLING enters a "probably" list,
 * and a later call that sees it INSTALLED adds it to the refresh list, which
 * getDlcsNeedingSettingsRefresh drains. A DLC is reported only if some call observes it INSTALLING
 * before one observes it INSTALLED.
 */
package com.nornetec.choros.service;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.productdb.DlcDefinition;
import com.nornetec.arielle.productdb.DlcFlag;
import com.nornetec.arielle.productdb.DlcProvidedBenchmarkTest;
import com.nornetec.arielle.productdb.DlcProvidedTestFlag;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.nornetec.choros.model.DiscoveryProgress;
import com.nornetec.choros.model.state.ChopsState;
import com.nornetec.choros.model.state.DlcState;
import com.nornetec.choros.model.type.LicenseType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ChopsStateServiceImpl implements ChopsStateService {
    private static final Logger logger = LoggerFactory.getLogger(ChopsStateServiceImpl.class);

    @Autowired
    ProductStateService productStateService;

    @Autowired
    LicenseKeyService licenseKeyService;

    /**
     * Both lists persist between calls on this instance. The contains check keeps the first list
     * free of duplicates. The second gets the name again on every call that sees the DLC INSTALLED
     * until it is drained.
     */
    List<String> dlcsProbablyNeedingSettingsRefresh = new ArrayList<>();
    List<String> dlcsNeedingSettingsRefresh = new ArrayList<>();

    @Override
    public ChopsState getChopsState(
            final com.nornetec.chops.clientmodel.ChopsState chopsState,
            final String mainProgramDlcName)
    {
        final ImmutableList.Builder<DlcState> builder = ImmutableList.builder();

        final ImmutableList<DlcDefinition> dlcDefinitions = productStateService.getDlcDefinitions();

        // todo: Optimize this by caching
        Map<ChopsDlcToProductBindingKey, DlcDefinition> definitionMap =
                dlcDefinitions.stream().collect(Collectors.toMap(definition -> new ChopsDlcToProductBindingKey(definition.getDlcName()),
                        definition -> definition));

        final ImmutableMap<ChopsDlcToProductBindingKey, InstallState> installStates = chopsState.getDlcInstallStateMap();

        for (final Map.Entry<ChopsDlcToProductBindingKey, InstallState> entry : installStates.entrySet()) {
            // An install state with no matching definition is skipped and appears nowhere in the
            // result.
            if(!definitionMap.containsKey(entry.getKey())) continue;

            DlcDefinition dlcDefinition = definitionMap.get(entry.getKey());

            final Progress progress = chopsState.getDlcProgress(entry.getKey());
            // The cast to int truncates the remaining seconds, so 12.9 becomes 12.
            final DiscoveryProgress discoveryProgress = new DiscoveryProgress(progress.getEstimatedBytesPerSecond(),
                    progress.getPercentage(),
                    (int)progress.getSecondsRemaining());

            final Version v = chopsState.getDlcVersion(entry.getKey());
            // The UI shows only major and minor, so 1.4.2 becomes 1.4. A missing version stays
            // null.
            final Version uiVersion = v == null ? null : new Version(new int[] {v.getMajor(), v.getMinor()});

            DlcState dlcState = null;

            boolean hide = false;

            InstallState installState = entry.getValue();

            // Hiding is decided from the raw install state, before the license overrides below.
            hide = productStateService.isDlcToHide(dlcDefinition, entry.getValue());

            boolean isMainProgram = dlcDefinition.getFlags().contains(DlcFlag.MAIN_PROGRAM);

            // With a basic license, DLCs other than the main program are marked as not available due to license. The chops state is not updated with this information so we need to do it here.
            if(!isMainProgram && licenseKeyService.getOverallLicenseType() == LicenseType.BASIC) {
                // Applies only to non-main DLCs under an overall BASIC license: any installable
                // state is shown as unavailable due to license.
                if(installState.isInstallable()) {
                    installState = InstallState.NOT_AVAILABLE_DUE_TO_LICENSE;
                }

                // Collects the license requirement of each benchmark test the DLC provides.
                List<DlcProvidedTestFlag> licenseRequirements = dlcDefinition.getProvidedBenchmarkTests().stream()
                        .map(DlcProvidedBenchmarkTest::getLicenseRequirement)
                        .collect(Collectors.toList());

                // If no provided test is available with a basic license, mark the DLC as requiring a license
                if(!licenseRequirements.contains(DlcProvidedTestFlag.BASIC_LICENSE)) {
                    // This also overrides installed states. A DLC whose tests all need more than
                    // BASIC_LICENSE, or that provides no tests, is shown as unavailable even when
                    // installed, so the INSTALLED branch below is skipped for it.
                    installState = InstallState.NOT_AVAILABLE_DUE_TO_LICENSE;
                }
            }

            if(installState == InstallState.INSTALLING) {
                // Example: required 2.0, current 1.5, target 2.1 adds the name. A current version
                // of 2.0, or a target of 1.9, does not.
                Version requiredDlcVersion = ProductStateServiceImpl.getRequiredDlcVersion(entry.getKey().getName());
                Version currentDlcVersion = chopsState.getCurrentDlcVersion(entry.getKey());
                Version targetDlcVersion = chopsState.getDlcVersion(entry.getKey());
                if(requiredDlcVersion.isGreaterThan(currentDlcVersion) && targetDlcVersion.isGreaterThanOrEquals(requiredDlcVersion)) { //Current version is less than required but the target install is greater
                    if(!dlcsProbablyNeedingSettingsRefresh.contains(entry.getKey().getName())) { //Only add if not already added
                        dlcsProbablyNeedingSettingsRefresh.add(entry.getKey().getName());
                    }
                }
            }
            else if(installState == InstallState.INSTALLED) {
                // A name moves to the refresh list only if an earlier call saw it INSTALLING
                // towards its required version.
                if(dlcsProbablyNeedingSettingsRefresh.contains(entry.getKey().getName())) {
                    dlcsNeedingSettingsRefresh.add(entry.getKey().getName());
                }
                // INSTALLED is always reported to the UI as FIXED_INSTALL.
                installState = InstallState.FIXED_INSTALL;
            }

            dlcState = new DlcState(entry.getKey().getName(),
                    installState,
                    uiVersion,
                    getBenchmarkTests(entry.getKey().getName(), dlcDefinitions),
                    discoveryProgress);

            // Hidden DLCs are left out of the result, but they have already updated the refresh
            // lists above.
            if (!hide) {
                builder.add(dlcState);
            }

        }


        // Applied after the license overrides, so the linked DLCs can inherit a base state set by
        // those overrides.
        ImmutableList<DlcState> states = updateLinkedDlcStates(builder.build());

        // The overall discovery progress is always reported as zero.
        return new ChopsState(new DiscoveryProgress(0.0, 0, 0),
                states,
                mainProgramDlcName);
    }

    @Override
    public List<String> getDlcsNeedingSettingsRefresh() {
        // Returns a copy of the pending names and removes them from both lists, so each name is
        // handed out once per tracked install.
        List<String> dlcNames = new ArrayList<>();
        List<String> removeableDlcs = new ArrayList<>();
        for(String dlcName : dlcsNeedingSettingsRefresh) {
            dlcNames.add(dlcName);
            removeableDlcs.add(dlcName);
        }
        dlcsNeedingSettingsRefresh.removeAll(removeableDlcs);
        dlcsProbablyNeedingSettingsRefresh.removeAll(removeableDlcs);
        return dlcNames;
    }

    /**
     * For the two dependent DLC names tested below, the dependent takes over the state of the
     * portRoyalDlcState entry if that entry is present but not installed while the dependent is
     * installed. In every other case, including when that entry is absent, the state passes
     * through unchanged. Both INSTALLED and FIXED_INSTALL count as installed, because
     * getChopsState has already turned INSTALLED into FIXED_INSTALL.
     */
    private ImmutableList<DlcState> updateLinkedDlcStates(ImmutableList<DlcState> dlcStates) {
        ImmutableList.Builder<DlcState> builder = ImmutableList.builder();
        ImmutableList<InstallState> INSTALLED_STATES = ImmutableList.of(InstallState.INSTALLED, InstallState.FIXED_INSTALL);
        // Only the first state with that name is used.
        Optional<DlcState> portRoyalDlcState = dlcStates.stream().filter(state -> state.getName().equals("port-royal-test")).findFirst();

        for(DlcState dlcState : dlcStates) {
            if(dlcState.getName().equals("nvidia-dlss-test") && portRoyalDlcState.isPresent()) {
                if(!INSTALLED_STATES.contains(portRoyalDlcState.get().getState()) && INSTALLED_STATES.contains(dlcState.getState())) {
                    builder.add(new DlcState(dlcState.getName(), portRoyalDlcState.get().getState(), dlcState.getVersion(), dlcState.getBenchmarks(), dlcState.getDiscoveryProgress()));
                }  else {
                    builder.add(dlcState);
                }
            } else if(dlcState.getName().equals("intel-xess-feature-test") && portRoyalDlcState.isPresent()) {
                if(!INSTALLED_STATES.contains(portRoyalDlcState.get().getState()) && INSTALLED_STATES.contains(dlcState.getState())) {
                    builder.add(new DlcState(dlcState.getName(), portRoyalDlcState.get().getState(), dlcState.getVersion(), dlcState.getBenchmarks(), dlcState.getDiscoveryProgress()));
                }  else {
                    builder.add(dlcState);
                }
            } else {
                builder.add(dlcState);
            }
        }

        return builder.build();
    }

    /**
     * Concatenates the Java constant names of the benchmark tests from every definition with the
     * given name, in list order. Returns an empty list when none match.
     */
    private ImmutableList<String> getBenchmarkTests(String dlcName, ImmutableList<DlcDefinition> dlcDefinitions) {
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        for(DlcDefinition dlcDefinition : dlcDefinitions) {
            if(dlcDefinition.getDlcName().equals(dlcName)) {
                for(TestAndPresetType tpt : dlcDefinition.getBenchmarkTests()){
                    builder.add(tpt.getJavaConstantName());
                }
            }
        }
        return builder.build();
    }
}
