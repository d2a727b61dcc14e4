/*
 * Declares a class with no fields or methods, so it holds no state and has no behaviour.
 */
package com.nornetec.choros.model;

public class BenchmarkRunModel {
}
