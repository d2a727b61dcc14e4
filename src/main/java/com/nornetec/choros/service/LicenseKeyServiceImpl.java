/*
 * Decides which license type each license class has, and keeps the accepted keys in the license
 * file. activateLicenseKey parses a key and checks it offline. It then checks the end date and,
 * where needed, asks the online service. Only after that does it put the key into the per-class
 * map and rewrite the whole file. getKeys loads that map lazily and re-checks each stored key, and
 * every public path reaches the map through it before storeKeys writes the map back.
 * getLicenseType merges the map with ownedTypes, the types Steam or WeGame report as owned. Every
 * derived answer (state, types, test types) is built from that merge.
 */
package com.nornetec.choros.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.nornetec.arielle.license.model.genericalgorithm.GenericAlgorithmLicenseKey;
import com.nornetec.arielle.license.util.LicenseKeyUtility;
import com.nornetec.arielle.license.util.ParsedLicenseKey;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.choros.model.ChorosLicenseKey;
import com.nornetec.choros.model.license.LicenseClass;
import com.nornetec.choros.model.license.LicenseKeyState;
import com.nornetec.choros.model.online.LicenseCreationResult;
import com.nornetec.choros.model.online.LicenseCreationStatus;
import com.nornetec.choros.model.online.LicenseValidationResult;
import com.nornetec.choros.model.online.LicenseValidationStatus;
import com.nornetec.choros.model.state.LicenseState;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.LicenseUtil;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks license keys, keeps the registered ones in the license file and answers which license
 * type each license class and test has. A key counts only when it passes the checks: its form and
 * product, then the development-key hashes or the offline checksum check, its end date and, where
 * its license type needs it, the online activation. With no valid key everything is BASIC.
 */
@Component
public class LicenseKeyServiceImpl implements LicenseKeyService {

  private static final Logger logger = LoggerFactory.getLogger(LicenseKeyServiceImpl.class);

  /**
   * The offline check computes the key checksum with the per-product secret, which does not ship
   * with this source. GenericAlgorithmLicenseKey rejects an empty secret, so every key fails it.
   */
  private static final String PRODUCT_CHECKSUM_SECRET = "";

  /**
   * Stored and online end dates are compared as plain strings. This works only because the format
   * puts year, month and day in order, each at a fixed width.
   */
  private static final String DATE_FORMAT = "yyyyMMdd";

  /** License classes of the DLC keys; the other type codes are keys of the application. */
  private static final ImmutableMap<String, LicenseClass> KEY_CLASSES = ImmutableMap.<String, LicenseClass>builder()
      .put(TYPE_SPY, LicenseClass.TIME_SPY)
      .put(TYPE_TSPY, LicenseClass.TIME_SPY)
      .put(TYPE_PSPY, LicenseClass.TIME_SPY)
      .put(TYPE_PR, LicenseClass.PORT_ROYAL)
      .put(TYPE_STO, LicenseClass.STORAGE)
      .put(TYPE_SW, LicenseClass.SPEED_WAY)
      .put(TYPE_SPD, LicenseClass.SPEED_WAY)
      .build();

  /**
   * Keyed by the type code with its number removed. A code that is missing here makes checkOffline
   * return null, so such a key is refused as invalid. The DLC codes appear both here and in
   * KEY_CLASSES.
   */
  private static final ImmutableMap<String, LicenseType> KEY_TYPES = ImmutableMap.<String, LicenseType>builder()
      .put(TYPE_ICF, LicenseType.ADVANCED)
      .put(TYPE_S, LicenseType.ADVANCED)
      .put(TYPE_ADV, LicenseType.ADVANCED)
      .put(TYPE_ICFT, LicenseType.ADVANCED_ICFT)
      .put(TYPE_TICFT, LicenseType.ADVANCED_ICFT)
      .put(TYPE_ICFTP, LicenseType.ADVANCED_ICFTP)
      .put(TYPE_ICFTPS, LicenseType.ADVANCED_ICFTPS)
      .put(TYPE_PICF, LicenseType.PROFESSIONAL)
      .put(TYPE_PRO, LicenseType.PROFESSIONAL)
      .put(TYPE_PICFT, LicenseType.PROFESSIONAL_ALL)
      .put(TYPE_SITE, LicenseType.SITE)
      .put(TYPE_DEV, LicenseType.DEVELOPER)
      .put(TYPE_DSB, LicenseType.DEVELOPER)
      .put(TYPE_SPY, LicenseType.ADVANCED)
      .put(TYPE_TSPY, LicenseType.ADVANCED)
      .put(TYPE_PSPY, LicenseType.PROFESSIONAL)
      .put(TYPE_PR, LicenseType.ADVANCED)
      .put(TYPE_STO, LicenseType.ADVANCED)
      .put(TYPE_SW, LicenseType.ADVANCED)
      .put(TYPE_SPD, LicenseType.ADVANCED)
      .build();

