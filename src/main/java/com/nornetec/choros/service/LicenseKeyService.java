/*
 * Contract for activating, removing and inspecting license keys, deriving license types and state
 * from them, and checking ownership of specific products. It also exposes the short type codes,
 * the message keys carried by validation results and two fixed lists of key strings as shared
 * constants.
 */
package com.nornetec.choros.service;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.choros.model.license.LicenseClass;
import com.nornetec.choros.model.license.LicenseKeyState;
import com.nornetec.choros.model.online.LicenseValidationResult;
import com.nornetec.choros.model.state.LicenseState;
import com.nornetec.choros.model.type.LicenseType;
import com.google.common.collect.ImmutableList;

public interface LicenseKeyService {

  /**
   * Interface fields are implicitly public static final, so these codes and keys act as shared
   * constants for every implementation and caller.
   */
  String TYPE_ICF  = "ICF";
  String TYPE_PICF = "PICF";
  String TYPE_S    = "S";
  String TYPE_DSB  = "DSB";
  String TYPE_DEV  = "DEV";
  String TYPE_PSPY = "PSPY";
  String TYPE_TSPY = "TSPY";
  String TYPE_SPY  = "SPY";
  String TYPE_PR   = "PR";
  String TYPE_PRO  = "PRO";
  String TYPE_ADV  = "ADV";
  /**
   * The constant name and its value differ, so compare against TYPE_SITE itself rather than a
   * string built from the name.
   */
  String TYPE_SITE = "PROS";
  String TYPE_STO  = "STO";
  String TYPE_SW   = "SW";
  String TYPE_SPD  = "SPD";
  String TYPE_ICFT  = "ICFT";
  String TYPE_PICFT = "PICFT";
  String TYPE_TICFT = "TICFT";
  String TYPE_ICFTP = "ICFTP";
  /**
   * ICFTPS starts with ICFTP, which in turn starts with ICFT and ICF. Matching these codes by
   * prefix would therefore confuse them, so they have to be compared whole.
   */
  String TYPE_ICFTPS = "ICFTPS";

  String EMPTY_KEY                  = "";
  String VALIDATION_MESSAGE_EMPTY = "";
  /**
   * The message values are dotted identifiers rather than display text, so they have to be
   * resolved elsewhere before being shown.
   */
  String VALIDATION_MESSAGE_OK                    = "license.activation.ok";
  String VALIDATION_MESSAGE_INVALID               = "license.validation.failed";
  String VALIDATION_MESSAGE_EXPIRED               = "license.activation.failed.expired";
  String VALIDATION_MESSAGE_EXPIRING              = "license.activation.expiring";
  String VALIDATION_MESSAGE_EXPIRED_REVERTED      = "license.activation.failed.expired.reverted";
  String VALIDATION_MESSAGE_NETWORK_ERROR         = "license.activation.failed.network";
  String VALIDATION_MESSAGE_ONLINE_ERROR          = "license.activation.failed.online.service";
  String CREATION_MESSAGE_FAILURE = "license.creation.failed";
  String CREATION_MESSAGE_FAILURE_NO_ACCOUNT = "license.creation.failed.no.account";
  /**
   * Unlike the other message keys, this one and the next have no space before the string.
   */
  String VALIDATION_MESSAGE_ILLEGAL_COMBINATION ="license.validation.failed.mixed";
  String VALIDATION_MESSAGE_PRODUCT_KEY_MISSING ="license.validation.failed.no.product.key";
  String VALIDATION_MESSAGE_REGISTER_IN_STEAM = "license.validation.register.in.steam";

