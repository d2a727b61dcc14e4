/*
 * Builds the ClientState snapshot handed to the UI and keeps the application settings in a JSON
 * file. Both state builders first call loadSettings, which reads the settings file or falls back
 * to defaultApplicationSettings. They then combine that list with license, language, sub-action
 * and ignored-message data. Every settings write goes through storeApplicationSettings, which
 * merges incoming values onto a fresh default list for the overall license type, so the saved file
 * always holds every default setting type. DEFAULT_SETTINGS holds the per-license defaults for
 * online validation and hiding, and updateSettingsByLicenseType reapplies them. Instance flags
 * carry state between calls: the startup license check runs only during the first getClientState
 * call, and the next getClientState call consumes forceResultLoad.
 */
package com.nornetec.choros.service;

import com.nornetec.arielle.model.structure.BooleanValue;
import com.nornetec.arielle.model.structure.ChangeBehaviour;
import com.nornetec.arielle.model.structure.IfEqualBehaviour;
import com.nornetec.arielle.model.structure.SelectableValue;
import com.nornetec.arielle.model.structure.SettingClassifier;
import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.structure.TextValue;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.productdb.DlcDefinition;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.choros.model.InitialView;
import com.nornetec.choros.model.UiAction;
import com.nornetec.choros.model.license.LicenseClass;
import com.nornetec.choros.model.license.LicenseKeyState;
import com.nornetec.choros.model.state.ClientState;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.model.type.Platform;
import com.nornetec.choros.model.type.ProductEdition;
import com.nornetec.choros.model.type.UiActionType;
import com.nornetec.choros.model.type.ViewType;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.UrlBuilder;
import com.nornetec.izzy.results.systeminfo.DisplayResolution;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * As a Spring component with no scope declared, one instance serves every caller, so the instance
 * flags below are shared by all of them.
 */
@Component
public class ClientStateServiceImpl implements ClientStateService {
    private static final Logger log = LoggerFactory.getLogger(ClientStateServiceImpl.class);

    /**
     * Injected by Spring: licenseKeyService supplies license states and the overall license type,
     * systemInfoService the system info version, messageService the ignored message ids.
     */
    @Autowired
    LicenseKeyService licenseKeyService;
    @Autowired
    SystemInfoService systemInfoService;
    @Autowired
    MessageService messageService;

    /**
     * Static builder used only by the static initializer below to fill DEFAULT_SETTINGS; Guava's
     * build() throws IllegalArgumentException if a LicenseType is put twice, so each type may
     * appear once.
     */
    private static final ImmutableMap.Builder<LicenseType, ImmutableMap<SettingType,String>> builder =
            ImmutableMap.builder();

    /**
     * Set after the first parse failure in loadSettings, so a corrupt settings file logs one
     * warning per instance instead of one per load; IOExceptions are not throttled by it.
     */
    private boolean alreadyWarnedAboutSettings = false;
    /**
     * Per-license defaults for the two online-result settings, kept as "true"/"false" strings and
     * turned into booleans with Boolean.valueOf later; DEVELOPER gives validate=false and
     * hide=true, while BASIC gives validate=true and hide=false. A lookup by a type missing from
     * this map returns null.
     */
    private static final ImmutableMap<LicenseType, ImmutableMap<SettingType, String>> DEFAULT_SETTINGS;
    static {
        builder.put(LicenseType.PROFESSIONAL,
                ImmutableMap.of(SettingType.VALIDATE_RESULT_ONLINE, "false", SettingType.HIDE_RESULT_ONLINE, "false")
                );
        builder.put(LicenseType.PROFESSIONAL_ALL,
                ImmutableMap.of(SettingType.VALIDATE_RESULT_ONLINE, "false", SettingType.HIDE_RESULT_ONLINE, "false")
                );
        builder.put(LicenseType.PROFESSIONAL_DATED_ALL,
                ImmutableMap.of(SettingType.VALIDATE_RESULT_ONLINE, "false", SettingType.HIDE_RESULT_ONLINE, "false")
                );
        builder.put(LicenseType.PROFESSIONAL_DATED,
                ImmutableMap.of(SettingType.VALIDATE_RESULT_ONLINE, "false", SettingType.HIDE_RESULT_ONLINE, "false")
                );
        builder.put(LicenseType.SITE,
                ImmutableMap.of(SettingType.VALIDATE_RESULT_ONLINE, "false", SettingType.HIDE_RESULT_ONLINE, "false")
                );
        builder.put(LicenseType.DEVELOPER,
                ImmutableMap.of(SettingType.VALIDATE_RESULT_ONLINE, "false", SettingType.HIDE_RESULT_ONLINE, "true")
                );
        builder.put(LicenseType.BASIC,
                ImmutableMap.of(SettingType.VALIDATE_RESULT_ONLINE, "true", SettingType.HIDE_RESULT_ONLINE, "false")
                );
        builder.put(LicenseType.ADVANCED,
                ImmutableMap.of(SettingType.VALIDATE_RESULT_ONLINE, "true", SettingType.HIDE_RESULT_ONLINE, "false")
                );
        builder.put(LicenseType.ADVANCED_ICFT,
                ImmutableMap.of(SettingType.VALIDATE_RESULT_ONLINE, "true", SettingType.HIDE_RESULT_ONLINE, "false")
                );
        builder.put(LicenseType.ADVANCED_ICFTP,
                ImmutableMap.of(SettingType.VALIDATE_RESULT_ONLINE, "true", SettingType.HIDE_RESULT_ONLINE, "false")
                );
        builder.put(LicenseType.ADVANCED_ICFTPS,
                ImmutableMap.of(SettingType.VALIDATE_RESULT_ONLINE, "true", SettingType.HIDE_RESULT_ONLINE, "false")
        );
        DEFAULT_SETTINGS = builder.build();
    }

