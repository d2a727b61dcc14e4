/*
 * Enumerates OpenCL workload set types in their device-off form, each holding a base name, a UI
 * label and the minimum OpenCL version the test needs. Each constant is its own root type. Its
 * name is the base name plus _off, e.g. Pcm8OpenCLVideoChat_off. WorkloadSetTypeOpenClDeviceId
 * reads the base name, label, version and preset from these constants when it builds per-device
 * variants.
 */
package com.nornetec.arielle.model.types;

public enum WorkloadSetTypeOpenClOff implements WorkloadSetTypeOpenCl {
    
    PCM8_OPENCL_VIDEO_CHAT_DEVICE_OFF("Pcm8OpenCLVideoChat", "OpenCL test - Video Chat", "1.1"),
    PCM8_OPENCL_VIDEO_GROUP_CHAT_DEVICE_OFF("Pcm8OpenCLVideoGroupChat", "OpenCL test - Video Group Chat", "1.1"),
    PCM8_OPENCL_VIDEO_EDITING2_DEVICE_OFF("Pcm8OpenCLVideoEditing2", "OpenCL test - Video Editing 2", "1.2"),
    
    PCM85_OPENCL_VIDEO_CHAT_DEVICE_OFF("Pcm85OpenCLVideoChat", "OpenCL test - Video Chat encoding", "1.1"),
    PCM85_OPENCL_VIDEO_GROUP_CHAT_DEVICE_OFF("Pcm85OpenCLVideoGroupChat", "OpenCL test - Video Group Chat", "1.1"),
    PCM85_OPENCL_VIDEO_EDITING_4K_1_DEVICE_OFF("Pcm85OpenCLVideoEditing4k1", "OpenCL test - Video Editing 4k 1", "1.2"),
    PCM85_OPENCL_VIDEO_EDITING_4K_2_DEVICE_OFF("Pcm85OpenCLVideoEditing4k2", "OpenCL test - Video Editing 4k  2", "1.2"),
    PCM85_OPENCL_PHOTO_EDITING_DEVICE_OFF("Pcm85OpenCLPhotoEditing", "OpenCL test - Advanced Photo Editing", "1.1")
    ;
    
    private final String uiNameBase;
    private final String nameBase;
    private final String requiredOpenClVersion;
    
    /**
     * Id to be used for turning off the OpenCL device test.
     */
    public static final String OFF_ID = "off";
    
    /**
     * Joins the base name to the device part here and in WorkloadSetTypeOpenClDeviceId.getName.
     */
    public static final String XML_SEPARATOR = "_";
    
    /**
     * Parameters come as base name, UI label, then version, matching the constant arguments above.
     */
    private WorkloadSetTypeOpenClOff(String nameBase, String uiNameBase, String requiredOpenClVersion) {
        this.uiNameBase = uiNameBase;
        this.nameBase = nameBase;
        this.requiredOpenClVersion = requiredOpenClVersion;
    }
    
    @Override
    public String getName() {
        return nameBase + XML_SEPARATOR + OFF_ID;
    }
    
    @Override
    @Deprecated
    public String getUiName() {
        return uiNameBase;
    }
    
    @Override
    public String getOpenClDeviceId() {
        // Returning OFF_ID lets the device-id factory map this id back to the enum constant rather
        // than caching a variant.
        return OFF_ID;
    }
    
    @Override
    public String getOpenClRequiredVersion() {
        return requiredOpenClVersion;
    }
    
    public String getNameBase() {
        return nameBase;
    }
    
    public String getUiNameBase() {
        return uiNameBase;
    }
    
    @Override
    public WorkloadSetType getRootType() {
        return this;
    }
    
    @Override
    public Preset getPreset() {
        // Every constant returns CONVENTIONAL, and device-id variants inherit this through
        // delegation.
        return Preset.CONVENTIONAL;
    }

    @Override
    public boolean isDemo() {
        return false;
    }

}
