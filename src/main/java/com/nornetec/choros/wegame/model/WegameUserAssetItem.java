package com.nornetec.choros.wegame.model;

/**
 * One kind of WeGame asset the user holds and how many of it; sent to the UI as JSON.
 */
public class WegameUserAssetItem {
	private Integer product_id;
	private Integer quantity;
	private String product_name;

	public WegameUserAssetItem() {
		// These defaults avoid nulls, so addQuantity works on a fresh item.
		this(0, 0, "");
	}

	public WegameUserAssetItem(Integer product_id, Integer quantity, String product_name) {
		this.product_id = product_id;
		this.quantity = quantity;
		this.product_name = product_name;
	}

	public Integer getProduct_id() {
		return product_id;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void addQuantity(Integer quantity) {
		// Both sides are unboxed. A null argument, or a null quantity given to the constructor,
		// throws NullPointerException.
		this.quantity += quantity;
	}
}