    /**
     * A license key state triggers checkForLicenseChange on the first getClientState call only
     * when its type is a key here and its class is in that key's list, so (PROFESSIONAL, TIME_SPY)
     * is checked but (PROFESSIONAL, APPLICATION) is not.
     */
    public static final ImmutableMap<LicenseType, ImmutableList<LicenseClass>> LICENSE_TYPES_TO_CHECK_AT_STARTUP =
            ImmutableMap.of(
                LicenseType.SITE,ImmutableList.of(LicenseClass.APPLICATION),
                LicenseType.PROFESSIONAL_ALL,ImmutableList.of(LicenseClass.APPLICATION),
                LicenseType.PROFESSIONAL_DATED_ALL,ImmutableList.of(LicenseClass.APPLICATION),
                LicenseType.PROFESSIONAL,ImmutableList.of(LicenseClass.TIME_SPY),
                LicenseType.PROFESSIONAL_DATED,ImmutableList.of(LicenseClass.TIME_SPY)
            );

    /**
     * Maps each sub-action to the editions it is offered for, where an empty list means every
     * edition; with both lists empty, getSubActions returns BENCHMARKS and LOCALIZATIONS for any
     * edition.
     */
    private static final ImmutableMap<UiActionType, ImmutableList<ProductEdition>> subActions =
            ImmutableMap.of(UiActionType.BENCHMARKS, ImmutableList.of(),
                    UiActionType.LOCALIZATIONS, ImmutableList.of());

    /**
     * Becomes true at the end of the first getClientState call, so that method's startup license
     * check runs during one call per instance.
     */
    private boolean licenseCheckedAtStartup = false;
    /**
     * One-shot flag: setForceResultLoad sets it, getClientState copies it into the next state it
     * builds and then resets it to false.
     */
    private boolean forceResultLoad = false;
    private static final String DEFAULT_LANGUAGE = "en";
    /**
     * Holds the acceptance value computed by the latest getClientState call; getClientStateWegame
     * takes its own parameter instead and does not touch this field.
     */
    private boolean isEulaAccepted = false;

