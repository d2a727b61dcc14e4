/*
 * Defines a fixed catalogue of setting keys, each pairing a Java constant with a lookup string, a
 * SettingClassifier and a copy-to-environment flag. Constants given only a string get the
 * CONSTANT_FOR_WORKLOAD classifier and a false flag. Constants declared with empty parentheses
 * also derive their string by lowercasing their own identifier. Callers turn text back into a key
 * with get, which compares lookup strings, or with getByConstantName, which compares Java
 * identifiers. Both scan the constants in declaration order and fall back to UNKNOWN. A static
 * ImmutableSet groups nine of the keys, and the shared logger is used only by get.
 */
package com.nornetec.arielle.model.types;

import com.nornetec.arielle.model.structure.SettingClassifier;
import com.google.common.collect.ImmutableSet;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.nornetec.arielle.model.structure.SettingClassifier.BDP_FEATURE;
import static com.nornetec.arielle.model.structure.SettingClassifier.CONSTANT_FOR_WORKLOAD;
import static com.nornetec.arielle.model.structure.SettingClassifier.DEPENDS_ON_HW_INTERNAL;

/**
 * Constants are matched by get in declaration order, so where two constants share one string the
 * earlier one is the only one get can return; inserting a new constant above an existing one with
 * the same string changes which constant a lookup yields.
 */
