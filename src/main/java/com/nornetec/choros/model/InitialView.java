/*
 * Immutable wrapper around a single ViewType value, exposed through getViewId.
 */
package com.nornetec.choros.model;

import com.nornetec.choros.model.type.ViewType;

public class InitialView {
	private final ViewType viewId;

	public InitialView(ViewType viewId) {
		this.viewId = viewId;
	}

	public ViewType getViewId() {
		return this.viewId;
	}
}
