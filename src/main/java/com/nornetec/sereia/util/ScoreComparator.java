/*
 * Orders devices by their benchmark results for a set of test types, optionally restricted to one
 * OS version. A device delisted for any compared type ranks lowest, a capped device ranks highest,
 * and the rest are ranked by the best overall score among their matching results. Ties between two
 * delisted or two capped devices fall back to a reversed name comparison. DeviceUtil sorts with
 * this ascending and then may reverse the result.
 */
package com.nornetec.sereia.util;

import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.sereia.model.DeviceJson;
import com.nornetec.sereia.model.DeviceProductDataJson;
import com.nornetec.sereia.model.ResultJson;
import com.nornetec.sereia.model.TestDelistedJson;
import com.google.common.collect.ImmutableList;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class ScoreComparator implements Comparator<Object> {
  /**
   * Scanned on every comparison; it must be non-null.
   */
  private final List<TestAndPresetType> testAndPresetTypes;
  /**
   * A null or empty value lets results from any OS version match.
   */
  private final String osVersionFilter;

  public ScoreComparator(TestAndPresetType testAndPresetType) {
    this.testAndPresetTypes = ImmutableList.of(testAndPresetType);
    this.osVersionFilter = null;
  }

  public ScoreComparator(TestAndPresetType testAndPresetType, String osVersionFilter) {
    this.testAndPresetTypes = ImmutableList.of(testAndPresetType);
    this.osVersionFilter = osVersionFilter;
  }

  public ScoreComparator(List<TestAndPresetType> testAndPresetTypes) {
    this.testAndPresetTypes = testAndPresetTypes;
    this.osVersionFilter = null;
  }

  public ScoreComparator(List<TestAndPresetType> testAndPresetTypes, String osVersionFilter) {
    this.testAndPresetTypes = testAndPresetTypes;
    this.osVersionFilter = osVersionFilter;
  }

  /**
   * There is no break in the loop, so the last matching result decides the capped flag.
   */
  private boolean isCapped(DeviceJson device) {
    boolean isCapped = false;
    if (device != null) {
      for (ResultJson result : device.getResults()) {
        if (resultMatchingType(result)) {
          isCapped = result.isCapped();
        }
      }
    }
    return isCapped;
  }

  /**
   * A result matches if its type is in the list and, when a version filter is set, its OS version
   * equals the filter exactly.
   */
  private boolean resultMatchingType(ResultJson result) {
    for (TestAndPresetType type : testAndPresetTypes) {
      if (osVersionFilter != null && !osVersionFilter.isEmpty()) {
        if (type.equals(result.getTestAndPresetType()) && osVersionFilter
            .equals(result.getOsVersion())) {
          return true;
        }
      } else {
        if (type.equals(result.getTestAndPresetType())) {
          return true;
        }
      }
    }
    return false;
  }

  // device delisted for one of the compared test types
  private boolean isSuspicious(DeviceJson device) {
    // Types are compared by reference, osVersionFilter is ignored, and the last matching delisting
    // across all product data decides.
    boolean isSuspicious = false;
    if (device != null) {
      if (device.getProductDatas() != null) {
        for (DeviceProductDataJson productData : device.getProductDatas()) {
          if (productData.getTestDelistings() != null) {
            for (TestDelistedJson testDelisted : productData.getTestDelistings()) {
              for (TestAndPresetType testAndPresetType : testAndPresetTypes) {
                if (testDelisted.getTestAndPresetType() == testAndPresetType) {
                  isSuspicious = testDelisted.isDelisted();
                }
              }
            }
          }
        }
      }
    }
    return isSuspicious;
  }

  @Override
  public int compare(Object a, Object b) {

    DeviceJson ja = (DeviceJson) a;
    DeviceJson jb = (DeviceJson) b;
    boolean isCappedA = isCapped(ja);
    boolean isCappedB = isCapped(jb);
    boolean isSuspiciousA = isSuspicious(ja);
    boolean isSuspiciousB = isSuspicious(jb);

    // if both suspect, sort by name
    if (isSuspiciousA && isSuspiciousB) {
      // Compares b against a, so an ascending sort orders names Z to A and a reversed sort orders
      // them A to Z.
      return jb.getName().toLowerCase(Locale.ROOT)
          .compareTo(ja.getName().toLowerCase(Locale.ROOT));
    }
		// suspect devices compare lower than others
    else if (isSuspiciousA) {
			return -1;
		} else if (isSuspiciousB) {
			return 1;
		}
		// both capped, sort by name
		else if (isCappedA && isCappedB) {
      return jb.getName().toLowerCase(Locale.ROOT)
          .compareTo(ja.getName().toLowerCase(Locale.ROOT));
    }
		// capped devices compare higher than others
		else if (isCappedA) {
			return 1;
		} else if (isCappedB) {
			return -1;
		} else {
			// Scores start at 0, so a device with no matching or positive result ties at 0. For
			// example, matching scores 120 and 95 give 120, and 120 against no result compares
			// greater.
			double jaScore = 0;
			double jbScore = 0;

			for (ResultJson result : ja.getResults()) {
				if (resultMatchingType(result)) {
					if (result.getOverallScore() > jaScore) {
						jaScore = result.getOverallScore();
					}
				}
			}

			for (ResultJson result : jb.getResults()) {
				if (resultMatchingType(result)) {
					if (result.getOverallScore() > jbScore) {
						jbScore = result.getOverallScore();
					}
				}
			}

			if (jaScore > jbScore) {
				return 1;
			} else if (jaScore < jbScore) {
				return -1;
			} else {
				return 0;
			}
    }
  }
}
