package com.nornetec.choros.util;

import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.choros.model.online.LicenseValidationResult;
import com.nornetec.choros.model.online.LicenseValidationStatus;
import com.nornetec.choros.model.online.VersionCheckResult;
import com.nornetec.choros.service.DocumentSearcher;
import com.nornetec.choros.service.LicenseKeyService;
import com.google.common.base.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the XML replies of the online service: {@code <response status="ok|error">} with the
 * reply's fields as child elements.
 */
public class ParserUtil {

  private static final Logger logger = LoggerFactory.getLogger(ParserUtil.class);

  private static final String STATUS_OK = "ok";

  private ParserUtil() {
  }

  /**
   * @return a searcher over the reply, or null when there is no reply or it is not a response
   */
  private static DocumentSearcher parse(String response) {
    if (Strings.isNullOrEmpty(response)) {
      return null;
    }
    try {
      DocumentSearcher searcher = new DocumentSearcher(XmlUtil.stringToDocument(response));
      // A well-formed document whose root is not "response" also gives null, so callers treat it
      // the same as no reply at all.
      return searcher.node("/response") != null ? searcher : null;
    } catch (RuntimeException e) {
      // Parse failures are logged and swallowed here, so callers see the same null as for an empty
      // reply.
      logger.error("could not parse response: {}", e.getMessage());
      return null;
    }
  }

  private static String read(String response, String path) {
    DocumentSearcher searcher = parse(response);
    // A missing or unparsable reply reads as the empty string, which callers cannot tell from an
    // empty field.
    return searcher == null ? "" : searcher.xpath(path).trim();
  }

  public static String parseStatusFromXmlResponse(String response) {
    return read(response, "/response/@status");
  }

  public static String parseMessageFromXmlResponse(String response) {
    return read(response, "/response/message");
  }

  public static String parseLandingUrlFromXmlResponse(String response) {
    return read(response, "/response/url");
  }

  /**
   * Fills the result from a license activation reply. A missing reply, one that is not an "ok"
   * response, and an activation status other than OK or WARNING all set the ERROR status.
   */
  public static void parseLicenseValidation(LicenseValidationResult result, String response) {
    DocumentSearcher searcher = parse(response);
    if (searcher == null) {
      result.setValidationStatus(LicenseValidationStatus.ERROR);
      // A null or empty reply means nothing came back over the network. Text that did not parse
      // means the service answered badly.
      result.setMessage(Strings.isNullOrEmpty(response)
          ? LicenseKeyService.VALIDATION_MESSAGE_NETWORK_ERROR
          : LicenseKeyService.VALIDATION_MESSAGE_ONLINE_ERROR);
      return;
    }
    // The status must be exactly "ok", case-sensitive. Any other value, "OK" included, takes the
    // error path.
    if (!STATUS_OK.equals(searcher.xpath("/response/@status").trim())) {
      String message = searcher.xpath("/response/message").trim();
      result.setValidationStatus(LicenseValidationStatus.ERROR);
      result.setMessage(message.isEmpty() ? LicenseKeyService.VALIDATION_MESSAGE_ONLINE_ERROR : message);
      return;
    }
    LicenseValidationStatus status;
    try {
      // valueOf accepts only the exact name of an enum constant. Any other text falls to ERROR
      // through the catch.
      status = LicenseValidationStatus.valueOf(searcher.xpath("/response/activation_status").trim());
    } catch (IllegalArgumentException e) {
      status = LicenseValidationStatus.ERROR;
    }
    // A message code from the reply wins. Only without one is the default message picked from the
    // status.
    String message = searcher.xpath("/response/ui_message_code").trim();
    if (message.isEmpty()) {
      message = status == LicenseValidationStatus.ERROR
          ? LicenseKeyService.VALIDATION_MESSAGE_INVALID
          : LicenseKeyService.VALIDATION_MESSAGE_OK;
    }
    result.setValidationStatus(status);
    result.setMessage(message);
    // These fields are set only for an ok reply. On the error paths above they keep whatever the
    // result already held.
    result.setUrl(searcher.xpath("/response/url").trim());
    result.setExpirationDate(searcher.xpath("/response/expiration_date").trim());
    result.setOnlineValidationType(searcher.xpath("/response/license_type").trim());
  }

  /**
   * Fills the result from an application update reply; without an "ok" reply no update is
   * reported.
   */
  public static void parseVersionCheckData(VersionCheckResult result, String response) {
    DocumentSearcher searcher = parse(response);
    if (searcher == null || !STATUS_OK.equals(searcher.xpath("/response/@status").trim())) {
      result.setUpdateExists(false);
      // A non-ok reply still passes on the service's message. Without a parsed reply the message
      // is empty.
      result.setMessage(searcher == null ? "" : searcher.xpath("/response/message").trim());
      return;
    }
    // parseBoolean is true only for "true" in any case. Any other text reads as no update.
    result.setUpdateExists(Boolean.parseBoolean(searcher.xpath("/response/update_exists").trim()));
    result.setMessage(searcher.xpath("/response/message").trim());
    result.setLatestApplicationVersion(searcher.xpath("/response/latest_application_version").trim());
    result.setLatestSystemInfoVersion(searcher.xpath("/response/latest_systeminfo_version").trim());
    result.setUrl(searcher.xpath("/response/url").trim());
  }
}