public enum SettingType {
    /**
     * The twenty IN_DEVELOPMENT constants carry the short strings id1 to id20 rather than derived
     * ones, so get("id7") returns IN_DEVELOPMENT_7 while get("in_development_7") falls back to
     * UNKNOWN.
     */
    IN_DEVELOPMENT_1("id1"),
    IN_DEVELOPMENT_2("id2"),
    IN_DEVELOPMENT_3("id3"),
    IN_DEVELOPMENT_4("id4"),
    IN_DEVELOPMENT_5("id5"),
    IN_DEVELOPMENT_6("id6"),
    IN_DEVELOPMENT_7("id7"),
    IN_DEVELOPMENT_8("id8"),
    IN_DEVELOPMENT_9("id9"),
    IN_DEVELOPMENT_10("id10"),
    IN_DEVELOPMENT_11("id11"),
    IN_DEVELOPMENT_12("id12"),
    IN_DEVELOPMENT_13("id13"),
    IN_DEVELOPMENT_14("id14"),
    IN_DEVELOPMENT_15("id15"),
    IN_DEVELOPMENT_16("id16"),
    IN_DEVELOPMENT_17("id17"),
    IN_DEVELOPMENT_18("id18"),
    IN_DEVELOPMENT_19("id19"),
    IN_DEVELOPMENT_20("id20"),
    LAUNCH_BINARY("launch_binary"),
    LAUNCH_BINARY_X64("launch_binary_x64"),
    LAUNCH_BINARY_X86("launch_binary_x86"),
    LAUNCH_BINARY_ARM("launch_binary_arm"),
    /**
     * Six constants in this group are tagged BDP_FEATURE: this one, the file name, the sequence
     * begin and the three mode and step entries below; the neighbouring sequence end, length,
     * location and skip entries keep the CONSTANT_FOR_WORKLOAD default.
     */
    ENABLE_FRAME_OUTPUT("enable_frame_output", BDP_FEATURE),
    FRAME_OUTPUT_FILE_NAME("frame_output_file_name", BDP_FEATURE),
    FRAME_OUTPUT_SEQUENCE_BEGIN("frame_output_sequence_begin", BDP_FEATURE),
    FRAME_OUTPUT_SEQUENCE_END("frame_output_sequence_end"),
    FRAME_OUTPUT_SEQUENCE_LENGTH("frame_output_sequence_length"),
    FRAME_OUTPUT_SEQUENCE_LOCATION("frame_output_sequence_location"),
    OUTPUT_FRAMES_TO_SKIP("output_frames_to_skip"),
    MODE_SINGLE_FRAME("mode_single_frame", BDP_FEATURE),
    SINGLE_FRAME_STEP("single_frame_step", BDP_FEATURE),
    MODE_FRAME_SEQUENCE("mode_frame_sequence", BDP_FEATURE),
    CONFIG_PATH("config_path"),
    UX_DAT_PATH("ux_dat_path"),
    RELATIVE_DAT_FOLDER("relative_dat_folder"),
    RELATIVE_DAT_PATH("relative_dat_path"),
    ENABLE_AUDIO("enable_audio"),
    /**
     * Empty parentheses select the no-argument constructor, so this key's string is derived from
     * the constant name: AUDIO_FILE_PATH becomes audio_file_path.
     */
    AUDIO_FILE_PATH(),
    SURFACE_SHADOW_SAMPLE_COUNT("surface_shadow_sample_count"),
    MAX_SHADOW_MAP_SIZE("max_shadow_map_size"),
    VOLUMETRIC_SAMPLE_COUNT("volumetric_sample_count"),
    SET_NAME("set_name"),
    WORKLOAD_NAME("workload_name"),
    RESULT_ID("result_id"),
    DEBUG_API("debug_api"),
    /**
     * UNKNOWN is both the fallback of get and getByConstantName and a real entry with the string
     * unknown, so a result of UNKNOWN does not tell a failed lookup apart from get("unknown") or
     * getByConstantName("UNKNOWN"); only the failed get path writes a debug log line.
     */
    UNKNOWN("unknown"),
    WINDOW_MESSAGE_ID("window_message_id"),
    BINARY("binary"),
    ARCHIVE("archive"),
    SOURCE("source"),
    SOURCE_URL("source_url"),
    WINDOW_TITLE("window_title"),
    SCORING_MODE("scoring_mode"),
    DATA_DIRECTORY("data_directory"),
    SOURCE_FILE("source_file"),
    DESTINATION_FILE("destination_file"),
    SAVED_DESTINATION_FILE("saved_destination_file"),
    WINDOW_X_SIZE("window_x_size"),
    WINDOW_Y_SIZE("window_y_size"),
    WINDOW_X_POSITION("window_x_position"),
    WINDOW_Y_POSITION("window_y_position"),
    WINDOW_X_GAP("window_x_gap"),
    WINDOW_Y_GAP("window_y_gap"),
    WINDOW_X_SIZE_INCREMENT("window_x_size_increment"),
    WINDOW_Y_SIZE_INCREMENT("window_y_size_increment"),
    WINDOW_SIZE_INCREMENT_STEPS("window_size_increment_steps"),
    PAUSE_BETWEEN_BENCHMARK_STEPS("pause_between_benchmark_steps"),
    COPY_PASTE_START_BLOCK("copy_paste_start_block"),
    COPY_PASTE_NUM_BLOCKS("copy_paste_num_blocks"),
    COPY_PASTE_TARGET_BLOCK("copy_paste_target_block"),
    CUT_PASTE_START_BLOCK("cut_paste_start_block"),
    CUT_PASTE_NUM_BLOCKS("cut_paste_num_blocks"),
    CUT_PASTE_TARGET_BLOCK("cut_paste_target_block"),
    TEXT_TO_TYPE("text_to_type"),
    TEXT_TYPING_TARGET_BLOCK("text_typing_target_block"),
    TEXT_TYPING_KEYSTROKE_DELAY("text_typing_keystroke_delay"),
    TEXT_TYPING_GO_TO_POSITION("text_typing_go_to_position"),
    ADD_IMAGES_TARGET_BLOCK("add_images_target_block"),
    ADDED_IMAGE_NAME_PREFIX("added_image_name_prefix"),
    ADDED_IMAGE_NAME_SUFFIX("added_image_name_suffix"),
    ADDED_IMAGE_COUNT("added_image_count"),
    ADD_IMAGES_GO_TO_POSITION("add_images_go_to_position"),
    /**
     * The string here is the whole concatenated literal, the colon-separated parts plus the
     * trailing newline and tab characters, so get returns BINARY_X64 only for that exact text;
     * get("binary") resolves to BINARY instead.
     */
    BINARY_X64("binary:windowsvistax64:windows7x64:windows8x64:futurex64\n" +
            "\t\t\t\t\t\t\t"),
    MMCSS_TASK("mmcss_task"),
    ACTION("action"),
    IMAGE_NAME_PREFIX("image_name_prefix"),
    IMAGE_COUNT("image_count"),
    IMAGE_NAME_SUFFIX("image_name_suffix"),
    MAX_PARALLELISM("max_parallelism"),
    ENABLED("enabled"),
    CONFIG("config"),
    DESTINATION("destination"),
    BASE_BINARY_PATH("base_binary_path"),
    BASE_DATA_PATH("base_data_path"),
    BASE_TEMP_PATH("base_temp_path"),
    BASE_LOG_PATH("base_log_path"),
    LOG_PATH(),
    DEFAULT_SAVE_PATH("default_save_path"),
    STORAGE_PATH("storage_path"),
    PHYSICAL_DRIVE("physical_drive"),
    SYSTEM_STORAGE_PATH("system_storage_path"),
    PLATFORM("platform"),
    ENABLE_DUMP("enable_dump"),
    LEAVE_TEMP_FILES("leave_temp_files"),
    ENABLE_STORAGE_MARKER("enable_storage_marker"),
    STORAGE_RANDOM_DATA("storage_random_data"),
    USE_VIDEO_ACCELERATION("use_video_acceleration"),
    OPENCL_11_DEVICE("opencl_11_device"),
    OPENCL_12_DEVICE("opencl_12_device"),
    PRE_BENCHMARK_COMMAND_BINARY("pre_benchmark_command_binary"),
    PRE_BENCHMARK_COMMAND_ARGUMENTS("pre_benchmark_command_arguments"),
    POST_BENCHMARK_COMMAND_BINARY("post_benchmark_command_binary"),
    POST_BENCHMARK_COMMAND_ARGUMENTS("post_benchmark_command_arguments"),
    PRE_PASS_COMMAND_BINARY("pre_pass_command_binary"),
    PRE_PASS_COMMAND_ARGUMENTS("pre_pass_command_arguments"),
    PRE_INIT_COMMAND_BINARY("pre_init_command_binary"),
    PRE_INIT_COMMAND_ARGUMENTS("pre_init_command_arguments"),
    PRE_WORK_COMMAND_BINARY("pre_work_command_binary"),
    PRE_WORK_COMMAND_ARGUMENTS("pre_work_command_arguments"),
    POST_WORK_COMMAND_BINARY("post_work_command_binary"),
    POST_WORK_COMMAND_ARGUMENTS("post_work_command_arguments"),
    WORKLOAD_WRAPPER_BINARY("workload_wrapper_binary"),
    WORKLOAD_WRAPPER_ARGUMENTS("workload_wrapper_arguments"),
    STORAGE_TECH("storage_tech"),
    REPEAT_COUNT("repeat_count"),
    DEBUG_SLEEP("debug_sleep"),
    STORAGE_IDLE_COMPRESSION("storage_idle_compression"),
    WINDOW_LOCK("window_lock"),
    PRE_WORK_SLEEP("pre_work_sleep"),
    RUN_TIME("run_time"),
    RUN_MODE("run_mode"),
    COMPUTE_MODE("compute_mode"),
    BENCHMARK_RUN_ID("benchmark_run_id"),
    INSTALL_ID("install_id"),
    DEBUG_LOG("debug_log"),
    BUFFERED_LOG("buffered_log"),
    WORKLOAD_FILE_LOG("workload_file_log"),
    ENABLE_SYSTEMINFO_COLLECT("enable_systeminfo_collect"),
    ENABLE_SYSTEMINFO_MONITOR("enable_systeminfo_monitor"),
    /**
     * Matching in get uses case-sensitive String.equals, so this key is found only as
     * systemInfo_monitor_interval with the capital I; the all-lowercase spelling returns UNKNOWN.
     */
    SYSTEMINFO_MONITOR_INTERVAL("systemInfo_monitor_interval"),
    SIMULATE_BATTERY("simulate_battery"),
    INITIAL_BATTERY_CHARGE("initial_battery_charge"),
    TARGET_BATTERY_CHARGE("target_battery_charge"),
    ENABLE_CACHE_FLUSH("enable_cache_flush"),
    CACHE_FLUSH_COMMAND_BINARY("cache_flush_command_binary"),
    CACHE_FLUSH_COMMAND_ARGUMENTS("cache_flush_command_arguments"),
    TEMP_PATH("temp_path"),
    ENABLE_HPET("enable_hpet"),
    WRITE_SET_XML_PATH("write_set_xml_path"),
    WRITE_BENCHMARK_RUN_XML_PATH("write_benchmark_run_xml_path"),
    LICENSE_KEY("license_key"),
    /**
     * Deprecated constants stay in values(), so get and getByConstantName still return them for
     * their string or identifier, for example get("data_file_path_1") or
     * getByConstantName("LOOPING").
     */
    @Deprecated DATA_FILE_PATH_1("data_file_path_1"),
    @Deprecated DATA_FILE_PATH_2("data_file_path_2"),
    DATA_ROOT_PATH("data_root_path"),
    CONFIG_XML_PATH("config_xml_path"),
    BLOOM("bloom"),
    BLOOM_QUALITY("bloom_quality"),
    DEPTH_FOG("depth_fog"),
    MOTION_BLUR("motion_blur"),
    TRILINEAR_FILTERING("trilinear_filtering"),
    QUALITY_TEXTURES("quality_textures"),
    QUALITY_POST_PROCESSING("quality_post_processing"),
    CULLING_ENABLED("culling_enabled"),
    DRAWING_ENABLED("drawing_enabled"),
    FORCE_SINGLE_THREAD("force_single_thread"),
    /**
     * FORCE_SINGLE_THREAD and FORCE_SINGLE_THREADED are separate keys with separate strings; get
     * does no prefix or fuzzy matching, so each answers only to its own exact text.
     */
    FORCE_SINGLE_THREADED("force_single_threaded"),
    /**
     * THREAD_COUNT is the only constant given the DEPENDS_ON_HW_INTERNAL classifier; every other
     * constant takes either CONSTANT_FOR_WORKLOAD or, in the frame output group above,
     * BDP_FEATURE.
     */
    THREAD_COUNT("thread_count", DEPENDS_ON_HW_INTERNAL),
    DISABLE_LOADING_SCREEN("disable_loading_screen"),
    FRAME_OUTPUT_FIXED_FPS("frame_output_fixed_fps"),
    DISABLE_PARTICLES("disable_particles"),
    DISABLE_FRUSTUM_LIGHT_SHADERS("disable_frustum_light_shaders"),
    GLES_VERSION("gles_version"),
    VALIDATE_RESULT_ONLINE("validate_result_online"),
    VIEW_RESULT_ONLINE("view_result_online"),
    HIDE_RESULT_ONLINE("hide_result_online"),
    SCAN_SYSTEM_INFO("scan_system_info"),
    HARDWARE_MONITORING("hardware_monitoring"),
    SCALINGMODE("scalingmode"),
    OUTPUT_RESOLUTION("output_resolution"),
    SHOW_DEMO("show_demo"),
    LANGUAGE("language"),
    INCLUDE_UNSUPPORTED_TESTS("include_unsupported_tests"),
    DEVELOPER_FEATURELEVELINDEX("developer_featurelevelindex"),
    DEVELOPER_SHOWRESULTSASXML("developer_showresultsasxml"),
    DEVELOPER_RENDERMODE("developer_rendermode"),
    FORCE_THREAD_COUNT("force_thread_count"),
    RENDERING_HEIGHT("rendering_height"),
    RENDERING_WIDTH("rendering_width"),
    DRAW_CALL_CAP("draw_call_cap"),
    START_FROM_LAST_STAGE("start_from_last_stage"),
    GRAPHICS_API("graphics_api"),
    INITIAL_LOADING_SCREEN_BADGE("initial_loading_screen_badge"),