    @Override
    public ClientState getClientState() {

        // Loaded first because the state's language and settings list both come from it; the list
        // is never null, since loadSettings falls back to defaults.
        ImmutableList<SettingTemplate> applicationSettings = loadSettings();
        ClientState state = null;
        ImmutableList<LicenseKeyState> licenseKeyStates = licenseKeyService.getLicenseKeyStates();
        // Only installations for which ApplicationData.isWeGameInstallation() is true read the
        // acceptance file; all others are treated as accepted.
        if (ApplicationData.isWeGameInstallation()) {
            isEulaAccepted = isEulaAccepted();
        } else {
            isEulaAccepted = true;
        }
        boolean newStateCreated = false;
        // Every matching key state is checked, not just the first, because licenseCheckedAtStartup
        // is set only after the loop; with (PROFESSIONAL, TIME_SPY) and (SITE, APPLICATION) on a
        // first call, checkForLicenseChange runs twice and the state built on the second pass is
        // returned.
        for (LicenseKeyState licenseKeyState : licenseKeyStates) {
            if (LICENSE_TYPES_TO_CHECK_AT_STARTUP.keySet().contains(licenseKeyState.getLicenseType()) && !licenseCheckedAtStartup && LICENSE_TYPES_TO_CHECK_AT_STARTUP.get(licenseKeyState.getLicenseType()).contains(licenseKeyState.getLicenseClass())) {
                newStateCreated = true;
                licenseKeyService.checkForLicenseChange(ApplicationData.getInstallationId(), licenseKeyState.getLicenseClass());
                // Built after checkForLicenseChange so that getLicenseState reports the license as
                // it stands after the check.
                state = new ClientState(
                        ApplicationData.useDevPromoMsgs(),
                        ApplicationData.getProduct(),
                        ApplicationData.getVersion(),
                        getLanguageFromSettings(applicationSettings),
                        ApplicationData.getProductFlavor(),
                        systemInfoService.getSystemInfoVersion(),
                        ApplicationData.getEdition(),
                        ApplicationData.isRunningArm() ? Platform.ARM : Platform.WINDOWS,
                        new InitialView(ViewType.FRONT),
                        licenseKeyService.getLicenseState(),
                        getSubActions(ApplicationData.getEdition()),
                        applicationSettings != null ? ImmutableList.copyOf(applicationSettings) : ImmutableList.of(),
                        ImmutableList.of(),
                        getIgnoredMessageIds(),
                        forceResultLoad,
                        isEulaAccepted,
                        ApplicationData.getWegameUserId(),
                        ApplicationData.getDriveData()
                );
            }
        }
        // Covers later calls and first calls with no matching key state; the arguments match those
        // inside the loop, but no license change check is made.
        if (!newStateCreated) {
            state = new ClientState(
                    ApplicationData.useDevPromoMsgs(),
                    ApplicationData.getProduct(),
                    ApplicationData.getVersion(),
                    getLanguageFromSettings(applicationSettings),
                    ApplicationData.getProductFlavor(),
                    systemInfoService.getSystemInfoVersion(),
                    ApplicationData.getEdition(),
                    ApplicationData.isRunningArm() ? Platform.ARM : Platform.WINDOWS,
                    new InitialView(ViewType.FRONT),
                    licenseKeyService.getLicenseState(),
                    getSubActions(ApplicationData.getEdition()),
                    applicationSettings != null ? ImmutableList.copyOf(applicationSettings) : ImmutableList.of(),
                    ImmutableList.of(),
                    getIgnoredMessageIds(),
                    forceResultLoad,
                    isEulaAccepted,
                    ApplicationData.getWegameUserId(),
                    ApplicationData.getDriveData()
            );
        }
        // Reset only after the flag has been copied into the state, so only the first
        // getClientState call after setForceResultLoad(true) sees true.
        forceResultLoad = false;

        licenseCheckedAtStartup = true;

        return state;
    }

    /**
     * Builds the state from the caller's forceResultLoad and isEulaAccepted arguments, which
     * shadow the fields of the same names and leave them unchanged; it skips the startup license
     * check, uses getLicenseStateWegame and opens the RESULTS view when forceResultLoad is true,
     * FRONT otherwise.
     */
    @Override
    public ClientState getClientStateWegame(Integer countRuns, boolean forceResultLoad, boolean isEulaAccepted) {
        ClientState state = null;
        ImmutableList<SettingTemplate> applicationSettings = loadSettings();
        state = new ClientState(
                ApplicationData.useDevPromoMsgs(),
                ApplicationData.getProduct(),
                ApplicationData.getVersion(),
                getLanguageFromSettings(applicationSettings),
                ApplicationData.getProductFlavor(),
                systemInfoService.getSystemInfoVersion(),
                ApplicationData.getEdition(),
                ApplicationData.isRunningArm() ? Platform.ARM : Platform.WINDOWS,
                new InitialView(forceResultLoad == false ? ViewType.FRONT : ViewType.RESULTS),
                licenseKeyService.getLicenseStateWegame(),
                getSubActions(ApplicationData.getEdition()),
                applicationSettings != null ? ImmutableList.copyOf(applicationSettings) : ImmutableList.of(),
                ImmutableList.of(),
                getIgnoredMessageIds(),
                forceResultLoad,
                isEulaAccepted,
                ApplicationData.getWegameUserId(),
                ApplicationData.getDriveData()
        );
        return state;
    }