  /**
   * Set to true by setSteamMode and never cleared here. Without this flag or wegameMode,
   * updateOwnership records nothing.
   */
  private static boolean steamMode;
  private static boolean wegameMode;

  /**
   * Used for online activation, for the periodic re-check in checkForLicenseChange and for
   * fetching Steam keys.
   */
  @Autowired
  private OnlineService onlineService;

  /** The registered keys that passed the checks, by license class. */
  private Map<LicenseClass, RegisteredKey> keys;

  /** License types that Steam or WeGame report as owned, by license class. */
  private final Map<LicenseClass, LicenseType> ownedTypes = new EnumMap<>(LicenseClass.class);

  public LicenseKeyServiceImpl() {
  }

  public static void setSteamMode() {
    steamMode = true;
  }

  public static void setWegameMode() {
    wegameMode = true;
  }

  /**
   * One accepted key per class. The type code is kept so the key can be written back to the file.
   * The expiration date is either the key's own end date or the one the online reply gave, and it
   * is empty when there is neither.
   */
  private static final class RegisteredKey {
    private final String key;
    private final String typeCode;
    private final LicenseType licenseType;
    private final String expirationDate;

    private RegisteredKey(String key, String typeCode, LicenseType licenseType, String expirationDate) {
      this.key = key;
      this.typeCode = typeCode;
      this.licenseType = licenseType;
      this.expirationDate = expirationDate;
    }
  }

  @Override
  public LicenseValidationResult activateLicenseKey(String key, String emailAddress) {
    // Passes secret as false, so the key is logged in scrambled form.
    return activateLicenseKey(key, emailAddress, false);
  }

  /**
   * @param emailAddress the installation id the online activation is made for
   * @param secret leaves the key out of the log
   */
  @Override
  public synchronized LicenseValidationResult activateLicenseKey(String key, String emailAddress, boolean secret) {
    logger.info("activating license key {}", secret ? "" : LicenseUtil.getScrambledMessage(key));
    LicenseValidationResult result = new LicenseValidationResult();
    ParsedLicenseKey parsed = parse(key);
    // When the key does not parse, the offline check is skipped; both failures end as
    // VALIDATION_MESSAGE_INVALID.
    LicenseType licenseType = parsed == null ? null : checkOffline(key, parsed);
    if (licenseType == null) {
      return error(result, VALIDATION_MESSAGE_INVALID);
    }
    // Type codes not listed in KEY_CLASSES, which are the application's own keys, fall into
    // APPLICATION.
    LicenseClass licenseClass = getKeyClass(parsed);
    // The expiry is checked before any online request, so an expired key never reaches the
    // service.
    if (isExpired(parsed.getEndDate())) {
      return error(result, VALIDATION_MESSAGE_EXPIRED);
    }
    String expirationDate = Strings.nullToEmpty(parsed.getEndDate());
    if (licenseType.onlineCheckNeeded(licenseClass)) {
      // The online reply replaces the local result object. From here on its status and message are
      // the ones returned.
      result = onlineService.validateKey(ApplicationData.getProduct(), key.trim(), emailAddress);
      if (result.getStatus() == null) {
        // the request failed before a reply was read; isValid() would count the missing status as valid
        return error(result, VALIDATION_MESSAGE_NETWORK_ERROR);
      }
      // An invalid reply is returned as it is, and the key is neither stored nor written.
      if (!result.isValid()) {
        return result;
      }
      // A non-empty expiration date from the service takes precedence over the date encoded in the
      // key.
      if (!Strings.isNullOrEmpty(result.getExpirationDate())) {
        expirationDate = result.getExpirationDate();
      }
    } else {
      result.setValidationStatus(LicenseValidationStatus.OK);
      result.setMessage(VALIDATION_MESSAGE_OK);
    }
    result.setExpirationDate(expirationDate);
    result.setLicenseKey(new ChorosLicenseKey(key.trim(), parsed.getTypeCode()));
    // Only one key per class is kept, so this replaces any key already registered for the class.
    getKeys().put(licenseClass, new RegisteredKey(key.trim(), parsed.getTypeCode(), licenseType, expirationDate));
    storeKeys();
    return result;
  }