    USE_SECONDARY_COMMAND_BUFFERS("use_secondary_command_buffers"),

    DLSS_OUTPUT_RESOLUTION("dlss_output_resolution"),
    DLSS_MODE("dlss_mode"),
    DLSS_VERSION("dlss_version"),


    TARGET_FRAME(),
    TARGET_FPS_FRAME_COUNT(),
    FRAME_GENERATION_ENABLED(),

    VRS_OUTPUT_RESOLUTION("vrs_output_resolution"),
    ENABLE_INTERACTIVE_MODE(),
    INTERACTIVE_MODE(),
    RENDERING_TECHNIQUE(),

    /**
     * These two strings do not follow their constant names: get("sample_count_per_frame") yields
     * SAMPLE_COUNT_PER_FRAME_WORKLOAD, and this constant answers only to the string with the _ui
     * suffix.
     */
    SAMPLE_COUNT_PER_FRAME("sample_count_per_frame_ui"),
    SAMPLE_COUNT_PER_FRAME_WORKLOAD("sample_count_per_frame"),
    /**
     * use_reference_rasterizer is shared with the PORT_ROYAL and NVIDIA_DLSS variants further
     * down; because this constant comes first, get returns it for that string, and the later two
     * are reachable only through getByConstantName or a direct reference.
     */
    USE_REFERENCE_RASTERIZER_NEW("use_reference_rasterizer"),
    USE_PS_TAA("use_ps_taa"),
    LOOP_BMRUN_FIXED_PASSES("loop_bmrun_fixed_passes"),
    LOOP_BMRUN_INDEFINITELY("loop_bmrun_indefinitely"),
    @Deprecated LOOPING("looping"),
    LOOP("loop"),
    LOOP_COUNT("loop_count"),
    WATERMARK("watermark"),
    RENDERING_RESOLUTION_WIDTH("rendering_resolution_width"),
    /**
     * ANTIALIASING_MODE and ANTI_ALIASING_MODE share the string anti_aliasing_mode; get resolves
     * that string to ANTIALIASING_MODE because it is declared first.
     */
    ANTIALIASING_MODE("anti_aliasing_mode"),
    ANTI_ALIASING_MODE("anti_aliasing_mode"),
    MSAA_SAMPLE_COUNT("msaa_sample_count"),
    TAA_SAMPLE_COUNT("taa_sample_count"),
    TESSELLATION_DETAIL("tessellation_detail"),
    MAX_TESSELLATION_FACTOR("max_tessellation_factor"),
    VOLUMETRIC_ILLUMINATION_QUALITY("volumetric_illumination_quality"),
    PARTICLE_ILLUMINATION_QUALITY("particle_illumination_quality"),
    AMBIENT_OCCLUSION_QUALITY("ambient_occlusion_quality"),
    DEPTH_OF_FIELD_QUALITY("depth_of_field_quality"),
    COLOR_SATURATION("color_saturation"),
    ENABLE_PREDEPTH("enable_predepth"),
    ALLOW_FAIL("allow_fail"),
    PRESET("preset"),
    LOADING_SCREEN_ENABLED("loading_screen_enabled"),
    EGL_MSAA("egl_msaa"),
    EGL_COLOR_BPP("egl_color_bpp"),
    EGL_DEPTH_BPP("egl_depth_bpp"),
    FIRST_FRAME("first_frame"),
    FRAME_COUNT("frame_count"),
    OFFSCREEN_MODE("offscreen_mode"),
    ENABLE_FIXED_FPS("enable_fixed_fps"),
    FIXED_FPS("fixed_fps"),
    IMAGE_DUMP_PATH("image_dump_path"),
    FPS_LOG_INTERVAL("fps_log_interval"),
    IMAGE_DUMP_TIMES("image_dump_times"),
    SPEED_RUN("speed_run"),
    TIMELINE_FIXED_FPS("timeline_fixed_fps"),
    BATTERY_TEST_RELATIVE_LEVEL("battery_test_relative_level"),
    BATTERY_TEST_START_LEVEL("battery_test_start_level"),
    BATTERY_TEST_STOP_LEVEL("battery_test_stop_level"),
    DXGI_ADAPTER_LUID("dxgi_adapter_luid"),
    EDITION("edition"),
    FIXED_TIMESTEP("fixed_timestep"),
    LOADING_SCREEN_DISABLED("loading_screen_disabled"),
    SCALING_MODE("scaling_mode"),
    ENABLE_FPS_GRAPH("enable_fps_graph"),
    SYSTEMINFO_ID("systeminfo_id"),
    TEXTURE_QUALITY("texture_quality"),
    GLOBAL_TESSELLATION_FACTOR("global_tessellation_factor"),
    DISABLE_PCF("disable_pcf"),
    DISABLE_CPU_PHYSICS("disable_cpu_physics"),
    USE_ONLY_IMMEDIATE_CONTEXT("use_only_immediate_context"),
    SWAPCHAIN_WIDTH("swapchain_width"),
    SWAPCHAIN_HEIGHT("swapchain_height"),
    @Deprecated SHOW_ERROR_DIALOG("show_error_dialog"),
    ROBUST_RUN("robust_run"),
    RESOURCE_DIRECTORY("resource_directory"),
    SAVE_LOGCAT_LOG_IN_RESULT("save_logcat_log_in_result"),
    PROGRESS_SCREEN_DELAY_MS("progress_screen_delay_ms"),
    FPS_RESULT_TYPE("fps_result_type"),
    WORKLOAD_RESOURCE_ROOT("workload_resource_root"),
    DLC_NAME("dlc_name"),
    RESOURCE_DLC_NAME("resource_dlc_name"),
    WORKLOAD_DLC_NAME("workload_dlc_name"),
    WORKLOAD_PROGRESS_START("workload_progress_start"),
    WORKLOAD_PROGRESS_END("workload_progress_end"),
    UI_SETTING_SCREEN_RESOLUTION("ui_setting_screen_resolution"),
    SCREEN_WIDTH("screen_width"),
    SCREEN_HEIGHT("screen_height"),
    DATA_FOLDER("data_folder"),
    ENABLE_WINDOW_MODE("enable_window_mode"),
    /**
     * use_refrast is also the string of USE_REFRAST further down, so get("use_refrast") returns
     * this constant and never USE_REFRAST.
     */
    USE_REFERENCE_RASTERIZER("use_refrast"),
    DEBUG_D3D("debug_d3d"),
    ENABLE_DEBUG_LOG("enable_debug_log"),
    ENABLE_CACHE_SHADERS("enable_cache_shaders"),
    GPU_COUNT("gpu_count"),
    ENABLE_VERTICAL_SYNC("enable_vertical_sync"),
    ENABLE_TRIPLE_BUFFERING("enable_triple_buffering"),
    ENABLE_WIREFRAME("enable_wireframe"),
    DRAW_LOADING_SCREEN("draw_loading_screen"),
    RENDER_MODE("render_mode"),
    TEXTURE_FILTERING_MODE("texture_filtering_mode"),
    MAX_AF_ANISOTROPY("max_af_anisotropy"),
    AMBIENT_OCCLUSION_DIRECTION_COUNT("ambient_occlusion_direction_count"),
    AMBIENT_OCCLUSION_STEP_COUNT("ambient_occlusion_step_count"),
    MONITORING_DATA_FOLDER("monitoring_data_folder"),
    FORCE_LDR_LIGHTING("force_ldr_lighting"),
    INITIAL_SCENE_LOADING_BADGE_PATH("initial_scene_loading_badge_path"),
    LOADING_BADGE_PATH("loading_badge_path"),
    LOADING_BAR_PATH("loading_bar_path"),
    LOADING_SCREEN_BADGE_PATH("loading_screen_badge_path"),
    ONLY_CHECK_SETUP("only_check_setup"),
    SAVE_RAW_DATA("save_raw_data"),
    SCOPE("scope"),
    SERIAL("serial"),
    RENDERER("renderer"),
    ENGINE(),
    /**
     * The camel-case strings desktopMode and, below, resultSuffix break from the lowercase
     * underscore style of their neighbours, and get matches them only in that exact case.
     */
    DESKTOP_MODE("desktopMode"),
    DEVICE_API("device_api"),
    DEVICE_NAME("device_name"),
    DEVICE_FIRMWARE_VERSION("device_firmware_version"),
    DEVICE_MANUFACTURER_NAME("device_manufacturer_name"),
    DEVICE_MODEL_NUMBER("device_model_number"),
    DEVICE_OUTPUT_TYPE("device_output_type"),
    DEVICE_VENDOR_ID("device_vendor_id"),
    DEVICE_REFRESH_RATE("device_refresh_rate"),
    REFRESH_RATE("refresh_rate"),
    WORKLOAD("workload"),

