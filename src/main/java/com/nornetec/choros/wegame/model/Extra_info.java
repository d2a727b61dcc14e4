/*
 * Mutable, package-private holder for two rule strings; the no-argument constructor leaves both
 * null until a setter runs.
 */
package com.nornetec.choros.wegame.model;

class Extra_info {

	/**
	 * These fields have package visibility, so classes in this package can read or write them
	 * without the setters.
	 */
	String exchange_rule;
	String bundle_rule;

	public Extra_info() {
	}

	public Extra_info(String exchange_rule,
			String bundle_rule) {
		this.exchange_rule = exchange_rule;
		this.bundle_rule = bundle_rule;
	}

	public String getExchange_rule() {
		return exchange_rule;
	}

	public void setExchange_rule(String exchange_rule) {
		this.exchange_rule = exchange_rule;
	}

	public String getBundle_rule() {
		return bundle_rule;
	}

	public void setBundle_rule(String bundle_rule) {
		this.bundle_rule = bundle_rule;
	}

}
