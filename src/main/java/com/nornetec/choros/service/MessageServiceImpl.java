/*
 * Keeps ignored message ids as a JSON string array in the file at the given path, which is treated
 * as the file itself. Adding an id reads the whole list, appends to it and rewrites the file. Read
 * and write failures are logged rather than thrown. An unreadable file is deleted and treated as
 * an empty list.
 */
package com.nornetec.choros.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.nornetec.arielle.util.JsonUtil;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MessageServiceImpl implements MessageService {

  private final static Logger log = LoggerFactory.getLogger(ClientStateServiceImpl.class);

  @Override
  public void addMessageToBeIgnored(String messageNameId, Path chorosDataDirectory) {
    ImmutableList.Builder<String> messagesIdsToBeIgnored = new ImmutableList.Builder<>();
    // The new id is appended without a duplicate check, so adding "a" to ["a"] stores ["a","a"].
    messagesIdsToBeIgnored.addAll(getIgnoredMessageIds(chorosDataDirectory)).add(messageNameId);
    persist(messagesIdsToBeIgnored.build(), chorosDataDirectory);
  }

  private void persist(ImmutableList<String> ignoredMessages, Path chorosDataDirectory) {
    // The old file is deleted before writing. If the delete fails, the error is only logged and
    // the write is still attempted.
    if (Files.exists(chorosDataDirectory)){
      try {
        Files.delete(chorosDataDirectory);
      } catch (IOException e) {
        log.error(e.getMessage());
        e.printStackTrace();
      }
    }

    try {
      // A failed write is logged and swallowed, so the caller cannot tell that the id was not
      // stored.
      Files.write(chorosDataDirectory, JsonUtil.serializeObjectToJsonBytes(ignoredMessages));
    } catch (IOException e) {
      log.error(e.getMessage());
      e.printStackTrace();
    }
  }

  @Override
  @Nonnull
  public ImmutableList<String> getIgnoredMessageIds(Path chorosDataDirectory) {
    // A missing file means nothing has been ignored yet, so an empty list is returned without
    // touching the disk.
    if (!Files.exists(chorosDataDirectory)) {
      return ImmutableList.of();
    }

    byte[] stateBytes = null;
    try {
      stateBytes = Files.readAllBytes(chorosDataDirectory);
      return JsonUtil.getCommonMapper().readValue(stateBytes,new TypeReference<ImmutableList<String>>(){});
    } catch (IOException e) {
      log.info("{} is corrupted: {}", chorosDataDirectory.toFile().getAbsolutePath(),
          e.getMessage());
      log.info("Deleting {}", chorosDataDirectory.toFile().getAbsolutePath());
      if (!chorosDataDirectory.toFile().delete()) {
        log.info("Failed deleting {}", chorosDataDirectory);
      }
      return ImmutableList.of();
    } catch (final Exception e) {
      log.info("{} is corrupted: {}", chorosDataDirectory.toFile().getAbsolutePath(),
          e.getMessage());
      log.info("Deleting {}", chorosDataDirectory.toFile().getAbsolutePath());
      if (!chorosDataDirectory.toFile().delete()) {
        log.info("Failed deleting {}", chorosDataDirectory);
      }
      return ImmutableList.of();
    }
  }
}