    RESULT_SUFFIX("resultSuffix"),

    FRAME_SEQUENCE_BEGIN("frame_sequence_begin"),
    FRAME_SEQUENCE_END("frame_sequence_end"),
    FRAME_SEQUENCE_LENGTH("frame_sequence_length"),
    USE_REFRAST("use_refrast"),
    MAX_SM_TESSELLATION_FACTOR("max_sm_tessellation_factor"),
    MGPU("mgpu"),
    ALPHA_PER_SAMPLE("alpha_per_sample"),
    MAX_GPU_COUNT(),
    TEST_ID(),
    LOADING_SCREEN_PATH(),
    DISABLE_EXPLICIT_RESOURCE_HEAPS("disable_explicit_resource_heaps"),
    IS_DEBUG_LOG_ENABLED(),
    IS_WINDOWED(),
    IS_BORDERLESS(),
    RENDERING_RESOLUTION(),
    VR_RENDERING_RESOLUTION(),
    SWAPCHAIN_RESOLUTION(),
    ENABLE_VSYNC(),
    USE_TRIPLE_BUFFERING(),
    IS_LOOPING_ENABLED(),
    IS_AUDIO_ENABLED(),
    IS_FRAME_OUTPUT_ENABLED(),
    OUTPUT_FILE_PATH(),
    USE_WARP(),
    IS_SHADER_CACHE_ENABLED(),
    IS_PSO_CACHE_ENABLED(),
    IS_MULTI_THREADED_SHADER_AND_PSO_COMPILATION_ENABLED(),
    IS_GRAPHICS_API_DEBUG_LAYER_ENABLED(),
    DISABLE_COMMAND_SUBMISSION(),
    DISABLE_ASYNC_COMPUTE(),
    DIRECTX_FEATURE_LEVEL(),
    TESSELLATION_FACTOR_SCALE(),
    IS_WIREFRAME_ENABLED(),
    RUN_ALL_PERFORMANCE_SECTIONS(),
    ENABLE_FORCED_PERFORMANCE_SECTION(),
    FORCED_PERFORMANCE_SECTION(),
    DEBUG_LOG_PATH(),
    ABUFFER_REMAP_SUBTILE("abuffer_remap_subtile"),
    CPU_INSTRUCTION_SET("cpu_instruction_set"),
    IS_FORWARD_RENDERING(),
    DISABLE_PARTIAL_PRECISION(),
    ENABLE_TEMPORAL_ANTI_ALIASING(),
    /**
     * The no-argument ENABLE_TEMPORAL_ANTI_ALIASING gets the derived string
     * enable_temporal_anti_aliasing, while this constant carries the short string taa, so the two
     * do not collide in get.
     */
    TEMPORAL_ANTI_ALIASING("taa"),
    ENABLE_TEMPORAL_ANTI_ALIASING_DEMO(),
    TEMPORAL_ANTI_ALIASING_DEMO("taa_demo"),
    TEMPORAL_ANTI_ALIASING_SAMPLE_COUNT(),
    TIMELINE_PATH(),
    REFLECTION_FILTERING_QUALITY(),
    REFLECTION_FILTERING_QUALITY_DEMO(),
    REFLECTION_FILTERING_QUALITY_GRAPHICS_TEST(),
    REFLECTION_MAX_SAMPLE_COUNT(),
    REFLECTION_MODE(),
    DISABLE_RT_SHADOWS(),
    RT_SHADOWS_SAMPLE_COUNT(),
    DISABLE_LIGHT_SHAFTS(),
    DISABLE_DEPTH_OF_FIELD(),
    DISABLE_DECALS(),
    DISABLE_TRANSPARENTS(),
    USE_TEMPORAL_ANTI_ALIASING(),
    WINDOW_MODE(),
    ENABLE_LOOPING(),
    USE_REFERENCE_RASTERIZER_PORT_ROYAL("use_reference_rasterizer"),
    USE_REFERENCE_RASTERIZER_NVIDIA_DLSS("use_reference_rasterizer"),
    ENABLE_SHADER_CACHE(),
    ENABLE_GRAPHICS_API_DEBUG_LAYER(),
    ENABLE_WIREFRAME_RENDERING(),

