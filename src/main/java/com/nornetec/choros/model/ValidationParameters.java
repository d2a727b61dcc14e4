/*
 * Declares no fields or methods, so every instance is stateless.
 */
package com.nornetec.choros.model;

public class ValidationParameters {
}
