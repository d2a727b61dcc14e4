package com.nornetec.chops.client;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.ChopsTriggerCommon;
import com.nornetec.chops.model.ChopsEventSource;

/**
 * Triggers that are only created by Chops client internally.
 * 
 */
public enum ChopsClientTrigger implements ChopsTrigger {
	IMMEDIATE,
	// Chops has broken / fatal error occured.
	CHOPS_BROKE,
	START_DLC_WORK,
	DLC_WORK_OVER,
	ENGINE_SHUTDOWN_OVER;

	@Override
	public ChopsEventSource getEventSource() {
		// Every constant reports the client-internal source, which separates these triggers from
		// ones coming from outside the client.
		return ChopsEventSource.CHOPS_CLIENT_INTERNAL;
	}

	@Override
	public String toString() {
		// Text comes from the shared trigger helper so all trigger kinds print the same way.
		return ChopsTriggerCommon.toString(this);
	}
}