  @Override
  public synchronized LicenseValidationResult unregisterKey(LicenseClass licenseClass, String keyToRemove, String emailAddress) {
    LicenseValidationResult result = new LicenseValidationResult();
    RegisteredKey registered = getKeys().get(licenseClass);
    // An empty or null keyToRemove removes whatever key is registered. A given key must match the
    // registered one, ignoring case and surrounding spaces, or nothing is removed.
    if (registered != null && !Strings.isNullOrEmpty(keyToRemove) && !registered.key.equalsIgnoreCase(keyToRemove.trim())) {
      return error(result, VALIDATION_MESSAGE_INVALID);
    }
    // With no registered key the call still reports OK, and the file is not rewritten.
    if (registered != null) {
      getKeys().remove(licenseClass);
      storeKeys();
    }
    result.setValidationStatus(LicenseValidationStatus.OK);
    result.setMessage(VALIDATION_MESSAGE_EMPTY);
    return result;
  }

  @Override
  public synchronized LicenseState getLicenseState() {
    LicenseState state = new LicenseState();
    // The application entry is added first. Classes without a key are still listed, with EMPTY_KEY
    // and an empty expiration date.
    LicenseType applicationType = getLicenseType(LicenseClass.APPLICATION);
    RegisteredKey applicationKey = getKeys().get(LicenseClass.APPLICATION);
    state.addLicense(LicenseClass.APPLICATION, applicationType, applicationKey == null ? EMPTY_KEY : applicationKey.key,
        VALIDATION_MESSAGE_EMPTY, applicationKey == null ? "" : applicationKey.expirationDate, "",
        applicationType.isCompleteKey(LicenseClass.APPLICATION));
    for (LicenseClass licenseClass : LicenseClass.values()) {
      if (licenseClass != LicenseClass.APPLICATION) {
        RegisteredKey registered = getKeys().get(licenseClass);
        state.addLicense(licenseClass, getLicenseType(licenseClass), registered == null ? EMPTY_KEY : registered.key,
            VALIDATION_MESSAGE_EMPTY, registered == null ? "" : registered.expirationDate, "",
            applicationType.isCompleteKey(LicenseClass.APPLICATION));
      }
    }
    return state;
  }

  @Override
  public LicenseState getLicenseStateWegame() {
    return getLicenseState();
  }

  @Override
  public synchronized String getLicenseKey(LicenseClass licenseClass) {
    RegisteredKey registered = getKeys().get(licenseClass);
    return registered == null ? EMPTY_KEY : registered.key;
  }

  @Override
  public synchronized LicenseType getLicenseType(LicenseClass licenseClass) {
    RegisteredKey registered = getKeys().get(licenseClass);
    LicenseType keyType = registered == null ? LicenseType.BASIC : registered.licenseType;
    LicenseType ownedType = ownedTypes.getOrDefault(licenseClass, LicenseType.BASIC);
    // The higher ordinal wins, so the order of the LicenseType constants decides which type
    // outranks which. For example, a key of type ADVANCED with nothing owned gives ADVANCED, and
    // with neither a key nor ownership the result is BASIC.
    return ownedType.ordinal() > keyType.ordinal() ? ownedType : keyType;
  }

