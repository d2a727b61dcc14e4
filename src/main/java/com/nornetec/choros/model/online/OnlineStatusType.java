/*
 * Whether an online request succeeded (OK) or failed (ERROR).
 */
package com.nornetec.choros.model.online;

public enum OnlineStatusType {
    OK,
    ERROR
}
