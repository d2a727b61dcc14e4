/*
 * Marker subtype of BenchmarkStateHandler for battery runs; it adds no methods.
 */
package com.nornetec.choros.runner;

public interface BatteryStateHandler extends BenchmarkStateHandler {

}
