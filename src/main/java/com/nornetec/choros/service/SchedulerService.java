/*
 * Adds and removes a scheduled task and a storage-path task, each given the active file
 * extensions.
 */
package com.nornetec.choros.service;

import java.util.List;

public interface SchedulerService {
    void addTask(boolean enabled, List<String> activeFileExtensions);

    void removeTask();

    void addStorageTask(String path, List<String> activeFileExtensions);

    void removeStorageTask();

}
