/*
 * Builds and caches OpenCL workload set types that pair a device-off enum constant with a specific
 * device id of the form digits, dot, digits. The synchronized factory returns the device-off
 * constant itself for the off id and validates any other id against a pattern. For a valid id it
 * hands back one shared instance per derived name, so the same base and device always give the
 * same object. Most getters delegate to the device-off constant, which also serves as the root
 * type.
 */
package com.nornetec.arielle.model.types;

import java.util.HashMap;
import java.util.regex.Pattern;

public class WorkloadSetTypeOpenClDeviceId implements WorkloadSetTypeOpenCl {
    
    private final String openClDeviceId;
    
    private final WorkloadSetTypeOpenClOff deviceOffType;
    
    /**
     * Accepts one to three digits, a dot, then one to three digits, e.g. 1.0 or 10.255; an id
     * still in XML form such as 1_0 fails.
     */
    private static Pattern OPEN_CL_DEVICE_ID_PATTERN = Pattern.compile("^\\d{1,3}\\.\\d{1,3}$");
    
    /**
     * Separator in the deviceId used with the correct naming for CL devices.
     */
    public static final String CORRECT_ID_SEPARATOR = ".";
    
    /**
     * Separator in the deviceId used in the workload xml files.
     */
    public static final String XML_ID_SEPARATOR = "_";
    
    /**
     * Map for recycled instances, keyed by workload set type name.
     */
    private static final HashMap<String,WorkloadSetTypeOpenClDeviceId> recycledInstances = new HashMap<String, WorkloadSetTypeOpenClDeviceId>();
    
    private WorkloadSetTypeOpenClDeviceId(WorkloadSetTypeOpenClOff deviceOffType, String openClDeviceId) {
        this.deviceOffType = deviceOffType;
        this.openClDeviceId = openClDeviceId;
    }
    
    /**
     * Cache lookup and insertion both run under the class lock, so concurrent calls for one name
     * share a single instance. A null deviceId passes the off check and then throws
     * NullPointerException from the matcher.
     */
    public static synchronized WorkloadSetTypeOpenCl makeWorkloadSetTypeOpenCl(WorkloadSetTypeOpenClOff deviceOff, String deviceId) {
        // The off id short-circuits to the enum constant, so no cached instance is created for it.
        if (WorkloadSetTypeOpenClOff.OFF_ID.equals(deviceId)) {
            return deviceOff;
        }else {

            if (OPEN_CL_DEVICE_ID_PATTERN.matcher(deviceId).matches()) {
                // Example: base Pcm8OpenCLVideoChat with id 1.0 gives the key
                // Pcm8OpenCLVideoChat_1_0, which is also the instance's getName result.
                String name = WorkloadSetTypeOpenClDeviceId.getName(deviceOff, deviceId);
                if (recycledInstances.containsKey(name)) {
                    return recycledInstances.get(name);
                }else {
                    WorkloadSetTypeOpenClDeviceId newInstance = new WorkloadSetTypeOpenClDeviceId(deviceOff, deviceId);
                    recycledInstances.put(name, newInstance);
                    return newInstance;
                }
            }else {
                throw new IllegalArgumentException("The deviceId " + deviceId + " did not match built in pattern.");
            }
        }
    }

    @Override
    public String getUiName() {
        // Returns the base label without the device id, so every device variant of one test shows
        // the same UI name.
        return deviceOffType.getUiNameBase();
    }

    @Override
    public String getName() {
        return getName(deviceOffType, openClDeviceId);
    }
    
    /**
     * Shared by the cache key and getName, so an instance's name always equals the key it was
     * stored under.
     */
    public static String getName(WorkloadSetTypeOpenClOff deviceOff, String deviceId) {
        
        return deviceOff.getNameBase() + WorkloadSetTypeOpenClOff.XML_SEPARATOR + convertDeviceIdToXml(deviceId);
    }

    @Override
    public WorkloadSetType getRootType() {
        return deviceOffType;
    }

    @Override
    public String getOpenClDeviceId() {
        return openClDeviceId;
    }
    
    @Override
    public String getOpenClRequiredVersion() {
        return deviceOffType.getOpenClRequiredVersion();
    }
    
    @Override
    public String toString() {
        return getName();
    }
    
    /**
     * Method for converting the deviceId from XML format to correct format.
     */
    public static String convertDeviceIdFromXml(String deviceIdInXml) {
        // String.replace changes every separator, e.g. 1_0 becomes 1.0.
        return deviceIdInXml.replace(XML_ID_SEPARATOR, CORRECT_ID_SEPARATOR);
    }
    
    /**
     * Method for converting the deviceId to XML format.
     */
    public static String convertDeviceIdToXml(String deviceId) {
        return deviceId.replace(CORRECT_ID_SEPARATOR, XML_ID_SEPARATOR);
    }

    @Override
    public Preset getPreset() {
        return deviceOffType.getPreset();
    }

    @Override
    public boolean isDemo() {
        return false;
    }

}
