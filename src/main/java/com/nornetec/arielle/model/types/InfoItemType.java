/*
 * Gives each kind of stored information item a constant paired with a fixed key string, and
 * resolves key strings back to constants. get scans values() in declaration order, compares keys
 * exactly with equals so that matching is case-sensitive, and returns UNKNOWN with a debug log
 * entry when no key matches. PCMARK_8_TYPES groups the OpenCL device constants into an immutable
 * list. Enum constants are created before the enum's other static fields, so the list and the
 * logger are built only once every constant exists.
 */
package com.nornetec.arielle.model.types;

import com.google.common.collect.ImmutableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// CSOFF: LineLength

public enum InfoItemType {
    /**
     * Returned by get for any unmatched or null key. Its own key "unknown" also resolves to it, so
     * a caller cannot tell a stored "unknown" key from a missing one.
     */
    UNKNOWN("unknown"),

    APPLICATION_NAME("application_name"),
    APPLICATION_VERSION("application_version"),
    APPLICATION_EDITION("application_edition"),
    BENCHMARK_START_TIME("benchmark_start_time"),
    BENCHMARK_FINISH_TIME("benchmark_finish_time"),
    BENCHMARK_RUN_ID("benchmark_run_id"),
    USERSETTING_AUTO_SAVE("usersetting_auto_save"),
    USERSETTING_AUTO_SUBMIT("usersetting_auto_submit"),
    USERSETTING_DEFAULT_SAVE_PATH("usersetting_default_save_path"),
    USERSETTING_SERVER("usersetting_server"),
    USERSETTING_SYSTEMINFO("usersetting_systeminfo"),
    USERSETTING_SYSTEMINFO_MONITORING("usersetting_systeminfo_monitoring"),
    /**
     * The key differs from the constant name here ("usersetting_system_manager"), so code that
     * builds keys from constant names would not find this entry; get matches only the key string.
     */
    USERSETTING_SYSTEMINFO_MANAGER("usersetting_system_manager"),
    USERSETTING_VERBOSE_LOG("usersetting_verbose_log"),
    USERSETTING_FILE_LOG("usersetting_file_log"),
    USERSETTING_WORKLOAD_FILE_LOG("usersetting_workload_file_log"),
    /**
     * The constant name and the key diverge here (the key ends in "file_log"); lookups go by the
     * key.
     */
    USERSETTING_BUFFERED_FILE_LOF("usersetting_buffered_file_log"),
    USERSETTING_RESULT_LOG("usersetting_result_log"),
    USERSETTING_SIMULATE_BATTERY("usersetting_simulate_battery"),
    BASE_BINARY_PATH("base_binary_path"),
    BASE_DATA_PATH("base_data_path"),
    BASE_TEMP_PATH("base_temp_path"),
    BASE_LOG_PATH("base_log_path"),
    SYSTEM_STORAGE_PATH("system_storage_path"),
    USERSETTING_ENABLE_SYSTEMINFO_COLLECT("usersetting_enable_systeminfo_collect"),
    USERSETTING_ENABLE_SYSTEMINFO_MONITOR("usersetting_enable_systeminfo_monitor"),
    /**
     * The key holds a capital I ("systemInfo"), and get compares with case-sensitive equals, so
     * the all-lowercase "usersetting_systeminfo_monitor_interval" resolves to UNKNOWN.
     */
    USERSETTING_SYSTEMINFO_MONITOR_INTERVAL("usersetting_systemInfo_monitor_interval"),
    USERSETTING_STORAGE_PATH("usersetting_storage_path"),
    USERSETTING_PLATFORM("usersetting_platform"),
    USERSETTING_ENABLE_DUMP("usersetting_enable_dump"),
    USERSETTING_ENABLE_STORAGE_MARKER("usersetting_enable_storage_marker"),
    USERSETTING_USE_VIDEO_ACCELERATION("usersetting_use_video_acceleration"),
    USERSETTING_PRE_WORK_COMMAND_BINARY("usersetting_pre_work_command_binary"),
    USERSETTING_PRE_WORK_COMMAND_ARGUMENTS("usersetting_pre_work_command_arguments"),
    USERSETTING_POST_WORK_COMMAND_BINARY("usersetting_post_work_command_binary"),
    USERSETTING_POST_WORK_COMMAND_ARGUMENTS("usersetting_post_work_command_arguments"),
    USERSETTING_WORKLOAD_WRAPPER_BINARY("usersetting_workload_wrapper_binary"),
    USERSETTING_WORKLOAD_WRAPPER_ARGUMENTS("usersetting_workload_wrapper_arguments"),
    USERSETTING_STORAGE_TECH("usersetting_storage_tech"),
    USERSETTING_REPEAT_COUNT("usersetting_repeat_count"),
    USERSETTING_DEBUG_SLEEP("usersetting_debug_sleep"),
    USERSETTING_STORAGE_IDLE_COMPRESSION("usersetting_storage_idle_compression"),
    USERSETTING_WINDOW_X_POSITION("usersetting_window_x_position"),
    USERSETTING_WINDOW_Y_POSITION("usersetting_window_y_position"),
    USERSETTING_WINDOW_X_SIZE("usersetting_window_x_size"),
    USERSETTING_WINDOW_Y_SIZE("usersetting_window_y_size"),
    USERSETTING_WINDOW_LOCK("usersetting_window_lock"),
    USERSETTING_PRE_WORK_SLEEP("usersetting_pre_work_sleep"),
    USERSETTING_RUN_TIME("usersetting_run_time"),
    USERSETTING_NAME("usersetting_name"),
    USERSETTING_DESCRIPTION("usersetting_description"),
    DEFAULT_SETTINGS("default_settings"),

