package com.nornetec.arielle.model.types;

public interface WorkloadSetType {

    /**
     * Name used to identify the workload set type.
     */
    String getName();

    @Deprecated
    String getUiName();

    /**
     * Returns the root workload set type. This is typically the type itself but in some cases there is
     * an additional variant type and which case it returns the basic non-variant type.
     */
    WorkloadSetType getRootType();

    @Deprecated
    Preset getPreset();

    @Deprecated
    boolean isDemo();

}
