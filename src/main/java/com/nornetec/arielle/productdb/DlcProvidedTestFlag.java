/*
 * Enumerates the flags a DlcProvidedBenchmarkTest may list in its flags set. The static predicates
 * classify a single flag, most of them by identity. The VRAM, RAM and version families are matched
 * by name prefix instead. getGBCount parses a number out of the constant's own name. Because the
 * prefix checks and getGBCount read name(), renaming a constant changes their results.
 */
package com.nornetec.arielle.productdb;

public enum DlcProvidedTestFlag {
    RECOMMENDED,
    DEFAULT_RECOMMENDED,
    RECOMMENDED_STRESS_TEST,
    NOT_RECOMMENDED,
    WEGAME_DEFAULT_RECOMMENDED,
    RECOMMENDED_STORAGE_TEST,
    RECOMMENDED_CPU_TEST,
    BENCHMARK,
    BATTERY,
    CUSTOM,
    FEATURE_TEST,
    STRESS_TEST,
    SUB_TEST,
    CATEGORY_BENCHMARKS,
    CATEGORY_HIGH_PERFORMANCE,
    CATEGORY_LOW_PERFORMANCE,
    CATEGORY_FEATURE,
    CATEGORY_TEASERS,
    CATEGORY_LEGACY,
    FILTER_CPU,
    FILTER_GPU,
    FILTER_STORAGE,
    DESKTOP,
    LAPTOP,
    FILTER_DX12_ULTIMATE,
    EXTRA_SELECTORS,
    FILTER_DX_API_LEVEL_12,
    GROUP_SYSTEM_BENCHMARK,
    GROUP_STORAGE,
    GROUP_APPLICATION,
    GROUP_CLASSIC,
    GROUP_CONNECTED,
    BATTERY_PROFILE,
    BATTERY_PROFILE_QUICKRUN,
    BASIC_LICENSE,
    ADVANCED_LICENSE,
    PROFESSIONAL_LICENSE,
    DEVELOPER_LICENSE,
    WEGAME_BASIC_LICENSE,
    WEGAME_ADVANCE_LICENSE,
    DX_API_LEVEL_12,
    DX_FEATURE_LEVEL_12,
    DX_FEATURE_LEVEL_11,
    DX_FEATURE_LEVEL_11_1,
    DX_FEATURE_LEVEL_10,
    DX_FEATURE_LEVEL_9,
    OPENGL_4_3,
    MANTLE,
    VULKAN,
    VULKAN_OR_ARM,
    VRAM_4_GB,
    VRAM_3_GB,
    VRAM_1_5_GB,
    VRAM_1_GB,
    VRAM_2_GB,
    RAM_12_GB,
    RAM_10_GB,
    RAM_8_GB,
    RAM_6_GB,
    RAM_4_GB,
    RAM_3_GB,
    RAM_2_GB,
    WINDOWS_10,
    BITNESS_64,
    BITNESS_64_OR_ARM,
    ARM,
    ARM_64_BIT,
    GSYNC_DISABLED,
    FREESYNC_DISABLED,
    VSYNC_DISABLED,
    SLI_2,
    PANEL_4K,
    PANEL_1440,
    PANEL_1080,
    PANEL_720,
    PCI_EXPRESS,
    VRS,
    NOT_HASWELL,
    NOT_IVY_BRIDGE,
    VERSION_1_4,
    SSE_41,
    BATTERY_REQUIRED,
    VERSION_1_1,
    VRAM_6_GB,
    VRAM_8_GB,
    VRAM_10_GB,
    VRAM_12_GB,
    XESS_COMPATIBLE,
    DXR_COMPATIBLE,
    DXR_11_COMPATIBLE,
    DLSS_COMPATIBLE,
    DISCRETE_GPU,
    VRS_TIER1_COMPATIBLE,
    VRS_TIER2_COMPATIBLE,
    MESH_SHADER_COMPATIBLE,
    SAMPLER_FEEDBACK_COMPATIBLE,
    DX12_ULTIMATE_COMPATIBLE,
    UNIVERSAL,
    VMWARE,
    HIDDEN,
    PROMO,
    TEASER,
    STORAGE,
    STORAGE_OS_VERSION,
    CPU_4_CORES,
    NO_RESULT,
    TEST_VARIANT,
    SSE3,
    SSSE3,
    NO_SLI_SUPPORT,
    ;