    /**
     * These six keys follow the pattern usersetting_<name>_test, while the next two groups put
     * "test" before the name; the families have distinct keys and resolve to distinct constants.
     */
    USERSETTING_WORK_TEST("usersetting_work_test"),
    USERSETTING_HOME_TEST("usersetting_home_test"),
    USERSETTING_CREATIVE_TEST("usersetting_creative_test"),
    USERSETTING_STORAGE_TEST("usersetting_storage_test"),
    USERSETTING_ADOBE_CREATIVE_SUITE_TEST("usersetting_adobe_creative_suite_test"),
    USERSETTING_MICROSOFT_OFFICE_TEST("usersetting_microsoft_office_test"),

    /**
     * Keys in this group and the next carry mixed-case segments, so a lookup must match that
     * casing exactly.
     */
    USERSETTING_TEST_WORK("usersetting_test_Pcm8Work"),
    USERSETTING_TEST_HOME("usersetting_test_Pcm8Home"),
    USERSETTING_TEST_CREATIVE("usersetting_test_Pcm8Creative"),
    USERSETTING_TEST_STORAGE("usersetting_test_Pcm8Storage"),
    USERSETTING_TEST_STORAGE_EXTENDED("usersetting_test_Pcm8ExpandedStorage"),
    USERSETTING_TEST_ADOBE("usersetting_test_Pcm8AdobeCreativeSuite"),
    USERSETTING_TEST_OFFICE("usersetting_test_Pcm8MicrosoftOffice"),

    /**
     * Each entry mirrors one in the previous group with "partial_" inserted after
     * "usersetting_test_", as in "usersetting_test_partial_Pcm8Work" beside
     * "usersetting_test_Pcm8Work".
     */
    USERSETTING_TEST_PARTIAL_WORK("usersetting_test_partial_Pcm8Work"),
    USERSETTING_TEST_PARTIAL_HOME("usersetting_test_partial_Pcm8Home"),
    USERSETTING_TEST_PARTIAL_CREATIVE("usersetting_test_partial_Pcm8Creative"),
    USERSETTING_TEST_PARTIAL_STORAGE("usersetting_test_partial_Pcm8Storage"),
    USERSETTING_TEST_PARTIAL_STORAGE_EXTENDED("usersetting_test_partial_Pcm8ExpandedStorage"),
    USERSETTING_TEST_PARTIAL_ADOBE("usersetting_test_partial_Pcm8AdobeCreativeSuite"),
    USERSETTING_TEST_PARTIAL_OFFICE("usersetting_test_partial_Pcm8MicrosoftOffice"),