  @Override
  public ImmutableList<LicenseKeyState> getLicenseKeyStates() {
    return getLicenseState().getLicenses();
  }

  @Override
  public synchronized LicenseClass getLicenseClassFromType(LicenseType licenseType) {
    for (LicenseClass licenseClass : LicenseClass.values()) {
      // Classes known only through ownership are never matched here, because a registered key is
      // required. When no class matches, APPLICATION is returned.
      if (licenseClass != LicenseClass.APPLICATION && getKeys().containsKey(licenseClass)
          && getLicenseType(licenseClass) == licenseType) {
        return licenseClass;
      }
    }
    return LicenseClass.APPLICATION;
  }

  @Override
  public synchronized String getHashedKey(LicenseClass licenseClass) {
    RegisteredKey registered = getKeys().get(licenseClass);
    // Hashes the key exactly as it is stored. A class without a key gives an empty string.
    return registered == null ? "" : LicenseKeyUtility.getSha512Base64Hash(registered.key);
  }

  @Override
  public LicenseType getOverallLicenseType() {
    return getLicenseState().getOverallType();
  }

  /**
   * Repeats the online activation of the key registered for the class; a key the service no
   * longer accepts is removed.
   *
   * @param key the installation id the activation is made for, as the callers pass it
   */
  @Override
  public synchronized LicenseValidationResult checkForLicenseChange(String key, LicenseClass licenseClass) {
    RegisteredKey registered = getKeys().get(licenseClass);
    if (registered == null) {
      return error(new LicenseValidationResult(), VALIDATION_MESSAGE_PRODUCT_KEY_MISSING);
    }
    LicenseValidationResult result = onlineService.validateKey(ApplicationData.getProduct(), registered.key, key);
    // Only an ERROR reply removes the key. A reply whose message is the network-error message
    // leaves it registered, so a lost connection does not cost the license.
    if (result.getStatus() == LicenseValidationStatus.ERROR && !isNetworkFailure(result)) {
      logger.warn("license key of {} is no longer valid, reverting", licenseClass);
      getKeys().remove(licenseClass);
      storeKeys();
      result.setMessage(VALIDATION_MESSAGE_EXPIRED_REVERTED);
    }
    return result;
  }

  private static boolean isNetworkFailure(LicenseValidationResult result) {
    return VALIDATION_MESSAGE_NETWORK_ERROR.equals(result.getMessage());
  }

  @Override
  public synchronized LicenseType getLicenseTypeForTest(BenchmarkTestFamily testFamily) {
    LicenseType best = LicenseType.BASIC;
    for (LicenseClass licenseClass : LicenseClass.values()) {
      LicenseType type = getLicenseType(licenseClass);
      // A class raises the result only when it outranks the best type found so far and LicenseUtil
      // lists the test among those handled by that class at that type. For example, an ADVANCED
      // key for a class that does not handle the test leaves the result at BASIC.
      if (type.ordinal() > best.ordinal()
          && LicenseUtil.getHandledTests(ApplicationData.getProduct(), licenseClass, type).contains(testFamily)) {
        best = type;
      }
    }
    return best;
  }

  @Override
  public boolean checkTimeSpyOwnership(LicenseType type) {
    return updateOwnership(LicenseClass.TIME_SPY, type);
  }

  @Override
  public boolean checkPortRoyalOwnership(LicenseType type) {
    return updateOwnership(LicenseClass.PORT_ROYAL, type);
  }

  @Override
  public boolean checkStorageOwnership(LicenseType type) {
    return updateOwnership(LicenseClass.STORAGE, type);
  }

  @Override
  public boolean checkSpeedWayOwnership(LicenseType type) {
    return updateOwnership(LicenseClass.SPEED_WAY, type);
  }