    MAX_REFLECTION_SAMPLE_COUNT(),
    ENABLE_MULTI_THREADED_SHADER_AND_PSO_COMPILATION(),
    ENABLE_DEBUG_LOGGING(),
    DISABLE_FLUIDS(),
    DISABLE_RT_PHOTON_MAPPING(),
    DLSS(),
    DLSSG(),
    VR(),
    VR_DEBUG(),
    VR_BENCHMARK_MODE(),
    FORCE_OPEN_VR_API(),
    FORCE_ALWAYS_ON_REPROJECTION(),
    LATENCY(),
    OFFSCREEN(),
    HIDDEN_AREA_MESH(),
    IS_SCENE_AUDIO_ENABLED(),
    ADAPTER_LUID(),
    USED_ADAPTER_LUID(),
    DISPLAY_ID(),
    USED_DISPLAY_ID(),
    MAX_SHADING_RATE(),
    ADDITIONAL_SHADING_RATES_ENABLED(),
    SHADING_RATE_IMAGE_TILE_SIZE(),
    PRESENT_ADAPTER_LUID(),
    PRESENT_DISPLAY(),
    ADAPTER_NAME(),
    DISPLAY_NAME(),
    DISPLAY_STRING(),
    TIMELINE(),
    ASSET_ROOT(),
    FULLSCREEN(),
    OFFSCREEN_MOSAIC(),
    RESULT_TYPE(),
    VSYNC(),
    BACKEND(),
    DISABLE_ASYNC(),
    USE_PS_SSAO(),
    ENABLE_OLD_HLSL_COMPILER(),
    SF_ON(),
    MS_ON(),
    USED_THREAD_COUNT(),
    VR_LATENCY_MODE(),
    VR_API(),
    ENABLE_ASYNC_REPROJECTION(),
    MULTIVIEW_VIEW_COUNT(),
    PROFILER(),
    IS_MULTIRES_HIDDEN_AREA_MESH_ENABLED(),
    USE_MSAA_FOR_PARTICLES(),
    DISABLE_SHADOWS(),
    DISABLE_BLOOM(),
    DISABLE_FILTERED_SHADOWS(),
    DRAW_HUD(),
    RESULT_LOG_PATH(),
    FRAME_TIME_CSV_PATH(),
    SUSTAINED_PERFORMANCE_MODE(),
    USE_GVR_AUDIO(),
    USE_QUERY_TIMER(),
    WHITE_ROOM(),
    PAUSE_EVERY_NTH_LOOP(),
    PAUSE_FOR_N_SECONDS(),
    PREDICTED_TRACKING_TIME_TO_TARGET_TIME_MS(),
    ENABLE_FRAME_TIMES_LOGGING(),
    NO_CPU(),
    FORCE_FORWARD(),
    FORCE_IMMEDIATE(),
    HMD_ALLOW_RUN(),
    AFR("afr"),
    LOG_FILENAME(),
    VERBOSE_LOG(),
    DLC_DIRECTORY(),
    WORKING_DIRECTORY_BASE(),
    LEAVE_FILES(),
    SUSPEND_SYSTEM_SERVICES(),
    BLOCK_MAP(),
    TRACE_FILE(),
    SCORE_NAME(),
    WINDOWS_LOG_FILENAME(),
    RUN_IN_32_BIT_MODE(),
    DATA_ARCHIVE(),
    WAIT_BETWEEN_WORKLOADS(),
    USE_OPENCL(),
    USE_OPENGL(),
    USE_CHROMIUM_SANDBOX(),
    BATTERYLIFE_DYNAMIC_SLEEP(),
    PRE_WORKLOAD_APPS_TO_RUN(),
    DURING_WORKLOAD_APPS_TO_RUN(),
    APPS_TO_RUN_AFTER_WAIT(),
    SERVICE_MANAGER_ARGS(),
    WINDOWS_LOG_WATCHER_ARGS(),
    /**
     * The only constant constructed with copyToEnvironment set to true; every other constant,
     * including the three OpenCL device keys below, reports false from isCopyToEnvironment.
     */
    OPENCV_OPENCL_DEVICE("opencv_opencl_device", true),
    PHOTO_OPENCL_DEVICE("photo_opencl_device"),
    SPREADSHEET_OPENCL_DEVICE("spreadsheet_opencl_device"),
    VIDEO_OPENCL_DEVICE("video_opencl_device"),
    MINIMUM_RUN_TIME(),
    IDLE_TIME_SAVE_RESULT_FILE(),
    LOOP_INSIDE_WORKLOAD(),
    BATTERY_LIFE_TEST(),
    VIDEO_FILE(),
    QUICKRUN_DRAINAGE_LEVEL(),
    PROFILE_RUN(),
    VIDEO_PLAYBACK_MODE(),
    SYSTEM_POWER_REPORT_DAYS(),
    SPARSE(),
    MIN_CHUNK_SIZE(),
    MAX_COLD_RANGE(),
    MAX_FILE_SIZE(),
    SIM_LATENCY(),
    SIM_BANDWIDTH(),
    IDLE_COMPRESSION(),
    TRACE_PLAYBACK_TIME_LIMIT(),
    POST_INIT_COOLDOWN_TIME(),
    COOLDOWN_TIME(),
    PASS_COUNT(),
    PATH_FILTER(),
    DEVICE_FILTER(),
    REQUIRED_FREE_SPACE(),
    FILL_SPACE(),
    SHORT_STROKE(),
    MANGLE_EXTENSIONS(),
    ENABLE_MARKER(),
    TRACE_LIMIT(),
    DATA_THREAD_COUNT(),
    SENDER_THREAD_COUNT(),
    DATA_RAND_LEVEL(),
    ANALYZE_TIME_LIMIT(),
    MODIFY_POWER_PROFILE(),
    CONTROL_POWER_PLAN(),
    PRECONDITION_QUEUE_DEPTH(),
    PRECONDITION_PASSES(),
    PRECONDITION_BLOCK_SIZE(),
    POST_PRECONDITION_IDLE(),
    DEGRADE_DURATION_INIT(),
    DEGRADE_DURATION_INCREMENT(),
    DEGRADE_DATA_SIZE_INIT(),
    DEGRADE_DATA_SIZE_INCREMENT(),
    DEGRADE_QUEUE_DEPTH(),
    DEGRADE_PASSES(),
    DEGRADE_MIN_BLOCK_SIZE(),
    DEGRADE_MAX_BLOCK_SIZE(),
    DEGRADE_ALIGNMENT(),
    STEADY_PASSES(),
    STEADY_IDLE(),
    RECOVERY_DURATION_INIT(),
    RECOVERY_DURATION_INCREMENT(),
    RECOVERY_PASSES(),
    POSTCONDITION_QUEUE_DEPTH(),
    POSTCONDITION_PASSES(),
    POSTCONDITION_BLOCK_SIZE(),
    SERVER_INTERACTIVE_LOGIN(),
    USED_SECONDARY_COMMAND_BUFFERS(),
    VENDOR(),
    INTERNAL_GPU_DX12_MEMORY_MB(),
    DESKTOP_WIDTH(),
    DESKTOP_HEIGHT(),
    IS_HASWELL_DEVICE(),
    DEVICE_SELECTION(),
    IS_ARM(),
    CPU_CONFIG_PATH(),
    TEST_RUN(),
    UI_RUN(),
    MOCK_BATTERY_DRAINAGE(),
    MOCK_RUN(),
    NO_LEVEL_CHECK_FOR_BATTERY_RUNS(),
    SERVICE_MANAGER_STATUS(),
    CLIENT_SCANNER(),
    CLIENTS(),
    DATABASES(),
    SERVERS(),
    TEMPDIR("tempdir"),
    ACCEPTED_EXTRA_RESULT_FILES(),
    HOST("host"),
    PORT("port"),
    IS_DEBUG_LOG_CONTROLLER_ENABLED(),
    TARGET_FORMAT(),
    TARGET_FPS(),
    QUALITY_LEVEL(),
    QP(),
    SCENE(),
    VIDEO_RESOLUTION(),
    METHODOLOGY(),
    STAGGER_TIME(),
    SERVER_ADDRESS(),
    SERVER_USERNAME(),
    SERVER_PASSWORD(),
    SERVER_ENTRY_POINT(),
    TEMPLATE_NAME(),
    LIMIT_PASSING(),
    DUTY_CYCLE(),
    EPSILON_PERCENT(),
    WARMUP_SECONDS(),
    RUN_TIMEOUT(),
    INSTANT_LOG(),
    KEEP_VMS(),
    /**
     * The derived string is warmpup_seconds, distinct from the warmup_seconds of WARMUP_SECONDS
     * above, so get treats the two as separate keys.
     */
    WARMPUP_SECONDS(),
    FLUSH_CACHE(),
    ADJUST_PRIORITY(),
    SHUT_SERVICES(),
    PREVENT_SMALL_READ_MANIA(),
    SKIP_ZERO_OPS(),
    REPORT_PER_TRACE_RESULTS(),
    READ_FPS_SAMPLES_FILENAME(),
    HW_DATA_FOLDER(),
    FPS_GRAPH_MODE(),
    COMPARISON_RESULT(),
    DISABLE_SHADER_COMPILATION(),
    OUTPUT_COLOR_SPACE(),
    OUTPUT_COLOR_SPACE_INTERACTIVE(),
    FULLSCREEN_BORDERLESS(),
    LOCAL_DOCUMENTS_DIRECTORY(),
    LOCAL_PICTURES_DIRECTORY(),
    SHOW_RUNTIME_GRAPHS(),
    ENABLE_XESS(),
    ENABLE_JITTERED_SUPERSAMPLING(),
    JITTERED_SUPERSAMPLING_SAMPLE_COUNT(),