    /**
     * Reads the ignored message ids from ignored_messages.json under the local app data folder, in
     * UL/<product name>.
     */
    private ImmutableList<String> getIgnoredMessageIds() {
        return messageService.getIgnoredMessageIds(
                Paths.get(ApplicationData.getLocalAppData(), "UL",
                        ApplicationData.getProduct().getName(), "ignored_messages.json")
        );
    }

    private void checkForTempResultFile() {
        Path dirPath = Paths.get(ApplicationData.getLocalAppData(), "UL",
                ApplicationData.getProduct().getName());
        if(dirPath != null) {
            try(DirectoryStream<Path> stream = Files.newDirectoryStream(dirPath)) {
                for(Path file: stream) {
                    String filePath = file.toAbsolutePath().toString();
                    if(filePath.endsWith(".tempresult")) {
                        log.info("A temporary result file exists indicating a workload did not complete successfully at: {} ", filePath);
                        break;
                    }
                }
            }
            catch(IOException e) {
                 log.error("unable to delete temporary workload result, continuing with run", e);
            }
        }
    }

    private ImmutableList<DlcDefinition> getProductInformationForUi(Product product){
        ProductVersionKey productVersionKey = new ProductVersionKey(product, ApplicationData.getVersion());
        ClasspathBenchmarkTestDefRepository productDb = new ClasspathBenchmarkTestDefRepository();
        return productDb.findDlcDefinitions(productVersionKey);
    }


    /**
     * Stores the defaults for the current overall license type; storeApplicationSettings merges
     * them onto a fresh default list, so every stored value equals its default.
     */
    @Override
    public void resetApplicationSettings() {
        storeApplicationSettings(defaultApplicationSettings());
    }

    /**
     * Builds the stored list in two passes: first every default template in default order, each
     * taking the value of the first incoming template of the same type, then every incoming
     * template whose type has no default, in incoming order. Later incoming duplicates of a
     * default type are dropped, while duplicates of a type without a default are all kept.
     */
    @Override
    public void storeApplicationSettings(ImmutableList<SettingTemplate> settings) {

        // A new default list is built on each call, so setting values on its templates below
        // leaves the lists returned by other calls unchanged.
        ImmutableList<SettingTemplate> settingTemplates = defaultApplicationSettings();
        List<SettingTemplate> templates = new ArrayList<>();
        for(SettingTemplate settingTemplate : settingTemplates) {

            Optional<SettingTemplate> match = settings.stream().
                    filter(s -> s.getType() == settingTemplate.getType()).findFirst();

            if(match.isPresent()) {
                settingTemplate.getValueSet().trySet(match.get().getValue());
            }

            templates.add(settingTemplate);
        }

        //pass over all from incoming, copy the ones that were not in defaults
        for(SettingTemplate setting : settings) {
            Optional<SettingTemplate> match = settingTemplates.stream().filter(s -> s.getType() == setting.getType()).findFirst();
            if(!match.isPresent()) {
                templates.add(setting);
            }
        }

        // FileOutputStream truncates the existing file before writing; an IOException is only
        // logged, so callers get no signal that the write failed.
        try(FileOutputStream fout = new FileOutputStream(ApplicationData.getApplicationSettingsPath())) {
            fout.write(JsonUtil.serializeObjectToJsonBytes(templates));
            fout.flush();
        } catch (IOException e) {
            log.error("failed to write application settings", e);
        }
    }

    /**
     * Forces VALIDATE_RESULT_ONLINE and HIDE_RESULT_ONLINE to the DEFAULT_SETTINGS values for
     * licenseType and saves the result. licenseType must be a key of DEFAULT_SETTINGS; otherwise
     * the lookup returns null and the loop throws NullPointerException. For DEVELOPER, a loaded
     * HIDE_RESULT_ONLINE of false is set to "true", and storeApplicationSettings copies that value
     * onto the default template.
     */
    @Override
    public void updateSettingsByLicenseType(LicenseType licenseType) {

        ImmutableMap<SettingType, String> defaultSettingsByLicenseType = DEFAULT_SETTINGS.get(licenseType);
        ImmutableList<SettingTemplate> applicationSettings = loadSettings();

        for(Map.Entry<SettingType, String> entry: defaultSettingsByLicenseType.entrySet()) {
            SettingType settingKey = entry.getKey();
            String settingValue = entry.getValue();

            //check if application settings has something in it
            Optional<SettingTemplate> setting = applicationSettings.stream().
                    filter(s -> s.getType() == settingKey).findFirst();

            // The present template is changed in place; loadSettings builds new objects on each
            // call, so the edit reaches the file only through the store call at the end.
            if (setting.isPresent()) {
                setting.get().getValueSet().trySetString(settingValue);

            } else if (!setting.isPresent()){

                // The loaded list is immutable, so a missing setting is added by rebuilding the
                // list with a new template appended; later iterations search the rebuilt list.
                ImmutableList.Builder<SettingTemplate> builder = ImmutableList.builder();
                builder.addAll(applicationSettings);
                // Uses the four-argument constructor with a no-argument BooleanValue, so the value
                // comes only from the trySetString call that follows.
                SettingTemplate newSetting = new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR, settingKey, new BooleanValue(), null);
                newSetting.getValueSet().trySetString(entry.getValue());
                builder.add(newSetting);
                applicationSettings = builder.build();
            }
        }

