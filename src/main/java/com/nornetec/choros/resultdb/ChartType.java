/*
 * Marks the chart kind: ChartData reports SINGLE, HiloChartData reports HILO.
 */
package com.nornetec.choros.resultdb;

public enum ChartType {
	SINGLE,
	HILO
}
