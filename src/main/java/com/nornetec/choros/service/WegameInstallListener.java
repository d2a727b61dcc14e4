package com.nornetec.choros.service;

/**
 * Callback for progress and URL changes of a WeGame install.
 */
public interface WegameInstallListener {
  void stateUpdated();
  void updateUrl(final String url);
}
