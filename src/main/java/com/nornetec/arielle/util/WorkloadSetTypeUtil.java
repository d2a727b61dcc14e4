package com.nornetec.arielle.util;

import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadSetTypeOpenClDeviceId;
import com.nornetec.arielle.model.types.WorkloadSetTypeOpenClOff;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

/**
 * Utility for getting workload set type from persisted XML with historical names.
 */
public class WorkloadSetTypeUtil {

    // Dictionary of all known set types by name.
    private static final ImmutableMap<String, WorkloadSetType> byName;

    // Dictionary of all known OpenCL set types by OpenCL name base.
    private static final ImmutableMap<String, WorkloadSetTypeOpenClOff> byOpenClNameBase;

    static {
        // ImmutableMap.Builder throws on build() if two set types share a name or OpenCL name
        // base.
        ImmutableMap.Builder<String, WorkloadSetType> byNameBuilder = new ImmutableMap.Builder<String, WorkloadSetType>();
        ImmutableMap.Builder<String, WorkloadSetTypeOpenClOff> byOpenClNameBaseBuilder = new ImmutableMap.Builder<String, WorkloadSetTypeOpenClOff>();

        for (WorkloadSetTypeEnum wlSetType : WorkloadSetTypeEnum.values()) {
            byNameBuilder.put(wlSetType.getName(), wlSetType);
        }

        for (WorkloadSetTypeOpenClOff wlSetType : WorkloadSetTypeOpenClOff.values()) {
            byNameBuilder.put(wlSetType.getName(), wlSetType);
            byOpenClNameBaseBuilder.put(wlSetType.getNameBase(), wlSetType);
        }

        byName = byNameBuilder.build();
        byOpenClNameBase = byOpenClNameBaseBuilder.build();
    }

    /**
     * Returns a set type by the given name.
     * @param name of a workload set type.
     * @return WorkloadSetType with the name.
     * @throws IllegalArgumentException if no result was found for the given name.
     */
    public static WorkloadSetType getByName(String name) {
        WorkloadSetType wlSetType = findByName(name);

        // An unknown name and a recognised UNKNOWN entry are both rejected here.
        if (wlSetType == WorkloadSetTypeEnum.UNKNOWN) {
            throw new IllegalArgumentException("WorkloadSetType not found with name: " + name);
        }
        return wlSetType;
    }

    /**
     * Returns a set type by the given name or WorkloadSetTypeEnum.UNKNOWN if not matched any.
     * @param name name of a workload set type.
     * @return WorkloadSetType with the given name.
     * @throws IllegalArgumentException if name is null or empty.
     */
    public static WorkloadSetType findByName(String name) {
        // Empty and null names take this branch, so the precondition below never fails.
        if (StringUtils.isEmptyOrNull(name)) {
            throw new IllegalArgumentException("WorkloadSetType not found with name: " + name);
        }
        Preconditions.checkArgument(name != null, "Name can't be null.");

        // Exact names are tried first; only names with no exact match are parsed as base plus
        // device id.
        if (byName.containsKey(name))
            return byName.get(name);

        int indexOfSeparator = name.indexOf("_");
        // A leading underscore, index 0, gives no base name and falls through to UNKNOWN; only the
        // first underscore splits, so the suffix may itself contain underscores.
        if (indexOfSeparator > 0) {
            String baseName = name.substring(0, indexOfSeparator);
            // The part after the separator is the OpenCL device id in its xml form,
            // which needs to be converted before the set type can be reconstructed.
            String nameSuffix = name.substring(indexOfSeparator + 1);
            if (byOpenClNameBase.containsKey(baseName)) {
                WorkloadSetTypeOpenClOff openClRootType = byOpenClNameBase.get(baseName);
                String openClDeviceID = WorkloadSetTypeOpenClDeviceId.convertDeviceIdFromXml(nameSuffix);
                // Each call builds the device-specific type from the OpenCL-off root type and the
                // converted id; it is not cached in byName.
                return WorkloadSetTypeOpenClDeviceId.makeWorkloadSetTypeOpenCl(openClRootType, openClDeviceID);
            }
        }

        return WorkloadSetTypeEnum.UNKNOWN;
    }

    /**
     * Method for safely finding a set type. If set type not found returns WorkloadSetTypeEnum.UNKNOWN.
     * @param name of type to find.
     * @return found type or WorkloadSetTypeEnum.UNKNOWN if no matching workload type found.
     */
    public static WorkloadSetType safeFindByName(String name) {
        try {
            return findByName(name);
        } catch (IllegalArgumentException e) {
            return WorkloadSetTypeEnum.UNKNOWN;
        }
    }
}
