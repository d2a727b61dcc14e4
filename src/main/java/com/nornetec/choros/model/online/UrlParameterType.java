/*
 * Maps each URL parameter constant to the exact string getName returns, which can differ from the
 * constant's name; for example, SYSTEM_INFO_VERSION gives "systeminfo_version" and USE_UUID_HACK
 * gives "hackUuidToBeUnique".
 */
package com.nornetec.choros.model.online;

public enum UrlParameterType {
    USE_UUID_HACK("hackUuidToBeUnique"),
    RESULT_UUID("resultUuid"),
    TEST_TYPE("test_type"),
    KEY("key"),
    BENCHMARK_VERSION("benchmark_version"),
    SYSTEM_INFO_VERSION("systeminfo_version"),
    INSTALL_ID("install_id"),
    STEAM_AUTH_TICKET("steam_auth_ticket"),
    WEGAME_ID("wegame_id"),
    HIDE("hide"),
    NAME("name"),
    LOCALE("locale");

    private final String name;

    UrlParameterType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