    XESS_QUALITY_SETTING(),
    /**
     * The semicolon after this last constant ends the constant list; the fields, constructors and
     * methods that follow are shared by every constant.
     */
    PCM8_WORK2();
    /**
     * Static fields of an enum are initialised only after all constants have been built, and the
     * compiler rejects references to this non-constant static field from the constructors, so the
     * logger can be used in get but not during construction.
     */
    private static final Logger log = LoggerFactory.getLogger(SettingType.class);
    /**
     * String representation of this SettingType.
     */
    private final String name;
    /**
     * Set once by each constructor path and exposed through getClassifier; no method here changes
     * it after construction.
     */
    private SettingClassifier classifier;
    /**
     * False in every constructor path except the two that take the flag explicitly, and in the
     * constant list only OPENCV_OPENCL_DEVICE passes true.
     */
    private boolean copyToEnvironment;

    /**
     * Returns the lookup string that get compares against, which can differ from the Java
     * identifier returned by the inherited name() method, as with TEMPORAL_ANTI_ALIASING and taa.
     */
    public String getName() {
        return name;
    }

    /**
     * Used by constants declared with empty parentheses. Calling name() inside a this(...)
     * argument would not compile, so this constructor assigns the three fields itself and repeats
     * the defaults of the single-string constructor; name() already works here because the
     * implicit Enum superclass constructor has stored the identifier.
     */
    SettingType() {
        // Locale.ROOT keeps the lowercasing independent of the default locale; under a Turkish
        // default, IS_WINDOWED would otherwise come out with dotless i characters that get could
        // never match. Example: IS_DEBUG_LOG_ENABLED becomes is_debug_log_enabled.
        name = name().toLowerCase(Locale.ROOT);
        classifier = CONSTANT_FOR_WORKLOAD;
        copyToEnvironment = false;
    }

