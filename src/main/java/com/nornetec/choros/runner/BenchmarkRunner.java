/*
 * Combines starting a benchmark with handling its state-machine entry callbacks in one type.
 */
package com.nornetec.choros.runner;

public interface BenchmarkRunner extends BenchmarkStarter, BenchmarkStateHandler {

}
