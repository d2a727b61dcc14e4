package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.arielle.model.types.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * What a device list holds about a device for one product, such as the tests whose results are
 * delisted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceProductDataJson {
	private Product product;
	/**
	 * This starts empty, so an entry without delistings reads as an empty list. An explicit null
	 * in the JSON replaces it with null.
	 */
	private List<TestDelistedJson> testDelistings = new ArrayList<>();

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public List<TestDelistedJson> getTestDelistings() {
		// This returns the held list itself, so a caller's changes to it change this object.
		return testDelistings;
	}

	public void setTestDelistings(List<TestDelistedJson> testDelistings) {
		this.testDelistings = testDelistings;
	}
}
