package com.nornetec.arielle.license.util;

/**
 * The parts of a generic license key string as the format check splits them; nothing here is
 * checked against the checksum.
 */
public class ParsedLicenseKey {

	/**
	 * Every field is null until the format check sets it. This class shares its simple name with
	 * the model ParsedLicenseKey, so imports must choose the package.
	 */
	private String data;
	private String productCode;
	private String typeCode;
	/**
	 * The end date is kept as a string and is not parsed here.
	 */
	private String endDate;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
