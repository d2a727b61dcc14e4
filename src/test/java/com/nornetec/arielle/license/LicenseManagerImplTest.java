/*
 * Checks that license keys failing the offline check are refused. Registration returns false, the
 * license stays BASIC with no key, nothing reaches the key handler's store and no key-change
 * listener fires.
 */
package com.nornetec.arielle.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.nornetec.arielle.license.model.LicenseInfo;
import com.nornetec.arielle.license.model.LicenseType;
import com.nornetec.arielle.model.types.Product;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LicenseManagerImplTest {

  private static final String WELL_FORMED_KEY = "3DA-PRO-23456-79ACD-EFHJK-LMNPQ";

  @Test
  void keysThatFailTheOfflineCheckAreRefusedAndTheLicenseStaysBasic() {
    List<String> stored = new ArrayList<>();
    LicenseManager manager = new LicenseManagerImpl(Product.DM_ANDROID, new LicenseKeyFileHandler() {
      @Override
      public boolean storeKey(String key) {
        // Records every key the manager tries to store; the list must stay empty.
        return stored.add(key);
      }

      @Override
      public String restoreKey() {
        // The handler offers the same key back on restore, yet the license info must still show no
        // key.
        return WELL_FORMED_KEY;
      }
    });
    List<String> changes = new ArrayList<>();
    manager.addKeyChangeListener(changes::add);

    assertFalse(manager.registerLicenseKey(WELL_FORMED_KEY));
    assertFalse(manager.registerLicenseKey("not a key"));

    LicenseInfo info = manager.getLicenseInfo();
    assertEquals(LicenseType.BASIC, info.getLicenseType());
    assertNull(info.getLicenseKey());
    // A sum of zero means that nothing was stored and that no listener was called.
    assertEquals(0, stored.size() + changes.size());
  }
}
