package com.nornetec.choros.model.type;

/**
 * Environment the application runs in.
 */
public enum Mode {

    //env mode
    PRODUCTION,
    DEV
}