    /**
     * The form most constants use: an explicit string, the CONSTANT_FOR_WORKLOAD classifier and no
     * environment copy.
     */
    SettingType(String name) {
        this(name, CONSTANT_FOR_WORKLOAD, false);
    }

    /**
     * Used only by the six BDP_FEATURE constants and THREAD_COUNT; the environment flag stays
     * false for all of them.
     */
    SettingType(String name, SettingClassifier classifier) {
        this(name, classifier, false);
    }

    /**
     * Used only by OPENCV_OPENCL_DEVICE, which keeps the default classifier while setting the
     * flag.
     */
    SettingType(String name, boolean copyToEnvironment) {
        this(name, CONSTANT_FOR_WORKLOAD, copyToEnvironment);
    }

    /**
     * Every other string-taking constructor funnels into this one, so it is the single place where
     * explicitly named constants store their three fields; the arguments are stored as given,
     * without checks.
     */
    SettingType(String name, SettingClassifier classifier, boolean copyToEnvironment) {
        this.name = name;
        this.classifier = classifier;
        this.copyToEnvironment = copyToEnvironment;
    }

    /**
     * Finds a SettingType with given name String.
     *
     * @param name String representation of SettingType to be returned.
     * @return SettingType with matching String-name or UNKNOWN if not found.
     */
    public static SettingType get(String name) {
        // values() returns a fresh array on each call and the loop is linear, so each lookup is
        // one pass over several hundred constants, and the first constant whose string equals the
        // argument wins.
        for (SettingType type : SettingType.values()) {
            // The constant's string is on the left and is never null, so a null argument fails
            // every equals check and ends in UNKNOWN instead of throwing.
            if (type.getName().equals(name)) {
                return type;
            }
        }
        // Reached only when no constant matched; it logs at debug level, so an unresolved name
        // goes unseen unless debug logging is enabled for this class.
        log.debug("SettingType not found with name: {}", name);
        return UNKNOWN;
    }