        storeApplicationSettings(applicationSettings);

    }

    @Override
    public void setForceResultLoad(boolean forceResultLoad) {
        this.forceResultLoad = forceResultLoad;
    }

    private <T> ImmutableList<T> intersection(
            Collection<T> c1, Collection<T> c2
    ) {
        ImmutableList.Builder<T> builder = ImmutableList.builder();

        for (T item : c1) {
            if (c2.contains(item)) {
                builder.add(item);
            }
        }

        return builder.build();
    }

    /**
     * Returns the persisted settings with their language entry rebuilt, or the defaults when the
     * file is missing or unreadable. A file holding an empty array yields an empty list, not the
     * defaults, because only a null result falls back.
     */
    private ImmutableList<SettingTemplate> loadSettings() {
        File persistedSettings = ApplicationData.getApplicationSettingsPath();
        File parentFile = persistedSettings.getParentFile();
        List<SettingTemplate> settings = null;

        // Sibling files whose names start with "app-settings" are deleted only when the current
        // settings file exists; if it is missing, older files are left in place.
        if (persistedSettings.exists()) {
            //delete other app-settings files next to the current one
            File[] files = parentFile.listFiles();
            if (files != null) {
                for(File file : files) {
                    if(file.getName().startsWith("app-settings") && !file.getName().equals(persistedSettings.getName())) {
                        if (!file.delete()) {
                            log.warn("failed to delete old settings file {}", file.getName());
                        }
                    }
                }
            }

            // A parse failure surfaces as a RuntimeException from deserializeOrThrow and leaves
            // settings null, which leads to the defaults at the end.
            try (FileInputStream fin = new FileInputStream(persistedSettings)) {
                settings = ImmutableList.copyOf(JsonUtil.deserializeOrThrow(fin, SettingTemplate[].class));
            } catch (RuntimeException e) {
                //Use alreadyWarnedAboutSettings just to prevent piling up warnings in logs
                if(!alreadyWarnedAboutSettings){
                    log.warn("failed to read application settings, reverting to default.");
                    alreadyWarnedAboutSettings = true;
                }
            } catch (IOException e) {
                log.warn("failed to read application settings (file not found, although it was right there a moment ago), reverting to default.");
            }
        }

        // - read selected language from loaded settings (defaulting to en-US)
        // - make a copy of settings with the language setting replaced by a default language setting
        // - return copy

        if (settings != null) {

            // Without a LANGUAGE entry this stays "en-US"; with several, the loop has no break, so
            // the last one wins.
            String selectedLanguage = "en-US";

            for(SettingTemplate st : settings) {
                if(st.getType() == SettingType.LANGUAGE) {
                    selectedLanguage = st.getStringValue();
                }
            }

            // The language template is rebuilt in code, so its option list comes from
            // getDefaultLanguageSettings rather than the file; only the selected value is carried
            // over, and only where that method uses it.
            SettingTemplate languageSetting = getDefaultLanguageSettings(selectedLanguage);

            List<SettingTemplate> newSettings = new ArrayList<>();
            // Each LANGUAGE entry is replaced at its position and the other entries keep their
            // order; a file without a LANGUAGE entry gets none added.
            for(SettingTemplate st : settings) {
                if(st.getType() == SettingType.LANGUAGE) {
                    newSettings.add(languageSetting);
                } else {
                    newSettings.add(st);
                }

            }

            return ImmutableList.copyOf(newSettings);
        }

        // If no settings could be loaded, start with default settings.
        return defaultApplicationSettings();
    }

    /**
     * Builds the LANGUAGE template. When ApplicationData.isWeGameInstallation() is true,
     * selectedValue is ignored and "zh-Hans" is passed as the value, with "en-US" offered as a
     * second option only when isWeGameEnglishSettings() is true. Otherwise selectedValue is passed
     * with the fixed ten-locale list, even when it is not one of those locales.
     */
    private SettingTemplate getDefaultLanguageSettings(String selectedValue) {

        SettingTemplate languageSetting = null;
        if (ApplicationData.isWeGameInstallation()) {
            ImmutableList<SelectableValue<String>> selectableValues;
            if (ApplicationData.isWeGameEnglishSettings())
            {
                selectableValues = ImmutableList.of(
                        createSelectableValue("zh-Hans", "Chinese"),
                        createSelectableValue("en-US", "English"));
            } else {
                selectableValues = ImmutableList.of(createSelectableValue("zh-Hans", "Chinese"));
            }
            languageSetting = createSetting(SettingType.LANGUAGE, "zh-Hans",
                    selectableValues,
                    "help_general");
        } else {
            languageSetting = createSetting(SettingType.LANGUAGE, selectedValue,
                    ImmutableList.of(createSelectableValue("en-US", "English"),
                            createSelectableValue("de-DE", "Deutsch"),
                            createSelectableValue("zh-Hans", "简体中文"),
                            createSelectableValue("zh-Hant", "繁體中文"),
                            createSelectableValue("ru-RU", "Русский"),
                            createSelectableValue("es-ES", "Español"),
                            createSelectableValue("ko-KR", "한국어"),
                            createSelectableValue("ja-JP", "日本語"),
                            createSelectableValue("pt-BR", "Português (Brasil)"),
                            createSelectableValue("pl-PL", "Polski")
                    ),
                    "help_general");
        }
        return languageSetting;
    }

    /**
     * Builds the full default list in the order the file is written. The overall license type must
     * be a key of DEFAULT_SETTINGS, because the result of that lookup is used directly.
     */
    private ImmutableList<SettingTemplate> defaultApplicationSettings() {

        ImmutableList.Builder<SettingTemplate> defaultSettings = ImmutableList.builder();

        LicenseType licenseType = licenseKeyService.getOverallLicenseType();
        ImmutableMap<SettingType,String> settingsForLicense = DEFAULT_SETTINGS.get(licenseType);

        // Boolean.valueOf ignores case, so "true" gives true and anything else, null included,
        // gives false; PROFESSIONAL gets both off, while BASIC gets validation on and hiding off.
        boolean validateResults = Boolean.valueOf(settingsForLicense.get(SettingType.VALIDATE_RESULT_ONLINE));
        boolean hideResults = Boolean.valueOf(settingsForLicense.get(SettingType.HIDE_RESULT_ONLINE));

        //result
        defaultSettings.add(createSetting(SettingType.VALIDATE_RESULT_ONLINE, validateResults, "help_result"));
        defaultSettings.add(createSetting(SettingType.HIDE_RESULT_ONLINE, hideResults, "help_result"));
        //Disable Hardware monitoring if Scan system info is unchecked
        ChangeBehaviour changeBehaviour = new ChangeBehaviour();
        IfEqualBehaviour ifEqualBehaviour = new IfEqualBehaviour();
        ifEqualBehaviour.setValue(false);
        ifEqualBehaviour.setTargets(ImmutableList.of(SettingType.HARDWARE_MONITORING));
        changeBehaviour.setDisableIfEqual(ifEqualBehaviour);
        // SCAN_SYSTEM_INFO carries the IfEqualBehaviour built above (value false, target
        // HARDWARE_MONITORING) and a disabled value of false; the variable is then reset so
        // HARDWARE_MONITORING itself gets NO_BEHAVIOUR.
        defaultSettings.add(createSetting(SettingType.SCAN_SYSTEM_INFO, true, "help_systeminfo", changeBehaviour, false));
        changeBehaviour = ChangeBehaviour.NO_BEHAVIOUR;
        defaultSettings.add(createSetting(SettingType.HARDWARE_MONITORING, true, "help_systeminfo", changeBehaviour, false));

        // general
        defaultSettings.add(createSetting(SettingType.HMD_ALLOW_RUN, false, "help_vrmark"));
        defaultSettings.add(createSetting(SettingType.ENABLE_HPET, false, "help_hpet"));
        defaultSettings.add(createSetting(SettingType.INCLUDE_UNSUPPORTED_TESTS, false, "help_general"));
        // language
        defaultSettings.add(getDefaultLanguageSettings("en-US"));
        // audio
        defaultSettings.add(createSetting(SettingType.ENABLE_AUDIO, true, "help_general"));
        // Each option's first argument is the stored value and its second the label, so the
        // default "0" is shown as Automatic.
        defaultSettings.add(createSetting(SettingType.GPU_COUNT,
                "0",
                ImmutableList.of(
                        createSelectableValue("0", "Automatic"),
                        createSelectableValue("1", "1"),
                        createSelectableValue("2", "2"),
                        createSelectableValue("3", "3"),
                        createSelectableValue("4", "4")
                ),
                "help_general"
        ));
        defaultSettings.add(createSetting(SettingType.SCALING_MODE,
                "centered",
                ImmutableList.of(
                        createSelectableValue("centered", "Centered"),
                        createSelectableValue("stretched", "Stretched")
                ),
                "help_general"
        ));

        //get resolutions from a helper and convert them to selectablevalues
        ImmutableList.Builder<SelectableValue<String>> resolutions = ImmutableList.builder();
        // Added first so "auto" leads the list; each common resolution for the product adds its
        // toJson form as the value and its toFlairString form as the label.
        resolutions.add(createSelectableValue("auto", "Automatic"));
        for(DisplayResolution dr :DisplayResolution.getCommonResolutions(ApplicationData.getProduct())) {
            resolutions.add(createSelectableValue(dr.toJson(), dr.toFlairString()));
        }

        defaultSettings.add(createSetting(
                SettingType.OUTPUT_RESOLUTION,
                "auto",
                resolutions.build(),
                "help_general"
        ));

        //developer
        defaultSettings.add(createSetting(
                SettingType.DEVELOPER_FEATURELEVELINDEX,
                "Auto",
                ImmutableList.of(
                        createSelectableValue("Auto", "Automatic"),
                        createSelectableValue("9_1", "9_1"),
                        createSelectableValue("9_2", "9_2"),
                        createSelectableValue("9_3", "9_3"),
                        createSelectableValue("10_0", "10_0"),
                        createSelectableValue("10_1", "10_1"),
                        createSelectableValue("11_0", "11_0"),
                        createSelectableValue("11_1", "11_1")
                ),
                "developer_2"
        ));
        // As with the other text settings, the stored value is the key string such as "30", not
        // its label; the default "0" is labelled Default.
        defaultSettings.add(createSetting(
                SettingType.DEVELOPER_RENDERMODE,
                "0",
                ImmutableList.of(
                        createSelectableValue("0", "Default"),
                        createSelectableValue("10", "Offscreen (fixed time step 5 fps)"),
                        createSelectableValue("15", "Offscreen (fixed time step 15 fps)"),
                        createSelectableValue("20", "Offscreen (fixed time step 20 fps)"),
                        createSelectableValue("30", "Offscreen (fixed time step 30 fps)"),
                        createSelectableValue("45", "Offscreen (fixed time step 45 fps)"),
                        createSelectableValue("60", "Offscreen (fixed time step 60 fps)"),
                        createSelectableValue("90", "Offscreen (fixed time step 90 fps)"),
                        createSelectableValue("120", "Offscreen (fixed time step 120 fps)"),
                        createSelectableValue("180", "Offscreen (fixed time step 180 fps)"),
                        createSelectableValue("240", "Offscreen (fixed time step 240 fps)")
                ),
                "developer_2"
        ));

        // The remaining developer switches use the three-argument boolean overload and so get
        // NO_BEHAVIOUR; of them, only DRAW_LOADING_SCREEN defaults to true.
        defaultSettings.add(createSetting(SettingType.DEBUG_D3D, false, "developer"));
        defaultSettings.add(createSetting(SettingType.DEVELOPER_SHOWRESULTSASXML, false, "developer"));
        defaultSettings.add(createSetting(SettingType.USE_ONLY_IMMEDIATE_CONTEXT, false, "developer"));
        defaultSettings.add(createSetting(SettingType.ENABLE_DEBUG_LOG, false, "developer"));
        defaultSettings.add(createSetting(SettingType.DISABLE_CPU_PHYSICS, false, "developer"));
        defaultSettings.add(createSetting(SettingType.ENABLE_FPS_GRAPH, false, "developer"));
        defaultSettings.add(createSetting(SettingType.ENABLE_PREDEPTH, false, "developer"));
        defaultSettings.add(createSetting(SettingType.DISABLE_PCF, false, "developer"));
        defaultSettings.add(createSetting(SettingType.DRAW_LOADING_SCREEN, true, "developer"));

        return defaultSettings.build();
    }


    /**
     * Every option built here passes null as the middle constructor argument.
     */
    private <T> SelectableValue<T> createSelectableValue(T value, String uiValue) {
        return new SelectableValue<>(value, null, uiValue);
    }

    /**
     * Boolean setting with NO_BEHAVIOUR built through the six-argument constructor; the false
     * flags passed to BooleanValue and SettingTemplate are the same for every setting from this
     * overload.
     */
    private SettingTemplate createSetting(SettingType type, boolean defaultValue, String group) {
        return new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR, type,
                new BooleanValue(defaultValue, false, ImmutableList.of()), ChangeBehaviour.NO_BEHAVIOUR, false, group);
    }

    /**
     * Variant for settings that react to changes: it takes a boxed Boolean default, a
     * ChangeBehaviour and a disabled value, and uses the seven-argument constructor.
     */
    private SettingTemplate createSetting(SettingType type, Boolean defaultValue, String group,
                                          ChangeBehaviour changeBehaviour, Object disabledValue) {
        return new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR, type,
                new BooleanValue(defaultValue, false, ImmutableList.of()), changeBehaviour, false, group, disabledValue);
    }

    /**
     * Text setting whose TextValue holds both the default and the selectable options.
     */
    private SettingTemplate createSetting(SettingType type, String defaultValue,
                                          ImmutableList<SelectableValue<String>> valueSet, String group) {
        return new SettingTemplate(SettingClassifier.USER_EDITABLE_REGULAR, type,
                new TextValue(defaultValue, false, valueSet), ChangeBehaviour.NO_BEHAVIOUR, false, group);
    }


    /**
     * Returns the value of the first LANGUAGE entry and stops there; with none it returns
     * DEFAULT_LANGUAGE "en", which differs from the "en-US" fallback in loadSettings.
     */
    private String getLanguageFromSettings(ImmutableList<SettingTemplate> applicationSettings) {
        String language = DEFAULT_LANGUAGE;

        for(SettingTemplate setting : applicationSettings) {
            if(setting.getType() == SettingType.LANGUAGE) {
                language = setting.getStringValue();
                break;
            }
        }

        return language;
    }

    /**
     * Follows the insertion order of subActions and builds each URL from the action type and
     * ApplicationData.getPort().
     */
    private ImmutableList<UiAction> getSubActions(ProductEdition productEdition) {
        ImmutableList.Builder builder = ImmutableList.builder();

        for (UiActionType actionType : subActions.keySet()) {
            boolean addAction = false;

            // An empty edition list means no restriction; otherwise the action is kept only when
            // productEdition equals one of the listed editions.
            if (subActions.get(actionType).size() == 0)
                addAction = true;
            else {
                for (ProductEdition edition : subActions.get(actionType)) {
                    if (edition == productEdition)
                        addAction = true;
                }
            }

            if (addAction)
                builder.add(
                        new UiAction(actionType, UrlBuilder.getActionUrl(actionType, ApplicationData.getPort()))
                );
        }

        return builder.build();
    }

    /**
     * Checks the marker file EulaAccepted.txt; as a relative name, java.io.File resolves it
     * against the process working directory, not the settings folder.
     */
    public boolean isEulaAccepted() {
        String fileEulaAccepted = "EulaAccepted.txt";
        boolean isEulaAccepted = false;
        File f = new File(fileEulaAccepted);
        if(f.exists() == false) {
            log.info("Eula not yet accepted");
        }
        else{
            try {
              BufferedReader brTest = new BufferedReader(new InputStreamReader(new FileInputStream(fileEulaAccepted),
                      StandardCharsets.UTF_8));
              // Only the first line counts and it must be exactly "OK": an empty file gives null,
              // and "ok" or "OK " with a trailing space both give false.
              String text = brTest.readLine();
              brTest.close();
              if(text != null && text.equals("OK")) {
                  isEulaAccepted = true;
              }

            } catch (Exception e) {
                // Any read failure is logged and the method returns false, the same result as a
                // missing file.
                log.error("Not able to read "+fileEulaAccepted + ": " +e);
            }
        }
        return isEulaAccepted;

    }
}