  /**
   * A fixed list of 29 strings. Because it is an ImmutableList it cannot be modified at run time,
   * and a membership test scans it linearly.
   */
  ImmutableList<String> DEV_KEYS = ImmutableList.of(
          "WTPcvmlqTfnG+QCwOgTVXj1ZbzkiWQrhjZSsE/Lhj3VKqP1bc4fqmdaYYsAD7tlzxroToaY7kcA8V3iBdINc9w==",
          "0V5hvWzpOmRjxmprZAXLNVZTCUEakx/sx8Ws6plUr1UYN2BY5Bo3sRXoxQmfug8fkJD4B1C39sH/zpTURlOSaA==",
          "ZcHgOZF27Bj/NgVCMSuTKi/pLXInRqwFs0UzgDhGwGNaGi1PBJvg5FsP6LYLvZUBZz7StZKh0KovnoAYzrXeZw==",
          "094EMOpvMz05UA0ZAr7hidmg4hvB11hbIl90biXdwUvuHBxaQk+eiUsymZQY1R0Y/xxWBZsBrmnz9A7Te9AQDw==",
          "8wC16lqN44E96VActTnHG2UKb5igphAenQp4PPDRuT2FGnOT7rCLech5ZQN/RKfB5kLLxP+8nQlVDMUKlhX6zQ==",
          "YwJlyR9qY4AliIJ2g4jDYwtnZNuM34e0SS3I3vEckN6/mcoKiZHDvQJNq9G/DNbXzyg6/uaikb5jSsf3d0StRQ==",
          "gwpvVhmmMLVyWtDAChy9TUCU3Y97A7k1ZRQQ2cbZnwCyxxUsEgPVTdYAMMThRYjZ9s8Lh0BiwQjf6zU0IrRZxg==",
          "yh7S5LybuF+8Jm3KXa1yfa8npygexYY1VZC78cyoJUt8FeiI5gtOZFQslFSqckpPMfnbeCR35GA7ELcvhkcABQ==",
          "meKZ80fekSB9MX7m6D8Cx57FOjyMEdIyiM0Xg+aZf8qqy8DGsOcOwI+mH+1RQ++QfBiPXfTSPltd7urHVCVOtw==",
          "Jjyhh/w5ahUcQWw9qBQB9IdRxDOu6/5oJN5wf4HJKpxc9R8p81zGrBlJ4ma3a5CYQGikudqLH3ZJrOcxwhiOkw==",
          "oQcqI/N+Vv1XTYlLOaXQZymqvpvlb7PxoKv11x2Wuuy/bfZ9eWv/WytvYVLsK29BlSoGswefMdzP0CyHfJ2Ntg==",
          "iDJZ6I6zq3ATEv+hBvKqMM0Q3NpKnzgli03VgGODkMqIHxia6/auBcCmcT0N766psdUH+Bm0dndAbACDqREwsg==",
          "C+YDf6jh8IvQ5tMSnQyn26LZoIzwCkPG6z6Pm57FvveHtOlM4B5Q+dUYaCiQ+9Ss41B1Dl3a/WoePrxOmoTI1Q==",
          "WGEUs8CbH45OvJaEF7bYkG6w97hIyhWtVhGkHdv70Lia4e0K9MyfFbU/o5dkgZ+Fazmv5W7tdrjW0FoqSMM1+A==",
          "3LZpPQxkaasyH5+xZx/0U9qld0zvMv2fxiaBERTf3Jwc7G3FTU78omNZn699cJSoaA7dqlNumlLgBW9ja6ESgg==",
          "qP6OotgU9gmXKyo2ARoc1B+L9Yh8Ny1nR24/khFm7IoKwRWIMyvqxlz9lRC8RssKrVpWKjQYS61+TOEFGFOS1A==",
          "S5f++io1L01KJrDZ9KH2kzGiMysnTXvZkWhQlojrFMNpgb0poNiadOXdwMTFXJph6dZQvimBeIyTJF4diWV7Lw==",
          "lDR9sdu/eHR77ysYOKy6ko3u3AlGoq3TlnsY4jroLh4AM8Szd1BBZ4powB5qEbmb7iNuzXnRqrxzB1Cc2jOMbg==",
          "32l0EyA02Chm3GV8DYHw/gK5+sNuFLLfTGQPhB6McxdEafj+UXbeWTPXMEajs2adJwe5tEeI+s1qNHWJvbv2Pw==",
          "jljBhZbVNmBEpXGx7QXskxNe16wVJ/qPQGl+eUMaDcBncOZxP/oLxroe0jF6drpFjCjge1zqKdFGBCXaHFPNbw==",
          "D3XxO1EA20hHhnJPUHT0RThZ0f4L7TbMOcM+SRVHUwiAXD4my5Ex5CJt7BIIGGklD7oenuUdim96tIibuJY43A==",
          "/gFIKuTSHZE7LRYZhR0cFcU4CczfokcDz5cuQSdI+EKEEVuwV+WG1tu6HvZ6xzaqX1YgZDq/FvW58Uab/NEryQ==",
          "VrflvOXaVaYeiDfEM7FxQVCunCDr2zwz8BxnsnYfwA0rGh1G1ULtJmcAbGJS14F3z+2n6EFm6sJUBAepcJsGeA==",
          "y9FtmlBCsFr5NaKl/Zhj+vfDpW26daqW7rH1n1zAuZbzhXw1ZeSVNZjRWwAGfPE98zQ5bNyhFwKmLCdZHzkP2g==",
          "bTMQQPoMkxSXPFOqemPH/06pAqRWg5lXZ4q34Y+nZJGMaFQXizM7LYyuG5CWjeYcQqculwvkNqZ79qrLjyWgmQ==",
          "stkYIDvRd+xT173nl+/KvgcP1ynb8dvX5+dx/POFP1GXEjuFCEDug9a9Kl2auZQlduuVEDuQLXppeG+vMIChgA==",
          "/3+dnSCD+aEEuB9uwYllcuor6T4Kz/lF5PP6orKL+/KJqIdpkcdjkwM/G8tpzoKSdanSzKOU0WdwNqQ9LKGQ2w==",
          "0UT8d8v1h0gjYk6sa2eD0H5wlPmsQezusrs6ZOtvnWM2vjLXRqvHXNwpRmkRi1gZ0f3/btemKoQ3oKdPhfUzoQ==",
          "DDKJfTEObrmrieWJRMk/nF1sogcMNp74iIQv60k6eCX3zrdn1tAILUCvf6MdPzuR1Jl+9Zn9Oa9sUuvjxQeS8A=="
  );

