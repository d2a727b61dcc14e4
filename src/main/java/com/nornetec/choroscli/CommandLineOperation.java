/*
 * Actions collected in order by ParsedArguments.addOperation for a runner.
 */
package com.nornetec.choroscli;

public enum CommandLineOperation {
  RUN_BENCHMARK,
  PRINT_HELP,
  ERROR,
  UNREGISTER,
  REGISTER,
  INSTALL_SIDELOADABLES,
  MIGRATE_DLCS,
  UNINSTALL,
  ONLY_PUBLISH,
  EXPORT,
  CHANGE_LANGUAGE,
  CHOPS_PATH_CHANGE,
  LIST_ADAPTERS,
  LIST_STORAGE_DEVICES
}
