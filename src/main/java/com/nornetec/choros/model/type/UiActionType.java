/*
 * UI actions, each with a fixed path-like string returned by getUrl; for example, CHOPS_STATE
 * gives "chops-state".
 */
package com.nornetec.choros.model.type;

public enum UiActionType {

	LOCALIZATIONS("localizations"),
	BENCHMARKS("benchmarks"),
	CHOPS_STATE("chops-state"),
	PRODUCT_STATE("product-state");

	private final String url;

	UiActionType(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

}
