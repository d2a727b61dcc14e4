/*
 * Collects typed info items, file items, an OpenCL device description and storage devices for one
 * run, holding the lists as immutable lists that are replaced, not changed in place. Items are
 * found by type with a linear scan, and setInfo swaps in a rebuilt list. Equality and hash code
 * cover all four fields.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.model.si.StorageDeviceXmlModel;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

/**
 * Information about the application and system a run was made with: typed info items, file
 * checksums, OpenCL devices and storage devices. The lists are never null unless set so.
 */
public class ApplicationInfo {

  private ImmutableList<InfoItem> infoItems = ImmutableList.of();
  private ImmutableList<FileInfoItem> fileInfoItems = ImmutableList.of();
  /**
   * The only field with no default, so it is null until set.
   */
  private OpenCLDeviceInfo openCLDeviceInfo;
  private ImmutableList<StorageDeviceXmlModel> systemStorageInfo = ImmutableList.of();

  public ApplicationInfo() {
  }

  public ImmutableList<InfoItem> getInfoItems() {
    return infoItems;
  }

  public void setInfoItems(ImmutableList<InfoItem> infoItems) {
    this.infoItems = infoItems;
  }

  public ImmutableList<FileInfoItem> getFileInfoItems() {
    return fileInfoItems;
  }

  public void setFileInfoItems(ImmutableList<FileInfoItem> fileInfoItems) {
    this.fileInfoItems = fileInfoItems;
  }

  /**
   * @return the first item of the type, or null
   */
  public InfoItem getInfoItem(InfoItemType type) {
    // Scans in list order, so when two items share a type the earlier one is returned.
    for (InfoItem infoItem : infoItems) {
      if (infoItem.getType() == type) {
        return infoItem;
      }
    }
    return null;
  }

  public boolean existInfoItem(InfoItemType type) {
    return getInfoItem(type) != null;
  }

  /**
   * Replaces the item of the same type in its place, or appends the item.
   */
  public void setInfo(InfoItem info) {
    ImmutableList.Builder<InfoItem> builder = ImmutableList.builder();
    boolean replaced = false;
    for (InfoItem infoItem : infoItems) {
      // The first item of the matching type is replaced in place and any later ones are dropped,
      // so duplicates collapse to one: items A1, B, A2 and a new A3 give A3, B.
      if (infoItem.getType() == info.getType()) {
        if (!replaced) {
          builder.add(info);
          replaced = true;
        }
      } else {
        builder.add(infoItem);
      }
    }
    // No item of this type existed, so the new one goes to the end.
    if (!replaced) {
      builder.add(info);
    }
    infoItems = builder.build();
  }

  public OpenCLDeviceInfo getOpenCLDeviceInfo() {
    return openCLDeviceInfo;
  }

  public void setOpenCLDeviceInfo(OpenCLDeviceInfo openCLDeviceInfo) {
    this.openCLDeviceInfo = openCLDeviceInfo;
  }

  /**
   * Stored as given; it takes part in equals and hashCode like the other fields.
   */
  public void setSystemStorageInfo(ImmutableList<StorageDeviceXmlModel> systemStorageInfo) {
    this.systemStorageInfo = systemStorageInfo;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(infoItems, fileInfoItems, openCLDeviceInfo, systemStorageInfo);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    ApplicationInfo other = (ApplicationInfo) obj;
    return Objects.equal(infoItems, other.infoItems)
        && Objects.equal(fileInfoItems, other.fileInfoItems)
        && Objects.equal(openCLDeviceInfo, other.openCLDeviceInfo)
        && Objects.equal(systemStorageInfo, other.systemStorageInfo);
  }

  @Override
  public String toString() {
    // The info items and OpenCL info are printed in full, the file items and storage devices
    // through StringUtils.countOrNull.
    return "ApplicationInfo [infoItems=" + infoItems
        + ", fileInfoItems=" + StringUtils.countOrNull(fileInfoItems)
        + ", openCLDeviceInfo=" + openCLDeviceInfo
        + ", systemStorageInfo=" + StringUtils.countOrNull(systemStorageInfo) + "]";
  }
}