    /**
     * This group, from here through PHOTOEDITING_OPENCL_11_DEVICE_NAME, is exactly the set listed
     * in PCMARK_8_TYPES. Adding an entry here does not add it to that list.
     */
    VIDEOCHAT_OPENCL_11_DEVICE("videochat_opencl_11_device"),
    VIDEOCHAT_OPENCL_11_DEVICE_NAME("videochat_opencl_11_device_name"),
    VIDEOGROUPCHAT_OPENCL_11_DEVICE("videogroupchat_opencl_11_device"),
    VIDEOGROUPCHAT_OPENCL_11_DEVICE_NAME("videogroupchat_opencl_11_device_name"),
    VIDEOEDITING_OPENCL_12_DEVICE("videoediting_opencl_12_device"),
    VIDEOEDITING_OPENCL_12_DEVICE_NAME("videoediting_opencl_12_device_name"),
    /**
     * The LIBREOFFICE_CALC_ and LIBREOFFICECALC_ entries have distinct keys, with and without the
     * underscore, so both spellings resolve, each to its own constant.
     */
    LIBREOFFICE_CALC_OPENCL_11_DEVICE("libreoffice_calc_opencl_11_device"),
    LIBREOFFICE_CALC_OPENCL_11_DEVICE_NAME("libreoffice_calc_opencl_11_device_name"),
    LIBREOFFICECALC_OPENCL_11_DEVICE_NAME("libreofficecalc_opencl_11_device_name"),
    LIBREOFFICECALC_OPENCL_11_DEVICE("libreofficecalc_opencl_11_device"),
    VIDEOCHAT2_OPENCL_11_DEVICE_NAME("videochat2_opencl_11_device_name"),
    VIDEOGROUPCHAT2_OPENCL_11_DEVICE_NAME("videogroupchat2_opencl_11_device_name"),
    VIDEOEDITING4K1_OPENCL_12_DEVICE("videoediting4k1_opencl_12_device"),
    VIDEOEDITING4K1_OPENCL_12_DEVICE_NAME("videoediting4k1_opencl_12_device_name"),
    VIDEOEDITING4K2_OPENCL_12_DEVICE("videoediting4k2_opencl_12_device"),
    VIDEOEDITING4K2_OPENCL_12_DEVICE_NAME("videoediting4k2_opencl_12_device_name"),
    PHOTOEDITING_OPENCL_11_DEVICE("photoediting_opencl_11_device"),
    PHOTOEDITING_OPENCL_11_DEVICE_NAME("photoediting_opencl_11_device_name"),

    INSTALL_ID("install_id"),

    /**
     * Deprecated constants still resolve through get like any other.
     */
    @Deprecated
    RESULT_ID("result_id"),

    UPGRADE_KEY("upgrade_key"),
    TIME_SPY_UPGRADE_KEY("time_spy_upgrade_key"),
    TIME_SPY_VERSION("time_spy_version"),
    PORT_ROYAL_UPGRADE_KEY("port_royal_upgrade_key"),
    STORAGE_UPGRADE_KEY("storage_upgrade_key"),
    SPEED_WAY_UPGRADE_KEY("speed_way_upgrade_key"),
    PORT_ROYAL_VERSION("port_royal_version"),
    PCMARK10_VERSION("pcmark10_version"),
    USERSETTING_RUN_MODE("usersetting_run_mode"),
    SYSTEM_CPU("system_cpu"),
    SYSTEM_GPU("system_gpu"),
    SYSTEM_OS("system_os"),
    SYSTEM_MEMORY("system_memory"),
    SYSTEM_STORAGE("system_storage"),
    WORKLOADS_CHECKSUM("workloads_checksum"),
    BATTERY_CHARGE_AT_WORKLOAD_BEGIN("battery_charge_at_workload_begin"),
    BATTERY_CHARGE_AT_WORKLOAD_END("battery_charge_at_workload_end"),
    TIME_OVER_CALCULATION_LEVEL("time_over_calculation_level"),
    IDLE_TIME("idle_time"),
    RUN_TIME("run_time"),
    PASS_IDLE_TIME("pass_idle_time"),
    PASS_RUN_TIME("pass_run_time"),
    WORKLOAD_PLATFORM("workload_platform"),