  /**
   * Records the license type that the Steam or WeGame client reports as owned for the class; other
   * installations own nothing this way.
   *
   * @return true when the license type of the class changed
   */
  private synchronized boolean updateOwnership(LicenseClass licenseClass, LicenseType type) {
    // Outside Steam and WeGame installations nothing is recorded and the answer is false.
    if (!steamMode && !wegameMode) {
      return false;
    }
    // The effective type is compared before and after, not the raw owned type. Owning a type below
    // the registered key's is recorded but returns false.
    LicenseType before = getLicenseType(licenseClass);
    ownedTypes.put(licenseClass, type);
    return getLicenseType(licenseClass) != before;
  }

  /**
   * Fetches the key of the Steam account for the class from the online service and activates it.
   */
  @Override
  public boolean getOrCreateSteamKey(LicenseClass licenseClass, String accountName, boolean createIfNeeded) {
    // When createIfNeeded is false, nothing is fetched and the result is false.
    if (!createIfNeeded || licenseClass == null) {
      return false;
    }
    LicenseCreationResult creation;
    switch (licenseClass) {
      case TIME_SPY:
        creation = onlineService.getTimeSpyKey(accountName);
        break;
      case PORT_ROYAL:
        creation = onlineService.getPortRoyalKey(accountName);
        break;
      case STORAGE:
        creation = onlineService.getStorageKey(accountName);
        break;
      case SPEED_WAY:
        creation = onlineService.getSpeedWayKey(accountName);
        break;
      // APPLICATION and any other class without a key service end here with false.
      default:
        return false;
    }
    if (creation == null || creation.getStatus() != LicenseCreationStatus.OK || Strings.isNullOrEmpty(creation.getLicenseKey())) {
      return false;
    }
    // The key is activated for this installation's id, with secret set to true so it never appears
    // in the log.
    return activateLicenseKey(creation.getLicenseKey(), ApplicationData.getInstallationId(), true).isValid();
  }

  @Override
  public synchronized ImmutableList<LicenseType> getLicenseTypes() {
    ImmutableList.Builder<LicenseType> types = ImmutableList.builder();
    types.add(getLicenseType(LicenseClass.APPLICATION));
    // Lists the application's type followed by the type of each class that has a registered key.
    // Classes that are only owned do not appear.
    for (LicenseClass licenseClass : getKeys().keySet()) {
      if (licenseClass != LicenseClass.APPLICATION) {
        types.add(getLicenseType(licenseClass));
      }
    }
    return types.build();
  }

  private static LicenseValidationResult error(LicenseValidationResult result, String message) {
    result.setValidationStatus(LicenseValidationStatus.ERROR);
    result.setMessage(message);
    return result;
  }

