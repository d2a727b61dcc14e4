/*
 * Contract for calls to an online service: submitting results and achievements, validating results
 * and license keys, checking for application updates, obtaining product keys for an account,
 * downloading monitoring data, and opening a URL.
 */
package com.nornetec.choros.service;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.choros.model.ApiContext;
import com.nornetec.choros.model.online.AchievementSubmitResult;
import com.nornetec.choros.model.online.LicenseCreationResult;
import com.nornetec.choros.model.online.LicenseValidationResult;
import com.nornetec.choros.model.online.UrlParameter;
import com.nornetec.choros.model.online.VersionCheckResult;
import com.nornetec.choros.model.online.proxycon.SteamAchievementType;
import com.nornetec.choros.model.online.resultvalidation.MonitoringDataResult;
import com.nornetec.choros.model.online.resultvalidation.ResultValidationResult;

import java.io.InputStream;
import java.util.List;

import javax.annotation.Nonnull;

public interface OnlineService {

  /**
   * Returns nothing, so the validation outcome can only reach the caller through the listener.
   */
  void submitResult(@Nonnull InputStream resultStream, List<UrlParameter> parameterList, ResultValidationListener validationListener, ApiContext apiContext);

  AchievementSubmitResult submitAchievement(SteamAchievementType type, List<UrlParameter> params);

  /**
   * Blocking counterpart of submitResult that returns the validation result directly instead of
   * using a listener.
   */
  ResultValidationResult submitResultSynchronized(@Nonnull InputStream resultStream, List<UrlParameter> parameterList);

  ResultValidationResult validateResult(List<UrlParameter> parameterList);

  /**
   * Reports through its boolean whether the URL could be opened.
   */
  boolean openUrl(String url);

  LicenseValidationResult validateKey(String key, List<UrlParameter> params);

  /**
   * Validates a key for a named product together with a second service key, rather than from
   * generic URL parameters.
   */
  LicenseValidationResult validateKey(Product product, String licenseKey, String serviceKey);

  VersionCheckResult checkApplicationUpdate(List<UrlParameter> params);

  /**
   * Each of these four calls fetches a key for one product by account name and returns a creation
   * result.
   */
  LicenseCreationResult getTimeSpyKey(String accountName);
  LicenseCreationResult getPortRoyalKey(String accountName);
  LicenseCreationResult getStorageKey(String accountName);
  LicenseCreationResult getSpeedWayKey(String accountName);

  /**
   * Monitoring data can be looked up by a benchmark id or by a result id.
   */
  MonitoringDataResult downloadMonitoringDataByBenchmark(int resultBenchmarkId);
  MonitoringDataResult downloadMonitoringDataByResult(int resultId);

}