    /**
     * Returns CONSTANT_FOR_WORKLOAD for every constant except the seven given a classifier
     * explicitly in the list.
     */
    public SettingClassifier getClassifier() {
        return classifier;
    }

    /**
     * Matches against the Java identifier from Enum.name(), not the lookup string, so
     * getByConstantName("AUDIO_FILE_PATH") finds the constant while
     * getByConstantName("audio_file_path") returns UNKNOWN. Unlike Enum.valueOf it does not throw
     * on an unmatched or null argument, and unlike get it logs nothing.
     */
    public static SettingType getByConstantName(String javaConstantName) {
        for (SettingType settingType : values()) {
            // Identifiers are unique within an enum, so at most one constant can match here,
            // unlike get, where several constants share one string.
            if (settingType.name().equals(javaConstantName)) {
                return settingType;
            }
        }
        return UNKNOWN;
    }

    /**
     * Reports the flag fixed at construction, which is true for OPENCV_OPENCL_DEVICE alone.
     */
    public boolean isCopyToEnvironment() {
        return copyToEnvironment;
    }

    // Mutable settings for Time Spy and Sling Shot CPU workload.
    public static final ImmutableSet<SettingType> MUTABLE_TIME_SPY_AND_SLING_SHOT_CPU_SETTINGS = ImmutableSet.of(
			ENABLE_WINDOW_MODE, IS_DEBUG_LOG_ENABLED, IS_WINDOWED, IS_BORDERLESS, LOOP, SCALING_MODE,
            IS_LOOPING_ENABLED, DXGI_ADAPTER_LUID, DISPLAY_ID);

}