  /**
   * @return the parts of a key of this product, or null for text that is not one
   */
  private static ParsedLicenseKey parse(String key) {
    // Null or empty text is not a key, and a parse failure, reported as IllegalArgumentException,
    // also gives null.
    if (Strings.isNullOrEmpty(key)) {
      return null;
    }
    try {
      ParsedLicenseKey parsed = LicenseKeyUtility.parseGenericLicenseKey(key);
      String productCode = ApplicationData.getProduct().getShortName().toUpperCase(Locale.ROOT);
      // The key's product code must equal the product's short name in upper case, so keys for
      // other products are refused.
      return productCode.equals(parsed.getProductCode()) ? parsed : null;
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  private static LicenseClass getKeyClass(ParsedLicenseKey parsed) {
    // The number is removed from the type code, so numbered variants of a code map to the same
    // class.
    String typeCode = LicenseKeyUtility.getTypeCodeWithoutNumber(parsed.getTypeCode());
    return KEY_CLASSES.getOrDefault(typeCode, LicenseClass.APPLICATION);
  }

  /**
   * The checks made without the online service: a development key is known by its hash, any other
   * key must carry a valid checksum and a known type code.
   *
   * @return the license type of the key, or null when it fails
   */
  private static LicenseType checkOffline(String key, ParsedLicenseKey parsed) {
    // The key is trimmed and upper-cased before hashing, so development keys match regardless of
    // case and surrounding spaces.
    String hash = LicenseKeyUtility.getSha512Base64Hash(key.trim().toUpperCase(Locale.ROOT));
    // The VR development hashes count only when the product is VRMARK.
    if (DEV_KEYS.contains(hash) || (ApplicationData.getProduct() == Product.VRMARK && VR_DEV_KEYS.contains(hash))) {
      return LicenseType.DEVELOPER;
    }
    try {
      if (!GenericAlgorithmLicenseKey.valueOf(key, PRODUCT_CHECKSUM_SECRET).isValid()) {
        return null;
      }
    } catch (IllegalArgumentException e) {
      // A key the checksum code rejects with an exception is treated like one with a bad checksum.
      logger.error("license key refused: {}", e.getMessage());
      return null;
    }
    LicenseType licenseType = KEY_TYPES.get(LicenseKeyUtility.getTypeCodeWithoutNumber(parsed.getTypeCode()));
    // A PROFESSIONAL key that carries an end date becomes PROFESSIONAL_DATED.
    if (licenseType == LicenseType.PROFESSIONAL && !Strings.isNullOrEmpty(parsed.getEndDate())) {
      return LicenseType.PROFESSIONAL_DATED;
    }
    return licenseType;
  }

  private static boolean isExpired(String endDate) {
    // A null or empty end date never expires. A key is expired only when its date sorts before
    // today's date in the JVM's default time zone, so it stays valid through its end day. A new
    // formatter is created for each call because SimpleDateFormat instances are not thread-safe.
    return !Strings.isNullOrEmpty(endDate)
        && endDate.compareTo(new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(new Date())) < 0;
  }

  /**
   * Reads the license file once; a stored key counts only when it passes the offline checks again.
   */
  private Map<LicenseClass, RegisteredKey> getKeys() {
    // The file is read only on the first call. After that the map is non-null even if reading
    // failed, so the file is never re-read during this run.
    if (keys == null) {
      keys = new EnumMap<>(LicenseClass.class);
      List<ChorosLicenseKey> stored = null;
      try {
        String json = new String(Files.readAllBytes(ApplicationData.geLicenseKeyPath().toPath()), StandardCharsets.UTF_8);
        // A blank file means no registered keys.
        if (!json.trim().isEmpty()) {
          stored = JsonUtil.deserialize(json, new TypeReference<List<ChorosLicenseKey>>() {});
        }
      } catch (IOException | RuntimeException e) {
        // A read or parse error leaves the map empty. The next storeKeys then writes only the keys
        // registered after that point.
        logger.error("could not read the license file", e);
      }
      if (stored != null) {
        for (ChorosLicenseKey storedKey : stored) {
          ParsedLicenseKey parsed = parse(storedKey.getKeyString());
          LicenseType licenseType = parsed == null ? null : checkOffline(storedKey.getKeyString(), parsed);
          // Keys that fail the checks again or have expired are left out of the map, so the next
          // store drops them from the file.
          if (licenseType != null && !isExpired(parsed.getEndDate())) {
            // When two stored keys share a class, the later one in the file wins.
            keys.put(getKeyClass(parsed), new RegisteredKey(storedKey.getKeyString(), parsed.getTypeCode(),
                licenseType, Strings.nullToEmpty(parsed.getEndDate())));
          } else {
            logger.warn("stored license key {} is not valid", LicenseUtil.getScrambledMessage(storedKey.getKeyString()));
          }
        }
      }
    }
    return keys;
  }

  private void storeKeys() {
    List<ChorosLicenseKey> stored = new ArrayList<>();
    // Uses the field directly and relies on each caller having called getKeys first. Only the key
    // and its type code are written, so an expiration date that came from the online reply is not
    // kept across restarts.
    for (RegisteredKey registered : keys.values()) {
      stored.add(new ChorosLicenseKey(registered.key, registered.typeCode));
    }
    try {
      Files.write(ApplicationData.geLicenseKeyPath().toPath(), JsonUtil.serialize(stored).getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      logger.error("could not write the license file", e);
    }
  }
}
