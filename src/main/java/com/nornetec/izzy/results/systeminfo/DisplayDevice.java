/*
 * Holds one display device's identity, current position and rotation, and its list of available
 * resolutions, as a mutable bean for JSON. The current resolution is derived from the position,
 * both in the full constructor and in setPosition, so the two stay aligned unless setResolution is
 * called afterwards. The resolution list is immutable and is exposed to JSON as strings through
 * getModesJson and setModesJson, while addMode replaces the list with a longer copy.
 */
package com.nornetec.izzy.results.systeminfo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

public class DisplayDevice {
    private String deviceName;
    private String deviceString;
    private String deviceId;
    private DisplayResolution resolution;
    private DisplayPosition position;
    private DisplayRotation rotation;
    private boolean attachedToDesktop;
    private ImmutableList<DisplayResolution> resolutions;

    public DisplayDevice() {
    }

    /**
     * position must be non-null, because its toResolution() supplies the current resolution.
     */
    public DisplayDevice(String deviceName, String deviceString, String deviceId, DisplayPosition position,
                         DisplayRotation rotation, boolean attachedToDesktop,
                         ImmutableList<DisplayResolution> resolutions) {
        this.deviceName = deviceName;
        this.deviceString = deviceString;
        this.deviceId = deviceId;
        this.resolution = position.toResolution();
        this.position = position;
        this.rotation = rotation;
        this.attachedToDesktop = attachedToDesktop;
        this.resolutions = resolutions;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceString() {
        return deviceString;
    }

    public void setDeviceString(String deviceString) {
        this.deviceString = deviceString;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Converts each resolution with toJson and keeps the list order. resolutions must be set
     * first, because the no-argument constructor leaves it null and the stream call would then
     * throw.
     */
    @JsonProperty("resolutions")
    public ImmutableList<String> getModesJson() {
        ImmutableList.Builder<String> modesJson = ImmutableList.builder();
        resolutions.stream()
                .map(DisplayResolution::toJson)
                .forEach(modesJson::add);
        return modesJson.build();
    }

    /**
     * Reads each string back with DisplayResolution.valueOf, so every entry must be in a form that
     * valueOf accepts. The result replaces the whole list.
     */
    @JsonProperty("resolutions")
    public void setModesJson(ImmutableList<String> modes) {
        ImmutableList.Builder<DisplayResolution> modesJson = ImmutableList.builder();
        modes.stream()
                .map(DisplayResolution::valueOf)
                .forEach(modesJson::add);
        this.resolutions = modesJson.build();
    }

    public DisplayResolution getResolution() {
        return resolution;
    }

    /**
     * Sets the resolution independently of position, so the two can disagree after this call.
     */
    public void setResolution(DisplayResolution resolution) {
        this.resolution = resolution;
    }

    public DisplayPosition getPosition() {
        return position;
    }

    /**
     * Derives and stores the matching resolution, which overrides any value set earlier through
     * setResolution.
     */
    public void setPosition(DisplayPosition position) {
        this.position = position;
        setResolution(position.toResolution());
    }

    public DisplayRotation getRotation() {
        return rotation;
    }

    public void setRotation(DisplayRotation rotation) {
        this.rotation = rotation;
    }

    public boolean isAttachedToDesktop() {
        return attachedToDesktop;
    }

    public void setAttachedToDesktop(boolean attachedToDesktop) {
        this.attachedToDesktop = attachedToDesktop;
    }

    public ImmutableList<DisplayResolution> getResolutions() {
        return resolutions;
    }

    public void setResolutions(ImmutableList<DisplayResolution> resolutions) {
        this.resolutions = resolutions;
    }

    /**
     * Copies the existing modes into a new builder and appends the new one, because an
     * ImmutableList cannot be changed in place. Each call costs a full copy, and resolutions must
     * be non-null.
     */
    public void addMode(DisplayResolution displayMode) {
        ImmutableList.Builder<DisplayResolution> modes = ImmutableList.builder();
        modes.addAll(resolutions);
        modes.add(displayMode);
        resolutions = modes.build();
    }
}
