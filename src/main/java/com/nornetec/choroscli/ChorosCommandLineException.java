/*
 * Checked exception with no message, cause or fields of its own.
 */
package com.nornetec.choroscli;

public class ChorosCommandLineException extends Exception {}
