package com.nornetec.chops.types;

/**
 * Flags attached to a DLC; the enum adds no behaviour, so meaning lives in the code that reads
 * them.
 */
public enum ChopsDlcFlag {
    MAIN_PROGRAM,
    MAIN_PROGRAM_COMPONENT,  // for a component of the the main program
    REQUIRES_OPENGL_ES2,
    REQUIRES_OPENGL_ES3,
    ALLOW_USER_TO_CHOOSE_IF_PLATFORM_SUPPORTS,
    DOWNLOAD_AUTOMATICALLY_IF_PLATFORM_SUPPORTS,
    BENCHMARK_TEST_DATA,
    BENCHMARK_TEST,
}
