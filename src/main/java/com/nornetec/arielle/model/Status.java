/*
 * Lists run outcome statuses, each with a numeric code and a display name, and looks one up from
 * either. Both lookups scan values() in declaration order and throw IllegalArgumentException when
 * nothing matches. OK is the only status counted as ok. Every other status, including STARTED,
 * UNKNOWN and NA, counts as an error.
 */
package com.nornetec.arielle.model;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

public enum Status {
	/**
	 * All codes are distinct, so get(int) can match at most one constant; NA uses -1 and UNKNOWN
	 * 9999.
	 */
	OK(0, "OK"), STARTED(50, "Started"), SINGLE_INIT_FAIL(100, "SingleInitFail"), SINGLEINIT_FAILED(101,
			"SingleInit failed"), INIT_FAIL(200, "InitFail"), WORK_FAIL(300, "WorkFail"), WORK_FAILED(301,
			"Work failed"), BATTERY_DEPLETED(400, "BatteryDepleted"), EXECUTABLE_MISSING(500,
					"Executable missing"), CANCEL(1000, "Cancel"), DISABLED(2000, "Disabled"), RESULT_MISSING(3000,
							"ResultMissing"), ERROR_COMPATIBILITY_PROBLEM(4000,
									"CompatabilityProblem"), ERROR_NO_RESPONSE_FROM_CONTROLLER(5000,
											"NoResponseFromController"), ERROR(10000,
													"Error"), ERROR_POWER_SOURCE_CHANGED(10001,
															"ErrorPowerSourceChanged"), ERROR_BATTERY_CHARGING(10002,
																	"ErrorBatteryCharging"), ERROR_NOT_ENOUGH_BATTERY(
																			10003,
																			"ErrorNotEnoughBattery"), ERROR_UNKNOWN_WORKLOAD_PROBLEM(
																					10004,
																					"ErrorUnknownWorkloadProblem"), ERROR_WORKLOAD_RETURN_DATA(
																							10005,
																							"ErrorWorkloadReturnData"), ERROR_SESSION_CHANGED(
																									10006,
																									"ErrorSessionChanged"), WEGAME_NO_SERVER_CONNESSION(
																											10007,
																											"ErrorNoServerConnession"), UNKNOWN(
																													9999,
																													"Unknown"), NA(
																															-1,
																															"N/A");

	private final int code;
	private final String name;

	private Status(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public static Status get(int code) {
		for (Status type : Status.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		throw new IllegalArgumentException("Status not found with code: " + code);
	}

	/**
	 * Name matching ignores case, so "ok" gives OK. "Canceled" is an extra alias for CANCEL, whose
	 * own name is "Cancel". A null name matches nothing and throws.
	 */
	public static Status get(String name) {

		if ("Canceled".equalsIgnoreCase(name)) {
			return CANCEL;
		}

		for (Status type : Status.values()) {
			if (type.getName().equalsIgnoreCase(name)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Status not found with name: " + name);
	}

	/**
	 * This set must be declared before STATUS_SET_NOT_OK, which reads it during static
	 * initialization. The enum constants already exist by then, so values() is safe to call.
	 */
	public static final ImmutableSet<Status> STATUS_SET_OK = ImmutableSet.of(OK);

	/**
	 * Built as every status minus OK, so a newly added constant becomes an error status
	 * automatically.
	 */
	public static final ImmutableSet<Status> STATUS_SET_NOT_OK = ImmutableSet
			.copyOf(Sets.difference(ImmutableSet.copyOf(Status.values()), STATUS_SET_OK));

	public boolean isError() {
		return STATUS_SET_NOT_OK.contains(this);
	}

	public boolean isOk() {
		return STATUS_SET_OK.contains(this);
	}

	public boolean isCancel() {
		return this == CANCEL;
	}

}
