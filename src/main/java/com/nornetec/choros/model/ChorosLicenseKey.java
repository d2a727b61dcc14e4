/*
 * LicenseKey implementation that holds only a key string and a type code. Jackson creates it from
 * the "keyString" and "typeCode" properties through the annotated constructor. Every other
 * interface method returns a fixed value and is left out of JSON by @JsonIgnore. The product code
 * always comes from Product.DM, and getTypeCodeWithoutNumber returns the stored type code
 * unchanged.
 */
package com.nornetec.choros.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.license.model.LicenseKey;
import com.nornetec.arielle.model.types.Product;

public class ChorosLicenseKey implements LicenseKey {
	private final String key;
	private final String type;

	@SuppressWarnings("unused")
	public ChorosLicenseKey() {
		key = "";
		type = "";
	}

	@JsonCreator
	public ChorosLicenseKey(@JsonProperty("keyString") final String key, @JsonProperty("typeCode") final String type) {
		this.key = key;
		this.type = type;
	}

	@Override
	public String getKeyString() {
		return key;
	}

	@Override
	public String getTypeCode() {
		return type;
	}

	@Override
	@JsonIgnore
	public String getProductCode() {
		return Product.DM.getShortName();
	}

	@Override
	@JsonIgnore
	public boolean isValid() {
		return true;
	}

	@Override
	@JsonIgnore
	public String getSha512Base64Hash() {
		return "";
	}

	@Override
	@JsonIgnore
	public int getOriginalActivationCount() {
		return 0;
	}

	@Override
	@JsonIgnore
	public String getTypeCodeWithoutNumber() {
		return type;
	}
}
