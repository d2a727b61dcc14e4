package com.nornetec.arielle.monitoring;

import com.google.common.base.CaseFormat;

/**
 * All event types that can happen during benchmark run and its subparts.
 */
public enum BenchmarkEventType
{
	/**
	 * System info data collecting hardware information has been started.
	 */
	BEGIN_SYSTEM_INFO_COLLECT,
	/**
	 * System info data collecting hardware information has been ended.
	 */
	END_SYSTEM_INFO_COLLECT,

	/**
	 * Running is waiting battery to charge certain percentage.
	 */
	BEGIN_WAIT_BATTERY_LEVEL,

	/**
	 * Waiting battery has ended.
	 */
	END_WAIT_BATTERY_LEVEL,

	/**
	 * Running is waiting battery to start discharging.
	 */
	BEGIN_WAIT_BATTERY_DISCHARGING,

	/**
	 * Waiting battery has ended.
	 */
	END_WAIT_BATTERY_DISCHARGING,

	/**
	 * Running is OpenCL application detection.
	 */
	BEGIN_OPEN_CL_TEST,

	/**
	 * OpenCL application detection has ended.
	 */
	END_OPEN_CL_TEST,

	/**
	 * Main phase of the benchmark run has started.
	 */
	BEGIN_MAIN_TEST,

	/**
	 * Main phase of the benchmark run has ended.
	 */
	END_MAIN_TEST,

	/**
	 * Execution of the workload set has started.
	 */
	BEGIN_SET,

	/**
	 * Execution of the workload set has ended.
	 */
	END_SET,

	/**
	 * Initialization part of the workload set execution has started.
	 */
	BEGIN_SET_INIT,

	/**
	 * Initialization part of the workload set execution has ended.
	 */
	END_SET_INIT,

	/**
	 * Main work of the workload set execution has started.
	 */
	BEGIN_SET_WORK,

	/**
	 * Main work of the workload set execution has ended
	 */
	END_SET_WORK,

	/**
	 * Domain-specific deinitialization of the workload set execution has started, graphics memory freeing for example.
	 */
	BEGIN_SET_DEINIT,

	/**
	 * Domain-specific deinitialization of the workload set execution has ended.
	 */
	END_SET_DEINIT,

	/**
	 * Benchmark run has been cancelled.
	 */
	CANCEL,

	/**
	 * Fatal error during the benchmark run has occurred.
	 */
	ERROR,

	/**
	 * Calling a rendering function.
	 */
	RENDER_CALL,

	/**
	 * Start of a figure eight analysis rise segment.
	 */
	RISE_START,

	/**
	 * End of a figure eight analysis rise segment.
	 */
	RISE_END,

	/**
	 * Start of a figure eight analysis fall segment.
	 */
	FALL_START,

	/**
	 * End of a figure eight analysis fall segment.
	 */
	FALL_END,

	BEGIN_WORKLOAD_SINGLE_INIT,
	END_WORKLOAD_SINGLE_INIT,

	/**
	 * Workload initialization has started.
	 */
	BEGIN_WORKLOAD_INIT,

	/**
	 * Workload initialization has ended.
	 */
	END_WORKLOAD_INIT,

	/**
	 * Main work of the workload has started.
	 */
	BEGIN_WORKLOAD_WORK,

	/**
	 * Main work of the workload seems to have ended but retrying is allowed.
	 */
	BEGIN_WORKLOAD_WORK_EXTRA,

	/**
	 * Main workload has ended.
	 */
	END_WORKLOAD_WORK,

	/**
	 * Workload deinitialization has started.
	 */
	BEGIN_WORKLOAD_DEINIT,

	/**
	 * Workload deinitialization has ended.
	 */
	END_WORKLOAD_DEINIT,

	/**
	 * Primary result for the workload has been observed.
	 */
	WORKLOAD_PRIMARY_RESULT,

	/**
	 * Secondary result for the workload has been observed.
	 */
	WORKLOAD_SECONDARY_RESULT,

	/**
	 * Logging for the workload.
	 */
	WORKLOAD_LOG,

	/**
	 * Verbose logging for the workload.
	 */
	WORKLOAD_VERBOSE_LOG,

	/**
	 * Benchmark run log.
	 */
	BECNHMARK_RUN_LOG,

	/**
	 * Verbose benchmark run log.
	 */
	BECNHMARK_RUN_VERBOSE_LOG,

	/**
	 * Special indicator event.
	 */
	INDICATOR,

	/**
	 * Start of the section indication.
	 */
	RANGE_START,

	/**
	 * End of the section indication.
	 */
	RANGE_END,

	/**
	 * Used only as "return value" or filler.
	 */
	UNKNOWN,

	/**
	 * Special event that is used to hold a workload event that is inserted to sample data.
	 */
	WORKLOAD_EVENT;
	/**
	 * Event name converted from <pre>UPPER_UNDERSCORE</pre> to <pre>UPPER_CAMEL</pre>.
	 */
	private final String name = CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, name());

	/**
	 * Get event type from its name.
	 *
	 * @param name
	 * 		Event type name.
	 *
	 * @return BenchmarkEventType when found; null otherwise.
	 */
	public static BenchmarkEventType getByName(String name)
	{
		// Matches against the UpperCamel form, e.g. "BeginSetInit", not the constant name
		// "BEGIN_SET_INIT", so a constant name finds nothing.
		for (BenchmarkEventType bet : values())
		{
			if (bet.name.equals(name))
			{
				return bet;
			}
		}

		// A null or unmatched name gives null here, not UNKNOWN; callers must check for it.
		return null;
	}

	/**
	 * Get event type name.
	 *
	 * @return In <tt>UpperCamelCase</tt> format.
	 */
	public String getName()
	{
		// Derived once per constant from name(), e.g. END_WORKLOAD_WORK becomes "EndWorkloadWork".
		// Renaming a constant therefore changes the string that getByName accepts.
		return name;
	}
}
