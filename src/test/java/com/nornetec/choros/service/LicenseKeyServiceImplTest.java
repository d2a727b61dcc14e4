package com.nornetec.choros.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nornetec.choros.model.license.LicenseClass;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.util.ApplicationData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LicenseKeyServiceImplTest {

  /** Well-formed for the product, but its checksum was never made with the product secret. */
  private static final String MADE_UP_KEY = "3DM-PRO-22222-33333-44444-55555";

  /**
   * Runs once before any test, so the temporary home is in place before anything in this JVM first
   * asks for the application data path.
   */
  @BeforeAll
  static void useTemporaryHome() throws Exception {
    // the license file lives under the user's application data, whose path is kept once read
    System.setProperty("user.home", Files.createTempDirectory("choros-home").toString());
  }

  @Test
  void keyPlacedInLicenseFileIsNotTrusted() throws Exception {
    // Writes the license file by hand, in the JSON shape the service reads, with a PRO type code
    // the service never confirmed.
    Files.write(ApplicationData.geLicenseKeyPath().toPath(),
        ("[{\"keyString\":\"" + MADE_UP_KEY + "\",\"typeCode\":\"PRO\"}]").getBytes(StandardCharsets.UTF_8));

    // Made only after the file exists, so whatever the service reads when it starts already
    // includes the key.
    LicenseKeyServiceImpl service = new LicenseKeyServiceImpl();

    // Both the overall type and the application class stay BASIC, so the file's typeCode is not
    // taken at its word.
    assertEquals(LicenseType.BASIC, service.getOverallLicenseType());
    assertEquals(LicenseType.BASIC, service.getLicenseType(LicenseClass.APPLICATION));
  }
}
