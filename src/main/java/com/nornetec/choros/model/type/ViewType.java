/*
 * Views of the interface, from the front page to the device list.
 */
package com.nornetec.choros.model.type;

public enum ViewType {

	FRONT,
	BENCHMARKS,
	RESULTS,
	MY_DEVICE,
	DEVICE_LIST

}
