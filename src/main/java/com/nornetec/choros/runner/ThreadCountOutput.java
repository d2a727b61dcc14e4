/*
 * Carries a thread count reported by a workload, tagged THREAD_COUNT; unknown JSON fields are
 * ignored, and the count stays 0 when the JSON omits it.
 */
package com.nornetec.choros.runner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize
public class ThreadCountOutput extends WorkloadOutput
{
	private int threadCount = 0;

	public ThreadCountOutput()
	{
		super(WorkloadOutputType.THREAD_COUNT);
	}

	public int getThreadCount()
	{
		return threadCount;
	}

	public void setThreadCount(int threadCount)
	{
		this.threadCount = threadCount;
	}
}
