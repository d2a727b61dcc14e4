/*
 * Lists operating system releases as plain constants with no values or behaviour; unlike the enum
 * nested in OperatingSystem, it has no WINDOWS_11.
 */
package com.nornetec.izzy.results.systeminfo;

public enum OperatingSystemVersion {
    WINDOWS_TOO_NEW, WINDOWS_10, WINDOWS_8_1, WINDOWS_8, WINDOWS_7, WINDOWS_VISTA, WINDOWS_TOO_OLD,
    WINDOWS_SERVER_TOO_NEW, WINDOWS_SERVER_2012_R2, WINDOWS_SERVER_2012, WINDOWS_SERVER_2008_R2,
    WINDOWS_SERVER_2008, WINDOWS_SERVER_2003, WINDOWS_SERVER_TOO_OLD, WINDOWS_UNKNOWN, LINUX, OSX_TOO_NEW,
    OSX_10_10, OSX_10_9, OSX_10_8, OSX_10_7, OSX_TOO_OLD, UNKNOWN
}
