/*
 * Declares an empty type with no fields or methods of its own.
 */
package com.nornetec.choros.wegame.model;

public class WegameProductId {
}
