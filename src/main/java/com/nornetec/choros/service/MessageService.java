/*
 * Contract for storing and reading a list of message ids to ignore in a JSON file under the given
 * path.
 */
package com.nornetec.choros.service;

import com.google.common.collect.ImmutableList;

import java.nio.file.Path;

public interface MessageService {

  String IGNORED_MESSAGES_FILE_NAME = "ignored_messages.json";

  void addMessageToBeIgnored(String messageNameId, Path chorosDataDirectory);

  ImmutableList<String> getIgnoredMessageIds(Path chorosDataDirectory);
}
