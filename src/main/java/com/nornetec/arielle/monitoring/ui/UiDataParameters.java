/*
 * Holds what one UI data pass reads: the workloads, sets and event types that select samples, the
 * UiDataType to extract, and whether, beyond what minimum, gaps between kept windows are cut.
 */
package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.monitoring.BenchmarkEventType;

import java.util.List;

public class UiDataParameters<T> {
	public List<WorkloadSetType> WorkloadSets;
	public List<WorkloadType> Workloads;
	public BenchmarkEventType EventTypeKeepStart;
	public BenchmarkEventType EventTypeKeepEnd;
	public List<BenchmarkEventType> EventTypesKeep;
	public UiDataType<T> UiDataType;
	public boolean contractSkippedTime;
	public int minContractTime;

}