    public static boolean isDiscreteGpuFlag(DlcProvidedTestFlag flag) {
        return flag == DISCRETE_GPU;
    }

    /**
     * Matching by prefix means every VRAM_ constant counts, from VRAM_1_GB up to VRAM_12_GB,
     * including any added later.
     */
    public static boolean isVramFlag(DlcProvidedTestFlag flag) {
        return flag.name().startsWith("VRAM_");
    }

    /**
     * The prefix RAM_ does not match the VRAM_ constants, because their names start with V.
     */
    public static boolean isRamFlag(DlcProvidedTestFlag flag) {
        return flag.name().startsWith("RAM_");
    }

    public static boolean isDxrFlag(DlcProvidedTestFlag flag) {
        return flag == DXR_COMPATIBLE;
    }

    public static boolean isXessFlag(DlcProvidedTestFlag flag) {
        return flag == XESS_COMPATIBLE;
    }

    public static boolean isDxr11Flag(DlcProvidedTestFlag flag) {
        return flag == DXR_11_COMPATIBLE;
    }

    public static boolean isVrsTier1Flag(DlcProvidedTestFlag flag) {
        return flag == VRS_TIER1_COMPATIBLE;
    }

    public static boolean isVrsTier2Flag(DlcProvidedTestFlag flag) {
        return flag == VRS_TIER2_COMPATIBLE;
    }

    public static boolean isMeshShaderFlag(DlcProvidedTestFlag flag) {
        return flag == MESH_SHADER_COMPATIBLE;
    }

    public static boolean isDx12UltimateFlag(DlcProvidedTestFlag flag) {
        return flag == DX12_ULTIMATE_COMPATIBLE;
    }

    public static boolean isSamplerFeedbackFlag(DlcProvidedTestFlag flag) {
        return flag == SAMPLER_FEEDBACK_COMPATIBLE;
    }

    public static boolean isVulkanFlag(DlcProvidedTestFlag flag) {
        return flag == VULKAN;
    }

    public static boolean isVulkanOrArmFlag(DlcProvidedTestFlag flag) {
        return flag == VULKAN_OR_ARM;
    }

    public static boolean isDlssFlag(DlcProvidedTestFlag flag) {
        return flag == DLSS_COMPATIBLE;
    }

    // Reads the size from names such as VRAM_4_GB or VRAM_1_5_GB (1.5).
    public double getGBCount() {
        String actual = null;
        // For _GB names the suffix is cut and the rest is split once at the first underscore, so
        // RAM_12_GB becomes [RAM, 12] and gives 12.0. Other names are split into at most three
        // parts, and only the second part is parsed. OPENGL_4_3 gives 4.0 and VERSION_1_4 gives
        // 1.0, while PANEL_4K makes parseDouble throw NumberFormatException.
        String[] split = name().endsWith("_GB")
                ? name().replaceFirst("_GB$", "").split("_", 2) : name().split("_",3);
        if (split.length > 1) {
            // Any remaining underscores become decimal points, so 1_5 turns into 1.5.
            actual = split[1].replaceAll("_",".");
        } else {
            // A name with no underscore, such as ARM or VULKAN, yields 0.0.
            actual = "0";
        }
        return Double.parseDouble(actual);
    }

    public static boolean isVersionFlag(DlcProvidedTestFlag flag) {
        // The prefix has no underscore, so VERSION_1_1 and VERSION_1_4 both match.
        return flag.name().startsWith("VERSION");
    }
}
