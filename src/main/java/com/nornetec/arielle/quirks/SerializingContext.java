/*
 * Names the side a serialization runs for; QuirksModeImpl defaults to CLIENT.
 */
package com.nornetec.arielle.quirks;

public enum SerializingContext {
  SERVER, CLIENT
}