  /**
   * A separate fixed list of two strings, kept apart from DEV_KEYS so the two sets can be checked
   * independently.
   */
  ImmutableList<String> VR_DEV_KEYS = ImmutableList.of(
          "4lhp+ci2YyHu27k6I2ZsR3+mAEMg0yzboQZhTH4CmSb6PTVERg2ST3n2vyeICOxSTsSs8htcLfQOKwDTuNzkDA==",
          "e+90Cseq2q3nF19X+Qp37t3P9TQMyt7UKM8NI07eZcUk6zm6+j/s9PjyGkoUpLZwoWwGP4qjYpw62BEpffxPZA=="
  );

  LicenseValidationResult activateLicenseKey(String key, String emailAddress);

  /**
   * The extra boolean selects a secret mode of activation; the two-argument form leaves the choice
   * to the implementation.
   */
  LicenseValidationResult activateLicenseKey(String key, String emailAddress, boolean secret);

  /**
   * Removal is scoped to one license class and reports its outcome with the same result type as
   * activation.
   */
  LicenseValidationResult unregisterKey(LicenseClass licenseClass, String keyToRemove, String emailAddress);

  LicenseState getLicenseState();

  /**
   * A second state query alongside getLicenseState, returning the same LicenseState type.
   */
  LicenseState getLicenseStateWegame();

  String getLicenseKey(LicenseClass licenseClass);

  LicenseType getLicenseType(LicenseClass licenseClass);

  ImmutableList<LicenseKeyState> getLicenseKeyStates();

  LicenseClass getLicenseClassFromType(LicenseType licenseType);

  String getHashedKey(LicenseClass licenseClass);

  LicenseType getOverallLicenseType();

  /**
   * Compares the given key against the one held for the license class and returns the outcome as a
   * validation result.
   */
  LicenseValidationResult checkForLicenseChange(String key, LicenseClass licenseClass);

  LicenseType getLicenseTypeForTest(BenchmarkTestFamily testFamily);

  /**
   * These four checks share one shape: each asks whether the given license type covers one
   * product.
   */
  boolean checkTimeSpyOwnership(LicenseType type);

  boolean checkPortRoyalOwnership(LicenseType type);

  boolean checkStorageOwnership(LicenseType type);

  boolean checkSpeedWayOwnership(LicenseType type);

  /**
   * Returns only a success flag. When createIfNeeded is false, the call can only report on a key
   * and not obtain a new one.
   */
  boolean getOrCreateSteamKey(LicenseClass licenseClass, String accountName, boolean createIfNeeded);

  ImmutableList<LicenseType> getLicenseTypes();

}
