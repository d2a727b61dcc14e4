/*
 * Callback interface notified when an install state changes and when a URL updates.
 */
package com.nornetec.choros.service;

public interface SteamInstallListener {
  void stateUpdated();
  void updateUrl(final String url);
}