    WEGAME_USER_ID("wegame_user_id"),
    WEGAME_LICENSE("wegame_license"),

    SHADING_RATE_IMAGE_TILE_SIZE("shading_rate_image_tile_size"),
    DISPLAY_CONNECTED_TO_GPU("display_connected_to_gpu"),

    @Deprecated
    UI_VERSION("ui_version"),

    BENCHMARK_TEST("benchmark_test");

    /**
     * An enum's static fields are initialized only after all its constants are built. The
     * constructor does not touch this logger, which only get uses.
     */
    private static final Logger log = LoggerFactory.getLogger(InfoItemType.class);

    /**
     * The key string that get compares against, set once per constant.
     */
    private final String name;

    /**
     * Holds 18 constants in declaration order. ImmutableList rejects modification, so callers can
     * share it without copying. It is initialized after the constants, so it can name them
     * directly.
     */
    public static final ImmutableList<InfoItemType> PCMARK_8_TYPES = ImmutableList.of(
        VIDEOCHAT_OPENCL_11_DEVICE,
        VIDEOCHAT_OPENCL_11_DEVICE_NAME,
        VIDEOGROUPCHAT_OPENCL_11_DEVICE,
        VIDEOGROUPCHAT_OPENCL_11_DEVICE_NAME,
        VIDEOEDITING_OPENCL_12_DEVICE,
        VIDEOEDITING_OPENCL_12_DEVICE_NAME,
        LIBREOFFICE_CALC_OPENCL_11_DEVICE,
        LIBREOFFICE_CALC_OPENCL_11_DEVICE_NAME,
        LIBREOFFICECALC_OPENCL_11_DEVICE_NAME,
        LIBREOFFICECALC_OPENCL_11_DEVICE,
        VIDEOCHAT2_OPENCL_11_DEVICE_NAME,
        VIDEOGROUPCHAT2_OPENCL_11_DEVICE_NAME,
        VIDEOEDITING4K1_OPENCL_12_DEVICE,
        VIDEOEDITING4K1_OPENCL_12_DEVICE_NAME,
        VIDEOEDITING4K2_OPENCL_12_DEVICE,
        VIDEOEDITING4K2_OPENCL_12_DEVICE_NAME,
        PHOTOEDITING_OPENCL_11_DEVICE,
        PHOTOEDITING_OPENCL_11_DEVICE_NAME
        );

    public String getName() {
        return name;
    }

    /**
     * Enum constructors are private whatever the modifier says; only the constant declarations
     * above call this one.
     */
    private InfoItemType(String name) {
        this.name = name;
    }

    public static InfoItemType get(String name) {
        // Each call makes a linear scan over all constants. Every key in the list is distinct, so
        // declaration order never has to choose between two matches.
        for (InfoItemType type : InfoItemType.values()) {
            // Calling equals on the stored key rather than on the argument means a null name fails
            // every comparison and ends in UNKNOWN instead of throwing. Example: get("system_gpu")
            // returns SYSTEM_GPU, while get("SYSTEM_GPU") returns UNKNOWN.
            if (type.getName().equals(name)) {
                return type;
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("InfoItemType not found with name: {}", name);
        }
        return UNKNOWN;
    }
}
