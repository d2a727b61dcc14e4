/*
 * Identifies a PCI device by device, vendor, subsystem device, subsystem vendor and revision
 * numbers. It also carries optional vendor names and a LUID split into high and low halves.
 * equals, hashCode and toString use only the five numeric IDs, so two instances that differ only
 * in names or LUID are equal and hash alike.
 */
package com.nornetec.izzy.results.systeminfo;

public class PciDeviceId {
    private int deviceId;
    private int vendorId;
    private int subDeviceId;
    private int subVendorId;
    private int revision;
    /**
     * The LUID is kept as two separate longs; nothing here combines them or includes them in
     * equality.
     */
    private long highLuid;
    private long lowLuid;

    private String subvendorName;
    private String vendorName;

    public PciDeviceId() {}

    /**
     * The parameter order differs from the field order: pciVendorName comes before
     * pciSubvendorName, and the two LUID halves come last.
     */
    public PciDeviceId(int deviceId, int vendorId, int subDeviceId, int subVendorId, int revision, String pciVendorName,
            String pciSubvendorName, long highLuid, long lowLuid) {
        this.deviceId = deviceId;
        this.vendorId = vendorId;
        this.subDeviceId = subDeviceId;
        this.subVendorId = subVendorId;
        this.revision = revision;
        this.vendorName = pciVendorName;
        this.subvendorName = pciSubvendorName;
        this.highLuid = highLuid;
        this.lowLuid = lowLuid;
    }

    public String getSubvendorName() {
        return this.subvendorName;
    }

    public String getVendorName() {
        return this.vendorName;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public long getHighLuid() {
        return highLuid;
    }

    public void setHighLuid(long highLuid) {
        this.highLuid = highLuid;
    }

    public long getLowLuid() {
        return lowLuid;
    }

    public void setLowLuid(long lowLuid) {
        this.lowLuid = lowLuid;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getSubDeviceId() {
        return subDeviceId;
    }

    public int getSubVendorId() {
        return subVendorId;
    }

    public int getRevision() {
        return revision;
    }

    /**
     * Each ID setter changes hashCode, so an instance must not be modified while it is a key in a
     * hashed collection.
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public void setSubDeviceId(int subDeviceId) {
        this.subDeviceId = subDeviceId;
    }

    public void setSubVendorId(int subVendorId) {
        this.subVendorId = subVendorId;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setSubvendorName(String subvendorName) {
        this.subvendorName = subvendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PciDeviceId{");
        sb.append("deviceId=").append(deviceId);
        sb.append(", vendorId=").append(vendorId);
        sb.append(", subDeviceId=").append(subDeviceId);
        sb.append(", subVendorId=").append(subVendorId);
        sb.append(", revision=").append(revision);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Uses instanceof, so an instance of a subclass can compare equal. The fields compared are
     * exactly the five that hashCode combines.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof PciDeviceId))
            return false;

        PciDeviceId that = (PciDeviceId) o;

        if (deviceId != that.deviceId)
            return false;
        if (revision != that.revision)
            return false;
        if (subDeviceId != that.subDeviceId)
            return false;
        if (subVendorId != that.subVendorId)
            return false;
        return vendorId == that.vendorId;

    }

    @Override
    public int hashCode() {
        int result = deviceId;
        result = 31 * result + vendorId;
        result = 31 * result + subDeviceId;
        result = 31 * result + subVendorId;
        result = 31 * result + revision;
        return result;
    }
}
