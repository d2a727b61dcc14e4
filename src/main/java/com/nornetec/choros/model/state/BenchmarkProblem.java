/*
 * Lists every problem that can be reported against a benchmark, and fixes the severity of each one
 * when the constant is declared. Because of the OBJECT shape, Jackson writes a constant as an
 * object built from its getters, not as a bare string. A consumer therefore sees a type string
 * equal to the constant name, plus a severity.
 */
package com.nornetec.choros.model.state;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Without this shape Jackson would write each constant as just its name. With it, getType and
 * getSeverity become the properties of the written object.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum BenchmarkProblem {
    /**
     * Severity is bound to each constant here and is never reassigned afterwards. Most entries are
     * ERROR, ten are WARNING, and only the three sync-enabled entries are AFFECTED.
     */
    API_REQUIREMENT_DX_12(BenchmarkProblemSeverity.ERROR),
    API_REQUIREMENT_DX_11(BenchmarkProblemSeverity.ERROR),
    API_REQUIREMENT_DX_10(BenchmarkProblemSeverity.ERROR),
    API_REQUIREMENT_DX_9(BenchmarkProblemSeverity.ERROR),
    API_REQUIREMENT_MANTLE(BenchmarkProblemSeverity.ERROR),
    DX_FEATURE_LEVEL_9(BenchmarkProblemSeverity.ERROR),
    DX_FEATURE_LEVEL_10(BenchmarkProblemSeverity.ERROR),
    DX_FEATURE_LEVEL_11(BenchmarkProblemSeverity.ERROR),
    DX_FEATURE_LEVEL_12(BenchmarkProblemSeverity.ERROR),
    NOT_ENOUGH_VRAM(BenchmarkProblemSeverity.WARNING),
    NOT_ENOUGH_RAM(BenchmarkProblemSeverity.WARNING),
    NOT_WINDOWS_10(BenchmarkProblemSeverity.WARNING),
    NOT_DXR_COMPATIBLE(BenchmarkProblemSeverity.ERROR),
    NOT_DXR_11_COMPATIBLE(BenchmarkProblemSeverity.ERROR),
    NOT_DXR_COMPATIBLE_OS(BenchmarkProblemSeverity.ERROR),
    NOT_DXR_11_COMPATIBLE_OS(BenchmarkProblemSeverity.ERROR),
    NOT_XESS_COMPATIBLE(BenchmarkProblemSeverity.ERROR),
    NOT_XESS_COMPATIBLE_OS(BenchmarkProblemSeverity.ERROR),
    NOT_VRS_COMPATIBLE(BenchmarkProblemSeverity.ERROR),
    NOT_VRS2_COMPATIBLE(BenchmarkProblemSeverity.ERROR),
    NOT_VRS_COMPATIBLE_OS(BenchmarkProblemSeverity.ERROR),
    NOT_DLSS_V3_COMPATIBLE(BenchmarkProblemSeverity.ERROR),
    NOT_DLSS_COMPATIBLE_HARDWARE(BenchmarkProblemSeverity.ERROR),
    NOT_GPU_SCHEDULING_ENABLED(BenchmarkProblemSeverity.ERROR),
    NOT_DLSS_COMPATIBLE_DRIVERS(BenchmarkProblemSeverity.ERROR),
    NOT_DLSS_V21_COMPATIBLE_DRIVERS(BenchmarkProblemSeverity.ERROR),
    NOT_DLSS_COMPATIBLE_DRIVERS_MIN_VERSION_UNKNOWN(BenchmarkProblemSeverity.ERROR),
    NOT_DLSS_V21_COMPATIBLE_DRIVERS_MIN_VERSION_UNKNOWN(BenchmarkProblemSeverity.ERROR),
    NO_DISPLAYS_CONNECTED(BenchmarkProblemSeverity.ERROR),
    BASIC_LICENSE_REQUIRED(BenchmarkProblemSeverity.ERROR),
    ADVANCED_LICENSE_REQUIRED(BenchmarkProblemSeverity.ERROR),
    CONNECTION_SERVER_LOST_OR_NUMBER_OF_RUNS_INSUFFICIENT(BenchmarkProblemSeverity.ERROR),
    PROFESSIONAL_LICENSE_REQUIRED(BenchmarkProblemSeverity.ERROR),
    DEVELOPER_LICENSE_REQUIRED(BenchmarkProblemSeverity.ERROR),
    NOT_64_BIT(BenchmarkProblemSeverity.WARNING),
    NOT_STORAGE_COMPATIBLE_OS(BenchmarkProblemSeverity.WARNING),
    NOT_ENOUGH_CPU_CORES_4_REQUIRED(BenchmarkProblemSeverity.WARNING),
    NOT_ARM(BenchmarkProblemSeverity.ERROR),
    NOT_64_BIT_ARM(BenchmarkProblemSeverity.ERROR),
    UPDATE_REQUIRED(BenchmarkProblemSeverity.ERROR),
    HASWELL_NOT_SUPPORTED(BenchmarkProblemSeverity.WARNING),
    IVY_BRIDGE_NOT_SUPPORTED(BenchmarkProblemSeverity.WARNING),
    /**
     * These three sync-enabled entries are the only ones given AFFECTED.
     */
    GSYNC_ENABLED(BenchmarkProblemSeverity.AFFECTED),
    VSYNC_ENABLED(BenchmarkProblemSeverity.AFFECTED),
    FREESYNC_ENABLED(BenchmarkProblemSeverity.AFFECTED),
    CPU_INSTRUCTION_REQUIREMENT_SSE41(BenchmarkProblemSeverity.ERROR),
    CPU_INSTRUCTION_REQUIREMENT_SSSE3(BenchmarkProblemSeverity.ERROR),
    DISCRETE_GPU_REQUIRED(BenchmarkProblemSeverity.ERROR),
    NOT_VULKAN_COMPATIBLE(BenchmarkProblemSeverity.ERROR),
    NOT_MESH_SHADER_COMPATIBLE(BenchmarkProblemSeverity.ERROR),
    NOT_MESH_SHADER_COMPATIBLE_OS(BenchmarkProblemSeverity.ERROR),
    NOT_SAMPLER_FEEDBACK_COMPATIBLE(BenchmarkProblemSeverity.ERROR),
    NOT_DX12_ULTIMATE_COMPATIBLE(BenchmarkProblemSeverity.ERROR),
    NOT_DX12_ULTIMATE_COMPATIBLE_OS(BenchmarkProblemSeverity.ERROR),
    NOT_DX12_ULTIMATE_COMPATIBLE_DRIVERS(BenchmarkProblemSeverity.ERROR),
    NOT_DX12_ULTIMATE_RECOMMENDED_DRIVERS(BenchmarkProblemSeverity.WARNING),
    NOT_SHADER_MODEL_6_6_COMPATIBLE(BenchmarkProblemSeverity.ERROR),
    NO_SLI_SUPPORT(BenchmarkProblemSeverity.WARNING),
    /**
     * The lone semicolon ends the constant list, so a new constant can be added above it with its
     * own trailing comma without editing this line.
     */
    ;

    /**
     * The field is not final, but it is set once by the constructor and nothing in the enum writes
     * it again.
     */
    private BenchmarkProblemSeverity severity;

    BenchmarkProblem(BenchmarkProblemSeverity severity) {
        this.severity = severity;
    }

    /**
     * Returns the constant name, so renaming a constant also changes the serialized type string.
     */
    public String getType() {
        return this.name();
    }

    public BenchmarkProblemSeverity getSeverity() {
        return severity;
    }

}
