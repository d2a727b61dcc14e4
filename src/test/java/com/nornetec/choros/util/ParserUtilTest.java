/*
 * Checks ParserUtil.parseLicenseValidation, which fills a LicenseValidationResult from the
 * activation reply. The cases are a null reply, non-XML, an error status, an ok status with a
 * failed activation, and a full ok activation.
 */
package com.nornetec.choros.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornetec.choros.model.online.LicenseValidationResult;
import com.nornetec.choros.model.online.LicenseValidationStatus;
import com.nornetec.choros.service.LicenseKeyService;

import org.junit.jupiter.api.Test;

class ParserUtilTest {

  /**
   * Each case gets a fresh result object, which the parser fills in place.
   */
  private static LicenseValidationResult validate(String response) {
    LicenseValidationResult result = new LicenseValidationResult();
    ParserUtil.parseLicenseValidation(result, response);
    return result;
  }

  @Test
  void missingOrBadResponsesAreErrors() {
    // A null reply is reported as the network error message.
    LicenseValidationResult missing = validate(null);
    assertFalse(missing.isValid());
    assertEquals(LicenseKeyService.VALIDATION_MESSAGE_NETWORK_ERROR, missing.getMessage());

    assertFalse(validate("not xml at all").isValid());

    // With status "error", the text of the message element becomes the result's message.
    LicenseValidationResult refused = validate("<response status=\"error\"><message>unknown key</message></response>");
    assertFalse(refused.isValid());
    assertEquals("unknown key", refused.getMessage());

    // An ok status alone is not enough. activation_status ERROR makes the result invalid, with the
    // ui_message_code text as its message.
    LicenseValidationResult failedActivation = validate("<response status=\"ok\">"
        + "<ui_message_code>license.activation.failed.online.service</ui_message_code>"
        + "<activation_status>ERROR</activation_status></response>");
    assertFalse(failedActivation.isValid());
    assertEquals("license.activation.failed.online.service", failedActivation.getMessage());

    // A null reply gives an empty status string, not null.
    assertEquals("", ParserUtil.parseStatusFromXmlResponse(null));
  }

  @Test
  void okActivationIsValid() {
    LicenseValidationResult result = validate("<response status=\"ok\"><activation_status>OK</activation_status>"
        + "<expiration_date>20301231</expiration_date><license_type>PRO</license_type></response>");
    assertTrue(result.isValid());
    assertEquals(LicenseValidationStatus.OK, result.getStatus());
    // The expiration date is kept as the raw "20301231" string.
    assertEquals("20301231", result.getExpirationDate());
  }
}
