/*
 * Sorts products into two groups: MOBILE for the two DM_ANDROID products and DESKTOP for every
 * other product.
 */
package com.nornetec.arielle.model.types;

public enum ApiFamilyGroup {

  DESKTOP,
  MOBILE;

  ApiFamilyGroup getByProduct(Product product) {
    switch (product) {
      case DM_ANDROID_SLING_SHOT:
      case DM_ANDROID:
        return MOBILE;
    }
    return DESKTOP;
  }
}
